package com.dranetor.reports.formulas;

/**
 *  A node calling a formula function by name.
 */
public final class FunctionNode extends ParentNode {
	// The name of the function as written in the formula.
 	final String name;
    // The definition being called, or null if none is set.
    FormulaFunctionDefinition function = null;
    // The group of definitions sharing the function's name.
    FunctionDefinition functionGroup;

    /**
     * Non-null only when the node was built from a FormulaException; copies made from a list drop
     * it.
     */
    final FormulaException exception;

    /**
     * Copies the name and resolved function so the copy calls the same definition without
     * resolving it again.
     */
    FunctionNode(FunctionNode original, boolean keepGrandchildren) {
    	super(original, keepGrandchildren);
    	this.name = original.name;
    	this.function = original.function;
    	this.functionGroup = original.functionGroup;
   		this.exception = null;
    }

    FunctionNode(FunctionNode original, ExpressionNodeList children) {
    	super(original, children);
    	this.name = original.name;
    	this.function = original.function;
    	this.functionGroup = original.functionGroup;
   		this.exception = null;
    }

	public FunctionNode(String name, ExpressionNodeList children) {
		super(ExpressionNodeType.Function, children);
		this.name = name;
		this.exception = null;
	}

	/**
	 * Unlike the list-based copy, this one keeps the original's exception.
	 */
	FunctionNode(FunctionNode original, ExpressionNode[] children) {
    	super(original, children);
    	this.name = original.name;
    	this.function = original.function;
    	this.functionGroup = original.functionGroup;
   		this.exception = original.exception;
    }

	public FunctionNode(String name, ExpressionNode[] children) {
		super(ExpressionNodeType.Function, children);
		this.name = name;
		this.exception = null;
	}

	/**
	 * Only the definition group is known here. The specific function stays null until it is set.
	 */
	FunctionNode(ExpressionNode sourceNode, String name,
								FunctionDefinition functionGroup) {
		super(sourceNode, ExpressionNodeType.Function);
		this.name = name;
		this.functionGroup = functionGroup;
		this.exception = null;
	}

    FunctionNode(ExpressionNode sourceNode, String name, FormulaException exception) {
        super(sourceNode, ExpressionNodeType.Function);
        this.name = name;
        this.exception = exception;
    }

    ParentNode copyEmpty() {
    	return new FunctionNode(this, false);
    }

	/**
	 * Returns the name of the function called.
	 */
	public String getName() {
		return name;
	}

	public FormulaFunctionDefinition getFunction() {
    	return function;
    }

	ParentNode copyWithChildren() {
    	return new FunctionNode(this, true);
    }

	/**
	 * Returns <tt>true</tt> if this ExpressionNode is the same type of node as <tt>node</tt>,
	 * calls the same function and the parent comparison succeeds.
	 */
	boolean sameAs(ExpressionNode node) {
		// Comparison uses the resolved definitions, not the names, so two nodes with different
		// spellings can still match.
		if (node == this) {
			return true;
		}
		else if (node instanceof FunctionNode 
				&& FormulaFunctionDefinitionBase.isSameFunction
				(this.function, ((FunctionNode)node).function)) {
			return super.sameAs(node);
		}
		else {
			return false;
		}
	}

    public String toString(String header, String trailer) {
    	return super.toString(header,
    		"|" + name + "|" // The name as written in the formula
    		  + FormulaFunctionDefinitionBase.toString(function),
    		trailer);
    }

	/**
	 * Print the node to a String, as if it were written in the script.
	 * @return A String representing the formula text.
	 */
	public String toFormulaText(FormulaInfo.Syntax syntax, int tabLevel) {
		// If there are no children, just print the name. 
		if (this.size() == 0) {
			return name;
		}
		
		StringBuffer t = new StringBuffer();
		// For example, name "Abs" with one child "x" prints as "Abs (x)".
		t.append(name).append(" (");
		// Print out all of the children
		for (int i = 0; i < this.size(); i++) {
			if (i > 0) {
				t.append(", ");
			}
			t.append(get(i).toFormulaText(syntax, tabLevel));
		}
		t.append(')');
		return t.toString();
	}
}
