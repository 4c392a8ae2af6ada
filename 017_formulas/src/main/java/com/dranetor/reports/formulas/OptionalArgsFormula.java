/*
 * Stores a formula's arguments in ArrayNode's ordered list, with positions 0 to 2 for the required
 * arguments and 3 for the optional one. The fourth slot exists only once it has been added.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;

// This is for a formula that has three arguments, followed by
// either nothing or an optional fourth argument.

class OptionalArgsFormula extends ArrayNode
{
    OptionalArgsFormula(ExpressionNode formula,
        ExpressionNode primaryArgument1,
        ExpressionNode primaryArgument2,
        ExpressionNode primaryArgument3,
        ExpressionNode optionalArgument)
    {
        super(formula, ExpressionKind.optionalArgs);

        // Adding the arguments in this order fixes the index that each accessor uses; a null
        // optional argument leaves the count at three.
        addArgument(primaryArgument1);
        addArgument(primaryArgument2);
        addArgument(primaryArgument3);

        if (optionalArgument != null)
            addArgument(optionalArgument);
    }

    private OptionalArgsFormula(OptionalArgsFormula other)
    {
        super(other);
    }

    ExpressionNode firstArg()
    {
        return getArgument(0);
    }

    ExpressionNode setFirstArg(ExpressionNode formula)
    {
        return setArgument(0, formula);
    }

    ExpressionNode secondArg()
    {
        return getArgument(1);
    }

    ExpressionNode setSecondArg(ExpressionNode formula)
    {
        return setArgument(1, formula);
    }

    ExpressionNode thirdArg()
    {
        return getArgument(2);
    }

    ExpressionNode setThirdArg(ExpressionNode formula)
    {
        return setArgument(2, formula);
    }

    boolean hasFourthArg()
    {
        return getArgumentCount() >= 4;
    }

    ExpressionNode fourthArg()
    {
        // The count is checked first, so an absent fourth argument yields null instead of a read
        // at index 3.
        return hasFourthArg() ? getArgument(3) : null;
    }

    ExpressionNode setFourthArg(ExpressionNode formula)
    {
        // When the fourth argument is absent, it is appended; it lands at index 3 only because the
        // three required arguments are already present, which the assertion confirms.
        if (!hasFourthArg())
        {
            addArgument(formula);
            Assertions.check(hasFourthArg());
            return formula;
        }

        return setArgument(3, formula);
    }

    boolean lacksFourthArg()
    {
        return getArgumentCount() < 4;
    }

    /**
     * Copies through the private constructor, which passes this node to ArrayNode's copy
     * constructor.
     */
    ArrayNode copy()
    {
        return new OptionalArgsFormula(this);
    }
}
