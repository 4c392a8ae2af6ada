/*
 * Abstract base that stores a start and an end page number for page-based export formats and
 * implements copying, comparison, validation and XML reading and writing for them. Both numbers
 * start at 0, and checkValidity accepts that default. Its own save overloads write only the two
 * page elements, with no enclosing element. RTFWordExportFormatOptions and PDFExportFormatOptions
 * override save to wrap saveContents in an element. PDFExportFormatOptions also extends copyTo,
 * readElement and saveContents by calling these versions first.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class PageBasedExportFormatOptions implements IPageBasedExportFormatOptions, IXMLSerializable
{

    private int startPageNumber = 0;

    private int endPageNumber = 0;

    public int getEndPageNumber()
    {
        return endPageNumber;
    }

    public int getStartPageNumber()
    {
        return startPageNumber;
    }

    public void setEndPageNumber(int inNewValue)
    {
        endPageNumber = inNewValue;
    }

    public void setStartPageNumber(int inNewValue)
    {
        startPageNumber = inNewValue;
    }

    /**
     * Compares the page range with any IPageBasedExportFormatOptions implementation, not only this
     * class; null or another type gives false rather than an exception.
     */
    public boolean hasContent(Object reference)
    {
        if (reference == null)
        {
            return false;
        }

        if (!(reference instanceof IPageBasedExportFormatOptions))
        {
            return false;
        }

        IPageBasedExportFormatOptions pageBasedExportFormatOptions = (IPageBasedExportFormatOptions)reference;


        if (startPageNumber != pageBasedExportFormatOptions.getStartPageNumber())
        {
            return false;
        }

        if (endPageNumber != pageBasedExportFormatOptions.getEndPageNumber())
        {
            return false;
        }


        return true;
    }

    public void checkValidity(Locale currentLocale) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Rejects a negative start or an end before the start, and equal values pass. For example,
        // start 3 and end 2 fail because 2 < 3, while start 0 and end 0 pass. Nothing bounds the
        // end from above.
        if (getStartPageNumber() < 0 || getEndPageNumber() < getStartPageNumber())
        {
            // The message text is looked up under Error_InvalidPageRange for currentLocale.
            ReportSDKException.throwReportSDKException(-2147213264,
                SDKResourceManager.getString("Error_InvalidPageRange", currentLocale));
        }
    }

    public void readElement(String inName, String inValue, Attributes inAttributes, Map inContext)
    {
        // Names other than the two page elements fall through untouched, which lets a subclass
        // call this first and then test its own keys.
        if (inName.equals("StartPageNumber"))
        {
            startPageNumber = XMLConverter.getInt(inValue);
        }
        else if (inName.equals("EndPageNumber"))
        {
            endPageNumber = XMLConverter.getInt(inValue);
        }
    }

    public void saveContents(XMLWriter inWriter, XMLSerializationContext inContext)
        throws IOException
    {
        // These element names must match the ones readElement tests, or a saved range reads back
        // as the default 0.
        inWriter.writeIntElement("StartPageNumber", startPageNumber, null);
        inWriter.writeIntElement("EndPageNumber", endPageNumber, null);
    }

    /**
     * Both overloads write the bare page elements only; inName and any enclosing element are left
     * to subclasses that override save.
     */
    public void save(XMLWriter inWriter, XMLSerializationContext inContext)
        throws IOException
    {
        saveContents(inWriter, inContext);
    }

    public void save(XMLWriter inWriter, String inName, XMLSerializationContext inContext)
        throws IOException
    {
        saveContents(inWriter, inContext);
    }

    /**
     * Parsing hook with no work to do: all state arrives through readElement.
     */
    public void startElement(String inName, Map inContext, Attributes inAttributes)
    {

    }

    public void endElement(String inName, Map inContext)
    {

    }

    /**
     * Returns null for every name, since the class has no object-valued fields to build.
     */
    public Object createMember(String inName, Attributes inAttributes, XMLSerializationContext inContext, Map inMap, boolean[] inCreatorParameters)
    {
        return null;
    }


    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
     */
    public Object clone(boolean isDeep)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(java.lang.Object, boolean)
     */
    public void copyTo(Object objectDest, boolean isDeep)
    {
        // isDeep is ignored because only two ints are copied; the null and type checks run before
        // either setter, so a failing call leaves the destination unchanged.
        if (objectDest == null)
        {
            throw new NullPointerException();
        }
        if (!(objectDest instanceof IPageBasedExportFormatOptions))
        {
            throw new ClassCastException();
        }

        IPageBasedExportFormatOptions destPageBasedOptions = (IPageBasedExportFormatOptions)objectDest;
        destPageBasedOptions.setStartPageNumber(startPageNumber);
        destPageBasedOptions.setEndPageNumber(endPageNumber);
    }

}
