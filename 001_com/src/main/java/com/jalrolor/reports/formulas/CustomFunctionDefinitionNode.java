/*
 * Holds a custom function definition as three children, header at index 0, argument list at 1 and
 * body at 2, alongside the definition object it was built for. The argument list is null for no
 * arguments, a Comma node whose children are the arguments, or a single argument node.
 * getArgumentCount and getArgument hide that difference. Each argument is either a plain variable
 * node or an assignment whose right side supplies a default. From these the node builds argument
 * definitions and formula variables in list order, but it cannot be rendered back to formula text.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * {@link ExpressionNode} for custom function definitions.
 */
public final class CustomFunctionDefinitionNode extends ParentNode
{
    final CustomFunctionDefinition definition;
    
    CustomFunctionDefinitionNode(ExpressionNode sourceNode, CustomFunctionDefinition definition, ExpressionNode name,
            ExpressionNode arguments, ExpressionNode code)
    {
        super(sourceNode, ExpressionNodeType.CustomFunction);
        this.definition = definition;
        add(name);
        add(arguments);
        add(code);
    }
    
    public CustomFunctionDefinitionNode(CustomFunctionDefinition definition, ExpressionNode name,
            ExpressionNode arguments, ExpressionNode code)
    {
        super(ExpressionNodeType.CustomFunction);
        this.definition = definition;
        add(name);
        add(arguments);
        add(code);
    }
    
    CustomFunctionDefinitionNode(CustomFunctionDefinitionNode toCopy, boolean deep)
    {
        super(toCopy, deep);
        // Shallow and deep copies both keep the same definition reference.
        definition = toCopy.definition;
    }
    
    /**
     * Implements {@link ParentNode#canAdd()}.
     */
    @Override
    boolean canAdd()
    {
        // Allows at most three children: the header, argument list and body added by the
        // constructors.
        return size() < 3;
    }

    @Override
    ParentNode shallowCopy()
    {
        return new CustomFunctionDefinitionNode(this, false);
    }
    
    @Override
    ParentNode deepCopy()
    {
        return new CustomFunctionDefinitionNode(this, true);
    }
    
    /** Gets function name. */
    public ExpressionNode getHeader()
    {
        return get(0);
    }
    
    public ExpressionNode getArgumentList()
    {
        return get(1);
    }
    
    public ExpressionNode getBody()
    {
        return get(2);
    }
    
    public ExpressionNode setHeader(ExpressionNode header) {
        return set(0, header);
    }
    
    public ExpressionNode setArgumentList(ExpressionNode arguments)
    {
        return set(1, arguments);
    }
    
    public ExpressionNode setBody(ExpressionNode code) {
        return set(2, code);
    }
    
    // helper methods to access the arguments
    
    int getArgumentCount()
    {
        // A Comma node holding two argument nodes gives 2, a single variable node gives 1, and a
        // missing list gives 0.
        ExpressionNode arguments = getArgumentList();
        if (arguments == null)
        {
            return 0;
        }
        else if (arguments.type == ExpressionNodeType.Comma)
        {
            return ((ParentNode)arguments).size();
        }
        return 1;
    }
    
    ExpressionNode getArgument(int index)
    {
        // For a Comma list, the index is passed on to that node's get. A single argument answers
        // only index 0, returning the list node itself; any other index throws
        // IndexOutOfBoundsException.
        ExpressionNode arguments = getArgumentList();
        if (arguments.type == ExpressionNodeType.Comma)
        {
            return ((ParentNode)arguments).get(index);
        }
        else if (index == 0 && arguments != null)
        {
            return arguments;
        }
        throw new IndexOutOfBoundsException();
    }
    
    FormulaFunctionArgumentDefinition[] getArgumentDefinitions()
    {
        // The array has one entry per argument in list order and is empty when there are no
        // arguments.
        FormulaFunctionArgumentDefinition[] result = new FormulaFunctionArgumentDefinition[getArgumentCount()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = toArgumentDefinition(getArgument(i));
        }
        return result;
    }
    
