package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines a mutable data object for managing a database table index.
 * <br> <!-- header end -->
 */
public interface IIndex extends IClone
{

    // properties

    /**
     * Gets the name of the index.
     */
    public String getName();

    /**
     * Gets the fields in the index.
     */
    public Fields getFields();

    /**
     * Gets whether the index is the result of a primary key.
     */
    public boolean getIsPrimaryKey();

    /**
     * Gets whether the index enforces unique values, that is whether multiple records
     *  are allowed to have the same values in the fields that make up the index.
     */
    public boolean getHasUniqueValues();

    /**
     * Sets the name of the index.
     */
    public void setName(String value);

    /**
     * Sets the fields in the index.
     */
    public void setFields(Fields value);

    /**
     * Sets whether the index is the result of a primary key.
     */
    public void setIsPrimaryKey(boolean value);

    /**
     * Sets whether the index enforces unique values, that is whether multiple records
     *  are allowed to have the same values in the fields that make up the index. Defaults
     *  to False.
     */
    public void setHasUniqueValues(boolean value);
}
