/*
 * Holds one integer export selection and carries it through XML serialization and cloning. The
 * value is set by a constructor or the setter. saveContents writes it as a single ExportSelection
 * integer element, and readElement restores it when that element name comes back. Both save
 * overloads wrap the same saveContents output and differ only in how the enclosing element is
 * opened. clone builds an empty instance and fills it through copyTo, and hasContent compares only
 * the selection.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents the XMLExportFormatOptions class used to specify the selected stylesheet
 * when exporting to XML.
 * Implements IXMLExportFormatOptions interface.
 */
public class XMLExportFormatOptions implements IXMLExportFormatOptions
{
    /**
     * Stays 0 when the no-argument constructor is used and nothing is read from XML.
     */
    private int exportSelection = 0;
    private static final String CLASS_ELEMENT_NAME = "XMLExportFormatOptions";
    /**
     * saveContents and readElement share this element name, which is what lets a written value be
     * matched again on read-back.
     */
    private static final String EXPORT_SELECTION_KEY = "ExportSelection";

    public XMLExportFormatOptions()
    {        
    }

    /**
     * Constructor accepting the export selection.
     * @param exportSelection
     */
    public XMLExportFormatOptions(int exportSelection)
    {
        this.exportSelection = exportSelection;
    }

    /**
     * @see IXMLExportFormatOptions#getXMLExportSelection
     */
    public int getXMLExportSelection() 
    {
        return exportSelection;
    }

    /**
     * @see IXMLExportFormatOptions#setXMLExportSelection
     */
    public void setXMLExportSelection(int exportSelection) 
    {
        this.exportSelection = exportSelection;
    }




    // ===== IXMLSerializable implementations ===== //

    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[]) {
        // No nested objects are expected, so no member is created for any child element.
        return null;
    }

    
    public void endElement(String s, Map map) {
    }

    
    public void readElement(String s, String s1, Attributes attributes, Map map) {
        // Any other element name is ignored and leaves the current selection unchanged.
        if (s.equals(EXPORT_SELECTION_KEY))
            exportSelection=XMLConverter.getInt(s1);
    }

    
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        // The header attributes come from the runtime class name, but the element is always named
        // CLASS_ELEMENT_NAME, so a subclass keeps the element name and gets its own header.
        String s = com.dranetor.xml.serialization.XMLConverter.getXMLFromClassName(this.getClass().getName());
        xmlwriter.writeStartElement(CLASS_ELEMENT_NAME, XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(CLASS_ELEMENT_NAME);
    }

    
    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException {
        // Used when this object is nested under a tag chosen by the caller; the writer receives
        // this object and the context to open that element.
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeIntElement(EXPORT_SELECTION_KEY, exportSelection, null);
    }

    
    public void startElement(String s, Map map, Attributes attributes) {
    }

    
    // ===== IClone implementations ===== //

    
    public Object clone(boolean flag) {
        // The deep flag is handed on to copyTo, but only an int is copied, so deep and shallow
        // clones come out the same.
        IXMLExportFormatOptions exportOptions = new XMLExportFormatOptions();
        copyTo(exportOptions, flag);
        return exportOptions;
    }

    
    public void copyTo(Object obj, boolean flag) {
        {
            if (obj == null)
                throw new NullPointerException();
            // Any implementation of the interface is accepted as a target, not only this class.
            if (!(obj instanceof IXMLExportFormatOptions))
                throw new ClassCastException();
        }
        IXMLExportFormatOptions exportOptions = (IXMLExportFormatOptions)obj;
        exportOptions.setXMLExportSelection(exportSelection);
    }

    
    public boolean hasContent(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof IXMLExportFormatOptions))
            return false;
        IXMLExportFormatOptions exportOptions = (IXMLExportFormatOptions)obj;
        // Two objects match only when their selections are equal, for example 2 and 2; a null or
        // foreign object returns false above.
        if (exportOptions.getXMLExportSelection() != exportSelection)
            return false;
        return true;
    }

    
    /**
     * No checks are made here, so this method never throws.
     */
    public void checkValidity(Locale locale) throws ReportSDKException {
    }
}
