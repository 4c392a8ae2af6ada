/*
 * Keeps named values in a HashMap keyed by String and writes them to XML as one Property element
 * per entry. Each Property holds a Name text element and a Value element whose VariantType or
 * xsi:type attribute says how its text is read back. Reading is driven by callbacks: readElement
 * records pendingName from Name and pendingValue from a typed Value, and createMember supplies
 * pendingValue for object values. endElement on Property then stores the pair and resets both
 * fields, so a Name and its Value must arrive before the Property closes. Cloning and hasContent
 * work entry by entry, cloning values that implement IClone.
 */
package com.renrotor.prompting.internal;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * Keys are String whatever K is; values of types saveContents does not list are written without a
 * type attribute and come back as null.
 */
public class PropertyBag<K, V>
    extends HashMap<String, V>
    implements IXMLSerializable, IXMLSerializationOptions, IClone
{

    public PropertyBag()
    {
        pendingName = null;
        pendingValue = null;
    }

    /**
     * Case-insensitive: true, 1 and yes give TRUE; false, 0 and no give FALSE; anything else gives
     * null, which getBoolean then fails to unbox.
     */
    private static Boolean parseBoolean(String s)
    {
        if(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("1") || s.equalsIgnoreCase("yes"))
            return Boolean.TRUE;
        if(s.equalsIgnoreCase("false") || s.equalsIgnoreCase("0") || s.equalsIgnoreCase("no"))
            return Boolean.FALSE;
        else
            return null;
    }

    /**
     * Copies the entries of map through HashMap's copy constructor.
     */
    public PropertyBag(Map map)
    {
        super(map);
        pendingName = null;
        pendingValue = null;
    }

    /**
     * Always produces a plain PropertyBag filled through copyTo, so values are cloned only where
     * they implement IClone.
     */
    public Object clone(boolean exactCopy)
    {
        PropertyBag ret = new PropertyBag();
        copyTo(ret, exactCopy);
        return ret;
    }

    /**
     * Replaces the contents of dest: it is cleared first, then each entry is copied, with IClone
     * values cloned using exactCopy and other values shared by reference. A null dest throws
     * NullPointerException, and a dest that is not a PropertyBag throws ClassCastException.
     */
    public void copyTo(Object dest, boolean exactCopy)
    {
        if(dest == null)
            throw new NullPointerException();
        if(!(dest instanceof PropertyBag))
        {
            throw new ClassCastException();
        } else
        {
            PropertyBag bag = (PropertyBag)dest;
            bag.clear();
            java.util.Set keySet = keySet();
            java.util.Iterator iterator = keySet.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                String s = (String)iterator.next();
                Object value = get(s);
                if(value instanceof IClone)
                    bag.put(s, ((IClone)value).clone(exactCopy));
                else
                    bag.put(s, value);
            } while(true);
            return;
        }
    }

    /**
     * Called for an object-valued Value: the object built by ClassFactory becomes the pending
     * value that endElement stores under pendingName.
     */
    public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map properties, boolean localResolve[])
    {
        pendingValue = ClassFactory.createObject(attributes, context, localResolve);
        return pendingValue;
    }

    /**
     * A Property without a preceding Name is dropped; both pending fields are reset so a value
     * never carries over to the next Property.
     */
    public void endElement(String tagName, Map state)
    {
        if(tagName.equals("Property"))
        {
            if(pendingName != null)
                put(pendingName, (V)pendingValue);
            pendingName = null;
            pendingValue = null;
        }
    }

    /**
     * Accepts a stored Boolean or a String parsed by parseBoolean. A missing key or an unparsable
     * string throws NullPointerException on unboxing, and any other type throws
     * ClassCastException.
     */
    public boolean getBoolean(Object key)
    {
        Object o = get(key);
        if(o instanceof String)
            o = parseBoolean((String)o);
        return ((Boolean)o).booleanValue();
    }

    /**
     * Any Number works, so a stored Integer 3 gives 3.0; a missing key throws
     * NullPointerException.
     */
    public double getDouble(Object key)
    {
        return ((Number)get(key)).doubleValue();
    }

    /**
     * Truncates through Number.intValue, so a stored Double 2.7 gives 2.
     */
    public int getInt(Object key)
    {
        return ((Number)get(key)).intValue();
    }

    /**
     * Returns null only when the key is absent or mapped to null; other values go through
     * toString.
     */
    public String getString(Object key)
    {
        Object o = get(key);
        if(o instanceof String)
            return (String)o;
        if(o != null)
            return o.toString();
        else
            return null;
    }

    /**
     * Compares by content: the sizes must match, and for each key the other bag must hold a
     * matching value. Comparable values are compared with compareTo, and a ClassCastException
     * counts as a mismatch, so Integer 1 and Double 1.0 are unequal; other values use equals.
     */
    public boolean hasContent(Object obj)
    {
        if(obj == null)
            return false;
        if(obj == this)
            return true;
        if(!(obj instanceof PropertyBag))
            return false;
        PropertyBag other = (PropertyBag)obj;
        if(other.size() != size())
            return false;
        java.util.Iterator iterator = keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            Object key = iterator.next();
            Object x = get(key);
            if(x == null)
            {
                // A null value matches only a key that the other bag holds with a null value, not
                // an absent key.
                if(other.get(key) != null || !other.containsKey(key))
                    return false;
            } else
            {
                Object z = other.get(key);
                if(z == null)
                    return false;
                if(x instanceof Comparable)
                {
                    try
                    {
                        if(((Comparable)x).compareTo(z) != 0)
                            return false;
                    }
                    catch(ClassCastException e)
                    {
                        return false;
                    }
                } else
                if(!x.equals(z))
                    return false;
            }
        } while(true);
        return true;
    }

    /**
     * VariantType wins over xsi:type, and only the listed type names produce a value, so Nothing,
     * Object or an unknown name leave member null. Currency is read as a Double.
     */
    public void readElement(String tagName, String value, Attributes attributes, Map state)
    {
        Object member = null;
        if(tagName.equals("Name"))
        {
            pendingName = value;
        } else
        if(tagName.equals("Value"))
        {
            String typeStr = attributes.getValue("VariantType");
            if(typeStr == null)
                typeStr = attributes.getValue("xsi:type");
            if(typeStr != null)
                if(typeStr.equals("Integer"))
                    member = XMLConverter.getInteger(value);
                else
                if(typeStr.equals("Boolean"))
                    member = XMLConverter.getBoolean(value);
                else
                if(typeStr.equals("Double"))
                    member = XMLConverter.getDouble(value);
                else
                if(typeStr.equals("Currency"))
                    member = XMLConverter.getDouble(value);
                else
                if(typeStr.equals("dateTime"))
                    member = XMLConverter.getDate(value);
                else
                if(typeStr.equals("String"))
                    member = value;
                else
                if(typeStr.equals("Locale"))
                {
                    // The text is a locale id; the neutral default id maps to the JVM default
                    // locale rather than a fixed one.
                    LocaleID loc = LocaleID.fromLcid(XMLConverter.getInteger(value).intValue());
                    if(loc == LocaleID.NEUTRAL_DEFAULT_ID)
                        member = Locale.getDefault();
                    else
                        member = loc.toLocale();
                }
            // Set for every Value element, so the last Value before the Property closes is the one
            // stored.
            pendingValue = member;
        }
    }

    /**
     * Writes the bag as a top-level element named after its class, with the type properties from
     * SerializationHelper.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        String typeName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(typeName, SerializationHelper.createTypeProperties(typeName));
        saveContents(writer, context);
        writer.writeEndElement(typeName);
    }

    /**
     * Writes the bag under the caller's element name, passing this bag and the context to
     * writeStartObjectElement.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * The loop's update clause writes the closing Property tag, so it runs after each entry's
     * Value element. Date and Calendar get only xsi:type dateTime, which readElement falls back to
     * because no VariantType is set.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        for(java.util.Iterator itor = keySet().iterator(); itor.hasNext(); writer.writeEndElement("Property"))
        {
            writer.writeStartElement("Property", null);
            Object key = itor.next();
            String t = key instanceof String ? (String)key : key.toString();
            writer.writeTextElement("Name", t, null);
            Object o = get(key);
            java.util.Properties map = new Properties();
            String value = null;
            // Null is written with VariantType Nothing and its text value left null.
            if(o == null)
                map.setProperty("VariantType", "Nothing");
            else
            if(o instanceof Date)
            {
                map.setProperty("xsi:type", "dateTime");
                value = XMLConverter.getDateString((Date)o);
            } else
            if(o instanceof Calendar)
            {
                map.setProperty("xsi:type", "dateTime");
                value = XMLConverter.getCalendarString((Calendar)o);
            } else
            if(o instanceof IXMLSerializable)
                map.setProperty("VariantType", "Object");
            else
            if(o instanceof Integer)
            {
                map.setProperty("VariantType", "Integer");
                value = XMLConverter.getIntegerString((Integer)o);
            } else
            if(o instanceof Double)
            {
                map.setProperty("VariantType", "Double");
                value = XMLConverter.getDoubleString((Double)o);
            } else
            if(o instanceof String)
            {
                map.setProperty("VariantType", "String");
                value = (String)o;
            } else
            if(o instanceof Boolean)
            {
                map.setProperty("VariantType", "Boolean");
                value = XMLConverter.getBooleanString((Boolean)o);
            } else
            if(o instanceof Locale)
            {
                map.setProperty("VariantType", "Locale");
                value = XMLConverter.getIntegerString(new LocaleID((Locale)o).getLcid());
            }
            // Serializable values get their class as xsi:type and an id registered in the context,
            // and their contents are written inside Value instead of text.
            if(o instanceof IXMLSerializable)
            {
                Object obj = o;
                map.setProperty("xsi:type", XMLConverter.getXMLFromClassName(obj.getClass().getName()));
                int id = context.getObjectID(obj);
                context.setObject(id, obj);
                map.setProperty("id", String.valueOf(id));
                writer.writeStartElement("Value", map);
                ((IXMLSerializable)obj).saveContents(writer, context);
            } else
            {
                writer.writeStartElement("Value", map);
                writer.writeText(value);
            }
            writer.writeEndElement("Value");
        }

    }

    /**
     * No per-element setup; pending state is handled by readElement and endElement.
     */
    public void startElement(String elementName, Map state, Attributes attributes)
    {
    }

    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    /**
     * Name read from the current Property's Name element, waiting for endElement.
     */
    private String pendingName;
    /**
     * Value for the current Property, set by readElement or createMember.
     */
    private Object pendingValue;
}
