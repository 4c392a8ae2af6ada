/*
 * Defines a typed enumeration of five boolean output formats, each a shared instance with a code
 * from 0 to 4, converted to and from ints by from_int and value and to and from XML names by
 * from_string and toString. BooleanFieldFormat reads and writes its OutputFormat element with
 * these names and compares formats with !=, which holds because the constructor is private and
 * only these five instances exist.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * Represents the output format for boolean fields.
 */
public final class BooleanOutputFormat {
	public static final int _trueOrFalse = 0;
	public static final int _TOrF = 1;
	public static final int _yesOrNo = 2;
	public static final int _YOrN = 3;
	public static final int _oneOrZero = 4;
	
	public static final BooleanOutputFormat trueOrFalse = new BooleanOutputFormat(0);
	public static final BooleanOutputFormat TOrF = new BooleanOutputFormat(1);
	public static final BooleanOutputFormat yesOrNo = new BooleanOutputFormat(2);
	public static final BooleanOutputFormat YOrN = new BooleanOutputFormat(3);
	public static final BooleanOutputFormat oneOrZero = new BooleanOutputFormat(4);
	
	private int code = 0;

	private BooleanOutputFormat(int code) {
		this.code = code;
	}
	
	public final static BooleanOutputFormat from_int(int i) {
		switch(i) {
			case 0: return trueOrFalse;
			case 1: return TOrF;
			case 2: return yesOrNo;
			case 3: return YOrN;
			case 4: return oneOrZero;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public final static BooleanOutputFormat from_string(String s) {
		if( s.equals("TrueOrFalse") ) {
			return trueOrFalse;
		}
		else if( s.equals("TOrF") ) {
			return TOrF;
		}
		else if( s.equals("YesOrNo") ) {
			return yesOrNo;
		}
		else if( s.equals("YOrN") ) {
			return YOrN;
		}
		else if( s.equals("OneOrZero") ) {
			return oneOrZero;
		}
		else {
			// An unrecognized or differently cased name, such as "True", throws
			// IndexOutOfBoundsException, and a null name throws NullPointerException from equals.
			throw new IndexOutOfBoundsException();
		}
	}

	public String toString() {
		switch(code) {
			case 0: return "TrueOrFalse";
			case 1: return "TOrF";
			case 2: return "YesOrNo";
			case 3: return "YOrN";
			case 4: return "OneOrZero";
			default: return null;
		}
	}

	public int value() {
		return this.code;
	}
}
