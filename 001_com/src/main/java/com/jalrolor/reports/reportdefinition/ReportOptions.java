package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * The ReportOptions internal class holds the report options and saves and
 * loads them to and from an archive.
 *
 */
public class ReportOptions
{
    /**
     * These field defaults match those in ReportOptionsDescription. For three trailing fields,
     * loadOptions keeps whatever value the object already holds when an older record lacks them.
     * For a new instance, that value is the default here.
     */
    private boolean useIndexForSpeed = true;

    private ConvertDateTimeType convertDateTimeType = ConvertDateTimeType.TIME_ONLY;

    private boolean convertDatabaseNullToDefault = false;

    private boolean debugMode = true;

    /**
     * 1 equals ReportOptionsDescription.ZoomMode.oneSideValue. Any value other than 0, 1 or 2
     * becomes a null ZoomMode in ReportOptionsDescription.
     */
    private int zoomMode = 1;

    private boolean caseSensitiveStrings = false;

    private boolean autoArrangeLines = false;

    private boolean createGroupTree = true;

    private boolean cartesianProduct = false;

    private boolean doAsyncQuery = false;

    private boolean selectDistinctRecords = false;

    private boolean browseDistinctRecords = true;

    private boolean verifyOnFirstRefresh = true;

    private boolean convertOtherNullsToDefault = false;

    private boolean verifyStoredProceduresOnFirstRefresh = true;

    private boolean maintainPre9Behaviour = false;

    private boolean includeDiscardedOthersInSummaryCalculation = true;

    private boolean enableHorizontalFormatting = true;
    private boolean respectKeepGroupTogetherOnFirstPage = false;

    ReportOptions()
    {
    }

    public boolean isUseIndexForSpeed()
    {
        return this.useIndexForSpeed;
    }

    /**
     * Specifies whether database indexes should be used for speed.
     *
     * @param useIndexForSpeed
     *            a boolean telling the report if the index for speed option
     *            should be used.
     */
    void setUseIndexForSpeed(boolean useIndexForSpeed)
    {
        this.useIndexForSpeed = useIndexForSpeed;
    }

    public ConvertDateTimeType getConvertDateTimeType()
    {
        return this.convertDateTimeType;
    }

    /**
     * Specifies how date/time fields are converted.
     *
     * @param convertDateTimeType
     *            the date/time conversion type.
     */
    void setConvertDateTimeType(ConvertDateTimeType convertDateTimeType)
    {
        this.convertDateTimeType = convertDateTimeType;
    }

    public boolean isConvertDatabaseNullToDefault()
    {
        return this.convertDatabaseNullToDefault;
    }

    /**
     * This boolean specifies whether or not null database values will be
     * converted to default values.
     *
     * @param convertDatabaseNullToDefault
     *            set if null values are converted to default values
     */
    void setConvertDatabaseNullToDefault(boolean convertDatabaseNullToDefault)
    {
        this.convertDatabaseNullToDefault = convertDatabaseNullToDefault;
    }

    /**
     * Returns true if non-database null values should be converted to default
     * values inside the report
     */
    public boolean isConvertOtherNullsToDefault()
    {
        return this.convertOtherNullsToDefault;
    }

    /**
     * If this is true, nulls will be converted to defaults inside the report
     * (other than database NULLs).
     */
    void setConvertOtherNullsToDefault(boolean convertOtherNullsToDefault)
    {
        this.convertOtherNullsToDefault = convertOtherNullsToDefault;
    }

    public boolean isDebugMode()
    {
        return this.debugMode;
    }

    /**
     * Sets the debug mode flag.
     *
     * @param debugMode
     *            the debug mode flag
     */
    void setDebugMode(boolean debugMode)
    {
        this.debugMode = debugMode;
    }

    public int getZoomMode()
    {
        return this.zoomMode;
    }

    /**
     * This method specifies how the report should be zoomed when initially
     * run.
     *
     * @param zoomMode
     *            the zoom mode value.
     */
    void setZoomMode(int zoomMode)
    {
        this.zoomMode = zoomMode;
    }

