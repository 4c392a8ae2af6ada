/*
 * Groups the string-handling formula functions under the directory identifier "Strings". The group
 * is handed out as a list of factory singletons, each of which supplies its own function instances
 * by index. The directory itself is a single eagerly created instance.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * This class represents a directory of functions that act upon strings.
 */
public class StringFunctionDirectory extends FunctionDirectoryWithFactories {
	
	private static StringFunctionDirectory INSTANCE = new StringFunctionDirectory();
	
	private StringFunctionDirectory() {}
	
	public static StringFunctionDirectory getInstance() {
		return INSTANCE;
	}
	
	/**
	 * The name under which this directory's functions are grouped; it is a fixed literal.
	 */
	public String getIdentifier() {
		return "Strings";
	}

	/**
	 * Builds a new array on each call, holding the same factory singletons in the order listed.
	 * Callers can therefore change the returned array without affecting later calls.
	 */
	public FormulaFunctionFactory[] getFunctionFactoryList() {
		return new FormulaFunctionFactory[] {	
                LengthFunctions.getInstance(),
				LenFunctionFactory.getInstance(),
				TrimFactory.getInstance(),
    			UCaseFunctionFactory.getInstance(),
    			UpperCaseFunctions.getInstance(),
		    	LowerCaseFunctions.getInstance(),
		    	LCaseFunctionFactory.getInstance(),
		    	ProperCaseFunctionFactory.getInstance(),
		    	StrReverseFactory.getInstance(),
		    	IsNumericFactory.getInstance(),
		    	ToNumberFunctionFactory.getInstance(),  
		    	ToTextFactory.getInstance(),	  
		    	ToWordsFactory.getInstance(),
		    	ReplicateStringFactory.getInstance(),
		    	SpaceFactory.getInstance(),
		    	
		    	// String search functions (InStr, InStrRev, StrComp) 
		    	InStrFunctionFactory.getInstance(),
		    	InStrRevFactory.getInstance(),
		    	StrCmpFunctions.getInstance(),

                // Substring functions (Mid, Left, Right)
		    	MidFunctions.getInstance(),
		    	LeftRightFactory.getInstance(),
		    	
		    	ValFactory.getInstance(),
		    	
                // VB conversion functions
		    	ChrFunctionFactory.getInstance(),
		    	AscFunctionFactory.getInstance(),

		    	FilterFactory.getInstance(),
		    	ReplaceFunctionFactory.getInstance(),
		    	JoinFunctionFactory.getInstance(),
		    	SplitFactory.getInstance(),
		    	RomanFunctionFactory.getInstance(),
		    	PictureFactory.getInstance(),
		    	LooksLikeFunctionFactory.getInstance(),
		    	NumericTextFunctionFactory.getInstance(),
                URLDecodeFactory.getInstance(),
                SoundExFunctionFactory.getInstance(),
                UrlEncodeFunctionFactory.getInstance(),
                ExchFormulaFunctionFactory.getInstance()
		};
	}
}
