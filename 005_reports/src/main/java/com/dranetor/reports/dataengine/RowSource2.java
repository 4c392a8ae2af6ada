/*
 * Reports row and column counts and whether any rows exist.
 */
package com.dranetor.reports.dataengine;

public abstract interface RowSource2
{
  public abstract int getRowCount();

  public abstract boolean hasRows();

  public abstract int getColumnCount();
}
