/*
 * Keeps the chart, cross-tab and OLAP grid instances of a report in a map keyed by data source,
 * each key holding a list of instances. buildInstance first builds an AnalysisObjectLoader for a
 * report object from the current DataContext, with its group levels, condition values and group
 * names. findOrCreateInstance then returns a registered instance whose loader matches, or creates
 * and registers a new one. Other package methods clear caches, prune, move or drop the instances
 * of one data source. save and load keep a flag record in the main archive and write the ready
 * instances to a separate stream.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.InvalidReportFileException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFormat;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IObjectInstance;
import com.jalrolor.reports.reportdefinition.IObjectInstanceManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.OlapGridQualifiedDimensionCondition;
import com.jalrolor.reports.reportdefinition.OlapGridSectionHeadRow;
import com.jalrolor.reports.reportdefinition.OlapGridSectionHeadingObject;
import com.jalrolor.reports.reportdefinition.OlapValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ValueGridType;
import com.jalrolor.reports.totaller.ITotallerNode;

import java.awt.Rectangle;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Registry behind IObjectInstanceManager; every lookup goes through the per-data-source lists in
 * instances, so an instance is only found once register has filed it under its loader's data
 * source.
 */
class ObjectInstanceRegistry implements IObjectInstanceManager
{
    private static final Logger log;
    /**
     * Maps each AbstractDataSource to an ArrayList of ObjectInstance; register only ever puts
     * non-null lists, and removeStale and reassignSource drop a key once its list empties.
     */
    private final Map instances;
    /**
     * Pattern with two fixed decimals and no grouping, used by toStringValue for codes 6 and 7, so
     * 1234.5 becomes "1234.50".
     */
    DecimalFormat numberFormat;
    
    ObjectInstanceRegistry() {
        super();
        this.instances = new HashMap();
        this.numberFormat = new DecimalFormat("0.00");
    }
    
    /**
     * Two steps: buildContext gathers the object's position in the current records, and
     * findOrCreateInstance reuses or makes the instance for that position.
     */
    public ObjectInstance buildInstance(final DataContext context, final ReportObject obj) throws DataEngineException {
        return this.findOrCreateInstance(this.buildContext(context, obj));
    }
    
    /**
     * Builds a loader for a cross-tab from a parent data source directly: indexes hold only the
     * totaller count from collectCrossTabTotal, and extras and fields are left unset.
     */
    AnalysisObjectLoader createCrossTabContext(final AbstractDataSource parentContext, final CrossTabObject object, final int totalCount) throws DataEngineException {
        final ArrayList levels = new ArrayList();
        this.collectCrossTabTotal(object, totalCount, parentContext, levels);
        final AnalysisObjectLoader state = new AnalysisObjectLoader();
        state.setReportObject(object);
        state.setIndexes(levels);
        state.setDataSource(parentContext);
        return state;
    }
    
    /**
     * Searches the root source's list first when some registered subreport shares this root, then
     * this data source's own list, and creates an instance only when neither yields a loader
     * match. doAdd is true only when neither list exists yet, which lets the fresh-registry case
     * skip both searches.
     */
    ObjectInstance findOrCreateInstance(final AnalysisObjectLoader state) {
        ObjectInstance instance = null;
        final AbstractDataSource reportContext = (AbstractDataSource)state.getDataSource();
        final ArrayList contextInstances = (ArrayList)this.instances.get(reportContext);
        final ArrayList pool = (ArrayList)this.instances.get(reportContext.getRootSource());
        final boolean doAdd = contextInstances == null && pool == null;
        boolean crossContext = false;
        // look for a subreport context that shares the same root data source
        final Iterator i = this.instances.keySet().iterator();
        while (i.hasNext() && !crossContext) {
            final AbstractDataSource nextContext = (AbstractDataSource)i.next();
            crossContext = (nextContext.getRootSource() == reportContext.getRootSource() && nextContext.isSubreport());
        }
        // Fast path: nothing is registered for this source or its root, and no subreport of the
        // same root exists, so there is nothing to match.
        if (doAdd && !crossContext) {
            instance = this.createInstance(state);
        }
        else {
            // pool may be null even when crossContext is true, for example when only the subreport
            // itself is registered, so the root search is guarded separately.
            if (crossContext && pool != null) {
                instance = this.findMatchingInstance(state, pool);
            }
            // An emptied list left by removeInstances is still non-null here, so doAdd stays false
            // and the empty list is searched without a match.
            if (instance == null && !doAdd && contextInstances != null) {
                instance = this.findMatchingInstance(state, contextInstances);
            }
            if (instance == null) {
                instance = this.createInstance(state);
            }
        }
        // Runs for both reused and new instances, so the record count always reflects the state of
        // the data source at lookup time.
        instance.updateRecordCount();
        return instance;
    }
    
