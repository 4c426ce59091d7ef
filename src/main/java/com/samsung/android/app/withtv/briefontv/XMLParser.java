/*
 * Builds an outgoing XML document in memory under a fixed root element, serializes it to an
 * indented UTF-8 string, and separately reads the text of the first State element from an incoming
 * StateEvent document. The build path needs init (run by the constructor), then createRootElement,
 * then addtoRootElement calls, then getXML. getXML detaches the root afterwards, so the next
 * message starts again at createRootElement. parseXML builds its own document and shares no state
 * with the builder.
 */
package com.samsung.android.app.withtv.briefontv;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLParser implements Definition {
	private static final String TAG = "BriefOnTV_Parser";

	/**
	 * Shared by every build call; calling init again replaces it and discards anything already
	 * added.
	 */
	private Document doc = null;
	private Element rootElement = null;

	public XMLParser() {
		Log.i(TAG, "XMLParser");
		init();
	}

	// xml parser init
	public void init() {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		try {
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	// xml file make process
	//---------------------------------------------------------------------------------------------------------------------
	// create root element
	public void createRootElement() {
		// call after init method is called
		rootElement = doc.createElement("BriefingOnTVData");
		doc.appendChild(rootElement);
	}
	
	public Document getDocument() {
		return doc;
	}

	// add to root element
	public void addtoRootElement(Element element) {
		Log.i(TAG, "addtoRootElement:: NodeType(" + element.getNodeName()
				+ ")");
		// Requires createRootElement first, since rootElement starts null.
		rootElement.appendChild(element);
	}
	//---------------------------------------------------------------------------------------------------------------------

	// get result xml file
	public String getXML() {
		Log.i(TAG, "createXMLFile");

		StringWriter resultString = new StringWriter();
		Transformer transformer;
		TransformerFactory transformerFactory = TransformerFactory.newInstance();

		try {
			transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(resultString);
			transformer.transform(source, result);
			
			Log.d(TAG, resultString.getBuffer().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A DOM document holds only one root element, so removing it here lets the next
		// createRootElement append a fresh root.
		doc.removeChild(rootElement);
		return resultString.getBuffer().toString();
	}
	
	// xml parsing
	public String parseXML(String xml) {
		Log.i(TAG, "parseXML");
		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		try {
			// reject DTDs so external entities can't be resolved
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder docBuilder;
		try {
			docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(
					new ByteArrayInputStream(xml.getBytes("utf-8"))));

			Element rootElement = doc.getDocumentElement();
	        
			// The match ignores case, so "stateevent" also qualifies; any other root falls through
			// to the empty string.
			if (rootElement.getNodeName().equalsIgnoreCase("StateEvent")) {
				// If no State element exists, item(0) is null, and the resulting exception is
				// caught below, so an empty string is returned.
				return rootElement.getElementsByTagName("State").item(0).getTextContent();
			}
		} catch (Exception e) {
			Log.e(TAG, "parseXML " + e.toString());
			e.printStackTrace();
		}
		// Callers get the same empty string for a parse failure and for a document without a
		// StateEvent root.
		return "";
	}
}
