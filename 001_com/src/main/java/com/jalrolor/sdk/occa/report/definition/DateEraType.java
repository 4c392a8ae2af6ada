package com.jalrolor.sdk.occa.report.definition;

/**
 * Controls if an Era is used and the type
 */
public final class DateEraType
{
 /**
  * noEra is 2, not 0, so a zero code means shortEra. Codes outside 0 to 2 throw
  * IndexOutOfBoundsException in from_int.
  */
 static public final int _shortEra = 0;
 static public final int _longEra = 1;
 static public final int _noEra = 2;

 /**
  * The only instances, since the constructor is private, so values from from_int and from_string
  * can be compared with ==.
  */
 public static final DateEraType shortEra   = new DateEraType (_shortEra); // use a short era
 public static final DateEraType longEra    = new DateEraType (_longEra); // use a long era
 public static final DateEraType noEra      = new DateEraType (_noEra); // do not use an era

 private int code = _shortEra;

 /**
  * Private Constructor
  * @param in_value the integer value
  */
 private DateEraType (int	in_value)
 {
  this.code = in_value;
 }

 /**
  * The lookup function to convert an integer to a constant of type DateEraType
  * @param i The input value
  * @return The converted DateEraType type
  */
 static public final DateEraType from_int (int i)
 {
  switch (i)
  {
  case _shortEra: {
   return shortEra;
  }
  case _longEra: {
   return longEra;
  }
  case _noEra: {
   return noEra;
  }
  default: {
   throw new IndexOutOfBoundsException ();
  }
 }
 }

 /**
  * The lookup function to convert a string to  constant of type DateEraType
  * @param in_String The input string
  * @return The converted DateEraType type
  */
 static public final DateEraType from_string (String	in_String)
 {
  // Exact, case-sensitive match that must mirror toString; other strings throw
  // IndexOutOfBoundsException and null throws NullPointerException.
  if (in_String.equals ("ShortEra"))
  {
   return shortEra;
  }
  else if (in_String.equals ("LongEra"))
  {
   return longEra;
  }
  else if (in_String.equals ("NoEra"))
  {
   return noEra;
  }
  else
  {
   throw new IndexOutOfBoundsException ();
  }
 }

 /**
  * The lookup function to convert a DateEraType into a string
  * @return The string form of this DateEraType
  */
 @Override
public String toString ()
 {
  String theString = null;
  switch (code)
  {
  case _shortEra: {
   theString = "ShortEra";
   break;
  }
  case _longEra: {
   theString = "LongEra";
   break;
  }
  case _noEra: {
   theString = "NoEra";
   break;
  }
 }
  return theString;
 }

 /**
  * Returns the numerical value of the DateEraType
  * @return The numerical value
  */
 public int value ()
 {
  return this.code;
 }
}
