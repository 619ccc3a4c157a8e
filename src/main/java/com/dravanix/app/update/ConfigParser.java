package com.dravanix.app.update;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the server's version file, an XML document whose root holds one element per setting
 * (cfgversion, resversion, description, ...), into a map from tag name to text.
 */
public class ConfigParser {

	public HashMap<String, String> parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		NodeList nodes = factory.newDocumentBuilder().parse(in).getDocumentElement().getChildNodes();
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				map.put(((Element) node).getTagName(), node.getTextContent());
			}
		}
		return map;
	}
}
