/*
 * Holds one immutable calculated result attached to a graphic context: a calculation type code,
 * its numeric value and a preformatted text form. The type codes defined below are not checked, so
 * any int is stored as given. equals, hashCode and toString all use the same three fields.
 */
package com.torvevia.visualization.dataexchange;

import com.torvevia.visualization.common.internal.HashCodeHelper;

/**
 * GraphicContext Calculation type class
 */
public class GraphicContextCalculation 
{
    /** unknown type*/
    public static final int UNKNOWN = 0;
    /** SUM type*/
    public static final int SUM = 1;
    /** Percentage type*/
    public static final int PERCENTAGE = 7;
    /** MEDIAN type*/
    public static final int MEDIAN = 9;
    /** FIRST_QUARTILE type*/
    public static final int FIRST_QUARTILE = 10;
    /** THIRD_QUARTILE type*/
    public static final int THIRD_QUARTILE = 11;
    
    private final int calculatedType_;

    private final double calculatedValue_;
    
    private final String formattedValue_;

    /**
     * Constructor
     */
    public GraphicContextCalculation(int calculatedType, double calculatedValue, String formattedValue)
    {      
        calculatedType_ = calculatedType;
        calculatedValue_ = calculatedValue;
        formattedValue_ = formattedValue;
    } 
    
    /**
     * Retrieve the calculationType
     * @return int
     */
    public int getCalculatedType()
    {
        return calculatedType_;
    }
    
    /**
     * Retrieve the calculatedValue
     */
    public double getCalculatedValue()
    {
        return calculatedValue_;
    }
    
    /**
     * Retrieve the formattedValue
     */
    public String getFormattedValue()
    {
        return formattedValue_;
    }
    
    
    /**
     * Overriden equal method
     */
    public boolean equals(Object oThat) 
    {
        if ( this == oThat ) 
            return true;
        if ( !(oThat instanceof GraphicContextCalculation) ) 
            return false;

        // Values are compared by their bit patterns, so NaN equals NaN while 0.0 and -0.0 differ;
        // the formatted text may be null on both sides.
        return calculatedType_ == ((GraphicContextCalculation)oThat).calculatedType_
            && Double.doubleToLongBits(calculatedValue_) == Double.doubleToLongBits(((GraphicContextCalculation)oThat).calculatedValue_)
            && (formattedValue_ == null ? ((GraphicContextCalculation)oThat).formattedValue_ == null : formattedValue_.equals(((GraphicContextCalculation)oThat).formattedValue_));
    }

    /**
     * Overriden hascode method
     */
    public int hashCode() 
    {
        // Folds the same three fields that equals compares into a running hash seeded with 23, in
        // a fixed order.
        int result = 23;
        result = HashCodeHelper.hash(result, calculatedType_);
        result = HashCodeHelper.hash(result, calculatedValue_);
        result = HashCodeHelper.hash(result, formattedValue_);
        
        return result;
    }
    
	/**
	 * Overridden toString method
	 */
	public String toString() 
	{
		StringBuffer buffer = new StringBuffer();
		
		// Prints the raw type code, not a name; for example, type 7 with value 0.5 and text 50%
		// gives GCCalc[type_ = 7, value_ = 0.5, fvalue_ = 50%].
		buffer.append("GCCalc[");		
		buffer.append("type_ = ").append(calculatedType_);
		buffer.append(", value_ = ").append(calculatedValue_);
		buffer.append(", fvalue_ = ").append(formattedValue_);
		buffer.append("]");
		
		return buffer.toString();
	}
}
