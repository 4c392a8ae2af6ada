/*
 * Declares a range value: upper and lower bounds as strings, each with its own bound type.
 */
package com.dranetor.sdk.prompting;

public interface IRangeValue extends IValue {
   String getUpperBound();
   void setUpperBound(String bound);

   String getLowerBound();
   void setLowerBound(String bound);

   RangeValueBoundType getUpperBoundType();
   void setUpperBoundType(RangeValueBoundType type);

   RangeValueBoundType getLowerBoundType();
   void setLowerBoundType(RangeValueBoundType type);
}
