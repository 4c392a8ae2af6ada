/*
 * Adds a single string value to the null flag that IValue provides.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IDiscreteValue extends IValue
{
  public abstract String getValue();
 
  public abstract void setValue(String value);
}
