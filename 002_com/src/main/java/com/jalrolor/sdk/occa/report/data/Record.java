package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 *  Represents a row of values.
 */
public class Record extends ReportSDKVector implements IClone, IXMLSerializable
{
    /**
     * Deep-copies r into this new record through r.copyTo.
     */
    public Record(Record r)
    {
        r.copyTo(this, true);
    }

    public Record(){}

    /**
     * Adds an element to this record.
     *
     * @param index The index to insert the value.
     * @param value The value to add.
     */
    public void addValue (int index, Object value)
    {
        // Inserts at index and shifts the later values right, so column positions after index
        // change.
        add(index, value);
    }

    /**
     * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String tagName, Attributes attributes, XMLSerializationContext ctx, Map attributeMap, boolean[] foundClassTag)
    {
        Object retVal = ClassFactory.createObject(attributes, ctx, foundClassTag);

        // Null results are skipped, so the later columns shift left and lose their original
        // indexes.
        if (tagName.equals(ITEM_TAG) && retVal != null)
        {
            this.add(retVal);
        }

        return retVal;
    }

    /**
     * @see IXMLSerializable#endElement(String, Map)
     */
    public void endElement(String tagName, Map attributeMap)
    {
    }

    /**
     * Format a property value into a string.
     *
     * @param value The property value.
     * @return A Formatted string.
     */
    private String formatPropertyValue(Object value)
    {
        if(value == null)
        {
            return "";
        }
        else if(value instanceof Double)
        {
            return XMLConverter.getDoubleString(((Double) value).doubleValue());
        }
        else if(value instanceof Float)
        {
            return XMLConverter.getDoubleString(Double.parseDouble(value.toString()));
        }
        else if(value instanceof BigDecimal)
        {
            return ((BigDecimal) value).toPlainString();
        }
        else if(value instanceof Integer || value instanceof Short || value instanceof Byte)
        {
            return XMLConverter.getIntegerString(((Number) value).intValue());
        }
        else if(value instanceof Boolean)
        {
            return XMLConverter.getBooleanString(((Boolean) value).booleanValue());
        }
        else if(value instanceof Date)
        {
            return ADOXMLSerializationHelper.formatDateTime((Date)value);
        }
        else if (value instanceof ByteArray)
        {
            return ((ByteArray)value).toString();
        }
        else
        {
            return value.toString();
        }
    }

    /**
     * Get the number of columns in this record.
     *
     * @return The number of columns.
     */
    protected int getColumnCount()
    {
        return size();
    }

    /**
     * Get the value of an element from this record.
     *
     * @param index The element index.
     * @return The element value.
     */
    public Object getValue (int index)
    {
        // Only the upper bound is checked here; a negative index is left to the underlying get.
        if (index >= size())
        {
            throw new IndexOutOfBoundsException();
        }

        return this.get (index);
    }

    /**
     * Can calculate the Record attributes for use in SAX based classes.
     * Null values are left out.
     *
     * @return A Property list.
     */
    Properties getXMLAttributes()
    {
        Properties retVal = new Properties();

        Object value;
        int cols = getColumnCount();

        // Null columns are left out, but each attribute keeps its column index; for example,
        // values {5, null, "x"} give C0="5" and C2="x".
        for(int cIdx = 0; cIdx < cols; cIdx++)
        {
            value = getValue(cIdx);
            if(value != null)
            {
                String s = formatPropertyValue(value);

                retVal.setProperty(ELREC_PREFIX + cIdx, s);
            }
        }

        return retVal;
    }

    /**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String tag, String value, Attributes attributes, Map attributeMap)
    {
        if(tag.equals(ITEM_TAG))
        {
            add (XMLSerializationHelper.getVariantObject(value, attributes, attributeMap));
        }
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     *
     */
    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        Properties attributes;

        // Get header info
        attributes = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));

        // Start this element
        writer.writeStartElement(RECORD_TAG, attributes);

        saveContents(writer, ctx);

        // Close this element
        writer.writeEndElement(RECORD_TAG);
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     *
     */
    public void save(XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, ctx);

        saveContents(writer, ctx);

        writer.writeEndElement(tag);
    }

    /**
     * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        int numItems = size();

        // save the items in the collection
        for (int i = 0; i < numItems; i++)
        {
           XMLSerializationHelper.writeVariantObject(writer, ITEM_TAG, getValue(i), ctx);
        }
    }

    /**
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement(String tag, Map attributeMap, Attributes attributes)
    {
    }

    // Fields

    static final String RECORD_TAG = "PriteRio.Record";
    static final String ELREC_PREFIX = "C";
    static final String ITEM_TAG = "Item";
}
