/*
 * Turns an XML reply into a list of ScheduledBusModel objects, one per record element, in document
 * order. parserScheduledBusXml parses the whole string with the JDK DOM parser and walks each
 * record's direct child elements. It hands each tag name and text to setValue, which copies the
 * text into the matching field.
 */
package com.valletia.util;

import com.valletia.model.ScheduledBusModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SoapUtils {

	/**
	 * 解析班次XML，每个record元素对应一个班次
	 */
	public static List<ScheduledBusModel> parserScheduledBusXml(String xml) throws Exception {
		List<ScheduledBusModel> list = new ArrayList<ScheduledBusModel>();
		// A parse failure is thrown to the caller, so no partial list is returned.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
		// Matches record elements at any depth, so it does not matter how deeply they are nested.
		NodeList records = document.getElementsByTagName("record");
		for (int i = 0; i < records.getLength(); i++) {
			ScheduledBusModel bus = new ScheduledBusModel();
			NodeList children = records.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node node = children.item(j);
				// Only element children are used; whitespace text nodes between tags are skipped.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// getTextContent joins all descendant text, so a child with nested elements
					// yields their text run together.
					setValue(bus, node.getNodeName(), node.getTextContent());
				}
			}
			list.add(bus);
		}
		return list;
	}

	private static void setValue(ScheduledBusModel bus, String name, String value) {
		// Tag names are matched case-sensitively. Unknown tags are ignored, and a tag repeated
		// within one record keeps its last value.
		switch (name) {
		case "CCBH": bus.setCCBH(value); break;
		case "CZMC": bus.setCZMC(value); break;
		case "XLMC": bus.setXLMC(value); break;
		case "QDZMC": bus.setQDZMC(value); break;
		case "XLZDZMC": bus.setXLZDZMC(value); break;
		case "MDZMC": bus.setMDZMC(value); break;
		case "FCRQ": bus.setFCRQ(value); break;
		case "FCSJ": bus.setFCSJ(value); break;
		case "CXMC": bus.setCXMC(value); break;
		case "YPZS": bus.setYPZS(value); break;
		case "LC": bus.setLC(value); break;
		case "PJ": bus.setPJ(value); break;
		case "PJMC": bus.setPJMC(value); break;
		case "PJF1": bus.setPJF1(value); break;
		case "PJF2": bus.setPJF2(value); break;
		case "PJF3": bus.setPJF3(value); break;
		case "PJF4": bus.setPJF4(value); break;
		default: break;
		}
	}
}
