package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ThreadGuard;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Comparator;
import java.util.Locale;

/**
 * Design time representation of the options associated
 * with a report.
 * ReportOptions can be turned into ProcessingOptions and ContextProcessingOptions objects.
 *
 */
public class ReportOptions
{
    /**
     * Field initializers are the defaults for a new report. load overwrites them from an archive,
     * except for trailing optional values that an older record lacks; those keep whatever value
     * they hold at that point.
     */
    /**
     * When set, collecting the fields of a definition (CellValue.collectSelf) keeps only database
     * fields that are displayed directly. Not archived; off unless a caller sets it.
     */
    public boolean suppressAll = false;
    private boolean useIndexForSpeed = true;
    private boolean enableHorizontalFormatting = true;
    private ConvertDateTimeType convertDateTimeType = ConvertDateTimeType.keepDateTimeType;
    private boolean convertDatabaseNullToDefault = false;
    private boolean debugMode = true;
    private boolean forceRegenSelection = false;
    private boolean forceRegenGroups = false;
    private boolean forceRegenFormulas = false;
    private boolean forceRegenSorting = false;
    private boolean forceRegenSummaries = false;
    /**
     * Held as a plain int that should be one of the ReportOptionsDescription.ZoomMode codes (0, 1
     * or 2). Neither setZoomMode nor load checks the range.
     * ReportOptionsDescription.ZoomMode.fromValue turns any other value into null.
     */
    private int zoomMode = ReportOptionsDescription.ZoomMode.oneSide;
    /**
     * Whether the viewer draws the page's grid lines. No file or command sets it: a viewed page
     * always has them (the page archive always writes the flag).
     */
    private final boolean drawGridLines = true;
    private boolean caseSensitiveStrings = false;
    private boolean autoArrangeLines = false;
    private boolean createGroupTree = true;
    private boolean cartesianProduct = false;
    private boolean doAsyncQuery = false;
    private boolean selectDistinctRecords = false;
    private boolean browseDistinctRecords = true;
    private boolean verifyOnFirstRefresh = false;
    private boolean verifyStoredProceduresOnFirstRefresh = false;
    private boolean convertOtherNullsToDefault = false;
    private boolean maintainPre9Behaviour = false;
    private boolean includeDiscardedOthersInSummaryCalculation = true;
    /**
     * No initializer, so this is false until it is set or loaded.
     */
    private boolean respectKeepGroupTogetherOnFirstPage;
    /**
     * The five options written after forceRegenSummaries; records written before them end earlier
     * and load leaves them at these defaults.
     */
    private boolean promptForHyperlinks = true;
    private boolean includeDynamicRRIActions = false;
    private boolean showDynamicColumns = true;
    private boolean useCRPromptOrderForDataParameters = false;
    private boolean disableReportValidation = false;
    /**
     * Options kept with this report (not taken from the global defaults).
     */
    private boolean reportSpecific = true;
    private boolean interactiveSortEnabled = true;
    /**
     * Guards changes of the interactive sorts against other threads.
     */
    private final ThreadGuard threadGuard = new ThreadGuard(null);
    /**
     * Derived from caseSensitiveStrings by setCaseSensitiveStrings. The initial pair is
     * caseInsensitive with caseSensitiveStrings false.
     */
    private StringComparisonMethod stringComparisonMethod = StringComparisonMethod.caseInsensitive;
    /**
     * Fixed at construction. It is passed on to the string comparator and to
     * ContextProcessingOptions. It is never checked for null here.
     */
    private final Locale locale;

    /**
     * Package-private, so instances are created inside this package. All other state starts at the
     * field defaults.
     */
    ReportOptions(Locale locale) {
        this.locale = locale;
    }

    /**
     * Indicates whether the query engine should use index file for speed. Defaults to <code>true</code>. 
     * @return <code>true</code> if the query engine should use index file for speed; <code>false</code> otherwise.
     */
    /**
     * Dependency checks are skipped while report validation is disabled.
     */
    public boolean isDependencyCheckSkipped() {
        return disableReportValidation;
    }

    public boolean isReportSpecific() {
        return reportSpecific;
    }

    public boolean isInteractiveSortEnabled() {
        return interactiveSortEnabled;
    }

