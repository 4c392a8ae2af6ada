package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.IHandleDataRequest;

/**
 * A data processor over the records of a grid (cross-tab, value grid): it steps through them
 * one by one and is itself the current row the grid's totallers read.
 */
public interface IGridDataProcessor extends IHandleDataRequest
{
    boolean nextRecord() throws DataEngineException;
}
