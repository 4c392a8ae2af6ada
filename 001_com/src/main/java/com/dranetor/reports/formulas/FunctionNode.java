/*
 * Represents one function call in a formula expression tree. It holds the call's name, the
 * resolved definition and the family once they are known, and optionally an error to raise when
 * the node is evaluated. The copy constructors carry over the name, function and family, but only
 * the array-based copy keeps the error. Matching, digesting and text output all work from the
 * resolved definition or the name, and pass the operands to ParentNode or render them one by one.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.value.FormulaValueType;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * A node that represents a function call.
 */
final public class FunctionNode extends ParentNode
{
    /**
     * Function name.
     */
    final String name;
    /**
     * The function that this node represents, or null if not known.
     */
    FormulaFunctionDefinition function = null;
    /**
     * Function family.
     */
    FunctionGroup family;
    /**
     * null, or the FormulaException that should be reported when this is evaluated.
     */
    final FormulaException error;
    /**
     * A shared, immutable empty list, so the name-only constructor creates a call with no
     * operands.
     */
    private static final List<ExpressionNode> noArguments = Collections.emptyList();

    /**
     * Copies the name, function and family but clears the error, so a copy made through
     * copyWithChildren or copyWithoutChildren never reports the original's deferred error.
     */
    FunctionNode(FunctionNode o, boolean copyChildren)
    {
        super(o, copyChildren);
        this.name = o.name;
        this.function = o.function;
        this.family = o.family;
        this.error = null;
    }

    /**
     * Swaps in newop as the operands. Like the boolean copy, it drops the error.
     */
    FunctionNode(FunctionNode o, List<ExpressionNode> newop)
    {
        super(o, newop);
        this.name = o.name;
        this.function = o.function;
        this.family = o.family;
        this.error = null;
    }

    public FunctionNode(String name)
    {
        this(name, noArguments);
    }

    public FunctionNode(String name, List<ExpressionNode> operands)
    {
        super(ExpressionNodeType.Function, operands);
        this.name = name;
        this.error = null;
    }

    /**
     * Construct a <code>FunctionNode</code> for a function call.
     *
     * @param func      The FormulaFunctionDefiniton for the function name.
     * @param operands  An array of <code>ExpressionNode</code> for the function arguments.
     */
    public FunctionNode(FormulaFunctionDefinition func, FormulaValueType formulaType, ExpressionNode[] operands)
    {
        // The node gets its definition and value type at once, so it needs no later name
        // resolution.
        super(ExpressionNodeType.Function, operands);
        this.name = func.getIdentifier();
        this.function = func;
        this.valueType = formulaType;
        this.error = null;
    }

    /**
     * Unlike the other copy constructors, this one keeps o.error, so an error node rebuilt with
     * new operands still reports its error when evaluated.
     */
    FunctionNode(FunctionNode o, ExpressionNode[] newop)
    {
        super(o, newop);
        this.name = o.name;
        this.function = o.function;
        this.family = o.family;
        this.error = o.error;
    }

    public FunctionNode(String name, ExpressionNode[] operands)
    {
        super(ExpressionNodeType.Function, operands);
        this.name = name;
        this.error = null;
    }

    /**
     * The family is already known here, but function stays null until a specific overload is
     * chosen.
     */
    FunctionNode(ExpressionNode o, String name, FunctionGroup fam)
    {
        super(o, ExpressionNodeType.Function);
        this.name = name;
        this.family = fam;
        this.error = null;
    }

    /**
     * Records an error to report on evaluation. Family and function are left unset.
     */
    FunctionNode(ExpressionNode o, String name, FormulaException error)
    {
        super(o, ExpressionNodeType.Function);
        this.name = name;
        this.error = error;
    }

    @Override
    ParentNode copyWithoutChildren()
    {
        return new FunctionNode(this, false);
    }

    /**
     * @return name of the function
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return After resolving the name to an actual function returns the FormulaFunction.
     *         This can return null before the name is resolved.
     */
    public FormulaFunctionDefinition getFunction()
    {
        return function;
    }

    @Override
    ParentNode copyWithChildren()
    {
        return new FunctionNode(this, true);
    }

    @Override
    boolean matches(ExpressionNode o)
    {
        if (o == this)
            return true;
        // Two calls match only when isSameFunction accepts their resolved definitions; the names
        // are not compared. ParentNode then compares the rest of the node.
        if (o instanceof FunctionNode
            && FormulaFunctionDefinitionBase.isSameFunction(function, ((FunctionNode) o).function))
        {
            return super.matches(o);
        }
        return false;
    }

    @Override
    public String toString(String header, String footer)
    {
        return super.toString(header, "|" + name + "|" + FormulaFunctionDefinitionBase.toString(function), footer);
    }

    @Override
    void updateDigest(MessageDigest md)
    {
        super.updateDigest(md);

        // A custom function contributes the digest of its own formula, so editing that formula
        // changes this node's digest.
        if (function instanceof CustomFormulaFunction)
        {
            CustomFormulaFunction fun = (CustomFormulaFunction) function;
            md.update(fun.formulaInfo.getDigest());
        }
        else
        {
            // Other functions contribute their identifier and then, for each argument, its type
            // value, or NULL_BYTES if it has no type. Overloads that differ only in argument types
            // therefore digest differently.
            md.update(function.getIdentifier().getBytes());
            FormulaFunctionArgumentDefinition[] fetypes = function.getArguments();
            for (FormulaFunctionArgumentDefinition arg : fetypes)
            {
                FormulaValueType ftype = arg.getFormulaValueType();
                if (ftype == null)
                    md.update(NULL_BYTES);
                else
                    md.update(CommonUtils.intToBytes(ftype.value()));
            }
        }
    }

    @Override
    public String toFormulaText(FormulaInfo.Syntax syntax, int level)
    {
        // Function with no arguments.
        if (size() == 0)
            return name;
        StringBuilder sbuf = new StringBuilder();
        // For example, name "f" with operands a and b renders as "f (a, b)", with a space before
        // the parenthesis.
        sbuf.append(name).append(" (");

        // Function's argument.
        for (int i = 0; i < size(); i++)
        {
            if (i > 0)
                sbuf.append(", ");
            ExpressionNode argument = get(i);
            sbuf.append(argument.toFormulaText(syntax, level));
        }

        sbuf.append(')');
        return sbuf.toString();
    }
}
