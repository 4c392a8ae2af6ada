package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.EvaluableFormula;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.reportdefinition.ValueReader;
import com.dranetor.reports.reportdefinition.DataTable;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.jalrolor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldContext;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelOperand;

/**
 * <p>
 *
 * an object of this class is used to implement the {@link
 * FormulaFieldContext} interface for GridModel.</p>
 *
 *
 */
public abstract class FormulaEvaluator extends ValueReader
    implements FormulaFieldContext
{

    /**
     * The summary section table from which to select data.
     */
    protected final GridModel reportContext;

    /**
     * Row number within {@link reportContext}.
     */
    protected int primaryIndex;

    /**
     * Column number within {@link reportContext}.
     */
    protected int secondaryIndex;

    /**
     * Construct formula evaluator for a given row and/or column.
     * Field values are read from the specified cell.
     *
     * @param reportContext the model
     * @param primaryIndex row number, or -1
     * @param secondaryIndex column number, or -1
     */
    protected FormulaEvaluator(GridModel reportContext, int primaryIndex, int secondaryIndex) {
        // At least one of the two indexes must be set; a cell with neither row nor column cannot
        // be read. setIndexes does not repeat this check.
        CrystalAssert.check(primaryIndex != -1 || secondaryIndex != -1);
        CrystalAssert.check(reportContext != null);
        this.reportContext = reportContext;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
    }

    /**
     * Set row and/or column within {@link reportContext}.
     *
     * @param primaryIndex row number, or -1
     * @param secondaryIndex column number, or -1
     */
    public void setIndexes(int primaryIndex, int secondaryIndex) {
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
    }

    /**
     * Evaluate field
     *
     * @param fd field to be evaluated
     * @return field's value
     * @throws ChangeException if the field cannot be evaluated
     */
    public Value evaluate(FieldDefinition2 fd) throws ChangeException {
        // A null field yields a null value rather than an exception.
        if (fd == null) {
            return null;
        }
        // The order of these tests decides the path for a type that matches more than one of them;
        // formulas are tested first.
        if (fd instanceof EvaluableFormula) {
            return evaluateFormulaField(fd);
        }
        else if (fd instanceof DataTable) {
            return evaluateDefault(fd);
        }
        else if (fd instanceof GridGroupingFieldDefinition) {
            return evaluateLink((GridGroupingFieldDefinition) fd);
        }
        else {
            return reportContext.getFieldContext().evaluate(fd);
        }
    }

    /**
     * evaluate summary function
     *
     * @param operand summary function call
     * @return summary function return value
     */
    public Value evaluateFunction(HierarchyLevelOperand operand) {
        return reportContext.getFieldContext().evaluateFunction(operand);
    }

    /**
     * Find value of field link.
     *
     * @param fd field to be dereferenced
     * @return field target's value, or <tt>null</tt>
     * @throws ChangeException if the field cannot be evaluated
     */
    private Value evaluateLink(GridGroupingFieldDefinition fd) throws ChangeException {
        // A link whose target has no slot in this row or column evaluates to null.
        TreeNode slot = findSlot(fd.getTarget());
        if (slot != null) {
            return slotValue(slot);
        }
        else {
            return null;
        }
    }

    private Value evaluateFormulaField(FieldDefinition2 fd) throws ChangeException {
        BoxElement box = (BoxElement) fd;
        // Only formulas that read summary, grid or group values are evaluated against this cell.
        // Any other formula is left to the model's field context. The cast above requires every
        // EvaluableFormula reaching here to also be a BoxElement.
        if (box.usesSummaryValues() || box.usesGridValues() || box.usesGroupValues()) {
            try {
                return ((EvaluableFormula) fd).evaluate(this);
            }
            catch (FormulaClientException fe) {
                // Callers of evaluate only see ChangeException, so formula failures are wrapped.
                throw new ChangeException(fe);
            }
        }
        else {
            return reportContext.getFieldContext().evaluate(fd);
        }
    }

    private Value evaluateDefault(FieldDefinition2 fd)
        throws ChangeException {
        return reportContext.getFieldContext().evaluate(fd);
    }

    /**
     * Find summary field within current column and optionally row, or
     * only by row, or none.
     *
     * @param fd the field to be found
     * @return slot containing field value for this row or column
     */
    private TreeNode findSlot(FieldDefinition2 fd) {
        TreeNode slot = null;
        // With no row set, the row search is skipped and slot stays null.
        if (primaryIndex != -1) {
            //  search the current row
            slot = findMatchingSlot((TreeNode) reportContext.getRowHead(primaryIndex, false), fd);
        }
        if (slot != null) {
            //  found it
            return slot;
        }
        else {
            //  a field summarized by a grid row is not searched in the column
            ReportGridBase grid = reportContext.getGrid();
            int rows = grid.getRowTotal();
            for (int i = 0; i < rows; ++i) {
                if (fd == grid.getRow(i).getSummary().getSummarizedField()) {
                    return null;
                }
            }
        }
        //  search the entire column
        if (secondaryIndex != -1) {
            slot = findMatchingSlot((TreeNode) reportContext.getColumnHead(secondaryIndex, false), fd);
        }
        return slot;
    }

    private TreeNode findMatchingSlot(TreeNode slot, FieldDefinition2 fd) {
        TreeNode match = null;
        // The first slot in the sibling chain whose summarized field is the same object (identity,
        // not equals) wins.
        while (match == null && slot != null) {
            if (fd == slot.getColumnInfo(reportContext.getGrid()).getSummary().getSummarizedField()) {
                match = slot;
            }
            slot = (TreeNode) slot.getNext();

        }
        return match;
    }

    /**
     * Figure out the value or non-value of a slot.
     *
     * @param slot where field value is located
     * @return <tt>null</tt> if the slot is marked as changed, otherwise
     *         field value
     */
    private Value slotValue(TreeNode slot) {
        // A changed slot gives null, so the formula does not read its start value.
        if (slot.isChanged()) {
            return null;
        }
        else {
            return slot.getStartValue();
        }
    }

    /************************************************************
     *
     *
     *
     *         IMPLEMENTS FORMULA FIELD CONTEXT
     *
     *
     *
     \***********************************************************/

    public FormulaValue getCurValue(OperandField op) throws CrystalException {
        // Summary function operands are tested before the FieldDefinition2 check and never reach
        // evaluate.
        if (op instanceof HierarchyLevelOperand) {
            return (FormulaValue) evaluateFunction((HierarchyLevelOperand) op);
        }
        else if (!(op instanceof FieldDefinition2)) {
            CrystalAssert.check(false);
            return null;
        }
        else if (op.getFormulaValueType() == FormulaValueType.unknown) {
            CrystalAssert.check(false);
            return null;
        }
        else {
            try {
                return (FormulaValue) evaluate((FieldDefinition2) op);
            }
            catch (ChangeException re) {
                // FormulaFieldContext callers expect CrystalException; the
                // ChangeException is wrapped.
                throw new com.dranetor.reports.common.ReportException(re);
            }
        }
    }

    public FormulaValue getOperandValue(OperandField op) throws CrystalException {
        return null;
    }

    public FormulaValue getOperandField(OperandField op) throws CrystalException {
        return null;
    }

    public FormulaState getGlobalFormulaState() {
        // Without a parent context there is no global formula state, and null is returned.
        return ((reportContext.getParentContext() == null) ? null : reportContext.getParentContext().getGlobalFormulaState());
    }

    public DateTimeValue getDateTime() {
        return ((reportContext.getParentContext() == null) ? null : reportContext.getParentContext().getDateTime());
    }
}
