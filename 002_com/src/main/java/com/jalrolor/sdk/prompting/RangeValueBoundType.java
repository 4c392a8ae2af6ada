/*
 * Defines a type-safe enumeration of three bound kinds, each a shared instance with a fixed int
 * code and a text form. fromInt maps codes 0 to 2, and from_string maps the texts back to the same
 * instances, so results can be compared with ==.
 */
package com.jalrolor.sdk.prompting;

public final class RangeValueBoundType
{
   private final int intVal;

    public final static int _noBound = 0 ;
    public final static int _exclusive = 1 ;
    public final static int _inclusive = 2 ;

    private RangeValueBoundType (int i)
    {
        intVal = i;
    }

    /**
     * Any code outside 0 to 2, for example 3, throws IndexOutOfBoundsException.
     */
    public static RangeValueBoundType fromInt(int i) throws IndexOutOfBoundsException
    {
        switch(i){
            case _noBound:
            return noBound;
            case _exclusive:
            return exclusive;
            case _inclusive:
            return inclusive;
        }
        throw new IndexOutOfBoundsException();
    }

	/**
	 * Matching is exact and case-sensitive, so "inclusive" throws IndexOutOfBoundsException, and a
	 * null val throws NullPointerException from equals.
	 */
	public static final RangeValueBoundType from_string(String val) throws IndexOutOfBoundsException{
	    if(val.equals("Unbounded"))
	        return noBound;
	    if(val.equals("Exclusive"))
	        return exclusive;
	    if(val.equals("Inclusive"))
	        return inclusive;
	    
	    throw new IndexOutOfBoundsException();
	}

    public int value()
    {
        return intVal;
    }

    /**
     * Yields the same strings that from_string accepts, so toString and from_string round-trip for
     * all three constants.
     */
    public String toString()
    {
        switch(intVal){
            case _noBound:
            return "Unbounded";
            case _exclusive:
            return "Exclusive";
            case _inclusive:
            return "Inclusive";
        }
        return null;
    }
    
 
    /**
     * Because the constructor is private, these three are the only instances, which is what makes
     * reference comparison valid.
     */
    public final static RangeValueBoundType noBound=new RangeValueBoundType(_noBound);
    public final static RangeValueBoundType exclusive=new RangeValueBoundType(_exclusive);
    public final static RangeValueBoundType inclusive=new RangeValueBoundType(_inclusive);

}
