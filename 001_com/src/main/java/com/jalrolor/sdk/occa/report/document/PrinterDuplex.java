/*
 * Maps printer duplex modes between integer codes 0 to 3, text names and one shared instance per
 * mode, so instances may be compared with ==. from_string and toString use the same names, so the
 * text round-trips. Note that useDefault is spelled "Default" in text.
 */
package com.jalrolor.sdk.occa.report.document;

public final class PrinterDuplex 
{
public static final int _useDefault = 0;
public static final int _simplex = 1;
public static final int _vertical = 2;
public static final int _horizontal = 3;
	public static final PrinterDuplex useDefault = new PrinterDuplex(0);
	public static final PrinterDuplex simplex = new PrinterDuplex(1);
	public static final PrinterDuplex vertical = new PrinterDuplex(2);
	public static final PrinterDuplex horizontal = new PrinterDuplex(3);
private int code = 0;

private PrinterDuplex( int code ) 
{
super();
this.code = code;
}

public static final PrinterDuplex from_int( int value ) 
{
switch( value ) 
{
case 0: 
return useDefault; 
case 1: 
return simplex; 
case 2: 
return vertical; 
case 3: 
return horizontal; 
}
// Any code outside 0 to 3 throws IndexOutOfBoundsException.
throw new IndexOutOfBoundsException(  );
}

/**
 * Matching is case-sensitive, and a null argument throws NullPointerException.
 */
public static final PrinterDuplex from_string( String value ) 
{
if( value.equals( "Default" ) ) 
{
return useDefault; 
}
if( value.equals( "Simplex" ) ) 
{
return simplex; 
}
if( value.equals( "Vertical" ) ) 
{
return vertical; 
}
if( value.equals( "Horizontal" ) ) 
{
return horizontal; 
}
throw new IndexOutOfBoundsException(  );
}

public String toString(  ) 
{
switch( code ) 
{
case 0: 
return "Default"; 
case 1: 
return "Simplex"; 
case 2: 
return "Vertical"; 
case 3: 
return "Horizontal"; 
}
return null;
}

public int value(  ) 
{
return code;
}
}
