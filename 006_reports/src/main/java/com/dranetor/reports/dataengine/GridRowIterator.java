package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ChangeContext;

/**
 * Iterates over the rows of a layout element.
 */
public interface GridRowIterator extends ChangeContext
{
   // is this iterator complete for the section ?
   boolean isComplete() throws DataEngineException;
}
