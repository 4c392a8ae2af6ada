/*
 * Wraps one constant formula value as a leaf expression node, writes it back as formula text, and
 * lets nodes be reused through a pool. appendValueText works through array elements and range ends
 * by calling itself, then formats each scalar by its type code. Optional links to an operand
 * field, a formula variable and a function travel with the value. Nodes made by obtain belong to
 * the service's pool; recycle clears those links and stacks the node for the next obtain.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

import java.util.ArrayList;
import java.util.List;

public final class ValueNode
extends LeafNode
implements FormulaValueReference, EvaluationResult.ValueFormula
{
    /**
     * The wrapped constant, which may be null; release sets it to null when the node goes back to
     * the pool.
     */
    FormulaValue value;
    /**
     * setOperandField keeps this in step with operandField, but setHasOperandField can set it on
     * its own.
     */
    boolean hasOperandField;
    boolean hasFormulaVariable;
    OperandField operandField;
    FormulaVariable formulaVariable;
    FormulaFunction formulaFunction;
    /**
     * Pool that created the node through obtain; null for nodes built with the public constructor,
     * so recycle leaves those alone.
     */
    ValueNodePool owner;

    ValueNode(ExpressionNode parent, FormulaValue value) {
        super(parent, ExpressionNodeType.Value);
        this.assignValue(value);
    }

    public ValueNode(FormulaValue value) {
        super(ExpressionNodeType.Value);
        this.assignValue(value);
    }

    /**
     * valueType is updated only for a non-null value, so a null value keeps whatever type the node
     * had, including one left from an earlier use of a pooled node.
     */
    private void assignValue(FormulaValue value) {
        this.value = value;
        if (this.value != null) {
            valueType = this.value.getFormulaValueType();
        }
    }

    boolean isEquivalentTo(ExpressionNode other) {
        if (other == this) {
            return true;
        }
        // The superclass check runs before the values are compared; values match when both are
        // null or when equals says so.
        if (other instanceof ValueNode && super.isEquivalentTo(other)) {
            return this.value == null ? ((ValueNode)other).value == null : this.value.equals(((ValueNode)other).value);
        }
        return false;
    }

    public String toString(String prefix, String postfix) {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString(prefix, ""));
        buf.append("|");
        buf.append(this.value);
        buf.append(postfix);
        return buf.toString();
    }

    public String toFormulaText(FormulaInfo.Syntax syntax, int indentation) {
        StringBuffer buf = this.appendValueText(this.value, syntax, indentation, new StringBuffer());
        return buf.toString();
    }

    private StringBuffer appendValueText(FormulaValue value, FormulaInfo.Syntax syntax, int indentation, StringBuffer result) {
        double d;
        // Arrays are written as bracketed, comma separated elements, each formatted by a recursive
        // call, so nested arrays nest their brackets, e.g. [1, [2, 3]].
        if (value.getFormulaValueType().isArray()) {
            ArrayValue array = (ArrayValue)value;
            result.append('[');
            int length = array.getLength();
            for (int i = 0; i < length; ++i) {
                if (i > 0) {
                    result.append(", ");
                }
                this.appendValueText(array.get(i), syntax, indentation, result);
            }
            result.append(']');
            return result;
        }
        if (value.getFormulaValueType().isRange()) {
            RangeValue range = (RangeValue)value;
            FormulaValue start = range.getStartValue();
            FormulaValue end = range.getEndValue();
            // A range with no start becomes upTo and one with no end becomes upFrom; an underscore
            // marks an excluded bound, e.g. start 1 included and end 5 excluded gives 1 to_ 5, and
            // no start with end 5 excluded gives upTo_ 5.
            if (start == null) {
                result.append("upTo");
                if (!range.getIncludeEnd()) {
                    result.append('_');
                }
                result.append(' ');
                this.appendValueText(end, syntax, indentation, result);
            } else if (end == null) {
                result.append("upFrom");
                if (!range.getIncludeStart()) {
                    result.append('_');
                }
                result.append(' ');
                this.appendValueText(start, syntax, indentation, result);
            } else {
                this.appendValueText(start, syntax, indentation, result);
                result.append(' ');
                if (!range.getIncludeStart()) {
                    result.append('_');
                }
                result.append("to");
                if (!range.getIncludeEnd()) {
                    result.append('_');
                }
                result.append(' ');
                this.appendValueText(end, syntax, indentation, result);
            }
            return result;
        }
        // Scalars are chosen by the type's numeric code; the cast in each branch fixes which value
        // class that code must hold.
        switch (value.getFormulaValueType().value()) {
            case 7: {
                d = ((NumericValue)value).getDouble();
                // Written as a dollar sign followed by the double, e.g. 12.5 becomes $12.5.
                return result.append('$').append(d);
            }
            case 6: {
                d = ((NumericValue)value).getDouble();
                long l = ((NumericValue)value).getLong();
                // Whole numbers print with no decimal part: 3.0 equals its long 3 and prints as 3,
                // while 2.5 can match no long and prints as 2.5.
                if (d == (double)l) {
                    return result.append(l);
                }
                return result.append(d);
            }
            case 9: {
                int year = ((DateValue)value).getYear();
                int month = ((DateValue)value).getMonth();
                int day = ((DateValue)value).getDay();
                result.append("Date (").append(year).append(", ");
                result.append(month).append(", ");
                result.append(day).append(")");
                return result;
            }
            case 10: {
                int hour = ((TimeValue)value).getHours();
                int minute = ((TimeValue)value).getMinutes();
                // Fractional seconds are floored, so 12.7 seconds prints as 12, and no field is
                // zero padded.
                int second = (int)Math.floor(((TimeValue)value).getSeconds());
                result.append("Time (").append(hour).append(", ");
                result.append(minute).append(", ");
                result.append(second).append(")");
                return result;
            }
            case 8: {
                return result.append(((BooleanValue)value).getBoolean() ? "True" : "False");
            }
            case 11: {
                String stringValue = ((StringValue)value).getString();
                // switch to single quotes when the text itself contains a double quote
                char quote = '\"';
                if (stringValue.indexOf(34) >= 0) {
                    quote = '\'';
                }
                // double any occurrence of the chosen quote inside the text
                stringValue = stringValue.replace(String.valueOf(quote), String.valueOf(quote) + quote);
                // For example a"b'c contains a double quote, so it is written as 'a"b''c', while
                // a'b has none and is written as "a'b".
                return result.append(quote).append(stringValue).append(quote);
            }
            case 15: {
                DateValue date = ((DateTimeValue)value).getDateValue();
                TimeValue time = ((DateTimeValue)value).getTimeValue();
                // Date and time parts are each optional; hash marks always enclose them, with a
                // space only when both are present, giving #year-month-day hour:minute:second#
                // with floored, unpadded numbers.
                result.append('#');
                if (date != null) {
                    result.append(date.getYear()).append('-');
                    result.append(date.getMonth()).append('-');
                    result.append(date.getDay());
                }
                if (date != null && time != null) {
                    result.append(' ');
                }
                if (time != null) {
                    result.append(time.getHours()).append(':');
                    result.append(time.getMinutes()).append(':');
                    result.append((int)Math.floor(time.getSeconds()));
                }
                result.append('#');
                return result;
            }
        }
        // Any type code not handled above reaches an assertion and then writes a question mark.
        Assertions.check(false);
        return result.append('?');
    }

    public FormulaValue getFormulaValue() {
        return this.value;
    }

    public FormulaValue getValue() {
        return this.value;
    }

    /**
     * Unlike assignValue, this leaves valueType as it was.
     */
    public void setValue(FormulaValue value) {
        this.value = value;
    }

    boolean hasOperandField() {
        return this.hasOperandField;
    }

    /**
     * Sets only the flag; setOperandField is the path that keeps flag and field consistent.
     */
    void setHasOperandField(boolean hasOperandField) {
        this.hasOperandField = hasOperandField;
    }

    OperandField getOperandField() {
        return this.operandField;
    }

    /**
     * Passing null clears the flag as well.
     */
    void setOperandField(OperandField operandField) {
        this.operandField = operandField;
        this.hasOperandField = this.operandField != null;
    }

    boolean hasFormulaVariable() {
        return this.hasFormulaVariable;
    }

    void setHasFormulaVariable(boolean hasFormulaVariable) {
        this.hasFormulaVariable = hasFormulaVariable;
    }

    FormulaVariable getFormulaVariable() {
        return this.formulaVariable;
    }

    /**
     * Same pairing as setOperandField: the flag follows whether the variable is null.
     */
    void setFormulaVariable(FormulaVariable formulaVariable) {
        this.formulaVariable = formulaVariable;
        this.hasFormulaVariable = this.formulaVariable != null;
    }

    FormulaFunction getFormulaFunction() {
        return this.formulaFunction;
    }

    void setFormulaFunction(FormulaFunction formulaFunction) {
        this.formulaFunction = formulaFunction;
    }

    /**
     * Affects only nodes owned by a pool; see recycle.
     */
    void returnToPool() {
        ValueNode.recycle(this);
    }

    // reuses a pooled node when one is free, otherwise creates one owned by the pool
    static ValueNode obtain(ExpressionNode parent, FormulaValue value, FormulaEnvironment formulaEnvironment) {
        // The pool comes from the environment's formula service, so every node obtained through
        // the same service shares one pool.
        ValueNodePool pool = formulaEnvironment.getFormulaService().getValueNodePool();
        ValueNode node = pool.acquire();
        if (node == null) {
            // A new node gets its parent and value from the constructor, then attach records the
            // pool as owner so recycle can hand the node back later.
            node = new ValueNode(parent, value);
            pool.attach(node);
        } else {
            // release already cleared a reused node's links and value, so only parent and value
            // need setting.
            node.setParent(parent);
            node.assignValue(value);
        }
        return node;
    }

    static void recycle(ValueNode node) {
        // Null and unowned nodes are ignored. release adds a node without checking for duplicates,
        // so each obtained node should be recycled once per obtain.
        if (node != null && node.owner != null) {
            node.owner.release(node);
        }
    }

    /**
     * A stack of released nodes, plus counts of attaches, takes and releases and the largest stack
     * size seen; a node is attached once, when it is created, and enters the list only when
     * released.
     */
    static class ValueNodePool {
        private List pool = new ArrayList(25);
        private int attachCount;
        private int releaseCount;
        private int takeCount;
        private int maxPoolSize;

        ValueNodePool() {
        }

        ValueNode acquire() {
            ValueNode value;
            int count = this.pool.size();
            if (count == 0) {
                return null;
            }
            // Takes the most recently released node from the end of the list, so no other elements
            // have to shift.
            value = (ValueNode)this.pool.get(count - 1);
            this.pool.remove(count - 1);
            ++this.takeCount;
            return value;
        }

        void attach(ValueNode node) {
            // A node may belong to only one pool, and an assertion checks this.
            Assertions.check(node.owner == null);
            node.owner = this;
            ++this.attachCount;
        }

        void release(ValueNode node) {
            // Clearing these references stops pooled nodes from keeping values, fields, variables
            // and functions alive; valueType and parent stay as they were until the node is
            // reused.
            node.value = null;
            node.hasOperandField = false;
            node.hasFormulaVariable = false;
            node.operandField = null;
            node.formulaVariable = null;
            node.formulaFunction = null;
            this.pool.add(node);
            ++this.releaseCount;
            int count = this.pool.size();
            // maxPoolSize records the high-water mark, e.g. releasing three nodes into an empty
            // pool raises it to 3.
            if (count > this.maxPoolSize) {
                this.maxPoolSize = count;
            }
        }
    }
}
