/*
 * Holds the per-record state that the totaller writes through ITranslateRecord (record and group
 * indices, flags, depth, counter, group path, marked levels and hierarchy levels) and answers
 * field-value requests against that state. getValue routes each field by its evaluation type.
 * Record fields come from an IFetchFieldValues that is cached per group index, precomputed fields
 * come from the processor, and on-demand fields go through evaluateField. Summary and group-name
 * values live in a reference-counted SummaryStore tied to the current group path. Controllers can
 * share that store through copyFrom, and it is copied before a path change when shared. Other
 * cached values sit in an identity map that copyFrom swaps between controllers.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.FixedSizeBitSet;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.HierarchyLevels;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormattedFieldValue;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupType;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITranslateRecord;
import com.jalrolor.reports.totaller.TotallerException;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The base class reads record values through the processor's primary field fetch, and the nested
 * subclass replaces only that fetch.
 */
class DefaultController implements ITranslateRecord {

    final ReportProcessor processor;
    /**
     * Starts at -1 and becomes 0 after reset. beginRecord and setRecordIndex move it.
     */
    private int recordIndex;
    int groupIndex;
    private boolean groupFlag;
    private boolean flagC;
    private int depth;
    private int counter;
    /**
     * Identity-keyed cache for the current record. It holds formulas that are neither dynamic nor
     * volatile, plus cacheable special variables. Lookups compare field definitions by reference,
     * not by equals.
     */
    private Map values;
    private GroupPath groupPath;
    /**
     * Created lazily by the first markValue call and sized to the group path length at that
     * moment; it is null until then.
     */
    private FixedSizeBitSet markedLevels;
    private SummaryStore summaryStore;
    /**
     * The fetched record values, valid for the group index held in fieldValuesIndex. The value -1
     * there means nothing has been fetched yet.
     */
    IFetchFieldValues fieldValues = null;
    private int fieldValuesIndex = -1;
    private boolean suppressed = false;
    /**
     * Set by any markValue(true) and cleared by beginRecord and setGroupPath. While it is false,
     * isMarked reports false even if bits are still set.
     */
    boolean dirty = false;

    /**
     * Behaves like the base controller, except that record values come from the processor's
     * secondary field fetch. The previous fieldValues is passed along so the processor can reuse
     * it.
     */
    static class SecondaryRecordCache extends DefaultController {
        SecondaryRecordCache(ReportProcessor reportProcessor) {
            super(reportProcessor);
        }

        @Override // com.jalrolor.reports.dataengine.DefaultController
        IFetchFieldValues fetchFieldValues() throws FieldFetchException {
            return this.processor.getSecondaryFieldValues(this.fieldValues, this.groupIndex);
        }
    }

    /**
     * Indices start at -1. The fresh SummaryStore reaches a refCount of 1 through setSummaryStore.
     */
    DefaultController(ReportProcessor reportProcessor) {
        this.recordIndex = -1;
        this.groupIndex = -1;
        this.groupFlag = false;
        this.flagC = false;
        this.depth = 0;
        this.counter = 0;
        this.values = new IdentityHashMap();
        this.groupPath = null;
        this.markedLevels = null;
        this.processor = reportProcessor;
        setSummaryStore(new SummaryStore(reportProcessor));
    }

    private IReportDefinition reportDefinition() {
        return this.processor.getReportDefinition();
    }

    /**
     * Returns to record 0 and group 0, and sets fieldValuesIndex to -1 so the next
     * currentFieldValues call refetches. The summary store, group path, marked levels, dirty flag
     * and hierarchy levels are left unchanged.
     */
    void reset() {
        this.values.clear();
        this.recordIndex = 0;
        this.groupIndex = 0;
        this.suppressed = false;
        this.groupFlag = false;
        this.flagC = false;
        this.depth = 0;
        this.counter = 0;
        this.fieldValuesIndex = -1;
        this.fieldValues = null;
    }

    boolean isSuppressed() {
        return this.suppressed;
    }

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void setSuppressed(boolean z) {
        this.suppressed = z;
    }

    /**
     * Clearing groupPath and dirty means isMarked returns false until new marks arrive for this
     * record. The summary store keeps its own path.
     */
    void beginRecord(int i) {
        this.recordIndex = i;
        this.groupPath = null;
        this.dirty = false;
    }

