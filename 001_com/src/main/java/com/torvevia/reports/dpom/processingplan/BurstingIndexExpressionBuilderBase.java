package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FieldExpression;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.OperandField;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the record selection formulas of a report into the part of the selection that bursting
 * indexes (per-field indexes of distinct values in saved data) can answer: comparisons of one
 * field with a constant, NOT/IS NULL of a field, a bare boolean field, and AND/OR of these. The
 * formulas are ANDed together; within an AND the answerable operands are kept (they still narrow
 * the records), while an OR or a NOT is kept only if all of it is answerable.
 * Subclasses tell which fields and comparisons their indexes can process.
 */
public class BurstingIndexExpressionBuilderBase {
    private final FormulaService formulaService;

    private final List<IFormulaField> recordSelectionFormulas;

    private FormulaContext formulaContext = null;

    /**
     * Only fields take part in the expression; other operands (formulas evaluated while
     * printing, e.g.) make their comparison unanswerable.
     */
    private final FieldExpression.Options options = new FieldExpression.Options() {
        @Override
        public boolean accepts(OperandField field) {
            return field instanceof IField;
        }
    };

    public BurstingIndexExpressionBuilderBase(FormulaService formulaService, List<IFormulaField> recordSelectionFormulas) {
        this.formulaService = formulaService;
        this.recordSelectionFormulas = recordSelectionFormulas;
    }

    /**
     * The context the selection formulas are turned into field expressions in; none by default.
     */
    public void setFormulaContext(FormulaContext formulaContext) {
        this.formulaContext = formulaContext;
    }

    /**
     * @return the fields of the answerable part of the selection, in formula order; empty when
     * no part of the selection can be answered by bursting indexes.
     */
    public Set<IField> getBestFields() throws FormulaException {
        Set<IField> fields = new LinkedHashSet<IField>();
        FieldExpression fe = buildBurstingIndexExpression();
        if (fe != null) {
            collectFields(fe, fields);
        }
        return fields;
    }

    /**
     * @return the answerable part of all selection formulas (ANDed), or null when there is none.
     */
    protected FieldExpression buildBurstingIndexExpression() {
        FieldExpression result = null;
        for (IFormulaField formula : this.recordSelectionFormulas) {
            FieldExpression fe = this.formulaService.getFieldExpression(formula, this.formulaContext, true, this.options);
            if (fe != null) {
                result = FieldExpression.AndExpression.and(result, reduce(fe));
            }
        }
        return result;
    }

    /**
     * A bare (boolean) field: can the index select the records where it is true?
     */
    protected boolean canProcessUsingBurstingIndex(IField field) {
        return canProcessUsingBurstingIndex(field, null, FieldExpression.Type.EQUAL);
    }

    /**
     * "field operator value": comparisons and prefix tests can be answered from the sorted
     * distinct values of an index; LIKE patterns and arithmetic cannot.
     */
    protected boolean canProcessUsingBurstingIndex(IField field, CrystalValue value, FieldExpression.Type operator) {
        return operator == FieldExpression.Type.EQUAL
            || operator == FieldExpression.Type.NOT_EQUAL
            || operator == FieldExpression.Type.LESS_THAN
            || operator == FieldExpression.Type.GREATER_THAN
            || operator == FieldExpression.Type.NOT_LESS_THAN
            || operator == FieldExpression.Type.NOT_GREATER_THAN
            || operator == FieldExpression.Type.STARTS_WITH
            || operator == FieldExpression.Type.NOT_STARTS_WITH;
    }

    /**
     * @return the answerable part of the expression, or null when no part of it is answerable.
     */
    private FieldExpression reduce(FieldExpression fe) {
        FieldExpression.Type type = fe.getType();
        if (fe instanceof FieldExpression.MultiOperator) {
            if (type != FieldExpression.Type.AND && type != FieldExpression.Type.OR) {
                return null;
            }
            FieldExpression.MultiOperator multi = (FieldExpression.MultiOperator) fe;
            FieldExpression result = null;
            boolean whole = true;
            for (int i = 0; i < multi.getNSubexpressions(); ++i) {
                FieldExpression operand = multi.getSubexpression(i);
                FieldExpression reduced = reduce(operand);
                if (reduced != operand) {
                    whole = false;
                    if (type == FieldExpression.Type.OR) {
                        // An OR with an operand that is not wholly answerable can select any record.
                        return null;
                    }
                }
                result = FieldExpression.AndExpression.and(result, reduced);
            }
            // A wholly answerable expression is kept as it is; an AND keeps what it could reduce.
            return whole ? fe : result;
        }
        if (fe instanceof FieldExpression.UnaryOperator) {
            FieldExpression operand = ((FieldExpression.UnaryOperator) fe).getSubexpression();
            if (operand instanceof FieldExpression.Field) {
                IField field = (IField) ((FieldExpression.Field) operand).getField();
                if (type == FieldExpression.Type.NOT) {
                    return canProcessUsingBurstingIndex(field, null, FieldExpression.Type.EQUAL) ? fe : null;
                }
                if (type == FieldExpression.Type.IS_NULL) {
                    return canProcessUsingBurstingIndex(field, null, FieldExpression.Type.EQUAL) ? fe : null;
                }
                if (type == FieldExpression.Type.NOT_IS_NULL) {
                    return canProcessUsingBurstingIndex(field, null, FieldExpression.Type.NOT_EQUAL) ? fe : null;
                }
                return null;
            }
            // NOT of a whole expression is answerable only if all of the expression is.
            return type == FieldExpression.Type.NOT && reduce(operand) == operand ? fe : null;
        }
        if (fe instanceof FieldExpression.BinaryOperator) {
            FieldExpression.BinaryOperator binary = (FieldExpression.BinaryOperator) fe;
            FieldExpression left = binary.getLeftSubexpression();
            FieldExpression right = binary.getRightSubexpression();
            if (left instanceof FieldExpression.Field && right instanceof FieldExpression.Value) {
                IField field = (IField) ((FieldExpression.Field) left).getField();
                CrystalValue value = ((FieldExpression.Value) right).getValue();
                return canProcessUsingBurstingIndex(field, value, type) ? fe : null;
            }
            return null;
        }
        if (fe instanceof FieldExpression.Field) {
            IField field = (IField) ((FieldExpression.Field) fe).getField();
            return canProcessUsingBurstingIndex(field) ? fe : null;
        }
        return null;
    }

    private static void collectFields(FieldExpression fe, Set<IField> fields) {
        if (fe instanceof FieldExpression.MultiOperator) {
            FieldExpression.MultiOperator multi = (FieldExpression.MultiOperator) fe;
            for (int i = 0; i < multi.getNSubexpressions(); ++i) {
                collectFields(multi.getSubexpression(i), fields);
            }
        } else if (fe instanceof FieldExpression.UnaryOperator) {
            collectFields(((FieldExpression.UnaryOperator) fe).getSubexpression(), fields);
        } else if (fe instanceof FieldExpression.BinaryOperator) {
            collectFields(((FieldExpression.BinaryOperator) fe).getLeftSubexpression(), fields);
        } else if (fe instanceof FieldExpression.Field) {
            fields.add((IField) ((FieldExpression.Field) fe).getField());
        }
    }
}
