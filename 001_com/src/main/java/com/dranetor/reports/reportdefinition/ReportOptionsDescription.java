/*
 * Builds a detached snapshot of a report's options for comparison. Most values are read from the
 * definition's ReportOptions, a few from the definition itself or its report document, or all are
 * copied from another snapshot. No reference to the definition or document is kept, so setters
 * change only the snapshot and later edits to the report do not show in it. equals and hashCode
 * take in every field, so two snapshots can be compared to tell whether any option differs. The
 * nested ZoomMode turns the int zoom code that ReportOptions stores into one of three shared
 * instances, so zoom modes can be compared by reference.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.dranetor.reports.common.EqualsUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * This class is a description of the ReportOptions of a report definition.
 */
public class ReportOptionsDescription {

    /**
     * Wraps an int zoom code. The constructor is private and is called only for the three
     * constants below, so every ZoomMode in use is one of them. Two modes are therefore equal
     * exactly when the references are the same, which equals in the outer class relies on.
     */
    public static class ZoomMode
    {
        /**
         * These codes are the form ReportOptions keeps in its int zoomMode and writes to the
         * archive as a 16-bit value. fromValue maps a code to a shared instance, and getValue maps
         * it back.
         */
        public static final int fullSize = 2;
        public static final int oneSide = 1;
        public static final int bothSides = 0;
        /**
         * Shared instances handed out by fromValue instead of new objects; a description's
         * zoomMode is always one of these or null.
         */
        public static final ZoomMode fullSizeMode = new ZoomMode(fullSize);
        public static final ZoomMode oneSideMode = new ZoomMode(oneSide);
        public static final ZoomMode bothSidesMode = new ZoomMode(bothSides);
        /**
         * toString returns one of these three names for a recognised code, e.g. fitOneSide for
         * code 1.
         */
        public static final String fitBothSidesName = "fitBothSides";
        public static final String fitOneSideName = "fitOneSide";
        public static final String fitFullSizeName = "fitFullSize";

        /**
         * Set only by the constructor and never changed afterwards, since no member writes it.
         */
        private int value;

        private ZoomMode(int val)
        {
            this.value = val;
        }

        public int getValue()
        {
            // Returns the int code, which hashCode of the outer class adds in directly.
            return value;
        }

        /**
         * Given the int flag used to indicate the zoom mode, return the ZoomMode object.
         * If the value passed in is invalid, then return null.
         * @param value the int value to convert to ZoomMode.
         * @return the ZoomMode represented by 'value'; null if the input is invalid
         */
        public static ZoomMode fromValue(int value)
        {
            // Starts as null so that a code with no matching case returns null. For example
            // fromValue(3) or fromValue(-1) gives null, and the definition constructor then stores
            // a null zoomMode.
            ZoomMode zm = null;
            switch(value)
            {
                // The case labels are the int constants, so each known code picks its shared
                // instance, e.g. 0 picks bothSidesMode.
                case fullSize :
                    zm = fullSizeMode;
                    break;
                case oneSide :
                    zm = oneSideMode;
                    break;
                case bothSides :
                    zm = bothSidesMode;
                    break;
            }

            return zm;
        }

        //String Representation of Zoom
        @Override
        public String toString()
        {
            String zoomModeStr;
            // Chooses the name by the int code, e.g. value 2 gives fitFullSize.
            switch (value)
            {
                case fullSize:
                    zoomModeStr = fitFullSizeName;
                    break;
                case oneSide  :
                    zoomModeStr = fitOneSideName;
                    break;
                case bothSides:
                    zoomModeStr = fitBothSidesName;
                    break;
                // None of the three constants, the only instances the private constructor makes,
                // leads here; otherwise the assertion call runs before the null result.
                default :
                    CrystalAssert.ASSERT(false, "programming error");
                    zoomModeStr = null; //return a null string if zoom mode is not recognised.
                    break;
            }
            return zoomModeStr;
        }
    }

