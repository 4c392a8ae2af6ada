/*
 * Leaf node for a named variable reference or declaration. It carries the scope, the value type,
 * flags for a declaration, the return variable and the return value, and the FormulaVariable it is
 * bound to. matchesType decides whether two such nodes denote the same variable, and toFormulaText
 * prints either a full declaration or just the name.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValueType;

public final class VariableNode extends LeafNode {
    private String name;
    private FormulaVariable.Scope scope;
    private boolean declaration;
    private boolean returnVariable;
    private boolean returnValue;
    private FormulaVariable variable;
    
    VariableNode(ExpressionNode ifOriginal, String ifName, FormulaVariable.Scope ifScope, FormulaValueType ifType,
        boolean ifDeclaration, boolean ifReturnVariable, boolean ifReturnValue) {
        super(ifOriginal, ExpressionNodeType.VariableValue);
        name = ifName;
        scope = ifScope;
        valueType = ifType;
        declaration = ifDeclaration;
        returnVariable = ifReturnVariable;
        returnValue = ifReturnValue;
    }
    
    /**
     * Leaves the declaration and return flags false and the bound variable null.
     */
    public VariableNode(String ifName, FormulaVariable.Scope ifScope, FormulaValueType ifValueType) {
        super(ExpressionNodeType.VariableValue);
        name = ifName;
        scope = ifScope;
        valueType = ifValueType;
    }
    
    // copy constructor that gives the copy a new node type
    VariableNode(VariableNode ifOriginal, ExpressionNodeType ifNewType) {
        super(ifOriginal, ifNewType);
        name = ifOriginal.name;
        scope = ifOriginal.scope;
        declaration = ifOriginal.declaration;
        returnVariable = ifOriginal.returnVariable;
        returnValue = ifOriginal.returnValue;
        variable = ifOriginal.variable;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String ifName) {
        name = ifName;
    }
    
    public FormulaVariable.Scope getScope() {
        return scope;
    }
    
    public void setScope(FormulaVariable.Scope ifScope) {
        scope = ifScope;
    }
    
    boolean isDeclaration() {
        return declaration;
    }
    
    void setDeclaration(boolean ifIsDeclaration) {
        declaration = ifIsDeclaration;
    }
    
    boolean isReturnVariable() {
        return returnVariable;
    }
    
    void setReturnVariable(boolean ifIsReturnVariable) {
        returnVariable = ifIsReturnVariable;
    }
    
    /**
     * True for the hidden result variable of a Basic syntax formula ("formula = ..."), which a
     * conversion to Crystal syntax can drop.
     */
    boolean isTemporary() {
        return returnVariable;
    }
    
    boolean isReturnValue() {
        return returnValue;
    }
    
    void setReturnValue(boolean ifIsReturnValue) {
        returnValue = ifIsReturnValue;
    }
    
    FormulaVariable getVariable() {
        return variable;
    }
    
    void setVariable(FormulaVariable ifVariable) {
        variable = ifVariable;
    }
    
    @Override
    boolean matchesType(ExpressionNode ifOther) {
        // Checks run in order: the same node, then the same bound variable object, which also
        // makes two unbound nodes match once the inherited check passes. After that, both bindings
        // must exist with equal scope and equal value type.
        if (ifOther == this)
            return true;
        if (ifOther instanceof VariableNode && super.matchesType(ifOther)) {
            VariableNode variablenode = (VariableNode)ifOther;
            if (variable == variablenode.variable)
                return true;
            if (variable == null || variablenode.variable == null)
                return false;
            if (variable.getScope() != variablenode.variable.getScope())
                return false;
            if (variable.getFormulaValueType() != variablenode.variable.getFormulaValueType())
                return false;
            // Two return variables, or two return values, match without comparing names; otherwise
            // names are compared ignoring case in the parser locale, so Total and TOTAL match.
            if ((returnVariable && variablenode.returnVariable) || (returnValue && variablenode.returnValue))
                return true;
            return StringUtil.equalsIgnoreCase(variable.getName(), (variablenode.variable.getName()),
                FormulaParserBase.locale);
        }
        return false;
    }
    
    @Override
    public String toString(String ifIndentation, String ifSuffix) {
        // Builds a pipe-separated debug line of base text, scope, value type and name, then
        // markers for return variable, declaration and return value in that order, each only when
        // set.
        String declStr = declaration ? "|declaration" : "";
        String varStr = returnVariable ? "|returnVariable" : "";
        String valStr = returnValue ? "|returnValue" : "";
        return super.toString(ifIndentation, "") + "|" + scope + "|" + valueType + "|" + name + varStr + declStr + valStr + ifSuffix;
    }
    
    @Override
    public String toFormulaText(FormulaInfo.Syntax ifSyntax, int ifIndent) {
        // A declaration prints the scope, the base type with Var appended, the range and array
        // markers in that order, and then the name; with scope S and base type T, a range
        // declaration of x prints as S TVar range x.
        if (declaration) {
            StringBuilder stringbuffer = new StringBuilder();
            stringbuffer.append(scope).append(' ');
            stringbuffer.append(valueType.getBaseFormulaValueType()).append("Var ");
            if (valueType.isRange())
                stringbuffer.append("range ");
            if (valueType.isArray())
                stringbuffer.append("array ");
            stringbuffer.append(name);
            return stringbuffer.toString();
        } else {
            // Anything that is not a declaration prints as its bare name, whatever its scope or
            // flags.
            return name;
        }
    }
}
