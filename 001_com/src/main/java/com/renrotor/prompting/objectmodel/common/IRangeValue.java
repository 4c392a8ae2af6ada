package com.renrotor.prompting.objectmodel.common;

/**
 * A value given as a lower and an upper bound, each a string with its own RangeValueBoundType.
 */
public abstract interface IRangeValue
  extends IValue
{
  public abstract String getLowerBound();
  
  public abstract void setLowerBound(String paramString);
  
  public abstract String getUpperBound();
  
  public abstract void setUpperBound(String paramString);
  
  public abstract RangeValueBoundType getUpperBoundType();
  
  public abstract void setUpperBoundType(RangeValueBoundType paramRangeValueBoundType);
  
  public abstract RangeValueBoundType getLowerBoundType();
  
  public abstract void setLowerBoundType(RangeValueBoundType paramRangeValueBoundType);
}
