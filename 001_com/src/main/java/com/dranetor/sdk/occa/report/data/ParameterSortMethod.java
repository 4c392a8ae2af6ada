package com.dranetor.sdk.occa.report.data;

/**
 * This enum is used to specify how a parameter field's range values are sorted.
 * 
 */
 public final class ParameterSortMethod
 {
   /// <summary>
   /// Sort values based on the underlying value of the range value.
   /// </summary>
   public static final int _basedOnValue = 0;
   /// <summary>
   /// Sort the values based the description of the range value.
   /// </summary>
   public static final int _basedOnDescription = 1;
   /**
    * The two instances are the only ones ever created, so callers may compare them with == as well
    * as by value().
    */
   public static final ParameterSortMethod basedOnValue = new ParameterSortMethod( _basedOnValue);
   public static final ParameterSortMethod basedOnDescription = new ParameterSortMethod( _basedOnDescription);
   /**
    * Construct a ParameterSortMethod object based on an integer value.
    */
   private ParameterSortMethod( int _code) { this.code = _code; }
   /**
    * This default is overwritten by the constructor; an instance never keeps it.
    */
   private int code = _basedOnValue;
   public int value() { return code; }
   /**
    * Returns null only for a code outside the two constants, which the private constructor never
    * receives.
    */
   public String toString()
   {
     if( code ==  _basedOnValue)
       return "BasedOnValue";
     else if( code ==  _basedOnDescription)
       return "BasedOnDescription";
     else
       return null;
   }
   /**
    * Return the enumeration object for the passed-in string.
    */
   public static final ParameterSortMethod from_string( String str)
   {
     // Matching is exact and case-sensitive and throws NullPointerException on null; any other
     // text throws IndexOutOfBoundsException.
     if( str.equals( "BasedOnValue"))
        return basedOnValue;
     else if( str.equals( "BasedOnDescription"))
        return basedOnDescription;
     else
        throw new IndexOutOfBoundsException();
   }
   /**
    * Returns the enumeration object for the passed-in integer.
    */
   public static final ParameterSortMethod from_int( int val)
   {
     // Any int other than 0 or 1 falls through to the throw below.
     switch( val)
     {
       case _basedOnValue :
         return basedOnValue;
       case _basedOnDescription :
         return basedOnDescription;
     }
     throw new IndexOutOfBoundsException();
   }
}
