/*
 * Holds the plain-text export settings, a lines-per-page count and a characters-per-inch count,
 * moved through copying and XML. Unlike the page-based option classes it stands alone and
 * implements copy, comparison and serialization directly. copyTo is the single copying path, used
 * by both the copy constructor and clone. Reading matches the LinesPerPage and CharactersPerInch
 * elements through the tag constants, and saveContents writes them in that order. The two save
 * overloads differ only in how they open the enclosing element.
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
 * Default implementation of <code>ITextExportFormatOptions</code>.
 */
public class TextExportFormatOptions implements ITextExportFormatOptions, IClone, IXMLSerializable {

    /**
     * Defaults of 60 and 12 apply to a new instance until a setter, copyTo or readElement replaces
     * them.
     */
    private int linesPerPage = 60;

    private int charactersPerInch = 12;

    // tags
    private final static String LINES_PER_PAGE_ELEMENT_NAME = "LinesPerPage";

    /**
     * readElement and saveContents share these tag constants, so changing one changes both the
     * element name written and the name accepted.
     */
    private final static String CHARACTERS_PER_INCH_ELEMENT_NAME = "CharactersPerInch";

    /**
     * Default constructor.
     */
    public TextExportFormatOptions() {

    }

    /**
     * Copy constructor.
     * @param sourceOptions source options to copy
     */
    public TextExportFormatOptions(ITextExportFormatOptions sourceOptions) {
        // The source writes its values into this object, replacing both defaults. A null source
        // throws NullPointerException at this call.
        sourceOptions.copyTo(this, true);
    }

    /* (non-Javadoc)
     * @see ITextExportFormatOptions#setLinesPerPage(int)
     */
    public void setLinesPerPage(int newLinesPerPage) {
        linesPerPage = newLinesPerPage;
    }

    /* (non-Javadoc)
     * @see ITextExportFormatOptions#getLinesPerPage()
     */
    public int getLinesPerPage() {
        return linesPerPage;
    }

    /* (non-Javadoc)
     * @see ITextExportFormatOptions#getCharactersPerInch()
     */
    public int getCharactersPerInch() {
        return charactersPerInch;
    }

    /* (non-Javadoc)
     * @see ITextExportFormatOptions#setCharactersPerInch(int)
     */
    public void setCharactersPerInch(int newCharactersPerInch) {
        charactersPerInch = newCharactersPerInch;
    }

    /* (non-Javadoc)
     * @see IClone#clone(boolean)
     */
    public Object clone(boolean deep) {
        // The new default instance is the target, and copyTo overwrites both fields. The deep flag
        // is passed on but makes no difference, since both values are ints.
        ITextExportFormatOptions copy = new TextExportFormatOptions();
        copyTo(copy, deep);
        return copy;
    }

    /* (non-Javadoc)
     * @see IClone#copyTo(Object, boolean)
     */
    public void copyTo(Object src, boolean deep) {

        // Both checks run before any setter, so a failed copy leaves the destination unchanged.
        // Any ITextExportFormatOptions implementation is accepted as a destination.
        if (src == null) {
            throw new NullPointerException();
        }

        if (!(src instanceof ITextExportFormatOptions)) {
            throw new ClassCastException();
        }
        ITextExportFormatOptions dest = (ITextExportFormatOptions) src;

        // The destination's setters are used rather than its fields, so the destination class's
        // own setter logic runs.
        dest.setLinesPerPage(linesPerPage);
        dest.setCharactersPerInch(charactersPerInch);
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String strId, Attributes attributes, XMLSerializationContext context, Map mapNodeProperties, boolean[] abReuseObject) {
        // Returns null for every id; both settings arrive as plain element values through
        // readElement.
        return null;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement(String strName, Map mapNodeProperties, Attributes attribs) {
        // No work is needed at element boundaries, because values are taken in readElement.
        return;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#endElement(String, Map)
     */
    public void endElement(String strName, Map mapNodeProperties) {
        return;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#hasContent(Object)
     */
    public boolean hasContent(Object element) {

        // Returns true only when the argument is a text options object with equal lines per page
        // and characters per inch. For example, 60 and 12 compared with 60 and 10 gives false. A
        // null argument or another type also gives false.
        if (element == null) {
            return false;
        }

        if (!(element instanceof ITextExportFormatOptions)) {
            return false;
        }
        ITextExportFormatOptions theValue = (ITextExportFormatOptions) element;

        if (linesPerPage != theValue.getLinesPerPage()) {
            return false;
        }

        if (charactersPerInch != theValue.getCharactersPerInch()) {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String strName, String strValue, Attributes attribs, Map mapNodeProperties) {
        // Names are matched exactly and case-sensitively. An unknown element leaves both fields as
        // they were; a matching one has its text parsed by XMLConverter.getInt.
        if (strName.equals(LINES_PER_PAGE_ELEMENT_NAME)) {
            linesPerPage = XMLConverter.getInt(strValue);
        }

        else if (strName.equals(CHARACTERS_PER_INCH_ELEMENT_NAME)) {
            charactersPerInch = XMLConverter.getInt(strValue);
        }

    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The name derived from the runtime class is used for the header attributes, the opening
        // tag and the closing tag, so the tags always match.
        String strName = XMLConverter.getXMLFromClassName(this.getClass().getName());

        writer.writeStartElement(strName, XMLSerializationHelper.getHeaderAttributes(strName));

        saveContents(writer, context);

        writer.writeEndElement(strName);
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     */
    public void save(XMLWriter writer, String strName, XMLSerializationContext context) throws IOException {
        // write the element declaration
        writer.writeStartObjectElement(strName, "2", this, context);
        // The body is identical to the other overload; only the opening element, named by the
        // caller, differs.
        saveContents(writer, context);
        writer.writeEndElement(strName);
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {

        // LinesPerPage is written before CharactersPerInch. readElement accepts them in either
        // order, because each name is matched separately.
        writer.writeIntElement(LINES_PER_PAGE_ELEMENT_NAME, linesPerPage, null);

        writer.writeIntElement(CHARACTERS_PER_INCH_ELEMENT_NAME, charactersPerInch, null);
    }

}
