/*
 * Declares two conversions: one returns a plain Object and one returns an ILOVDataSource.
 */
package com.renrotor.lov;

public abstract interface ILOVConvertor
{
  public abstract Object toXILOVDataSource();
  
  public abstract ILOVDataSource toXIILOVDataSource();
}
