package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * The StringFunctionDirectory factory has the responsibility of collecting 
 * together all the directory factories that provide string functions.
 */
public class StringFunctionDirectory extends FunctionDirectoryWithFactories
{

    /**
     * Stores a handle to the only instance of this factory.
     */
    private static StringFunctionDirectory instance = 
        new StringFunctionDirectory();

    
    /**
     * This object however should be a singleton.  The private constructor guarantees 
     * this, since outside classes will be unable to access the 
     * StringFunctionDirectory constructor.
     */
    private StringFunctionDirectory()
    {
    }

    
    /**
     * Returns a reference to the only instance of this factory.
     * 
     * @return A handle to the only instance of this factory.
     */
    public static StringFunctionDirectory getInstance()
    {
        return instance;
    }

    /**
     * Returns the identifier of this directory.
     * 
     * @return The identifier of this directory.
     */
    @Override
    public String getIdentifier()
    {
        // This directory is identified by this fixed literal. A caller comparing identifiers sees
        // a different directory if the literal changes.
        return "Strings";
    }

    
    /**
     * Returns the factories that this directory uses.
     * 
     * @return The factories that this directory uses.
     */
    @Override
    public FormulaFunctionFactory[] getFactories()
    {
        // A new array is built on every call, so a caller that changes the returned array does not
        // affect later calls. The factories inside it are shared. Crystal-syntax and basic-syntax
        // spellings sit side by side here, for example UpperCaseFunctionFactory and
        // UCaseFunctionFactory.
        FormulaFunctionFactory[] factories = {
            LengthFunctionFactory.getInstance(),
            LenFunctionFactory.getInstance(),
            TrimFunctionFactory.getInstance(),
            UpperCaseFunctionFactory.getInstance(),
            UCaseFunctionFactory.getInstance(),
            LowerCaseFunctionFactory.getInstance(),
            LCaseFunctionFactory.getInstance(),
            ProperCaseFunctionFactory.getInstance(),
            StrReverseFunctionFactory.getInstance(),
            JoinFunctionFactory.getInstance(),
            IsNumericFunctionFactory.getInstance(),
            ToNumberFunctionFactory.getInstance(),
            ToTextFunctionFactory2.getInstance(),
            ToWordsFunctionFactory2.getInstance(),
            ReplicateStringFunctionFactory.getInstance(),
            SpaceFunctionFactory.getInstance(),
            InStrFunctionFactory.getInstance(),
            InStrRevFunctionFactory.getInstance(),
            StringCompareFunctionFactory.getInstance(),
            MidFunctionFactory.getInstance(),
            LeftRightFunctionFactory.getInstance(),
            ValFunctionFactory.getInstance(),
            ChrFunctionFactory.getInstance(),
            AscFunctionFactory.getInstance(),
            FilterFunctionFactory.getInstance(), 
            ReplaceFunctionFactory.getInstance(), 
            SplitFunctionFactory.getInstance(), 
            RomanFunctionFactory.getInstance(),
            PictureFunctionFactory.getInstance(),
            LooksLikeFunctionFactory.getInstance(),
            NumericTextFunctionFactory.getInstance(),
            SoundExFunctionFactory.getInstance(),
            ExchangeFunctionFactory.getInstance(),
            URLEncodeFunctionFactory.getInstance(),
            UrlDecodeFunctionFactory.getInstance()
        };
        return factories;
    }
}
