/*
 * Records a snapshot of a detail value grid's ordering settings (leading and trailing flags, group
 * directions, primary and secondary sort fields, formula field) on top of the groups and summaries
 * kept by ValueGridState, and later compares a newer definition against it. captureDefinition has
 * to run first, since every other method reads the state it fills. isChangedFrom checks the
 * sorted-grid settings and hands off to the base class only when all of them match.
 * canReuseOffsets reads the same captured groups, summaries and formula field, looking for
 * volatile fields.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChangeDetector;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class SortedValueGridState extends ValueGridState
{

    /**
     * Filled in definition order by captureDefinition and compared position by position, so the
     * same fields in a new order count as a change.
     */
    private List<SortField> primarySortFields = new ArrayList();

    private List<SortField> secondarySortFields = new ArrayList();

    private boolean leadingFlag = false;

    /**
     * One boxed entry per group direction; index i lines up with getGroupDirection(i) on the
     * definition.
     */
    private List<Boolean> groupDirections = new ArrayList();

    private boolean trailingFlag = false;

    /**
     * Held by reference rather than rebuilt, because isChangedFrom compares it by identity.
     */
    private FieldDefinition formulaField = null;

    public SortedValueGridState()
    {
    }

    // Offsets cannot be reused once a group, summary or formula field is volatile.
    @Override
    public boolean canReuseOffsets()
    {
        int groupCount = groups.size();
        for (int i = 0; i < groupCount; i++)
        {
            GroupInfoItem group = (GroupInfoItem) groups.get(i);
            IGroupOptions groupOption = group.getGroupOptions();
            FieldDefinition condField = groupOption.getConditionField();
            // A group with no condition field has nothing that can be volatile, so it does not
            // block reuse.
            if (condField == null)
                continue;
            if (condField.isVolatile())
                return false;
        }

        int summaryCount = summaries.size();
        for (int i = 0; i < summaryCount; i++)
        {
            SummaryFieldOffsetItem summary = (SummaryFieldOffsetItem) summaries.get(i);
            SummaryFieldDefinition sfd = (SummaryFieldDefinition) summary.getFieldDefinition();
            if (sfd == null)
                continue;
            if (sfd.isVolatileSummary())
                return false;
            // A fresh set is built for each summary, so dependencies from one summary never carry
            // over to the next.
            Set dependencySet = new HashSet();
            FieldDefinition.buildDependencySet(sfd, dependencySet, new DependencyFieldSetOptions());
            for (Iterator depFieldIter = dependencySet.iterator(); depFieldIter.hasNext();)
            {
                FieldDefinition depField = (FieldDefinition) depFieldIter.next();
                // The summary's own entry is skipped because isVolatileSummary has already checked
                // it; only other fields it depends on are tested here.
                if (depField == sfd || !depField.isVolatile())
                    continue;
                return false;
            }

        }

        if (formulaField != null && formulaField.isVolatile())
            return false;
        return true;
    }

    @Override
    boolean isChangedFrom(ValueGridDefinition def, Set<FieldKey> changedFieldKeys)
    {
        DetailValueGridDefinition detailValue = (DetailValueGridDefinition) def;
        // Each check returns true at the first difference, so the later, costlier comparisons run
        // only when everything before them matches.
        if (leadingFlag != detailValue.getLeadingFlag())
            return true;
        // The count is compared before the loop so that groupDirections.get(i) stays in range.
        if (groupDirections.size() != detailValue.getGroupDirectionCount())
            return true;
        int groupDirValue = detailValue.getGroupDirectionCount();
        for (int i = 0; i < groupDirValue; i++)
            if (((Boolean)groupDirections.get(i)).booleanValue() != detailValue.getGroupDirection(i))
                return true;

        // Both sort-list sizes are checked before either loop, so neither loop can index past the
        // end of a captured list.
        if (primarySortFields.size() != detailValue.getPrimarySortFieldCount())
            return true;
        if (secondarySortFields.size() != detailValue.getSecondarySortFieldCount())
            return true;
        int primarySortFieldsCount = detailValue.getPrimarySortFieldCount();
        // Comparison goes by position with SortField.equals; a captured [A, B] against a new [B,
        // A] differs at i = 0 and returns true.
        for (int i = 0; i < primarySortFieldsCount; i++)
            if (!detailValue.getPrimarySortField(i).equals(primarySortFields.get(i)))
                return true;

        int secondarySortFieldsCount = detailValue.getSecondarySortFieldCount();
        for (int i = 0; i < secondarySortFieldsCount; i++)
            if (!detailValue.getSecondarySortField(i).equals(secondarySortFields.get(i)))
                return true;

        if (trailingFlag != detailValue.getTrailingFlag())
            return true;
        // An identity test: a different FieldDefinition object counts as a change even if its
        // content is equal.
        if (formulaField != detailValue.getFormulaField())
            return true;
        // Even the same formula object counts as changed when it is a formula that depends on any
        // key in changedFieldKeys.
        if (formulaField != null && formulaField.getFieldDefinitionType() == FieldDefinitionType.formula && ContextStateChangeDetector.dependsOnChangedField((IFormulaField)formulaField, changedFieldKeys))
            return true;
        // Groups and summaries are compared only after every sorted-grid setting has matched.
        return super.isChangedFrom(def, changedFieldKeys);
    }

    @Override
    public boolean isChanged(ValueGridDefinition def, Set<FieldKey> changedFieldKeys)
    {
        // Replaces the base class's first-group-only check with the full comparison.
        return isChangedFrom(def, changedFieldKeys);
    }

    @Override
    void captureDefinition(ValueGridDefinition baseDef)
    {
        // The base class fills groups and summaries first; canReuseOffsets and the base comparison
        // read them.
        super.captureDefinition(baseDef);
        DetailValueGridDefinition def = (DetailValueGridDefinition) baseDef;
        leadingFlag = def.getLeadingFlag();
        int groupDirectionsCount = def.getGroupDirectionCount();
        // The list is cleared so that its size matches the definition's direction count that
        // isChangedFrom checks.
        groupDirections.clear();
        for (int i = 0; i < groupDirectionsCount; i++)
            groupDirections.add(new Boolean(def.getGroupDirection(i)));

        int primarySortFieldsCount = def.getPrimarySortFieldCount();
        for (int i = 0; i < primarySortFieldsCount; i++)
        {
            SortField sf = def.getPrimarySortField(i);
            // The stored entries are new SortField objects built from the definition's entries,
            // not the definition's own instances.
            SortField cp = new SortField(sf);
            primarySortFields.add(cp);
        }

        int secondarySortFieldsCount = def.getSecondarySortFieldCount();
        for (int i = 0; i < secondarySortFieldsCount; i++)
        {
            SortField sf = def.getSecondarySortField(i);
            SortField cp = new SortField(sf);
            secondarySortFields.add(cp);
        }

        trailingFlag = def.getTrailingFlag();
        formulaField = def.getFormulaField();
    }


}
