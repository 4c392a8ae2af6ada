/*
 * Pairs a ParagraphRenderer with its data interface so that ReportQueryBuilder.addParameterHandle
 * can add the renderer as a query parameter.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.queryengine.ParagraphRenderer;

public class QueryCommandHandle
{
  private final DataInterface dataSource;
  private final ParagraphRenderer command;
  
  public QueryCommandHandle(DataInterface dataSource, ParagraphRenderer command)
  {
    this.dataSource = dataSource;
    this.command = command;
  }
  
  public ParagraphRenderer getCommand()
  {
    return this.command;
  }
}
