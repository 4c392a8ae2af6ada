/*
 * Holds a value copy of a report's options that can be read and changed without touching the
 * report. Most fields have a namesake in ReportOptions and are read from it. The date/time
 * conversion type and the show-all-headers flag come from the report definition itself, and the
 * two save flags come from its document. A description can start from defaults, copy another
 * description, or be filled from an IReportDefinition. equals and hashCode cover every field, so
 * descriptions with the same settings compare equal. ZoomMode is a closed set of three shared
 * instances, so zoom modes compare by reference.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Value Object that describes the report options that are exposed to the
 * public. Equality is by value.
 */
public class ReportOptionsDescription
{
    /**
     * Represents the various zoom modes allowed.
     * 
     */
    public static class ZoomMode
    {
        /**
         * The constructor is private, so the three constants below are the only instances. This is
         * why the description's equals can compare zoom modes with ==.
         */
        private ZoomMode(int modeValue)
        {
            this.modeValue = modeValue;
        }

        /**
         * Returns the numeric value of this zoom mode.
         */
        public int getModeValue()
        {
            return this.modeValue;
        }

        /**
         * Maps 0, 1 and 2 to the shared constants. Any other value, for example 3 or -1, gives
         * null rather than a new instance.
         */
        public static ZoomMode fromValue(int modeValue)
        {
            switch (modeValue)
            {
                case bothSidesValue:
                    return bothSidesMode;
                case oneSideValue:
                    return oneSideMode;
                case fullSizeValue:
                    return fullSizeMode;
                default:
                    return null;
            }
        }

        @Override
        public String toString()
        {
            // Returns the fixed name of the mode; for example, oneSideMode gives fitOneSide. The
            // constants are the only instances and hold 0, 1 or 2, so the default branch is not
            // reached through them.
            switch (this.modeValue)
            {
                case bothSidesValue:
                    return bothSidesName;
                case oneSideValue:
                    return oneSideName;
                case fullSizeValue:
                    return fullSizeName;
                default:
                    CrystalAssert.ASSERT(false, "programming error");
            }
            // Reached only after the assertion in the default branch, if it does not halt
            // execution.
            return null;
        }

        /**
         * The integer zoom value kept by ReportOptions is turned into a mode by matching it
         * against these values in fromValue. Its default of 1 maps to oneSideMode, the same
         * default this class uses.
         */
        public final static int bothSidesValue = 0;

        public final static int oneSideValue = 1;

        public final static int fullSizeValue = 2;

        private int modeValue;

        public final static ZoomMode bothSidesMode = new ZoomMode(
                bothSidesValue);

        public final static ZoomMode oneSideMode = new ZoomMode(oneSideValue);

        public final static ZoomMode fullSizeMode = new ZoomMode(fullSizeValue);

        public final static String bothSidesName = "fitBothSides";

        public final static String oneSideName = "fitOneSide";

        public final static String fullSizeName = "fitFullSize";
    }

    /** Zero-arg constructor (sets all fields to their defaults). */
    public ReportOptionsDescription()
    {
    }

    /**
     * Copy constructor: Construct a new object whose values equal the values of
     * the given reference.
     */
    public ReportOptionsDescription(ReportOptionsDescription ref)
    {
        // Each field is copied by plain assignment, so the zoom mode and date/time type references
        // are shared with ref. A null ref throws NullPointerException on this first access.
        this.convertDatabaseNullToDefault = ref.convertDatabaseNullToDefault;
        this.convertOtherNullsToDefault = ref.convertOtherNullsToDefault;
        this.caseSensitiveStrings = ref.caseSensitiveStrings;
        this.useIndexForSpeed = ref.useIndexForSpeed;
        this.doAsyncQuery = ref.doAsyncQuery;
        this.verifyOnFirstRefresh = ref.verifyOnFirstRefresh;
        this.includeDiscardedOthersInSummaryCalculation = ref.includeDiscardedOthersInSummaryCalculation;        
        this.verifyStoredProceduresOnFirstRefresh = ref.verifyStoredProceduresOnFirstRefresh;
        this.zoomMode = ref.zoomMode;
        this.createGroupTree = ref.createGroupTree;
        this.respectKeepGroupTogetherOnFirstPage = ref.respectKeepGroupTogetherOnFirstPage;
        this.selectDistinctRecords = ref.selectDistinctRecords;
        this.browseDistinctRecords = ref.browseDistinctRecords;
        this.showAllHeadersOnDrillDown = ref.showAllHeadersOnDrillDown;
        this.saveDataWithReport = ref.saveDataWithReport;
        this.saveSummariesWithReport = ref.saveSummariesWithReport;
        this.convertDateTimeType = ref.convertDateTimeType;
        this.debugMode = ref.debugMode;
        this.autoArrangeLines = ref.autoArrangeLines;
        this.cartesianProduct = ref.cartesianProduct;
        this.maintainPre9Behaviour = ref.maintainPre9Behaviour;
        this.enableHorizontalFormatting = ref.enableHorizontalFormatting;
    }

