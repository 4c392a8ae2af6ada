package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Represents a field mapping. Carries the report name, the source field,
 * the target field and the target connection information.
 */
public interface IFieldMappingInfo extends IClone {
    /**
     * Set the name of the report.
     * @param sReportName Name of the report.
     */
    public void setReportName(String sReportName);

    /**
     * Get the name of the report.
     * @return Report Name.
     */
    public String getReportName();
    
    /**
     * Set the source field name
     * @param sSourceField Source field name.
     */
    public void setSourceField(String sSourceField);

    /**
     * Get the source field name.
     * @return Source field name.
     */
    public String getSourceField();

    /**
     * Set the target connection information.
     * @param targetConnectionInfo Connection information for field mapping.
     */
    public void setTargetConnectionInfo(IConnectionInfo targetConnectionInfo);

    /**
     * Returns the target connection information.
     * @return target connection information.
     */
    public IConnectionInfo getTargetConnectionInfo();

    /**
     * Set the target field name.
     * @param sField Target Field name.
     */
    public void setTargetField(String sField);

    /**
     * Return the target field name.
     * @return Target Field Name.
     */ 
    public String getTargetField();

}
