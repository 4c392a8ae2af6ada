/*
 * A HashMap of named values that clones itself, compares by content and round-trips through XML.
 * Saving writes each entry as a Property element holding a Name element and a Value element. The
 * Value carries a VariantType or xsi:type attribute that tells the reader how to parse its text.
 * Reading runs the other way: readElement records the pending name and a parsed value,
 * createMember records a nested object as the pending value, and endElement on Property stores the
 * pair and resets both. Typed getters and putters box and unbox Boolean, double, int and String
 * values around the plain map.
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
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class PropertyBag extends HashMap implements IXMLSerializable, IClone, IXMLSerializationOptions
{

    /**
     * Name and value of the Property element being read; readElement and createMember set them,
     * and endElement consumes and clears them.
     */
    private Object pendingName = null;
    private Object pendingValue = null;

    public Object clone(boolean deep)
    {
        PropertyBag copy = new PropertyBag();
        this.copyTo(copy, deep);
        return copy;
    }

    public void copyTo(Object target, boolean deep)
    {
        if(target == null)
        {
            // A null target or one that is not a PropertyBag is rejected with an exception before
            // anything changes.
            throw new NullPointerException();
        }
        else if(!(target instanceof PropertyBag))
        {
            throw new ClassCastException();
        }
        else
        {
            PropertyBag targetBag = (PropertyBag)target;
            // The target is emptied first, so it ends up holding exactly this bag's entries.
            targetBag.clear();
            Iterator keys = this.keySet().iterator();
            while(keys.hasNext())
            {
                Object key = keys.next();
                Object value = this.get(key);
                if(value instanceof IClone && deep)
                {
                    // IClone values are cloned with clone(true), so nested values are copied
                    // deeply as well; keys are always shared.
                    value = ((IClone)value).clone(true);
                    targetBag.put(key, value);
                }
                else
                {
                    targetBag.put(key, value);
                }
            }
        }
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
    {
        // A nested object built from the Value element's attributes becomes the pending value of
        // the current Property.
        Object created = ClassFactory.createObject(attributes, context, flags);
        this.pendingValue = created;
        return created;
    }

    public void endElement(String name, Map map)
    {
        String tagName = name;
        String propertyTag = "Property";
        if(tagName.equals(propertyTag))
        {
            // A Property without a Name is dropped; either way the pending pair is reset, so it
            // cannot carry over into the next Property.
            if(this.pendingName != null)
            {
                Object key = this.pendingName;
                Object value = this.pendingValue;
                // Names come back as element text, so keys written from non-String objects are
                // stored as Strings after a round trip.
                this.put(key, value);
            }
            this.pendingName = null;
            this.pendingValue = null;
        }
    }

    public boolean getBooleanValue(Object obj)
    {
        // The value must be a Boolean or a String, and a String is converted through
        // InternalPropertyBagHelper. Any other type fails the cast, and a missing key fails when
        // booleanValue is called on null.
        Object value = this.get(obj);
        if(value instanceof String)
        {
            String text = (String)value;
            value = InternalPropertyBagHelper.getBooleanFromString(text);
        }
        return ((Boolean)value).booleanValue();
    }

    public double getDoubleValue(Object obj)
    {
        // Any Number works; for example, an Integer 3 gives 3.0, and a missing key throws
        // NullPointerException.
        Object value = this.get(obj);
        return ((Number)value).doubleValue();
    }

    public int getIntValue(Object obj)
    {
        // Narrows any Number through intValue; for example, a Double 2.9 gives 2.
        Object value = this.get(obj);
        return ((Number)value).intValue();
    }

    public IStrings getPropertyIDs()
    {
        // Builds a new Strings list of the keys in the map's iteration order, which HashMap does
        // not fix; non-String keys go through toString.
        Strings ids = new Strings();
        Set keys = this.keySet();
        Iterator iterator = keys.iterator();
        while(iterator.hasNext())
        {
            Object key = iterator.next();
            String id = "";
            if(key instanceof String)
            {
                id = (String)key;
            }
            else
            {
                id = key.toString();
            }
            ids.add(id);
        }
        return ids;
    }

    public String getStringValue(Object key)
    {
        Object value = this.get(key);
        // A missing key and a key mapped to null both give null; other values give toString, so an
        // Integer 3 gives "3".
        if(value instanceof String)
        {
            return (String)value;
        }
        else
        {
            return value != null ? value.toString() : null;
        }
    }

    public boolean hasContent(Object obj)
    {
        if(obj == null)
        {
            return false;
        }
        else if(obj == this)
        {
            return true;
        }
        else if(!(obj instanceof PropertyBag))
        {
            return false;
        }
        else
        {
            PropertyBag other = (PropertyBag)obj;
            // Equal sizes, plus every key of this bag matching in the other, means both bags hold
            // the same set of keys.
            if(other.size() != this.size())
            {
                return false;
            }
            Iterator keys = this.keySet().iterator();
            while(keys.hasNext())
            {
                Object key = keys.next();
                Object value = this.get(key);
                Object otherValue = null;
                compared:
                {
                    if(value == null)
                    {
                        // A null value matches only a key that is present in the other bag with a
                        // null value, not an absent key.
                        if(other.get(key) == null && other.containsKey(key))
                        {
                            continue;
                        }
                        return false;
                    }
                    else
                    {
                        otherValue = other.get(key);
                        if(otherValue == null)
                        {
                            return false;
                        }
                        // Values that are not Comparable leave the labelled block and are checked
                        // below by hasContent or equals.
                        if(!(value instanceof Comparable))
                        {
                            break compared;
                        }
                        Comparable comparable = (Comparable)value;
                        try
                        {
                            // Comparable values are decided by compareTo alone. Equal strings
                            // match, while an Integer 5 against a Double 5.0 throws
                            // ClassCastException inside compareTo and counts as a mismatch.
                            if(comparable.compareTo(otherValue) != 0)
                            {
                                return false;
                            }
                        }
                        catch(ClassCastException e)
                        {
                            return false;
                        }
                    }
                    // A Comparable value that compared as zero moves on to the next key.
                    continue;
                }

                // IClone values are compared by their own hasContent, and other values by equals.
                if(value instanceof IClone)
                {
                    IClone cloneable = (IClone)value;
                    if(!cloneable.hasContent(otherValue))
                    {
                        return false;
                    }
                }
                else if(!value.equals(otherValue))
                {
                    return false;
                }
            }
            return true;
        }
    }

    public void putBooleanValue(Object key, boolean value)
    {
        // Stored boxed, so getBooleanValue and the Boolean branch of saveContents find a Boolean.
        Boolean boxed = new Boolean(value);
        this.put(key, boxed);
    }

    public void putDoubleValue(Object key, double value)
    {
        Double boxed = new Double(value);
        this.put(key, boxed);
    }

    public void putIntValue(Object key, int value)
    {
        Integer boxed = new Integer(value);
        this.put(key, boxed);
    }

    public void putStringValue(Object key, String value)
    {
        if(value == null)
        {
            // Null becomes an empty string, so a value stored here is never null and is saved with
            // VariantType String.
            value = "";
        }
        this.put(key, value);
    }

    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        String tagName = name;
        String tag = "Name";
        if(tagName.equals(tag))
        {
            // The Name element's text becomes the key of the current Property.
            this.pendingName = value;
        }
        else
        {
            tagName = name;
            tag = "Value";
            if(tagName.equals(tag))
            {
                tag = "VariantType";
                // VariantType is checked first and xsi:type is the fallback, matching the two
                // attributes that saveContents writes.
                String type = attributes.getValue(tag);
                if(type == null)
                {
                    tag = "xsi:type";
                    type = attributes.getValue(tag);
                }
                Object parsed = null;
                if(type != null)
                {
                    tag = "Integer";
                    if(type.equals(tag))
                    {
                        parsed = XMLConverter.getInteger(value);
                    }
                    else
                    {
                        tag = "Boolean";
                        if(type.equals(tag))
                        {
                            parsed = XMLConverter.getBoolean(value);
                        }
                        else
                        {
                            tag = "Double";
                            if(type.equals(tag))
                            {
                                parsed = XMLConverter.getDouble(value);
                            }
                            else
                            {
                                tag = "Currency";
                                if(type.equals(tag))
                                {
                                    // Currency values are read as doubles, the same as Double
                                    // values.
                                    parsed = XMLConverter.getDouble(value);
                                }
                                else
                                {
                                    tag = "dateTime";
                                    if(type.equals(tag))
                                    {
                                        parsed = XMLConverter.getDate(value);
                                    }
                                    else
                                    {
                                        tag = "String";
                                        if(type.equals(tag))
                                        {
                                            parsed = value;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // For Nothing, Object, any type not listed above or a missing type attribute,
                // parsed stays null, and that null becomes the pending value.
                this.pendingValue = parsed;
            }
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The root element is always named PropertyBag, while the header attributes come from the
        // class's XML name.
        String elementName = "PropertyBag";
        String className = this.getClass().getName();
        String xmlName = XMLConverter.getXMLFromClassName(className);
        Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(xmlName);
        writer.writeStartElement(elementName, headerAttributes);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
    {
        String elementName = name;
        String version = "2";
        // Written as a named object element with version "2" around the same Property elements.
        writer.writeStartObjectElement(elementName, version, this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The loop's update step closes each Property element after its Name and Value have been
        // written.
        for(Iterator keys = this.keySet().iterator(); keys.hasNext(); writer.writeEndElement("Property"))
        {
            String elementName = "Property";
            writer.writeStartElement(elementName, (Properties)null);
            Object key = keys.next();
            elementName = "Name";
            String keyText = "";
            if(key instanceof String)
            {
                keyText = (String)key;
            }
            else
            {
                // Non-String keys are written through toString.
                keyText = key.toString();
            }
            writer.writeTextElement(elementName, keyText, (Properties)null);
            Object value = this.get(key);
            Properties valueAttributes = new Properties();
            String text = null;
            if(value == null)
            {
                // A null value is written with VariantType Nothing and no text, which readElement
                // reads back as null.
                valueAttributes.setProperty("VariantType", "Nothing");
            }
            else
            {
                String attributeName;
                if(value instanceof Date)
                {
                    attributeName = "xsi:type";
                    // Date and Calendar values are both written as dateTime, so both are read back
                    // through XMLConverter.getDate.
                    valueAttributes.setProperty(attributeName, "dateTime");
                    Date date = (Date)value;
                    // Dates are formatted in the writer's save time zone, while Calendar values
                    // below are formatted without it.
                    TimeZone timeZone = writer.getSaveTimeZone();
                    text = XMLConverter.getDateString(date, timeZone);
                }
                else if(value instanceof Calendar)
                {
                    attributeName = "xsi:type";
                    valueAttributes.setProperty(attributeName, "dateTime");
                    Calendar calendar = (Calendar)value;
                    text = XMLConverter.getCalendarString(calendar);
                }
                else if(value instanceof IXMLSerializable)
                {
                    attributeName = "VariantType";
                    // A serializable object gets VariantType Object here and more attributes
                    // further down.
                    String variantType = "Object";
                    valueAttributes.setProperty(attributeName, variantType);
                }
                else
                {
                    String variantType;
                    // A value of any other type, such as a Long, gets no type attribute and null
                    // text, and readElement then reads it back as null.
                    if(value instanceof Integer)
                    {
                        attributeName = "VariantType";
                        variantType = "Integer";
                        valueAttributes.setProperty(attributeName, variantType);
                        Integer intValue = (Integer)value;
                        text = XMLConverter.getIntegerString(intValue);
                    }
                    else if(value instanceof Double)
                    {
                        attributeName = "VariantType";
                        variantType = "Double";
                        valueAttributes.setProperty(attributeName, variantType);
                        Double doubleValue = (Double)value;
                        text = XMLConverter.getDoubleString(doubleValue);
                    }
                    else if(value instanceof String)
                    {
                        attributeName = "VariantType";
                        variantType = "String";
                        valueAttributes.setProperty(attributeName, variantType);
                        text = (String)value;
                    }
                    else if(value instanceof Boolean)
                    {
                        attributeName = "VariantType";
                        variantType = "Boolean";
                        valueAttributes.setProperty(attributeName, variantType);
                        Boolean booleanValue = (Boolean)value;
                        text = XMLConverter.getBooleanString(booleanValue);
                    }
                }
            }
            if(value instanceof IXMLSerializable)
            {
                elementName = "xsi:type";
                IXMLSerializable serializable = (IXMLSerializable)value;
                String className = serializable.getClass().getName();
                String xmlName = XMLConverter.getXMLFromClassName(className);
                valueAttributes.setProperty(elementName, xmlName);
                // The object is registered in the context under its ID, and that ID is written as
                // the id attribute.
                int objectID = context.getObjectID(value);
                context.setObject(objectID, value);
                elementName = "id";
                String idText = String.valueOf(objectID);
                valueAttributes.setProperty(elementName, idText);
                elementName = "Value";
                writer.writeStartElement(elementName, valueAttributes);
                // The object's contents are written nested inside the Value element rather than as
                // text.
                serializable.saveContents(writer, context);
            }
            else
            {
                elementName = "Value";
                writer.writeStartElement(elementName, valueAttributes);
                writer.writeText(text);
            }
            elementName = "Value";
            writer.writeEndElement(elementName);
        }
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }

    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public PropertyBag(PropertyBag source)
    {
        // Deep copy: IClone values of source are cloned, while other values and all keys are
        // shared.
        boolean deep = true;
        source.copyTo(this, deep);
    }

    public PropertyBag()
    {
    }

    public PropertyBag(Map map)
    {
        // Shallow copy through HashMap's constructor; no values are cloned.
        super(map);
    }
}