    /**
     * Constructor that pulls values from a ReportDefinition.
     * 
     * @param reportDefinition - ReportDefinition to get values from.
     */
    public ReportOptionsDescription(IReportDefinition reportDefinition)
    {
        // A null definition reaches the assertion, and if execution continues, every field keeps
        // its default.
        if (reportDefinition == null)
        {
            CrystalAssert.ASSERT(false);
            return;
        }
        // The options object is fetched once, and every option getter below reads from it.
        ReportOptions ro = reportDefinition.getReportOptions();
        this.convertDatabaseNullToDefault = ro
                .isConvertDatabaseNullToDefault();
        this.convertOtherNullsToDefault = ro.isConvertOtherNullsToDefault();
        this.caseSensitiveStrings = ro.isCaseSensitiveStrings();
        this.useIndexForSpeed = ro.isUseIndexForSpeed();
        this.doAsyncQuery = ro.isDoAsyncQuery();
        this.verifyOnFirstRefresh = ro.isVerifyOnFirstRefresh();
        this.includeDiscardedOthersInSummaryCalculation = ro.isIncludeDiscardedOthersInSummaryCalculation();
        this.verifyStoredProceduresOnFirstRefresh = ro
                .isVerifyStoredProceduresOnFirstRefresh();
        // A stored zoom value other than 0, 1 or 2 becomes null here, because fromValue returns
        // null for it.
        this.zoomMode = ZoomMode.fromValue(ro.getZoomMode());
        this.createGroupTree = ro.isCreateGroupTree();
        this.respectKeepGroupTogetherOnFirstPage = ro.isRespectKeepGroupTogetherOnFirstPage();
        this.selectDistinctRecords = ro.isSelectDistinctRecords();
        this.browseDistinctRecords = ro.isBrowseDistinctRecords();
        this.debugMode = ro.isDebugMode();
        this.autoArrangeLines = ro.isAutoArrangeLines();
        this.cartesianProduct = ro.isCartesianProduct();
        this.maintainPre9Behaviour = ro.isMaintainPre9Behaviour();
        this.enableHorizontalFormatting = ro.isEnableHorizontalFormatting();

        // These two come from the report definition itself rather than from ReportOptions.
        // showAllHeadersOnDrillDown is taken from getShowAllHeaders.
        this.showAllHeadersOnDrillDown = reportDefinition.getShowAllHeaders();
        this.convertDateTimeType = reportDefinition.getConvertDateTimeType();

        ReportDocument document = reportDefinition.getReportDocument();
        // Without a document, the two save flags keep their false defaults, while all values set
        // above are kept.
        if (document == null)
        {
            CrystalAssert.ASSERT(false);
            return;
        }
        this.saveDataWithReport = document.getSaveDataWithReport();
        this.saveSummariesWithReport = document.getSaveSummariesWithReport();
    }

    /**
     * Object.equals based on the values of all options. Zoom mode and date/time
     * conversion type are compared by reference.
     */
    @Override
    public boolean equals(Object b)
    {
        if (this == b)
        {
            return true;
        }

        // The instanceof test also rejects null. It lets a subclass instance compare equal when
        // every field matches.
        if (!(b instanceof ReportOptionsDescription))
        {
            return false;
        }
        ReportOptionsDescription that = (ReportOptionsDescription) b;
        // Each ZoomMode value has a single shared instance, so equal modes are the same reference,
        // and two descriptions whose zoom modes are both null also match.
        return (this.convertDatabaseNullToDefault == that.convertDatabaseNullToDefault)
                && (this.convertOtherNullsToDefault == that.convertOtherNullsToDefault)
                && (this.caseSensitiveStrings == that.caseSensitiveStrings)
                && (this.useIndexForSpeed == that.useIndexForSpeed)
                && (this.doAsyncQuery == that.doAsyncQuery)
                && (this.verifyOnFirstRefresh == that.verifyOnFirstRefresh)
                && (this.verifyStoredProceduresOnFirstRefresh == that.verifyStoredProceduresOnFirstRefresh)
                && (this.includeDiscardedOthersInSummaryCalculation == that.includeDiscardedOthersInSummaryCalculation) 
                && (this.zoomMode == that.zoomMode)
                && (this.createGroupTree == that.createGroupTree) 
                && (this.respectKeepGroupTogetherOnFirstPage == that.respectKeepGroupTogetherOnFirstPage) 
                && (this.selectDistinctRecords == that.selectDistinctRecords) 
                && (this.browseDistinctRecords == that.browseDistinctRecords) 
                && (this.showAllHeadersOnDrillDown == that.showAllHeadersOnDrillDown) 
                && (this.saveDataWithReport == that.saveDataWithReport) 
                && (this.saveSummariesWithReport == that.saveSummariesWithReport)
                && (this.convertDateTimeType == that.convertDateTimeType)
                && (this.debugMode == that.debugMode)
                && (this.autoArrangeLines == that.autoArrangeLines)
                && (this.cartesianProduct == that.cartesianProduct)
                && (this.maintainPre9Behaviour == that.maintainPre9Behaviour)
                && (this.enableHorizontalFormatting == that.enableHorizontalFormatting);
    }

