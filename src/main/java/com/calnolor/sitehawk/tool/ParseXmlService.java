/*
 * Parses the stream with dom4j and maps each direct child of the root, by tag name, to its trimmed
 * text.
 */
package com.calnolor.sitehawk.tool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads a flat XML file (such as Setting.xml) into a map of each child element's tag name under
 * the root to its trimmed text.
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// A stream that is not well-formed XML makes read throw, and the exception reaches the
		// caller.
		Document document = new SAXReader().read(inStream);
		List<Element> elements = document.getRootElement().elements();
		for (Element element : elements) {
			// A repeated tag keeps only its last value, and deeper elements are not visited.
			hashMap.put(element.getName(), element.getTextTrim());
		}
		return hashMap;
	}
}
