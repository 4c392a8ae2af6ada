/*
 * Represents a literal value in a parsed formula tree as a node whose result type and size follow
 * the value it holds, with instances recycled through a per-service pool. create takes a free
 * instance from the pool that the formula service returns, or builds and attaches a new one when
 * the pool is empty. release hands an attached instance back, and recycle then clears its value
 * and links. The operand, variable and function links carry boolean flags that the setters keep in
 * step but that can also be set on their own.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.List;

class FormulaConstant
extends ExitNode
implements FormulaValueReference,
NodeTraits.ConstantValued {
    private FormulaValue value;
    private boolean hasOperand;
    private boolean hasVariable;
    private OperandField operand;
    private FormulaVariable variable;
    private FormulaFunction function;
    private ConstantPool pool;
    /**
     * Holds valueSize as the superclass set it at construction; setValue restores it before sizing
     * strings, so a recycled constant does not keep an earlier string's size.
     */
    private int initialValueSize;

    FormulaConstant(ExpressionNode expressionNode, FormulaValue formulaValue) {
        super(expressionNode, TokenKind.CONSTANT);
        this.initialValueSize = this.valueSize;
        this.setValue(formulaValue);
    }

    /**
     * A null value leaves result type and size unchanged, so a recycled constant keeps its old
     * ones until a non-null value arrives. For a string of length 5 the size becomes 2 * (5 + 1) =
     * 12; other types use the initial size.
     */
    private void setValue(FormulaValue formulaValue) {
        this.value = formulaValue;
        if (this.value != null) {
            this.resultType = this.value.getFormulaValueType();
            this.valueSize = this.initialValueSize;
            if (this.resultType == FormulaValueType.string) {
                this.valueSize = 2 * (((StringValue)this.value).getLength() + 1);
            }
        }
    }

    public String dump(String prefix, String suffix) {
        return super.dump(prefix, "") + "|" + this.value + suffix;
    }

    public FormulaValue getFormulaValue() {
        return this.value;
    }

    @Override
    public FormulaValue getFormulaValue2() {
        return this.value;
    }

    boolean hasOperandSet() {
        return this.hasOperand;
    }

    /**
     * Sets the flag alone, without touching the stored operand; setOperand instead derives the
     * flag from whether the operand is null.
     */
    void setOperandFlag(boolean flag) {
        this.hasOperand = flag;
    }

    OperandField getOperand() {
        return this.operand;
    }

    void setOperand(OperandField operandField) {
        this.operand = operandField;
        this.hasOperand = this.operand != null;
    }

    boolean hasVariableSet() {
        return this.hasVariable;
    }

    void setVariableFlag(boolean flag) {
        this.hasVariable = flag;
    }

    FormulaVariable getVariable() {
        return this.variable;
    }

    void setVariable(FormulaVariable formulaVariable) {
        this.variable = formulaVariable;
        this.hasVariable = this.variable != null;
    }

    FormulaFunction getFunction() {
        return this.function;
    }

    void setFunction(FormulaFunction formulaFunction) {
        this.function = formulaFunction;
    }

    @Override
    void release() {
        FormulaConstant.releaseToPool(this);
    }

    /**
     * Reuses the most recently recycled constant when there is one, moving it to the new node's
     * position and value. Otherwise it constructs one and attaches it, so that a later release
     * returns it to this pool.
     */
    static FormulaConstant create(ExpressionNode expressionNode, FormulaValue formulaValue, FormulaEnvironment formulaEnvironment) {
        FormulaConstant formulaConstant;
        ConstantPool constantPool = formulaEnvironment.getFormulaService().getConstantPool();
        FormulaConstant formulaConstant2 = constantPool.acquire();
        if (formulaConstant2 == null) {
            formulaConstant = new FormulaConstant(expressionNode, formulaValue);
            constantPool.attach(formulaConstant);
            return formulaConstant;
        }
        formulaConstant2.resetFrom(expressionNode);
        formulaConstant2.setValue(formulaValue);
        return formulaConstant2;
    }

    /**
     * Constants built directly with the constructor have no pool, so releasing them does nothing.
     */
    static void releaseToPool(FormulaConstant formulaConstant) {
        if (formulaConstant != null && formulaConstant.pool != null) {
            formulaConstant.pool.recycle(formulaConstant);
        }
    }

    /**
     * Counters record creations, reuses, releases and the largest size the free list has reached.
     * acquire takes from the end of the list, so the last constant recycled is the first reused.
     */
    static class ConstantPool {
        private List pool = new ArrayList(25);
        private int createdCount;
        private int releasedCount;
        private int reusedCount;
        private int maxPoolSize;

        FormulaConstant acquire() {
            int size = this.pool.size();
            if (size == 0) {
                return null;
            }
            FormulaConstant constant = (FormulaConstant)this.pool.get(size - 1);
            this.pool.remove(size - 1);
            ++this.reusedCount;
            return constant;
        }

        void attach(FormulaConstant constant) {
            // A constant belongs to at most one pool; the link is set once here and kept across
            // every reuse.
            Assertions.check(constant.pool == null);
            constant.pool = this;
            ++this.createdCount;
        }

        void recycle(FormulaConstant constant) {
            Assertions.check(constant.pool == this);
            // Refuses a second release of the same constant, which would otherwise let two callers
            // acquire one instance.
            Assertions.check(!this.pool.contains(constant));
            // Only the value and the links are cleared; result type and size stay until setValue
            // runs on reuse.
            constant.value = null;
            constant.hasOperand = false;
            constant.hasVariable = false;
            constant.operand = null;
            constant.variable = null;
            constant.function = null;
            this.pool.add(constant);
            ++this.releasedCount;
            int size = this.pool.size();
            if (size > this.maxPoolSize) {
                this.maxPoolSize = size;
            }
        }
    }
}
