package com.dranetor.sdk.occa.report.data;

/**
 * This enum is used to specify the kind of values a parameter field currently has.
 * 
 */
 public final class ParameterValueRangeKind
 {
   /**
    * Codes 0 to 2; from_int rejects any other value.
    */
   public static final int _range = 0;
   public static final int _discrete = 1;
   public static final int _discreteAndRange = 2;
   /**
    * The only three instances; identity comparison is reliable because the constructor is private.
    */
   public static final ParameterValueRangeKind range = new ParameterValueRangeKind( _range);
   public static final ParameterValueRangeKind discrete = new ParameterValueRangeKind( _discrete);
   public static final ParameterValueRangeKind discreteAndRange = new ParameterValueRangeKind( _discreteAndRange);
   /**
    * Construct a ParameterValueRangeKind object based on an integer value.
    */
   private ParameterValueRangeKind( int _code) { this.code = _code; }
   private int code = _range;
   public int value() { return code; }
   public String toString()
   {
     // Returns null only for an unknown code, which cannot occur through the shared instances.
     if( code ==  _range)
       return "Range";
     else if( code ==  _discrete)
       return "Discrete";
     else if( code ==  _discreteAndRange)
       return "DiscreteAndRange";
     else
       return null;
   }
   /**
    * Return the enumeration object for the passed-in string.
    */
   public static final ParameterValueRangeKind from_string( String str)
   {
     // Case-sensitive; "range" in lower case is rejected with IndexOutOfBoundsException, and null
     // throws NullPointerException.
     if( str.equals( "Range"))
        return range;
     else if( str.equals( "Discrete"))
        return discrete;
     else if( str.equals( "DiscreteAndRange"))
        return discreteAndRange;
     else
        throw new IndexOutOfBoundsException();
   }
   /**
    * Returns the enumeration object for the passed-in integer.
    */
   public static final ParameterValueRangeKind from_int( int val)
   {
     switch( val)
     {
       case _range :
         return range;
       case _discrete :
         return discrete;
       case _discreteAndRange :
         return discreteAndRange;
     }
     throw new java.lang.IndexOutOfBoundsException();
   }
}
