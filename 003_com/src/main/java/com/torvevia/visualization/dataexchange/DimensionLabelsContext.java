package com.torvevia.visualization.dataexchange;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;

import java.util.Properties;

/**
 * A DLFilter is the definition of a restriction on a graphic object on a Dimension Labels object (and value).
 */
public class DimensionLabelsContext {

   /** Name or DataValue of the data corresponding to the filter, can be null */
   private Object value_;

   /** level of the value in case of a hierarchy DL */
   private int level_;
   
   /** Local properties of the filter, for example: ISMEMBER_LABEL_KEY */
   private Properties properties_;
   
   /** DimensionLabels corresponding to the filter */
   private DimensionLabels dimensionLabels_;

    /**
     * DimensionLabelsFilter constructor
     * @param val Value.
     * @param level level of the value in case of hierarchical DL.
     * @param props local properties of the filter.
     * @param dl DimensionLabels definition.
     */
    public DimensionLabelsContext(Object val, int level, Properties props, DimensionLabels dl)
    {
        value_ = val;
        level_ = level;
        properties_ = props;
        dimensionLabels_ = dl;
    }

   /**
    * Constructor with only a DimensionLabels.
    * @param dl DimensionLabels definition.
    */
   public DimensionLabelsContext(DimensionLabels dl)
   {
      // Value stays null, level 0 and properties null.
      dimensionLabels_ = dl;
   }

   /**
    * Allows to set defined value of the object
    */
   public void setValue(Object val) {
      value_ = val;
   }

   /**
    * Gives the defined value of the DLFilter object.
    */
   public Object getValue() {
      return value_;
   }

    public int getLevel()
    {
        return level_;
    }
    
    public Properties getProperties()
    {
    	return properties_;
    }
    
   /**
    * Gives the definition of the DimensionLabels object.
    */
   public DimensionLabels getDimensionLabels() {
      return dimensionLabels_;
   }

   /**
    * Overridden equals method
    */
   public boolean equals(Object oThat)
   {
      if (this == oThat)
         return true;

      if (!(oThat instanceof DimensionLabelsContext))
      {
         return false;
      }
      // With no DimensionLabels, two contexts are equal whatever their value, level or properties,
      // and hashCode ignores those in that case.
      if (dimensionLabels_ == null)
         return ((DimensionLabelsContext)oThat).dimensionLabels_ == null;
      // Value is compared with equals, so two equal but distinct value objects make the contexts
      // equal.
      return (value_ == null ? ((DimensionLabelsContext)oThat).value_ == null : value_.equals(((DimensionLabelsContext)oThat).value_)) &&
             level_ == ((DimensionLabelsContext)oThat).level_ &&
      		 dimensionLabels_.equals(((DimensionLabelsContext)oThat).dimensionLabels_) &&
     		 (properties_ == null ? ((DimensionLabelsContext)oThat).properties_ == null : properties_.equals(((DimensionLabelsContext)oThat).properties_));
   }

   /**
    * Overridden hashCode method
    */
   public int hashCode() {
      int result = 23;
      if (dimensionLabels_ == null)
         return result;
      result = HashCodeHelper.hash(result, value_);
      result = HashCodeHelper.hash(result, level_);
      result = HashCodeHelper.hash(result, dimensionLabels_);
      result = HashCodeHelper.hash(result, properties_);
      return result;
   }

   /**
    * Overridden toString method
    * @return String representing the DimensionsLabelFilter
    */
   public String toString() {

      StringBuffer buffer = new StringBuffer();

      buffer.append("DLFilter[");
      // Shows null when the context has no DimensionLabels.
      buffer.append("dl_ = ").append(dimensionLabels_ == null ? null : dimensionLabels_.getId());
      buffer.append(", level_ = ").append(level_);
      buffer.append(", value_ = ").append(value_);
      buffer.append("]");

      return buffer.toString();
   }

}
