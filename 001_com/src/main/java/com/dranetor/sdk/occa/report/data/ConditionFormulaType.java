/*
 * Abstract base whose value() returns -1 unless a subclass overrides it.
 */
package com.dranetor.sdk.occa.report.data;

public abstract class ConditionFormulaType
{
  //
  // Override these
  //
  public int value()
  {
    return -1;
  }
}
