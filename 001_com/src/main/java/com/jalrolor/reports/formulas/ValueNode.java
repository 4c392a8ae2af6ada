/*
 * Leaf node holding a constant FormulaValue, with optional links to an operand field, a variable
 * and a function. Nodes can come from a per-service ValueNodePool: create reuses the most recently
 * released node when one is free, or else builds and attaches a new one, and recycle hands a
 * pooled node back with its links wiped. toFormulaText renders the value as formula source,
 * recursing through array elements and range ends.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;

import java.util.ArrayList;
import java.util.List;

public final class ValueNode extends LeafNode implements FormulaValueReference, FieldExpression.Value {
    /**
     * Set once by ValueNodePool.attach; it stays null for nodes built directly through the
     * constructors, and release then ignores those nodes.
     */
    ValueNodePool owningPool;
    
    FormulaValue value;
    /**
     * hasOperand and hasVariable are kept in step with operandField and variable by their setters,
     * but setHasOperand and setHasVariable can change the flags on their own.
     */
    boolean hasOperand;
    OperandField operandField;
    boolean hasVariable;
    FormulaVariable variable;
    FormulaFunction function;
    
    ValueNode(ExpressionNode ifOriginal, FormulaValue ifValue) {
        super(ifOriginal, ExpressionNodeType.Value);
        assignValue(ifValue);
    }
    
    public ValueNode(FormulaValue ifValue) {
        super(ExpressionNodeType.Value);
        assignValue(ifValue);
    }
    
    private void assignValue(FormulaValue ifValue) {
        // When the value is null, valueType keeps whatever it had before.
        value = ifValue;
        if (value != null)
            valueType = value.getFormulaValueType();
    }
    
    @Override
    boolean matchesType(ExpressionNode ifOther) {
        if (ifOther == this)
            return true;
        // A match needs the same node type and equal values; two null values are equal.
        if (ifOther instanceof ValueNode && super.matchesType(ifOther))
            return value == null ? ((ValueNode)ifOther).value == null : value.equals((((ValueNode)ifOther).value));
        return false;
    }
    
    @Override
    public String toString(String ifIndentation, String ifSuffix) {
        // Passes an empty suffix to the inherited description, then appends a pipe, the value's
        // own string form and finally ifSuffix.
        return super.toString(ifIndentation, "") + "|" + value + ifSuffix;
    }
    
    @Override
    public String toFormulaText(FormulaInfo.Syntax ifSyntax, int ifIndent) {
        return appendValue(value, ifSyntax, ifIndent, new StringBuilder()).toString();
    }
    
    private StringBuilder appendValue(FormulaValue ifValue, FormulaInfo.Syntax ifSyntax, int ifIndent,
        StringBuilder ioBuffer) {
        // Arrays print their elements recursively, comma separated inside brackets, so an array of
        // 1 and 2 gives [1, 2] and nested arrays nest their brackets.
        if (ifValue.getFormulaValueType().isArray()) {
            ArrayValue arrayvalue = (ArrayValue)ifValue;
            ioBuffer.append('[');
            for (int i = 0; i < arrayvalue.getLength(); i++) {
                if (i > 0)
                    ioBuffer.append(", ");
                appendValue(arrayvalue.get(i), ifSyntax, ifIndent, ioBuffer);
            }
            ioBuffer.append(']');
        } else if (ifValue.getFormulaValueType().isRange()) {
            RangeValue rangevalue = (RangeValue)ifValue;
            FormulaValue formulavalue = rangevalue.getStartValue();
            FormulaValue formulavalue1 = rangevalue.getEndValue();
            // A range with no start prints as upTo followed by the end, with an underscore before
            // the space when the end is excluded, e.g. upTo_ 5.
            if (formulavalue == null) {
                ioBuffer.append("upTo");
                if (!rangevalue.getIncludeEnd())
                    ioBuffer.append('_');
                appendValue(formulavalue1, ifSyntax, ifIndent, ioBuffer.append(' '));
            } else if (formulavalue1 == null) {
                ioBuffer.append("upFrom");
                if (!rangevalue.getIncludeStart())
                    ioBuffer.append('_');
                appendValue(formulavalue, ifSyntax, ifIndent, ioBuffer.append(' '));
            } else {
                // With both ends, underscores sit beside "to" on the excluded sides: start 1 and
                // end 5 with both excluded print as 1 _to_ 5, and with both included as 1 to 5.
                appendValue(formulavalue, ifSyntax, ifIndent, ioBuffer).append(' ');
                if (!rangevalue.getIncludeStart())
                    ioBuffer.append('_');
                ioBuffer.append("to");
                if (!rangevalue.getIncludeEnd())
                    ioBuffer.append('_');
                appendValue(formulavalue1, ifSyntax, ifIndent, ioBuffer.append(' '));
            }
        } else
            switch (ifValue.getFormulaValueType().value()) {
                case 8:
                    ioBuffer.append(((BooleanValue)ifValue).getBoolean() ? "True" : "False");
                    break;

                case 7:
                    // Prefixed with a dollar sign and printed as a double, so 12.5 becomes $12.5
                    // and 3 becomes $3.0.
                    ioBuffer.append('$').append(((NumericValue)ifValue).getDouble());
                    break;

                case 6:
                    // A value equal to its long form prints without a fraction: 3.0 prints as 3,
                    // while 2.5 stays 2.5.
                    if (((NumericValue)ifValue).getDouble() == ((NumericValue)ifValue).getLong())
                        ioBuffer.append(((NumericValue)ifValue).getLong());
                    else
                        ioBuffer.append(((NumericValue)ifValue).getDouble());
                    break;

                case 9: {
                    int i = ((DateValue)ifValue).getYear();
                    int j = ((DateValue)ifValue).getMonth();
                    int k = ((DateValue)ifValue).getDay();
                    ioBuffer.append("Date (").append(i).append(", ");
                    ioBuffer.append(j).append(", ");
                    ioBuffer.append(k).append(")");
                    break;
                }
                case 10: {
                    int l = ((TimeValue)ifValue).getHours();
                    int i1 = ((TimeValue)ifValue).getMinutes();
                    // Fractional seconds are floored, so 7.9 seconds prints as 7.
                    int j1 = (int)Math.floor(((TimeValue)ifValue).getSeconds());
                    ioBuffer.append("Time (").append(l).append(", ");
                    ioBuffer.append(i1).append(", ");
                    ioBuffer.append(j1).append(")");
                    break;
                }
                case 11: {
                    String s = ((StringValue)ifValue).getString();
                    // Double quotes are used unless the text already contains one. In that case
                    // single quotes are used and any single quote inside is doubled, so the text
                    // it's "x" prints as 'it''s "x"'.
                    char c = '"';
                    if (s.indexOf(c) >= 0)
                        c = '\'';
                    // Any occurrence of the chosen quote inside the text is doubled.
                    s = s.replace(String.valueOf(c), String.valueOf(c) + c);
                    ioBuffer.append(c).append(s).append(c);
                    break;
                }
                case 15: {
                    DateValue datevalue = ((DateTimeValue)ifValue).getDateValue();
                    TimeValue timevalue = ((DateTimeValue)ifValue).getTimeValue();
                    // Printed between # signs as year-month-day and hours:minutes:seconds,
                    // unpadded and with the seconds floored; either part may be missing, and the
                    // space between them appears only when both are present.
                    ioBuffer.append('#');
                    if (datevalue != null) {
                        ioBuffer.append(datevalue.getYear()).append('-');
                        ioBuffer.append(datevalue.getMonth()).append('-');
                        ioBuffer.append(datevalue.getDay());
                    }
                    if (datevalue != null && timevalue != null)
                        ioBuffer.append(' ');
                    if (timevalue != null) {
                        ioBuffer.append(timevalue.getHours()).append(':');
                        ioBuffer.append(timevalue.getMinutes()).append(':');

                        ioBuffer.append((int)Math.floor(timevalue.getSeconds()));
                    }
                    ioBuffer.append('#');
                    break;
                }
                // Any other value type fails the assertion and prints a question mark.
                default:
                    CrystalAssert.assertTrue(false);
                    ioBuffer.append("?");
                    break;
            }
        return ioBuffer;
    }
    
    @Override
    public FormulaValue getFormulaValue() {
        return value;
    }
    
    @Override
    public FormulaValue getValue() {
        return value;
    }
    
    public void setValue(FormulaValue ifValue) {
        // Unlike the constructors and create, this does not update valueType.
        value = ifValue;
    }
    
    boolean hasOperand() {
        return hasOperand;
    }
    
    void setHasOperand(boolean ifHas) {
        hasOperand = ifHas;
    }
    
    OperandField getOperandField() {
        return operandField;
    }
    
    void setOperandField(OperandField ifField) {
        operandField = ifField;
        hasOperand = operandField != null;
    }
    
    boolean hasVariable() {
        return hasVariable;
    }
    
    void setHasVariable(boolean ifHas) {
        hasVariable = ifHas;
    }
    
    FormulaVariable getVariable() {
        return variable;
    }
    
    void setVariable(FormulaVariable ifVariable) {
        variable = ifVariable;
        hasVariable = variable != null;
    }
    
    FormulaFunction getFunction() {
        return function;
    }
    
    void setFunction(FormulaFunction ifFunction) {
        function = ifFunction;
    }
    
    // returns this node to its pool for reuse
    void recycle() {
        // Nodes without an owning pool are left alone by release.
        release(this);
    }
    
    static ValueNode create(ExpressionNode ifOriginal, FormulaValue ifValue, FormulaEnvironment ifEnvironment) {
        ValueNodePool pool = ifEnvironment.getFormulaService().getValueNodePool();
        ValueNode node = pool.acquire();
        // A reused node takes the original's data through copyFrom and the new value through
        // assignValue. A new node is attached so that a later release returns it to this pool.
        if (node == null) {
            node = new ValueNode(ifOriginal, ifValue);
            pool.attach(node);
        } else {
            node.copyFrom(ifOriginal);
            node.assignValue(ifValue);
        }
        return node;
    }
    
    static void release(ValueNode ifValueNode) {
        // Null nodes and nodes never attached to a pool are ignored.
        if (ifValueNode == null || ifValueNode.owningPool == null)
            return;
        ifValueNode.owningPool.release(ifValueNode);
    }
    
    /**
     * Pool of reusable ValueNode instances; the counters record how it is used.
     */
    static class ValueNodePool {
        /**
         * Holds only released, free nodes; a node that has been handed out is tracked only through
         * its owningPool.
         */
        private List pool;
        /**
         * Counts of attaches, releases and reuses, plus the largest number of free nodes held at
         * once.
         */
        private int attachCount;
        private int releaseCount;
        private int reuseCount;
        private int peakSize;
        
        ValueNodePool() {
            pool = new ArrayList(25);
        }
        
        ValueNode acquire() {
            int countOfAvailableInstances = pool.size();
            if (countOfAvailableInstances == 0)
                return null;
            // Takes the most recently released node from the end of the list, which needs no
            // shifting of the other entries.
            ValueNode reusedNode = (ValueNode)pool.get(countOfAvailableInstances - 1);
            pool.remove(countOfAvailableInstances - 1);
            reuseCount++;
            return reusedNode;
        }
        
        void attach(ValueNode ifNewNode) {
            // A node can be attached to one pool only once.
            CrystalAssert.assertTrue(ifNewNode.owningPool == null);
            ifNewNode.owningPool = this;
            attachCount++;
        }
        
        void release(ValueNode ifNode) {
            // Clears the value and every link so a free node holds no references; valueType is not
            // cleared here. There is no duplicate check, so a node released twice appears twice in
            // the list and can be handed out twice.
            ifNode.value = null;
            ifNode.hasOperand = false;
            ifNode.hasVariable = false;
            ifNode.operandField = null;
            ifNode.variable = null;
            ifNode.function = null;
            pool.add(ifNode);
            releaseCount++;
            int i = pool.size();
            if (i > peakSize)
                peakSize = i;
        }
    }
}
