/*
 * Holds arbitrary name/value pairs in a HashMap and adds typed getters and setters, deep or
 * shallow copying, content comparison and conversion to and from XML. Writing goes through either
 * save method, which wraps saveContents; saveContents emits one Property element per entry,
 * holding a Name and a typed Value. Reading is driven from outside through readElement,
 * createMember and endElement, which share m_currentName and m_currentValue. The name and value
 * are collected while a Property element is parsed and stored only when its end tag arrives, so
 * one Property must end before the next begins.
 */
package com.jalrolor.sdk.occa.report.lib;

import com.jalrolor.client.helper.InternalPropertyBagHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.xml.sax.Attributes;

public class PropertyBag extends HashMap implements IXMLSerializable, IClone, IXMLSerializationOptions {
    /**
     * Name and value of the Property element being parsed; both are reset to null at each Property
     * end tag.
     */
    private Object m_currentName  = null;
    private Object m_currentValue = null;

    public PropertyBag(PropertyBag propertyBag) {
        // Deep copy: values implementing IClone are cloned, and all other values are shared with
        // the source bag.
        propertyBag.copyTo(this, true);
    }

    public PropertyBag() {
    }

    public PropertyBag(Map map) {
        super(map);
    }

    public Object clone(boolean deep) {
        PropertyBag propertyBag = new PropertyBag();
        copyTo(propertyBag, deep);
        return propertyBag;
    }

    public void copyTo(Object to, boolean deep) {
        if(to == null) throw new NullPointerException();
        if(!(to instanceof PropertyBag)) throw new ClassCastException();

        PropertyBag bag = (PropertyBag)to;
        // The target is cleared first, so any entries it held are lost. With deep false, or for
        // values that do not implement IClone, the same value objects end up in both bags.
        bag.clear();
        Set keys = keySet();

        for(Iterator i = keys.iterator(); i.hasNext(); ) {
            Object key = i.next();
            Object value = get(key);

            if(value instanceof IClone && deep) bag.put(key, ((IClone)value).clone(true));
            else bag.put(key, value);
        }
    }

    public Object createMember(String memberName, Attributes attrs, XMLSerializationContext ctx, Map refMap, boolean ref[]) {
        // An object built from a nested element becomes the pending value of the current Property.
        m_currentValue = ClassFactory.createObject(attrs, ctx, ref);
        return m_currentValue;
    }

    public void endElement(String memberName, Map nodeMap) {
        if(memberName.equals("Property")) {
            // A Property that had no Name element is dropped; a Name without a value is stored
            // with a null value.
            if(m_currentName != null) put(m_currentName, m_currentValue);
            m_currentName = null;
            m_currentValue = null;
        }
    }

    public boolean getBooleanValue(Object name) {
        Object obj = get(name);
        // A stored String, such as one read from XML, is converted through the helper. A missing
        // key makes the unboxing throw NullPointerException, and a value of another type makes the
        // cast throw ClassCastException.
        if(obj instanceof String) obj = InternalPropertyBagHelper.getBooleanFromString((String)obj);

        return ((Boolean)obj).booleanValue();
    }

    public double getDoubleValue(Object name) {
        Number n = (Number)get(name);
        return n.doubleValue();
    }

    public int getIntValue(Object name) {
        Number n = (Number)get(name);
        // Any Number is accepted and narrowed as Number.intValue does, so a stored Double 2.9
        // yields 2; a missing key throws NullPointerException.
        return n.intValue();
    }

    public IStrings getPropertyIDs() {
        Strings ss = new Strings();
        Set keys = keySet();

        for(Iterator i = keys.iterator(); i.hasNext(); ) {
            Object key = i.next();
            // Non-String keys are reported through toString, in HashMap iteration order, which is
            // unsorted.
            ss.add(key instanceof String ? (String)key : key.toString());
        }
        return ss;
    }

    public String getStringValue(Object name) {
        Object obj = get(name);
        if(obj instanceof String) return (String)obj;
        // Returns null both for a missing key and for a key stored with a null value.
        return obj == null ? null : obj.toString();
    }

    public boolean hasContent(Object compare) {
        if(compare == null) return false;
        if(compare == this) return true;
        if(!(compare instanceof PropertyBag)) return false;

        PropertyBag bag = (PropertyBag)compare;
        // Equal sizes, plus the per-key presence checks below, mean both bags hold exactly the
        // same keys.
        if(bag.size() != size()) return false;
        Set keys = keySet();

        for(Iterator i = keys.iterator(); i.hasNext(); ) {
            Object key = i.next();
            Object value1 = get(key);
            if(value1 == null) {
                // A null value matches only when the other bag also holds this key with a null
                // value.
                if(bag.get(key) != null || !bag.containsKey(key)) return false;
                continue;
            }

            Object value2 = bag.get(key);
            if(value2 == null) return false;
            // Comparable values count as equal when compareTo returns 0. The cast inside compareTo
            // throws ClassCastException when the other value is of an unrelated type, such as an
            // Integer against a Double.
            if(value1 instanceof Comparable) {
                if(((Comparable)value1).compareTo(value2) != 0) return false;
                continue;
            }

            // Non-Comparable values that implement IClone are compared through their own
            // hasContent; anything else falls back to equals.
            if(value1 instanceof IClone) {
                if(!((IClone)value1).hasContent(value2)) return false;
                continue;
            }

            if(!value1.equals(value2)) return false;
        }

        return true;
    }

