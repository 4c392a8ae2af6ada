/*
 * Builds an in-memory list of row objects from SAX events. Each "row" start element makes a new
 * row through the factory, appends it to this list and lets the row read its attributes. Every
 * other start or end element is handed to the row created last. The list itself is the result, and
 * the currentRow field only routes nested events, so element events seen before the first row are
 * dropped. Writing back to XML is refused with InternalError.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

class ADOXMLData extends ArrayList implements IADOXMLSerializable
{
    /**
     * The row created last. It receives nested element events until the next "row" start replaces
     * it.
     */
    private ADOXMLRow currentRow = null;
    /**
     * Passed to the factory when rows are created. It stays null unless setHelper is called before
     * parsing.
     */
    private IADOXMLSerializable helper = null;

    // Constructor
    public ADOXMLData()
    {
        super();
    }

    // Creates requested member.
    public Object createMember(final String localNamePlusChildElement, final Attributes attrList, final XMLSerializationContext context, final Map map, final boolean[] readPath)
    {
        Object retrn = null;
        if (isRowElement(localNamePlusChildElement))
        {
            retrn = ADOXMLSerializationHelper.createADOXMLObject(localNamePlusChildElement, helper);
            // The factory result is added only when it is not null, so a null result leaves both
            // the list and currentRow unchanged.
            if (localNamePlusChildElement.equals("row") && retrn != null)
            {
                this.add(retrn);
                this.currentRow = (ADOXMLRow)retrn;
                this.currentRow.readElement(null, null, attrList, null);
            }
        }

        return retrn;
    }

    // Performs clean-up work.
    public void endElement(final String localNamePlusChildElement, final Map map)
    {
        // The end of a "row" element itself is not passed on, and neither are null or empty names.
        // Only names of elements nested inside a row reach the current row.
        if (!isRowElement(localNamePlusChildElement) && localNamePlusChildElement != null && localNamePlusChildElement.length() > 0)
        {
            if (this.currentRow != null)
            {
              this.currentRow.endElement(localNamePlusChildElement, map);
            }
        }
    }

    // Checks if passed-in string is row element name.
    static boolean isRowElement(final String localNamePlusChildElement)
    {
        if (localNamePlusChildElement.equals("row"))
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

    // Set helper who delegates some work for this object.
    public void setHelper(final IADOXMLSerializable helperCandidate)
    {
        // Must be set before the first "row" start element, because createMember reads it at that
        // moment.
        this.helper = helperCandidate;
    }

    // SAX parser encounters a new element.
    public void startElement(final String element, final Map map, final Attributes attrList)
    {
        // For example, a start "row" appends a new row, and a start for a child element that
        // follows goes to that row's startElement.
        if (isRowElement(element))
        {
            this.createMember(element, attrList, null, map, null);
        }
        else if (this.currentRow != null)
        {
            this.currentRow.startElement(element, map, attrList);
        }
    }
}