    private FormulaFunctionArgumentDefinition toArgumentDefinition(ExpressionNode node)
    {
        // A variable node becomes a required argument. An Assign node becomes an optional one,
        // with its left operand as the variable and its right operand as the default, which must
        // be a ValueNode for the cast. Any other node type trips the assertion and leaves null in
        // the result array.
        if (node.type == ExpressionNodeType.VariableValue)
        {
            return new ArgumentDefinition((VariableNode)node);
        }
        else if (node.type == ExpressionNodeType.Assign)
        {
            BinaryOperatorNode nodeBinOp = (BinaryOperatorNode)node;
            return new OptionalArgumentDefinition((VariableNode)nodeBinOp.getLeftOperand(), (ValueNode)nodeBinOp.getRightOperand());
        }
        CrystalAssert.assertTrue(false);
        return null;
    }
    
    FormulaVariable[] getVariables()
    {
        // Runs parallel to getArgumentDefinitions, so index i in both arrays refers to the same
        // argument.
        FormulaVariable[] result = new FormulaVariable[getArgumentCount()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = toVariable(getArgument(i));
        }
        return result;
    }
    
    private FormulaVariable toVariable(ExpressionNode node)
    {
        if (node.type == ExpressionNodeType.VariableValue)
        {
            return ((VariableNode)node).getVariable();
        }
        else if (node.type == ExpressionNodeType.Assign)
        {
            BinaryOperatorNode nodeBinOp = (BinaryOperatorNode)node;
            // For an optional argument only the variable on the left of the assignment is used;
            // its default is not read here.
            return ((VariableNode)nodeBinOp.getLeftOperand()).getVariable();
        }
        CrystalAssert.assertTrue(false);
        return null;
    }
    
    private static class ArgumentDefinition implements FormulaFunctionArgumentDefinition,
            FormulaLanguageFunctionArgumentObject
    {
        private final String name;
        private final FormulaValueType valueType;

        ArgumentDefinition(VariableNode name)
        {
            // The name and value type are read from the variable node once, at construction.
            this.name = name.getName();
            this.valueType = name.valueType;
        }
        
        /**
         * Gets the name of the argument.
         * 
         * @return Returns the name of the argument.
         */
        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public FormulaValueType getFormulaValueType()
        {
            return valueType;
        }

        @Override
        public String getTemplate()
        {
            // No template is kept for these arguments. The localized description is empty, and the
            // localized name is the plain name for every locale.
            return ""; //$NON-NLS-1$
        }

        public String getLocalizedDescription(Locale locale)
        {
            return ""; //$NON-NLS-1$
        }

        public String getLocalizedName(Locale locale)
        {
            return name;
        }
        
    }
    
    private static class OptionalArgumentDefinition extends ArgumentDefinition implements FormulaFunctionOptionalArgumentDefinition
    {
        private final FormulaValueReference defaultValue;
        
        OptionalArgumentDefinition(VariableNode name, ValueNode defaultValue)
        {
            super(name);
            // The default is taken from the ValueNode's constant once, at construction, and
            // wrapped as a value reference.
            this.defaultValue = SimpleFormulaValueReference.getFormulaValueReference(defaultValue.getFormulaValue());
        }

        @Override
        public FormulaValueReference getDefaultValue()
        {
            return defaultValue;
        }
    }
    
    @Override
    public String toString(String beforeChildren, String afterChildren)
    {
        // Passes "|" followed by the definition's formula form as the middle part of ParentNode's
        // three-argument toString.
        return super.toString(beforeChildren, "|" + definition.getFormulaForm(), afterChildren); //$NON-NLS-1$
    }
    
    /**
     * Always throws UnsupportedOperationException, so code that turns a tree back into text must
     * not reach this node.
     */
    @Override
    public String toFormulaText(FormulaInfo.Syntax syntax, int baseIndent)
    {
        // custom function definitions are not converted to formula text
        throw new UnsupportedOperationException();
    }
}
