package com.renrotor.prompting.objectmodel.common;

/**
 * A value given as a lower and an upper bound, each a string with its own RangeValueBoundType and
 * display value, plus a flag for member values.
 */
public abstract interface IRangeValue
  extends IValue
{
  public abstract String getLowerBound();
  
  public abstract void setLowerBound(String lowerBound);
  
  public abstract String getUpperBound();
  
  public abstract void setUpperBound(String upperBound);
  
  public abstract RangeValueBoundType getUpperBoundType();
  
  public abstract void setUpperBoundType(RangeValueBoundType upperBoundType);
  
  public abstract RangeValueBoundType getLowerBoundType();
  
  public abstract void setLowerBoundType(RangeValueBoundType lowerBoundType);
  
  public abstract String getLowerBoundDisplayValue();
  
  public abstract void setLowerBoundDisplayValue(String lowerBoundDisplayValue);
  
  public abstract String getUpperBoundDisplayValue();
  
  public abstract void setUpperBoundDisplayValue(String upperBoundDisplayValue);
  
  public abstract boolean getIsMemberValue();
  
  public abstract void setIsMemberValue(boolean isMemberValue);
}
