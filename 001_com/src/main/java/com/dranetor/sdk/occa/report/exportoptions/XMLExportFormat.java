/*
 * Describes one XML export format as six values: name, description, file extension, a flag for
 * exporting blob fields, a GUID and XSLT content. The strings start empty and the flag starts
 * false. The four-argument constructor leaves the GUID and XSLT empty, while the six-argument one
 * sets all six. saveContents writes the six values as child elements under the key constants, and
 * readElement maps the same names back, so a saved object can be restored. clone, copyTo and
 * hasContent work field by field through the IXMLExportFormat accessors. A new field must
 * therefore be added to copyTo, hasContent, readElement and saveContents.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKClassCastException;
import com.dranetor.sdk.occa.report.lib.ReportSDKNullPointerException;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class XMLExportFormat implements IXMLExportFormat
{
    private String name = "";
    private String description = "";
    private String fileExtension = "";
    private boolean exportBlobField = false;

    private String guid = "";

    private String xsltContent = "";

    /**
     * Root element name for the two-argument save; only the header attributes there use the
     * class-derived name.
     */
    static final String xmlRootElement = "PriteRio.XMLExportFormat";

    // keys for the elements we save into the XML
    private static final String keyName = "Name";
    /**
     * saveContents and readElement share these element names, so changing one stops previously
     * saved values of that field from being read.
     */
    private static final String keyGuid = "Guid";    
    private static final String keyDescription = "Description";
    private static final String keyFileExtension = "FileExtension";
    private static final String keyExportBlobField = "ExportBlobField";
    private static final String keyXsltContent = "XsltContent";
    

    /**
     * All fields keep their initial values, empty strings and false.
     */
    public XMLExportFormat() { }

    //return an IXMLExportFormat from a name, description, and file extension
    public XMLExportFormat(String name, String description, String fileExtension, boolean exportBlobField) 
    {
        // guid and xsltContent stay empty strings here, and the arguments are stored without
        // checks, null included.
        this.name           = name;
        this.description    = description;
        this.fileExtension  = fileExtension;
        this.exportBlobField= exportBlobField;
    }

    //return an IXMLExportFormat from a name, description, and file extension
    public XMLExportFormat(String name, String description, String fileExtension, boolean exportBlobField, 
                            String guid, String xsltContent) 
    {
        // Sets all six values without checking any of them, so null strings are stored as given.
        this.name           = name;
        this.description    = description;
        this.fileExtension  = fileExtension;
        this.exportBlobField= exportBlobField;
        this.guid           = guid;
        this.xsltContent    = xsltContent;
        
    }


    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getFileExtension()
    {
        return fileExtension;
    }

    public boolean getExportBlobField() 
    {
        return exportBlobField;
    }

    public String getGuid()
    {
        return guid;
    }

    public String getXsltContent()
    {
        return xsltContent;
    }

    public void setName(String inName)
    {
        name = inName;
    }

    public void setDescription(String inDescription)
    {
        description = inDescription;
    }

    public void setFileExtension(String inFileExtension)
    {
        fileExtension = inFileExtension;
    }

    public void setExportBlobField(boolean inExportBlobField) 
    {
        exportBlobField = inExportBlobField;
    }

    public void setGuid(String inGuid)
    {
        guid = inGuid;
    }

    public void setXsltContent(String inXsltContent)
    {
        xsltContent = inXsltContent;
    }
    public Object createMember(String inName, Attributes inAttributes, 
                               XMLSerializationContext inContext, Map inMap, 
                               boolean[] inCreatorParameters)
    {   
        // Returns null for every name, because all six values arrive as element text through
        // readElement.
        return null;
    }

    public void endElement(String inName, Map inContext)
    {

    }

    public void readElement(String inName, String inValue, Attributes inAttributes, Map inContext)
    {
        // Each recognised element overwrites one field, in any order; unknown names are ignored,
        // and a field whose element is absent keeps its current value. Strings are stored as
        // given, and only ExportBlobField is converted, through XMLConverter.getBooleanValue.
        if (inName.equals(keyName)) 
        {
            name = inValue;
        } 
        else if (inName.equals(keyDescription)) 
        {
            description = inValue;
        } 
        else if (inName.equals(keyFileExtension)) 
        {
            fileExtension = inValue;
        } 
        else if (inName.equals(keyExportBlobField)) 
        {
            exportBlobField = XMLConverter.getBooleanValue(inValue);
        }
        else if (inName.equals(keyGuid)) 
        {
            guid = inValue;
        } 
        else if (inName.equals(keyXsltContent)) 
        {
            xsltContent = inValue;
        } 
        

    }


    public void save(XMLWriter inWriter, XMLSerializationContext inContext)
    throws java.io.IOException
    {   
        // The root element is always xmlRootElement, even for a subclass, while the header
        // attributes come from the runtime class name.
        inWriter.writeStartElement(xmlRootElement, 
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName())));

        saveContents(inWriter, inContext);

        inWriter.writeEndElement(xmlRootElement);
    }

        public void save(XMLWriter inWriter, String inName, XMLSerializationContext inContext)
            throws java.io.IOException
        {
            // Wraps the same body in an element with the caller's name.
            inWriter.writeStartObjectElement(inName, "2", this, inContext);
            saveContents(inWriter, inContext);
            inWriter.writeEndElement(inName);
        }

    public void saveContents(XMLWriter inWriter, XMLSerializationContext inContext)
        throws IOException
    {
        // Written in the order Name, Description, FileExtension, ExportBlobField, Guid,
        // XsltContent; readElement accepts them in any order.
        inWriter.writeTextElement(keyName, name, null);
        inWriter.writeTextElement(keyDescription, description, null);
        inWriter.writeTextElement(keyFileExtension, fileExtension, null);        
        inWriter.writeBooleanElement(keyExportBlobField, exportBlobField, null);
        inWriter.writeTextElement(keyGuid, guid, null);
        inWriter.writeTextElement(keyXsltContent, xsltContent, null);

    }

    public void startElement(String inName, Map inContext, Attributes inAttributes)
    {

    }
    
    public Object clone(boolean isDeep)
    {
        // isDeep is handed to copyTo, which does not use it. Sharing string references gives the
        // same observable result as copying the text, because Java strings are immutable.
        XMLExportFormat rXMLExportFormat = new XMLExportFormat();
        this.copyTo(rXMLExportFormat, isDeep);
        return rXMLExportFormat;
        
    }

    public void copyTo(Object objectDest, boolean isDeep)
    {
        // Both checks run before any setter, so a failing call leaves the destination unchanged;
        // the exceptions carry message codes rather than plain text.
        if (objectDest == null)
        {
            throw new ReportSDKNullPointerException("CRSDK00001437");
        }
        if (!(objectDest instanceof IXMLExportFormat))
        {
            throw new ReportSDKClassCastException("CRSDK00002384");
        }
        // The destination is used through the IXMLExportFormat interface, so any
        // implementation that passed the check above is accepted.
        IXMLExportFormat rXMLExportFormat = (IXMLExportFormat) objectDest;
        // All six values are copied, including guid and xsltContent, so a clone keeps the custom
        // XSLT.
        rXMLExportFormat.setName(this.name);
        rXMLExportFormat.setDescription(this.description);
        rXMLExportFormat.setFileExtension(this.fileExtension);
        rXMLExportFormat.setExportBlobField(this.exportBlobField);
        rXMLExportFormat.setGuid(this.guid);
        rXMLExportFormat.setXsltContent(this.xsltContent);
        
            
    }

    public boolean hasContent(Object reference)
    {
        // Unlike copyTo, this returns false for null or a reference that is not an
        // IXMLExportFormat, instead of throwing.
        if(reference == null )
            return false;
        if(!(reference instanceof IXMLExportFormat))
            return false;
        // This casts to the interface, so any implementation can be compared.
        IXMLExportFormat rXMLExportFormat = (IXMLExportFormat)reference;
        // Strings are compared through CloneUtil.equalStrings and the flag with !=; the first
        // difference returns false, so all six must match for a true result.
        if(!CloneUtil.equalStrings(this.name, rXMLExportFormat.getName()))
            return false;
        if(!CloneUtil.equalStrings(this.description, rXMLExportFormat.getDescription()))
            return false;
        if(!CloneUtil.equalStrings(this.fileExtension, rXMLExportFormat.getFileExtension()))
            return false;
        if( this.exportBlobField != rXMLExportFormat.getExportBlobField() )
            return false;
        if(!CloneUtil.equalStrings(this.guid, rXMLExportFormat.getGuid()))
            return false;        
        if(!CloneUtil.equalStrings(this.xsltContent, rXMLExportFormat.getXsltContent()))
            return false;

        return true;
    }


}
