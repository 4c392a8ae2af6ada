/*
 * Models the seven sort orders for a parameter field's range values as singleton objects of a
 * final class with a private constructor. Each object pairs an int code from 0 to 6 with a string
 * name. value() and toString() turn an object into its code or name, while from_int and
 * from_string turn a code or name back into the shared singleton. An unknown code or name throws
 * IndexOutOfBoundsException instead of returning null.
 */
package com.dranetor.sdk.occa.report.data;

/**
 * This enum is used to specify the sorting order of a parameter field's range values
 * 
 */
 public final class ParameterSortOrder
 {
   /**
    * Use no sort order.
    */
   public static final int _noSort = 0;
   /**
    * Use alphabetical ascending.
    */
   public static final int _alphabeticalAscending = 1;
   /**
    * Use alphabetical descending.
    */
   public static final int _alphabeticalDescending = 2;
   /**
    * Use numerical ascending.
    */
   public static final int _numericalAscending = 3;
   /**
    * Use numerical descending.
    */
   public static final int _numericalDescending = 4;
   /**
    * Use date time ascending.
    */
   public static final int _datetimeAscending = 5;
   /**
    * Use date time descending.
    */
   public static final int _datetimeDescending = 6;
      
   /**
    * Each constant is built once when the class loads, and the constructor is private, so these
    * seven are the only instances and == between them is reliable.
    */
   public static final ParameterSortOrder noSort = new ParameterSortOrder( _noSort);
   public static final ParameterSortOrder alphabeticalAscending = new ParameterSortOrder( _alphabeticalAscending);
   public static final ParameterSortOrder alphabeticalDescending = new ParameterSortOrder( _alphabeticalDescending);
   public static final ParameterSortOrder numericalAscending = new ParameterSortOrder( _numericalAscending);
   public static final ParameterSortOrder numericalDescending = new ParameterSortOrder( _numericalDescending);
   public static final ParameterSortOrder datetimeAscending = new ParameterSortOrder( _datetimeAscending);
   public static final ParameterSortOrder datetimeDescending = new ParameterSortOrder( _datetimeDescending);
   /**
    * Construct a ParameterSortOrder object based on an integer value.
    */
   private ParameterSortOrder( int _code) { this.code = _code; }
   /**
    * This initializer runs before the constructor body, which then overwrites the default with the
    * passed code, so every instance keeps the code it was built with.
    */
   private int code = _noSort;
   public int value() { return code; }
   /**
    * These names must match the ones in from_string exactly for a round trip to work; for example
    * datetimeAscending gives "DateTimeAscending", which maps back to datetimeAscending.
    */
   public String toString()
   {
     if( code ==  _noSort)
       return "NoSort";
     else if( code ==  _alphabeticalAscending)
       return "AlphabeticalAscending";
     else if( code ==  _alphabeticalDescending)
       return "AlphabeticalDescending";
     else if( code ==  _numericalAscending)
       return "NumericalAscending";
     else if( code ==  _numericalDescending)
       return "NumericalDescending";
     else if( code ==  _datetimeAscending)
       return "DateTimeAscending";
     else if( code ==  _datetimeDescending)
       return "DateTimeDescending";
     else
       return null;
   }
   /**
    * Return the enumeration object for the passed-in string.
    */
   public static final ParameterSortOrder from_string( String str)
   {
     // Matching uses case-sensitive equals, so "nosort" falls through to the exception, and a null
     // str throws NullPointerException at the first comparison.
     if( str.equals( "NoSort"))
        return noSort;
     else if( str.equals( "AlphabeticalAscending"))
        return alphabeticalAscending;
     else if( str.equals( "AlphabeticalDescending"))
        return alphabeticalDescending;
     else if( str.equals( "NumericalAscending"))
        return numericalAscending;
     else if( str.equals( "NumericalDescending"))
        return numericalDescending;
     else if( str.equals( "DateTimeAscending"))
        return datetimeAscending;
     else if( str.equals( "DateTimeDescending"))
        return datetimeDescending;
     else
        throw new IndexOutOfBoundsException();
   }
   /**
    * Returns the enumeration object for the passed-in integer.
    */
   public static final ParameterSortOrder from_int( int val)
   {
     // Codes 0 through 6 map to their singletons; for example from_int(4) returns
     // numericalDescending, while 7 or -1 leave the switch.
     switch( val)
     {
       case _noSort :
         return noSort;
       case _alphabeticalAscending :
         return alphabeticalAscending;
       case _alphabeticalDescending :
         return alphabeticalDescending;
       case _numericalAscending :
         return numericalAscending;
       case _numericalDescending :
         return numericalDescending;
       case _datetimeAscending :
         return datetimeAscending;
       case _datetimeDescending :
         return datetimeDescending;
     }
     throw new java.lang.IndexOutOfBoundsException();
   }
}