    public boolean isCaseSensitiveStrings()
    {
        return this.caseSensitiveStrings;
    }

    /**
     * This boolean specifies whether or not strings are compared in a case
     * sensitive manner when running reports.
     *
     * @param caseSensitiveStrings
     *            a boolean telling the report if strings should be case
     *            sensitive.
     */
    void setCaseSensitiveStrings(boolean caseSensitiveStrings)
    {
        this.caseSensitiveStrings = caseSensitiveStrings;
    }

    /**
     * Returns true if and only if lines are to be auto-arranged.
     */
    public boolean isAutoArrangeLines()
    {
        return this.autoArrangeLines;
    }

    /**
     * This boolean specifies whether or not lines within a report are
     * automatically arranged.
     *
     * @param autoArrangeLines
     *            sets whether or not lines are auto arranged.
     */
    void setAutoArrangeLines(boolean autoArrangeLines)
    {
        this.autoArrangeLines = autoArrangeLines;
    }

    /**
     * This method returns whether a group tree should be created for this
     * report.
     *
     * @return A bool indicating whether or not the group tree should be created.
     */
    public boolean isCreateGroupTree()
    {
        return this.createGroupTree;
    }

    /**
     * This boolean specifies whether or not a group tree should be built.
     *
     * @param createGroupTree
     *            sets whether or not a group tree should be built.
     */
    void setCreateGroupTree(boolean createGroupTree)
    {
        this.createGroupTree = createGroupTree;
    }

    public boolean isCartesianProduct()
    {
        return this.cartesianProduct;
    }

    /**
     * Sets whether Cartesian Product queries are enabled.
     *
     * @param cartesianProduct
     *            a bool indicating whether Cartesian Product queries are
     *            enabled.
     */
    void setCartesianProduct(boolean cartesianProduct)
    {
        this.cartesianProduct = cartesianProduct;
    }

    public boolean isDoAsyncQuery()
    {
        return this.doAsyncQuery;
    }

    /**
     * Sets whether the report should run SQL queries asynchronously.
     *
     * @param doAsyncQuery
     *            A bool indicating whether the report engine should run SQL
     *            queries asynchronously.
     */
    void setDoAsyncQuery(boolean doAsyncQuery)
    {
        this.doAsyncQuery = doAsyncQuery;
    }

    /**
     * Sets whether reports should be run with duplicate records dropped.
     *
     * @param selectDistinctRecords
     *            A bool indicating whether the report engine should drop
     *            duplicate records.
     */
    void setSelectDistinctRecords(boolean selectDistinctRecords)
    {
        this.selectDistinctRecords = selectDistinctRecords;
    }

    public boolean isSelectDistinctRecords()
    {
        return this.selectDistinctRecords;
    }

    /**
     * Sets the browse distinct records setting.
     *
     * @param browseDistinctRecords
     *            the new value of the setting.
     */
    void setBrowseDistinctRecords(boolean browseDistinctRecords)
    {
        this.browseDistinctRecords = browseDistinctRecords;
    }

    public boolean isBrowseDistinctRecords()
    {
        return this.browseDistinctRecords;
    }

    /**
     * Sets whether a report should be verified on its first refresh.
     *
     * @param verifyOnFirstRefresh
     *            a bool specifying whether a report should be verified on its
     *            first refresh.
     */
    void setVerifyOnFirstRefresh(boolean verifyOnFirstRefresh)
    {
        this.verifyOnFirstRefresh = verifyOnFirstRefresh;
    }

    public boolean isVerifyOnFirstRefresh()
    {
        return this.verifyOnFirstRefresh;
    }

    /**
     * Sets whether discarded "Others" data is included in summary
     * calculations.
     *
     * @param include
     *            If true, discarded data is still used for summary
     *            calculations.
     */
    void setIncludeDiscardedOthersInSummaryCalculation(boolean include)
    {
        this.includeDiscardedOthersInSummaryCalculation = include;
    }

