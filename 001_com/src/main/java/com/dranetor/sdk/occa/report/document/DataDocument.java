/*
 * Holds a report's data side, a database and a data definition, with its name, remote ID, options,
 * timestamp and property-bag UID, and supports cloning, content comparison and XML reading and
 * writing. A deep copyTo clones the database first and then rebuilds the data definition in
 * copyDataDefinition, which copies each collection in a fixed order. While copying, the inner
 * ReferenceMapper repoints field, group, sort and filter references at counterparts in the new
 * definition or in the new database's tables. Reading runs through createMember for object
 * elements and readElement for text elements, matching the element names saveContents writes.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.Database;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Filter;
import com.dranetor.sdk.occa.report.data.FilterItems;
import com.dranetor.sdk.occa.report.data.Filters;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFilterItem;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.RunningTotalField;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.SpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class DataDocument implements IXMLSerializable, IDataDocument, IClone, IControllable
{

    /**
     * Created with this document as its owner and handed out by getControllableMixin; copyTo does
     * not transfer it, so every copy keeps the mixin its own constructor created.
     */
    protected ControllableMixin controllableMixin = new ControllableMixin(this);
    /**
     * Stays null until set, read from XML or created on first call to getDatabase; saveContents
     * writes the field itself, so a never-touched database is written as null.
     */
    private IDatabase database = null;
    private String remoteID = null;
    private String name = null;
    /**
     * Lazily created by getUID, so hasContent and callers of getUID never see null even when
     * nothing was read.
     */
    private PropertyBag uid = null;
    /**
     * Kept as a plain int: written and read as the "Options" element and compared exactly in
     * hasContent.
     */
    private int options = 0;
    private IDataDefinition dataDefinition = null;
    /**
     * Has no lazy default and may stay null; a deep copyTo clones the Date so the two documents
     * don't share a mutable instance.
     */
    private Date timestamp = null;

    // Maps fields and groups of a source data definition to their counterparts in the copied definition.
    private class ReferenceMapper
    {
        /**
         * Tables of the target document's database, so database fields are resolved against the
         * copied tables rather than the source ones.
         */
        private Tables tables = null;
        /**
         * These lists belong to the new definition and fill up while copying runs, so a lookup
         * only finds entries already added; copyDataDefinition's call order decides what can be
         * found.
         */
        private Fields resultFields = null;
        private Fields formulaFields = null;
        private Fields parameterFields = null;
        private Fields runningTotalFields = null;
        private Groups groups = null;

        ReferenceMapper(Tables tables, Fields resultFields, Fields formulaFields, Fields parameterFields, Fields runningTotalFields, Groups groups)
        {
            this.tables = tables;
            this.resultFields = resultFields;
            this.formulaFields = formulaFields;
            this.parameterFields = parameterFields;
            this.runningTotalFields = runningTotalFields;
            this.groups = groups;
        }

        /**
         * Translates a source field into the matching field of the copied definition, chosen by
         * its kind value; null input gives null, and a lookup that finds no match also gives null.
         */
        IField mapField(IField field)
        {
            if (field == null)
            {
                return null;
            }
            FieldKind kind = field.getKind();
            IField mappedField;
            switch (kind.value())
            {
                case 1:
                {
                    // Database fields are resolved in two steps: the table is located by the
                    // field's alias, and then the field is matched by formula name among that
                    // table's data fields.
                    IDBField dbField = (IDBField) field;
                    String tableAlias = dbField.getTableAlias();
                    int tableIndex = tables.findByAlias(tableAlias);
                    Fields dataFields = tables.getTable(tableIndex).getDataFields();
                    mappedField = findField(dbField.getFormulaForm(), dataFields, FieldDisplayNameType.formulaName);
                    break;
                }
                case 2:
                    mappedField = findField(field.getFormulaForm(), formulaFields, FieldDisplayNameType.formulaName);
                    break;
                case 3:
                    mappedField = findField(field.getFormulaForm(), parameterFields, FieldDisplayNameType.formulaName);
                    break;
                case 5:
                    // Result fields that are not yet in the copied list are built with copyField
                    // instead, so the reference stays non-null even before copyResultFields has
                    // run.
                    mappedField = findField(field.getFormulaForm(), resultFields, FieldDisplayNameType.formulaName);
                    if (mappedField == null)
                    {
                        mappedField = DataDocument.this.copyField(field, this);
                    }
                    break;
                case 7:
                    mappedField = findField(field.getFormulaForm(), runningTotalFields, FieldDisplayNameType.formulaName);
                    break;
                default:
                    // Kinds without a target list get an independent deep clone rather than a
                    // shared reference.
                    mappedField = (IField) field.clone(true);
                    break;
            }
            return mappedField;
        }

        /**
         * Matches by formula name using the JVM default locale, so matching can change with that
         * setting; a negative index from find becomes null.
         */
        IField findField(String formulaForm, Fields fields, FieldDisplayNameType type)
        {
            int index = fields.find(formulaForm, type, Locale.getDefault());
            if (index >= 0)
            {
                return fields.getField(index);
            }
            return null;
        }

        /**
         * Returns the group at the index that findIndexOf reports in the copied group list, or
         * null when that index is negative.
         */
        IGroup mapGroup(IGroup group)
        {
            int index = groups.findIndexOf(group);
            if (index >= 0)
            {
                return groups.getGroup(index);
            }
            return null;
        }
    }

    /**
     * Builds a deep copy of the given document by running its copyTo on this new instance.
     */
    public DataDocument(IDataDocument document)
    {
        document.copyTo(this, true);
    }

    public DataDocument()
    {
    }

    /**
     * A shallow clone shares the database, definition, UID and timestamp with this document; a
     * deep clone rebuilds them, as copyTo describes.
     */
    public Object clone(boolean deep)
    {
        IDataDocument document = new DataDocument();
        this.copyTo(document, deep);
        return document;
    }

    /**
     * Appends deep clones of items1 to items2 without clearing items2 first, so callers that need
     * an exact copy must empty it beforehand.
     */
    private void copyFilterItems(FilterItems items1, FilterItems items2, ReferenceMapper mapper)
    {
        int items1Size = items1.size();
        items2.ensureCapacity(items1Size);
        for (int i = 0; i < items1Size; ++i)
        {
            IClone items1FilterItem = items1.getFilterItem(i);
            IFilterItem items2FilterItem = (IFilterItem) items1FilterItem.clone(true);
            // A clone would still point at the source definition's field, so range items get their
            // range field replaced with the mapped one, which may be null when no match exists.
            if (items2FilterItem instanceof IFieldRangeFilterItem)
            {
                IFieldRangeFilterItem items1RangeFilterItem = (IFieldRangeFilterItem) items1FilterItem;
                IField items1RangeField = items1RangeFilterItem.getRangeField();
                ((IFieldRangeFilterItem) items2FilterItem).setRangeField(mapper.mapField(items1RangeField));
            }
            items2.add(items2FilterItem);
        }
    }

    /**
     * Each filter is cloned for its own settings, and its item list is then rebuilt so range
     * fields are remapped.
     */
    private void copyFilters(Filters source, Filters target, ReferenceMapper mapper)
    {
        int sourceSize = source.size();
        target.ensureCapacity(sourceSize);
        for (int i = 0; i < sourceSize; ++i)
        {
            IFilter sourceFilter = source.getFilter(i);
            IFilter targetFilter = (IFilter) sourceFilter.clone(true);

            FilterItems sourceFilterItems = ((Filter) sourceFilter).getFilterItems();
            FilterItems targetFilterItems = ((Filter) targetFilter).getFilterItems();

            // Without this clear the clone's own items would remain and the refill would double
            // them; for example, a source filter with 3 items would end with 6 instead of 3.
            targetFilterItems.removeAllElements();
            copyFilterItems(sourceFilterItems, targetFilterItems, mapper);

            target.add(targetFilter);
        }
    }

    /**
     * Clones each group and repoints its condition field, any specified-value filters and any
     * hierarchical parent-ID field at the copied definition.
     */
    private void copyGroups(Groups source, Groups target, ReferenceMapper mapper)
    {
        int groupCount = source.size();
        target.ensureCapacity(groupCount);
        for (int i = 0; i < groupCount; ++i)
        {
            IGroup sourceGroup = source.getGroup(i);
            IGroup targetGroup = (IGroup) sourceGroup.clone(true);
            IField sourceGroupConditionField = sourceGroup.getConditionField();
            IField targetGroupConditionField = mapper.mapField(sourceGroupConditionField);

            // The condition field is set even when mapping returns null, so an unmatched field
            // leaves the group without one.
            targetGroup.setConditionField(targetGroupConditionField);

            IGroupOptions sourceGroupOptions = sourceGroup.getOptions();
            IGroupOptions targetGroupOptions = targetGroup.getOptions();

            // The check runs on the clone's options, and the source options are then cast to the
            // same class, relying on the clone keeping the source's options type.
            if (targetGroupOptions instanceof SpecifiedGroupOptions)
            {

                SpecifiedGroupOptions sourceSpecifiedGroupOptions = (SpecifiedGroupOptions) sourceGroupOptions;
                SpecifiedGroupOptions targetSpecifiedGroupOptions = (SpecifiedGroupOptions) targetGroupOptions;

                Filters sourceSpecifiedValueFilters = sourceSpecifiedGroupOptions.getSpecifiedValueFilters();
                Filters targetSpecifiedValueFilters = targetSpecifiedGroupOptions.getSpecifiedValueFilters();

                targetSpecifiedValueFilters.removeAllElements();
                copyFilters(sourceSpecifiedValueFilters, targetSpecifiedValueFilters, mapper);
            }

            // The target's hierarchical options are reached without a null check, relying on the
            // clone carrying hierarchical options whenever the source has them.
            if (sourceGroupOptions.getHierarchicalOptions() != null)
            {
                IField sourceHierarchicalField = sourceGroupOptions.getHierarchicalOptions().getParentIDField();
                IField targetHierarchicalField = mapper.mapField(sourceHierarchicalField);
                targetGroupOptions.getHierarchicalOptions().setParentIDField(targetHierarchicalField);
            }

            target.add(targetGroup);
        }
    }

    /**
     * Summary fields are deep-cloned and each inner reference is remapped; any other field is
     * handed straight to mapField.
     */
    private IField copyField(IField source, ReferenceMapper mapper)
    {
        if (source.getKind() == FieldKind.summaryField)
        {
            IField target = (IField) source.clone(true);
            ISummaryField sourceSummaryField = (ISummaryField) source;
            ISummaryField targetSummaryField = (ISummaryField) target;

            IField sourceSummarizedField = sourceSummaryField.getSummarizedField();
            IGroup sourceGroup = sourceSummaryField.getGroup();

            IField mappedSummarizedField = mapper.mapField(sourceSummarizedField);
            // Each reference is replaced only when mapping succeeds, so on a miss the clone keeps
            // the reference it got from its own deep clone.
            if (mappedSummarizedField != null)
            {
                targetSummaryField.setSummarizedField(mappedSummarizedField);
            }
            if (sourceGroup != null)
            {
                IGroup mappedGroup = mapper.mapGroup(sourceGroup);
                if (mappedGroup != null)
                {
                    targetSummaryField.setGroup(mappedGroup);
                }
            }
            if (sourceSummaryField.getSecondarySummarizedField() != null)
            {
                IField mappedSecondarySummarizedField = mapper.mapField(sourceSummaryField.getSecondarySummarizedField());
                if (mappedSecondarySummarizedField != null)
                {
                    targetSummaryField.setSecondarySummarizedField(mappedSecondarySummarizedField);
                }
            }
            IGroup sourceSecondGroupForPercentage = sourceSummaryField.getSecondGroupForPercentage();
            if (sourceSecondGroupForPercentage != null)
            {
                IGroup mappedSecondGroupForPercentage = mapper.mapGroup(sourceSecondGroupForPercentage);
                if (mappedSecondGroupForPercentage != null)
                {
                    targetSummaryField.setSecondGroupForPercentage(mappedSecondGroupForPercentage);
                }
            }
            return targetSummaryField;
        }
        return mapper.mapField(source);
    }

    /**
     * Clones each parameter field and sets its browse field to the mapped one, which becomes null
     * when no match is found.
     */
    private void copyParameterFields(Fields source, Fields target, ReferenceMapper mapper)
    {
        int sourceParameterFieldCount = source.size();
        target.ensureCapacity(sourceParameterFieldCount);
        for (int i = 0; i < sourceParameterFieldCount; ++i)
        {
            IParameterField sourceParameterField = (IParameterField) source.getField(i);
            IParameterField targetParameterField = (IParameterField) sourceParameterField.clone(true);
            IField browseField = sourceParameterField.getBrowseField();
            IField targetBrowseField = mapper.mapField(browseField);
            targetParameterField.setBrowseField(targetBrowseField);
            // Adding while a controller is enabled on the target list could notify that
            // controller, so the copy asserts that none is enabled.
            assert !ControllableHelper.hasEnabledController(target);
            target.add(targetParameterField);
        }
    }

    /**
     * Clones each running-total field and remaps its summarized fields and its evaluate and reset
     * conditions, each of which may be a field or a group.
     */
    private void copyRunningTotalFields(Fields source, Fields target, ReferenceMapper mapper)
    {
        int sourceFieldCount = source.size();
        target.ensureCapacity(sourceFieldCount);

        for (int i = 0; i < sourceFieldCount; ++i)
        {
            RunningTotalField sourceRunningTotalField = (RunningTotalField) source.getField(i);
            RunningTotalField targetRunningTotalField = (RunningTotalField) sourceRunningTotalField.clone(true);
            IField summarizedField = sourceRunningTotalField.getSummarizedField();
            IField secondarySummarizedField = sourceRunningTotalField.getSecondarySummarizedField();
            IField mappedSummarizedField = mapper.mapField(summarizedField);
            if (mappedSummarizedField != null)
            {
                targetRunningTotalField.setSummarizedField(mappedSummarizedField);
            }
            if (secondarySummarizedField != null)
            {
                IField mappedSecondarySummarizedField = mapper.mapField(secondarySummarizedField);
                if (mappedSecondarySummarizedField != null)
                {
                    targetRunningTotalField.setSecondarySummarizedField(mappedSecondarySummarizedField);
                }
            }
            if (sourceRunningTotalField.getEvaluateCondition() != null && sourceRunningTotalField.getEvaluateCondition() instanceof IField)
            {
                IField mappedEvaluateConditionField = mapper.mapField((IField) sourceRunningTotalField.getEvaluateCondition());
                if (mappedEvaluateConditionField != null)
                {
                    targetRunningTotalField.setEvaluateCondition(mappedEvaluateConditionField);
                }
            }
            // A condition object that is both a field and a group passes both checks; the group
            // mapping runs second and wins when it finds a match.
            if (sourceRunningTotalField.getEvaluateCondition() != null && sourceRunningTotalField.getEvaluateCondition() instanceof IGroup)
            {

                IGroup mappedEvaluateConditionGroup = mapper.mapGroup((IGroup) sourceRunningTotalField.getEvaluateCondition());

                if (mappedEvaluateConditionGroup != null)
                {
                    targetRunningTotalField.setEvaluateCondition(mappedEvaluateConditionGroup);
                }
            }
            if (sourceRunningTotalField.getResetCondition() != null && sourceRunningTotalField.getResetCondition() instanceof IField)
            {

                IField mappedResetConditionField = mapper.mapField((IField) sourceRunningTotalField.getResetCondition());

                if (mappedResetConditionField != null)
                {
                    targetRunningTotalField.setResetCondition(mappedResetConditionField);
                }
            }
            if (sourceRunningTotalField.getResetCondition() != null && sourceRunningTotalField.getResetCondition() instanceof IGroup)
            {

                IGroup mappedResetConditionGroup = mapper.mapGroup((IGroup) sourceRunningTotalField.getResetCondition());

                if (mappedResetConditionGroup != null)
                {
                    targetRunningTotalField.setResetCondition(mappedResetConditionGroup);
                }
            }
            assert !ControllableHelper.hasEnabledController(target);
            target.add(targetRunningTotalField);
        }
    }

    /**
     * Alerts are deep-cloned as they are, with no reference remapping.
     */
    private void copyAlerts(Alerts source, Alerts target, ReferenceMapper mapper)
    {
        int sourceCount = source.size();
        target.ensureCapacity(sourceCount);
        for (int i = 0; i < sourceCount; ++i)
        {
            Alert sourceAlert = (Alert) source.getAlert(i);
            Alert targetAlert = (Alert) sourceAlert.clone(true);
            assert !ControllableHelper.hasEnabledController(targetAlert);
            target.add(targetAlert);
        }
    }

    /**
     * Every result field goes through copyField, so summary fields are rebuilt with remapped
     * references while other kinds are mapped or cloned by mapField.
     */
    private void copyResultFields(Fields source, Fields target, ReferenceMapper mapper)
    {
        int sourceResultFieldCount = source.size();
        target.ensureCapacity(sourceResultFieldCount);
        for (int i = 0; i < sourceResultFieldCount; ++i)
        {
            IField sourceResultField = source.getField(i);
            IField targetResultField = copyField(sourceResultField, mapper);
            assert !ControllableHelper.hasEnabledController(target);
            target.add(targetResultField);
        }
    }

    /**
     * The sort field is replaced with the mapped field, which may be null, while the clone keeps
     * its other settings.
     */
    private void copySorts(Sorts source, Sorts target, ReferenceMapper mapper)
    {
        int sortCount = source.size();
        target.ensureCapacity(sortCount);
        for (int i = 0; i < sortCount; ++i)
        {
            ISort sourceSort = source.getSort(i);
            ISort targetSort = (ISort) sourceSort.clone(true);
            IField sourceSortField = sourceSort.getSortField();
            targetSort.setSortField(mapper.mapField(sourceSortField));
            target.add(targetSort);
        }
    }

    /**
     * Throws NullPointerException for a null target and ClassCastException for anything that is
     * not an IDataDocument; b selects a deep copy, otherwise members are shared by reference.
     */
    public void copyTo(Object target, boolean b)
    {
        if (target == null)
        {
            throw new NullPointerException();
        }
        if (!(target instanceof IDataDocument))
        {
            throw new ClassCastException();
        }
        IDataDocument targetDocument = (IDataDocument) target;
        targetDocument.setName(name);
        targetDocument.setRemoteID(remoteID);
        targetDocument.setOptions(options);
        // Deep copy applies only to non-null members; a null UID, database, definition or
        // timestamp is passed through as null.
        if (uid != null && b)
        {
            targetDocument.setUID((PropertyBag) uid.clone(b));
        } else
        {
            targetDocument.setUID(uid);
        }
        if (database != null && b)
        {
            targetDocument.setDatabase((IDatabase) database.clone(b));
        } else
        {
            targetDocument.setDatabase(database);
        }
        // The database is copied first because the new definition maps its database fields onto
        // the target's database tables; for a DataDocument target with no database, getDatabase
        // creates an empty one.
        if (dataDefinition != null && b)
        {
            IDatabase targetDatabase = targetDocument.getDatabase();
            targetDocument.setDataDefinition(copyDataDefinition(dataDefinition, targetDatabase));
        } else
        {
            targetDocument.setDataDefinition(dataDefinition);
        }
        if (timestamp != null && b)
        {
            targetDocument.setTimestamp((Date) timestamp.clone());
        } else
        {
            targetDocument.setTimestamp(timestamp);
        }
    }

    /**
     * Builds the child object from its XML attributes and stores it for the UID, Database and
     * DataDefinition elements; objects for any other element name are returned but not kept.
     */
    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlc, Map m, boolean flags[])
    {
        Object o = ClassFactory.createObject(attributes, xmlc, flags);
        if (s.equals("UID"))
        {
            uid = (PropertyBag) o;
        } else if (s.equals("Database"))
        {
            database = (IDatabase) o;
        } else if (s.equals("DataDefinition"))
        {
            dataDefinition = (IDataDefinition) o;
        }
        return o;
    }

    /**
     * Creates a fresh DataDefinition and fills every collection from the source, with references
     * pointing into the new definition and the given database.
     */
    private IDataDefinition copyDataDefinition(IDataDefinition dataDefinition, IDatabase database)
    {

        Tables tables = database.getTables();
        Fields resultFields = dataDefinition.getResultFields();
        Groups groups = dataDefinition.getGroups();
        Sorts sorts = dataDefinition.getRecordSorts();
        Fields formulaFields = dataDefinition.getFormulaFields();
        Fields parameterFields = dataDefinition.getParameterFields();
        Fields runningTotalFields = dataDefinition.getRunningTotalFields();
        CustomFunctions customFunctions = dataDefinition.getCustomFunctions();
        Filter recordFilter = (Filter) dataDefinition.getRecordFilter();
        Filter groupFilter = (Filter) dataDefinition.getGroupFilter();
        Filter savedDataFilter = (Filter) dataDefinition.getSavedDataFilter();
        Alerts alerts = dataDefinition.getAlerts();

        DataDefinition targetDataDefinition = new DataDefinition();

        Fields targetResultFields = targetDataDefinition.getResultFields();
        Groups targetGroups = targetDataDefinition.getGroups();
        Sorts targetSorts = targetDataDefinition.getRecordSorts();
        Fields targetFormulaFields = targetDataDefinition.getFormulaFields();
        Fields targetParameterFields = targetDataDefinition.getParameterFields();
        Fields targetRunningTotalFields = targetDataDefinition.getRunningTotalFields();
        CustomFunctions targetCustomFunctions = targetDataDefinition.getCustomFunctions();
        Filter targetRecordFilter = (Filter) targetDataDefinition.getRecordFilter();
        Filter targetGroupFilter = (Filter) targetDataDefinition.getGroupFilter();
        Filter targetSavedDataFilter = (Filter) targetDataDefinition.getSavedDataFilter();
        Alerts targetAlerts = targetDataDefinition.getAlerts();

        // The mapper is given the target lists, which are still being filled, so references
        // resolve to objects owned by the new definition.
        ReferenceMapper referenceMapper = new ReferenceMapper(tables, targetResultFields, targetFormulaFields, targetParameterFields, targetRunningTotalFields, targetGroups);

        // Order matters because lookups only see what was already added: formulas and custom
        // functions first, then parameters, groups before running totals and summaries that
        // reference them, result fields before sorts and filters.
        formulaFields.copyTo(targetFormulaFields, true);
        customFunctions.copyTo(targetCustomFunctions, true);
        copyParameterFields(parameterFields, targetParameterFields, referenceMapper);
        copyGroups(groups, targetGroups, referenceMapper);
        copyRunningTotalFields(runningTotalFields, targetRunningTotalFields, referenceMapper);
        copyResultFields(resultFields, targetResultFields, referenceMapper);
        copySorts(sorts, targetSorts, referenceMapper);
        copyAlerts(alerts, targetAlerts, referenceMapper);
        // Filter items are appended to the new definition's filters, and the free editing text and
        // name are then carried over separately because only the items are copied.
        copyFilterItems(recordFilter.getFilterItems(), targetRecordFilter.getFilterItems(), referenceMapper);
        ((IFilter) targetRecordFilter).setFreeEditingText(((IFilter) recordFilter).getFreeEditingText());
        ((IFilter) targetRecordFilter).setName(((IFilter) recordFilter).getName());
        copyFilterItems(groupFilter.getFilterItems(), targetGroupFilter.getFilterItems(), referenceMapper);
        ((IFilter) targetGroupFilter).setFreeEditingText(((IFilter) groupFilter).getFreeEditingText());
        ((IFilter) targetGroupFilter).setName(((IFilter) groupFilter).getName());
        copyFilterItems(savedDataFilter.getFilterItems(), targetSavedDataFilter.getFilterItems(), referenceMapper);
        ((IFilter) targetSavedDataFilter).setFreeEditingText(((IFilter) savedDataFilter).getFreeEditingText());
        ((IFilter) targetSavedDataFilter).setName(((IFilter) savedDataFilter).getName());
        return targetDataDefinition;
    }

    public void endElement(String s, Map m)
    {
    }

    /**
     * Creates an empty Database on first access, so this getter never returns null.
     */
    public IDatabase getDatabase()
    {
        if (database == null)
        {
            database = new Database();
        }
        return database;
    }

    /**
     * Creates an empty DataDefinition on first access, so this getter never returns null.
     */
    public IDataDefinition getDataDefinition()
    {
        if (dataDefinition == null)
        {
            dataDefinition = new DataDefinition();
        }
        return dataDefinition;
    }

    public String getName()
    {
        return name;
    }

    public int getOptions()
    {
        return options;
    }

    public String getRemoteID()
    {
        return remoteID;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    /**
     * Creates an empty PropertyBag on first access, so this getter never returns null.
     */
    public PropertyBag getUID()
    {
        if (uid == null)
        {
            uid = new PropertyBag();
        }
        return uid;
    }

    /**
     * Compares options, name, remote ID, UID, data definition, timestamp and database in that
     * order and stops at the first difference.
     */
    public boolean hasContent(Object obj)
    {
        if (!(obj instanceof IDataDocument))
        {
            return false;
        }
        IDataDocument dataDocument = (IDataDocument) obj;

        if (options != dataDocument.getOptions())
        {
            return false;
        }

        if (!CloneUtil.equalStrings(name, dataDocument.getName()))
        {
            return false;
        }

        if (!CloneUtil.equalStrings(remoteID, dataDocument.getRemoteID()))
        {
            return false;
        }

        // Calling the lazy getters here creates an empty UID, definition and database on either
        // document that lacked them.
        if (!CloneUtil.hasContent(getUID(), dataDocument.getUID()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(getDataDefinition(), dataDocument.getDataDefinition()))
        {
            return false;
        }

        if (!CloneUtil.equalObjects(getTimestamp(), dataDocument.getTimestamp()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(getDatabase(), dataDocument.getDatabase()))
        {
            return false;
        }
        return true;
    }

    /**
     * Element names not listed here are ignored; UID, Database and DataDefinition arrive through
     * createMember instead.
     */
    public void readElement(String in1, String in2, Attributes in3, Map in4)
    {
        // if Name, assign the read string to name, etc.
        if (in1.equals("Name"))
        {
            name = in2;
        } else if (in1.equals("RemoteID"))
        {
            remoteID = in2;
        } else if (in1.equals("Options"))
        {
            options = XMLConverter.getInt(in2);
        } else if (in1.equals("Timestamp"))
        {
            timestamp = XMLConverter.getDate(in2);
        }
    }

    /**
     * Writes a root element carrying header attributes derived from this class's name around the
     * shared contents.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        String classVersion = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement("PriteRio.DataDocument", XMLSerializationHelper.getHeaderAttributes(classVersion));

        saveContents(writer, context);

        writer.writeEndElement("PriteRio.DataDocument");
    }

    /**
     * Writes the same contents under an element name chosen by the caller, for use when this
     * document is nested inside another object.
     */
    public void save(XMLWriter writer, String s, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(s, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(s);
    }

    /**
     * Element names written here are the ones readElement and createMember recognise when reading
     * back.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeTextElement("Name", name, null);
        writer.writeTextElement("RemoteID", remoteID, null);

        writer.writeObjectElement(uid, "UID", context);
        writer.writeObjectElement((IXMLSerializable) database, "Database", context);
        writer.writeObjectElement((IXMLSerializable) dataDefinition, "DataDefinition", context);
        writer.writeIntElement("Options", options, null);

        // The timestamp is written with writeDate inside a manually opened element, which
        // readElement later parses with XMLConverter.getDate.
        writer.writeStartElement("Timestamp", null);
        writer.writeDate(timestamp);
        writer.writeEndElement("Timestamp");
    }

    /**
     * Setters store the given reference without copying, so later changes through the caller's
     * object show up in this document.
     */
    public void setDatabase(IDatabase database)
    {
        this.database = database;
    }

    public void setDataDefinition(IDataDefinition dataDefinition)
    {
        this.dataDefinition = dataDefinition;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOptions(int options)
    {
        this.options = options;
    }

    public void setRemoteID(String remoteID)
    {
        this.remoteID = remoteID;
    }

    public void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setUID(PropertyBag aid)
    {
        uid = aid;
    }

    public void startElement(String s, Map context, Attributes attributes)
    {
    }

    public ControllableMixin getControllableMixin()
    {
        return controllableMixin;
    }

    /**
     * Only asserts that direct control is allowed; it changes no state.
     */
    public void doControllerModification(Object obj)
    {
        assert isDirectlyControllable();
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }

    /**
     * The visitor's return values replace the database and definition, so a visitor can substitute
     * them; UID and timestamp are not visited.
     */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        database = visitor.visit(database, true);
        dataDefinition = visitor.visit(dataDefinition, true);
    }

}
