package com.jalrolor.sdk.occa.report.definition;

/**
 * Controls the position of the currency symbol in the currency format.
 */
public final class CurrencyPositionFormat
{
 /**
  * Codes run from 0 to 3; from_int accepts only these and throws IndexOutOfBoundsException for any
  * other value.
  */
 static public final int _leadingCurrencyInsideNegative = 0;
 static public final int _leadingCurrencyOutsideNegative = 1;
 static public final int _trailingCurrencyInsideNegative = 2;
 static public final int _trailingCurrencyOutsideNegative = 3;

 /**
  * These four are the only instances, since the constructor is private, and from_int and
  * from_string return them, so values can be compared with ==.
  */
 public static final CurrencyPositionFormat leadingCurrencyInsideNegative   = new CurrencyPositionFormat (_leadingCurrencyInsideNegative); // position before the value
 public static final CurrencyPositionFormat leadingCurrencyOutsideNegative  = new CurrencyPositionFormat (_leadingCurrencyOutsideNegative); // position before the value
 public static final CurrencyPositionFormat trailingCurrencyInsideNegative  = new CurrencyPositionFormat (_trailingCurrencyInsideNegative); // position after the value
 public static final CurrencyPositionFormat trailingCurrencyOutsideNegative = new CurrencyPositionFormat (_trailingCurrencyOutsideNegative); // position after the value

 /**
  * The initializer is always replaced by the constructor argument.
  */
 private int code = _leadingCurrencyInsideNegative;

 /**
  * Private Constructor
  * @param in_value the integer value
  */
 private CurrencyPositionFormat (int	in_value)
 {
  this.code = in_value;
 }

 /**
  * The lookup function to convert an integer to a constant of type CurrencyPositionFormat
  * @param i The input value
  * @return The converted CurrencyPositionFormat type
  */
 static public final CurrencyPositionFormat from_int (int i)
 {
  switch (i)
  {
  case _leadingCurrencyInsideNegative: {
   return leadingCurrencyInsideNegative;
  }
  case _leadingCurrencyOutsideNegative: {
   return leadingCurrencyOutsideNegative;
  }
  case _trailingCurrencyInsideNegative: {
   return trailingCurrencyInsideNegative;
  }
  case _trailingCurrencyOutsideNegative: {
   return trailingCurrencyOutsideNegative;
  }
  default: {
   throw new IndexOutOfBoundsException ();
  }
 }
 }

 /**
  * The lookup function to convert a string to  constant of type CurrencyPositionFormat
  * @param in_String The input string
  * @return The converted CurrencyPositionFormat type
  */
 static public final CurrencyPositionFormat from_string (String	in_String)
 {
  // Matching is exact and case-sensitive; an unknown string throws IndexOutOfBoundsException
  // rather than returning null, and a null string throws NullPointerException.
  if (in_String.equals ("LeadingCurrencyInsideNegative"))
  {
   return leadingCurrencyInsideNegative;
  }
  else if (in_String.equals ("LeadingCurrencyOutsideNegative"))
  {
   return leadingCurrencyOutsideNegative;
  }
  else if (in_String.equals ("TrailingCurrencyInsideNegative"))
  {
   return trailingCurrencyInsideNegative;
  }
  else if (in_String.equals ("TrailingCurrencyOutsideNegative"))
  {
   return trailingCurrencyOutsideNegative;
  }
  else
  {
   throw new IndexOutOfBoundsException ();
  }
 }

 /**
  * The lookup function to convert a CurrencyPositionFormat into a string
  * @return The string form of this CurrencyPositionFormat
  */
 @Override
public String toString ()
 {
  String theString = null;
  // The names here must match those in from_string so that toString and from_string round trip;
  // the null default cannot be returned for the four shared instances.
  switch (code)
  {
  case _leadingCurrencyInsideNegative: {
   theString = "LeadingCurrencyInsideNegative";
   break;
  }
  case _leadingCurrencyOutsideNegative: {
   theString = "LeadingCurrencyOutsideNegative";
   break;
  }
  case _trailingCurrencyInsideNegative: {
   theString = "TrailingCurrencyInsideNegative";
   break;
  }
  case _trailingCurrencyOutsideNegative: {
   theString = "TrailingCurrencyOutsideNegative";
   break;
  }
 }
  return theString;
 }

 /**
  * Returns the numerical value of the CurrencyPositionFormat
  * @return The numerical value
  */
 public int value ()
 {
  return this.code;
 }
}
