package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLColorHighlighter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSessionDictionary;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains session-wide object definitions, such as ColorHighlighter.
 * 
 */
public class SessionDictionary {
	/**
	 * Logs only at debug level while deserializing.
	 */
	private final static ILogger LOGGER = LoggerManager
			.getLogger(SessionDictionary.class.getName());

	/**
	 * A raw list of ColorHighlighter, in insertion order. Every constructor creates it, so it is
	 * never null.
	 */
	private ArrayList colorHighlighterList;

	/**
	 * Default constructor
	 */
	public SessionDictionary() {
		colorHighlighterList = new ArrayList();
	}

  /**
	 * Constructor from XMLDelegate
	 * 
	 * @param xmlDict
	 *            XML delegate
	 * @param sh
	 *            ID resolver
	 */
	public SessionDictionary(XMLSessionDictionary xmlDict, SerializationHelper sh) {
		// Sets up the empty list before the delegate's entries are added to it.
		this();
		// The check avoids building the message string when debug logging is off.
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Deserializing SessionDictionary (current version:" + sh.getCurrentVersion()
					+ ") from stream (serialized version:" + sh.getSerializedVersion() + ")");

		// color Highlighters
		Iterator iter = null;

		// Keeps the order of the serialized entries; a null entry or one of another type makes the
		// cast fail.
		iter = xmlDict.m_list_colorHighlighter.iterator();
		while (iter.hasNext()) {
			ColorHighlighter colorHighlighter = new ColorHighlighter(
					(XMLColorHighlighter) iter.next(), sh);
			colorHighlighterList.add(colorHighlighter);
		}

	}

	/**
	 * Get the XML delegate associated with this object
	 * 
	 * @return XMLSessionDictionary delegate
	 */
	public Object getXMLDelegate() {
		// A fresh delegate is built on every call, and entries are written in list order so a
		// round trip keeps the order.
		XMLSessionDictionary xmlDict = new XMLSessionDictionary();
		Iterator iter = null;

		// color Highlighter
		iter = colorHighlighterList.iterator();
		while (iter.hasNext()) {
			xmlDict.m_list_colorHighlighter.add((XMLColorHighlighter) (((ColorHighlighter) iter.next()).getXMLDelegate()));
		}

		return xmlDict;
	}

	/**
	 * Add a color Highlighter to this object
	 * 
	 * @param cInfo
	 *            colorHighlighter to add
	 */
	public void addcolorHighlighter(ColorHighlighter cInfo) {
		// Null and duplicate entries are not rejected; a null would cause an exception later in
		// getXMLDelegate.
		colorHighlighterList.add(cInfo);
	}

	/**
	 * Get the list of ColorHighlighter
	 * 
	 * @return ColorHighlighter[] the array of ColorHighlighter
	 */
	public ColorHighlighter[] getcolorHighlighterList() {
		// Returns a new array, so changing it does not affect the list.
		return (ColorHighlighter[]) colorHighlighterList.toArray(new ColorHighlighter[0]);
	}

	/**
	 * Override equals so that two instances that describes the same Object are
	 * equal
	 */
	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof SessionDictionary)) return false;
		SessionDictionary that = (SessionDictionary) oThat;
		// Compares contents in order, so the same highlighters in a different order are not equal.
		// hashCode is overridden to match this.
		return (this.colorHighlighterList == null ? that.colorHighlighterList == null : this.colorHighlighterList.equals(that.colorHighlighterList));
	}

	/**
	 * Override hashCode so that equal instances have equal hash codes
	 */
	public int hashCode() {
		return colorHighlighterList == null ? 0 : colorHighlighterList.size();
	}

  /**
	 * How many ColorHighlighter
	 */
	public int size() {
		return colorHighlighterList.size();
	}

}