    public boolean isIncludeDiscardedOthersInSummaryCalculation()
    {
        return this.includeDiscardedOthersInSummaryCalculation;
    }

    /**
     * Sets whether stored procedures are verified on the first refresh.
     *
     * @param verifyStoredProceduresOnFirstRefresh
     *            the new value of the setting.
     */
    void setVerifyStoredProceduresOnFirstRefresh(
            boolean verifyStoredProceduresOnFirstRefresh)
    {
        this.verifyStoredProceduresOnFirstRefresh = verifyStoredProceduresOnFirstRefresh;
    }

    public boolean isVerifyStoredProceduresOnFirstRefresh()
    {
        return this.verifyStoredProceduresOnFirstRefresh;
    }

    public boolean isMaintainPre9Behaviour()
    {
        return this.maintainPre9Behaviour;
    }

    /**
     * @param maintainPre9Behaviour boolean to denote whether old behaviour
     *            should be maintained.
     */
    public void setMaintainPre9Behaviour(boolean maintainPre9Behaviour)
    {
        this.maintainPre9Behaviour = maintainPre9Behaviour;
    }

    /**
     * Sets whether horizontal formatting is enabled.
     * @param enableHorizontalFormatting value.
     */
    public void setEnableHorizontalFormatting(boolean enableHorizontalFormatting)
    {
        this.enableHorizontalFormatting = enableHorizontalFormatting;
    }

    /**
     * Returns whether horizontal formatting is enabled.
     */
    public boolean isEnableHorizontalFormatting()
    {
        return this.enableHorizontalFormatting;
    }

    /**
     * Sets whether "keep group together" is respected on the first page of a
     * section.
     * @param respectKeepGroupTogetherOnFirstPage value.
     */
    public void setRespectKeepGroupTogetherOnFirstPage(boolean respectKeepGroupTogetherOnFirstPage)
    {
        this.respectKeepGroupTogetherOnFirstPage = respectKeepGroupTogetherOnFirstPage;
    }

    /**
     * Returns whether "keep group together" is respected on the first page of
     * a section.
     */
    public boolean isRespectKeepGroupTogetherOnFirstPage()
    {
        return this.respectKeepGroupTogetherOnFirstPage;
    }

    /**
     * Whether field values may be cached, and so be null until fetched; off unless set. Not part of
     * the saved options.
     */
    private boolean fieldCacheEnabled = false;

    public boolean isFieldCacheEnabled()
    {
        return this.fieldCacheEnabled;
    }

    public void setFieldCacheEnabled(boolean fieldCacheEnabled)
    {
        this.fieldCacheEnabled = fieldCacheEnabled;
    }

    /**
     * Whether fields may be sorted on; on unless set. Not part of the saved options.
     */
    private boolean sortingEnabled = true;

    public boolean isSortingEnabled()
    {
        return this.sortingEnabled;
    }

    /**
     * Whether group area pairs may be used; on unless set. Not part of the saved options.
     */
    private boolean groupingEnabled = true;

    public boolean isGroupingEnabled()
    {
        return this.groupingEnabled;
    }

    /**
     * The "use indexes or server for speed" option also lets the server evaluate expressions.
     */
    public boolean isServerEvaluationEnabled()
    {
        return this.useIndexForSpeed;
    }

    void noOp()
    {
    }

