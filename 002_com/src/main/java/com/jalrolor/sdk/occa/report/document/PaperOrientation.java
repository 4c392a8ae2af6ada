/*
 * Models a three-value orientation setting as a fixed set of shared instances, each wrapping an
 * int code. Instances can be looked up from that code or from a display name, and toString returns
 * the same name, so from_string(o.toString()) and from_int(o.value()) both return o.
 */
package com.jalrolor.sdk.occa.report.document;

final public class PaperOrientation {
	private int _value = 0;

	private PaperOrientation(int value) {
		_value = value;
	}

	/**
	 * Any code other than 0, 1 or 2 throws IndexOutOfBoundsException rather than falling back to
	 * useDefault.
	 */
	public static final PaperOrientation from_int(int value) {
		switch (value) {
		case _useDefault:
			return useDefault; 
		case _portrait:
			return portrait; 
		case _landscape:
			return landscape; 
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Matching is case-sensitive, so "portrait" throws, and a null str throws NullPointerException
	 * from equals.
	 */
	public static final PaperOrientation from_string(String str) {
	
		if (str.equals("Default"))
			return useDefault;
		else if (str.equals("Portrait"))
			return portrait;
		else if (str.equals("Landscape"))
			return landscape;
		else
			throw new IndexOutOfBoundsException();
	}
	
	public String toString() {
		switch (_value) {
		case _useDefault:
			return "Default";
		case _portrait:
			return "Portrait";
		case _landscape:
			return "Landscape";
		default:
			return null;
		}
	}
	
	public int value() {
		return _value;
	}

    public static final int _useDefault = 0;
    public static final int _portrait = 1;
    public static final int _landscape = 2;
    
    public static final PaperOrientation useDefault = new PaperOrientation(_useDefault);
    public static final PaperOrientation portrait = new PaperOrientation(_portrait);
    public static final PaperOrientation landscape = new PaperOrientation(_landscape);
}