    private boolean  debugMode = true;
    private boolean maintainPre9Behaviour = false;
    private boolean forceRegenSelection = false;
    private boolean forceRegenGroups = false;
    private boolean forceRegenFormulas = false;
    private boolean forceRegenSorting = false;
    private boolean forceRegenSummaries = false;
    private boolean  convertDatabaseNullToDefault = false;
    private boolean  convertOtherNullsToDefault = false;
    private boolean caseSensitiveStrings = false;
    private boolean  useIndexForSpeed = true;
    private boolean cartesianProduct = false;
    private boolean doAsyncQuery = false;
    private boolean selectDistinctRecords = false;
    private boolean browseDistinctRecords = true;
    private ConvertDateTimeType convertDateTimeType = ConvertDateTimeType.keepDateTimeType;
    /**
     * Both verify flags start true here, while ReportOptions starts verifyOnFirstRefresh and
     * verifyStoredProceduresOnFirstRefresh as false. A description from the no-argument
     * constructor therefore need not equal one built from options still at the ReportOptions
     * defaults.
     */
    private boolean verifyOnFirstRefresh = true;
    private boolean verifyStoredProceduresOnFirstRefresh = true;
    private boolean includeDiscardedOthersInSummaryCalculation = true;
    private boolean autoArrangeLines = false;
    /**
     * Holds a shared ZoomMode or null. Null appears when the definition's int code matches none of
     * fromValue's cases or when a caller sets it; hashCode, equals and toString all accept it.
     */
    private ZoomMode zoomMode = ZoomMode.oneSideMode;
    private boolean createGroupTree = true;
    private boolean enableHorizontalFormatting = true;
    private boolean respectKeepGroupTogetherOnFirstPage = false;
    /**
     * These four are not ReportOptions options: the definition constructor reads the first and
     * last from the definition and the middle two from its report document.
     */
    private boolean showAllHeadersOnDrillDown = false;
    private boolean saveDataWithReport = false;
    private boolean saveSummariesWithReport = false;
    private boolean suppressPrintingIfNoRecordsSelected = false;
    /**
     * alwaysSortLocally and showTriggeredAlerts come from the report definition; the other five
     * from ReportOptions.
     */
    private boolean alwaysSortLocally = false;
    private boolean showTriggeredAlerts = false;
    private boolean promptForHyperlinks = true;
    private boolean includeDynamicRRIActions = false;
    private boolean showDynamicColumns = true;
    private boolean useCRPromptOrderForDataParameters = false;
    private boolean disableReportValidation = false;



    /**
     * Creates a default <code>ReportOptionsDescription</code> object.
     */
    public ReportOptionsDescription() {}


    /**
     * Creates a copy of <code>options</code>
     */
    public ReportOptionsDescription(ReportOptionsDescription options) {
        // Copy over ReportOptions
        this.convertDatabaseNullToDefault = options.convertDatabaseNullToDefault;
        // Reads fields directly from options and shares its ZoomMode instance, so the copy equals
        // the source; a null options throws NullPointerException at this first access.
        this.convertOtherNullsToDefault = options.convertOtherNullsToDefault;
        this.caseSensitiveStrings = options.caseSensitiveStrings;
        this.useIndexForSpeed = options.useIndexForSpeed;
        this.doAsyncQuery = options.doAsyncQuery;
        this.verifyOnFirstRefresh = options.verifyOnFirstRefresh;
        this.verifyStoredProceduresOnFirstRefresh = options.verifyStoredProceduresOnFirstRefresh;
        this.includeDiscardedOthersInSummaryCalculation = options.includeDiscardedOthersInSummaryCalculation;
        this.zoomMode = options.zoomMode;
        this.createGroupTree = options.createGroupTree;
        this.respectKeepGroupTogetherOnFirstPage = options.respectKeepGroupTogetherOnFirstPage;
        this.selectDistinctRecords = options.selectDistinctRecords;
        this.browseDistinctRecords = options.browseDistinctRecords;
        this.convertDateTimeType = options.convertDateTimeType;
        this.showAllHeadersOnDrillDown = options.showAllHeadersOnDrillDown;
        this.saveDataWithReport = options.saveDataWithReport;
        this.saveSummariesWithReport = options.saveSummariesWithReport;
        this.debugMode = options.debugMode;
        this.autoArrangeLines = options.autoArrangeLines;
        this.cartesianProduct = options.cartesianProduct;
        this.maintainPre9Behaviour = options.maintainPre9Behaviour;
        this.enableHorizontalFormatting = options.enableHorizontalFormatting;
        this.forceRegenFormulas = options.forceRegenFormulas;
        this.forceRegenSelection = options.forceRegenSelection;
        this.forceRegenGroups = options.forceRegenGroups;
        this.forceRegenSorting = options.forceRegenSorting;
        this.forceRegenSummaries = options.forceRegenSummaries;

        // The fields that do not come from ReportOptions are copied as well; leaving any of them
        // out would make the copy unequal to its source, since equals compares them all.
        this.suppressPrintingIfNoRecordsSelected = options.suppressPrintingIfNoRecordsSelected;
        this.alwaysSortLocally = options.alwaysSortLocally;
        this.showTriggeredAlerts = options.showTriggeredAlerts;
        this.promptForHyperlinks = options.promptForHyperlinks;
        this.includeDynamicRRIActions = options.includeDynamicRRIActions;
        this.showDynamicColumns = options.showDynamicColumns;
        this.useCRPromptOrderForDataParameters = options.useCRPromptOrderForDataParameters;
        this.disableReportValidation = options.disableReportValidation;

    }

