/*
 * Serves five formula functions that strip blanks from a string, all built from the one
 * TrimFunction class and differing only in display name, identifier and syntax. A caller fetches a
 * function by index through getFunction, gets its result type from validate, then runs evaluate,
 * which picks the kind of trim from the identifier the function was built with. Trim is built
 * without a syntax argument, TrimLeft and TrimRight with crystal syntax, and LTrim and RTrim with
 * basic syntax.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Group of trim functions
 */
class TrimFunctionSet implements FormulaFunctionProvider
{
    //Exists a singleton only
    private TrimFunctionSet() {}

    ///Our one and only instance
    private static TrimFunctionSet instance = new TrimFunctionSet();

    /**
     * Gets this class's singleton.
     * @return The singleton instance.
     */
    public static TrimFunctionSet getInstance()
    {
        return instance;
    }

    //String identifiers
    private static final String trimIdentifier = "trim";
    /**
     * TrimLeft and LTrim share one branch in evaluate, as do TrimRight and RTrim, so each pair
     * behaves the same under its own syntax.
     */
    private static final String trimLeftIdentifier = "trimleft";
    private static final String trimRightIdentifier = "trimright";

    private static final String ltrimIdentifier = "ltrim";
    private static final String rtrimIdentifier = "rtrim";

    //Functions
    private static FormulaFunctionDefinition [] functions =
    new FormulaFunctionDefinition []
    {
        new TrimFunction("Trim", trimIdentifier),
        new TrimFunction("TrimLeft", trimLeftIdentifier, FormulaInfo.Syntax.crystalSyntax),
        new TrimFunction("TrimRight", trimRightIdentifier, FormulaInfo.Syntax.crystalSyntax),
        
        new TrimFunction("LTrim", ltrimIdentifier, FormulaInfo.Syntax.basicSyntax),
        new TrimFunction("RTrim", rtrimIdentifier, FormulaInfo.Syntax.basicSyntax)
    };

    /**
     * Gets a formula function.
     * @param index Index of function to retrieve.
     * @return An instance of trim function (all are same... just different identifiers).
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        // Valid indexes are 0 to 4 in array order; any other index throws
        // ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    /**
     * The number of functions in this set.
     * @return Total number of functions serviced in this set.
     */
    public int getFunctionCount()
    {
        return functions.length;
    }

    /**
     * The base function definition for all trim variants.
     */
    private static class TrimFunction extends BaseFormulaFunction
    {
        /**
         * One argument array is shared by all five instances, so each takes exactly one string
         * argument.
         */
        private static FormulaFunctionArgumentDefinition [] arguments =
        {
            FormulaFunctionArguments.stringArgument
        };

        public TrimFunction(String mk, String iid) { super(mk, iid, arguments); }
        public TrimFunction(String mk, String iid, FormulaInfo.Syntax useKind) { super(mk, iid, arguments, false, useKind); }
        
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment parseEnvironment)
        throws FormulaFunctionCallException
        {
            // No argument checks are made; the result is a string for every variant.
            return FormulaValueType.string;
        }

        public FormulaValue evaluate
        (
            FormulaValueReference [] argValues, FormulaEnvironment environment
        )
        throws FormulaFunctionCallException
        {
            // The cast assumes the argument already holds a StringValue.
            String in = ((StringValue)argValues[0].getFormulaValue()).getString();

            // The identifier is compared with == against the static constants, so the identifiers
            // passed to the constructors must be these same constant objects. If no branch
            // matches, the string is returned unchanged. The Trim branch uses String.trim, which
            // removes every character up to and including a space from both ends.
            if (getIdentifier() == trimIdentifier)
                in = in.trim();
            else if (getIdentifier() == trimLeftIdentifier || getIdentifier() == ltrimIdentifier)
                in = com.dranetor.reports.common.StringUtil.trimLeadingBlanks(in);
            else if (getIdentifier() == trimRightIdentifier || getIdentifier() == rtrimIdentifier)
                in = com.dranetor.reports.common.StringUtil.trimTrailingBlanks(in);

            return StringValue.fromString(in);
        }
    }

}
