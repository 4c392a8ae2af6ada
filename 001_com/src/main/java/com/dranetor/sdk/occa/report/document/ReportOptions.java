/*
 * Holds one report's option settings: flags, record and batch limits, initial part and
 * data-context names, style, date-time conversion and zoom mode. A new object starts with fixed
 * defaults. It can be filled from any IReportOptions through copyTo or from XML through
 * readElement, and written back out with save and saveContents. Setters do not assign directly;
 * each wraps its assignment in an IChange handed to a ControllableMixin. doControllerModification
 * passes a whole options object to the report document controller. The element names written by
 * saveContents must match the names readElement looks for, or saved values are not restored.
 */
package com.dranetor.sdk.occa.report.document;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.ReportStyle;
import com.dranetor.sdk.occa.report.definition.ZoomMode;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * One mutable object holding every report option. It is both an XML-serializable value and an
 * IControllable, so the same fields are reached through plain setters, through copyTo and through
 * the XML read and write paths.
 */
public class ReportOptions implements IXMLSerializable, IClone, IReportOptions, IControllable {
    /**
     * Created once in the constructor with this object as owner. Every setter routes its change
     * through it, and doControllerModification obtains the controller interface from it.
     */
    private final ControllableMixin controllableMixin;
    private boolean enablePushDownGroupBy;
    private boolean enableSaveDataWithReport;
    private boolean enableSaveSummariesWithReport;
    private boolean enableSelectDistinctRecords;
    private boolean enableAsyncQuery;
    private boolean enableUseIndexForSpeed;
    private boolean enableTranslateDOSStrings;
    private boolean enableTranslateDOSMemos;
    private boolean enableUseCaseInsensitiveSQLData;
    private boolean enableVerifyOnEveryPrint;
    private boolean enableUseDummyData;
    private boolean canSelectDistinctRecords;
    /**
     * Starts at -1. It is copied, compared, written and read as a plain int, and no setter checks
     * its range.
     */
    private int maxNumOfRecords;
    private boolean canSetTableLocation;
    private int rowsetBatchSize;
    private int numOfBrowsingRecords;
    private int numOfCachedBatches;
    /**
     * Compared in hasContent by its value() rather than by reference, unlike the other two enum
     * fields.
     */
    private ReportStyle reportStyle;
    /**
     * Null by default. It is written with writeTextElement and read back as the raw element text,
     * and hasContent compares it with CloneUtil.equalStrings.
     */
    private String initialReportPartName;
    private String initialDataContext;
    /**
     * Defaults to keepDateTimeType. Its setter rejects null, while readElement assigns whatever
     * ConvertDateTimeType.from_string returns.
     */
    private ConvertDateTimeType convertDateTimeType;
    private boolean refreshCEProperties;
    private boolean errorOnMaxNumOfRecords;
    private boolean convertDBNullToDefault;
    private boolean convertOtherNullToDefault;
    private boolean showAllHeadersOnDrillDown;
    private boolean verifyStoredProcOnFirstRefresh;
    private boolean respectKeepGroupTogetherOnFirstPage;
    private boolean suppressPrintingIfNoRecords;
    private boolean createGroupTree;
    /**
     * Serialized under the element name DisplayAlertsOnRefresh rather than its field name. It is
     * not part of what copyTo and hasContent handle for every IReportOptions; they handle it only
     * when the other object is a ReportOptions.
     */
    private boolean showTriggeredAlerts;
    /**
     * Defaults to fitBothSides. As with convertDateTimeType, the setter rejects null and
     * hasContent compares it by reference.
     */
    private ZoomMode zoomMode;

    /**
     * Builds a copy of another options object. The copy is driven by the source's copyTo, which
     * calls this object's setters, so which fields are taken depends on the source's
     * implementation.
     */
    public ReportOptions(final IReportOptions from) {
        // Runs the default constructor first so the mixin exists before the source's copyTo calls
        // this object's setters. Any option the source does not set keeps its default.
        this();
        final boolean deep = true;
        from.copyTo(this, deep);
    }