    /**
     * Creates the description of the report options associated
     * with <code>definition</code>.
     * @param definition the report options associated
     * with <code>definition</code> will be described in this object.
     */
    public ReportOptionsDescription(IReportDefinition definition) {

        // After the assertion call the constructor returns, so every field keeps its declared
        // default, e.g. useIndexForSpeed true and zoomMode oneSideMode.
        if (definition == null)
        {
            CrystalAssert.ASSERT(false);
            return;
        }
        // Each value is copied out once here; the snapshot does not follow later changes made to
        // these options.
        ReportOptions options = definition.getReportOptions();

        // Copy over ReportOptions
        this.convertDatabaseNullToDefault = options.getConvertDatabaseNullToDefault();
        this.convertOtherNullsToDefault = options.getConvertOtherNullsToDefault();
        this.caseSensitiveStrings = options.getCaseSensitiveStrings();
        this.useIndexForSpeed = options.getUseIndexForSpeed();
        this.doAsyncQuery = options.getDoAsyncQuery();
        this.verifyOnFirstRefresh = options.getVerifyOnFirstRefresh();
        this.verifyStoredProceduresOnFirstRefresh = options.getVerifyStoredProceduresOnFirstRefresh();
        this.includeDiscardedOthersInSummaryCalculation = options.getIncludeDiscardedOthersInSummaryCalculation();
        // Translates the int code. A code outside 0, 1 and 2, such as 5 read back from an archive
        // by ReportOptions.load, becomes a null zoomMode.
        this.zoomMode = ZoomMode.fromValue(options.getZoomMode());
        this.createGroupTree = options.getCreateGroupTree();
        this.respectKeepGroupTogetherOnFirstPage = options.getRespectKeepGroupTogetherOnFirstPage();
        this.selectDistinctRecords = options.getSelectDistinctRecords();
        this.browseDistinctRecords = options.getBrowseDistinctRecords();
        this.debugMode = options.getDebugMode();
        this.autoArrangeLines = options.getAutoArrangeLines();
        this.cartesianProduct = options.getCartesianProduct();
        this.maintainPre9Behaviour = options.getMaintainPre9Behaviour();
        this.enableHorizontalFormatting = options.getEnableHorizontalFormatting();
        this.convertDateTimeType = options.getConvertDateTimeType();

        // The definition itself supplies these two: isSuppressed feeds
        // suppressPrintingIfNoRecordsSelected and isPrintSuppressed feeds
        // showAllHeadersOnDrillDown.
        this.suppressPrintingIfNoRecordsSelected = definition.isSuppressed();
        this.showAllHeadersOnDrillDown = definition.isPrintSuppressed();

        // The remaining ReportOptions values, including the five force-regeneration flags, are
        // read before the document check below, so they are set even when the document turns out
        // to be null.
        this.forceRegenFormulas = options.getForceRegenFormulas();
        this.forceRegenGroups = options.getForceRegenGroups();
        this.forceRegenSelection = options.getForceRegenSelection();
        this.forceRegenSorting = options.getForceRegenSorting();
        this.forceRegenSummaries = options.getForceRegenSummaries();
        this.promptForHyperlinks = options.getPromptForHyperlinks();
        this.includeDynamicRRIActions = options.getIncludeDynamicRRIActions();
        this.showDynamicColumns = options.getShowDynamicColumns();
        this.useCRPromptOrderForDataParameters = options.getUseCRPromptOrderForDataParameters();
        this.disableReportValidation = options.getDisableReportValidationOption();
        // Only a ReportDefinitionModel supplies these two; any other IReportDefinition leaves them
        // false.
        if (definition instanceof ReportDefinitionModel)
        {
            this.alwaysSortLocally = ((ReportDefinitionModel) definition).getAlwaysSortLocally();
            this.showTriggeredAlerts = ((ReportDefinitionModel) definition).getShowTriggeredAlerts();
        }

        // Checked last, so a null document leaves only saveDataWithReport and
        // saveSummariesWithReport at their false defaults, while every other field already
        // reflects the definition.
        ReportDocument doc = definition.getReportDocument();

        if (doc == null)
        {
            CrystalAssert.ASSERT(false);
            return;
        }

        this.saveDataWithReport = doc.isDataAccessEnabled();
        this.saveSummariesWithReport = doc.hasSavedDataFlag();
    }

