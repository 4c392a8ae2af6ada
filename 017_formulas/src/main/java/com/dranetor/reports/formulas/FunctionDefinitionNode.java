/*
 * Represents a user function definition in the expression tree, tying a CustomFunctionFormula to
 * its child nodes and turning the parameter node into argument definitions and variable symbols.
 * The parameter node is read as child 1. A LIST node there holds one child per parameter, and any
 * other node is a single parameter. Each parameter is either a plain variable or an assignment
 * whose right side is a constant default. getArgumentDefinitions and getArgumentSymbols walk the
 * same parameters in the same order, so their arrays line up index by index.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;

class FunctionDefinitionNode extends ArrayNode {
    final CustomFunctionFormula function;

    /**
     * The kind is fixed to FUNCTION_DEFINITION. Body, owner field and continuation are appended in
     * that order after whatever the ArrayNode constructor sets up from argList.
     */
    FunctionDefinitionNode(ExpressionNode argList, CustomFunctionFormula function, ExpressionNode body, ExpressionNode ownerFormulaField, ExpressionNode continuation) {
        super(argList, ExpressionKind.FUNCTION_DEFINITION);
        this.function = function;
        this.addChild(body);
        this.addChild(ownerFormulaField);
        this.addChild(continuation);
    }

    /**
     * The copy refers to the same function object as the original.
     */
    FunctionDefinitionNode(FunctionDefinitionNode other) {
        super(other);
        this.function = other.function;
    }

    /**
     * Further children are accepted only while fewer than three are present.
     */
    boolean acceptsChildren() {
        return this.getChildCount() < 3;
    }

    ArrayNode copy() {
        return new FunctionDefinitionNode(this);
    }

    ExpressionNode getFirstArgument() {
        return this.getChild(0);
    }

    ExpressionNode getSecondArgument() {
        return this.getChild(1);
    }

    ExpressionNode getThirdArgument() {
        return this.getChild(2);
    }

    ExpressionNode setFirstArgument(ExpressionNode firstArg) {
        return this.setChild(0, firstArg);
    }

    ExpressionNode setSecondArgument(ExpressionNode secondArg) {
        return this.setChild(1, secondArg);
    }

    ExpressionNode setThirdArgument(ExpressionNode thirdArg) {
        return this.setChild(2, thirdArg);
    }

    /**
     * A null node means no parameters, a LIST node counts its children, and any other node counts
     * as one.
     */
    int getArgumentCount() {
        ExpressionNode expressionNode = this.getSecondArgument();
        int count;
        if (expressionNode == null) {
            count = 0;
        } else if (expressionNode.kind == ExpressionKind.LIST) {
            ArrayNode argNode = (ArrayNode)expressionNode;
            count = argNode.getChildCount();
        } else {
            count = 1;
        }
        return count;
    }

    /**
     * For a node that is not a LIST, only index 0 is valid, and other indexes throw
     * IndexOutOfBoundsException.
     */
    ExpressionNode getArgument(int index) {
        ExpressionNode arg = this.getSecondArgument();
        if (arg.kind == ExpressionKind.LIST) {
            ArrayNode argNode = (ArrayNode)arg;
            return argNode.getChild(index);
        } else if (index == 0 && arg != null) {
            return arg;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    FormulaFunctionArgumentDefinition[] getArgumentDefinitions() {
        int argCount = this.getArgumentCount();
        FormulaFunctionArgumentDefinition[] args = new FormulaFunctionArgumentDefinition[argCount];

        for(int i = 0; i < argCount; ++i) {
            args[i] = this.toArgumentDefinition(this.getArgument(i));
        }

        return args;
    }

    /**
     * A VARIABLE yields a plain definition and an ASSIGNMENT yields one with a default. Any other
     * kind trips Assertions.check and yields null.
     */
    private FormulaFunctionArgumentDefinition toArgumentDefinition(ExpressionNode argNode) {
        if (argNode.kind == ExpressionKind.VARIABLE) {
            VariableNode varNode = (VariableNode)argNode;
            return new ArgumentDefinition(varNode);
        } else if (argNode.kind == ExpressionKind.ASSIGNMENT) {
            // an argument with a default value: variable on the left, constant on the right
            BinaryNode binaryNode = (BinaryNode)argNode;
            VariableNode varNode = (VariableNode)binaryNode.peekLeft();
            FormulaConstant defaultValue = (FormulaConstant)binaryNode.peekRight();
            return new ReferenceArgument(varNode, defaultValue);
        } else {
            Assertions.check(false);
            return null;
        }
    }

    /**
     * Takes the variable on the left of an assignment, so entry i matches entry i of
     * getArgumentDefinitions.
     */
    FormulaVariable[] getArgumentSymbols() {
        int argCount = this.getArgumentCount();
        FormulaVariable[] symbols = new FormulaVariable[argCount];

        for(int i = 0; i < argCount; ++i) {
            symbols[i] = this.toArgumentSymbol(this.getArgument(i));
        }

        return symbols;
    }

    private FormulaVariable toArgumentSymbol(ExpressionNode argNode) {
        if (argNode.kind == ExpressionKind.VARIABLE) {
            VariableNode varNode = (VariableNode)argNode;
            return varNode.symbol;
        } else if (argNode.kind == ExpressionKind.ASSIGNMENT) {
            BinaryNode binaryNode = (BinaryNode)argNode;
            VariableNode varNode = (VariableNode)binaryNode.peekLeft();
            return varNode.symbol;
        } else {
            Assertions.check(false);
            return null;
        }
    }

    public String toTreeString(String indent, String nodeString) {
        // Adds a "|" and the function's operand field name to this node's tree label.
        return super.describe(indent, "|" + this.function.getOperandFieldName(), nodeString);
    }

    /**
     * A parameter with a default. The default is read from the constant once, when the definition
     * is built, and is held in a FormulaValueHolder.
     */
    class ReferenceArgument extends ArgumentDefinition implements OptionalFormulaFunctionArgumentDefinition {
        private final FormulaValueReference reference;

        ReferenceArgument(VariableNode varNode, FormulaConstant defaultValue) {
            super(varNode);
            this.reference = new FormulaValueHolder(defaultValue.getFormulaValue());
        }

        public FormulaValueReference getDefaultValue() {
            return this.reference;
        }
    }

    /**
     * Exposes the parameter's variable name as its display name, a type reference derived from the
     * variable node, and an empty description. As an inner class, each instance keeps a reference
     * to its enclosing node.
     */
    class ArgumentDefinition implements FormulaFunctionArgumentDefinition, LocalizedNames {
        private final String name;
        private final FormulaValueTypeReference valueType;

        ArgumentDefinition(VariableNode varNode) {
            this.name = varNode.name;
            this.valueType = FormulaValueTypeReference.fromExpressionNode(varNode);
        }

        public String getDisplayName() {
            return this.name;
        }

        public FormulaValueTypeReference getFormulaValueTypeReference() {
            return this.valueType;
        }

        public String getDescription() {
            return "";
        }
    }
}