    public ThreadGuard getThreadGuard() {
        return threadGuard;
    }

    public boolean getUseIndexForSpeed() {
        return useIndexForSpeed;
    }

    /**
     * Sets whether the query engine should use index file for speed.
     * @param useIndexForSpeed <code>true</code> if the query engine should use index file for speed; <code>false</code> otherwise. 
     */
    public void setUseIndexForSpeed(boolean useIndexForSpeed){
        this.useIndexForSpeed = useIndexForSpeed;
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
     * @param value The <code>ConvertDateTimeType</code> value representing how to handle the date kinds when reading date data
     */
    public void setConvertDateTimeType(ConvertDateTimeType value) {
        this.convertDateTimeType = value;
    }

    /**
     * Indicates whether to convert database NULL values to the default values of their data types. Defaults to <code>false</code>. 
     * @return <code>true</code> if database NULL values should be converted to the default values of their data type; <code>false</code> otherwise.
     */
    public boolean getConvertDatabaseNullToDefault()
    {
        return convertDatabaseNullToDefault;
    }

    /**
     * Sets whether to convert database nulls to the default values of their data types.
     * @param value - if this is 'true' then database nulls will be converted into the default value for their data type
     */
    public void setConvertDatabaseNullToDefault(boolean value)
    {
        convertDatabaseNullToDefault = value;
    }

    /**
     * Indicates whether to convert other null values to the default values of their data types. Defaults to <code>false</code>.
     * @return <code>true</code> if other null values should be converted to the default values of their data type; <code>false</code> otherwise.
     */
    public boolean getConvertOtherNullsToDefault()
    {
        return convertOtherNullsToDefault;
    }

    /**
     * Sets whether to convert other null values to the default values of their data types.
     * @param value - if this is 'true' then other nulls will be converted into the default value for their data type
     */
    public void setConvertOtherNullsToDefault(boolean value)
    {
        convertOtherNullsToDefault = value;
    }

    /**
     * Indicates whether debug mode is on. Defaults to <code>true</code>.
     * @return <code>true</code> if debug mode is on; <code>false</code> otherwise.
     */
    public boolean getDebugMode()
    {
        return debugMode;
    }

    /**
     * Sets whether debug mode is on.
     * @param value <code>true</code> if debug mode is on; <code>false</code> otherwise.
     */
    public void setDebugMode(boolean value)
    {
        debugMode = value;
    }

    /**
     * Returns the zoom mode.
     * @return the zoom mode, one of the values in {@link ReportOptionsDescription.ZoomMode}.
     */
    public int getZoomMode(){
        return zoomMode;
    }

    /**
     * Sets the zoom mode.
     * @param zoomMode the zoom mode, one of the values in {@link ReportOptionsDescription.ZoomMode}.
     */
    public void setZoomMode(int zoomMode){
        this.zoomMode = zoomMode;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }


    /**
     *
     * @return whether string data should be compared case sensitively by default.
     * The default is <code>false</code> (i.e. not case sensitive).
     */
    public boolean getCaseSensitiveStrings()
    {
       return caseSensitiveStrings;
    }
    /**
     * Sets whether string data should be compared case sensitively by default.
     * @param value <code>true</code> if string comparisons should be case sensitive by default.
     */
    public void setCaseSensitiveStrings(boolean value)
    {
        // The flag and the comparison method are set together, so through this setter they always
        // agree. For example, true gives caseSensitive and false gives caseInsensitive.
        caseSensitiveStrings = value;
        if (caseSensitiveStrings)
            stringComparisonMethod = StringComparisonMethod.caseSensitive;
        else
            stringComparisonMethod = StringComparisonMethod.caseInsensitive;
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

    /**
     * Whether a group tree should be generated for this report.
     * @return Whether a group tree should be generated for this report.
     */
    public boolean getCreateGroupTree() {
        return createGroupTree;
    }

    /**
     * Specifies whether a group tree needs to be generated for this report.
     * @param createGroupTree - specifies whether a group tree needs to be generated for this report.
     */
    public void setCreateGroupTree(boolean createGroupTree) {
        this.createGroupTree = createGroupTree;
    }


    /**
     * Whether a cartesian product needs to be generated.
     *
     * @return <code>true</code> if that is the case; <code>false</code> otherwise.
     */
    public boolean getCartesianProduct()
    {
        return cartesianProduct;
    }

    /**
     * Unlike most options here, this one is not passed to ProcessingOptions or
     * ContextProcessingOptions.
     */
    public void setCartesianProduct(boolean cartesianProduct)
    {
        this.cartesianProduct = cartesianProduct;
    }

    /**
     * Whether the query should be done asynchronously.
     *
     * @return <code>true</code> indicates an async query; otherwise false.
     */
    public boolean getDoAsyncQuery()
    {
        return doAsyncQuery;
    }

    /**
     * Sets whether queries are done asynchronously or not.
     * @param doAsyncQuery <code>true</code> indicates an async query should be done.
     */
    public void setDoAsyncQuery(boolean doAsyncQuery)
    {
        this.doAsyncQuery = doAsyncQuery;
    }



    /**
     * Returns whether only distinct records should be selected.
     *
     * @return <code>true</code> indicates distinct records should be selected. Default is <code>false</code>.
     */
    public boolean getSelectDistinctRecords()
    {
        return selectDistinctRecords;
    }
    public void setSelectDistinctRecords(boolean selectDistinctRecords)
    {
        this.selectDistinctRecords = selectDistinctRecords;
    }

    /**
     * Returns whether distinct records should be browsed. Default is <code>true</code>.
     * @return <code>true</code> if this is the case; <code>false</code> otherwise
     */
    public boolean getBrowseDistinctRecords()
    {
        return browseDistinctRecords;
    }

    public void setBrowseDistinctRecords(boolean browseDistinctRecords)
    {
        this.browseDistinctRecords = browseDistinctRecords;
    }

    /**
     * Returns whether the first refresh after the report is loaded should verify the data source.
     *
     * @return <code>true</code> indicates the first refresh should verify.
     */
    public boolean getVerifyOnFirstRefresh()
    {
        return verifyOnFirstRefresh;
    }

    /**
     * Sets whether the first refresh after the report is loaded should verify the data source.
     * @param verifyOnFirstRefresh <code>true</code> indicates the first refresh should verify.
     */
    public void setVerifyOnFirstRefresh(boolean verifyOnFirstRefresh)
    {
        this.verifyOnFirstRefresh = verifyOnFirstRefresh;
    }


    public boolean getIncludeDiscardedOthersInSummaryCalculation()
    {
        return includeDiscardedOthersInSummaryCalculation;
    }

    public void setIncludeDiscardedOthersInSummaryCalculation(boolean includeDiscardedOthersInSummaryCalculation)
    {
        this.includeDiscardedOthersInSummaryCalculation = includeDiscardedOthersInSummaryCalculation;
    }

    /**
     * Returns whether the first refresh should verify stored procedures.
     *
     * @return <code>true</code> indicates the first refresh should verify stored procedures.
     */
    public boolean getVerifyStoredProceduresOnFirstRefresh()
    {
        return verifyStoredProceduresOnFirstRefresh;
    }

    public void setVerifyStoredProceduresOnFirstRefresh(boolean verifyStoredProceduresOnFirstRefresh)
    {
        this.verifyStoredProceduresOnFirstRefresh = verifyStoredProceduresOnFirstRefresh;
    }

    /**
     * Returns whether pre 9 behaviours should be maintained.
     *
     * @return <code>true</code> if this is the case; <code>false</code> otherwise.
     */
    public boolean getMaintainPre9Behaviour()
    {
        return maintainPre9Behaviour;
    }

    public void setMaintainPre9Behaviour(boolean maintainPre9Behaviour)
    {
        this.maintainPre9Behaviour = maintainPre9Behaviour;
    }

    /**
     * Sets whether the engine should perform horizontal formatting optimization.
     * @param enableHorizontalFormatting
     */
    public void setEnableHorizontalFormatting(boolean enableHorizontalFormatting){
        this.enableHorizontalFormatting = enableHorizontalFormatting;
    }
    /**
     * Specifies whether the engine should optimize horizontal formatting or not.
     * @return whether the engine should optimize horizontal formatting or not
     */
    public boolean getEnableHorizontalFormatting(){
        return this.enableHorizontalFormatting;
    }

    /**
     * Sets whether or not the first page's print behaviour should respect the "Keep Group Together" property.
     *
     * @param respectKeepGroupTogetherOnFirstPage
     *               whether or not the first page should respect the "Keep Group Together" property.
     */
    public void setRespectKeepGroupTogetherOnFirstPage(boolean respectKeepGroupTogetherOnFirstPage) {
        this.respectKeepGroupTogetherOnFirstPage = respectKeepGroupTogetherOnFirstPage;
    }

    /**
     * Returns whether or not the first page's print behaviour should respect the "Keep Group Together" property.
     * @return whether or not the first page's print behaviour should respect the "Keep Group Together" property.
     */
    public boolean getRespectKeepGroupTogetherOnFirstPage() {
        return respectKeepGroupTogetherOnFirstPage;
    }

    /**
     * Intentionally does nothing; the options keep their current values.
     */
    void reset()
    {
    }

    /**
     * Writes one record whose value order must match load exactly. load reads the leading values
     * unconditionally and the trailing ones only while bytes remain. It then skips anything extra,
     * so any new value belongs at the end of the record.
     */
    void save(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        // The order of the stored values defines the record layout.
        archive.startRecord(8009, 3072, 4);

        // Each value from here through verifyOnFirstRefresh is read back by load without a length
        // check.
        archive.storeBoolean(useIndexForSpeed);
        // Written as the enum code from getCode. load rebuilds it with
        // ConvertDateTimeType.fromCode.
        archive.storeEnum(convertDateTimeType.getCode());
        archive.storeBoolean(convertDatabaseNullToDefault);
        archive.storeBoolean(debugMode);
        // Written with storeInt16s and read back with loadInt16s.
        archive.storeInt16s(zoomMode);
        archive.storeBoolean(caseSensitiveStrings);
        archive.storeBoolean(autoArrangeLines);
        archive.storeBoolean(createGroupTree);
        archive.storeBoolean(cartesianProduct);
        archive.storeBoolean(doAsyncQuery);
        archive.storeBoolean(selectDistinctRecords);
        archive.storeBoolean(browseDistinctRecords);
        archive.storeBoolean(verifyOnFirstRefresh);
        // This is the first value that load treats as optional.
        archive.storeBoolean(convertOtherNullsToDefault);
        archive.storeBoolean(verifyStoredProceduresOnFirstRefresh);
        archive.storeBoolean(maintainPre9Behaviour);
        // The write position matters, not the field declaration order.
        // respectKeepGroupTogetherOnFirstPage is written before
        // includeDiscardedOthersInSummaryCalculation, and load reads them in that same order.
        archive.storeBoolean(respectKeepGroupTogetherOnFirstPage);
        archive.storeBoolean(includeDiscardedOthersInSummaryCalculation);
        archive.storeBoolean(enableHorizontalFormatting);
        archive.storeBoolean(forceRegenSelection);
        archive.storeBoolean(forceRegenGroups);
        archive.storeBoolean(forceRegenFormulas);
        archive.storeBoolean(forceRegenSorting);
        archive.storeBoolean(forceRegenSummaries);
        archive.storeBoolean(promptForHyperlinks);
        archive.storeBoolean(includeDynamicRRIActions);
        archive.storeBoolean(showDynamicColumns);
        archive.storeBoolean(useCRPromptOrderForDataParameters);
        archive.storeBoolean(disableReportValidation);

        // Closes the record that startRecord opened. load relies on the record length to detect
        // the optional trailing values.
        archive.endRecord();
    }

    /**
     * Reads the record written by save. Leading values are mandatory. Trailing values are read
     * only while getNBytesLeftInRecord reports remaining bytes, so records written with fewer
     * values still load.
     */
    void load(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        // The first two arguments are the same as those passed to startRecord in save.
        archive.loadNextRecord(8009, 3072, 8003);

        // The values from here through verifyOnFirstRefresh are read unconditionally, in save's
        // order.
        useIndexForSpeed = archive.loadBoolean();
        convertDateTimeType = ConvertDateTimeType.fromCode(archive.loadEnum());
        convertDatabaseNullToDefault = archive.loadBoolean();
        debugMode = archive.loadBoolean();
        // No range check is done here; any stored 16-bit value is accepted as the zoom mode.
        zoomMode = archive.loadInt16s();
        setCaseSensitiveStrings(archive.loadBoolean());
        autoArrangeLines = archive.loadBoolean();
        createGroupTree = archive.loadBoolean();
        cartesianProduct = archive.loadBoolean();
        doAsyncQuery = archive.loadBoolean();
        selectDistinctRecords = archive.loadBoolean();
        browseDistinctRecords = archive.loadBoolean();
        verifyOnFirstRefresh = archive.loadBoolean();
        // Reset before the length check, so a record that ends here yields false rather than a
        // value from an earlier set or load.
        convertOtherNullsToDefault = false;
        if (archive.getNBytesLeftInRecord() > 0) {
           convertOtherNullsToDefault = archive.loadBoolean();
        }

        // The remaining values are optional; older records may end early.
        // Without a stored value this one follows verifyOnFirstRefresh.
        verifyStoredProceduresOnFirstRefresh = verifyOnFirstRefresh;

        // Must be read after verifyOnFirstRefresh has been loaded, because that value is the
        // fallback assigned just above.
        if (archive.getNBytesLeftInRecord() > 0) {
            verifyStoredProceduresOnFirstRefresh = archive.loadBoolean();
        }

        // Reset for the same reason as convertOtherNullsToDefault: a short record must not leave
        // an earlier value in place.
        maintainPre9Behaviour = false; // default to false

        if (archive.getNBytesLeftInRecord() > 0) {
            maintainPre9Behaviour = archive.loadBoolean();
        }

        // Not reset first. If the record ends before this value, the field keeps its current
        // value, which is false on a new object.
        if (archive.getNBytesLeftInRecord() > 0)
           this.respectKeepGroupTogetherOnFirstPage = archive.loadBoolean();

        // Keeps its current value when absent; on a new object that is true.
        if (archive.getNBytesLeftInRecord() > 0)
           this.includeDiscardedOthersInSummaryCalculation = archive.loadBoolean();

        // Keeps its current value when absent; on a new object that is true.
        if (archive.getNBytesLeftInRecord() > 0)
            this.enableHorizontalFormatting = archive.loadBoolean();

        // The five forceRegen values are the last in the record. When absent, each keeps its
        // current value, which is false on a new object.
        if (archive.getNBytesLeftInRecord() > 0){
            forceRegenSelection = archive.loadBoolean();
        }

        if (archive.getNBytesLeftInRecord() > 0){
            forceRegenGroups = archive.loadBoolean();
        }

        if (archive.getNBytesLeftInRecord() > 0){
            forceRegenFormulas = archive.loadBoolean();
        }

        if (archive.getNBytesLeftInRecord() > 0){
            forceRegenSorting = archive.loadBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0){
            forceRegenSummaries = archive.loadBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0){
            promptForHyperlinks = archive.loadBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0){
            includeDynamicRRIActions = archive.loadBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0){
            showDynamicColumns = archive.loadBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0){
            useCRPromptOrderForDataParameters = archive.loadBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0){
            disableReportValidation = archive.loadBoolean();
        }

        // Consumes any values beyond the last one known here, so the archive is positioned at the
        // next record.
        archive.skipRestOfRecord();
    }

    /**
     * Returns whether string comparsions should be case sensitive or not.
     * @return whether string comparsions should be case sensitive or not.
     */
    public StringComparisonMethod getStringComparisonMethod()
    {
        // Kept in step with caseSensitiveStrings only by setCaseSensitiveStrings.
        return stringComparisonMethod;
    }

    /**
     * Returns a comparator that compares strings based on user choice of case sensitive etc.
     * @return a comparator that compares strings based on user choice of case sensitive etc.
     */
    public Comparator<String> getStringComparator()
    {
        // Built on each call from the locale and the boolean flag, not from
        // stringComparisonMethod.
        return StringUtil.getStringComparator(locale, caseSensitiveStrings);
    }

    /**
     * Sets whether to force regeneration of summaries
     * @param value
     */
    public void setForceRegenSummaries(boolean value){
        forceRegenSummaries = value;
    }

    /**
     * Gets whether to force regeneration of summaries, false by default
     * @return bool
     */
    public boolean getForceRegenSummaries(){
        return forceRegenSummaries;
    }

    /**
     * Sets whether to force regeneration of sorts
     * @param value
     */
    public void setForceRegenSorting(boolean value){
        forceRegenSorting = value;
    }

    /**
     * Gets whether to force regeneration of sorts
     * @return bool
     */
    public boolean getForceRegenSorting(){
        return forceRegenSorting;
    }

    /**
     * Sets whether to force regeneration of formulas
     * @param value
     */
    public void setForceRegenFormulas(boolean value){
        forceRegenFormulas = value;
    }

    /**
     * Gets whether to force regeneration of formulas, false by default
     * @return bool
     */
    public boolean getForceRegenFormulas(){
        return forceRegenFormulas;
    }

    /**
     * Sets whether to force regeneration of groups
     * @param value
     */
    public void setForceRegenGroups(boolean value){
        forceRegenGroups = value;
    }

    /**
     * Gets whether to force regeneration of groups, false by default
     * @return bool
     */
    public boolean getForceRegenGroups(){
        return forceRegenGroups;
    }

    /**
     * Sets whether to force regeneration of record selection
     * @param value
     */
    public void setForceRegenSelection(boolean value){
        forceRegenSelection = value;
    }

    /**
     * Gets whether to force regeneration of record selection : false by default
     * @return bool
     */
    public boolean getForceRegenSelection(){
        return forceRegenSelection;
    }

    /**
     *
     * @return ProcessingOptions
     * @throws DataProcessingException
     */
    public ProcessingOptions toProcessingOptions() throws DataProcessingException {
        // Carries only these options. The fifth argument is always 0 and does not depend on any
        // option.
        return new ProcessingOptions(getUseIndexForSpeed(),
                getIncludeDiscardedOthersInSummaryCalculation(),
                getCaseSensitiveStrings(),
                getDoAsyncQuery(),
                0,
                getConvertDateTimeType());
    }

    /**
     *
     * @return ContextProcessingOptions
     * @throws DataProcessingException
     */
    public ContextProcessingOptions toContextProcessingOptions() throws DataProcessingException
    {
        // Carries the locale, the comparison method, the null conversion flags,
        // selectDistinctRecords and the five forceRegen flags. Any exception comes from the
        // ContextProcessingOptions constructor.
        return new ContextProcessingOptions(locale,
                getStringComparisonMethod(),
                getConvertDatabaseNullToDefault(),
                getConvertOtherNullsToDefault(),
                getSelectDistinctRecords(),
                getForceRegenSelection(),
                getForceRegenGroups(),
                getForceRegenFormulas(),
                getForceRegenSorting(),
                getForceRegenSummaries() );
    }

    /**
     * This is the same locale passed to the constructor.
     */
    public void setPromptForHyperlinks(boolean promptForHyperlinks) {
        this.promptForHyperlinks = promptForHyperlinks;
    }

    public boolean getPromptForHyperlinks() {
        return promptForHyperlinks;
    }

    public void setIncludeDynamicActions(boolean includeDynamicRRIActions) {
        this.includeDynamicRRIActions = includeDynamicRRIActions;
    }

    public boolean getIncludeDynamicRRIActions() {
        return includeDynamicRRIActions;
    }

    public void setShowDynamicColumns(boolean showDynamicColumns) {
        this.showDynamicColumns = showDynamicColumns;
    }

    public boolean getShowDynamicColumns() {
        return showDynamicColumns;
    }

    public void setUseCRPromptOrderForDataParameters(boolean useCRPromptOrderForDataParameters) {
        this.useCRPromptOrderForDataParameters = useCRPromptOrderForDataParameters;
    }

    public boolean getUseCRPromptOrderForDataParameters() {
        return useCRPromptOrderForDataParameters;
    }

    public void setDisableReportValidationOption(boolean disableReportValidation) {
        this.disableReportValidation = disableReportValidation;
    }

    public boolean getDisableReportValidationOption() {
        return disableReportValidation;
    }

    public Locale getLocale()
    {
        return locale;
    }
}