    /**
     * Compares every field, with zoomMode and convertDateTimeType compared by reference. For
     * zoomMode this matches value comparison because only the shared instances exist, and two
     * nulls match. A new field must be added here, to hashCode, to both copying constructors and
     * to toString; otherwise snapshots that differ in it would compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false; an instance of a subclass
        // passes this check.
        if (!(obj instanceof ReportOptionsDescription))
        {
            return false;
        }

        ReportOptionsDescription other = (ReportOptionsDescription) obj;
        return this.convertDatabaseNullToDefault == other.convertDatabaseNullToDefault
               && this.convertOtherNullsToDefault == other.convertOtherNullsToDefault
               && this.caseSensitiveStrings == other.caseSensitiveStrings
               && this.useIndexForSpeed == other.useIndexForSpeed
               && this.doAsyncQuery == other.doAsyncQuery
               && this.verifyOnFirstRefresh == other.verifyOnFirstRefresh
               && this.verifyStoredProceduresOnFirstRefresh == other.verifyStoredProceduresOnFirstRefresh
               && this.includeDiscardedOthersInSummaryCalculation == other.includeDiscardedOthersInSummaryCalculation
               && this.zoomMode == other.zoomMode
               && this.createGroupTree == other.createGroupTree
               && this.respectKeepGroupTogetherOnFirstPage == other.respectKeepGroupTogetherOnFirstPage
               && this.selectDistinctRecords == other.selectDistinctRecords
               && this.browseDistinctRecords == other.browseDistinctRecords
               && this.convertDateTimeType == other.convertDateTimeType
               && this.debugMode == other.debugMode
               && this.autoArrangeLines == other.autoArrangeLines
               && this.cartesianProduct == other.cartesianProduct
               && this.maintainPre9Behaviour == other.maintainPre9Behaviour
               && this.enableHorizontalFormatting == other.enableHorizontalFormatting

               && this.showAllHeadersOnDrillDown == other.showAllHeadersOnDrillDown
               && this.saveDataWithReport == other.saveDataWithReport
               && this.saveSummariesWithReport == other.saveSummariesWithReport

               && this.suppressPrintingIfNoRecordsSelected == other.suppressPrintingIfNoRecordsSelected
               && this.forceRegenFormulas == other.forceRegenFormulas
               && this.forceRegenSorting == other.forceRegenSorting
               && this.forceRegenSelection == other.forceRegenSelection
               && this.forceRegenGroups == other.forceRegenGroups
               && this.forceRegenSummaries == other.forceRegenSummaries
               && this.alwaysSortLocally == other.alwaysSortLocally
               && this.showTriggeredAlerts == other.showTriggeredAlerts
               && this.promptForHyperlinks == other.promptForHyperlinks
               && this.includeDynamicRRIActions == other.includeDynamicRRIActions
               && this.showDynamicColumns == other.showDynamicColumns
               && this.useCRPromptOrderForDataParameters == other.useCRPromptOrderForDataParameters
               && this.disableReportValidation == other.disableReportValidation;
    }

    /**
     * Starts at 17 and, for each field, multiplies by 37 and adds that field's part, with true
     * counting 0 and false 1. Every field mixed in is also compared by equals, so equal snapshots
     * always get the same hash. Example: with both null-conversion flags false, the first steps
     * give 17*37+1 = 630, then 630*37+1 = 23311. Later steps overflow int and wrap, as Java int
     * arithmetic does.
     */
    @Override
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + (this.convertDatabaseNullToDefault  ? 0 : 1);
        result = 37 * result + (this.convertOtherNullsToDefault  ? 0 : 1);
        result = 37 * result + (this.caseSensitiveStrings ? 0 : 1);
        result = 37 * result + (this.useIndexForSpeed ? 0 : 1);
        result = 37 * result + (this.doAsyncQuery ? 0 : 1);
        result = 37 * result + (this.verifyOnFirstRefresh ? 0 : 1);
        result = 37 * result + (this.verifyStoredProceduresOnFirstRefresh ? 0 : 1);
        result = 37 * result + (this.includeDiscardedOthersInSummaryCalculation ? 0 : 1);
        // A null zoomMode adds -1, and a set mode adds its code 0, 1 or 2; this agrees with equals
        // because each code has exactly one shared instance.
        result = 37 * result + (this.zoomMode == null ? -1 : this.zoomMode.getValue());
        result = 37 * result + (this.createGroupTree ? 0 : 1);
        result = 37 * result + (this.respectKeepGroupTogetherOnFirstPage ? 0 : 1);
        result = 37 * result + (this.selectDistinctRecords ? 0 : 1);
        result = 37 * result + (this.browseDistinctRecords ? 0 : 1);
        // Equal snapshots hold the identical convertDateTimeType reference, so this call gives
        // them the same part whatever EqualsUtil computes.
        result = 37 * result + EqualsUtil.getHashCode(this.convertDateTimeType);
        result = 37 * result + (this.showAllHeadersOnDrillDown ? 0 : 1);
        result = 37 * result + (this.saveDataWithReport ? 0 : 1);
        result = 37 * result + (this.saveSummariesWithReport ? 0 : 1);
        result = 37 * result + (this.debugMode ? 0 : 1);
        result = 37 * result + (this.autoArrangeLines ? 0 : 1);
        result = 37 * result + (this.cartesianProduct ? 0 : 1);
        result = 37 * result + (this.maintainPre9Behaviour ? 0 : 1);
        result = 37 * result + (this.enableHorizontalFormatting ? 0 : 1);
        // Hashed a second time, again through EqualsUtil.
        result = 37 * result + EqualsUtil.getHashCode(this.convertDateTimeType);

