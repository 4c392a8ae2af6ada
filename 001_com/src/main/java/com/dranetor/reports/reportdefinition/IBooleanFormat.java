/*
 * Read-only access to how a boolean value is output.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.BooleanOutputType;

public abstract interface IBooleanFormat
{
  public abstract BooleanOutputType getOutputType();
}
