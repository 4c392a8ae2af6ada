/*
 * Holds the editable-RTF export settings: one page-break flag on top of whatever the page-based
 * parent class stores. Copying, cloning, comparing, and XML reading and writing each call the
 * parent first and then handle the flag, so the parent's settings always travel with it. clone
 * builds a default instance and fills it through copyTo. The copy constructor does the reverse and
 * lets the source's copyTo fill this object.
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

public class EditableRTFExportFormatOptions
    extends PageBasedExportFormatOptions
    implements IEditableRTFExportFormatOptions, IClone, IXMLSerializable {
    /**
     * Defaults to false, and a clone or a freshly read object keeps false unless copyTo or an
     * InsertPageBreaks element sets it.
     */
    private boolean insertPageBreaks = false;
    private static final String INSERT_PAGE_BREAKS_ELEMENT = "InsertPageBreaks";

    public EditableRTFExportFormatOptions(IEditableRTFExportFormatOptions options) {
        // The source's own copyTo runs, so the source's class decides what is copied; a null
        // argument throws NullPointerException here.
        options.copyTo(this, true);
    }

    public EditableRTFExportFormatOptions() {
    }

    public boolean getInsertPageBreaks() {
        return this.insertPageBreaks;
    }

    public void setInsertPageBreaks(boolean insertPageBreaks) {
        this.insertPageBreaks = insertPageBreaks;
    }

    public Object clone(boolean deep) {
        EditableRTFExportFormatOptions copy = new EditableRTFExportFormatOptions();
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * Throws NullPointerException on null and ClassCastException when the target is not an
     * editable-RTF options object, both before anything is written, so a rejected target is left
     * untouched. The deep flag only matters to the parent, since the boolean is copied by value
     * either way.
     */
    public void copyTo(Object target, boolean deep) {
        if (target == null) {
            throw new NullPointerException();
        } else if (!(target instanceof IEditableRTFExportFormatOptions)) {
            throw new ClassCastException();
        } else {
            super.copyTo(target, deep);
            ((IEditableRTFExportFormatOptions)target).setInsertPageBreaks(this.insertPageBreaks);
        }
    }

    /**
     * Works as a value comparison: true only when other is an editable-RTF options object whose
     * parent-level settings match per the parent's hasContent and whose page-break flag is equal;
     * null or any other type gives false.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof IEditableRTFExportFormatOptions)) {
            return false;
        } else if (!super.hasContent(other)) {
            return false;
        } else {
            IEditableRTFExportFormatOptions options = (IEditableRTFExportFormatOptions)other;
            if (this.insertPageBreaks != options.getInsertPageBreaks()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns null for every name, so reading XML creates no child objects for this class; its
     * only data arrives as simple elements through readElement.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
        return null;
    }

    public void startElement(String name, Map map, Attributes attributes) {
    }

    public void endElement(String name, Map map) {
    }

    /**
     * The parent sees each element first; only the InsertPageBreaks name changes this class's
     * field, and other names are left to the parent.
     */
    public void readElement(String name, String value, Attributes attributes, Map map) {
        super.readElement(name, value, attributes, map);
        if (name.equals("InsertPageBreaks")) {
            this.insertPageBreaks = XMLConverter.getBooleanValue(value);
        }

    }

    /**
     * Writes the parent's elements before InsertPageBreaks, the same name readElement matches, so
     * saved output reads back into the flag.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        writer.writeBooleanElement("InsertPageBreaks", this.insertPageBreaks, null);
    }

    /**
     * Root form: the element name is derived from the runtime class name, so a subclass is written
     * under its own name with header attributes for that name.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String elementName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(elementName));
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Nested form: the caller chooses the element name, and the literal "2" and this object are
     * handed to writeStartObjectElement before the contents are written.
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }
}