    /**
     * Save the ReportOptions into the currently-opened record in the given archive.
     */
    void saveOptions(ITslvOutputRecordArchive oa) throws SaveLoadException,
            ArchiveException
    {
        // The write order is the record layout and must match loadOptions field for field. New
        // fields belong at the end, before the closing tag, because loadOptions reads the tail
        // only while the record still has data.
        oa.writeRecordInfo(352, 1792, 4);
        oa.writeBoolean(this.useIndexForSpeed);
        // A null convertDateTimeType fails here with a NullPointerException.
        oa.writeLength(this.convertDateTimeType.getCode());
        oa.writeBoolean(this.convertDatabaseNullToDefault);
        // the debug mode flag is written twice
        oa.writeBoolean(this.debugMode);
        // Both copies come from the same field, so they always agree when written.
        oa.writeBoolean(this.debugMode);
        oa.writeCount(this.zoomMode);
        oa.writeBoolean(this.caseSensitiveStrings);
        oa.writeBoolean(this.autoArrangeLines);
        oa.writeBoolean(this.createGroupTree);
        oa.writeBoolean(this.cartesianProduct);
        oa.writeBoolean(this.doAsyncQuery);
        oa.writeBoolean(this.selectDistinctRecords);
        oa.writeBoolean(this.browseDistinctRecords);
        oa.writeBoolean(this.verifyOnFirstRefresh);
        oa.writeBoolean(this.convertOtherNullsToDefault);
        oa.writeBoolean(this.verifyStoredProceduresOnFirstRefresh);
        oa.writeBoolean(this.maintainPre9Behaviour);
        // respectKeepGroupTogetherOnFirstPage comes before
        // includeDiscardedOthersInSummaryCalculation. loadOptions must read them in this same
        // order.
        oa.writeBoolean(this.respectKeepGroupTogetherOnFirstPage);
        oa.writeBoolean(this.includeDiscardedOthersInSummaryCalculation);
        oa.writeBoolean(this.enableHorizontalFormatting);
        oa.writeTag(0);
        oa.endRecord();
    }

    /**
     * Load the report's options from the current record in the given archive.
     */
    void loadOptions(ITslvInputRecordArchive ia) throws SaveLoadException,
            ArchiveException
    {
        // The first two arguments are the same as in saveOptions' writeRecordInfo.
        ia.readRecordInfoAt(352, 1792, 103);

        this.useIndexForSpeed = ia.readBoolean();
        this.convertDateTimeType = ConvertDateTimeType.fromCode(ia.readCount());
        this.convertDatabaseNullToDefault = ia.readBoolean();
        // the debug mode flag is stored twice
        this.debugMode = ia.readBoolean();
        // The second copy overwrites the first, so only the later value takes effect.
        this.debugMode = ia.readBoolean();
        this.zoomMode = ia.readUnsignedShort();
        this.caseSensitiveStrings = ia.readBoolean();
        this.autoArrangeLines = ia.readBoolean();
        this.createGroupTree = ia.readBoolean();
        this.cartesianProduct = ia.readBoolean();
        this.doAsyncQuery = ia.readBoolean();
        this.selectDistinctRecords = ia.readBoolean();
        this.browseDistinctRecords = ia.readBoolean();
        this.verifyOnFirstRefresh = ia.readBoolean();

        // the following fields are optional in older records
        this.convertOtherNullsToDefault = false;
        // Each optional field is read only while readRecordSize reports data left. A record that
        // ends early leaves the fallback assigned just above in place.
        if (ia.readRecordSize() > 0)
        {
            this.convertOtherNullsToDefault = ia.readBoolean();
        }

        // This falls back to verifyOnFirstRefresh, which must therefore be read before this line.
        this.verifyStoredProceduresOnFirstRefresh = this.verifyOnFirstRefresh;
        if (ia.readRecordSize() > 0)
        {
            this.verifyStoredProceduresOnFirstRefresh = ia.readBoolean();
        }

        this.maintainPre9Behaviour = false;
        if (ia.readRecordSize() > 0)
        {
            this.maintainPre9Behaviour = ia.readBoolean();
        }

        // Unlike the three fields above, these three are not reset first. When they are absent
        // from the record, the object keeps its current values, which for a new instance are
        // false, true and true.
        if (ia.readRecordSize() > 0)
        {
            this.respectKeepGroupTogetherOnFirstPage = ia.readBoolean();
        }

        if (ia.readRecordSize() > 0)
        {
            this.includeDiscardedOthersInSummaryCalculation = ia.readBoolean();
        }
        
        if (ia.readRecordSize() > 0)
        {
            this.enableHorizontalFormatting = ia.readBoolean();
        }

        if (ia.readRecordSize() > 0)
        {
            // value is read but not used
            ia.readLength();
        }

        ia.endRecord();
    }
}
