/*
 * Represents a paper-source setting as a closed set of shared instances keyed by int codes, with
 * strict lookups from a code or a name and toString giving back that name. Both lookups throw
 * IndexOutOfBoundsException on anything unrecognised, so callers must validate or catch rather
 * than expect a default.
 */
package com.jalrolor.sdk.occa.report.document;

final public class PaperSource {
	private int _value = 15;

	private PaperSource(int value) {
		_value = value;
	}

	/**
	 * Resolves a code by switch; the codes are not contiguous, since nothing is defined for 0, 12
	 * or 13, so from_int(12) throws even though 11 and 14 succeed.
	 */
	public static final PaperSource from_int(int value) {
		switch (value) {
		case _upper:
			return upper; 
		case _lower:
			return lower; 
		case _middle:
			return middle; 
		case _manual:
			return manual; 
		case _envelope:
			return envelope; 
		case _envManual:
			return envManual; 
		case _auto:
			return auto; 
		case _tractor:
			return tractor; 
		case _smallFmt:
			return smallFmt; 
		case _largeFmt:
			return largeFmt; 
		case _largeCapacity:
			return largeCapacity; 
		case _cassette:
			return cassette; 
		case _formSource:
			return formSource; 
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Needs an exact, case-sensitive match of a name that toString produces, such as
	 * "LargeCapacity"; "largecapacity" throws, and a null str throws NullPointerException from
	 * equals.
	 */
	public static final PaperSource from_string(String str) {
	
		if (str.equals("Upper"))
			return upper;
		else if (str.equals("Lower"))
			return lower;
		else if (str.equals("Middle"))
			return middle;
		else if (str.equals("Manual"))
			return manual;
		else if (str.equals("Envelope"))
			return envelope;
		else if (str.equals("EnvManual"))
			return envManual;
		else if (str.equals("Auto"))
			return auto;
		else if (str.equals("Tractor"))
			return tractor;
		else if (str.equals("SmallFmt"))
			return smallFmt;
		else if (str.equals("LargeFmt"))
			return largeFmt;
		else if (str.equals("LargeCapacity"))
			return largeCapacity;
		else if (str.equals("Cassette"))
			return cassette;
		else if (str.equals("FormSource"))
			return formSource;
		else
			throw new IndexOutOfBoundsException();
	}
	
	/**
	 * Maps each code back to the name from_string expects, so from_string(s.toString()) == s for
	 * every constant; the null default is reached only by a code outside the list.
	 */
	public String toString() {
		switch (_value) {
		case _upper:
			return "Upper";
		case _lower:
			return "Lower";
		case _middle:
			return "Middle";
		case _manual:
			return "Manual";
		case _envelope:
			return "Envelope";
		case _envManual:
			return "EnvManual";
		case _auto:
			return "Auto";
		case _tractor:
			return "Tractor";
		case _smallFmt:
			return "SmallFmt";
		case _largeFmt:
			return "LargeFmt";
		case _largeCapacity:
			return "LargeCapacity";
		case _cassette:
			return "Cassette";
		case _formSource:
			return "FormSource";
		default:
			return null;
		}
	}
	
	public int value() {
		return _value;
	}

    /**
     * Codes start at 1 and skip 12 and 13; any new source needs a distinct value, since duplicate
     * case labels will not compile in from_int and toString.
     */
    public static final int _upper = 1;
    public static final int _lower = 2;
    public static final int _middle = 3;
    public static final int _manual = 4;
    public static final int _envelope = 5;
    public static final int _envManual = 6;
    public static final int _auto = 7;
    public static final int _tractor = 8;
    public static final int _smallFmt = 9;
    public static final int _largeFmt = 10;
    public static final int _largeCapacity = 11;
    public static final int _cassette = 14;
    public static final int _formSource = 15;
    
    public static final PaperSource upper = new PaperSource(_upper);
    public static final PaperSource lower = new PaperSource(_lower);
    public static final PaperSource middle = new PaperSource(_middle);
    public static final PaperSource manual = new PaperSource(_manual);
    public static final PaperSource envelope = new PaperSource(_envelope);
    public static final PaperSource envManual = new PaperSource(_envManual);
    public static final PaperSource auto = new PaperSource(_auto);
    public static final PaperSource tractor = new PaperSource(_tractor);
    public static final PaperSource smallFmt = new PaperSource(_smallFmt);
    public static final PaperSource largeFmt = new PaperSource(_largeFmt);
    public static final PaperSource largeCapacity = new PaperSource(_largeCapacity);
    public static final PaperSource cassette = new PaperSource(_cassette);
    public static final PaperSource formSource = new PaperSource(_formSource);
}
