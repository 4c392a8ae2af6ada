package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines a mutable data object for gathering errors when verifying a database.
 * <br> <!-- header end -->
 */
public interface ITableChangeFeedback extends IClone
{

    // properties

    /**
     * Gets the name of the database table before it is verified.
     */
    public String getTableAlias();

    /**
     * Sets the name of the database table before it is verified.
     */
    public void setTableAlias(String value);

    /**
     * Gets the target database table inconsistency found after changing the datasource and verifying the database.
     */
    public ITable getTargetTable();

    /**
     * Sets the target database table inconsistency found after changing the datasource and verifying the database.
     */
    public void setTargetTable(ITable value);

    /**
     * Gets the field mapping info object that contains the field mapping information. This property
     * can be null.
     */
    public FieldMappingInfos getFieldMappingInfos();

    /**
     * Sets the field mapping info object that contains the field mapping information. This property
     * can be null.
     */
    public void setFieldMappingInfos(FieldMappingInfos value);
}