    void setRecordIndex(int i) {
        this.recordIndex = i;
    }

    int getRecordIndex() {
        return this.recordIndex;
    }

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void setGroupIndex(int i) {
        this.groupIndex = i;
    }

    int getGroupIndex() {
        return this.groupIndex;
    }

    boolean isGroupFlag() {
        return this.groupFlag;
    }

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void setGroupFlag(boolean z) {
        this.groupFlag = z;
    }

    boolean isFlagC() {
        return this.flagC;
    }

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void setFlagC(boolean z) {
        this.flagC = z;
    }

    int getDepth() {
        return this.depth;
    }

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void setDepth(int i) {
        this.depth = i;
    }

    int getCounter() {
        return this.counter;
    }

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void setCounter(int i) {
        this.counter = i;
    }

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void setGroupPath(GroupPath groupPath) {
        this.groupPath = groupPath;
        this.dirty = false;
        // The store already holds this path, so its cached summaries and group names remain valid.
        if (groupPath.equals(this.summaryStore.getGroupPath())) {
            return;
        }
        // Copy-on-write step. When another controller holds the same store (refCount above 1),
        // this controller switches to a private copy first, so the invalidation below cannot drop
        // entries the other holder still uses.
        if (this.summaryStore.getRefCount() > 1) {
            setSummaryStore(new SummaryStore(this.summaryStore));
        }
        this.summaryStore.setGroupPath(groupPath);
    }

    GroupPath getGroupPath() {
        return this.groupPath;
    }

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void markValue(int i, boolean z) {
        if (this.markedLevels == null) {
            this.markedLevels = new FixedSizeBitSet(this.groupPath.getLength());
        }
        if (z) {
            this.dirty = true;
            this.markedLevels.set(i);
        } else {
            this.markedLevels.clear(i);
        }
    }

    /**
     * Whenever dirty is true, markedLevels exists, because only markValue(true) sets dirty and
     * that call creates the bitset first.
     */
    public boolean isMarked(int i) {
        return this.dirty && this.markedLevels.get(i);
    }

    /**
     * Moves this controller's reference from the old store to the new one, so refCount tracks how
     * many controllers hold each store. Passing the current store does nothing, which keeps the
     * count from rising twice.
     */
    private void setSummaryStore(SummaryStore summaryStore) {
        if (this.summaryStore == summaryStore) {
            return;
        }
        if (null != this.summaryStore) {
            this.summaryStore.releaseReference();
        }
        this.summaryStore = summaryStore;
        if (null != this.summaryStore) {
            this.summaryStore.addReference();
        }
    }

    IFetchFieldValues fetchFieldValues() throws FieldFetchException {
        return this.processor.getFieldValues(this.fieldValues, this.groupIndex);
    }

    /**
     * Refetches only when the group index has changed since the last fetch. For example, after
     * reset fieldValuesIndex is -1 and groupIndex is 0, so the first call fetches and later calls
     * for group 0 reuse that result.
     */
    private IFetchFieldValues currentFieldValues() throws FieldFetchException {
        if (this.fieldValuesIndex != this.groupIndex) {
            this.fieldValues = fetchFieldValues();
            this.fieldValuesIndex = this.groupIndex;
        }
        return this.fieldValues;
    }

    CrystalValue getValue(FieldDefinition definition, boolean z, FormulaContext formulaContext) throws FieldFetchException {
        EvaluationType type = this.processor.getEvaluationType(definition);
        // While suppressed, record fields, summaries and group names yield null without any fetch
        // or evaluation.
        if (isSuppressed() && (type == EvaluationType.RECORD || (definition instanceof SummaryFieldDefinition) || (definition instanceof GroupNameFieldDefinition))) {
            return null;
        }
        if (type == EvaluationType.RECORD) {
            return currentFieldValues().getValue(definition);
        }
        if (type == EvaluationType.PRECOMPUTED) {
            return this.processor.getStoredValue(definition);
        }
        // With z true, a summary that the processor treats as record-level is read from the
        // fetched record values instead of the summary store.
        if ((definition instanceof SummaryFieldDefinition) && z) {
            if (this.processor.isRecordSummary((SummaryFieldDefinition) definition)) {
                return currentFieldValues().getValue(definition);
            }
        }
        if (type == EvaluationType.ON_DEMAND) {
            return evaluateField(definition, formulaContext);
        }
        // Reached for a type other than RECORD, PRECOMPUTED or ON_DEMAND. The assertion fails and
        // null is returned.
        CrystalAssert.assertTrue(false);
        return null;
    }

