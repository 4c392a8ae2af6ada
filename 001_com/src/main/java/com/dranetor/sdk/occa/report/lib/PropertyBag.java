package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.InternalPropertyBagHelper;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * Property Bag
 */
@SuppressWarnings("serial")
public class PropertyBag extends ControllableMap<Object, Object> implements IXMLSerializable, IClone, IXMLSerializationOptions, IControllable
{
	private static final String NAME_TAG = "Name";

	private static final String VALUE_TAG = "Value";

	/**
	 * create a propertybag
	 * @param other instance to copy
	 */
	public PropertyBag(final PropertyBag other)
	{
		other.copyTo(this, true);
	}

	/**
	 * create empty propertybag
	 */
	public PropertyBag()
	{
	}

	/**
	 * create a propertybag
	 * @param map instance to copy
	 */
	public PropertyBag(final Map map)
	{
		super(map);
	}

    /**
     * @see IClone#clone
     */
    public Object clone(boolean deep)
    {
        final PropertyBag newOne = new PropertyBag();
        this.copyTo(newOne, deep);
        return newOne;
    }

    /**
     * @see IXMLSerializationOptions#skipWritingIdenticalObject()
     */
	public boolean skipWritingIdenticalObject() 
	{
		return true;
	}

    /**
     * @see IXMLSerializable#createMember
     */
	public Object createMember(final String name, final Attributes attrs, final XMLSerializationContext handler,
			final Map ht, final boolean[] isObjectRef)
	{
        final Object obj = ClassFactory.createObject(attrs, handler, isObjectRef);

		// Name and Value arrive as separate members; they are held until the closing "Property"
		// element pairs them.
		if (NAME_TAG.equals(name))
		{
			// It is a member of Name
			this.propertyName = obj;
		}
		else if (VALUE_TAG.equals(name))
		{
			// It is a member of a Value
			this.propertyValue = obj;
		}

		return obj;
	}

	/**
	 * @see IXMLSerializable#endElement
	 */
	public void endElement(final String name, final Map parseData)
	{
		// A Property without a Name is dropped; both slots are cleared so values never leak into
		// the next Property.
		if (name.equals("Property"))
		{
			if (this.propertyName != null)
			{
				this.put(this.propertyName, this.propertyValue);
			}
			this.propertyName = null;
			this.propertyValue = null;
		}
	}

    /**
     * get an (optional) boolean property
     * @param id property ID
     * @return value
     * @exception ClassCastException exception
     */
    public boolean getBooleanValue(final Object id) throws NullPointerException
    {
        // String values such as those read from XML are converted to Boolean; a missing key makes
        // the unboxing throw NullPointerException.
        Object aobj = this.get(id);
        if (aobj instanceof String)
        {
            final String lkString = (String)aobj;
            aobj = InternalPropertyBagHelper.getBooleanFromString(lkString);
        }
        return (boolean)(Boolean)aobj;
    }

    /**
     * get a double value
     * @param id property ID
     * @return value
     * @exception ClassCastException
     */
    public double getDoubleValue(final Object id) throws NullPointerException
    {
        // The stored value must be a Number; a missing key throws NullPointerException and another
        // type throws ClassCastException.
        final Number aobj = (Number)this.get(id);
        return aobj.doubleValue();
    }

    /**
     * get an (optional) integer property
     * @param id property ID
     * @return value
     * @exception ClassCastException exception
     */
    public int getIntValue(final Object id) throws NullPointerException
    {
        // intValue truncates, so a stored Double of 2.9 yields 2.
        final Number aobj = (Number)this.get(id);
        return aobj.intValue();
    }

    /**
     * get all property IDs
     * @return keys in a Strings
     */
    public IStrings getPropertyIDs()
    {
        final Strings keys = new Strings();
        final Iterator itr = this.keySet().iterator();
        Object key = null;
        while (itr.hasNext())
        {
            key = itr.next();
            if (key instanceof String)
            {
                keys.add((String)key);
            }
            else
            {
                // Non-string keys are listed by toString; a null key would throw here.
                keys.add(key.toString());
            }
        }
        return keys;
    }
    

