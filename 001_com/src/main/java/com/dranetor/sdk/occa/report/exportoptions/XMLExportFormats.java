/*
 * Keeps an ordered list of XML export formats together with the index of the default selection,
 * and serializes both. saveContents writes each format under PriteRio.XMLExportFormat and then
 * writes the DefaultExportSelection integer. On read, createMember adds the matching child objects
 * to the list and readElement restores the index. The add and set overrides reject null elements
 * with SDK exceptions. remove keeps defaultExportSelection in step with shifted indices and will
 * not drop the format whose GUID equals DEFAULT_FORMAT_GUID. copyTo replaces the target's elements
 * and index with this collection's.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKClassCastException;
import com.dranetor.sdk.occa.report.lib.ReportSDKNullPointerException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents a collection of IXMLExportFormat objects used with XML Exports.
 * Implements the IXMLSerializable interface.
 */
public class XMLExportFormats extends ReportSDKVector<XMLExportFormat> implements IXMLSerializable 
{
    final static String ROOT_ELEMENT_NAME = "PriteRio.XLSTInfos";
    final static String DEFAULT_EXPORT_SELECTION_KEY = "DefaultExportSelection";
    /**
     * remove, and therefore removeAll, leaves the format whose getGuid returns this constant in
     * place.
     */
    final static String DEFAULT_FORMAT_GUID = "EDE882BE-A72D-4110-86F1-67B416704AE4";
    /**
     * Starts at -1 and changes only through the setter, copyTo, readElement or an adjustment made
     * in remove.
     */
    private int defaultExportSelection = -1;

    /**
     * Gets the IXMLExportFormat object at the index specified in the
     * collection.
     * @param index The collection index
     * @return The IXMLExportFormat object
     */
    public IXMLExportFormat getXMLExportFormat(int index)
    {
        // Index rules are those of the inherited get; the element is returned through its
        // interface type.
        return get(index);
    }

    /**
     * Gets the default selection in the collection to use for exports.
     * @return The default selection
     */
    public int getDefaultExportSelection() 
    {
        return defaultExportSelection;
    }

    /**
     * Sets the default selection in the collection
     * @param exportSelection
     */
    public void setDefaultExportSelection(int exportSelection) 
    {
        this.defaultExportSelection = exportSelection;
    }




