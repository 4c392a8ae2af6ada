/*
 * Extends IValue with lower and upper bounds held as strings, each paired with its own
 * RangeValueBoundType, so the type of each end of the range is set separately.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IRangeValue extends IValue
{
  public abstract String getLowerBound();
 
  public abstract void setLowerBound(String lowerBound);
 
  public abstract String getUpperBound();
 
  public abstract void setUpperBound(String upperBound);
 
  public abstract RangeValueBoundType getUpperBoundType();
 
  public abstract void setUpperBoundType(RangeValueBoundType upperBoundType);
 
  public abstract RangeValueBoundType getLowerBoundType();
 
  public abstract void setLowerBoundType(RangeValueBoundType lowerBoundType);
}
