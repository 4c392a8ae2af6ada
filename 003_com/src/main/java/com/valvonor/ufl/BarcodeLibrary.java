/*
 * Exposes two barcode formula functions by index, with 0 for Code39 and 1 for Code39Ascii.
 */
package com.valvonor.ufl;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionLibrary;

public class BarcodeLibrary implements FormulaFunctionLibrary {
	private final FormulaFunction[] functionArray;
	
	public BarcodeLibrary() {
		functionArray = new FormulaFunction[] {new Code39(), new Code39Ascii()}; 
	}

	public FormulaFunction getFunction(int functionNumber) {
		// An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
		return functionArray[functionNumber];
	}

	public int size() {
		return functionArray.length;
	}

	
}