    // ===== IXMLSerializable implementations ===== //

    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[]) 
    {
        // The object is created for every child element, but only one named
        // PriteRio.XMLExportFormat is added to the list; others are still returned to the
        // reader.
        Object obj = ClassFactory.createObject(attributes, xmlserializationcontext, aflag);
        // The instanceof test guards the cast, so an object of another type created under this
        // name is returned to the reader but not stored.
        if (s.equals("PriteRio.XMLExportFormat") && (obj != null) && (obj instanceof IXMLExportFormat))
            add((XMLExportFormat)obj);
        return obj;
    }

    
    public void endElement(String s, Map map) {
    }

    
    public void readElement(String s, String s1, Attributes attributes, Map map) 
    {
        if (s.equals(DEFAULT_EXPORT_SELECTION_KEY))
            defaultExportSelection = XMLConverter.getInt(s1);
    }

    
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        String s = com.dranetor.xml.serialization.XMLConverter.getXMLFromClassName(this.getClass().getName());
        // The element is always named by ROOT_ELEMENT_NAME, while the header attributes follow the
        // runtime class name.
        xmlwriter.writeStartElement(ROOT_ELEMENT_NAME, XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(ROOT_ELEMENT_NAME);
    }

    
    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        // The size is read once before the loop; writing does not change the list.
        int i = size();
        for (int i1 = 0; i1 < i; i1++)
            xmlwriter.writeObjectElement(getXMLExportFormat(i1), "PriteRio.XMLExportFormat", xmlserializationcontext);

        // The index is written after every format, so it follows the list in the output.
        xmlwriter.writeIntElement(DEFAULT_EXPORT_SELECTION_KEY, defaultExportSelection, null);
    }

    
    public void startElement(String s, Map map, Attributes attributes) {
    }

    // ===== ReportSDKVector overrides ===== //


    public boolean add(XMLExportFormat xmlexportformat)
    {
        // A null element is refused with an SDK exception instead of being stored; add at an index
        // and set make the same check with their own message keys.
        if (xmlexportformat == null)
            throw new ReportSDKNullPointerException("CRSDK00001439");
        if (!(xmlexportformat instanceof IXMLExportFormat))
            throw new ReportSDKClassCastException("CRSDK00002386");       
        
        return super.add(xmlexportformat);
    }

    public void add(int i, XMLExportFormat xmlexportformat)
    {
        if (xmlexportformat == null)
            throw new ReportSDKNullPointerException("CRSDK00001440");
        if (!(xmlexportformat instanceof IXMLExportFormat))
            throw new ReportSDKClassCastException("CRSDK00002387");
        
        super.add(i, xmlexportformat);
    }


    public XMLExportFormat set(int i, XMLExportFormat xmlexportformat)
    {
        if (xmlexportformat == null)
            throw new ReportSDKNullPointerException("CRSDK00001441");
        if (!(xmlexportformat instanceof IXMLExportFormat))
            throw new ReportSDKClassCastException("CRSDK00002388");

        return super.set(i, xmlexportformat);
    }


    // ===== IClone implementations ===== //

    public Object clone(boolean flag) {
        // The fresh collection starts empty with index -1, and copyTo then overwrites both.
        XMLExportFormats exportFormats = new XMLExportFormats();
        copyTo(exportFormats, flag);
        return exportFormats;
    }

    
    public void copyTo(Object obj, boolean flag) 
    {
        if (obj == null)
            throw new ReportSDKNullPointerException("CRSDK00001442");
        if (!(obj instanceof XMLExportFormats))
            throw new ReportSDKClassCastException("CRSDK00002389");
        XMLExportFormats exportFormats = (XMLExportFormats)obj;
        // The target is cleared first, so its old entries are replaced rather than kept ahead of
        // the copied ones.
        exportFormats.clearAll();
        exportFormats.addAll(this);
        // The default index is copied after the elements so that it refers to the same positions
        // as in this list.
        exportFormats.setDefaultExportSelection(getDefaultExportSelection());
    }


    public boolean hasContent(XMLExportFormats xmlexportformats) {
        // The default indexes are compared first, and only when they match does the answer rest on
        // the base-class comparison of the elements.
        if (defaultExportSelection != xmlexportformats.getDefaultExportSelection())
            return false;
        else
            return super.hasContent(xmlexportformats);
    }






    /**
     * Removes the element at the specified position in this vector.
     * @param index
     * @return Previous element removed
     */
    public XMLExportFormat remove(int index)
    {
      // An out-of-range index returns null instead of throwing.
      if (index < 0 || index >= size())
        return null;
       //Make sure we are not removing the default format
       if (!DEFAULT_FORMAT_GUID.equals(((IXMLExportFormat)get(index)).getGuid()))
       {
           // Only a format whose GUID differs from DEFAULT_FORMAT_GUID reaches this removal; the
           // default format makes the method return null.
           XMLExportFormat exFormat = super.remove(index);
           // With the default at 3, removing index 3 resets it to 0, removing index 1 lowers it to
           // 2 because later items shift left, and removing index 5 leaves it at 3.
           if (defaultExportSelection == index)
               defaultExportSelection = 0;
           else
                if (defaultExportSelection > index)
               defaultExportSelection--;
           return exFormat;
                    }
       else
           return null;
    }




    /**
     * Removes all items from the collection except the default format
     */
    public void removeAll()
    {
        // Walks from the end so that each removal shifts only items already visited; the
        // default-GUID format survives because remove returns null for it.
        for (int i = size() - 1; i >= 0; i--)
        {
            remove(i);
        }
    }




}
