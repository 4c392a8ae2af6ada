/*
 * Base for single-argument string formula functions that turn text into a barcode string. evaluate
 * reads the string argument, and doTranslation maps each character through the subclass's
 * translateChar and wraps the result in asterisks. Subclasses supply only translateChar.
 */
package com.valvonor.ufl;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.SimpleFormulaFunctionArgumentDefinition;

public abstract class Code39Base implements FormulaFunction {
    /**
     * Declares exactly one string argument, which evaluate relies on when it reads index 0.
     */
    FormulaFunctionArgumentDefinition[] myArguments = {SimpleFormulaFunctionArgumentDefinition.string}; 
    
    protected CrystalResourcesFactory resCrystal;
    
    public Code39Base() {
       super();
       resCrystal = new CrystalResourcesFactory("Messages");
    }
    protected abstract String translateChar(char theChar) throws InvalidBarcodeDataException;
  
    private String translateCharWrapper(char theChar) {
    	String returnString = null;
    	try {
    		// A character that translateChar rejects contributes an empty string, so it is
    		// silently dropped from the output.
    		returnString = translateChar(theChar);
    	} catch (InvalidBarcodeDataException e) {
    		// Return an empty string if a Char is not found
    		returnString = "";
    	}
    	return returnString;
    }
    
    protected final String doTranslation(String inputData) {
        String returnVal = "";
        
        char[] dataChar = inputData.toCharArray();
       	// For input "A?B" with '?' rejected, the result is "*" + translateChar('A') +
       	// translateChar('B') + "*"; empty input gives "**".
       	for (int i = 0; i < dataChar.length; i++) {
       		returnVal = returnVal + translateCharWrapper(dataChar[i]);
    	}
        returnVal = "*" + returnVal + "*";
        return returnVal;
    }
    
	public final FormulaValue evaluate(FormulaValueReference[] arguments) throws FormulaFunctionCallException {
        // Assumes the single string argument declared in myArguments; any other value type would
        // fail the cast.
        StringValue dataStringArg = (StringValue) arguments[0].getFormulaValue();
        String dataString = dataStringArg.getString(); 
        
        String returnVal = doTranslation(dataString);
     
        return StringValue.fromString(returnVal);
    }
	
	/**
	 * No checks here, so rejected characters are dropped later in doTranslation rather than
	 * reported.
	 */
	public void validateArgumentValues(FormulaValueReference[] arguments) throws FormulaFunctionCallException {
	}
	
	public final FormulaFunctionArgumentDefinition[] getArguments() {
		return myArguments;
	}

	public final FormulaValueType getReturnType() {
		return FormulaValueType.string;
	}
}
