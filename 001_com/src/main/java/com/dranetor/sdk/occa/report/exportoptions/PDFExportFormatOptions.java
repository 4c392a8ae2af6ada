/*
 * Holds PDF export settings: the page range inherited from PageBasedExportFormatOptions plus one
 * flag, createBookmarksFromGroupTree, which starts false. copyTo and readElement let the
 * superclass handle the page range first and then deal with the flag. saveContents writes the two
 * page elements before the flag element. The two save overloads differ only in the wrapping
 * element and both delegate the body to saveContents. A new option therefore has to be added to
 * copyTo, readElement and saveContents to survive clone, copying and an XML round trip.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PDFExportFormatOptions extends PageBasedExportFormatOptions implements IPDFExportFormatOptions
{

    private boolean createBookmarksFromGroupTree = false;

    // key for the option we save into the XML.
    private static final String keyCreateBookmarksFromGroupTree = "CreateBookmarksFromGroupTree";

    /**
     * Copies from the argument into this new instance, so the source's copyTo decides which values
     * arrive; a null argument throws NullPointerException.
     */
    public PDFExportFormatOptions(IPDFExportFormatOptions inExportFormatOptions)
    {
        inExportFormatOptions.copyTo(this, true);
    }

    public PDFExportFormatOptions()
    {
    }

    public boolean getCreateBookmarksFromGroupTree()
    {
        return createBookmarksFromGroupTree;
    }

    public void setCreateBookmarksFromGroupTree(boolean inNewValue)
    {
        createBookmarksFromGroupTree = inNewValue;
    }


    public Object clone(boolean isDeep)
    {
        // Builds a default instance and fills it through copyTo, so clone covers exactly the
        // fields that copyTo copies.
        PDFExportFormatOptions pdfExportFormatOptions = new PDFExportFormatOptions();
        copyTo(pdfExportFormatOptions, isDeep);
        return pdfExportFormatOptions;
    }

    public void copyTo(Object objectDest, boolean isDeep)
    {
        if (objectDest == null)
        {
            throw new NullPointerException();
        }
        // This type check runs before super.copyTo, so a page-based destination that is not PDF
        // options fails with ClassCastException before its page range is overwritten.
        if (!(objectDest instanceof IPDFExportFormatOptions))
        {
            throw new ClassCastException();
        }

        super.copyTo(objectDest, isDeep);

        IPDFExportFormatOptions pdfExportFormatOptions = (IPDFExportFormatOptions)objectDest;

        pdfExportFormatOptions.setCreateBookmarksFromGroupTree(this.createBookmarksFromGroupTree);
    }

    public void readElement(String inName, String inValue, Attributes inAttributes, Map inContext)
    {
        // The superclass consumes StartPageNumber and EndPageNumber; the bookmark key is tested
        // afterwards, and any other name is ignored.
        super.readElement(inName, inValue, inAttributes, inContext);

        if (inName.equals(keyCreateBookmarksFromGroupTree))
        {
            this.createBookmarksFromGroupTree = XMLConverter.getBooleanValue(inValue);
        }
    }

    public void saveContents(XMLWriter inWriter, XMLSerializationContext inContext)
        throws IOException
    {
        super.saveContents(inWriter, inContext);

        // Written after the page range, so the element order is StartPageNumber, EndPageNumber,
        // CreateBookmarksFromGroupTree.
        inWriter.writeBooleanElement(keyCreateBookmarksFromGroupTree, this.createBookmarksFromGroupTree, null);
    }

    public void save(XMLWriter inWriter, XMLSerializationContext inContext)
        throws IOException
    {
        // The root element name comes from the runtime class, so a subclass is saved under its own
        // name, and the header attributes use the same name.
        String thisClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());

        inWriter.writeStartElement(thisClassName,
            XMLSerializationHelper.getHeaderAttributes(thisClassName));

        saveContents(inWriter, inContext);

        inWriter.writeEndElement(thisClassName);
    }

    public void save(XMLWriter inWriter, String inName, XMLSerializationContext inContext)
        throws IOException
    {
        // Same body as the other overload, but wrapped in an element called inName instead of the
        // class-derived name.
        inWriter.writeStartObjectElement(inName, "2", this, inContext);
        saveContents(inWriter, inContext);
        inWriter.writeEndElement(inName);
    }

}