    public void putBooleanValue(Object name, boolean value) {
        put(name, new Boolean(value));
    }

    public void putDoubleValue(Object name, double value) {
        put(name, new Double(value));
    }

    public void putIntValue(Object name, int value) {
        put(name, new Integer(value));
    }

    public void putStringValue(Object name, String value) {
        // Null is stored as an empty string, so getStringValue later returns "" rather than null.
        if(value == null) value = "";
        put(name, value);
    }

    public void readElement(String memberName, String value, Attributes attrs, Map refMap) {
        Object obj = null;
        if(memberName.equals("Name")) {
            // The name is kept as the element text, so a key that was not a String comes back as
            // its toString form.
            m_currentName = value;
        } else if(memberName.equals("Value")) {
            String variantType = attrs.getValue("VariantType");
            // VariantType takes precedence, and xsi:type is read only when VariantType is absent;
            // saveContents writes dateTime values under xsi:type.
            if(variantType == null) variantType = attrs.getValue("xsi:type");

            // Currency is read as a Double, and any unlisted type, including Nothing, leaves the
            // value null.
            if(variantType != null) {
                if(variantType.equals("Integer")) obj = XMLConverter.getInteger(value);
                else if(variantType.equals("Boolean")) obj = XMLConverter.getBoolean(value);
                else if(variantType.equals("Double")) obj = XMLConverter.getDouble(value);
                else if(variantType.equals("Currency")) obj = XMLConverter.getDouble(value);
                else if(variantType.equals("dateTime")) obj = XMLConverter.getDate(value);
                else if(variantType.equals("String")) obj = value;
            }
            m_currentValue = obj;
        }
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext ctx) throws IOException {
        // The header attributes are derived from the runtime class name, so a subclass writes its
        // own name here.
        Properties props = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName()));
        xmlwriter.writeStartElement("PropertyBag", props);
        saveContents(xmlwriter, ctx);
        xmlwriter.writeEndElement("PropertyBag");
    }

    public void save(XMLWriter xmlwriter, String name, XMLSerializationContext ctx) throws IOException {
        // Used when the bag is a member of another object: the element takes the caller's member
        // name instead of PropertyBag.
        xmlwriter.writeStartObjectElement(name, "2", this, ctx);
        saveContents(xmlwriter, ctx);
        xmlwriter.writeEndElement(name);
    }

    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext ctx) throws IOException {
        for(Iterator i = keySet().iterator(); i.hasNext(); ) {
            xmlwriter.writeStartElement("Property", null);
            Object key = i.next();
            xmlwriter.writeTextElement("Name", key instanceof String ? (String)key : key.toString(), null);
            Object obj = get(key);
            Properties props = new Properties();
            String valueString = null;

            // The checks run in order, so Date and Calendar values are tagged dateTime under
            // xsi:type, while the other known types use VariantType. A value of an unlisted type,
            // such as a Long, gets no type attribute and null text, and readElement would restore
            // it as null.
            if(obj == null) props.setProperty("VariantType", "Nothing");
            else if(obj instanceof Date) {
                props.setProperty("xsi:type", "dateTime");
                valueString = XMLConverter.getDateString((Date)obj, xmlwriter.getSaveTimeZone());
            } else if(obj instanceof Calendar) {
                props.setProperty("xsi:type", "dateTime");
                valueString = XMLConverter.getCalendarString((Calendar)obj);
            } else if(obj instanceof IXMLSerializable) props.setProperty("VariantType", "Object");
            else if(obj instanceof Integer) {
                props.setProperty("VariantType", "Integer");
                valueString = XMLConverter.getIntegerString((Integer)obj);
            } else if(obj instanceof Double) {
                props.setProperty("VariantType", "Double");
                valueString = XMLConverter.getDoubleString((Double)obj);
            } else if(obj instanceof String) {
                props.setProperty("VariantType", "String");
                valueString = (String)obj;
            } else if(obj instanceof Boolean) {
                props.setProperty("VariantType", "Boolean");
                valueString = XMLConverter.getBooleanString((Boolean)obj);
            }

            // Serializable values are written inline inside Value rather than as text. Each
            // carries its class as xsi:type and an id obtained from and recorded in the context.
            if(obj instanceof IXMLSerializable) {
                props.setProperty("xsi:type", XMLConverter.getXMLFromClassName(obj.getClass().getName()));
                int objectID = ctx.getObjectID(obj);
                ctx.setObject(objectID, obj);
                props.setProperty("id", String.valueOf(objectID));

                xmlwriter.writeStartElement("Value", props);
                ((IXMLSerializable)obj).saveContents(xmlwriter, ctx);
            } else {
                xmlwriter.writeStartElement("Value", props);
                xmlwriter.writeText(valueString);
            }

            xmlwriter.writeEndElement("Value");
            xmlwriter.writeEndElement("Property");
        }
    }

    public void startElement(String memberName, Map nodeMap, Attributes attrs) {
    }

    public boolean skipWritingIdenticalObject() {
        return true;
    }

}
