package com.jalrolor.sdk.occa.report.definition;

/**
 * Controls the type of currency symbol
 */
public final class CurrencySymbolType
{
 /**
  * Codes run from 0 to 2, so 0 means noSymbol; from_int throws IndexOutOfBoundsException outside
  * this range.
  */
 static public final int _noSymbol = 0;
 static public final int _fixedSymbol = 1;
 static public final int _floatingSymbol = 2;

 /**
  * The only instances, since the constructor is private, so == comparison holds for values
  * returned by from_int and from_string.
  */
 public static final CurrencySymbolType noSymbol      = new CurrencySymbolType (_noSymbol); // no symbol is to be used
 public static final CurrencySymbolType fixedSymbol   = new CurrencySymbolType (_fixedSymbol); // use a fixed symbol
 public static final CurrencySymbolType floatingSymbol    = new CurrencySymbolType (_floatingSymbol); // use a floating symbol

 private int code = _noSymbol;

 /**
  * Private Constructor
  * @param in_value the integer value
  */
 private CurrencySymbolType (int	in_value)
 {
  this.code = in_value;
 }

 /**
  * The lookup function to convert an integer to a constant of type CurrencySymbolType
  * @param i The input value
  * @return The converted CurrencySymbolType type
  */
 static public final CurrencySymbolType from_int (int i)
 {
  switch (i)
  {
  case _noSymbol: {
   return noSymbol;
  }
  case _fixedSymbol: {
   return fixedSymbol;
  }
  case _floatingSymbol: {
   return floatingSymbol;
  }
  default: {
   throw new IndexOutOfBoundsException ();
  }
 }
 }

 /**
  * The lookup function to convert a string to  constant of type CurrencySymbolType
  * @param in_String The input string
  * @return The converted CurrencySymbolType type
  */
 static public final CurrencySymbolType from_string (String	in_String)
 {
  // Exact, case-sensitive match; any other string throws IndexOutOfBoundsException and null throws
  // NullPointerException.
  if (in_String.equals ("NoSymbol"))
  {
   return noSymbol;
  }
  else if (in_String.equals ("FixedSymbol"))
  {
   return fixedSymbol;
  }
  else if (in_String.equals ("FloatingSymbol"))
  {
   return floatingSymbol;
  }
  else
  {
   throw new IndexOutOfBoundsException ();
  }
 }

 /**
  * The lookup function to convert a CurrencySymbolType into a string
  * @return The string form of this CurrencySymbolType
  */
 @Override
public String toString ()
 {
  String theString = null;
  // The names must stay identical to those in from_string for a round trip.
  switch (code)
  {
  case _noSymbol: {
   theString = "NoSymbol";
   break;
  }
  case _fixedSymbol: {
   theString = "FixedSymbol";
   break;
  }
  case _floatingSymbol: {
   theString = "FloatingSymbol";
   break;
  }
 }
  return theString;
 }

 /**
  * Returns the numerical value of the CurrencySymbolType
  * @return The numerical value
  */
 public int value ()
 {
  return this.code;
 }
}