    /**
     * get an optional string property
     * @param id ID
     * @return value
     */
    public String getStringValue(final Object id)
    {
        // Returns null only when the key is missing or mapped to null; other values are rendered
        // with toString.
        final Object aobj = this.get(id);
        if (aobj instanceof String)
        {
            return (String)aobj;
        }
        return (aobj != null ? aobj.toString() : null);
    }

    /**
     * put an optional property
     * @param id property ID
     * @param value value
     */
    public void putBooleanValue(final Object id, final boolean value)
    {
        this.put(id, new Boolean(value));
    }
    
    /**
     * put a double property
     * @param id property ID
     * @param value value
     */
    public void putDoubleValue(final Object id, final double value)
    {
        this.put(id, new Double(value));
    }
    
    /**
     * put an optional property
     * @param id property ID
     * @param value value
     */
    public void putIntValue(final Object id, final int value)
    {
        this.put(id, new Integer(value));
    }
    
    /**
     * put an optional string property
     * @param id property ID
     * @param value value
     */
    public void putStringValue(final Object id, String value)
    {
        // Null becomes an empty string, so getStringValue returns "" rather than null for this
        // key.
        if (value == null)
        {
            value = "";
        }

        this.put(id, value);
    }
    
    /**
     * @see IXMLSerializable#readElement
     */
    public void readElement(final String theName, final String value, final Attributes attrs, final Map parseData)
    {
        // Normal leaf
        if (theName.equals(NAME_TAG))
        {
            this.propertyName = parseTypedValue(value, attrs);
        }
        else if (theName.equals(VALUE_TAG))
        {
            this.propertyValue = parseTypedValue(value, attrs);
        }
    }

    /**
     * Parses and returns the value of a tag that contains serialized typed string
     * @param value serialized string, of typed form
     * @return converted value
     */
    private Object parseTypedValue(final String value, final Attributes attrs)
    {
        // get the type
        String type = attrs.getValue("VariantType");
        if (type == null)
        {
            type = attrs.getValue("xsi:type");
        }
        if (type != null)
        {
            // parse back using the type
            if (type.equals("Integer"))
            {
                return XMLConverter.getInteger(value);
            }
            if (type.equals("Boolean"))
            {
                return XMLConverter.getBoolean(value);
            }
            if (type.equals("Double"))
            {
                return XMLConverter.getDouble(value);
            }
            // Currency has no type of its own and is read back as a Double.
            if (type.equals("Currency"))
            {
                return XMLConverter.getDouble(value);
            }
            if (type.equals("dateTime"))
            {
                return XMLConverter.getDate(value);
            }
            if (type.equals("String"))
            {
                return value;
            }
        }

        // An unknown or missing type, including "Nothing", yields null, so a null value survives a
        // round trip.
        return null;
    }
    private Object propertyName = null;

    private Object propertyValue = null;

    /**
     * @see IXMLSerializable#save
     */
    public void save(final XMLWriter writer, final XMLSerializationContext handler) throws IOException
    {
        // The element name is fixed, while the header attributes still come from the runtime class
        // name.
        final String tag = "PropertyBag";

        writer.writeStartElement(tag, XMLSerializationHelper
                .getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, handler);
        writer.writeEndElement(tag);
    }

    /**
     * @see IXMLSerializable#save
     */
    public void save(final XMLWriter writer, final String nodeName, final XMLSerializationContext handler) throws IOException
    {
        writer.writeStartObjectElement(nodeName, "2", this, handler);
        saveContents(writer, handler);
        writer.writeEndElement(nodeName);
    }

