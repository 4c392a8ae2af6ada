/*
 * Holds a start and an end page number shared by page-based export options, and moves them between
 * objects and XML. copyTo and hasContent work through the IPageBasedExportFormatOptions getters
 * and setters, so the other side can be any implementation of that interface, not just a subclass.
 * On writing, saveContents emits StartPageNumber then EndPageNumber as int elements, and
 * readElement matches those same two names back into the fields. Both save overloads write only
 * these two child elements and no enclosing element of their own.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class PageBasedExportFormatOptions implements IPageBasedExportFormatOptions, IClone, IXMLSerializable {
    private int m_StartPageNumber;
    private int m_EndPageNumber;

    /**
     * Both page numbers start at 0 and stay there until a setter or readElement changes them.
     */
    public PageBasedExportFormatOptions() {
        this.m_StartPageNumber = 0;
        this.m_EndPageNumber = 0;
    }


    public int getStartPageNumber() {
        return this.m_StartPageNumber;
    }

    /**
     * @param startPageNumber
     */
    public void setStartPageNumber(int startPageNumber) {
        this.m_StartPageNumber = startPageNumber;
    }

    public int getEndPageNumber() {
        return this.m_EndPageNumber;
    }

    /**
     * @param endPageNumber
     */
    public void setEndPageNumber(int endPageNumber) {
        this.m_EndPageNumber = endPageNumber;
    }

    /**
     * Copies both page numbers onto the target through its interface setters. A null target throws
     * NullPointerException and a target that does not implement IPageBasedExportFormatOptions
     * throws ClassCastException, so nothing is written in either case.
     */
    public void copyTo(Object target, boolean recurse) {
        if (target == null) {
            throw new NullPointerException();
        } else if (!(target instanceof IPageBasedExportFormatOptions)) {
            throw new ClassCastException();
        }
        IPageBasedExportFormatOptions pageBasedExportFormat = (IPageBasedExportFormatOptions) target;
        pageBasedExportFormat.setStartPageNumber(this.m_StartPageNumber);
        pageBasedExportFormat.setEndPageNumber(this.m_EndPageNumber);
    }


    /**
     * Compares the two page numbers by value rather than testing for emptiness. For example, start
     * 1 and end 5 against start 1 and end 6 passes the first test and returns false at the second.
     * A null target or one of another type gives false instead of throwing.
     */
    public boolean hasContent(Object target) {
        if (target == null) {
            return false;
        } else if (!(target instanceof IPageBasedExportFormatOptions)) {
            return false;
        }
        IPageBasedExportFormatOptions pageBasedExportFormat = (IPageBasedExportFormatOptions) target;
        if (this.m_StartPageNumber != pageBasedExportFormat.getStartPageNumber()) {
            return false;
        }
        if (this.m_EndPageNumber != pageBasedExportFormat.getEndPageNumber()) {
            return false;
        }
        return true;
    }


    public Object clone(boolean recurse) {
        return null;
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
     * Element names are matched exactly and case-sensitively, and any other name is ignored,
     * leaving both fields unchanged.
     */
    public void readElement(String name, String value, Attributes atts, Map memberVariables) {
        /*
         * Deserialize primitive elements
         */
        if (name.equals("StartPageNumber")) {
            this.m_StartPageNumber = XMLConverter.getInt(value);
            return;
        } else if (name.equals("EndPageNumber")) {
            this.m_EndPageNumber = XMLConverter.getInt(value);
        }
    }



    /**
     * Writes the same two child elements as saveContents, with no wrapping element.
     */
    public void save(XMLWriter out, XMLSerializationContext context) throws IOException {
        /*
         * Delegate to saveContents() to save the content of this instance.
         */
        saveContents(out, context);
    }

    public void save(XMLWriter out, String tag, XMLSerializationContext context) throws IOException {
            saveContents(out, context);
    }

    public void saveContents(XMLWriter out, XMLSerializationContext context) throws IOException {
        /*
         * Serialize primitive elements
         */
        out.writeIntElement("StartPageNumber", this.m_StartPageNumber, null);
        out.writeIntElement("EndPageNumber", this.m_EndPageNumber, null);
    }


}
