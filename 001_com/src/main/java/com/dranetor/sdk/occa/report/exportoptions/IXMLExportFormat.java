package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * A named XML export variant that can be saved to XML and cloned.
 */
public interface IXMLExportFormat extends IXMLSerializable, IClone
{
    /**
     * @return the name for this XMLExportFormat
     */
    String getName();

    /**
     * @return the description for this XMLExportFormat 
     */
    String getDescription();

    /**
     * @return the file extension for this XMLExportFormat 
     */
    String getFileExtension();

    /**
     * @return true if blob fields should be exported for this XMLExportFormat
     */
    boolean getExportBlobField();

    /**
     * @return the guid for this XMLExportFormat
     */    
    String getGuid();

    /**
     * @return the XSLT content for this XMLExportFormat.
     */        
    String getXsltContent();

    /**
     * Sets the name for this XMLExportFormat
     */
    void setName(String name);

    /**
     * Sets the description for this XMLExportFormat
     */
    void setDescription(String description);

    /**
     * Sets the file extension for this XMLExportFormat
     */    
    void setFileExtension(String fileExtension);

    /**
     * Set whether blob fields should be exported for this XMLExportFormat
     */        
    void setExportBlobField(boolean exportBlobField);

    /**
     * Sets the GUID for this XMLExportFormat
     */        
    void setGuid(String guid);

    /**
     * Sets a custom XSLT for this XMLExportFormat
     */            
    void setXsltContent(String xsltContent);

}
