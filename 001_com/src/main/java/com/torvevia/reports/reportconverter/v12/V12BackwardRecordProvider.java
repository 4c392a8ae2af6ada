/*
 * Presents a com.dranetor data source as a com.jalrolor IRecordProvider. The constructor creates
 * the source's own record provider, copies its provider info into a V12 RecordProviderInfo, and
 * inverts the given definition map into fieldMap, keyed by V12 definition. hasRecords and
 * setRecordIndex move currentRow. getFieldValue then reads through fetchValue, which resolves the
 * definition in fieldMap, picks the row and converts the value with V12PrimitivesBackward. The
 * nested wrappers forward sort-index, data-filter and totaller-node calls to the matching
 * underlying providers. updateSavingLoadingInfo can add formula-form fields to fieldMap after
 * construction.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.dataengine.FirstPassValueGridAccesser;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDefinition;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.DPOMCollection;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.dataengine.DataEngineResources;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.SpecialDatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class V12BackwardRecordProvider implements IRecordProvider {
    private static final Logger log = LogManager.getLogger("com.jalrolor.reports.reportsaving.saveddata");
    private final ReportDocument reportDocument;
    /**
     * Keyed by V12 definitions and compared by identity, so a lookup only matches the very
     * instance that was put, never an equal copy; filled by the constructor and extended by
     * updateSavingLoadingInfo.
     */
    private final Map<FieldDefinition, IField> fieldMap;
    private final com.torvevia.reports.dpom.recordprovider.IRecordProvider recordProvider;
    /**
     * Null before the first hasRecords call and after the rows run out; fetchValue then evaluates
     * non-aggregate formulas on the source row instead.
     */
    private IRow currentRow = null;
    /**
     * Captured once from the source; aggregate fields always read from it, and it serves as the
     * formula context when there is no current row.
     */
    private final IRow sourceRow;
    private final RecordProviderInfo providerInfo;
    private final IValueGridProvider valueGridProvider;
    /** The source's processing fields: the totaller holds these, not the definitions the map gives. */
    private final DPOMCollection processingFields;
    /**
     * Taken from the provider info at construction; when it is null, updateSavingLoadingInfo
     * returns without changes.
     */
    private Collection<Field> fields;

    /**
     * Fetches the underlying sort-index provider once on creation and forwards every call to it.
     */
    private final class SortIndexWrapper implements ISortIndexProvider {
        private final com.torvevia.reports.dpom.recordprovider.IRecordProvider.ISortIndexProvider i;

        private SortIndexWrapper() {
            this.i = V12BackwardRecordProvider.this.recordProvider.getSortIndexProvider();
        }

        @Override
        public void reset() {
            this.i.reset();
        }

        @Override
        public int getIndex(int pos) {
            return this.i.getIndex(pos);
        }

        @Override
        public int getIndexCount() {
            return this.i.getIndexCount();
        }
    }

    private final class DataFilterWrapper implements IDataFilterProvider {
        private final com.torvevia.reports.dpom.recordprovider.IRecordProvider.IDataFilterProvider i;

        private DataFilterWrapper() {
            this.i = V12BackwardRecordProvider.this.recordProvider.getDataFilterProvider();
        }

        @Override
        public boolean isAccepted() {
            return this.i.isSelected();
        }

        @Override
        public boolean isFiltered() {
            return this.i.moveNext();
        }
    }

    /**
     * Wraps one underlying totaller node and forwards each call to it.
     */
    private final class TotallerNodeWrapper implements ITotallerNodeProvider {
        private final com.torvevia.reports.dpom.recordprovider.IRecordProvider.ITotallerNodeProvider i;

        private TotallerNodeWrapper(final com.torvevia.reports.dpom.recordprovider.IRecordProvider.ITotallerNodeProvider i) {
            this.i = i;
        }

        @Override
        public com.jalrolor.reports.common.value.CrystalValue getSummaryValue(final SummaryFieldDefinitionBase fd) {
            // The V12 summary definition is first mapped through fieldMap. It is then swapped for
            // the matching field held in processingFields, because the totaller answers only for
            // those. The value it returns is converted to a V12 value.
            IAdvancedSummaryField field = (IAdvancedSummaryField) V12BackwardRecordProvider.this.resolveField(fd);
            try {
                field = (IAdvancedSummaryField) V12BackwardRecordProvider.this.processingFields.findField((com.dranetor.reports.reportdefinition.FieldDefinition) field);
            } catch (DataProcessingException e) {
                // This method declares no checked exceptions, so the lookup failure is rethrown
                // inside this unchecked FieldFetchException with the original as its cause.
                throw new com.dranetor.reports.common.FieldFetchException("JRC99999999", null, e);
            }
            return V12PrimitivesBackward.convertCrystalValue(this.i.getSummaryValue(field));
        }

        @Override
        public int getCountAt(int index) {
            return this.i.getGroupIndex(index);
        }

        @Override
        public int getTotalCount() {
            return this.i.getTotalCount();
        }

        @Override
        public int getChildCount() {
            return this.i.getDepth();
        }

        @Override
        public int getNodeCount() {
            return this.i.getChildCount();
        }

        @Override
        public int getParentIndex() {
            return this.i.getOffset();
        }

        @Override
        public int getNodeIndex() {
            return this.i.getLevel();
        }

        @Override
        public int getValueAt(int index) {
            return this.i.getSortKey(index);
        }

        @Override
        public boolean hasChildren() {
            return this.i.isEmpty();
        }

        @Override
        public int getEndIndex() {
            return this.i.getGroupCount();
        }

        @Override
        public ITotallerNodeProvider getChildNode(int i) {
            // Each call builds a new wrapper around the child, so a tree is adapted one node at a
            // time as callers walk it, and two calls for one index give distinct objects.
            return new TotallerNodeWrapper(this.i.getChildNode(i));
        }

        @Override
        public int getLevel() {
            return this.i.getFirstRecord();
        }

        @Override
        public int getStartIndex() {
            return this.i.getLastRecord();
        }

        @Override
        public boolean isNewNode() {
            return this.i.isComplete();
        }
    }

    /**
     * Parent view over the underlying provider's row set. It keeps its own row, separate from
     * currentRow. Only hasRecords and getFieldValue work; all other methods throw
     * UnsupportedOperationException.
     */
    private final class RowSetRecordProvider implements IRecordProvider {
        private final IRowSet rowSet;
        private IRow row;

        public RowSetRecordProvider() {
            this.rowSet = V12BackwardRecordProvider.this.recordProvider.getRowSet();
        }

        @Override
        public IDataFilterProvider getDataFilterProvider() {
            throw new UnsupportedOperationException();
        }

        @Override
        public IRecordProvider getParentProvider() {
            throw new UnsupportedOperationException();
        }

        @Override
        public RecordProviderInfo getRecordProviderInfo() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ISortIndexProvider getSortIndexProvider() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ITotallerNodeProvider getTotallerNodeProvider() {
            throw new UnsupportedOperationException();
        }

        @Override
        public IValueGridProvider getValueGridProvider() {
            throw new UnsupportedOperationException();
        }

        @Override
        public com.jalrolor.reports.common.value.CrystalValue getFieldValue(FieldDefinition fd)
                throws FieldFetchException {
            // Reads with this view's own row, so moving this view never changes what the outer
            // provider's getFieldValue returns.
            return V12BackwardRecordProvider.this.fetchValue(fd, this.row);
        }

        @Override
        public boolean hasRecords() {
            // When the row set reports hasPrevious, the row is replaced by the result of moveTo;
            // otherwise the row keeps its last value and false is returned.
            if (this.rowSet.hasPrevious()) {
                this.row = this.rowSet.moveTo(this.row);
                return true;
            }
            return false;
        }

        @Override
        public void setRecordIndex(int count) {
            throw new UnsupportedOperationException();
        }
    }

    private final class FirstPassValueGridProvider implements IValueGridProvider {
        private final FirstPassValueGridAccesser accesser;

        /**
         * One accesser is created for the source and serves every getValueGrid call of this
         * provider.
         */
        FirstPassValueGridProvider(final IDataSource source) {
            this.accesser = new FirstPassValueGridAccesser(source);
        }

        @Override
        public IValueGrid getValueGrid(final int recordIndex, final ReportObject ro) {
            // The old-model report object is found by the V12 object's name, so the two
            // definitions are matched only through equal object names.
            String aliasedName = ro.getName();
            com.dranetor.reports.reportdefinition.ReportObject itemToFind = V12BackwardRecordProvider.this.reportDocument
                    .getReportDefinition().getReportObject(aliasedName);

            com.dranetor.reports.valuegrid.IValueGrid legacyValueGridCopy = this.accesser.getValueGrid(recordIndex, itemToFind);
            // A missing grid is logged at info level and returned as null rather than wrapped.
            if (legacyValueGridCopy == null) {
                if (log.isInfoEnabled()) {
                    log.info("Unable to fetch first pass value grid, ReportObject: "
                            + itemToFind.getName() + ", PrintTimeRecordN: " + recordIndex);
                }
                return null;
            }

            return new ValueGridWrapper(legacyValueGridCopy);
        }
    }

    /**
     * Adds the record provider's fields that have a formula form to the
     * saving/loading support info of the given report definition.
     */
    void updateSavingLoadingInfo(IReportDefinition reportDef) throws DataProcessingException {
        if (this.fields == null) {
            return;
        }

        IReportDefinition.SavingLoadingSupportInfo savingLoadingInfo = reportDef.getSavingLoadingSupportInfo();
        IFieldManager fieldManager = reportDef.getFieldManager();
        for (Field field : this.fields) {
            String formulaForm = field.getFormulaForm();
            String alias = null;
            int size = field.getSize();
            if (formulaForm != null) {
                /* Skip database fields that are already mapped */
                DatabaseFieldDefinition dbField = fieldManager.findDatabaseField(field.getName());
                if (dbField != null && this.fieldMap.containsKey(dbField)) {
                    continue;
                }
                // The V12 definition is looked up by the formula form, not by the field name. If
                // none is found, the field is logged and skipped instead of failing the whole
                // update.
                com.jalrolor.reports.reportdefinition.FieldDefinition fieldDef = fieldManager.findField(formulaForm);
                if (fieldDef == null) {
                    if (log.isInfoEnabled()) {
                        log.info("UpdateSavingLoadingSupportInfo, failed to create field " + formulaForm);
                    }
                    continue;
                }

                // The size is recomputed from the field's base value type and its own size before
                // the definition is registered.
                fieldDef.setSize(V12PrimitivesBackward.getValueTypeSize(field.getBaseValueType(), size));
                if (alias != null) {
                    fieldDef.setAlias(alias);
                }
                savingLoadingInfo.addField(fieldDef);
                // put replaces any earlier mapping for the same definition instance, and its
                // result is used only to log fields that are new to the map.
                IField previousField = this.fieldMap.put(fieldDef, field);
                if (previousField == null && log.isInfoEnabled()) {
                    log.info("UpdateSavingLoadingSupportInfo, Add field " + formulaForm);
                }
            }
        }
    }

    /**
     * Constructor
     *
     * @param map
     *      not-null
     * @throws CrystalException
     */
    V12BackwardRecordProvider(final ReportDocument reportDocument, final IDataSource source,
            final Map<com.dranetor.reports.reportdefinition.FieldDefinition, FieldDefinition> map)
            throws CrystalException {
        // The map is read only here and not kept. The record provider is created first because the
        // provider info, the field list and the wrappers all come from it.
        this.reportDocument = reportDocument;
        this.recordProvider = source.createRecordProvider();
        this.providerInfo = new RecordProviderInfo();
        // The underlying provider info is copied field by field into this provider's own
        // RecordProviderInfo, and getRecordProviderInfo returns that same object on every call.
        com.torvevia.reports.dpom.recordprovider.IRecordProvider.RecordProviderInfo t = this.recordProvider.getProviderInfo();
        this.providerInfo.flag = t.filtered;
        this.providerInfo.hasDetail = t.sorted;
        this.providerInfo.hasNew = t.variableSizedBatches;
        this.providerInfo.charCount = source.getFieldCount();
        this.providerInfo.intCount = source.getOrdinal();
        this.providerInfo.index = source.getIndex();
        // Each underlying batch becomes a new BatchInfo with the same start, count and indexes, in
        // the original order; the list is presized to the batch count.
        this.providerInfo.batches = new ArrayList<>(t.batches.size());
        for (com.torvevia.reports.dpom.recordprovider.IRecordProvider.BatchInfo sb : t.batches) {
            BatchInfo bi = new BatchInfo();
            bi.start = sb.startIndex;
            bi.count = sb.count;
            bi.indexes = sb.indexes;
            this.providerInfo.batches.add(bi);
        }
        this.providerInfo.dateValue = (DateTimeValue) V12PrimitivesBackward.convertCrystalValue((CrystalValue) source.getLastRefreshTime());
        this.providerInfo.text = source.getTimeZone();
        this.providerInfo.enabled = t.cacheEnabled;
        this.fields = t.fields;
        // The given map runs from old definition to V12 definition and is inverted here so that
        // lookups go by V12 definition. The raw-typed put stores the old definition as the IField
        // value, which resolveField later reads back. If two old definitions map to one V12
        // instance, the entry that comes later in iteration wins.
        this.fieldMap = new IdentityHashMap<>(map.size());
        for (Map.Entry<com.dranetor.reports.reportdefinition.FieldDefinition, FieldDefinition> entry : map.entrySet()) {
            ((Map) this.fieldMap).put(entry.getValue(), entry.getKey());
        }
        // Put after the copied entries, so this mapping replaces any entry the given map had for
        // the physical record number definition.
        this.fieldMap.put(SpecialDatabaseFieldDefinition.physicalRecordNumber, SpecialDatabaseField.PHYSICAL_RECORD_NUMBER);
        this.sourceRow = source.getCurrentRow();
        this.valueGridProvider = new FirstPassValueGridProvider(source);
        this.processingFields = new DPOMCollection(source.getContextDefinition());
    }

    @Override
    public boolean hasRecords() {
        // Otherwise currentRow is set to null, so later getFieldValue calls take the no-row path
        // in fetchValue.
        if (this.recordProvider.hasPrevious()) {
            this.currentRow = this.recordProvider.moveTo(this.currentRow);
            return true;
        } else {
            this.currentRow = null;
            return false;
        }
    }

    @Override
    public void setRecordIndex(int count) {
        // The underlying provider is positioned first and currentRow is then refreshed from it;
        // without the second step, getFieldValue would keep reading the previous row.
        this.recordProvider.moveToRow(count);
        this.currentRow = this.recordProvider.moveTo(this.currentRow);
    }

    @Override
    public com.jalrolor.reports.common.value.CrystalValue getFieldValue(final FieldDefinition fd)
            throws FieldFetchException {
        return fetchValue(fd, this.currentRow);
    }

    @Override
    public RecordProviderInfo getRecordProviderInfo() {
        return this.providerInfo;
    }

    @Override
    public ISortIndexProvider getSortIndexProvider() {
        // A wrapper is returned only when the underlying sort-index provider exists; the wrapper
        // then fetches that provider again itself.
        if (this.recordProvider.getSortIndexProvider() != null) {
            return new SortIndexWrapper();
        } else {
            return null;
        }
    }

    @Override
    public ITotallerNodeProvider getTotallerNodeProvider() {
        try {
            // A row index of zero yields no totaller node provider. The SaveLoadException below is
            // rethrown inside an unchecked FieldFetchException, because this method declares no
            // checked exceptions.
            if (this.recordProvider.getRowIndex() != 0) {
                return new TotallerNodeWrapper(this.recordProvider.getTotallerNodeProvider());
            } else {
                return null;
            }
        } catch (SaveLoadException sle) {
            /* Wrap the exception */
            throw new com.dranetor.reports.common.FieldFetchException("JRC99999999", null, sle);
        }
    }

    @Override
    public IDataFilterProvider getDataFilterProvider() {
        if (this.recordProvider.getDataFilterProvider() != null) {
            return new DataFilterWrapper();
        } else {
            return null;
        }
    }

    @Override
    public IRecordProvider getParentProvider() {
        // Each call returns a fresh row-set view whose row starts at null.
        return new RowSetRecordProvider();
    }

    @Override
    public IValueGridProvider getValueGridProvider() {
        return this.valueGridProvider;
    }

    /**
     * Gets the field mapped to the given field definition, resolving
     * aggregate fields.
     *
     * @return
     *      The mapped field, or null if the given definition is not mapped.
     */
    private IField resolveField(final FieldDefinition fieldDef) {
        // A definition missing from fieldMap gives null; an aggregate field is replaced by the
        // result of the old model's FieldDefinition.resolveField.
        IField lookup = this.fieldMap.get(fieldDef);
        if (lookup != null && lookup.isAggregate()) {
            lookup = com.dranetor.reports.reportdefinition.FieldDefinition.resolveField(lookup);
        }
        return lookup;
    }

    private com.jalrolor.reports.common.value.CrystalValue fetchValue(final FieldDefinition fieldDef,
            final IRow row) throws FieldFetchException {
        IField field = resolveField(fieldDef);
        // The fetch fails when the definition has no mapping, or when there is neither a given row
        // nor a source row to read; the message carries the definition's display text.
        if (field == null || (row == null && this.sourceRow == null)) {
            throw new FieldFetchException(DataEngineResources.getFactory(),
                    "FailedToFetchFieldValues", fieldDef.getDisplayText());
        }

        /* Aggregate values come from the source row, others from the given row. */
        CrystalValue v;
        // Aggregate values always come from the source row fixed at construction, and all other
        // values come from the current row. With no current row (the constant formulas the saved
        // data asks for before its records), a formula the source row does not hold is evaluated
        // on the source row, as DataView evaluates the constant formulas on its constant record.
        if (field.isAggregate()) {
            v = this.sourceRow.getValue(field);
        } else if (row == null) {
            try {
                v = ((FormulaDefinition) field).evaluate((FormulaContext) this.sourceRow);
            } catch (FormulaException e) {
                throw new com.dranetor.reports.common.FieldFetchException("JRC99999999", null, e);
            }
        } else {
            v = row.getValue(field);
        }
        // Every branch yields an old-model value, which is converted to the V12 value type here.
        return V12PrimitivesBackward.convertCrystalValue(v);
    }
}