    /**
     * Object.hashCode() that is based on the values of all options.
     */
    @Override
    public int hashCode()
    {
        // Folds in the same 22 fields that equals compares, multiplying by 37 at each step, so
        // equal descriptions get equal hash codes. A true flag adds 0 and a false flag adds 1. For
        // example, starting from 17, a false convertDatabaseNullToDefault gives 37*17+1 = 630 and
        // a true one gives 629. Later steps may overflow, and int arithmetic simply wraps.
        int result = 17;
        result = 37 * result + (this.convertDatabaseNullToDefault ? 0 : 1);
        result = 37 * result + (this.convertOtherNullsToDefault ? 0 : 1);
        result = 37 * result + (this.caseSensitiveStrings ? 0 : 1);
        result = 37 * result + (this.useIndexForSpeed ? 0 : 1);
        result = 37 * result + (this.doAsyncQuery ? 0 : 1);
        result = 37 * result + (this.verifyOnFirstRefresh ? 0 : 1);
        result = 37 * result + (this.verifyStoredProceduresOnFirstRefresh ? 0 : 1);
        result = 37 * result + (this.includeDiscardedOthersInSummaryCalculation ? 0 : 1); 
        // A null zoom mode contributes -1, which keeps it apart from the real modes 0, 1 and 2 and
        // avoids calling a method on null.
        result = 37 * result + (this.zoomMode == null ? -1 : this.zoomMode.getModeValue());
        result = 37 * result + (this.createGroupTree ? 0 : 1);
        result = 37 * result + (this.respectKeepGroupTogetherOnFirstPage ? 0 : 1);
        result = 37 * result + (this.selectDistinctRecords ? 0 : 1);
        result = 37 * result + (this.browseDistinctRecords ? 0 : 1);
        result = 37 * result + (this.showAllHeadersOnDrillDown ? 0 : 1);
        result = 37 * result + (this.saveDataWithReport ? 0 : 1);
        result = 37 * result + (this.saveSummariesWithReport ? 0 : 1);
        result = 37 * result + (this.debugMode ? 0 : 1);
        result = 37 * result + (this.autoArrangeLines ? 0 : 1);
        result = 37 * result + (this.cartesianProduct ? 0 : 1);
        result = 37 * result + (this.maintainPre9Behaviour ? 0 : 1);
        result = 37 * result + (this.enableHorizontalFormatting ? 0 : 1);
        // A null date/time type contributes 0. Equal references give equal hash codes, which
        // agrees with the reference comparison in equals.
        result = 37 * result + (this.convertDateTimeType == null ? 0 : this.convertDateTimeType.hashCode());
        return result;
    }

    public boolean isDebugMode()
    {
        return this.debugMode;
    }

    public void setDebugMode(boolean dm)
    {
        this.debugMode = dm;
    }

    public boolean isAutoArrangeLines()
    {
        return this.autoArrangeLines;
    }

    public void setAutoArrangeLines(boolean aal)
    {
        this.autoArrangeLines = aal;
    }

    public boolean isMaintainPre9Behaviour()
    {
        return this.maintainPre9Behaviour;
    }
    
    public void setMaintainPre9Behaviour(boolean maintain)
    {
        this.maintainPre9Behaviour = maintain;
    }
    
    public boolean isBrowseDistinctRecords()
    {
        return this.browseDistinctRecords;
    }