    /**
     * Sets every option to a fixed default. For example, a fresh object has enableAsyncQuery true,
     * enablePushDownGroupBy false, rowsetBatchSize 100 and zoomMode fitBothSides. Fields are
     * assigned directly here, not through the mixin.
     */
    public ReportOptions() {
        // Must come first, because the mixin field is final and is what every later setter call
        // depends on.
        this.controllableMixin = new ControllableMixin(this);
        this.enablePushDownGroupBy = false;
        this.enableSaveDataWithReport = true;
        this.enableSaveSummariesWithReport = true;
        this.enableSelectDistinctRecords = true;
        this.enableAsyncQuery = true;
        this.enableUseIndexForSpeed = true;
        this.enableTranslateDOSStrings = true;
        this.enableTranslateDOSMemos = true;
        this.convertDateTimeType = ConvertDateTimeType.keepDateTimeType;
        this.enableUseCaseInsensitiveSQLData = true;
        this.enableVerifyOnEveryPrint = false;
        this.enableUseDummyData = false;
        this.canSelectDistinctRecords = true;
        // Both this field and numOfCachedBatches start at -1 while rowsetBatchSize and
        // numOfBrowsingRecords start at 100. These are the values a fresh object compares equal on
        // in hasContent.
        this.maxNumOfRecords = -1;
        this.canSetTableLocation = false;
        this.initialReportPartName = null;
        this.initialDataContext = null;
        this.rowsetBatchSize = 100;
        this.numOfBrowsingRecords = 100;
        this.numOfCachedBatches = -1;
        this.reportStyle = ReportStyle.none;
        this.refreshCEProperties = true;
        this.errorOnMaxNumOfRecords = true;
        this.convertDBNullToDefault = false;
        this.convertOtherNullToDefault = false;
        this.showAllHeadersOnDrillDown = false;
        this.verifyStoredProcOnFirstRefresh = true;
        this.respectKeepGroupTogetherOnFirstPage = false;
        this.suppressPrintingIfNoRecords = false;
        this.createGroupTree = true;
        this.showTriggeredAlerts = true;
        this.zoomMode = ZoomMode.fitBothSides;
    }