        // Reordering these steps changes the hash values produced but not which snapshots are
        // equal.
        result = 37 * result + (this.suppressPrintingIfNoRecordsSelected ? 0 : 1);
        result = 37 * result + (this.forceRegenFormulas ? 0 : 1);
        result = 37 * result + (this.forceRegenGroups ? 0 : 1);
        result = 37 * result + (this.forceRegenSelection ? 0 : 1);
        result = 37 * result + (this.forceRegenSorting ? 0 : 1);
        result = 37 * result + (this.forceRegenSummaries ? 0 : 1);
        result = 37 * result + (this.alwaysSortLocally ? 0 : 1);
        result = 37 * result + (this.showTriggeredAlerts ? 0 : 1);
        result = 37 * result + (this.promptForHyperlinks ? 0 : 1);
        result = 37 * result + (this.includeDynamicRRIActions ? 0 : 1);
        result = 37 * result + (this.showDynamicColumns ? 0 : 1);
        result = 37 * result + (this.useCRPromptOrderForDataParameters ? 0 : 1);
        result = 37 * result + (this.disableReportValidation ? 0 : 1);

        return result;
    }

    public boolean getDebugMode() {
        return this.debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Returns whether objects should be automatically laid out
     * to line up vertically or horizontally.
     * @return <code>true</code> indicates line up the objects automatically.
     */
    public boolean getAutoArrangeLines(){
        return autoArrangeLines;
    }

    /**
     * Sets whether objects should be automatically laid out
     * to line up vertically or horizontally.
     * @param autoArrangeLines <code>true</code> indicates line up the objects automatically.
     */
    public void setAutoArrangeLines(boolean autoArrangeLines){
        this.autoArrangeLines = autoArrangeLines;
    }

    public boolean getMaintainPre9Behaviour() {
        return this.maintainPre9Behaviour;
    }

    public void setMaintainPre9Behaviour(boolean maintainPre9Behaviour) {
        this.maintainPre9Behaviour = maintainPre9Behaviour;
    }

    public boolean getBrowseDistinctRecords() {
        return this.browseDistinctRecords;
    }

    public void setBrowseDistinctRecords(boolean browseDistinctRecords) {
        this.browseDistinctRecords = browseDistinctRecords;
    }

    public boolean getCartesianProduct() {
        return this.cartesianProduct;
    }

    public void setCartesianProduct(boolean cartesianProduct) {
        this.cartesianProduct = cartesianProduct;
    }

    public void setForceRegenFormulas(boolean forceRegenFormulas) {
        this.forceRegenFormulas = forceRegenFormulas;
    }

    /**
     * Returns whether to force regeneration of summaries.
     * @return whether to force regeneration of summaries
     */
    public boolean getForceRegenSummaries() {
        return forceRegenSummaries;
    }

    public boolean getSelectDistinctRecords() {
        return this.selectDistinctRecords;
    }

    public void setSelectDistinctRecords(boolean selectADistinctRecords) {
        this.selectDistinctRecords = selectADistinctRecords;
    }

    /**
     * Getter for forceRegenFormulas. The class has no getForceRegenFormulas, so this
     * Value-suffixed name is the only way to read the flag.
     */
    public boolean getForceRegenFormulasValue() {
        return this.forceRegenFormulas;
    }

    public void setForceRegenGroups(boolean forceRegenGroups) {
            this.forceRegenGroups = forceRegenGroups;
    }




    /**
     * Sets whether to force regeneration of sorts.
     * @param forceRegenSorting
     */
   public void setForceRegenSorting(boolean forceRegenSorting){
        this.forceRegenSorting = forceRegenSorting;
    }

   public boolean getForceRegenSorting(){
       return forceRegenSorting;
   }

    /**
     * Changes only this snapshot; the report document's data-access state it was read from is left
     * as it was.
     */
    public void setSaveDataWithReport(boolean saveDataWithReport) {
        this.saveDataWithReport = saveDataWithReport;
    }

    public boolean getForceRegenGroups() {
        return this.forceRegenGroups;
    }

    public void setForceRegenSelection(boolean forceRegenSelection) {
        this.forceRegenSelection = forceRegenSelection;
    }

    public boolean getForceRegenSelection() {
        return this.forceRegenSelection;
    }

    public void setShowAllHeadersOnDrillDown(boolean showAllHeadersOnDrillDown) {
        this.showAllHeadersOnDrillDown = showAllHeadersOnDrillDown;
    }

    public boolean getCaseSensitiveStrings() {
        return this.caseSensitiveStrings;
    }

    /**
     * Stores only the flag. ReportOptions.setCaseSensitiveStrings also switches its
     * StringComparisonMethod, but this snapshot keeps no comparison method to update.
     */
    public void setCaseSensitiveStrings(boolean caseSensitiveStrings) {
        this.caseSensitiveStrings = caseSensitiveStrings;
    }

    public void setConvertDatabaseNullToDefault(boolean convertDatabaseNullToDefault) {
        this.convertDatabaseNullToDefault = convertDatabaseNullToDefault;
    }



    public boolean getConvertOtherNullsToDefault()
    {
        return convertOtherNullsToDefault;
    }

    public boolean getConvertDatabaseNullToDefault() {
        return this.convertDatabaseNullToDefault;
    }

    public void setConvertOtherNullsToDefault(boolean convertOtherNullsToDefault) {
        this.convertOtherNullsToDefault = convertOtherNullsToDefault;
    }

    public void setCreateGroupTree(boolean createGroupTree) {
        this.createGroupTree = createGroupTree;
    }

    /**
     * Returns how to handle {@link java.util.Date } values when reading them from the reports selected data source records.
     * Defaults to <code>ConvertDateTimeType.keepDateTimeType</code> .
     *
     * @return The <code>ConvertDateTimeType</code> value that specifies how to handle date kinds when reading date data.
     */
    public ConvertDateTimeType getConvertDateTimeType() {
        return convertDateTimeType;
    }

    /**
     * Sets how to handle {@link java.util.Date } values when reading them from the reports selected data source records.
     *
     * @param convertDateTimeType The <code>ConvertDateTimeType</code> value representing how to handle the date kinds when reading date data
     */
    public void setConvertDateTimeType(ConvertDateTimeType convertDateTimeType) {
        // Accepts null; equals compares by reference, so a null type then matches only another
        // null.
        this.convertDateTimeType = convertDateTimeType;
    }

    public boolean getVerifyOnFirstRefresh() {
        return this.verifyOnFirstRefresh;
    }

    public void setUseIndexForSpeed(boolean useIndexForSpeed) {
        this.useIndexForSpeed = useIndexForSpeed;
    }

    /**
     * Getter for createGroupTree under this name; the class has no getCreateGroupTree.
     */
    public boolean getCreateGroupTreeValue() {
        return this.createGroupTree;

    }

    public void setDoAsyncQuery(boolean doAsyncQuery) {
        this.doAsyncQuery = doAsyncQuery;
    }

    public boolean getDoAsyncQuery() {
        return this.doAsyncQuery;
    }

    /**
     * Sets whether the engine should perform horizontal formatting optimization.
     * @param enableHorizontalFormatting
     */
    public void setEnableHorizontalFormatting(boolean enableHorizontalFormatting){
        this.enableHorizontalFormatting = enableHorizontalFormatting;
    }
    public boolean getIncludeDiscardedOthersInSummaryCalculation() {
        return this.includeDiscardedOthersInSummaryCalculation;
    }

    public void setVerifyStoredProceduresOnFirstRefresh(boolean verifyStoredProceduresOnFirstRefresh) {
        this.verifyStoredProceduresOnFirstRefresh = verifyStoredProceduresOnFirstRefresh;
    }

    public boolean getEnableHorizontalFormatting(){
        return enableHorizontalFormatting;
    }

    public boolean getRespectKeepGroupTogetherOnFirstPage() {
        return this.respectKeepGroupTogetherOnFirstPage;
    }

    public void setRespectKeepGroupTogetherOnFirstPage(boolean respectKeepGroupTogetherOnFirstPage) {
        this.respectKeepGroupTogetherOnFirstPage = respectKeepGroupTogetherOnFirstPage;
    }

    public boolean getSaveDataWithReport() {
        return this.saveDataWithReport;
    }

    /**
     * Returns the value the definition constructor took from definition.isPrintSuppressed, or
     * whatever a setter stored later.
     */
    public boolean getShowAllHeadersOnDrillDown() {
        return this.showAllHeadersOnDrillDown;
    }

    public void setIncludeDiscardedOthersInSummaryCalculation(boolean includeDiscardedOthersInSummaryCalculation) {
        this.includeDiscardedOthersInSummaryCalculation = includeDiscardedOthersInSummaryCalculation;
    }

    public boolean getUseIndexForSpeed() {
        return this.useIndexForSpeed;
    }

    public void setForceRegenSummaries(boolean forceRegenSummaries) {
        this.forceRegenSummaries = forceRegenSummaries;
    }

    public boolean getVerifyStoredProceduresOnFirstRefresh() {
        return this.verifyStoredProceduresOnFirstRefresh;
    }

    /**
     * Leaves verifyStoredProceduresOnFirstRefresh alone. ReportOptions.load makes that flag copy
     * verifyOnFirstRefresh when no value is stored, but this class has no such coupling.
     */
    public void setVerifyOnFirstRefresh(boolean verifyOnFirstRefresh) {
        this.verifyOnFirstRefresh = verifyOnFirstRefresh;
    }

    public ZoomMode getZoomMode() {
        return this.zoomMode;
    }

    /**
     * Any non-null argument is one of the three shared instances, since no other ZoomMode can be
     * made; null is accepted too.
     */
    public void setZoomMode(ZoomMode zoomMode) {
        this.zoomMode = zoomMode;
    }

    public boolean getSaveSummariesWithReport() {
        return this.saveSummariesWithReport;
    }

    public void setSaveSummariesWithReport(boolean saveSummariesWithReport) {
        this.saveSummariesWithReport = saveSummariesWithReport;
    }

    public void setSuppressPrintingIfNoRecordsSelected(boolean suppressPrintingIfNoRecordsSelected) {
        this.suppressPrintingIfNoRecordsSelected = suppressPrintingIfNoRecordsSelected;
    }

    public boolean getSuppressPrintingIfNoRecordsSelected() {
        return this.suppressPrintingIfNoRecordsSelected;
    }

    /**
     * False for descriptions built from a definition that is not a ReportDefinitionModel, unless
     * set afterwards.
     */
    public boolean isAlwaysSortLocally() {
        return this.alwaysSortLocally;
    }

    public void setAlwaysSortLocally(boolean alwaysSortLocally) {
        this.alwaysSortLocally = alwaysSortLocally;
    }

    public boolean isShowTriggeredAlerts() {
        return this.showTriggeredAlerts;
    }

    public void setShowTriggeredAlerts(boolean showTriggeredAlerts) {
        this.showTriggeredAlerts = showTriggeredAlerts;
    }

    /**
     * Uses the is prefix, while ReportOptions reads the same option through
     * getPromptForHyperlinks.
     */
    public boolean isPromptForHyperlinks() {
        return this.promptForHyperlinks;
    }

    public void setPromptForHyperlinks(boolean promptForHyperlinks) {
        this.promptForHyperlinks = promptForHyperlinks;
    }

    public boolean isIncludeDynamicRRIActions() {
        return this.includeDynamicRRIActions;
    }

    /**
     * Counterpart of ReportOptions.setIncludeDynamicActions, which sets the same-named option
     * there under a shorter method name.
     */
    public void setIncludeDynamicRRIActions(boolean includeDynamicRRIActions) {
        this.includeDynamicRRIActions = includeDynamicRRIActions;
    }

    public boolean getShowDynamicColumns() {
        return this.showDynamicColumns;
    }

    public void setShowDynamicColumns(boolean showDynamicColumns) {
        this.showDynamicColumns = showDynamicColumns;
    }

    public boolean getUseCRPromptOrderForDataParameters() {
        return this.useCRPromptOrderForDataParameters;
    }

    public void setUseCRPromptOrderForDataParameters(boolean useCRPromptOrderForDataParameters) {
        this.useCRPromptOrderForDataParameters = useCRPromptOrderForDataParameters;
    }

    /**
     * Holds the value of ReportOptions.getDisableReportValidationOption; in ReportOptions the same
     * flag also makes isDependencyCheckSkipped return true.
     */
    public boolean getDisableReportValidation() {
        return this.disableReportValidation;
    }

    public void setDisableReportValidation(boolean disableReportValidation) {
        this.disableReportValidation = disableReportValidation;
    }

    @Override
    public String toString()
    {
        // Lists every field as name-value pairs in angle brackets, in an order unrelated to
        // equals. zoomMode prints through ZoomMode.toString, e.g. fitOneSide, and a null mode or
        // date-time type prints as null through string concatenation. Output starts like
        // ReportOptionsDescription:<forceRegenFormulas=false><forceRegenSelection=false>.
        return "ReportOptionsDescription:"
                + "<forceRegenFormulas="+forceRegenFormulas+">"
                + "<forceRegenSelection="+forceRegenSelection+">"
                + "<forceRegenGroups="+forceRegenGroups+">"
                + "<forceRegenSummaries="+forceRegenSummaries+">"
                + "<forceRegenSorting="+forceRegenSorting+">"
                + "<caseSensitiveStrings="+caseSensitiveStrings+">"
                + "<convertDatabaseNullToDefault="+convertDatabaseNullToDefault+">"
                + "<convertOtherNullsToDefault="+convertOtherNullsToDefault+">"
                + "<createGroupTree="+createGroupTree+">"
                + "<doAsyncQuery="+doAsyncQuery+">"
                + "<includeDiscardedOthersInSummaryCalculation="+includeDiscardedOthersInSummaryCalculation+">"
                + "<respectKeepGroupTogetherOnFirstPage="+respectKeepGroupTogetherOnFirstPage+">"
                + "<saveDataWithReport="+saveDataWithReport+">"
                + "<saveSummariesWithReport" + saveSummariesWithReport +">"
                + "<selectDistinctRecords="+selectDistinctRecords+">"
                + "<browseDistinctRecords="+browseDistinctRecords+">"
                + "<convertDateTimeType="+convertDateTimeType+">"
                + "<debugMode =" +debugMode+">"
                + "<autoArrangeLines =" +autoArrangeLines+">"
                + "<cartesianProduct =" +cartesianProduct+">"
                + "<maintainPre9Behaviour =" +maintainPre9Behaviour+">"
                + "<enableHorizontalFormatting =" +enableHorizontalFormatting+">"
                + "<showAllHeadersOnDrillDown=" +showAllHeadersOnDrillDown+">"
                + "<suppressPrintingIfNoRecordsSelected=" +suppressPrintingIfNoRecordsSelected+">"
                + "<useIndexForSpeed=" +useIndexForSpeed+">"
                + "<verifyOnFirstRefresh=" +verifyOnFirstRefresh+">"
                + "<verifyStoredProceduresOnFirstRefresh=" +verifyStoredProceduresOnFirstRefresh+">"
                + "<zoomMode=" +zoomMode+">"
                + "<alwaysSortLocally=" +alwaysSortLocally+">"
                + "<showTriggeredAlerts=" +showTriggeredAlerts+">"
                + "<promptForHyperlinks=" +promptForHyperlinks+">"
                + "<includeDynamicRRIActions=" +includeDynamicRRIActions+">"
                + "<showDynamicColumns=" +showDynamicColumns+">"
                + "<useCRPromptOrderForDataParameters=" +useCRPromptOrderForDataParameters+">"
                + "<disableReportValidation=" +disableReportValidation+">";
    }

}
