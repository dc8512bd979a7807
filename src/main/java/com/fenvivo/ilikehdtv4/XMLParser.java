package com.fenvivo.ilikehdtv4;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLParser {

	// the answer's body, "" when the request fails
	public String getXmlFromUrl(String url) {
		return Utils.readXmlOutput(url);
	}

	// null when the text does not parse
	public Document getDomElement(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	// text of the first child element of that name, "" when there is none
	public String getValue(Element item, String name) {
		NodeList n = item.getElementsByTagName(name);
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}
}
