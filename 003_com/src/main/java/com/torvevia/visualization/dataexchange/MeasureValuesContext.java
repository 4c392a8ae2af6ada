package com.torvevia.visualization.dataexchange;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;

import java.util.ArrayList;

/**
 * A MVFilter is the definition of a restriction on a graphic object on a Measure Values object and value.
 */
public class MeasureValuesContext {

    // 1.7E308 marks an unset value; a max value other than it makes the context a range
    private double   value_=1.7E308;
    private double   maxvalue_=1.7E308;
    private boolean  inclusive_;
    private MeasureValues measureValues_;
    private ArrayList gcCalcList_;

    public MeasureValuesContext(double val, double maxval, boolean inclusive, MeasureValues mes, GraphicContextCalculation[] calcValuesList) {
        value_ = val;
        maxvalue_ = maxval;
        measureValues_ = mes;
        inclusive_ = inclusive;
        // A null calculation array leaves the list unset, which equals compares differently from
        // an empty list.
        if (calcValuesList!=null)
        {
			for(int i = 0; i < calcValuesList.length; i++){
				addGCCalculation(calcValuesList[i]);
			}
        }
    }

    public MeasureValuesContext(double val, MeasureValues mes, GraphicContextCalculation[] calcValuesList) {
        // Passing the 1.7E308 marker as max value makes this a single value, not a range.
        this(val, 1.7E308, false, mes, calcValuesList);
    }

    /**
     * @return gcCalcList_, created on first use.
     */
    private ArrayList getGCCalculationList() {
        // The list is created lazily, so calling remove on a context with no calculations creates
        // an empty list and changes equals.
        if ( gcCalcList_ == null )
            gcCalcList_ = new ArrayList();
        return gcCalcList_;
    }
    
   /**
    * @param mes MeasureValues corresponding to the filter.
    */
   public MeasureValuesContext(MeasureValues mes)
   {
      measureValues_ = mes;
   }
 
    /**
     * Allows to set defined value of the object
     */
    public void setValue(double val) {
        value_ = val;
    }

    /**
     * Gives the defined value of the MVFilter object.
     */
    public double getValue() {
        return value_;
    }
    
    /**
     * Allows to set defined max value of the object
     * @param val max value.
     * @param inclusive include begin and end.
     */
    public void setMaxValue(double val, boolean inclusive) {
    	maxvalue_ = val;
    	inclusive_ = inclusive;
    }

    /**
     * Gives the defined max value of the MVFilter object.
     */
    public double getMaxValue() {
        return maxvalue_;
    }
    
    /**
     * true if it is a range.
     */
    public boolean isRange() {
        // The unset marker is compared with !=, so a genuine max value of exactly 1.7E308 is read
        // as no range.
        return (maxvalue_ != 1.7E308 ? true : false);
    }
    
    /**
     * true if the range is inclusive.
     */
    public boolean isInclusive() {
        return inclusive_;
    }
    
    /**
     * Gives the definition of the MeasureValues object.
     */
    public MeasureValues getMeasureValues() {
        return measureValues_;
    }

    /**
     * Overridden equals method
     */
    public boolean equals(Object oThat){
        if ( this == oThat )
            return true;
        if ( !(oThat instanceof MeasureValuesContext) )
            return false;

        MeasureValuesContext mvc = (MeasureValuesContext)oThat;

        // With no MeasureValues, two contexts are equal whatever their values, and hashCode then
        // ignores those values as well.
        if (measureValues_ == null)
            return (mvc.measureValues_ == null );
        else       
        	return Double.doubleToLongBits(value_) == Double.doubleToLongBits(mvc.value_) 
        		&& isRange() ==  mvc.isRange() 
        		&& Double.doubleToLongBits(maxvalue_) == Double.doubleToLongBits(mvc.maxvalue_) 
        		&& measureValues_.equals(mvc.measureValues_) 
        		&& (gcCalcList_ == null ? mvc.gcCalcList_ == null : gcCalcList_.equals(mvc.gcCalcList_));
    }    
	
    public boolean addGCCalculation(GraphicContextCalculation value)
    {
        return getGCCalculationList().add(value);
    }
    
    public boolean removeGCCalculation(GraphicContextCalculation value)
    {
        return getGCCalculationList().remove(value);
    }
    
    public GraphicContextCalculation[] getGCCalculations()
    {
        if ( gcCalcList_ == null )
            return new GraphicContextCalculation[0];
        
        return (GraphicContextCalculation[])(gcCalcList_.toArray(new GraphicContextCalculation[0]));
    }

    /**
     * Overridden hashCode method
     */
    public int hashCode() {
    	int result = 23;
    	if (measureValues_ == null)
    		return result;
    	result = HashCodeHelper.hash(result, value_);
    	result = HashCodeHelper.hash(result, maxvalue_);
    	result = HashCodeHelper.hash(result, measureValues_);
    	result = HashCodeHelper.hash(result, gcCalcList_);
        return result;
    }

   /**
    * Overridden toString method
    * @return String representing the MeasureValuesFilter
    */
   public String toString() {

      StringBuffer buffer = new StringBuffer();

      buffer.append("MVFilter[");
      // Shows null when the context has no MeasureValues.
      buffer.append("mv_ = ").append(measureValues_ == null ? null : measureValues_.getId());
      buffer.append(", value_ = ").append(value_);
      if ( maxvalue_ != 1.7E308 )
	      buffer.append(", maxvalue_ = ").append(maxvalue_);
      if ( gcCalcList_ != null )
	      buffer.append(", gcCalcList_= ").append(gcCalcList_);
      buffer.append("]");

      return buffer.toString();
   }
}
