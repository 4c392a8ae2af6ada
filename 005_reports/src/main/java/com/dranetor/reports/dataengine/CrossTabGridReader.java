package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.GridLayout;
import com.dranetor.reports.totaller.summary.TotallerFactory;

/**
 * <p>
 * The CrossTabGridReader manages the CrossTab grids which are 
 * associated with a particular ReportDocument.
 * 
 */
class CrossTabGridReader extends GridLoader {

	private static final String STREAM_NAME = "CrossTabGridStream";

    public CrossTabGridReader(ReportDocument2 pReportDocument) {
        super(pReportDocument);
        // Each reader creates its own totaller for the document's report definition, and that
        // totaller caches the grids.
        gridData = TotallerFactory.createTotaller(pReportDocument.getReportDefinition());
    }

    
    void setGridLayout(GridLayout gridLayout) {
        gridData.setGridLayout(gridLayout);
    }

    /**
     * Marks the grid data as dirty.
     */
    public void release() {
    	super.release();
    	// The grid data counts as changed after any release.
    	this.dirty = true;
    }    

    /**
     * Return the external name of the associated stream.
     */
    protected String getGridName() {
    	return STREAM_NAME;
    }

    /**
     * Read a grid corresponding to the specified CrossTabObject.
     */
    public CrossTabGrid readGrid(RecordCursor pRecordCursor, int pPhysicalIndex, 
    		CrossTabObject pCrosstab, DataStream pStream) 
    	throws DataEngineException {
        try {
	        CrossTabGrid result = null;
	        DataFieldBase field = 
	        	getGridSchema().findField(pRecordCursor, pCrosstab);
	        DataKey dataKey = field.getOwner();
	        // check whether we already have a grid for this key
	        result = gridData.get(dataKey); 
	        if (result == null) {
	            DataSource dataSource = pRecordCursor.getEngine();
	            // The index is relative to the engine's base: a physical index of 7 with a base of
	            // 5 gives 2.
	            result = dataSource.createTotallerGridNoState(
	                    pPhysicalIndex - dataSource.getBaseIndex(), pCrosstab, pStream);
	            // Only a non-null grid is cached, so a null result is tried again on the next
	            // call.
	            if (result != null) {
	                gridData.put(dataKey, result, -1, Integer.MAX_VALUE);
	            }
	            // The field must be a SummaryHolder. It receives the new grid, even a null one,
	            // and the data is marked dirty.
	            SummaryHolder holder = (SummaryHolder)field;
	            holder.setTotaller(result);
	            this.dirty = true;
	        }
	        return result;
        }
        catch (com.dranetor.reports.totaller.TotallerException ex) {
            // Totaller failures are rethrown as DataEngineException.
            throw new DataEngineException(ex);
        }
    }    
}
