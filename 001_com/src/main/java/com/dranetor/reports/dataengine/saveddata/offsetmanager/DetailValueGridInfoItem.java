/*
 * Extends the standard grid snapshot with the settings of a detail value grid. These are the
 * calculate-on-each-record flag, the summary field flags, the primary and secondary sort fields,
 * the suppress-blank flag and the each-record field. loadDefinition fills the inherited groups and
 * summaries first, then these values. matchesDefinitionFields returns true at the first difference
 * and runs the inherited group and summary checks last; matchesDefinition uses the same full
 * comparison. requiresRefresh scans the stored groups, summaries and each-record field for
 * volatile formulas and string summaries.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChangeDetector;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class DetailValueGridInfoItem extends StandardValueGridInfoItem
{
    /**
     * Filled with new SortField objects built from each definition entry; they are compared with
     * equals against the definition's entry at the same position.
     */
    private List<SortField> sortFields;
    private List<SortField> secondarySortFields;
    /**
     * Holds isCalculateOnEachRecord.
     */
    private boolean distinct;
    /**
     * Holds the getSummaryFieldFlag values, one per flag, in definition order.
     */
    private List<Boolean> sortDirections;
    private boolean ascending;
    private FieldDefinition field;
    
    public DetailValueGridInfoItem() {
        super();
        this.sortFields = new ArrayList<SortField>();
        this.secondarySortFields = new ArrayList<SortField>();
        this.distinct = false;
        this.sortDirections = new ArrayList<Boolean>();
        this.ascending = false;
        this.field = null;
    }
    
    /**
     * Returns false at the first volatile item and true only when none is found. Volatile items
     * are a volatile formula as a group condition field, a string summary, a volatile formula that
     * a summary depends on, or a volatile each-record field. Example: one group on a non-formula
     * field plus a numeric summary built over a volatile formula returns false in the dependency
     * loop.
     */
    @Override
    public boolean requiresRefresh() {
        // A group with no group field is skipped; the remaining groups and every summary are still
        // checked.
        for (int groupCount = this.groups.size(), i = 0; i < groupCount; ++i) {
            final GroupInfoItem groupInfoItem = this.groups.get(i);
            final FieldDefinition groupField = groupInfoItem.getGroupOptions().getConditionField();
            if (groupField == null) {
                continue;
            }
            if (isVolatile(groupField)) {
                return false;
            }
        }
        for (int summaryCount = this.summaries.size(), i = 0; i < summaryCount; ++i) {
            final SummaryFieldOffsetItem summaryFieldOffsetItem = this.summaries.get(i);
            // A summary item with no definition is skipped; later summaries and the each-record
            // field are still examined.
            final SummaryFieldDefinition summaryDefinition = (SummaryFieldDefinition)summaryFieldOffsetItem.getSummaryDefinition();
            if (summaryDefinition == null) {
                continue;
            }
            // A volatile summary is one whose value depends on the string comparison method: a
            // string summary (maximum, minimum, nth, mode of a string field).
            if (summaryDefinition.isStringSummary()) {
                return false;
            }
            final Set<FieldDefinition> set = new HashSet<FieldDefinition>();
            FieldDefinition.buildDependencySet(summaryDefinition, set, new DependencyFieldSetOptions());
            for (final FieldDefinition fieldDefinition : set) {
                // The summary object itself is excluded, so only the other fields in its
                // dependency set are tested.
                if (fieldDefinition != summaryDefinition && isVolatile(fieldDefinition)) {
                    return false;
                }
            }
        }
        if (this.field != null && isVolatile(this.field)) {
            return false;
        }
        return true;
    }
    
    @Override
    boolean matchesDefinitionFields(final ValueGridDefinition valueGridDefinition, final Set<FieldKey> set) {
        final DetailValueGridDefinition detailValueGridDefinition = (DetailValueGridDefinition)valueGridDefinition;
        if (this.distinct != detailValueGridDefinition.isCalculateOnEachRecord()) {
            return true;
        }
        // Each size check comes before the loop that indexes the stored list, so a current count
        // that is larger or smaller returns true here and never reads past the list's end.
        if (this.sortDirections.size() != detailValueGridDefinition.getSummaryFieldFlagCount()) {
            return true;
        }
        for (int summaryFieldFlagCount = detailValueGridDefinition.getSummaryFieldFlagCount(), i = 0; i < summaryFieldFlagCount; ++i) {
            if (this.sortDirections.get(i) != detailValueGridDefinition.getSummaryFieldFlag(i)) {
                return true;
            }
        }
        if (this.sortFields.size() != detailValueGridDefinition.getPrimarySortFieldCount()) {
            return true;
        }
        if (this.secondarySortFields.size() != detailValueGridDefinition.getSecondarySortFieldCount()) {
            return true;
        }
        for (int primarySortFieldCount = detailValueGridDefinition.getPrimarySortFieldCount(), j = 0; j < primarySortFieldCount; ++j) {
            if (!detailValueGridDefinition.getPrimarySortField(j).equals(this.sortFields.get(j))) {
                return true;
            }
        }
        for (int secondarySortFieldCount = detailValueGridDefinition.getSecondarySortFieldCount(), k = 0; k < secondarySortFieldCount; ++k) {
            if (!detailValueGridDefinition.getSecondarySortField(k).equals(this.secondarySortFields.get(k))) {
                return true;
            }
        }
        // The field named ascending holds isSuppressBlank, mirroring how loadDefinition fills it.
        if (this.ascending != detailValueGridDefinition.isSuppressBlank()) {
            return true;
        }
        // Compared by identity, so a different object with the same content counts as changed.
        if (this.field != detailValueGridDefinition.getEachRecordField()) {
            return true;
        }
        // An each-record formula that is the same object still counts as changed when it depends
        // on a field in the changed set.
        if (this.field != null && this.field.getFieldDefinitionType() == FieldDefinitionType.FORMULA && ContextStateChangeDetector.dependsOnChangedField((IFormulaField)this.field, set)) {
            return true;
        }
        // The inherited group and summary checks run only after every detail-specific setting has
        // matched.
        return super.matchesDefinitionFields(valueGridDefinition, set);
    }
    
    @Override
    public boolean matchesDefinition(final ValueGridDefinition valueGridDefinition, final Set<FieldKey> set) {
        // The standard grid's version compares only the first group field; this one runs the full
        // field-by-field comparison.
        return this.matchesDefinitionFields(valueGridDefinition, set);
    }
    
    @Override
    void loadDefinition(final ValueGridDefinition valueGridDefinition) {
        // Fills the inherited groups and summaries before the detail settings are read.
        super.loadDefinition(valueGridDefinition);
        final DetailValueGridDefinition detailValueGridDefinition = (DetailValueGridDefinition)valueGridDefinition;
        this.distinct = detailValueGridDefinition.isCalculateOnEachRecord();
        // Only sortDirections is cleared; sortFields and secondarySortFields are appended to, so
        // calling loadDefinition twice duplicates them and makes later size checks report a change.
        this.sortDirections.clear();
        for (int summaryFieldFlagCount = detailValueGridDefinition.getSummaryFieldFlagCount(), i = 0; i < summaryFieldFlagCount; ++i) {
            this.sortDirections.add(new Boolean(detailValueGridDefinition.getSummaryFieldFlag(i)));
        }
        for (int primarySortFieldCount = detailValueGridDefinition.getPrimarySortFieldCount(), j = 0; j < primarySortFieldCount; ++j) {
            final SortField primarySortField = detailValueGridDefinition.getPrimarySortField(j);
            final SortField item = new SortField(primarySortField);
            this.sortFields.add(item);
        }
        for (int secondarySortFieldCount = detailValueGridDefinition.getSecondarySortFieldCount(), k = 0; k < secondarySortFieldCount; ++k) {
            final SortField secondarySortField = detailValueGridDefinition.getSecondarySortField(k);
            final SortField item2 = new SortField(secondarySortField);
            this.secondarySortFields.add(item2);
        }
        this.ascending = detailValueGridDefinition.isSuppressBlank();
        this.field = detailValueGridDefinition.getEachRecordField();
    }

    /**
     * Only a formula can be volatile (evaluated always); other fields never are. Same test as
     * RunningTotalCondition makes.
     */
    private static boolean isVolatile(final FieldDefinition fieldDefinition) {
        return fieldDefinition instanceof FormulaFieldDefinitionBase && ((FormulaFieldDefinitionBase)fieldDefinition).isVolatile();
    }
}
