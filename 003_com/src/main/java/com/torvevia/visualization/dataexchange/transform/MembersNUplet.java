/*
 * Builds a key from the values of a tuple of dimension members, with the matching dimension labels
 * kept in a parallel array so a value can be looked up by its label. The constructors drop the
 * pivot member, append a pivot value after all members, or hold the pivot value alone. Equality
 * and hash use only the values, in order, so instances serve as map and set keys that group rows
 * and columns by member values.
 */
package com.torvevia.visualization.dataexchange.transform;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;

class MembersNUplet {

    private final Object [] valueList_;
    private final DimensionLabels[] dlList_;

    public MembersNUplet(IMember[] fullMemberList, int pivotIndex, AnalysisAxis axis) {
        // pivotIndex is a position in fullMemberList, not a dimension index, and must lie within
        // it; the other members are copied in order, so members [a, p, b] with pivotIndex 1 give
        // values [a, b].
        valueList_ = new Object [fullMemberList.length-1];      // we fill all the uplet except the pivot dimension which will be changed
        dlList_ = new DimensionLabels [fullMemberList.length-1];      // we fill all the uplet except the pivot dimension which will be changed

        int j=0;
        for (int i=0; i<fullMemberList.length; i++) {
            if(i!=pivotIndex){
                valueList_[j] = fullMemberList[i].getArrayValueImpl();
                // The label comes from the axis by the member's own dimension index, so dlList_[j]
                // pairs with valueList_[j].
                dlList_[j] = axis.getDimensionLabelsList()[fullMemberList[i].getDimensionIndex()];
                j++;
            }
        }
    }

    public MembersNUplet(IMember[] fullMemberList,  Object value, DimensionLabels pivotDimension, AnalysisAxis axis) {
        // Example: members [a, b] with value v give values [a, b, v], and labels for a, b followed
        // by pivotDimension.
        valueList_ = new Object [fullMemberList.length+1];      // all the members followed by the pivot value
        dlList_ = new DimensionLabels [fullMemberList.length+1];      // all the dimensions followed by the pivot dimension

        for (int i=0; i<fullMemberList.length; i++) {
            valueList_[i] = fullMemberList[i].getArrayValueImpl();
            dlList_[i] = axis.getDimensionLabelsList()[fullMemberList[i].getDimensionIndex()];
        }
        valueList_[fullMemberList.length] = value;
        dlList_[fullMemberList.length] = pivotDimension;
    }

    public MembersNUplet(Object value, DimensionLabels pivotDimension) {
        valueList_ = new Object[1];
        dlList_ = new DimensionLabels[1];
        valueList_[0] = value;
        dlList_[0] = pivotDimension;
    }

    public Object[] getValues() {
        return valueList_;
    }

    public DimensionLabels[] getDimensionLabels() {
        return dlList_;
    }

    /**
     * Get the value of the dimension labels
     */
    public Object getValue(DimensionLabels dl) {
        // Linear scan; the first matching label wins, and null is returned when the label is not
        // held.
        for (int i=0; i<dlList_.length; i++) {
            if (dlList_[i].equals(dl)) {
                return valueList_[i];
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat) {
        // Labels are ignored: two n-uplets with the same values in the same order are equal.
        // Values must be non-null, since equals is called on each one.
        if (this==oThat) return true;
        if (!(oThat instanceof MembersNUplet)) return false;
        MembersNUplet that = (MembersNUplet) oThat;
        if(valueList_.length!=that.valueList_.length){
            return false;
        }
        for(int i = 0;i< valueList_.length;i++)
        {
            if(!valueList_[i].equals(that.valueList_[i]) ) return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Folds each value in order from seed 23, using the same field as equals so that equal
        // keys hash alike.
        int result =23;
        for(int i = 0;i< valueList_.length;i++){
            result = HashCodeHelper.hash(result, valueList_[i]);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MembersNUplet[");
        if (valueList_ == null) {
            buffer.append("memberList_ = ").append("null");
        }
        else {
            buffer.append("memberList_ = ");
            for (int i=0; i<valueList_.length; i++) {
                buffer.append(valueList_[i]+", ");
            }
        }
        buffer.append("]");
        return buffer.toString();
    }

}