    /**
     * Files the instance under its loader's current data source, appending to the existing list or
     * starting a new one; the same instance can be appended twice because nothing checks for
     * duplicates.
     */
    void register(final ObjectInstance instance) {
        final AbstractDataSource context = (AbstractDataSource)instance.getState().getDataSource();
        // An instance whose loader has no data source is silently not registered, so it cannot be
        // found, saved or pruned through this registry.
        if (context == null) {
            return;
        }
        final ArrayList list = (ArrayList)this.instances.get(context);
        if (list != null) {
            list.add(instance);
        }
        else {
            final ArrayList l = new ArrayList();
            l.add(instance);
            this.instances.put(context, l);
        }
    }
    
    /**
     * Drops every instance whose loader refers to this exact report object (identity, not equals)
     * from all data sources, but leaves emptied lists in the map.
     */
    public void removeInstances(final ReportObject object, final boolean dropTotalledOnly) {
        ObjectInstance instance = null;
        final Iterator i = this.instances.values().iterator();
        while (i.hasNext()) {
            final ArrayList list = (ArrayList)i.next();
            if (list == null) {
                CrystalAssert.assertTrue(false);
            }
            else {
                // Walking from the end keeps the remaining indexes valid after list.remove(k).
                for (int k = list.size() - 1; k >= 0; --k) {
                    instance = (ObjectInstance)list.get(k);
                    if (instance.getState().getReportObject() == object) {
                        list.remove(k);
                    }
                }
            }
        }
    }
    
    /**
     * Drops the whole list for one data source; the instances themselves are not touched.
     */
    void removeSource(final AbstractDataSource context) {
        if (this.instances.containsKey(context)) {
            this.instances.remove(context);
        }
    }
    
    void clear() {
        this.instances.clear();
    }
    
    public void onObjectUpdated(final ReportObject reportObject, final boolean formattingOnly) {
    }
    
    /**
     * Clears each instance's cache but keeps it registered, so later lookups can still match it.
     */
    void resetInstances(final AbstractDataSource context) {
        final ArrayList list = (ArrayList)this.instances.get(context);
        if (list != null) {
            for (int count = list.size(), i = 0; i < count; ++i) {
                final ObjectInstance instance = (ObjectInstance)list.get(i);
                instance.clearCache();
            }
        }
    }
    
