/*
 * A string-keyed map that writes itself to XML as Property elements, each with a Name and a typed
 * Value, and rebuilds itself from that shape. While reading, readElement and createMember leave
 * the pending name and value in two fields, and endElement of a Property commits them with put and
 * then clears both. A Name must therefore arrive before its Property ends. The typed getters
 * coerce stored values by casting, and both save methods delegate the entries to saveContents.
 */
package com.torvevia.prompting.internal;

import com.dranetor.sdk.occa.report.lib.ControllableMap;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class PropertyBag<K, V> extends ControllableMap<String, V> implements
		IXMLSerializable, IXMLSerializationOptions,
		com.dranetor.sdk.occa.report.lib.IClone {

	/**
	 * Name read from the current Property's Name element, pending until endElement.
	 */
	private String propertyName = null;
	/**
	 * Value built for the current Property, by readElement or createMember, pending until
	 * endElement.
	 */
	private Object propertyValue = null;

	public PropertyBag() {
	}

	public PropertyBag(Map<String, ? extends V> map) {
		super(map);
	}

	@Override
	public Object createMember(String prefix, Attributes attribs,
			XMLSerializationContext ctx, Map<Object, Object> bag,
			boolean[] bOverrideID) {
		// The object built from the element attributes becomes the pending value and is also
		// handed back to the caller.
		propertyValue = ClassFactory.createObject(attribs, ctx,
				bOverrideID);
		return propertyValue;
	}

	@Override
	public void endElement(String prefix, Map<Object, Object> bag2) {
		// Ends of Name, Value or other elements are ignored, so only a closing Property commits an
		// entry.
		if (!prefix.equals("Property"))
			return;
		// A Property without a Name is dropped; the cast to V is unchecked, so a value of the
		// wrong type only fails later where it is used.
		if (this.propertyName != null)
			this.put(propertyName, (V) propertyValue);
		// Cleared so the next Property starts with no leftover name or value.
		this.propertyName = null;
		this.propertyValue = null;
	}

	public boolean getBooleanValue(Object key) {
		Object obj = get(key);
		// Strings go through parseBoolean, so "Yes" gives true; an unrecognised string or a null
		// value makes the unboxing below throw NullPointerException.
		if (obj instanceof String)
			obj = parseBoolean((String) obj);
		return ((Boolean) obj).booleanValue();
	}

	public double getDoubleValue(Object key) {
		return ((Number)get(key)).doubleValue();
	}

	public int getIntValue(Object key) {
		// A stored Double 2.9 gives 2, because intValue truncates; a non-Number throws
		// ClassCastException.
		return ((Number)get(key)).intValue();
	}

	public String getStringValue(Object key) {
		Object obj = get(key);
		// Non-string values are turned into text with toString, and null stays null.
		return ((obj instanceof String) ? ((String) obj)
				: (obj != null ? obj.toString() : null));
	}

	@Override
	public void readElement(String prefix, String value, Attributes attribs,
			Map<Object, Object> bag) {
		if (prefix.equals("Name")) {
			this.propertyName = value;
		} else if (prefix.equals("Value")) {
			Object o = null;
			// VariantType takes precedence; xsi:type is consulted only when it is absent.
			String type = attribs.getValue("VariantType");
			if (type == null)
				type = attribs.getValue("xsi:type");
			if (type != null) {
				// Type names are matched case-sensitively, Currency is read as a Double, and any
				// other type, such as Nothing, leaves the value null.
				if (type.equals("Integer"))
					o = XMLConverter.getInteger(value);
				else if (type.equals("Boolean"))
					o = XMLConverter.getBoolean(value);
				else if (type.equals("Double"))
					o = XMLConverter.getDouble(value);
				else if (type.equals("Currency"))
					o = XMLConverter.getDouble(value);
				else if (type.equals("dateTime"))
					o = XMLConverter.getDate(value);
				else if (type.equals("String"))
					o = value;
				else if (type.equals("Locale")) {
					// A Locale is stored as an integer id, and the user-default id becomes the JVM
					// default Locale at the time of reading.
					LocaleID localeid = LocaleID.from_int(XMLConverter
							.getInt(value));
					if (localeid == LocaleID.localeUserDefault)
						o = Locale.getDefault();
					else
						o = localeid.toLocale();
				}
			}
			propertyValue = o;
		}
	}

	@Override
	public void save(XMLWriter writer, XMLSerializationContext ctx)
			throws IOException {
		String className = XMLConverter.getXMLFromClassName(getClass()
				.getName());
		// The root element is named after the runtime class, so a subclass writes its own name.
		writer.writeStartElement(className, SerializationHelper
				.getHeaderAttributes(className));
		saveContents(writer, ctx);
		writer.writeEndElement(className);
	}

	@Override
	public void save(XMLWriter writer, String logicalP,
			XMLSerializationContext ctx) throws IOException {
		writer.writeStartObjectElement(logicalP, "2", (IXMLSerializable) this,
				ctx);
		saveContents(writer, ctx);
		writer.writeEndElement(logicalP);
	}

	@Override
	public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
			throws IOException {
		Iterator iterator = keySet().iterator();
		while (iterator.hasNext()) {
			writer.writeStartElement("Property", null);
			Object key = iterator.next();
			// Each entry becomes a Property holding a Name text element and a Value element.
			String keyS = (key instanceof String) ? (String) key : key
					.toString();
			writer.writeTextElement("Name", keyS, null);
			Object obj = get(key);
			String objS = null;
			// Collects the attributes for this entry's Value element.
			Properties props = new Properties();
			// Types not listed, such as Long, get no type attribute and null text, so readElement
			// reads them back as null.
			if (obj == null) {
				props.setProperty("VariantType", "Nothing");
			} else if (obj instanceof java.util.Date) {
				props.setProperty("xsi:type", "dateTime");
				objS = XMLConverter.getDateString((java.util.Date) obj);
			} else if (obj instanceof java.util.Calendar) {
				props.setProperty("xsi:type", "dateTime");
				objS = XMLConverter.getCalendarString((java.util.Calendar) obj);
			} else if (obj instanceof IXMLSerializable) {
				props.setProperty("VariantType", "Object");
			} else if (obj instanceof Integer) {
				props.setProperty("VariantType", "Integer");
				objS = XMLConverter.getIntegerString((Integer) obj);
			} else if (obj instanceof Double) {
				props.setProperty("VariantType", "Double");
				objS = XMLConverter.getDoubleString((Double) obj);
			} else if (obj instanceof String) {
				props.setProperty("VariantType", "String");
				objS = (String) obj;
			} else if (obj instanceof Boolean) {
				props.setProperty("VariantType", "Boolean");
				objS = XMLConverter.getBooleanString((Boolean) obj);
			} else if (obj instanceof Locale) {
				props.setProperty("VariantType", "Locale");
				objS = XMLConverter.getIntegerString(new LocaleID((Locale) obj)
						.value());
			}

			// Serializable values get their class name as xsi:type and an id from the context, and
			// are written nested inside Value instead of as text.
			if (obj instanceof IXMLSerializable) {
				props.setProperty("xsi:type", XMLConverter
						.getXMLFromClassName(((IXMLSerializable) obj).getClass()
								.getName()));
				int i = ctx.getObjectID(obj);
				ctx.setObject(i, obj);
				props.setProperty("id", String.valueOf(i));
				writer.writeStartElement("Value", props);
				((IXMLSerializable) obj).saveContents(writer, ctx);
			} else {
				writer.writeStartElement("Value", props);
				writer.writeText(objS);
			}
			writer.writeEndElement("Value");
			writer.writeEndElement("Property");
		}
	}

	private static Boolean parseBoolean(String s) {
		// Matching ignores case; "1" and "yes" mean true, "0" and "no" mean false, and anything
		// else gives null.
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("1")
				|| s.equalsIgnoreCase("yes"))
			return Boolean.TRUE;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("0")
				|| s.equalsIgnoreCase("no"))
			return Boolean.FALSE;
		else
			return null;
	}

	@Override
	public boolean skipWritingIdenticalObject() {
		return true;
	}

	/**
	 * Nothing to do when an element starts.
	 */
	@Override
	public void startElement(String name, Map<Object, Object> bag2,
			Attributes attribs) {
	}

}
