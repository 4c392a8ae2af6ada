/*
 * Top of the parse tree for a recordset schema. A start "ElementType" element creates the column
 * list through the factory and keeps it, and every other start or end element is forwarded to that
 * list, which hands them on to its current column. After parsing, getColumnCount, columnName and
 * columnType read column names and dt:type values by zero-based index. Before an ElementType has
 * been read, the count is -1 and the lookups throw NullPointerException. Saving throws
 * InternalError.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

class ADOXMLSchema extends ADOXMLSerializableBase
{
    /**
     * Set only by createMember. It stays null until an "ElementType" start element is seen and is
     * replaced if another one appears.
     */
    private ADOXMLElementType elementType = null;

    // Constructor
    public ADOXMLSchema()
    {
        super();
    }

    // Returns number of columns in this schema, or -1 if no ElementType was read.
    int getColumnCount()
    {
        if (this.elementType == null)
        {
            // -1 tells "no ElementType read" apart from an ElementType that has zero columns.
            return -1;
        }

        return this.elementType.size();
    }

    // Returns the name of the column at the given index.
    public String columnName(final int index)
    {
        if (this.elementType == null)
        {
            throw new NullPointerException();
        }

        // An index equal to or past the size throws IndexOutOfBoundsException before the list is
        // read. A negative index is left to the list's own bounds check.
        if (index >= this.elementType.size())
        {
            throw new IndexOutOfBoundsException();
        }

        Object obj = this.elementType.get(index);
        if (!(obj instanceof ADOXMLAttributeType))
        {
            // Entries that are not attribute types are rejected before the cast. columnType does
            // the same check.
            throw new ClassCastException();
        }

        return ((ADOXMLAttributeType)obj).getName();
    }

    // Returns the type of the column at the given index.
    public String columnType(final int index)
    {
        if (this.elementType == null)
        {
            throw new NullPointerException();
        }

        if (index >= this.elementType.size())
        {
            throw new IndexOutOfBoundsException();
        }

        Object obj = this.elementType.get(index);
        if (!(obj instanceof ADOXMLAttributeType))
        {
            throw new ClassCastException();
        }

        // The datatype returns "" rather than null when no dt:type was read for the column.
        return ((ADOXMLAttributeType)obj).getVarType();
    }

    // Creates requested member.
    public Object createMember(final String localNamePlusChildElement, final Attributes attrList, final XMLSerializationContext context, final Map map, final boolean[] readPath)
    {
        Object retrn = null;
        if (isElementTypeElement(localNamePlusChildElement))
        {
            // Uses the helper inherited from the base class, which stays null unless setHelper was
            // called on this schema.
            retrn = ADOXMLSerializationHelper.createADOXMLObject(localNamePlusChildElement, helper);
            if (retrn != null)
            {
                if (localNamePlusChildElement.equals("ElementType"))
                {
                    this.elementType = (ADOXMLElementType)retrn;
                }
            }
        }

        return retrn;
    }

    // Performs clean up work
    public void endElement(final String localNamePlusChildElement, final Map map)
    {
        // The end of an "ElementType" element is not forwarded. Names of nested elements go on to
        // the column list.
        if (!isElementTypeElement(localNamePlusChildElement) && localNamePlusChildElement != null && localNamePlusChildElement.length() > 0)
        {
            if (this.elementType != null)
            {
              this.elementType.endElement(localNamePlusChildElement, map);
            }
        }
    }

    // Retrieves the ElementType information.
    ADOXMLElementType getElementType()
    {
        return this.elementType;
    }

    // Checks if passed-in string is ElementType element name.
    static boolean isElementTypeElement(final String localNamePlusChildElement)
    {
        if (localNamePlusChildElement.equals("ElementType"))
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

    // SAX parser encounters a new element.
    public void startElement(final String element, final Map map, final Attributes attrList)
    {
        if (isElementTypeElement(element))
        {
            // The attribute list is passed as null because creating the ElementType here reads no
            // attributes, and the stored list's readElement does nothing.
            this.createMember(element, null, null, map, null);
        }
        else if (this.elementType != null)
        {
            this.elementType.startElement(element, map, attrList);
        }
    }
}
