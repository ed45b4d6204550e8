package com.lc.ibps.base.core.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML 工具
 */
public class XmlUtil {

	/** Parses the text and answers its root element. */
	public static Element getRootElement(String xml) {
		try {
			// The factory keeps its default settings. Any parse failure becomes an
			// IllegalArgumentException with the cause kept.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("XML 格式不合法", e);
		}
	}

	/** The first child element of that name, or null. */
	public static Element getChildNodeByName(Element element, String name) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct children are searched, and text and comment nodes are skipped. The match
			// is on the full node name, prefix included.
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}
}
