/*
 * Represents a function call in the expression tree. It holds the called name, the resolved
 * definition, the overload group (ParserSymbol) it was looked up in, and an optional error found
 * for the call. The copy constructors carry over the name, definition and group; only the one
 * taking an array of children keeps the error. toFormulaText writes the name alone when there are
 * no arguments, or the name followed by its arguments in parentheses, separated by commas.
 */
package com.jalrolor.reports.formulas;

public final class FunctionNode extends ParentNode {
    final String name;
    /**
     * Starts null and is assigned from within the package once an overload is chosen; none of the
     * public constructors set it.
     */
    FormulaFunctionDefinition function=null;
    ParserSymbol functionGroup;
    final FormulaException exception;

    FunctionNode(FunctionNode other, boolean deepCopy) {
        super(other, deepCopy);
        this.name = other.name;
        this.function = other.function;
        this.functionGroup = other.functionGroup;
        // The error is not copied, so both shallowCopy and deepCopy produce a node without it.
        this.exception = null;
    }

    FunctionNode(FunctionNode other, ExpressionNodeList children) {
        super(other, children);
        this.name = other.name;
        this.function = other.function;
        this.functionGroup = other.functionGroup;
        this.exception = null;
    }

    public FunctionNode( String name,ExpressionNodeList children) {
        super(ExpressionNodeType.Function, children);
        this.name = name;
        this.exception = null;
    }

    FunctionNode(FunctionNode other, ExpressionNode[] children) {
        super(other, children);
        this.name = other.name;
        this.function = other.function;
        this.functionGroup = other.functionGroup;
        // Unlike the other copy constructors, this one keeps the original's error.
        this.exception = other.exception;
    }

    public FunctionNode(String name, ExpressionNode[] expressions) {
        super(ExpressionNodeType.Function, expressions);
        this.name = name;
        this.exception = null;
    }

    FunctionNode(ExpressionNode parent, String name, ParserSymbol functionGroup) {
        super(parent, ExpressionNodeType.Function);
        this.name = name;
        // Records the overload group found for the name while leaving the definition null until
        // one overload is picked.
        this.functionGroup = functionGroup;
        this.exception = null;
    }

    //constructor carrying the error found for this function
    FunctionNode(ExpressionNode parent, String name, FormulaException exception) {
        super(parent, ExpressionNodeType.Function);
        this.name = name;
        this.exception = exception;
    }

    ParentNode shallowCopy() {
        return new FunctionNode(this, false);
    }

    public String getName() {
        return this.name;
    }

    public FormulaFunctionDefinition getFunction() {
        return this.function;
    }
    
    ParentNode deepCopy() {
        return new FunctionNode(this, true);
    }

    boolean matchesType(ExpressionNode other) {
        if (other == this)
            return true;
        if (!(other instanceof FunctionNode))
            return false;
        // Two function nodes match only when isSameFunction holds for their definitions; only then
        // does the parent's comparison of the children decide.
        if (FormulaFunctionDefinitionBase.isSameFunction(this.function, ((FunctionNode)other).function)) {
            return super.matchesType(other);
        }
        return false;
    }

    public String toString(String prefix, String postfix) {
        return super.toString(prefix, "|" + this.name + "|" + FormulaFunctionDefinitionBase.toString(function), postfix);
    }

    public String toFormulaText(FormulaInfo.Syntax syntax, int depth) {
        // With no children only the name is written; for example a node named Left with two
        // children gives "Left (" then each child's text joined by ", " and a closing ")".
        if (this.size()==0)
            return this.name;

        StringBuilder buffer = new StringBuilder();
        buffer.append(this.name);
        buffer.append(" (");

        for (int i = 0; i < this.size(); i++) {
            if (i>0)
                buffer.append(", ");
            buffer.append(this.get(i).toFormulaText(syntax, depth));
        }
        buffer.append(')');
        return buffer.toString();
    }

}
