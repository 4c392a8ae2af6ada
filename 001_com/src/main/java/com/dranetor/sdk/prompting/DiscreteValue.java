/*
 * Holds one prompt value as a string plus a separate null flag. It supports clone, copy and
 * content comparison over both fields, and reads and writes them as IsNull and Value text
 * elements. A new instance starts flagged null; only the String constructor clears the flag, and
 * only when given a non-null string.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DiscreteValue implements IDiscreteValue, IXMLSerializable, IClone
{
    private final static String isNullElement = "IsNull";

    private boolean isNull;

    private final static String elementName = "DiscreteValue";

    private final static String valueElement = "Value";

    private String value;

    public DiscreteValue()
    {
        isNull = true;
    }

    /**
     * setValue alone never clears the flag: new DiscreteValue() followed by setValue("x") still
     * reports getIsNull() true, while new DiscreteValue("x") reports false.
     */
    public DiscreteValue(String init)
    {
        isNull = true;
        if(init != null)
        {
            isNull = false;
            value = init;
        }
    }

    public boolean getIsNull()
    {
        return isNull;
    }

    public void setIsNull(boolean value)
    {
        isNull = value;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public Object clone(boolean deep)
    {
        DiscreteValue discreteValue = new DiscreteValue();
        copyTo(discreteValue, deep);
        return discreteValue;
    }

    /**
     * Copies both fields by reference; the deep flag has no effect here because a String needs no
     * cloning.
     */
    public void copyTo(Object to, boolean deep)
    {
        if(to == null)
            throw new NullPointerException();
        if(!(to instanceof IDiscreteValue))
            throw new ClassCastException();
        IDiscreteValue cloneTo = (IDiscreteValue)to;
        cloneTo.setIsNull(isNull);
        cloneTo.setValue(value);
    }

    /**
     * Returns false for null or non-IDiscreteValue input. Otherwise both the null flag and the
     * string must match, so two values with equal text but different flags differ.
     */
    public boolean hasContent(Object with)
    {
        if(with == null)
            return false;
        if(!(with instanceof IDiscreteValue))
            return false;
        IDiscreteValue hasContentWith = (IDiscreteValue)with;
        if(isNull != hasContentWith.getIsNull())
            return false;
        if(!CloneUtil.equalStrings(value, hasContentWith.getValue()))
            return false;
        else
            return true;
    }

    /**
     * There are no child objects to create; every field is read as text in readElement.
     */
    public Object createMember(String elementName, Attributes attrs, XMLSerializationContext context, Map unknownElements, boolean isRefID[])
    {
        return null;
    }

    public void readElement(String elementName, String elementValue, Attributes attrs, Map unknownElements)
    {
        // IsNull text is parsed with XMLConverter.getBoolean; any other element name is ignored.
        if(elementName.equals("IsNull"))
            isNull = XMLConverter.getBoolean(elementValue);
        else
        if(elementName.equals("Value"))
            value = elementValue;
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context)
        throws IOException
    {
        // The element name is fixed; the header attributes are built from the runtime class name.
        xmlWriter.writeStartElement("DiscreteValue", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("DiscreteValue");
    }

    public void save(XMLWriter xmlWriter, String overrideElementName, XMLSerializationContext context)
        throws IOException
    {
        xmlWriter.writeStartObjectElement(overrideElementName, "2", (IXMLSerializable)this, context);
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(overrideElementName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context)
        throws IOException
    {
        // Both elements are written on every save, even when the null flag is set.
        xmlWriter.writeBooleanElement("IsNull", isNull, null);
        xmlWriter.writeTextElement("Value", value, null);
    }

    public void startElement(String s, Map map, Attributes attributes)
    {
    }

    public void endElement(String s, Map map)
    {
    }
}
