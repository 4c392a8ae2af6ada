package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines an immutable data object for managing metadata related to a rowset returned
 *  by a report data query.
 * <br> <!-- header end -->
 */
public interface IRowsetMetaData extends IClone
{

    // properties

    /**
     * Gets a Fields collection containing all the data fields in a specific rowset
     *  object.
     */
    public Fields getDataFields();

    /**
     * Sets a Fields collection containing all the data fields in a specific rowset
     *  object.
     */
    public void setDataFields(Fields value);
}