    /**
     * With dropProcessedOnly, an instance survives only when its stored record count is at least
     * what computeRecordCount now gives, so stored 5 against computed 8 is removed while 8 against
     * 8 is kept; without it every instance of the source is removed.
     */
    void removeStale(final AbstractDataSource context, final boolean dropProcessedOnly) {
        final ArrayList list = (ArrayList)this.instances.get(context);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; --i) {
            final ObjectInstance instance = (ObjectInstance)list.get(i);
            if (dropProcessedOnly) {
                if (instance.getRecordCount() >= instance.computeRecordCount()) {
                    continue;
                }
                list.remove(i);
            }
            else {
                list.remove(i);
            }
        }
        // Removing the empty key makes a later findOrCreateInstance see this source as new again.
        if (list.size() == 0) {
            this.instances.remove(context);
        }
    }
    
    /**
     * Moves every instance of a subreport data source to another source, rewriting each loader, so
     * the instances stay reachable under the new key.
     */
    void reassignSource(final AbstractDataSource oldContext, final AbstractDataSource newContext) {
        CrystalAssert.assertTrue(oldContext.isSubreport());
        CrystalAssert.assertTrue(newContext != null);
        final ArrayList list = (ArrayList)this.instances.get(oldContext);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; --i) {
            final ObjectInstance instance = (ObjectInstance)list.get(i);
            final AnalysisObjectLoader state = instance.getState();
            CrystalAssert.assertTrue(state.getDataSource() == oldContext);
            // The data source must be changed before register, since register files the instance
            // under whatever source the loader holds.
            state.setDataSource(newContext);
            // Because the loop runs backwards and register appends, the moved instances end up in
            // the new list in reverse of their old order.
            this.register(instance);
            instance.updateRecordCount();
            list.remove(i);
        }
        // Clears the old key once every instance has been moved.
        if (list.size() == 0) {
            this.instances.remove(oldContext);
        }
    }
    
    /**
     * Refreshes each instance's record count for this source, for example after its records are
     * complete, without removing anything.
     */
    void finishInstances(final AbstractDataSource context) {
        final ArrayList list = (ArrayList)this.instances.get(context);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; --i) {
                ((ObjectInstance)list.get(i)).updateRecordCount();
            }
        }
    }
    
    /**
     * Returns the first instance in list order whose loader matches, so with duplicates the
     * earliest registered one wins; null when none match.
     */
    private ObjectInstance findMatchingInstance(final AnalysisObjectLoader loader, final ArrayList list) {
        for (int i = 0; i < list.size(); ++i) {
            final ObjectInstance instance = (ObjectInstance)list.get(i);
            if (loader.matches(instance.getState())) {
                return instance;
            }
        }
        return null;
    }
    
    /**
     * Picks the instance class from the report object's type: ChartInstance only for a ChartObject
     * among analysis objects, CrossTabInstance or OlapGridInstance otherwise; any other object
     * trips the assertion and yields null.
     */
    private ObjectInstance createInstance(final AnalysisObjectLoader loader) {
        final ReportObject obj = loader.getReportObject();
        ObjectInstance instance = null;
        if (obj instanceof AnalysisObject) {
            final AnalysisObject analysis = (AnalysisObject)obj;
            final AnalysisObjectDefinition analysisDef = analysis.getDefinition();
            if (analysis instanceof ChartObject) {
                instance = new ChartInstance(analysisDef);
            }
        }
        else if (obj instanceof CrossTabObject) {
            instance = new CrossTabInstance();
        }
        else if (obj instanceof OlapGridObject) {
            instance = new OlapGridInstance();
        }
        if (instance == null) {
            CrystalAssert.assertTrue(false);
            return null;
        }
        final AnalysisObjectLoader objectState = (AnalysisObjectLoader)loader.clone();
        // The instance keeps the caller's loader itself, so later changes to that loader, such as
        // reassignSource's setDataSource, show through the instance.
        instance.setState(loader);
        this.register(instance);
        return instance;
    }
    
    /**
     * Returns the charts registered for a data source that have either a style or bounds. The data
     * source is cast to AbstractDataSource, so any other implementation throws ClassCastException. The
     * result is empty, never null, when the source has no instances.
     */
    @Override
    public List<IObjectInstance> getObjectInstances(final IDataSource dataSource) {
        final List<IObjectInstance> chartInstances = new LinkedList<IObjectInstance>();
        final ArrayList<ObjectInstance> instances = (ArrayList)this.instances.get((AbstractDataSource)dataSource);
        if (null != instances) {
            for (int i = 0; i < instances.size(); ++i) {
                final ObjectInstance instance = instances.get(i);
                if (instance instanceof ChartInstance) {
                    final ChartInstance chartInstance = (ChartInstance)instance;
                    if (chartInstance.hasStyle() || null != chartInstance.getBounds()) {
                        chartInstances.add(instance);
                    }
                }
            }
        }
        return chartInstances;
    }
    
    /**
     * Registers a chart instance built from explicit levels, names, values, bounds and style
     * rather than from a DataContext; it is always added, even if a matching instance exists.
     */
    @Override
    public void createChartInstances(final ChartObject chartDef, final IDataSource dataSource, final ArrayList levels, final ArrayList levelNames, final ArrayList levelValues, final Rectangle bounds, final ChartStyle chartStyle) {
        final ChartInstance instance = new ChartInstance(chartDef.getDefinition());
        assert dataSource instanceof AbstractDataSource;
        final AnalysisObjectLoader objectState = new AnalysisObjectLoader(chartDef, levelNames, levelValues, (AbstractDataSource)dataSource);
        objectState.setFields(levels);
        instance.setState(objectState);
        instance.setStyle(chartStyle);
        instance.setBounds(bounds);
        // Only styled charts are marked ready, and save and writeInstances persist ready instances
        // only, so a chart created with a null style is not written.
        instance.setReady(chartStyle != null);
        this.register(instance);
    }
    
    /**
     * The main archive gets a record holding whether any ready instance exists, then an empty
     * closing record; the instances themselves go to a separate stream only when the flag is true.
     */
    public void save(final ITslvOutputRecordArchive ar, final ReportDocument reportDocument, final EncryptionInfo encryptionInfo) throws SaveLoadException {
        ar.startRecord(67, 1793, 1);
        // Counting before writing is needed because writeInstances stores the count ahead of the
        // instances and readInstances loads exactly that many.
        int readyCount = 0;
        for (final ArrayList dataInstances : (Collection<ArrayList>)this.instances.values()) {
            for (int i = 0; i < dataInstances.size(); ++i) {
                if (((ObjectInstance)dataInstances.get(i)).isReady()) {
                    ++readyCount;
                }
            }
        }
        final boolean instancesExist = readyCount > 0;
        ar.storeBoolean(instancesExist);
        ar.endRecord();
        if (instancesExist) {
            this.saveInstancesStream(reportDocument, readyCount, encryptionInfo);
        }
        // This closing record is written whether or not the stream was written, and load reads it
        // in both cases too.
        ar.startRecord(68, 1793, 0);
        ar.endRecord();
    }
    
    /**
     * Mirrors save: reads the flag record, loads the separate stream only when it is true, then
     * consumes the closing record.
     */
    public void load(final ITslvInputRecordArchive ar, final ReportDocument doc, final EncryptionInfo encryptionInfo) throws SaveLoadException {
        ar.startRecord(67, 1793, 2);
        final boolean instancesExists = ar.loadBoolean();
        ar.endRecord();
        if (instancesExists) {
            this.loadInstancesStream(doc, encryptionInfo);
        }
        ar.startRecord(68, 1793, 2);
        ar.endRecord();
    }
    
    /**
     * A failure to create the stream becomes a SaveLoadException; once it exists, the archive is
     * reset in finally even when writing fails.
     */
    private void saveInstancesStream(final ReportDocument reportDocument, final int nInstances, final EncryptionInfo encryptionInfo) throws SaveLoadException {
        ITslvOutputRecordArchive outArchive = null;
        try {
            outArchive = StreamBuilder.createArchive(reportDocument.getStorage(), "ObjectInstancesStream 1l", 1792, encryptionInfo);
        }
        catch (IOException e) {
            throw new SaveLoadException(DataEngineResources.getFactory(), "Failed to create object instances stream", e);
        }
        try {
            this.writeInstances(outArchive, nInstances, reportDocument);
        }
        finally {
            outArchive.reset();
        }
    }
    
    /**
     * Writes a count record, one saved block per ready instance, and an end record; it walks the
     * same map values as the counting pass in save, so the count and the written instances agree
     * as long as the map is unchanged in between.
     */
    private void writeInstances(final ITslvOutputRecordArchive outArchive, final int nInstances, final ReportDocument doc) throws SaveLoadException {
        outArchive.startRecord(78, 1793, 1);
        outArchive.storeInt32(nInstances);
        outArchive.endRecord();
        for (final ArrayList dataInstances : (Collection<ArrayList>)this.instances.values()) {
            for (int i = 0; i < dataInstances.size(); ++i) {
                final ObjectInstance instance = (ObjectInstance)dataInstances.get(i);
                if (instance.isReady()) {
                    instance.save(outArchive, doc);
                }
            }
        }
        outArchive.startRecord(79, 1793, 0);
        outArchive.endRecord();
    }
    
    /**
     * Opens the stream under the same name save uses; failing to open it is reported as an invalid
     * report file rather than a plain save or load error.
     */
    private void loadInstancesStream(final ReportDocument doc, final EncryptionInfo encryptionInfo) throws SaveLoadException {
        ITslvInputRecordArchive inArchive = null;
        try {
            inArchive = StreamBuilder.readArchive(doc.getStorage(), "ObjectInstancesStream 1l", 1792, encryptionInfo);
        }
        catch (IOException e) {
            throw new InvalidReportFileException(DataEngineResources.getFactory(), "FailedToGetObjectInstancesStream", e);
        }
        try {
            this.readInstances(inArchive, doc);
        }
        finally {
            // A failure in reset is only logged, so it does not replace an exception already
            // thrown by readInstances.
            try {
                inArchive.reset();
            }
            catch (ArchiveException e2) {
                log.error("Exception trying to close the object instances stream");
            }
        }
    }
    
    /**
     * Reads the stored count and loads that many instances, registering each under the data source
     * restored in its loader; a count of zero loads nothing but still reads the end record.
     */
    private void readInstances(final ITslvInputRecordArchive inArchive, final ReportDocument doc) throws SaveLoadException {
        inArchive.startRecord(78, 1793, 2);
        final int nInstances = inArchive.loadInt32();
        inArchive.endRecord();
        for (int i = 0; i < nInstances; ++i) {
            final ObjectInstance instance = ObjectInstance.load(inArchive, doc);
            this.register(instance);
        }
        inArchive.startRecord(79, 1793, 2);
        inArchive.endRecord();
    }
    
    /**
     * Fills three lists depending on the object kind and stores them in a new loader: indexes from
     * groupLevels, extras from groupValues, fields from groupNames. The OLAP branch fills only
     * groupValues and the cross-tab branch only groupLevels, so the other lists stay empty.
     */
    AnalysisObjectLoader buildContext(final DataContext context, final ReportObject obj) throws DataEngineException {
        final AnalysisObjectLoader state = new AnalysisObjectLoader();
        final ArrayList groupLevels = new ArrayList();
        final ArrayList groupValues = new ArrayList();
        final ArrayList groupNames = new ArrayList();
        // OLAP is checked before the general AnalysisObject case, so an analysis object with an
        // OLAP value grid takes the OLAP path.
        if (obj instanceof OlapGridObject || (obj instanceof AnalysisObject && ((AnalysisObject)obj).getValueGridType() == ValueGridType.OLAP)) {
            try {
                this.collectOlapValues(context, obj, groupValues);
            }
            catch (FieldFetchException e) {
                throw new DataEngineException(e);
            }
        }
        else if (obj instanceof AnalysisObject) {
            try {
                this.collectGroupValues(context, obj, groupLevels, groupValues, groupNames);
            }
            catch (FieldFetchException e2) {
                throw new DataEngineException(e2);
            }
        }
        else if (obj instanceof CrossTabObject) {
            this.collectCrossTabValues(context, obj, groupLevels);
        }
        else {
            CrystalAssert.assertTrue(false);
            throw new DataEngineException(DataEngineResources.getFactory(), "UnexpectedDataEngineError");
        }
        // The loader's data source comes from the context's data engine, which is the key
        // findOrCreateInstance looks up.
        final AbstractDataSource reportContext = context.getDataEngine();
        state.setReportObject(obj);
        state.setIndexes(groupLevels);
        state.setExtras(groupValues);
        state.setFields(groupNames);
        state.setDataSource(reportContext);
        return state;
    }
    
    /**
     * Uses the context's current record index as the total count for locating the cross-tab's
     * totaller node.
     */
    void collectCrossTabValues(final DataContext context, final ReportObject obj, final ArrayList levels) throws DataEngineException {
        final int totalCount = context.getRecordIndex();
        final AbstractDataSource reportContext = context.getDataEngine();
        this.collectCrossTabTotal((CrossTabObject)obj, totalCount, reportContext, levels);
    }
    
    /**
     * Appends exactly one Integer: the count of the totaller node found for the cross-tab's group
     * level at totalCount; a missing node is an error rather than an empty result.
     */
    void collectCrossTabTotal(final CrossTabObject crossTab, final int totalCount, final AbstractDataSource reportContext, final ArrayList levels) throws DataEngineException {
        final ITotallerNode totals = reportContext.findTotallerNode(crossTab.getGroupLevel(), totalCount);
        if (totals == null) {
            CrystalAssert.assertTrue(false);
            throw new DataEngineException(DataEngineResources.getFactory(), "UnexpectedDataEngineError");
        }
        final int n = totals.getCount(false);
        levels.add(new Integer(n));
    }
    
    /**
     * Walks the first N groups of the report, where N is the value grid's field count. groupValues
     * and groupNames get one entry per group, while groupLevels skips a group whose order formula
     * yields null: with three groups and a null on the second, groupLevels has two entries.
     */
    void collectGroupValues(final DataContext context, final ReportObject obj, final ArrayList groupLevels, final ArrayList groupValues, final ArrayList groupNames) throws FieldFetchException {
        final int numGroups = ((AnalysisObject)obj).getDefinition().getValueGridDefinition().getFieldCount();
        CrystalValue expressionVal = null;
        final IReportDefinition reportDef = obj.getReportDefinition();
        for (int i = 0; i < numGroups; ++i) {
            final IGroupOptions groupDef = reportDef.getGroupAreaPair(i).getGroupOptions();
            final FormulaFieldDefinition expression = groupDef.getGroupOrderFormula();
            final FieldDefinition condition = groupDef.getConditionField();
            // Without a group order formula, or when none is needed, the fixed level 200 is
            // appended.
            if (expression == null || !groupDef.needsGroupOrderFormula()) {
                groupLevels.add(new Integer(200));
            }
            else {
                // The formula's value is cast to NumericValue, so a non-numeric result throws
                // ClassCastException.
                final NumericValue nTopN = (NumericValue)context.getFieldValue(expression);
                if (nTopN != null) {
                    groupLevels.add(new Integer(nTopN.getInt()));
                }
            }
            // A null condition value is stored as StringValue.empty, so the list position still
            // lines up with the group index.
            expressionVal = context.getFieldValue(condition);
            if (expressionVal != null) {
                groupValues.add(this.toStringValue(expressionVal));
            }
            else {
                groupValues.add(StringValue.empty);
            }
            final GroupNameFieldDefinition _groupName = groupDef.getGroupNameField();
            final FormulaFieldDefinition _groupNameFormula = groupDef.getGroupNameFormulaField();
            final CrystalValue groupName = null;
            // The name formula is used only when it exists, the context reports no group change,
            // and the format is not USE_CONDITION_FIELD; in every other case the plain group name
            // field is read.
            if (_groupNameFormula != null && !context.hasGroupChange() && groupDef.getGroupNameFormat() != GroupNameFormat.USE_CONDITION_FIELD) {
                expressionVal = context.getFieldValue(_groupNameFormula);
            }
            else {
                expressionVal = context.getFieldValue(_groupName);
            }
            if (expressionVal != null) {
                groupNames.add(this.toStringValue(expressionVal));
            }
            else {
                groupNames.add(StringValue.empty);
            }
        }
    }
    
    /**
     * Turns a value into a string by its type code, so that group values and names from different
     * types can be stored and compared as strings.
     */
    StringValue toStringValue(final CrystalValue expressionValue) {
        final StringValue leveldValue = StringValue.empty;
        switch (expressionValue.getValueType().getCode()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            // Codes 0 to 5 are read as a long and written in decimal, so 42 gives "42".
            case 5: {
                final String str = String.valueOf(((NumericValue)expressionValue).getLong());
                return StringValue.fromString(str);
            }
            // Codes 6 and 7 are read as a double and formatted with numberFormat, so 2 becomes
            // "2.00" and 1234.5 becomes "1234.50".
            case 6:
            case 7: {
                final double numericValue = ((NumericValue)expressionValue).getDouble();
                final String formattedNumber = this.numberFormat.format(numericValue);
                return StringValue.fromString(formattedNumber);
            }
            case 8: {
                final boolean value = ((BooleanValue)expressionValue).getBoolean();
                return value ? StringValue.fromString("TRUE") : StringValue.fromString("FALSE");
            }
            // Codes 11 and 13 are cast and returned unchanged.
            case 11:
            case 13: {
                return (StringValue)expressionValue;
            }
            case 9: {
                final DateValue dateValue = (DateValue)expressionValue;
                final String formattedDate = this.formatDate(dateValue);
                return StringValue.fromString(formattedDate);
            }
            case 10: {
                final TimeValue timeValue = (TimeValue)expressionValue;
                final String formattedDate = this.formatTime(timeValue);
                return StringValue.fromString(formattedDate);
            }
            case 15: {
                final DateTimeValue dtValue = (DateTimeValue)expressionValue;
                // Date and time are joined with no separator, giving "y = Y m = M d = Dh = H m =
                // M".
                final String formattedDate = this.formatDate(dtValue.getDateValue()) + this.formatTime(dtValue.getTimeValue());
                return StringValue.fromString(formattedDate);
            }
            // Any other code, including 12 and 14, gives the literal text "unknown type".
            default: {
                return StringValue.fromString("unknown type");
            }
        }
    }
    
    /**
     * Builds "y = Y m = M d = D" from the date's year, month and day fields, with no padding.
     */
    private String formatDate(final DateValue dateValue) {
        final StringBuilder datetime = new StringBuilder();
        datetime.append("y = ");
        datetime.append(dateValue.getYear());
        datetime.append(" m = ");
        datetime.append(dateValue.getMonth());
        datetime.append(" d = ");
        datetime.append(dateValue.getDay());
        return datetime.toString();
    }
    
    /**
     * Builds "h = H m = M"; seconds are not included, so two times in the same minute give the
     * same string.
     */
    private String formatTime(final TimeValue timeValue) {
        final StringBuilder datetime = new StringBuilder();
        datetime.append("h = ");
        datetime.append(timeValue.getHours());
        datetime.append(" m = ");
        datetime.append(timeValue.getMinutes());
        return datetime.toString();
    }
    
    /**
     * Appends one plain Java String per section-heading object at most, not a StringValue as
     * collectGroupValues does, so OLAP loaders carry strings of a different class in their extras.
     */
    void collectOlapValues(final DataContext context, final ReportObject obj, final ArrayList groupValues) throws FieldFetchException {
        CrystalValue expressionVal = null;
        OlapGridObject olapObject;
        // An OLAP grid is used directly; an analysis object reaches its grid through its
        // OlapValueGridDefinition.
        if (obj.isOlapObject()) {
            olapObject = (OlapGridObject)obj;
        }
        else {
            final AnalysisObject analysisObj = (AnalysisObject)obj;
            olapObject = ((OlapValueGridDefinition)analysisObj.getValueGridDefinition()).getGridObject();
        }
        final OlapGridSectionHeadingObject sectionHeading = olapObject.getSectionHeading();
        for (int nRows = sectionHeading.getRowCount(), i = 0; i < nRows; ++i) {
            final OlapGridSectionHeadRow row = sectionHeading.getRow(i);
            for (int nCols = row.getObjectCount(), j = 0; j < nCols; ++j) {
                final OlapGridQualifiedDimensionCondition condition = row.getObject(j).getDimensionCondition();
                // For a condition with fields, only the first field with a non-null value counts;
                // if every field is null, this heading object adds nothing.
                if (condition.hasFields()) {
                    for (int nValues = condition.getFieldCount(), k = 0; k < nValues; ++k) {
                        final FieldDefinition field = condition.getField(k);
                        expressionVal = context.getFieldValue(field);
                        if (expressionVal != null) {
                            CrystalAssert.assertTrue(field.getValueType() == ValueType.stringType);
                            groupValues.add(((StringValue)expressionVal).getString());
                            // Stops at the first non-null field, so a condition adds at most one
                            // value.
                            break;
                        }
                    }
                }
                else {
                    // Without fields, a parameter value is used when present; a null parameter
                    // value adds nothing.
                    final ParameterFieldDefinition param = condition.getParameterField();
                    if (param != null) {
                        expressionVal = context.getFieldValue(param);
                        if (expressionVal != null) {
                            CrystalAssert.assertTrue(param.getValueType() == ValueType.stringType);
                            groupValues.add(((StringValue)expressionVal).getString());
                        }
                    }
                    else {
                        // With neither fields nor a parameter, the condition's own name is used as
                        // the value.
                        groupValues.add(condition.getName());
                    }
                }
            }
        }
    }
    
    static {
        // Logger used by loadInstancesStream to report a failed reset of the instances stream.
        log = Logger.getLogger("com.jalrolor.reports.dataengine");
    }
}
