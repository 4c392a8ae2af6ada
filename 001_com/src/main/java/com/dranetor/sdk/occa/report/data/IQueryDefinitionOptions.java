package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines a mutable data object for managing a query definition options such as SelectDistinctRecords, etc.
 * <br> <!-- header end -->
 */
public interface IQueryDefinitionOptions extends IClone
{

    // properties

    /**
     * Specify whether the Select Distinct Records from data source is turned ON or OFF.
     * <ul>
     * <li> true: Select Distinct Records from data source is turned ON.
     * <li> false: Select Distinct Records from data source is turned OFF.
     * </ul>
     */
    public boolean getEnableSelectDistinctRecords();

    /**
     * Specify whether to enable asynchronous query where possible on a per query basis.
     * If enabled, then the query is marked as a background process and will run in the background.
     * Will return control to the user as soon as the query execution has been triggered.
     * <ul>
     * <li> true: asynchronous query is enabled.
     * <li> false: asynchronous query is disabled.
     * </ul>
     */
    public boolean getEnableAsyncQuery();

    /**
     * Specify whether the Select Distinct Records from data source is turned ON or OFF.
     * <ul>
     * <li> true: Select Distinct Records from data source is turned ON.
     * <li> false: Select Distinct Records from data source is turned OFF.
     * </ul>
     */
    public void setEnableSelectDistinctRecords(boolean value);

    /**
     * Specify whether to enable asynchronous query where possible on a per query basis.
     * If enabled, then the query is marked as a background process and will run in the background.
     * Will return control to the user as soon as the query execution has been triggered.
     * <ul>
     * <li> true: asynchronous query is enabled.
     * <li> false: asynchronous query is disabled.
     * </ul>
     */
    public void setEnableAsyncQuery(boolean value);
}
