package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * One column definition read from an AttributeType element; its dt:datatype child is held in
 * dataType.
 */
class ADOXMLAttributeType extends ADOXMLSerializableBase
{
    private ADOXMLDataType dataType = null;
    private String name = null;
    private String rsName = null;
    private boolean nullable = false;
    private static final String nameKey = "name";
    private static final String rsNameKey = "rs:name";
    private static final String rsNullableKey = "rs:nullable";

    // Constructs this object with given parameters.
    public ADOXMLAttributeType(final String columnName, final String columnRsName, final int maxLength, final String varType, final boolean isNullable)
    {
        super();
        this.dataType = new ADOXMLDataType(maxLength, varType);
        this.name = columnName;
        this.rsName = columnRsName;
        this.nullable = isNullable;
    }

    // Constructs this object with default values.
    public ADOXMLAttributeType()
    {
        super();
    }

    // Creates requested member
    public Object createMember(final String localNamePlusChildElement, final Attributes attrList, final XMLSerializationContext context, final Map map, final boolean[] readPath)
    {
        Object retrn = null;
        // Only a "datatype" child creates a member; any other name returns null.
        if (isDatatypeElement(localNamePlusChildElement))
        {
            retrn = ADOXMLSerializationHelper.createADOXMLObject(localNamePlusChildElement, helper);
            if (localNamePlusChildElement.equals("datatype") && retrn != null)
            {
                this.dataType = (ADOXMLDataType)retrn;
                // The new datatype reads its dt:type and dt:maxLength from the same attribute list
                // that opened the element.
                this.dataType.readElement(null, null, attrList, null);
            }
        }
        return retrn;
    }

    // Performs clean up work.
    public void endElement(final String localNamePlusChildElement, final Map map)
    {
        if (isDatatypeElement(localNamePlusChildElement))
        {
        }
    }

    // Retrieves xml attributes of the dt:datatype element.
    public Properties getDatatypeXMLAttributes()
    {
        // dataType stays null until a datatype child is read or the full constructor is used.
        if (this.dataType == null)
        {
            throw new NullPointerException();
        }

        return this.dataType.getXMLAttributes();
    }

    // Returns the value of rs:nullable attribute.
    boolean isNullable()
    {
        return this.nullable;
    }

    // Returns the value of dt:maxLength attribute.
    public int getMaxLength_CanDeleteQuestionMark()
    {
        if (this.dataType == null)
        {
            throw new NullPointerException();
        }

        return this.dataType.getMaxLength();
    }

    // Returns the name of this column.
    public String getName()
    {
        return this.name;
    }

    // Returns the value of rs:name attribute of this column.
    String getRsName()
    {
        return this.rsName;
    }

    // Returns the dt:type attribute value of this column.
    public String getVarType()
    {
        if (this.dataType == null)
        {
            throw new NullPointerException();
        }

        return this.dataType.getVarType();
    }

    // Retrieves the xml attributes of this column.
    public Properties getXMLAttributes(int columnOrdinal)
    {
        Properties xmlAttrs = new Properties();
        xmlAttrs.setProperty(rsNullableKey, new Boolean(this.isNullable()).toString());
        xmlAttrs.setProperty(rsNameKey, this.getRsName());
        // The written name is always "C" plus the ordinal, e.g. ordinal 3 gives "C3", whatever
        // name was read in.
        xmlAttrs.setProperty(nameKey, "C" + columnOrdinal);
        return xmlAttrs;
    }

    // Checks if passed-in string is dt:datatype element name.
    static boolean isDatatypeElement(final String localNamePlusChildElement)
    {
        if (localNamePlusChildElement.equals("datatype"))
        {
            return true;
        }
        return false;
    }

    // Reads in the element specific data
    public void readElement(final String namespaceURI, final String localName, final Attributes attrList, final Map map)
    {
        // Fewer than three attributes is rejected before any field changes, so a failed read
        // leaves the old values.
        if (attrList.getLength() < 3)
        {
            throw new IllegalArgumentException();
        }

        this.name = attrList.getValue(nameKey);
        this.rsName = attrList.getValue(rsNameKey);
        // A missing rs:nullable yields false, since Boolean.valueOf(null) is false.
        this.nullable = Boolean.valueOf(attrList.getValue(rsNullableKey));
    }

    // Saving is not supported.
    public void save(final XMLWriter out, final XMLSerializationContext context) throws IOException
    {
        throw new InternalError();
    }

    // Saving is not supported.
    public void save(final XMLWriter out, final String margin, final XMLSerializationContext context) throws IOException
    {
        throw new InternalError();
    }

    // Saving is not supported.
    public void saveContents(final XMLWriter out, final XMLSerializationContext context) throws IOException
    {
        throw new InternalError();
    }

    // SAX parser encounters a new element.
    public void startElement(final String element, final Map map, final Attributes attrList)
    {
        if (isDatatypeElement(element))
        {
            createMember(element, attrList, null, map, null);
        }
        else if (this.dataType != null)
        {
            this.dataType.startElement(element, map, attrList);
        }
    }
}