    public void setBrowseDistinctRecords(boolean bdr)
    {
        this.browseDistinctRecords = bdr;
    }

    public boolean isCartesianProduct()
    {
        return this.cartesianProduct;
    }

    public void setCartesianProduct(boolean cp)
    {
        this.cartesianProduct = cp;
    }

    public boolean isCaseSensitiveStrings()
    {
        return this.caseSensitiveStrings;
    }

    public void setCaseSensitiveStrings(boolean css)
    {
        this.caseSensitiveStrings = css;
    }

    public boolean isConvertDatabaseNullToDefault()
    {
        return this.convertDatabaseNullToDefault;
    }

    public void setConvertDatabaseNullToDefault(boolean cdntd)
    {
        this.convertDatabaseNullToDefault = cdntd;
    }

    public ConvertDateTimeType getConvertDateTimeType()
    {
        return this.convertDateTimeType;
    }

    public void setConvertDateTimeType(
            ConvertDateTimeType convertDateTimeType)
    {
        this.convertDateTimeType = convertDateTimeType;
    }

    public boolean isConvertOtherNullsToDefault()
    {
        return this.convertOtherNullsToDefault;
    }

    public void setConvertOtherNullsToDefault(boolean convertOtherNullsToDefault)
    {
        this.convertOtherNullsToDefault = convertOtherNullsToDefault;
    }

    public boolean isCreateGroupTree()
    {
        return this.createGroupTree;
    }

    public void setCreateGroupTree(boolean createGroupTree)
    {
        this.createGroupTree = createGroupTree;
    }

    public boolean isDoAsyncQuery()
    {
        return this.doAsyncQuery;
    }

    public void setDoAsyncQuery(boolean doAsyncQuery)
    {
        this.doAsyncQuery = doAsyncQuery;
    }

    public boolean isEnableHorizontalFormatting()
    {
        return this.enableHorizontalFormatting;
    }
    
    public void setEnableHorizontalFormatting(boolean ehf)
    {
        this.enableHorizontalFormatting = ehf;
    }

    public boolean isIncludeDiscardedOthersInSummaryCalculation()
    {
        return includeDiscardedOthersInSummaryCalculation;
    }
    
    public void setIncludeDiscardedOthersInSummaryCalculation(boolean value)
    {
        includeDiscardedOthersInSummaryCalculation = value;
    }
    
    public boolean isRespectKeepGroupTogetherOnFirstPage()
    {
        return this.respectKeepGroupTogetherOnFirstPage;
    }
    
    public void setRespectKeepGroupTogetherOnFirstPage(boolean value)
    {
        this.respectKeepGroupTogetherOnFirstPage = value;
    }
    
    public boolean isSelectDistinctRecords()
    {
        return this.selectDistinctRecords;
    }

    public void setSelectDistinctRecords(boolean s)
    {
        this.selectDistinctRecords = s;
    }

    /**
     * The IReportDefinition constructor fills this flag from the definition's getShowAllHeaders,
     * not from ReportOptions.
     */
    public boolean isShowAllHeadersOnDrillDown()
    {
        return this.showAllHeadersOnDrillDown;
    }

    public void setShowAllHeadersOnDrillDown(boolean showAllHeadersOnDrillDown)
    {
        this.showAllHeadersOnDrillDown = showAllHeadersOnDrillDown;
    }

    public boolean isUseIndexForSpeed()
    {
        return this.useIndexForSpeed;
    }

    public void setUseIndexForSpeed(boolean useIndexForSpeed)
    {
        this.useIndexForSpeed = useIndexForSpeed;
    }

    public boolean isVerifyOnFirstRefresh()
    {
        return this.verifyOnFirstRefresh;
    }

    public void setVerifyOnFirstRefresh(boolean verifyOnFirstRefresh)
    {
        this.verifyOnFirstRefresh = verifyOnFirstRefresh;
    }

    public boolean isVerifyStoredProceduresOnFirstRefresh()
    {
        return this.verifyStoredProceduresOnFirstRefresh;
    }

    public void setVerifyStoredProceduresOnFirstRefresh(
            boolean verifyStoredProceduresOnFirstRefresh)
    {
        this.verifyStoredProceduresOnFirstRefresh = verifyStoredProceduresOnFirstRefresh;
    }

    /**
     * Returns the ZoomMode for this report if initially opened.
     */
    public ZoomMode getZoomMode()
    {
        return this.zoomMode;
    }

    /**
     * Null is accepted here; equals, hashCode and toString all tolerate a null zoom mode.
     */
    public void setZoomMode(ZoomMode zoomMode)
    {
        this.zoomMode = zoomMode;
    }

