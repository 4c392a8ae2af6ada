/*
 * Base contract for a report object source: its owning PageKey, description path, name, title and
 * definition; every getter except getOwner may throw DataEngineException.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.reportdefinition.ObjectSource;

public abstract interface ReportObjectSource
{
  public abstract PageKey getOwner();

  public abstract IntPath getDescription()
    throws DataEngineException;

  public abstract String getName()
    throws DataEngineException;

  public abstract String getTitle()
    throws DataEngineException;

  public abstract ObjectSource getDefinition()
    throws DataEngineException;
}
