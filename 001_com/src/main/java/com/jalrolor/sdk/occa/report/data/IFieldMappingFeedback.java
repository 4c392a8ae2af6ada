package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Represents the result of a field mapping. Carries the mapped
 * target table and the source field name.
 */
public interface IFieldMappingFeedback extends IClone {


    /**
     * Return the source field name.
     * @return Source field name.
     */
    public String getSourceField();

    /**
     * Returns the target table
     * @return target table
     */
    public ITable getTargetTable();

}
