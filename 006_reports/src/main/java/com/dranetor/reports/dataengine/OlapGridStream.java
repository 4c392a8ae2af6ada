package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.store.GridStoreFactory;

/**
 * Data stream that holds the totals grids, one for each watched field definition.
 */
class OlapGridStream extends DataStream
{

    private static final String streamName = "OlapGridStream";

    /**
     * @param dt the report document
     */
    public OlapGridStream(ReportDocument dt) {
        super(dt);
        CrossTabCellSet.OlapCellSerializer serializer = new CrossTabCellSet.OlapCellSerializer();
        this.grids = GridStoreFactory.create(dt.getReportContext(), serializer);
    }

    public void reset() {
        super.reset();
        // The stream id is set again after each reset.
        setStreamId(2816);
    }

    protected String getStreamName() {
        return OlapGridStream.streamName;
    }

    /**
     * Get or create the totals grid for the deferred summary field
     * @param locationContext is the location context on which the summary is to be reset.
     * @return Grid the newly created grid
     * @throws DataEngineException Throws if there is an error in creating the grid.
     */
    public Grid getOrCreateTotalsGrid(PageFormulaContext locationContext, OlapGridObject reportOwner) throws DataEngineException {
        // Finds the data element for the location, then looks up its grid by field definition and
        // creates one if none exists.
        Grid grid = null;
        try {
            DataElement dataElement = this.getDataElements().findElement(locationContext, reportOwner);
            FieldDefinitionElement fieldToWatch = dataElement.getFieldDefinitionElement();
            grid = grids.findGrid(fieldToWatch);

            // Not found.  Need to create it
            if (grid == null) {
                // A new grid is registered and handed to the element, which is cast to GridCursor,
                // before hasGrids is set.
                grid = new CrossTabCellSet(reportOwner);
                grids.addGrid(fieldToWatch, grid, -1, -1);
                ((GridCursor)dataElement).setGrid(grid);

                Assertions.check(false, "to be implemented");
                hasGrids = true;
            }

        }
        catch (TotallerException e) {
            throw new DataEngineException(e);
        }
        return grid;
    }

    public void applyFormat(Grid totalsGrid, ChangeContext cc) {
        Assertions.check(false, "to be implemented");
    }

}
