/*
 * Holds an immutable pair of int bounds that is compared and hashed by value and converted to and
 * from its XML-bound form by copying the two fields. A shared FULL_RANGE constant is built from
 * the bounds (0, -1).
 */
package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataRange;

public class DataRange implements IXMLDelegator {
    public DataRange(int lower, int upper) {
        lower_ = lower;
        upper_ = upper;
    }
    
    /**
     * Construct the serializable object from the XML data binded object 
     * @param xmlDataRange the XML object to convert
     * @param sh the Helper to store version
     */
    public DataRange(XMLDataRange xmlDataRange,SerializationHelper sh) {
        lower_ = xmlDataRange.m_a_lower;
        upper_ = xmlDataRange.m_a_upper;
    }

    public int getLower() {
        return lower_;
    }

    public int getUpper() {
        return upper_;
    }
    
    public boolean equals(Object oThat){
        if(this == oThat){
            return true;
        }
        if(!(oThat instanceof DataRange)){
            return false;  
        }          
        // Two ranges are equal only when both bounds match, so new DataRange(2, 5) equals another
        // new DataRange(2, 5) but not DataRange(2, 6).
        return (lower_ == ((DataRange)oThat).lower_) && (upper_ == ((DataRange)oThat).upper_);
    }
    
    public int hashCode(){
        // Uses the same two fields as equals, seeded with 23, so equal ranges always give equal
        // hash codes.
        int result=23;

        result=HashCodeHelper.hash(result,lower_);
        result=HashCodeHelper.hash(result,upper_);
        return result;
    }
    
    public String toString(){
        StringBuffer buffer=new StringBuffer();

        buffer.append("DataRange[");
        buffer.append("lower_ = " + lower_);
        buffer.append(", upper_ = " + upper_);
        buffer.append("]");
        return buffer.toString();
    }
    
	/**
	 * Get the delegated object for the serialization. This must be an DataBinding object
	 */
	public Object getXMLDelegate() {
		// The XML constructor reads these same two fields back, so a range converted to XML and
		// back is equal to the original.
		XMLDataRange xmlDataRange = new XMLDataRange();
		xmlDataRange.m_a_lower = lower_;
		xmlDataRange.m_a_upper = upper_;
		return xmlDataRange;
	}
    /**
     * Because equality is by value, any DataRange(0, -1) equals this constant.
     */
    public static final DataRange FULL_RANGE = new DataRange(0, -1);

    private final int lower_;
    private final int upper_;
}
