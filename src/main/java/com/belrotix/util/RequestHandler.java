/*
 * A SAX handler that turns each "request" element into a `RequestUpdate` holding its "typeID" and
 * "className" text, collected in document order. `ru` is the request being built and `currentTag`
 * is the element whose text is being read. Tags are matched on `localName`, which SAX fills only
 * when the parser is namespace-aware.
 */
package com.belrotix.util;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RequestHandler extends DefaultHandler{
 private ArrayList<RequestUpdate> rus ;
 private final String typeID = "typeID";
 private final String className = "className";
 private final String request = "request";
 
 private RequestUpdate ru = null;
 private String currentTag;

@Override
public void characters(char[] ch, int start, int length) throws SAXException {
	// SAX may deliver one text node in several chunks, so the text is appended rather than
	// assigned.
	if(ru!=null){
		if(typeID.equals(currentTag)){
			ru.typeID = (ru.typeID==null?"":ru.typeID) + new String(ch,start,length);
		}else if(className.equals(currentTag)){
			ru.className = (ru.className==null?"":ru.className) + new String(ch,start,length);
			}
		}
}

@Override
public void endDocument() throws SAXException {
}

@Override
public void endElement(String uri, String localName, String qName)
		throws SAXException {
	if(ru!=null && request.equals(localName)){
		rus.add(ru);
		ru = null;
	}
	// Clearing the tag stops whitespace that follows a closing child tag from being appended to
	// the field.
	currentTag = null;
}

@Override
public void startDocument() throws SAXException {
	rus = new ArrayList<RequestUpdate>();
}

@Override
public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
	// While a request is open, a nested "request" does not start a new object.
	if(ru==null && request.equals(localName)){
		ru = new RequestUpdate();
	}
	currentTag = localName;
}

/**
 * Returns null until parsing has started.
 */
public ArrayList<RequestUpdate> getRequestUpdates(){
	return rus;
}

}
