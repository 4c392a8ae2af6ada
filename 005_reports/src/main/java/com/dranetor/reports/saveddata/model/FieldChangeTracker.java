/*
 * Takes a snapshot of a summary field's settings when built and later reports whether a given
 * summary field differs from that snapshot. The comparison covers the summarized field, the
 * operation, both arguments, the condition field, the operation parameter and the option flag. If
 * all of these match, each referenced named field is checked against a list of changed fields
 * through NamedFieldChangeChecker, stopping at the first change.
 */
package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.NamedField;
import com.dranetor.reports.reportdefinition.SummaryArgument;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.saveddata.changes.NamedFieldChangeChecker;

import java.util.List;

public class FieldChangeTracker extends FieldRecord
{
    private CellValue summarizedField;
    private Comparator2 operation;
    private CellValue conditionField;
    private int operationParameter;
    private SummaryArgument firstArgument;
    private SummaryArgument secondArgument;
    private boolean operationOption;

    private FieldChangeTracker()
    {
        this.summarizedField = null;
        this.operation = null;
        this.conditionField = null;
        this.operationParameter = 0;
        this.firstArgument = null;
        this.secondArgument = null;
        this.operationOption = false;
    }

    /**
     * Copies every compared setting from the summary field; the base record gets an extent and
     * length of 0.
     */
    FieldChangeTracker(SummaryField summaryField)
    {
        super(summaryField, 0, 0);
        this.summarizedField = null;
        this.operation = null;
        this.conditionField = null;
        this.operationParameter = 0;
        this.firstArgument = null;
        this.secondArgument = null;
        this.operationOption = false;
        this.summarizedField = summaryField.getSummarizedField();
        this.operation = summaryField.getOperation();
        this.firstArgument = summaryField.getFirstArgument();
        this.secondArgument = summaryField.getSecondArgument();
        this.conditionField = summaryField.getConditionField();
        this.operationParameter = summaryField.getOperationParameter();
        this.operationOption = summaryField.isOperationOptionSet();
    }

    /**
     * Returns true as soon as one check finds a change. The direct comparison uses equals for the
     * summarized field, both arguments and the condition field, but identity for the operation; a
     * condition field counts as changed when only one side is null. Example: with identical
     * settings and a FIELD-kind first argument referring to a named field listed in changedFields,
     * the summarized-field check leaves the result false and the first-argument block returns
     * true.
     */
    public boolean hasChanged(SummaryField summaryField, List changedFields)
    {
        boolean changed = !this.summarizedField.equals(summaryField.getSummarizedField()) || this.operation != summaryField.getOperation() || !this.firstArgument.equals(summaryField.getFirstArgument()) || !this.secondArgument.equals(summaryField.getSecondArgument()) || this.conditionField == null && summaryField.getConditionField() != null || this.conditionField != null && !this.conditionField.equals(summaryField.getConditionField()) || this.operationParameter != summaryField.getOperationParameter() || this.operationOption != summaryField.isOperationOptionSet();
        if (!changed)
        {
            CellValue summarized = summaryField.getSummarizedField();
            if (summarized != null && summarized instanceof NamedField)
            {
                changed = NamedFieldChangeChecker.hasChanged((NamedField)summarized, changedFields);
            }
        }
        if (!changed)
        {
            SummaryArgument first = summaryField.getFirstArgument();
            // A FIELD argument is checked only if its field is a NamedField, and a change returns
            // immediately.
            if (first.getKind() == SummaryArgument.Kind.FIELD)
            {
                CellValue firstField = first.getField();
                if (firstField != null && firstField instanceof NamedField)
                {
                    changed = NamedFieldChangeChecker.hasChanged((NamedField)firstField, changedFields);
                }
            }
            if (changed)
            {
                return changed;
            }
            // For a NAMED_FIELD argument, the field is passed to the checker as a NamedField.
            if (first.getKind() == SummaryArgument.Kind.NAMED_FIELD)
            {
                changed = NamedFieldChangeChecker.hasChanged((NamedField)first.getField(), changedFields);
            }
        }
        if (!changed)
        {
            // The same two-step check as for the first argument, applied to the second.
            SummaryArgument second = summaryField.getSecondArgument();
            if (second.getKind() == SummaryArgument.Kind.FIELD)
            {
                CellValue secondField = second.getField();
                if (secondField != null && secondField instanceof NamedField)
                {
                    changed = NamedFieldChangeChecker.hasChanged((NamedField)secondField, changedFields);
                }
            }
            if (changed)
            {
                return changed;
            }
            if (second.getKind() == SummaryArgument.Kind.NAMED_FIELD)
            {
                changed = NamedFieldChangeChecker.hasChanged((NamedField)second.getField(), changedFields);
            }
        }
        if (!changed)
        {
            // The condition field is optional, so a null condition skips the check and leaves the
            // result false.
            CellValue condition = summaryField.getConditionField();
            if (null != condition && condition instanceof NamedField)
            {
                changed = NamedFieldChangeChecker.hasChanged((NamedField)condition, changedFields);
            }
        }
        return changed;
    }
}
