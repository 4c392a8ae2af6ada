/*
 * Read interface for a grid-like renderer: counts, spans and its own row and column position, plus
 * cell values. Values come either wrapped in a RenderResult, with the row and column they belong
 * to, or directly through getValueAt.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.Value;

public abstract interface FormattedObjectRenderer
{
  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract int getRowSpan();

  public abstract int getColumnSpan();

  public abstract int getRowIndex();

  public abstract int getColumnIndex();

  public abstract RenderResult render(int paramInt1, int paramInt2);

  public abstract RenderResult renderSpan(int paramInt1, int paramInt2);

  public abstract Value getValueAt(int paramInt1, int paramInt2, int paramInt3);

  /**
   * Immutable value holder with public final fields and no index checks.
   */
  public static final class RenderResult
  {
    public final Value value;
    public final int rowIndex;
    public final int columnIndex;

    public RenderResult(Value value, int rowIndex, int columnIndex)
    {
      this.value = value;
      this.rowIndex = rowIndex;
      this.columnIndex = columnIndex;
    }
  }
}
