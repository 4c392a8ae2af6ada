/*
 * Stores the plain-text export layout, lines per page (default 60) and characters per inch
 * (default 12), with copying, comparison and XML reading and writing. Unlike the page-based
 * classes, it implements ITextExportFormatOptions directly and keeps no page range. copyTo and
 * hasContent work against the interface, so they accept any implementation. readElement and
 * saveContents share the two key constants, so values written by saveContents read back through
 * readElement. clone builds a default instance and fills it through copyTo.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class TextExportFormatOptions implements ITextExportFormatOptions, IXMLSerializable
{

    /**
     * These defaults hold in a new instance until a setter, copyTo or readElement replaces them.
     */
    private int linesPerPage = 60;

    private int charactersPerInch = 12;

    // keys for the options we save into the XML.
    private static final String keyLinesPerPage = "LinesPerPage";
    /**
     * saveContents writes under these keys and readElement tests them, so renaming either stops
     * earlier XML from loading into that field.
     */
    private static final String keyCharactersPerInch = "CharactersPerInch";

    public TextExportFormatOptions()
    {
    }

    public TextExportFormatOptions(ITextExportFormatOptions inExportFormatOptions)
    {
        // Copies from the argument via its copyTo, so a null argument throws NullPointerException.
        inExportFormatOptions.copyTo(this, true);
    }

    public void setLinesPerPage(int inNewValue)
    {
        // No range check: zero or negative values are stored as given, and so is any value passed
        // to setCharactersPerInch.
        linesPerPage = inNewValue;
    }

    public int getLinesPerPage()
    {
        return linesPerPage;
    }

    public int getCharactersPerInch()
    {
        return charactersPerInch;
    }

    public void setCharactersPerInch(int inNewValue)
    {
        charactersPerInch = inNewValue;
    }

    public Object clone(boolean isDeep)
    {
        TextExportFormatOptions textExportFormatOptions = new TextExportFormatOptions();
        // isDeep is passed on, but copyTo does not use it, since both fields are ints.
        copyTo(textExportFormatOptions, isDeep);
        return textExportFormatOptions;
    }

    public void copyTo(Object objectDest, boolean isDeep)
    {
        if (objectDest == null)
        {
            throw new NullPointerException();
        }
        // Both checks run before any setter, so a null or wrongly typed destination is left
        // unchanged.
        if (!(objectDest instanceof ITextExportFormatOptions))
        {
            throw new ClassCastException();
        }
        ITextExportFormatOptions textExportFormatOptions = (ITextExportFormatOptions)objectDest;

        textExportFormatOptions.setLinesPerPage(linesPerPage);
        textExportFormatOptions.setCharactersPerInch(charactersPerInch);
    }

    public boolean hasContent(Object reference)
    {
        if (reference == null)
        {
            return false;
        }

        if (!(reference instanceof ITextExportFormatOptions))
        {
            return false;
        }

        ITextExportFormatOptions textExportFormatOptions = (ITextExportFormatOptions)reference;


        // Both values must match; for example 60 and 12 against 60 and 10 gives false at the
        // second test.
        if (linesPerPage != textExportFormatOptions.getLinesPerPage())
        {
            return false;
        }

        if (charactersPerInch != textExportFormatOptions.getCharactersPerInch())
        {
            return false;
        }


        return true;
    }

        public void readElement(String inName, String inValue, Attributes inAttributes, Map inContext)
        {
            // XMLConverter.getInt parses the element text; unknown names are ignored, and a key
            // missing from the XML leaves its field at its current value.
            if (inName.equals(keyLinesPerPage))
            {
                linesPerPage = XMLConverter.getInt(inValue);
            }
            else if (inName.equals(keyCharactersPerInch))
            {
                charactersPerInch = XMLConverter.getInt(inValue);
            }
        }

        public void save(XMLWriter inWriter, XMLSerializationContext inContext)
            throws IOException
        {
            // The root element name comes from the runtime class, and the header attributes use
            // the same name.
            String thisClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());

            inWriter.writeStartElement(thisClassName,
                XMLSerializationHelper.getHeaderAttributes(thisClassName));

            saveContents(inWriter, inContext);

            inWriter.writeEndElement(thisClassName);
        }

        public void save(XMLWriter inWriter, String inName, XMLSerializationContext inContext)
            throws IOException
        {
            // Same body as the other overload, wrapped in an element named inName.
            inWriter.writeStartObjectElement(inName, "2", this, inContext);
            saveContents(inWriter, inContext);
            inWriter.writeEndElement(inName);
        }

        public void saveContents(XMLWriter inWriter, XMLSerializationContext inContext)
            throws IOException
        {
            // Written as LinesPerPage and then CharactersPerInch; readElement tests each name on
            // its own, so it reads them in either order.
            inWriter.writeIntElement(keyLinesPerPage, linesPerPage, null);
            inWriter.writeIntElement(keyCharactersPerInch, charactersPerInch, null);
        }

    /**
     * Empty parsing hook: values arrive only through readElement.
     */
    public void startElement(String inName, Map inContext, Attributes inAttributes)
    {

        }

    public void checkValidity(Locale currentLocale)
    {

        }

    public void endElement(String inName, Map inContext)
    {

        }

    /**
     * Returns null for every name, since both fields are plain ints.
     */
    public Object createMember(String inName, Attributes inAttributes, XMLSerializationContext inContext, Map inMap, boolean[] inCreatorParameters)
    {
        return null;
    }

}