    /**
     * With z false nothing changes. With z true, the summary store is shared when both controllers
     * hold equal group paths. Afterwards this controller holds the source's full value map, and
     * the source receives this controller's former map. When retained fields exist, that map is
     * first rebuilt to hold only the source's values for those fields. For example, if a source
     * caches A and B and only A is retained, this controller gets A and B and the source keeps
     * only A.
     */
    void copyFrom(DefaultController defaultController, boolean z) {
        if (z && this.groupPath != null && this.groupPath.equals(defaultController.groupPath)) {
            setSummaryStore(defaultController.summaryStore);
        }
        if (z) {
            List list = this.processor.getPrintState().getFieldState().getRetainedFields();
            if (list.size() != 0) {
                this.values.clear();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    FieldDefinition definition = (FieldDefinition) list.get(i);
                    if (defaultController.values.containsKey(definition)) {
                        CrystalValue crystalValue = (CrystalValue) defaultController.values.get(definition);
                        this.values.put(definition, crystalValue);
                    }
                }
            }
            Map map = this.values;
            this.values = defaultController.values;
            defaultController.values = map;
        }
    }

    /**
     * Summaries always come from the summary store for the current group path. Group names are
     * computed once per store and then kept there. Other fields check the identity cache first.
     * Dynamic or volatile formulas are evaluated with the context, which must be non-null. Other
     * formulas and special variables reach cacheValue with null, which it may replace by the
     * type's default.
     */
    CrystalValue evaluateField(FieldDefinition definition, FormulaContext formulaContext) throws FieldFetchException {
        FormulaValue formulaValue = null;
        if (definition instanceof SummaryFieldDefinition) {
            return this.summaryStore.getValue(definition, this.groupPath);
        }
        if (definition instanceof GroupNameFieldDefinition) {
            CrystalValue crystalValue = this.summaryStore.getValue(definition, this.groupPath);
            if (crystalValue == null) {
                crystalValue = getGroupName((GroupNameFieldDefinition) definition, formulaContext, false);
                this.summaryStore.putValue(definition, crystalValue);
            }
            return crystalValue;
        }
        if (this.values != null && this.values.containsKey(definition)) {
            return (CrystalValue) this.values.get(definition);
        }
        if (definition instanceof FormulaFieldDefinition) {
            FormulaFieldDefinition formulaFieldDefinition = (FormulaFieldDefinition) definition;
            if (formulaFieldDefinition.isDynamic() || formulaFieldDefinition.isVolatile()) {
                try {
                    CrystalAssert.assertTrue(null != formulaContext);
                    formulaValue = formulaFieldDefinition.evaluate(formulaContext);
                } catch (FormulaException e) {
                    // Formula errors surface to callers as FieldFetchException, the only checked
                    // exception this path declares.
                    throw new FieldFetchException(e);
                }
            }
        } else if (definition instanceof SpecialVarFieldDefinition) {
            formulaValue = null;
        } else {
            CrystalAssert.assertTrue(false);
        }
        return cacheValue(definition, formulaValue);
    }

    /**
     * Fields the report does not use pass through unchanged, with no default substitution and no
     * caching. For fields in use, a null becomes the type's default when the field has one. The
     * result is cached only for formulas that are neither dynamic nor volatile, and for cacheable
     * special variables. Dynamic and volatile formulas are therefore recomputed on every call.
     */
    CrystalValue cacheValue(FieldDefinition definition, CrystalValue crystalValue) {
        if (!reportDefinition().isFieldInUse(definition)) {
            return crystalValue;
        }
        if (crystalValue == null && definition.hasDefaultValue()) {
            crystalValue = CrystalValue.getDefaultValue(definition.getValueType());
        }
        if ((definition instanceof FormulaFieldDefinition) && !((FormulaFieldDefinition) definition).isDynamic() && !((FormulaFieldDefinition) definition).isVolatile()) {
            this.values.put(definition, crystalValue);
        } else if ((definition instanceof SpecialVarFieldDefinition) && definition.isCacheable()) {
            this.values.put(definition, crystalValue);
        }
        return crystalValue;
    }

    /**
     * Only standard groups are supported. With z true, the field's own properties are dropped and
     * null is passed to the formatter.
     */
    StringValue getGroupName(GroupNameFieldDefinition groupNameFieldDefinition, FormulaContext formulaContext, boolean z) throws FieldFetchException {
        CrystalAssert.assertTrue(groupNameFieldDefinition.getGroupType() == GroupType.STANDARD);
        return getGroupNameAt(groupNameFieldDefinition.getGroupLevel(), z ? null : groupNameFieldDefinition.getFieldProperties(), formulaContext);
    }

    /**
     * Returns null when the report has no group area at level i. The group field, the group
     * formula and, when enabled, the custom-name formula are each read through getValue with z
     * false. formatGroupName then combines them, along with whether level i is marked.
     */
    private StringValue getGroupNameAt(int i, FieldProperties fieldProperties, FormulaContext formulaContext) throws FieldFetchException {
        AreaPair.GroupAreaPair pair = reportDefinition().getGroupAreaPair(i);
        if (pair == null) {
            return null;
        }
        IGroupOptions options = pair.getGroupOptions();
        FieldDefinition groupField = options.getGroupField();
        FormulaFieldDefinition groupFormula = options.getGroupFormula();
        FormulaFieldDefinition customNameFormula = options.getCustomNameFormula();
        CrystalValue groupValue = groupField != null ? getValue(groupField, false, formulaContext) : null;
        CrystalValue formulaValue = groupFormula != null ? getValue(groupFormula, false, formulaContext) : null;
        CrystalValue customName = (customNameFormula != null && options.usesCustomName()) ? getValue(customNameFormula, false, formulaContext) : null;
        return FormattedFieldValue.formatGroupName(customName, groupValue, formulaValue, options, true, isMarked(i), fieldProperties, reportDefinition().getFormattingOptions());
    }

    /**
     * Cache of summary and group-name values for one group path, shared between controllers and
     * counted by refCount. The processor fills it during computeSummaries through storeValue.
     */
    private class SummaryStore implements IStoreSummaryValue {

        private final ReportProcessor processor;
        private final Map values;
        private GroupPath currentPath;
        private int refCount;

        SummaryStore(ReportProcessor reportProcessor) {
            this.values = new IdentityHashMap();
            this.currentPath = null;
            this.refCount = 0;
            this.processor = reportProcessor;
        }

        /**
         * Starts with refCount 0, the same current path and a copy of the map entries. The
         * caller's setSummaryStore then adds the one reference.
         */
        SummaryStore(SummaryStore summaryStore) {
            this.values = new IdentityHashMap();
            this.currentPath = null;
            this.refCount = 0;
            this.processor = summaryStore.processor;
            this.currentPath = summaryStore.currentPath;
            this.values.putAll(summaryStore.values);
        }

        int getRefCount() {
            return this.refCount;
        }

        void addReference() {
            this.refCount++;
        }

        void releaseReference() {
            this.refCount--;
        }

        GroupPath getGroupPath() {
            return this.currentPath;
        }

        void setGroupPath(GroupPath groupPath) {
            CrystalAssert.assertTrue(null != groupPath);
            invalidate(groupPath);
            this.currentPath = groupPath;
        }

        // Drops cached values that belong to the group levels changed by the new path.
        private void invalidate(GroupPath groupPath) {
            CrystalAssert.assertTrue(null != groupPath);
            if (this.currentPath == null) {
                return;
            }
            // Finds the first 1-based level at which the paths differ. A result of 0 means the new
            // path matches on all its levels, so nothing is dropped. For example, old indices
            // 2,5,1 and new indices 2,6,0 give changedLevel 2.
            int changedLevel = 0;
            for (int level = 1; level <= groupPath.getLength(); level++) {
                if (this.currentPath.getIndex(level) != groupPath.getIndex(level)) {
                    changedLevel = level;
                    break;
                }
            }
            if (changedLevel <= 0) {
                return;
            }
            Iterator it = this.values.entrySet().iterator();
            while (it.hasNext()) {
                FieldDefinition definition = (FieldDefinition) ((Map.Entry) it.next()).getKey();
                CrystalAssert.assertTrue(this.processor.getEvaluationType(definition) == EvaluationType.ON_DEMAND);
                if (definition instanceof GroupNameFieldDefinition) {
                    // A group name at level g is kept when g + 1 is below changedLevel. With
                    // changedLevel 2, only the level-0 name survives.
                    if (((GroupNameFieldDefinition) definition).getGroupLevel() + 1 < changedLevel) {
                        continue;
                    }
                } else if (definition instanceof SummaryFieldDefinition) {
                    SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) definition;
                    summaryFieldDefinition.getSummaryLevel();
                    // A summary at level s is kept when s is below changedLevel. With changedLevel
                    // 2, summaries at levels 0 and 1 survive.
                    if (summaryFieldDefinition.getSummaryLevel() < changedLevel) {
                        continue;
                    }
                }
                // Entries at or below the changed level are dropped, as is any entry that is
                // neither a summary nor a group name.
                it.remove();
            }
        }

        /**
         * Must be called with the store's current path. A missing summary triggers fetchSummaries
         * for its level, which fills the map through storeValue. A missing group name returns
         * null, so evaluateField computes and stores it. A key stored with null still counts as
         * present.
         */
        CrystalValue getValue(FieldDefinition definition, GroupPath groupPath) throws FieldFetchException {
            CrystalAssert.assertTrue(null != this.currentPath);
            CrystalAssert.assertTrue(this.currentPath.equals(groupPath));
            if (definition instanceof SummaryFieldDefinition) {
                SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) definition;
                if (!this.values.containsKey(summaryFieldDefinition)) {
                    fetchSummaries(summaryFieldDefinition.getSummaryLevel());
                }
            } else if (definition instanceof GroupNameFieldDefinition) {
                CrystalAssert.assertTrue(((GroupNameFieldDefinition) definition).getGroupType() == GroupType.STANDARD);
                if (!this.values.containsKey(definition)) {
                    return null;
                }
            }
            return (CrystalValue) this.values.get(definition);
        }

        /**
         * When the current path is deeper than level i, the processor is asked for summaries on
         * the path truncated to i. For example, with a path of length 3 and i equal to 1, the path
         * is truncated to 1. Totaller failures are rethrown as FieldFetchException.
         */
        private void fetchSummaries(int i) throws FieldFetchException {
            GroupPath groupPath = this.currentPath;
            if (this.currentPath.getLength() > i) {
                groupPath = this.currentPath.truncate(i);
            }
            try {
                this.processor.computeSummaries(groupPath, this);
            } catch (TotallerException e) {
                throw new FieldFetchException(DataEngineResources.getFactory(), "FailedToFetchSummaries", e);
            }
        }

        @Override // com.jalrolor.reports.totaller.IStoreSummaryValue
        public void storeValue(FieldDefinition definition, CrystalValue crystalValue) {
            putValue(definition, crystalValue);
        }

        void putValue(FieldDefinition definition, CrystalValue crystalValue) {
            // A null becomes the type's default when the field has one. Otherwise null is stored,
            // and the key still counts as present for containsKey.
            if (crystalValue == null && definition.hasDefaultValue()) {
                crystalValue = CrystalValue.getDefaultValue(definition.getValueType());
            }
            this.values.put(definition, crystalValue);
        }
    }

    /**
     * Starts as EMPTY and is not touched by reset. setLevel replaces the reference with the result
     * of withLevel, while getLevels and setLevels pass the object itself.
     */
    private HierarchyLevels levels = HierarchyLevels.EMPTY;

    @Override // com.jalrolor.reports.totaller.ITranslateRecord
    public void setLevel(int level, int value) {
        this.levels = this.levels.withLevel(level, value);
    }

    int getLevel(int level) {
        return this.levels.getLevel(level);
    }

    HierarchyLevels getLevels() {
        return this.levels;
    }

    void setLevels(HierarchyLevels other) {
        this.levels = other;
    }
}
