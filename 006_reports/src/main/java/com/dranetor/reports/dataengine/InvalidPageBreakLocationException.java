/*
 * Signals an invalid page break location, using the data engine's message resources.
 */
package com.dranetor.reports.dataengine;

public class InvalidPageBreakLocationException extends DataEngineException
{
  public InvalidPageBreakLocationException()
  {
    super(DataEngineResources.getFactory(), "InvalidPageBreakLocation");
  }
}
