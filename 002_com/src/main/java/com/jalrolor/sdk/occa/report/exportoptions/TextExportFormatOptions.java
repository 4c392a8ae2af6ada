/*
 * Holds the two layout settings of plain-text export, lines per page and characters per inch, and
 * carries them through copying, comparison and XML. clone and the copy constructor both start from
 * the defaults and then go through copyTo, which writes through the ITextExportFormatOptions
 * setters. The save overloads differ only in the enclosing element. One names it from the class,
 * with header attributes from XMLSerializationHelper; the other uses the caller's tag. Both then
 * call saveContents, whose element names are the same constants that readElement matches.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>
 * The <b>TextExportFormatOptions</b> expresses various attributes of the Text (TXT) report format.
 */
public class TextExportFormatOptions implements ITextExportFormatOptions, IClone, IXMLSerializable {
    private int m_LinesPerPage;
    private int m_CharactersPerInch;

    /**
     * Both tags are shared by saveContents and readElement, so the names written and the names
     * read cannot drift apart.
     */
    private static final String XML_TAG_LINES = "LinesPerPage";
    private static final String XML_TAG_CHARS = "CharactersPerInch";

    /**
     * The defaults are 60 lines per page and 12 characters per inch.
     */
    public TextExportFormatOptions() {
        this.m_LinesPerPage = 60;
        this.m_CharactersPerInch = 12;
    }

    /**
     * @param szTextOptions
     */
    public TextExportFormatOptions(ITextExportFormatOptions szTextOptions) {
        // The defaults are set first, so any field not set by the source's copyTo keeps its
        // default. A null source throws NullPointerException at the copyTo call.
        this.m_LinesPerPage = 60;
        this.m_CharactersPerInch = 12;
        szTextOptions.copyTo(this, true);
    }

    public int getLinesPerPage() {
        return this.m_LinesPerPage;
    }

    /**
     * @param linesPerPage
     */
    public void setLinesPerPage(int linesPerPage) {
        this.m_LinesPerPage = linesPerPage;
    }

    public int getCharactersPerInch() {
        return this.m_CharactersPerInch;
    }

    /**
     * @param characterPerInch
     */
    public void setCharactersPerInch(int characterPerInch) {
        this.m_CharactersPerInch = characterPerInch;
    }

    /**
     * Creates a default instance and then overwrites both of its fields from this one through
     * copyTo.
     */
    public Object clone(boolean recurse) {
        TextExportFormatOptions clonedTextExportFormatOptions = new TextExportFormatOptions();
        this.copyTo(clonedTextExportFormatOptions, recurse);
        return clonedTextExportFormatOptions;
    }

    /**
     * A null target throws NullPointerException and a target that does not implement
     * ITextExportFormatOptions throws ClassCastException, in both cases before any setter is
     * called.
     */
    public void copyTo(Object target, boolean recurse) {
        if (target == null) {
            throw new NullPointerException();
        } else if (!(target instanceof ITextExportFormatOptions)) {
            throw new ClassCastException();
        }

        ITextExportFormatOptions textExportFormat = (ITextExportFormatOptions) target;
        textExportFormat.setLinesPerPage(this.m_LinesPerPage);
        textExportFormat.setCharactersPerInch(this.m_CharactersPerInch);
    }

    public Object createMember(String name, Attributes atts, XMLSerializationContext context, Map memberVariables,
                               boolean savedReference[]) {
        return null;
    }

    public void endElement(String name, Map memberVariables) {
        // top-level "EndElement" hook
    }

    /**
     * {@inheritDoc}
     */
    public void startElement(String name, Map memberVariables, Attributes atts) {
        // top-level "BeginElement" hook
    }

    /**
     * Any other element name is ignored. A document missing one of the two elements therefore
     * leaves that field at its current value, which is 60 or 12 for a new instance.
     */
    public void readElement(String name, String value, Attributes atts, Map memberVariables) {
        if (name.equals(XML_TAG_LINES)) {
            this.m_LinesPerPage = XMLConverter.getInt(value);
        } else if (name.equals(XML_TAG_CHARS)) {
            this.m_CharactersPerInch = XMLConverter.getInt(value);
        }
    }

    /**
     * Writes a start element named after this class, then the contents, then the matching end
     * element; the end must follow saveContents to keep the XML nested.
     */
    public void save(XMLWriter out, XMLSerializationContext context) throws IOException {
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());

        /*
         * Retrieve the header attributes of the BO in question, and save the start element.
         */
        Attributes objectAttributes = XMLSerializationHelper.getHeaderAttributes(className);
        out.writeStartElement(className, objectAttributes);

        /*
         * Delegate to saveContents() to save the content of this instance.
         */
        saveContents(out, context);

        out.writeEndElement(className);
    }

    public void save(XMLWriter out, String tag, XMLSerializationContext context) throws IOException {
        out.writeStartObjectElement(tag, "2", this, context);
        saveContents(out, context);
        out.writeEndElement(tag);
    }

    public void saveContents(XMLWriter out, XMLSerializationContext context) throws IOException {
        out.writeIntElement(XML_TAG_LINES, this.m_LinesPerPage, null);
        out.writeIntElement(XML_TAG_CHARS, this.m_CharactersPerInch, null);
    }

    /**
     * Compares both settings by value rather than testing for emptiness. For example, a target
     * with 60 lines and 10 characters per inch, checked against a default instance, returns false
     * at the second test. A null target or one of another type gives false.
     */
    public boolean hasContent(Object target) {
        if (target == null) {
            return false;
        } else if (!(target instanceof ITextExportFormatOptions)) {
            return false;
        }
        ITextExportFormatOptions textExportFormat = (ITextExportFormatOptions) target;
        if (this.m_LinesPerPage != textExportFormat.getLinesPerPage()) {
            return false;
        }
        if (this.m_CharactersPerInch != textExportFormat.getCharactersPerInch()) {
            return false;
        }
        return true;
    }
}
