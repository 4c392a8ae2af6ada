/*
 * Holds the column definitions of a recordset schema as a list of attribute-type objects, one per
 * "AttributeType" element. During parsing, each "AttributeType" start creates an entry through the
 * factory, appends it and reads its name, rs:name and rs:nullable attributes. Nested events that
 * follow, such as a "datatype" child, go to the entry created last. Columns can also be added
 * directly with addNew, which builds the datatype part from the given length and type. The
 * per-column lookups index this list by column ordinal, and saving throws InternalError.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

class ADOXMLElementType extends ArrayList implements IADOXMLSerializable
{
    /**
     * The entry created last while parsing, and the target of nested start and end events. addNew
     * does not change it.
     */
    private ADOXMLAttributeType attributeType = null;
    /**
     * Handed to the factory in createMember. It is null until setHelper is called.
     */
    private IADOXMLSerializable helper = null;
    /**
     * The value getXMLAttributes writes for the name attribute.
     */
    private static final String rowKey = "row";
    private static final String nameKey = "name";

    // Constructor
    public ADOXMLElementType()
    {
        super();
    }

    // Creates an AttributeType object using given parameters.
    public void addNew(final String columnName, final String columnRsName,
                       final int maxLength, final String varType,
                       final boolean isNullable)
    {
        ADOXMLAttributeType adoElement = new ADOXMLAttributeType(columnName, columnRsName, maxLength, varType, isNullable);
        // The entry is appended at the end, so a column's ordinal is its position in add order.
        this.add(adoElement);
    }

    // Creates requested member.
    public Object createMember(String localNamePlusChildElement, final Attributes attrList, final XMLSerializationContext context, final Map map, final boolean[] readPath)
    {
        Object retrn = null;
        if (isAttributeTypeElement(localNamePlusChildElement))
        {
            retrn = ADOXMLSerializationHelper.createADOXMLObject(localNamePlusChildElement, helper);
            if (localNamePlusChildElement.equals("AttributeType") && retrn != null)
            {
                this.add(retrn);
                this.attributeType = (ADOXMLAttributeType)retrn;
                // The attribute type's readElement throws IllegalArgumentException when fewer than
                // three attributes are given, so a bare "AttributeType" start fails here.
                this.attributeType.readElement(null, null, attrList, null);
            }
        }

        return retrn;
    }

    // Performs clean-up work.
    public void endElement(final String localNamePlusChildElement, final Map map)
    {
        // The end of an "AttributeType" element is not forwarded. Names of its nested elements go
        // on to the current column.
        if (!isAttributeTypeElement(localNamePlusChildElement) && localNamePlusChildElement != null && localNamePlusChildElement.length() > 0)
        {
            if (this.attributeType != null)
            {
              this.attributeType.endElement(localNamePlusChildElement, map);
            }
        }
    }

    // Returns AttributeType at the specified index.
    ADOXMLAttributeType getAttributeType(int index)
    {
        if (index > this.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // Entries added by addNew and createMember are attribute types, which this cast relies on.
        return (ADOXMLAttributeType)this.get(index);
    }

    // Retrieves xml attributes of the queried column.
    public Properties getColumnXMLAttributes(int columnOrdinal)
    {
        if (columnOrdinal > this.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // The ordinal is used both as the list index and to build the column's name attribute, so
        // column 0 is described with name "C0".
        return this.getAttributeType(columnOrdinal).getXMLAttributes(columnOrdinal);
    }

    // Retrieves xml attributes of the dt:datatype element in the queried column.
    public Properties getDatatypeXMLAttributes(final int columnOrdinal)
    {
        if (columnOrdinal > this.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // Delegates to the column's datatype. This throws NullPointerException for a column built
        // by the default constructor when no "datatype" child was read.
        return this.getAttributeType(columnOrdinal).getDatatypeXMLAttributes();
    }

    // Retrieves xml attributes of the ElementType element.
    public Properties getXMLAttributes()
    {
        Properties xmlAttrs = new Properties();

        // The result always holds the single property name="row".
        xmlAttrs.setProperty(nameKey, rowKey);

        return xmlAttrs;
    }

    // Checks if passed-in string is AttributeType element name.
    static boolean isAttributeTypeElement(final String localNamePlusChildElement)
    {
        if (localNamePlusChildElement.equals("AttributeType"))
        {
            return true;
        }
        return false;
    }

    // Reads in the element specific data
    public void readElement(final String namespaceURI, final String localName, final Attributes attrList, final Map map)
    {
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

    // Sets helper object that delegates some work.
    public void setHelper(final IADOXMLSerializable helperCandidate)
    {
        this.helper = helperCandidate;
    }

    // SAX parser encounters a new element.
    public void startElement(final String element, final Map map, final Attributes attrList)
    {
        // For example, "AttributeType" opens a column, and a "datatype" start that follows goes to
        // that column, which reads dt:type and dt:maxLength from it.
        if (isAttributeTypeElement(element))
        {
            this.createMember(element, attrList, null, map, null);
        }
        else if (this.attributeType != null)
        {
            this.attributeType.startElement(element, map, attrList);
        }
    }
}
