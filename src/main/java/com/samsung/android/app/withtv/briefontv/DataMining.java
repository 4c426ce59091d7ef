package com.samsung.android.app.withtv.briefontv;

import org.w3c.dom.Document;

/**
 * The briefing document sent to the TV: the elements of the added data under one root, built and
 * read with XMLParser. A new DataMining is ready for addData.
 */
public class DataMining {
	private final XMLParser mParser = new XMLParser();

	public DataMining() {
		// The root exists from the start, so addData can append at once.
		mParser.createRootElement();
	}

	public Document getDocument() {
		return mParser.getDocument();
	}

	/**
	 * The data's elements must come from getDocument(); DOM refuses nodes from another document.
	 */
	public void addData(BaseData data) {
		mParser.addtoRootElement(data.getElement());
	}

	/** The document as XML text; the root is detached afterwards, so clearData before reuse. */
	public String getXML() {
		return mParser.getXML();
	}

	/** Starts a new, empty document with its root. */
	public void clearData() {
		// init must come first; createRootElement then adds the root to the fresh document.
		mParser.init();
		mParser.createRootElement();
	}

	/** The State of a StateEvent message, or "" for anything else. */
	public String parseXML(String xml) {
		return mParser.parseXML(xml);
	}
}
