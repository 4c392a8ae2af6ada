/*
 * Snapshot of a TextObject's running-total settings: source and secondary fields, summary
 * operation, reset and evaluation conditions, summary parameter and percentage flag. hasChanged
 * first compares the snapshot with the field's current settings. It then asks StreamStorage
 * whether any formula the running total depends on has changed against the given list, checking in
 * turn the source, the reset condition, the evaluation condition and the secondary field. Each
 * stage runs only while no change has been found.
 */
package com.dranetor.reports.saveddata.records;

import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaField;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.saveddata.gridlayout.StreamStorage;

import java.util.List;

public class RunningTotalRecord extends SortableRecord {
    private FieldDefinition2 primaryItem = null;
    private Comparator2 operation = null;
    private RunningTotalCondition endTotal = null;
    private int scope = 0;
    private RunningTotalCondition startTotal = null;
    private FieldDefinition2 secondaryItem = null;
    private boolean evaluateFirst = false;

    private RunningTotalRecord() {
    }

    /**
     * scope takes the summary parameter, and evaluateFirst takes the percentage flag.
     */
    RunningTotalRecord(TextObject field) {
        super(field, 0, 0);
        this.primaryItem = field.getSourceField();
        this.operation = field.getSummaryOperation();
        this.startTotal = field.getResetCondition();
        this.endTotal = field.getEvalCondition();
        this.secondaryItem = field.getSecondarySourceField();
        this.scope = field.getSummaryParameter();
        this.evaluateFirst = field.isPercentageSummary();
    }

    public boolean hasChanged(TextObject field, List formulas) {
        // primaryItem, startTotal and endTotal are compared with equals, so they must be non-null.
        // operation is compared by identity. The secondary field is compared null-aware, so null
        // stored and null current count as equal.
        boolean changed = !this.primaryItem.equals(field.getSourceField()) || this.operation != field.getSummaryOperation() || !this.startTotal.equals(field.getResetCondition()) || !this.endTotal.equals(field.getEvalCondition()) || this.secondaryItem == null && field.getSecondarySourceField() != null || this.secondaryItem != null && !this.secondaryItem.equals(field.getSecondarySourceField()) || this.scope != field.getSummaryParameter() || this.evaluateFirst != field.isPercentageSummary();
        // Example: all settings equal but the source is a FormulaField whose formula changed in
        // the list, so the answer is true, and the condition and secondary checks are skipped.
        if (!changed) {
            FieldDefinition2 source = field.getSourceField();
            if (source != null && source instanceof FormulaField) {
                changed = StreamStorage.hasFormulaChanged((FormulaField)source, formulas);
            }
        }

        if (!changed) {
            // A field-change reset looks at its field only when that field is a FormulaField. The
            // early return only takes effect when that check found a change.
            RunningTotalCondition reset = field.getResetCondition();
            if (reset.getConditionType() == RunningTotalCondition.ConditionType.ON_FIELD_CHANGE) {
                FieldDefinition2 resetField = reset.getField();
                if (resetField != null && resetField instanceof FormulaField) {
                    changed = StreamStorage.hasFormulaChanged((FormulaField)resetField, formulas);
                }
            }

            if (changed) {
                return changed;
            }

            // For a formula reset the condition's field is cast without a type check, so it must
            // be a FormulaField.
            if (reset.getConditionType() == RunningTotalCondition.ConditionType.ON_FORMULA) {
                changed = StreamStorage.hasFormulaChanged((FormulaField)reset.getField(), formulas);
            }
        }

        // The evaluation condition follows the same two-case pattern as the reset condition.
        if (!changed) {
            RunningTotalCondition evaluation = field.getEvalCondition();
            if (evaluation.getConditionType() == RunningTotalCondition.ConditionType.ON_FIELD_CHANGE) {
                FieldDefinition2 evaluationField = evaluation.getField();
                if (evaluationField != null && evaluationField instanceof FormulaField) {
                    changed = StreamStorage.hasFormulaChanged((FormulaField)evaluationField, formulas);
                }
            }

            if (changed) {
                return changed;
            }

            if (evaluation.getConditionType() == RunningTotalCondition.ConditionType.ON_FORMULA) {
                changed = StreamStorage.hasFormulaChanged((FormulaField)evaluation.getField(), formulas);
            }
        }

        // The secondary source is checked last, and only when it is a FormulaField.
        if (!changed) {
            FieldDefinition2 secondary = field.getSecondarySourceField();
            if (null != secondary && secondary instanceof FormulaField) {
                changed = StreamStorage.hasFormulaChanged((FormulaField)secondary, formulas);
            }
        }

        return changed;
    }
}
