/*
 * Contract for a record source that extends ReportObjectSource. It adds lookups of contained
 * objects by page key, description path or name, grouping and enabled state, a view filtered by a
 * subreport, and per-object renderer, field options and activity. Every method except
 * getParameterSource may throw DataEngineException.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.reportdefinition.FormattedObjectRenderer;
import com.dranetor.reports.reportdefinition.PositionedObject;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ReportSections;
import com.dranetor.reports.reportdefinition.SubreportObject;

public abstract interface RecordSource extends ReportObjectSource
{
  public abstract ReportSections getReportObjects()
    throws DataEngineException;

  public abstract boolean isGrouped()
    throws DataEngineException;

  public abstract boolean isEnabled()
    throws DataEngineException;

  public abstract boolean containsObject(PageKey key)
    throws DataEngineException;

  public abstract boolean containsDescription(IntPath path)
    throws DataEngineException;

  public abstract boolean containsName(String name)
    throws DataEngineException;

  public abstract void setState(PageBreak pageBreak)
    throws DataEngineException;

  public abstract RecordSource withFilter(SubreportObject subreport)
    throws DataEngineException;

  public abstract FormattedObjectRenderer getRenderer(ReportObject2 object)
    throws DataEngineException;

  public abstract PositionedObject getFieldOptions(ReportObject2 object)
    throws DataEngineException;

  public abstract boolean isFieldActive(ReportObject2 object)
    throws DataEngineException;

  /**
   * Gives the parameter values as a RowSource; unlike the other methods it declares no checked
   * exception.
   */
  public abstract RowSource getParameterSource();
}
