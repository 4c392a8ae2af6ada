/*
 * Defines the fixed set of XML event kinds the reader reports, each an Enum instance pairing an
 * int code with a name. The int constants let switch statements match on value(), while fromInt
 * and values look instances up through the Enum base class keyed by this class's Class object,
 * which is loaded by name on first use and cached in a static field.
 */
package com.torvevia.visualization.util.xml;

import com.torvevia.visualization.internal.util.Enum;

import java.util.List;

public final class XmlEventType extends Enum {
	private XmlEventType(final int value, final String name) {
		super(value, name);
	}

	/**
	 * Codes 0 to 7 must stay distinct, since each is the key fromInt uses to find its instance.
	 */
	public static final int I_NONE = 0;
	public static final int I_START_DOCUMENT = 1;
	public static final int I_END_DOCUMENT = 2;
	public static final int I_START_ELEMENT = 3;
	public static final int I_END_ELEMENT = 4;
	public static final int I_TEXT = 5;
	public static final int I_CDATA = 6;
	public static final int I_WHITESPACE = 7;
	public static final XmlEventType NONE = new XmlEventType(I_NONE, "NONE");
	public static final XmlEventType START_DOCUMENT = new XmlEventType(
			I_START_DOCUMENT, "START_DOCUMENT");
	public static final XmlEventType END_DOCUMENT = new XmlEventType(
			I_END_DOCUMENT, "END_DOCUMENT");
	public static final XmlEventType START_ELEMENT = new XmlEventType(
			I_START_ELEMENT, "START_ELEMENT");
	public static final XmlEventType END_ELEMENT = new XmlEventType(I_END_ELEMENT,
			"END_ELEMENT");
	public static final XmlEventType TEXT = new XmlEventType(I_TEXT, "TEXT");
	public static final XmlEventType CDATA = new XmlEventType(I_CDATA, "CDATA");
	public static final XmlEventType WHITESPACE = new XmlEventType(
			I_WHITESPACE, "WHITESPACE");

	/**
	 * Maps an int code back to its instance; for example 3 gives START_ELEMENT, while the result
	 * for an unknown code is whatever Enum.fromInt returns.
	 */
	public static XmlEventType fromInt(final int n) {
		return (XmlEventType)Enum.fromInt(xmlEventTypeClass == null ?
                                              (xmlEventTypeClass = loadClass("com.torvevia.visualization.util.xml.XmlEventType")) :
                                              xmlEventTypeClass,
                                          n);
	}

	public static List values() {
		return Enum.values(xmlEventTypeClass == null ?
                               (xmlEventTypeClass = loadClass("com.torvevia.visualization.util.xml.XmlEventType")) :
                               xmlEventTypeClass);
	}

    static Class xmlEventTypeClass;

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so fromInt and values
     * declare no checked exception.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
