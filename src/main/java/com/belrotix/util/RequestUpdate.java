/*
 * Holds the typeID and className text of one parsed request element.
 */
package com.belrotix.util;

public class RequestUpdate {
 public String typeID;
 public String className;
}