    /**
     * Produces a fresh default object and overwrites it with this object's values through copyTo.
     * The result therefore holds every field that copyTo transfers, including showTriggeredAlerts,
     * because the copy is a ReportOptions.
     */
    public Object clone(final boolean deep) {
        final ReportOptions copy = new ReportOptions();
        // copyTo goes through the new object's setters, so each value passes through the copy's
        // own mixin rather than being assigned raw.
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * Pushes this object's values into any IReportOptions by calling its setters one field at a
     * time. A null target throws NullPointerException, and a target that is not an IReportOptions
     * throws ClassCastException, in both cases before any field is written.
     */
    public void copyTo(final Object copy, final boolean deep) {
        if (copy == null) {
            throw new NullPointerException();
        }
        if (!(copy instanceof IReportOptions)) {
            throw new ClassCastException();
        }
        // From here every assignment goes through the target's public setters. On a ReportOptions
        // target, convertDateTimeType and zoomMode are checked for null and each value becomes a
        // separate change handed to the target's mixin.
        final IReportOptions ro = (IReportOptions)copy;
        ro.setEnablePushDownGroupBy(this.enablePushDownGroupBy);
        ro.setEnableSaveDataWithReport(this.enableSaveDataWithReport);
        ro.setEnableSaveSummariesWithReport(this.enableSaveSummariesWithReport);
        ro.setEnableSelectDistinctRecords(this.enableSelectDistinctRecords);
        ro.setEnableAsyncQuery(this.enableAsyncQuery);
        ro.setEnableUseIndexForSpeed(this.enableUseIndexForSpeed);
        ro.setEnableTranslateDOSStrings(this.enableTranslateDOSStrings);
        ro.setEnableTranslateDOSMemos(this.enableTranslateDOSMemos);
        ro.setEnableUseCaseInsensitiveSQLData(this.enableUseCaseInsensitiveSQLData);
        ro.setEnableVerifyOnEveryPrint(this.enableVerifyOnEveryPrint);
        ro.setEnableUseDummyData(this.enableUseDummyData);
        ro.setCanSelectDistinctRecords(this.canSelectDistinctRecords);
        ro.setMaxNumOfRecords(this.maxNumOfRecords);
        ro.setRowsetBatchSize(this.rowsetBatchSize);
        ro.setNumOfBrowsingRecords(this.numOfBrowsingRecords);
        ro.setNumOfCachedBatches(this.numOfCachedBatches);
        ro.setCanSetTableLocation(this.canSetTableLocation);
        ro.setConvertDateTimeType(this.convertDateTimeType);
        ro.setInitialReportPartName(this.initialReportPartName);
        ro.setInitialDataContext(this.initialDataContext);
        ro.setRefreshCEProperties(this.refreshCEProperties);
        ro.setErrorOnMaxNumOfRecords(this.errorOnMaxNumOfRecords);
        ro.setConvertDBNullToDefault(this.convertDBNullToDefault);
        ro.setConvertOtherNullToDefault(this.convertOtherNullToDefault);
        ro.setShowAllHeadersOnDrillDown(this.showAllHeadersOnDrillDown);
        ro.setVerifyStoredProcOnFirstRefresh(this.verifyStoredProcOnFirstRefresh);
        ro.setRespectKeepGroupTogetherOnFirstPage(this.respectKeepGroupTogetherOnFirstPage);
        ro.setSuppressPrintingIfNoRecords(this.suppressPrintingIfNoRecords);
        ro.setCreateGroupTree(this.createGroupTree);
        ro.setReportStyle(this.reportStyle);
        // The showTriggeredAlerts setter is called through a ReportOptions cast. A different
        // IReportOptions implementation keeps its own value for this option.
        if (ro instanceof ReportOptions) {
            ((ReportOptions)ro).setShowTriggeredAlerts(this.showTriggeredAlerts);
        }
        // zoomMode is set last. If this object's zoomMode were ever null, the target's setter
        // would throw IllegalArgumentException after all the earlier fields had already been
        // copied.
        ro.setZoomMode(this.zoomMode);
    }

    /**
     * Returns null: no nested member objects are created during parsing. Every option arrives as a
     * leaf element and is handled by readElement.
     */
    public Object createMember(final String elementName, final Attributes attr, final XMLSerializationContext context, final Map nspaceLookup, final boolean[] gotElement) {
        return null;
    }

    /**
     * Nothing needs finishing when an element closes, because readElement assigns each value as
     * soon as its text is seen.
     */
    public void endElement(final String elementName, final Map nspaceLookup) {
    }

    /**
     * The getters below return the stored fields as they are; none of them computes or converts a
     * value.
     */
    public boolean getCanSelectDistinctRecords() {
        return this.canSelectDistinctRecords;
    }

    public boolean getCanSetTableLocation() {
        return this.canSetTableLocation;
    }

    public ConvertDateTimeType getConvertDateTimeType() {
        return this.convertDateTimeType;
    }

    public boolean getEnableAsyncQuery() {
        return this.enableAsyncQuery;
    }

    public boolean getEnablePushDownGroupBy() {
        return this.enablePushDownGroupBy;
    }

    public boolean getEnableSaveDataWithReport() {
        return this.enableSaveDataWithReport;
    }

    public boolean getEnableSaveSummariesWithReport() {
        return this.enableSaveSummariesWithReport;
    }

    public boolean getEnableSelectDistinctRecords() {
        return this.enableSelectDistinctRecords;
    }

    public boolean getEnableTranslateDOSMemos() {
        return this.enableTranslateDOSMemos;
    }

    public boolean getEnableTranslateDOSStrings() {
        return this.enableTranslateDOSStrings;
    }

    public boolean getEnableUseCaseInsensitiveSQLData() {
        return this.enableUseCaseInsensitiveSQLData;
    }

    public boolean getEnableUseDummyData() {
        return this.enableUseDummyData;
    }

    public boolean getEnableUseIndexForSpeed() {
        return this.enableUseIndexForSpeed;
    }

    public boolean getEnableVerifyOnEveryPrint() {
        return this.enableVerifyOnEveryPrint;
    }

    public String getInitialDataContext() {
        return this.initialDataContext;
    }

    public String getInitialReportPartName() {
        return this.initialReportPartName;
    }

    public int getMaxNumOfRecords() {
        return this.maxNumOfRecords;
    }

    public int getNumOfBrowsingRecords() {
        return this.numOfBrowsingRecords;
    }

    public int getNumOfCachedBatches() {
        return this.numOfCachedBatches;
    }

    public ReportStyle getReportStyle() {
        return this.reportStyle;
    }

    public int getRowsetBatchSize() {
        return this.rowsetBatchSize;
    }

    public boolean getRefreshCEProperties() {
        return this.refreshCEProperties;
    }

    public boolean getErrorOnMaxNumOfRecords() {
        return this.errorOnMaxNumOfRecords;
    }

    public boolean getConvertDBNullToDefault() {
        return this.convertDBNullToDefault;
    }

    public boolean getConvertOtherNullToDefault() {
        return this.convertOtherNullToDefault;
    }

    public boolean getShowAllHeadersOnDrillDown() {
        return this.showAllHeadersOnDrillDown;
    }

    public boolean getVerifyStoredProcOnFirstRefresh() {
        return this.verifyStoredProcOnFirstRefresh;
    }

    public boolean getRespectKeepGroupTogetherOnFirstPage() {
        return this.respectKeepGroupTogetherOnFirstPage;
    }

    public boolean getSuppressPrintingIfNoRecords() {
        return this.suppressPrintingIfNoRecords;
    }

    public boolean getCreateGroupTree() {
        return this.createGroupTree;
    }

    /**
     * Not part of the checks in hasContent or copyTo for arbitrary IReportOptions; those methods
     * read this option only from a ReportOptions.
     */
    public boolean getShowTriggeredAlerts() {
        return this.showTriggeredAlerts;
    }

    public ZoomMode getZoomMode() {
        return this.zoomMode;
    }

    /**
     * Returns true only when every option in objR matches this object's, checking field by field
     * and stopping at the first difference. For example, two freshly built objects compare true;
     * after setMaxNumOfRecords(500) on one, the check on maxNumOfRecords returns false. Null or a
     * non-IReportOptions argument gives false rather than an exception.
     */
    public boolean hasContent(final Object objR) {
        if (objR == null) {
            return false;
        }
        if (!(objR instanceof IReportOptions)) {
            return false;
        }
        final IReportOptions ro = (IReportOptions)objR;
        if (this.enablePushDownGroupBy != ro.getEnablePushDownGroupBy()) {
            return false;
        }
        if (this.enableSaveDataWithReport != ro.getEnableSaveDataWithReport()) {
            return false;
        }
        if (this.enableSaveSummariesWithReport != ro.getEnableSaveSummariesWithReport()) {
            return false;
        }
        if (this.enableSelectDistinctRecords != ro.getEnableSelectDistinctRecords()) {
            return false;
        }
        if (this.enableAsyncQuery != ro.getEnableAsyncQuery()) {
            return false;
        }
        if (this.enableUseIndexForSpeed != ro.getEnableUseIndexForSpeed()) {
            return false;
        }
        if (this.enableTranslateDOSStrings != ro.getEnableTranslateDOSStrings()) {
            return false;
        }
        if (this.enableTranslateDOSMemos != ro.getEnableTranslateDOSMemos()) {
            return false;
        }
        if (this.enableUseCaseInsensitiveSQLData != ro.getEnableUseCaseInsensitiveSQLData()) {
            return false;
        }
        if (this.enableVerifyOnEveryPrint != ro.getEnableVerifyOnEveryPrint()) {
            return false;
        }
        if (this.enableUseDummyData != ro.getEnableUseDummyData()) {
            return false;
        }
        if (this.canSelectDistinctRecords != ro.getCanSelectDistinctRecords()) {
            return false;
        }
        if (this.maxNumOfRecords != ro.getMaxNumOfRecords()) {
            return false;
        }
        if (this.rowsetBatchSize != ro.getRowsetBatchSize()) {
            return false;
        }
        if (this.numOfBrowsingRecords != ro.getNumOfBrowsingRecords()) {
            return false;
        }
        if (this.numOfCachedBatches != ro.getNumOfCachedBatches()) {
            return false;
        }
        // Styles are compared by their value() codes, so two distinct ReportStyle instances with
        // the same code count as equal. This dereferences both styles.
        if (this.reportStyle.value() != ro.getReportStyle().value()) {
            return false;
        }
        if (this.canSetTableLocation != ro.getCanSetTableLocation()) {
            return false;
        }
        // The date-time type and zoomMode (below) use reference comparison, so they match only
        // when both sides hold the same enum instance.
        if (this.convertDateTimeType != ro.getConvertDateTimeType()) {
            return false;
        }
        // String options go through CloneUtil.equalStrings instead of ==, so equal text held in
        // different String objects can match.
        if (!CloneUtil.equalStrings(this.initialReportPartName, ro.getInitialReportPartName())) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.initialDataContext, ro.getInitialDataContext())) {
            return false;
        }
        if (this.refreshCEProperties != ro.getRefreshCEProperties()) {
            return false;
        }
        if (this.errorOnMaxNumOfRecords != ro.getErrorOnMaxNumOfRecords()) {
            return false;
        }
        if (this.convertDBNullToDefault != ro.getConvertDBNullToDefault()) {
            return false;
        }
        if (this.convertOtherNullToDefault != ro.getConvertOtherNullToDefault()) {
            return false;
        }
        if (this.showAllHeadersOnDrillDown != ro.getShowAllHeadersOnDrillDown()) {
            return false;
        }
        if (this.verifyStoredProcOnFirstRefresh != ro.getVerifyStoredProcOnFirstRefresh()) {
            return false;
        }
        if (this.respectKeepGroupTogetherOnFirstPage != ro.getRespectKeepGroupTogetherOnFirstPage()) {
            return false;
        }
        if (this.suppressPrintingIfNoRecords != ro.getSuppressPrintingIfNoRecords()) {
            return false;
        }
        if (this.createGroupTree != ro.getCreateGroupTree()) {
            return false;
        }
        // showTriggeredAlerts is checked only when objR is a ReportOptions. A different
        // IReportOptions that agrees on everything else is treated as a match whatever this flag
        // holds.
        if (ro instanceof ReportOptions && this.showTriggeredAlerts != ((ReportOptions)ro).getShowTriggeredAlerts()) {
            return false;
        }
        if (this.zoomMode != ro.getZoomMode()) {
            return false;
        }
        // Reached only when no single field differed.
        return true;
    }

    /**
     * Assigns the one option whose element name matches, parsing booleans and ints with
     * XMLConverter and enums with each enum's from_string. An unrecognised element name changes
     * nothing. Values are assigned directly, so loading does not pass through the mixin or the
     * null checks in the setters. For example, text 500 under MaxNumOfRecords goes to
     * XMLConverter.getInt and its result is stored in maxNumOfRecords.
     */
    public void readElement(final String elementName, final String textContent, final Attributes attr, final Map nspaceLookup) {
        if (elementName.equals("EnableUseDummyData")) {
            this.enableUseDummyData = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnableVerifyOnEveryPrint")) {
            this.enableVerifyOnEveryPrint = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnableUseCaseInsensitiveSQLData")) {
            this.enableUseCaseInsensitiveSQLData = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("ConvertDateTimeType")) {
            // ConvertDateTimeType.from_string decides how unknown text is handled; no check
            // follows here.
            this.convertDateTimeType = ConvertDateTimeType.from_string(textContent);
        }
        else if (elementName.equals("EnableTranslateDOSMemos")) {
            this.enableTranslateDOSMemos = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnableTranslateDOSStrings")) {
            this.enableTranslateDOSStrings = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnableUseIndexForSpeed")) {
            this.enableUseIndexForSpeed = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnableAsyncQuery")) {
            this.enableAsyncQuery = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnableSelectDistinctRecords")) {
            this.enableSelectDistinctRecords = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnableSaveSummariesWithReport")) {
            this.enableSaveSummariesWithReport = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnableSaveDataWithReport")) {
            this.enableSaveDataWithReport = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("EnablePushDownGroupBy")) {
            this.enablePushDownGroupBy = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("CanSelectDistinctRecords")) {
            this.canSelectDistinctRecords = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("MaxNumOfRecords")) {
            this.maxNumOfRecords = XMLConverter.getInt(textContent);
        }
        else if (elementName.equals("RowsetBatchSize")) {
            this.rowsetBatchSize = XMLConverter.getInt(textContent);
        }
        else if (elementName.equals("NumOfBrowsingRecords")) {
            this.numOfBrowsingRecords = XMLConverter.getInt(textContent);
        }
        else if (elementName.equals("NumOfCachedBatches")) {
            this.numOfCachedBatches = XMLConverter.getInt(textContent);
        }
        else if (elementName.equals("CanSetTableLocation")) {
            this.canSetTableLocation = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("InitialReportPartName")) {
            // The element text is stored unchanged, with no trimming or conversion. The same holds
            // for InitialDataContext just below.
            this.initialReportPartName = textContent;
        }
        else if (elementName.equals("InitialDataContext")) {
            this.initialDataContext = textContent;
        }
        else if (elementName.equals("RefreshCEProperties")) {
            this.refreshCEProperties = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("ErrorOnMaxNumOfRecords")) {
            this.errorOnMaxNumOfRecords = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("ConvertDBNullToDefault")) {
            this.convertDBNullToDefault = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("ConvertOtherNullToDefault")) {
            this.convertOtherNullToDefault = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("ShowAllHeadersOnDrillDown")) {
            this.showAllHeadersOnDrillDown = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("VerifyStoredProcOnFirstRefresh")) {
            this.verifyStoredProcOnFirstRefresh = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("RespectKeepGroupTogetherOnFirstPage")) {
            this.respectKeepGroupTogetherOnFirstPage = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("SuppressPrintingIfNoRecords")) {
            this.suppressPrintingIfNoRecords = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("CreateGroupTree")) {
            this.createGroupTree = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("DisplayAlertsOnRefresh")) {
            // The alert flag is read back from the name saveContents writes for it,
            // DisplayAlertsOnRefresh. Renaming either side alone would leave the flag at its
            // default after a round trip.
            this.showTriggeredAlerts = XMLConverter.getBooleanValue(textContent);
        }
        else if (elementName.equals("ReportStyle")) {
            // ReportStyle and ZoomMode (next) are parsed from text the same way as
            // ConvertDateTimeType above.
            this.reportStyle = ReportStyle.from_string(textContent);
        }
        else if (elementName.equals("ZoomMode")) {
            this.zoomMode = ZoomMode.from_string(textContent);
        }
    }

    /**
     * Writes this object as a top-level document. It wraps the shared body from saveContents in a
     * fixed root element carrying header attributes.
     */
    public void save(final XMLWriter writer, final XMLSerializationContext ctxt) throws IOException {
        final String root = "PriteRio.ReportOptions";
        // The namespace is derived from this object's runtime class name, so a subclass would be
        // written with a different namespace.
        final String xmlns = XMLConverter.getXMLFromClassName(this.getClass().getName());
        final Properties header = XMLSerializationHelper.getHeaderAttributes(xmlns);
        // Start, contents and end must stay in this order so the root element encloses every
        // option element.
        writer.writeStartElement(root, header);
        this.saveContents(writer, ctxt);
        writer.writeEndElement(root);
    }

    /**
     * Writes this object as a named member of a larger document. The same body as the top-level
     * save goes inside an object element named by the caller.
     */
    public void save(final XMLWriter writer, final String name, final XMLSerializationContext ctxt) throws IOException {
        final String inst = "2";
        // Start and end use the same caller-supplied name, which keeps the element balanced.
        writer.writeStartObjectElement(name, inst, this, ctxt);
        this.saveContents(writer, ctxt);
        writer.writeEndElement(name);
    }

    /**
     * Writes one leaf element per option, in a fixed order, using the same element names
     * readElement accepts. readElement matches by name, not position, so the order here does not
     * affect reading.
     */
    public void saveContents(final XMLWriter writer, final XMLSerializationContext ctxt) throws IOException {
        writer.writeBooleanElement("EnableUseDummyData", this.enableUseDummyData, null);
        writer.writeBooleanElement("EnableVerifyOnEveryPrint", this.enableVerifyOnEveryPrint, null);
        writer.writeBooleanElement("EnableUseCaseInsensitiveSQLData", this.enableUseCaseInsensitiveSQLData, null);
        writer.writeEnumElement("ConvertDateTimeType", this.convertDateTimeType, null);
        writer.writeBooleanElement("EnableTranslateDOSMemos", this.enableTranslateDOSMemos, null);
        writer.writeBooleanElement("EnableTranslateDOSStrings", this.enableTranslateDOSStrings, null);
        writer.writeBooleanElement("EnableUseIndexForSpeed", this.enableUseIndexForSpeed, null);
        writer.writeBooleanElement("EnableAsyncQuery", this.enableAsyncQuery, null);
        writer.writeBooleanElement("EnableSelectDistinctRecords", this.enableSelectDistinctRecords, null);
        writer.writeBooleanElement("EnableSaveSummariesWithReport", this.enableSaveSummariesWithReport, null);
        writer.writeBooleanElement("EnableSaveDataWithReport", this.enableSaveDataWithReport, null);
        writer.writeBooleanElement("EnablePushDownGroupBy", this.enablePushDownGroupBy, null);
        writer.writeBooleanElement("CanSelectDistinctRecords", this.canSelectDistinctRecords, null);
        writer.writeBooleanElement("CanSetTableLocation", this.canSetTableLocation, null);
        writer.writeIntElement("MaxNumOfRecords", this.maxNumOfRecords, null);
        writer.writeIntElement("RowsetBatchSize", this.rowsetBatchSize, null);
        writer.writeEnumElement("ReportStyle", this.reportStyle, null);
        writer.writeIntElement("NumOfBrowsingRecords", this.numOfBrowsingRecords, null);
        writer.writeIntElement("NumOfCachedBatches", this.numOfCachedBatches, null);
        // Both string options are written with writeTextElement even when they hold their null
        // defaults; how null is written is up to XMLWriter.
        writer.writeTextElement("InitialReportPartName", this.initialReportPartName, null);
        writer.writeTextElement("InitialDataContext", this.initialDataContext, null);
        writer.writeBooleanElement("RefreshCEProperties", this.refreshCEProperties, null);
        writer.writeBooleanElement("ErrorOnMaxNumOfRecords", this.errorOnMaxNumOfRecords, null);
        writer.writeBooleanElement("ConvertDBNullToDefault", this.convertDBNullToDefault, null);
        writer.writeBooleanElement("ConvertOtherNullToDefault", this.convertOtherNullToDefault, null);
        writer.writeBooleanElement("ShowAllHeadersOnDrillDown", this.showAllHeadersOnDrillDown, null);
        writer.writeBooleanElement("VerifyStoredProcOnFirstRefresh", this.verifyStoredProcOnFirstRefresh, null);
        writer.writeBooleanElement("RespectKeepGroupTogetherOnFirstPage", this.respectKeepGroupTogetherOnFirstPage, null);
        writer.writeBooleanElement("SuppressPrintingIfNoRecords", this.suppressPrintingIfNoRecords, null);
        writer.writeBooleanElement("CreateGroupTree", this.createGroupTree, null);
        // The alert flag goes out under DisplayAlertsOnRefresh, the name readElement expects, not
        // under its field name.
        writer.writeBooleanElement("DisplayAlertsOnRefresh", this.showTriggeredAlerts, null);
        writer.writeEnumElement("ZoomMode", this.zoomMode, null);
    }

    /**
     * Each setter wraps its assignment in an IChange and hands it to the mixin. The field
     * therefore changes only when the mixin runs that change, not at the moment the setter is
     * called.
     */
    public void setCanSelectDistinctRecords(final boolean value) {
        // The anonymous IChange captures the final parameter value and writes it through
        // ReportOptions.this, the enclosing object.
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.canSelectDistinctRecords = value;
            }
        });
    }

    public void setCanSetTableLocation(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.canSetTableLocation = value;
            }
        });
    }

    /**
     * Rejects null before any change is built, so a null argument never reaches the mixin.
     * setZoomMode does the same.
     */
    public void setConvertDateTimeType(final ConvertDateTimeType value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.convertDateTimeType = value;
            }
        });
    }

    public void setEnableAsyncQuery(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableAsyncQuery = value;
            }
        });
    }

    public void setEnablePushDownGroupBy(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enablePushDownGroupBy = value;
            }
        });
    }

    public void setEnableSaveDataWithReport(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableSaveDataWithReport = value;
            }
        });
    }

    public void setEnableSaveSummariesWithReport(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableSaveSummariesWithReport = value;
            }
        });
    }

    public void setEnableSelectDistinctRecords(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableSelectDistinctRecords = value;
            }
        });
    }

    public void setEnableTranslateDOSMemos(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableTranslateDOSMemos = value;
            }
        });
    }

    public void setEnableTranslateDOSStrings(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableTranslateDOSStrings = value;
            }
        });
    }

    public void setEnableUseCaseInsensitiveSQLData(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableUseCaseInsensitiveSQLData = value;
            }
        });
    }

    public void setEnableUseDummyData(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableUseDummyData = value;
            }
        });
    }

    public void setEnableUseIndexForSpeed(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableUseIndexForSpeed = value;
            }
        });
    }

    public void setEnableVerifyOnEveryPrint(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.enableVerifyOnEveryPrint = value;
            }
        });
    }

    /**
     * No null check, unlike the enum setters; a null name or context is stored and later compared
     * with equalStrings.
     */
    public void setInitialDataContext(final String value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.initialDataContext = value;
            }
        });
    }

    public void setInitialReportPartName(final String value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.initialReportPartName = value;
            }
        });
    }

    public void setMaxNumOfRecords(final int value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.maxNumOfRecords = value;
            }
        });
    }

    public void setNumOfBrowsingRecords(final int value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.numOfBrowsingRecords = value;
            }
        });
    }

    public void setNumOfCachedBatches(final int value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.numOfCachedBatches = value;
            }
        });
    }

    /**
     * Takes the value as given, with no null check before it is handed to the mixin.
     */
    public void setReportStyle(final ReportStyle value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.reportStyle = value;
            }
        });
    }

    public void setRowsetBatchSize(final int value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.rowsetBatchSize = value;
            }
        });
    }

    public void setRefreshCEProperties(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.refreshCEProperties = value;
            }
        });
    }

    public void setErrorOnMaxNumOfRecords(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.errorOnMaxNumOfRecords = value;
            }
        });
    }

    public void setConvertDBNullToDefault(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.convertDBNullToDefault = value;
            }
        });
    }

    public void setConvertOtherNullToDefault(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.convertOtherNullToDefault = value;
            }
        });
    }

    public void setShowAllHeadersOnDrillDown(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.showAllHeadersOnDrillDown = value;
            }
        });
    }

    public void setVerifyStoredProcOnFirstRefresh(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.verifyStoredProcOnFirstRefresh = value;
            }
        });
    }

    public void setRespectKeepGroupTogetherOnFirstPage(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.respectKeepGroupTogetherOnFirstPage = value;
            }
        });
    }

    public void setSuppressPrintingIfNoRecords(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.suppressPrintingIfNoRecords = value;
            }
        });
    }

    public void setCreateGroupTree(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.createGroupTree = value;
            }
        });
    }

    /**
     * The only setter that copyTo reaches through a ReportOptions cast rather than through the
     * IReportOptions interface.
     */
    public void setShowTriggeredAlerts(final boolean value) {
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.showTriggeredAlerts = value;
            }
        });
    }

    /**
     * Null throws IllegalArgumentException before the change is built. copyTo calls this setter
     * last, so a null here stops it only after every other field has been copied.
     */
    public void setZoomMode(final ZoomMode value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        this.controllableMixin.makeChange(new IChange() {
            public void run() {
                ReportOptions.this.zoomMode = value;
            }
        });
    }

    /**
     * No work is needed when an element opens, because each option is complete once its text
     * reaches readElement.
     */
    public void startElement(final String elementName, final Map nspaceLookup, final Attributes attr) {
    }

    /**
     * Exposes the same mixin every setter uses, so callers can reach the controller state these
     * changes pass through.
     */
    public ControllableMixin getControllableMixin() {
        return this.controllableMixin;
    }

    /**
     * Hands a complete options object to the report document controller through the mixin's
     * controller interface. objRO must be an IReportOptions, or the cast throws
     * ClassCastException, and the controller interface must be an IEROMControllerInterface for the
     * second cast to succeed.
     */
    public void doControllerModification(final Object objRO) throws ReportSDKException {
        // isDirectlyControllable always returns true here, so this assertion holds whenever
        // assertions are enabled.
        assert this.isDirectlyControllable();
        final IReportOptions reportOptions = (IReportOptions)objRO;
        // The controller is looked up on every call rather than stored, so it reflects whatever
        // controller interface the mixin holds at that moment.
        final IEROMControllerInterface controller = (IEROMControllerInterface)this.controllableMixin.getControllerInterface();
        controller.getReportDocumentController().modifyReportOptions(reportOptions);
    }

    /**
     * Always true, which is what the assertion in doControllerModification relies on.
     */
    public boolean isDirectlyControllable() {
        return true;
    }

    /**
     * Visits nothing, because every option is a primitive, string or enum field rather than a
     * member object.
     */
    public void enumerateMembers(final IMemberVisitor visitor) {
    }
}
