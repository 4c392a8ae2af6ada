/*
 * Base prompt value, exposing only a settable null flag.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IValue
{
  public abstract boolean getIsNull();
 
  public abstract void setIsNull(boolean isNull);
}
