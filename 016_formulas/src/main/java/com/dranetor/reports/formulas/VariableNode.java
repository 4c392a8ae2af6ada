/*
 * Represents a reference to, or a declaration of, a named formula variable as a leaf node,
 * carrying its scope, value type, declaration and return flags, and the resolved FormulaVariable
 * once one is set. Equivalence compares the resolved variables rather than the stored name and
 * scope, and formula text is either the bare name or a full declaration.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValueType;

public final class VariableNode
extends LeafNode {
    private String name;
    private FormulaVariable.VariableScope scope;
    private boolean declaration;
    private boolean returnVariable;
    private boolean returnValue;
    /**
     * The resolved variable; isEquivalentTo works from this rather than from the name or scope
     * fields.
     */
    private FormulaVariable formulaVariable;

    VariableNode(ExpressionNode parent, String name, FormulaVariable.VariableScope scope, FormulaValueType formulaValueType, boolean isDeclaration, boolean returnVariable, boolean returnValue) {
        super(parent, ExpressionNodeType.VariableValue);
        this.name = name;
        this.scope = scope;
        this.valueType = formulaValueType;
        this.declaration = isDeclaration;
        this.returnVariable = returnVariable;
        this.returnValue = returnValue;
    }

    /**
     * The declaration flag and both return flags start as false here.
     */
    public VariableNode(String name, FormulaVariable.VariableScope scope, FormulaValueType formulaValueType) {
        super(ExpressionNodeType.VariableValue);
        this.name = name;
        this.scope = scope;
        this.valueType = formulaValueType;
    }

    /**
     * Copies name, scope, all three flags and the resolved variable, while the node type comes
     * from the caller.
     */
    VariableNode(VariableNode other, ExpressionNodeType type) {
        super(other, type);
        this.name = other.name;
        this.scope = other.scope;
        this.declaration = other.declaration;
        this.returnVariable = other.returnVariable;
        this.returnValue = other.returnValue;
        this.formulaVariable = other.formulaVariable;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FormulaVariable.VariableScope getScope() {
        return this.scope;
    }

    public void setScope(FormulaVariable.VariableScope scope) {
        this.scope = scope;
    }

    boolean isDeclaration() {
        return this.declaration;
    }

    void setDeclaration(boolean declaration) {
        this.declaration = declaration;
    }

    boolean isReturnVariable() {
        return this.returnVariable;
    }

    void setReturnVariable(boolean returnVariable) {
        this.returnVariable = returnVariable;
    }

    boolean isReturnValue() {
        return this.returnValue;
    }

    void setReturnValue(boolean returnValue) {
        this.returnValue = returnValue;
    }

    FormulaVariable getFormulaVariable() {
        return this.formulaVariable;
    }

    void setFormulaVariable(FormulaVariable formulaVariable) {
        this.formulaVariable = formulaVariable;
    }

    boolean isEquivalentTo(ExpressionNode other) {
        if (other == this) {
            return true;
        }
        if (other instanceof VariableNode && super.isEquivalentTo(other)) {
            VariableNode varNode = (VariableNode)other;
            // The same resolved variable, including both being null, counts as equivalent, so two
            // unresolved nodes match whatever their names are.
            if (this.formulaVariable == varNode.formulaVariable) {
                return true;
            }
            if (this.formulaVariable == null || varNode.formulaVariable == null) {
                return false;
            }
            // Otherwise the resolved variables must agree on scope and on value type.
            if (this.formulaVariable.getScope() != varNode.formulaVariable.getScope()) {
                return false;
            }
            if (this.formulaVariable.getFormulaValueType() != varNode.formulaVariable.getFormulaValueType()) {
                return false;
            }
            // Two return-variable nodes, or two return-value nodes, match without their names
            // being compared.
            if (this.returnVariable && varNode.returnVariable) {
                return true;
            }
            if (this.returnValue && varNode.returnValue) {
                return true;
            }
            // Last check: names are compared ignoring case under the US locale, e.g. Total and
            // TOTAL match.
            return StringUtil.equalsIgnoreCase(this.formulaVariable.getName(), varNode.formulaVariable.getName(), FormulaLocales.US_LOCALE);
        }
        return false;
    }

    public String toString(String prefix, String postfix) {
        StringBuffer buf = new StringBuffer();
        // Debug form: the superclass text, then scope, type and name joined by bars, followed by
        // any of the returnVariable, declaration and returnValue tags in that order.
        String declStr = this.declaration ? "|declaration" : "";
        String returnVariableStr = this.returnVariable ? "|returnVariable" : "";
        String passedInStr = this.returnValue ? "|returnValue" : "";
        buf.append(super.toString(prefix, ""));
        buf.append("|");
        buf.append(this.scope);
        buf.append("|");
        buf.append(this.valueType);
        buf.append("|");
        buf.append(this.name);
        buf.append(returnVariableStr);
        buf.append(declStr);
        buf.append(passedInStr);
        buf.append(postfix);
        return buf.toString();
    }

    public String toFormulaText(FormulaInfo.Syntax syntax, int indentation) {
        // A declaration prints its scope, a space, the base type followed by Var, then the words
        // range and array when the type has them, and finally the name; any other node prints only
        // its name.
        if (this.declaration) {
            StringBuffer buf = new StringBuffer();
            buf.append(this.scope).append(' ');
            buf.append(this.valueType.getBaseFormulaValueType()).append("Var ");
            // Range is checked before array, so a type that is both reads range array.
            if (this.valueType.isRange()) {
                buf.append("range ");
            }
            if (this.valueType.isArray()) {
                buf.append("array ");
            }
            buf.append(this.name);
            return buf.toString();
        }
        return this.name;
    }
}
