/*
 * Names the string function category "Strings" and lists the providers of string functions in it,
 * so the category can be enumerated through the shared instance from getInstance.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;

public class StringFunctionRegistry extends FunctionGroupDirectory
{
    private static StringFunctionRegistry INSTANCE = new StringFunctionRegistry();
    
    private StringFunctionRegistry()
    {
    }

    
    public static StringFunctionRegistry getInstance()
    {
        return INSTANCE;
    }

    
    public String getIdentifier()
    {
        // Fixed identifier of the category; it does not depend on locale or any state.
        return "Strings";
    }

    
    /**
     * Builds a new array on every call, filled with each provider's shared instance, so changes to
     * the returned array do not carry into later calls. The providers are returned in the order
     * listed here.
     */
    public FormulaFunctionProvider[] getGroups()
    {
        return new FormulaFunctionProvider[] {
            LengthFunctions.getLengthGroup(),
            LenFunctionSet.getInstance(),
            TrimFunctionSet.getInstance(),
            UpperCaseFunctionSet.getInstance(),
            UCaseFunctionSet.getInstance(),
            CaseFunctions.getInstance(),
            LowerCaseFunctions.getLowerCaseGroup(),
            ProperCaseFunctionSet.getInstance(),
            StrReverseFunctionSet.getInstance(),
            NumericTextFunctions.getNumericTextGroup(),
            IsNumericFunctionSet.getInstance(),
            ToNumberFunctions.getInstance(),
            ToTextFunctions.getInstance(),
            ToWordsFunctions.getInstance(),
            ReplicateStringFunctionSet.getInstance(),
            SpaceFunctionSet.getInstance(),
            InStrFunctions.getInstance(),
            InStrRevFunctions.getInstance(),
            StrCmpFunctions.getStrCmpGroup(),
            MidFunctions.getMidGroup(),
            LeftRightFunctions.getInstance(),
            ValFunctionSet.getInstance(),
            ChrFunctions.getInstance(),
            AscFunctions.getInstance(),
            FilterFunctions.getInstance(),
            ReplaceFunctionSet.getInstance(),
            JoinFunctions.getInstance(),
            SplitFunctionSet.getInstance(),
            RomanFunctionSet.getInstance(),
            PictureFunctions.getInstance(),
            LooksLikeFunctions.getInstance(),
            SoundExFunctions.getSoundExGroup(),
            ExchangeFunctionSet.getInstance()
        };
    }
}
