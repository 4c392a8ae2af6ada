/*
 * Takes a snapshot of a calculated member definition and later compares a current definition with
 * it. The snapshot holds the digests of the member-name, group-name and insert-condition formulas,
 * one digest per value formula, the description, the enabled and suppressed flags and the sort
 * order. hasChanged checks the plain properties before the formulas and returns true at the first
 * difference. It also returns true when a formula's digest is unchanged but the formula depends on
 * a field in the given changed-field set.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChangeDetector;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.formulas.FormulaDigest;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class CalculatedMemberDigest
{
    /**
     * Null when the definition had no such formula; differs passes null to EqualsUtil.areEqual
     * when the current definition also has none.
     */
    private final FormulaDigest formulaDigest;
    private final FormulaDigest secondFormulaDigest;
    private final FormulaDigest thirdFormulaDigest;
    /**
     * One digest per value formula, in definition order, so hasChanged compares them position by
     * position.
     */
    private final List<FormulaDigest> formulaDigests;
    private final String label;
    /**
     * flagOne stores getEnabled, flagTwo stores getSuppressed and count stores getSortOrder, as
     * the constructor fills them.
     */
    private final boolean flagOne;
    private final boolean flagTwo;
    private final int count;
    
    CalculatedMemberDigest(final CalculatedMemberDefinition calculatedMemberDefinition) {
        this.formulaDigests = new ArrayList<FormulaDigest>();
        this.formulaDigest = ((calculatedMemberDefinition.getMemberNameFormula() != null) ? calculatedMemberDefinition.getMemberNameFormula().getDigest() : null);
        this.secondFormulaDigest = ((calculatedMemberDefinition.getGroupNameFormula() != null) ? calculatedMemberDefinition.getGroupNameFormula().getDigest() : null);
        this.thirdFormulaDigest = ((calculatedMemberDefinition.getInsertConditionFormula() != null) ? calculatedMemberDefinition.getInsertConditionFormula().getDigest() : null);
        for (int valueFieldCount = calculatedMemberDefinition.getValueFormulaCount(), i = 0; i < valueFieldCount; ++i) {
            this.formulaDigests.add(calculatedMemberDefinition.getValueFormula(i).getDigest());
        }
        this.label = calculatedMemberDefinition.getDescription();
        this.flagOne = calculatedMemberDefinition.getEnabled();
        this.flagTwo = calculatedMemberDefinition.getSuppressed();
        this.count = calculatedMemberDefinition.getSortOrder();
    }
    
    /**
     * A formula counts as changed when its digest differs from the stored one. It also counts as
     * changed when the digest is equal but the formula depends on a field in the changed set, so
     * an unedited formula still reports a change when its inputs changed.
     */
    private boolean differs(final FormulaDigest formulaDigest, final FormulaFieldDefinition formulaFieldDefinition, final Set<FieldKey> set) {
        if (!EqualsUtil.areEqual(formulaDigest, (formulaFieldDefinition != null) ? formulaFieldDefinition.getDigest() : null)) {
            return true;
        }
        if (ContextStateChangeDetector.dependsOnChangedField(formulaFieldDefinition, set)) {
            return true;
        }
        return false;
    }
    
    boolean hasChanged(final CalculatedMemberDefinition calculatedMemberDefinition, final Set<FieldKey> set) {
        if (this.flagTwo != calculatedMemberDefinition.getSuppressed()) {
            return true;
        }
        if (this.flagOne != calculatedMemberDefinition.getEnabled()) {
            return true;
        }
        if (this.count != calculatedMemberDefinition.getSortOrder()) {
            return true;
        }
        if (!EqualsUtil.areEqual(this.label, calculatedMemberDefinition.getDescription())) {
            return true;
        }
        if (this.differs(this.formulaDigest, calculatedMemberDefinition.getMemberNameFormula(), set)) {
            return true;
        }
        if (this.differs(this.secondFormulaDigest, calculatedMemberDefinition.getGroupNameFormula(), set)) {
            return true;
        }
        if (this.differs(this.thirdFormulaDigest, calculatedMemberDefinition.getInsertConditionFormula(), set)) {
            return true;
        }
        // The count must be checked before the loop, because the loop reads the current definition
        // up to the stored size. Example: with 3 stored digests and 2 current formulas this
        // returns true instead of calling getValueFormula(2).
        if (this.formulaDigests.size() != calculatedMemberDefinition.getValueFormulaCount()) {
            return true;
        }
        for (int size = this.formulaDigests.size(), i = 0; i < size; ++i) {
            if (this.differs(this.formulaDigests.get(i), calculatedMemberDefinition.getValueFormula(i), set)) {
                return true;
            }
        }
        return false;
    }
}
