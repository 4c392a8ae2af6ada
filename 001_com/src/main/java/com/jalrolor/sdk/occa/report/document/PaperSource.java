/*
 * Maps paper-tray choices between fixed integer codes, text names and one shared instance per
 * choice. The constructor is private, so the thirteen static instances are the only ones that
 * exist, and callers may compare them with == as PrintOptions.hasContent does. from_int and
 * from_string find an instance by code or by name, while value and toString give those back, so
 * text produced by toString reads back through from_string to the same instance.
 */
package com.jalrolor.sdk.occa.report.document;

public final class PaperSource 
{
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
	/**
	 * Each instance carries the same code as the matching int constant above; for example,
	 * cassette holds 14 like _cassette, so value() and from_int agree with those constants.
	 */
	public static final PaperSource upper = new PaperSource(1);
	public static final PaperSource lower = new PaperSource(2);
	public static final PaperSource middle = new PaperSource(3);
	public static final PaperSource manual = new PaperSource(4);
	public static final PaperSource envelope = new PaperSource(5);
	public static final PaperSource envManual = new PaperSource(6);
	public static final PaperSource auto = new PaperSource(7);
	public static final PaperSource tractor = new PaperSource(8);
	public static final PaperSource smallFmt = new PaperSource(9);
	public static final PaperSource largeFmt = new PaperSource(10);
	public static final PaperSource largeCapacity = new PaperSource(11);
	public static final PaperSource cassette = new PaperSource(14);
	public static final PaperSource formSource = new PaperSource(15);
/**
 * The constructor always overwrites this field, so the initial 15 never survives construction.
 */
private int code = 15;

private PaperSource( int code ) 
{
super();
this.code = code;
}

/**
 * Accepts only the codes listed below. Any other int, such as 0 or 12, throws
 * IndexOutOfBoundsException rather than returning null.
 */
public static final PaperSource from_int( int value ) 
{
switch( value ) 
{
case 1: 
return upper; 
case 2: 
return lower; 
case 3: 
return middle; 
case 4: 
return manual; 
case 5: 
return envelope; 
case 6: 
return envManual; 
case 7: 
return auto; 
case 8: 
return tractor; 
case 9: 
return smallFmt; 
case 10: 
return largeFmt; 
case 11: 
return largeCapacity; 
case 14: 
return cassette; 
case 15: 
return formSource; 
}
throw new IndexOutOfBoundsException(  );
}

/**
 * Matching is exact and case-sensitive, so "auto" throws IndexOutOfBoundsException while "Auto"
 * returns auto. A null argument throws NullPointerException from value.equals.
 */
public static final PaperSource from_string( String value ) 
{
if( value.equals( "Upper" ) ) 
{
return upper; 
}
if( value.equals( "Lower" ) ) 
{
return lower; 
}
if( value.equals( "Middle" ) ) 
{
return middle; 
}
if( value.equals( "Manual" ) ) 
{
return manual; 
}
if( value.equals( "Envelope" ) ) 
{
return envelope; 
}
if( value.equals( "EnvManual" ) ) 
{
return envManual; 
}
if( value.equals( "Auto" ) ) 
{
return auto; 
}
if( value.equals( "Tractor" ) ) 
{
return tractor; 
}
if( value.equals( "SmallFmt" ) ) 
{
return smallFmt; 
}
if( value.equals( "LargeFmt" ) ) 
{
return largeFmt; 
}
if( value.equals( "LargeCapacity" ) ) 
{
return largeCapacity; 
}
if( value.equals( "Cassette" ) ) 
{
return cassette; 
}
if( value.equals( "FormSource" ) ) 
{
return formSource; 
}
throw new IndexOutOfBoundsException(  );
}

/**
 * Returns the same spellings that from_string accepts.
 */
public String toString(  ) 
{
switch( code ) 
{
case 1: 
return "Upper"; 
case 2: 
return "Lower"; 
case 3: 
return "Middle"; 
case 4: 
return "Manual"; 
case 5: 
return "Envelope"; 
case 6: 
return "EnvManual"; 
case 7: 
return "Auto"; 
case 8: 
return "Tractor"; 
case 9: 
return "SmallFmt"; 
case 10: 
return "LargeFmt"; 
case 11: 
return "LargeCapacity"; 
case 14: 
return "Cassette"; 
case 15: 
return "FormSource"; 
}
return null;
}

public int value(  ) 
{
return code;
}
}
