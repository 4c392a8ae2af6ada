/*
 * Defines a typed enumeration with one member, outputFormat, converting between code 0 and the
 * name "OutputFormat"; BooleanFieldFormatConditionFormulas reads its ID element through
 * from_string.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class BooleanFieldFormatConditionFormulaType extends ConditionFormulaType {
	public static final int _outputFormat = 0;
	public static final BooleanFieldFormatConditionFormulaType outputFormat = new BooleanFieldFormatConditionFormulaType(0);
	
	private int index = 0;
	
	/**
	 * Private, so outputFormat is the only instance and comparing values with == is sound.
	 */
	private BooleanFieldFormatConditionFormulaType(int i) {
		index = i;
	}
		
	public final static BooleanFieldFormatConditionFormulaType from_int(int i) {
		switch(i){
			case 0: return outputFormat;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public final static BooleanFieldFormatConditionFormulaType from_string(String s) {
		// Matching is case-sensitive; any other name, such as "outputformat", throws
		// IllegalArgumentException.
		if (s.equals("OutputFormat")) return outputFormat;
		else
			throw new IllegalArgumentException();
	}
		
	public String toString() {
		switch(index) {
			case 0: return "OutputFormat";
			default: return null;
		}
	}
	
	public int value()
	{
	    return index;
	}
}
