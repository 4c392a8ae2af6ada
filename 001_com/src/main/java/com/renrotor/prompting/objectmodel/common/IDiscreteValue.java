/*
 * Extends IValue with a single string value, an "all" state, a display string and a member flag.
 * DiscreteValue's hasContent compares against any implementation through these getters.
 */
package com.renrotor.prompting.objectmodel.common;

public abstract interface IDiscreteValue
  extends IValue
{
  public abstract String getValue();
  
  public abstract void setValue(String value);
  
  public abstract boolean getIsAll();
  
  public abstract void setIsAll();
  
  public abstract String getDisplayValue();
  
  public abstract boolean getIsMember();
}