    /**
     * @see IXMLSerializable#saveContents
     */
    public void saveContents(final XMLWriter writer, final XMLSerializationContext handler) throws IOException
    {
        Object keyObj;

        // Every entry is written as a Property with a Name then a Value, matching the order read
        // back by createMember and readElement.
        final Iterator itr = this.keySet().iterator();

        while (itr.hasNext())
        {
            writer.writeStartElement("Property", null);

            // write the name first
            keyObj = itr.next();
            writeTypedValue(writer, handler, NAME_TAG, keyObj);

            // write the value
            writeTypedValue(writer, handler, VALUE_TAG, this.get(keyObj));

            writer.writeEndElement("Property");
        }
    }

    /**
     * Writes the type and typed value
     * @param dataObj object to write
     * @param xmlStr a name associated with that data object, which will be used
     * when generating an XML tag for this value
     * @param writer target writer
     * @param handler object handler
     * @exception IOException IO exception
     */
    private void writeTypedValue(final XMLWriter writer, final XMLSerializationContext handler,
            final String xmlStr, final Object dataObj) throws IOException
    {
        // The type attribute chosen here must match a name parseTypedValue recognises, or the
        // value reads back as null.
        final Properties attributes = new Properties();
        String value = null;

        // detect the 'type' of this object, and produce tags and data to right format.

        if (dataObj == null)
        {
            attributes.setProperty("VariantType", "Nothing");
        }
        else if (dataObj instanceof Date)
        {
            attributes.setProperty("xsi:type", "dateTime");
            value = XMLConverter.getDateString((Date)dataObj, writer.getSaveTimeZone());
        }
        else if (dataObj instanceof Calendar)
        {
            attributes.setProperty("xsi:type", "dateTime");
            value = XMLConverter.getCalendarString((Calendar)dataObj);
        }
        else if (dataObj instanceof IXMLSerializable)
        {
            attributes.setProperty("VariantType", "Object");
        }
        else if (dataObj instanceof Integer)
        {
            attributes.setProperty("VariantType", "Integer");
            value = XMLConverter.getIntegerString((Integer)dataObj);
        }
        else if (dataObj instanceof Double)
        {
            attributes.setProperty("VariantType", "Double");
            value = XMLConverter.getDoubleString((Double)dataObj);
        }
        else if (dataObj instanceof String)
        {
            attributes.setProperty("VariantType", "String");
            value = (String)dataObj;
        }
        else if (dataObj instanceof Boolean)
        {
            attributes.setProperty("VariantType", "Boolean");
            value = XMLConverter.getBooleanString((Boolean)dataObj);
        }

        // Serializable objects get the class-derived xsi:type so ClassFactory can rebuild them on
        // read.
        if (dataObj instanceof IXMLSerializable)
        {
            // IXMLSerializable requires the class name of the serializable,
            // since the simple types can be determined and converted by the type of 'this',
            // the name of 'this' will be used.
            attributes.setProperty("xsi:type", XMLConverter
                    .getXMLFromClassName(((IXMLSerializable)dataObj).getClass().getName()));
        }

        if (dataObj instanceof IXMLSerializable)
        {
            // ** NOTE ** the type is set above

            // register the object with its ID in the serialization context
            final int theValueID = handler.getObjectID(dataObj);
            handler.setObject(theValueID, dataObj);

            // set the id for the Object reference
            attributes.setProperty("id", String.valueOf(theValueID));

            writer.writeStartElement(xmlStr, attributes);

            // write the object part
            final IXMLSerializable serializable = (IXMLSerializable)dataObj;
            serializable.saveContents(writer, handler);
        }
        else
        {
            // Types outside the list above get no type attribute and a null text.
            writer.writeStartElement(xmlStr, attributes);
            writer.writeText(value);
        }
        writer.writeEndElement(xmlStr);

    }

    /**
     * @see IXMLSerializable#startElement
     */
    public void startElement(final String name, final Map parseData, final Attributes attrs) 
    {
    }

}
