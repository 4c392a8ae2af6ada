/*
 * Data stream that hands out cross-tab totalling grids, caching one per owning report object.
 * getTotal finds the element for a cross-tab and returns its cached grid if one exists. Otherwise
 * it builds the grid from the page's grid source, caches it and attaches it to the element.
 * Creating a grid, resetting the stream or raising the format version marks the stream dirty.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.cache.GridCacheFactory;

class CrossTabGridStream
extends DataStream {
    private static final String STREAM_NAME = "CrossTabGridStream";
    static final int NO_INDEX = -1;

    public CrossTabGridStream(ReportDocument reportDocument) {
        super(reportDocument);
        this.gridCache = GridCacheFactory.create(reportDocument.getReportDefinition());
    }

    /**
     * Passes the cell through to the grid cache created in the constructor.
     */
    void setListener(GridCell gridCell) {
        this.gridCache.setListener(gridCell);
    }

    @Override
    public void reset() {
        super.reset();
        this.dirty = true;
    }

    @Override
    protected String getStreamName() {
        return STREAM_NAME;
    }

    /**
     * n is an absolute index, made relative to the grid source by subtracting getBaseIndex before
     * createGrid. A null grid is not cached, so a later call tries again, but it is still set on
     * the element and marks the stream dirty. A TotallerException is rethrown wrapped in a
     * DataEngineException.
     */
    public Grid getTotal(PageFormulaContext pageFormulaContext, int n, CrossTabObject crossTabObject, DataProcessor2 dataProcessor2) throws DataEngineException {
        Object pending = null;
        try {
            DataElement dataElement = this.getElementTable().find(pageFormulaContext, crossTabObject);
            ReportObjectKey reportObjectKey = dataElement.getOwner();
            Grid grid = this.gridCache.get(reportObjectKey);
            if (grid == null) {
                GridSource gridSource = pageFormulaContext.getReportContext();
                grid = gridSource.createGrid(n - gridSource.getBaseIndex(), crossTabObject, dataProcessor2);
                if (grid != null) {
                    this.gridCache.put(reportObjectKey, grid, -1, -1);
                }
                ((GridCursor)dataElement).setGrid(grid);
                this.dirty = true;
            }
            return grid;
        }
        catch (TotallerException totallerException) {
            throw new DataEngineException(totallerException);
        }
    }

    @Override
    protected void ensureMinimumSize() throws TotallerException {
        super.ensureMinimumSize();
        // Raises a version below 2816 to 2816 and passes it to the cache. A version already at or
        // above 2816 is left alone.
        if (this.formatVersion < 2816) {
            this.formatVersion = 2816;
            this.gridCache.setVersion(this.formatVersion);
            this.dirty = true;
        }
    }
}
