/*
 * Parses a two-request XML list with a namespace-aware SAX parser. It checks that RequestHandler
 * collects one RequestUpdate per request element, in document order, with typeID and className
 * taken from the child elements' text.
 */
package com.belrotix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/** Request elements of a document become RequestUpdate items. */
public class RequestHandlerTest {
	@Test
	public void eachRequestBecomesAnUpdate() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// A parser that is not namespace-aware may report an empty localName, so this setting
		// keeps localName filled in for the handler.
		factory.setNamespaceAware(true);
		RequestHandler handler = new RequestHandler();
		factory.newSAXParser().parse(new InputSource(new StringReader("<list>"
				+ "<request><typeID>1</typeID><className>Rank</className></request>"
				+ "<request><typeID>2</typeID><className>Award</className></request></list>")), handler);
		ArrayList<RequestUpdate> updates = handler.getRequestUpdates();
		assertEquals(2, updates.size());
		assertEquals("1", updates.get(0).typeID);
		assertEquals("Rank", updates.get(0).className);
		assertEquals("2", updates.get(1).typeID);
		assertEquals("Award", updates.get(1).className);
	}
}