    /**
     * Neither save flag exists in ReportOptions; the IReportDefinition constructor reads both from
     * the report document.
     */
    public boolean isSaveDataWithReport()
    {
        return this.saveDataWithReport;
    }

    public void setSaveDataWithReport(boolean saveDataWithReport)
    {
        this.saveDataWithReport = saveDataWithReport;
    }

    public boolean isSaveSummariesWithReport()
    {
        return this.saveSummariesWithReport;
    }

    public void setSaveSummariesWithReport(boolean saveSummariesWithReport)
    {
        this.saveSummariesWithReport = saveSummariesWithReport;
    }

    @Override
    public String toString()
    {
        // Lists all 22 fields, each inside angle brackets. The zoom mode prints through
        // ZoomMode.toString, for example fitOneSide, or as null when it is unset.
        return "ReportOptionsDescription:<caseSensitiveStrings="
                + this.caseSensitiveStrings + ">"
                + "<convertDatabaseNullToDefault="
                + this.convertDatabaseNullToDefault + ">"
                + "<convertOtherNullsToDefault="
                + this.convertOtherNullsToDefault + ">"
                + "<createGroupTree=" + this.createGroupTree + ">"
                + "<doAsyncQuery=" + this.doAsyncQuery + ">"
                + "<includeDiscardedOthersInSummaryCalculation=" + this.includeDiscardedOthersInSummaryCalculation + ">"
                + "<respectKeepGroupTogetherOnFirstPage=" + this.respectKeepGroupTogetherOnFirstPage + ">"
                + "<saveDataWithReport=" + this.saveDataWithReport + ">"
                + "<saveSummariesWithReport" + this.saveSummariesWithReport +">"
                + "<selectDistinctRecords=" + this.selectDistinctRecords + ">"
                + "<browseDistinctRecords=" + this.browseDistinctRecords + ">"
                + "<showAllHeadersOnDrillDown="
                + this.showAllHeadersOnDrillDown + ">" + "<useIndexForSpeed="
                + this.useIndexForSpeed + ">" + "<verifyOnFirstRefresh="
                + this.verifyOnFirstRefresh + ">"
                + "<verifyStoredProceduresOnFirstRefresh="
                + this.verifyStoredProceduresOnFirstRefresh + ">"
                + "<zoomMode=" + this.zoomMode + ">"
                + "<convertDateTimeType=" + this.convertDateTimeType + ">"
                + "<debugMode =" + this.debugMode + ">"
                + "<autoArrangeLines =" + this.autoArrangeLines + ">"
                + "<cartesianProduct =" + this.cartesianProduct + ">"
                + "<maintainPre9Behaviour =" + this.maintainPre9Behaviour + ">"
                + "<enableHorizontalFormatting =" + this.enableHorizontalFormatting + ">";
    }

    /**
     * The defaults here have the same values as a newly constructed ReportOptions, so the zero-arg
     * constructor describes those options. The zoom default oneSideMode corresponds to its stored
     * value 1.
     */
    private boolean debugMode = true;

    private boolean maintainPre9Behaviour = false;    

    private boolean convertDatabaseNullToDefault = false;

    private boolean convertOtherNullsToDefault = false;

    private boolean caseSensitiveStrings = false;

    private boolean useIndexForSpeed = true;

    private boolean cartesianProduct = false;

    private boolean doAsyncQuery = false;

    private boolean selectDistinctRecords = false;

    private boolean browseDistinctRecords = true;

    private ConvertDateTimeType convertDateTimeType = ConvertDateTimeType.TIME_ONLY;

    private boolean verifyOnFirstRefresh = true;

    private boolean verifyStoredProceduresOnFirstRefresh = true;
    
    private boolean includeDiscardedOthersInSummaryCalculation = true;

    private boolean autoArrangeLines = false;

    /**
     * This field can become null through fromValue in the IReportDefinition constructor or through
     * setZoomMode.
     */
    private ZoomMode zoomMode = ZoomMode.oneSideMode;

    private boolean createGroupTree = true;

    private boolean enableHorizontalFormatting = true; 
    
    private boolean respectKeepGroupTogetherOnFirstPage = false;

    /**
     * This flag and the two save flags below have no counterpart in ReportOptions, and they stay
     * false unless they are set or filled from a definition and its document.
     */
    private boolean showAllHeadersOnDrillDown = false;

    private boolean saveDataWithReport = false;

    private boolean saveSummariesWithReport = false;

}
