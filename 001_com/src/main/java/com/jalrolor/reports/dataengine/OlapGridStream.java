/*
 * Supplies grid values for OLAP grid objects from a spilled value grid manager whose grids are
 * created as OlapValueGrid instances. getGridValues builds or finds the object's instance in the
 * grid cache and uses that instance's state as the key into the manager. On a miss it creates and
 * registers an empty grid. reset restores the base state and then sets a fixed saved-data version.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totaller90.TotallerFactory;

class OlapGridStream
extends ReportStream
{
    private static final String streamName = "OlapGridStream";
    
    /**
     * spilledValueGridManager is inherited; the creator passed here makes the grids it produces
     * OlapValueGrid objects.
     */
    public OlapGridStream(final ReportDocument reportDocument) {
        super(reportDocument);
        final OlapValueGrid.OlapCreator gridFieldValuesInit = new OlapValueGrid.OlapCreator();
        this.spilledValueGridManager = TotallerFactory.createSpilledValueGridManager(reportDocument.getReportDefinition(), gridFieldValuesInit);
    }
    
    @Override
    public void reset() {
        super.reset();
        // Set after super.reset, so this version is the one left in place.
        this.setSavedDataVersion(2816);
    }
    
    @Override
    protected String getGridStreamName() {
        return "OlapGridStream";
    }
    
    /**
     * On a hit the stored values are returned unchanged. Totaller failures from the manager are
     * rethrown wrapped in DataEngineException.
     */
    public IGridFieldValues getGridValues(final DataContext dataContext, final OlapGridObject olapGridObject) throws DataEngineException {
        try {
            final ObjectInstance stream = this.getGridCache().buildInstance(dataContext, olapGridObject);
            final AnalysisObjectLoader gridKey = stream.getState();
            // On a cache miss, an empty value set is created, stored under the key and attached to
            // the stream, and the stream is marked changed. The cast requires the stream to be a
            // CrossTabInstance (an OlapGridInstance is one).
            IGridFieldValues gridFieldValues = this.spilledValueGridManager.get(gridKey);
            if (gridFieldValues == null) {
                gridFieldValues = new OlapValueGrid(olapGridObject);
                this.spilledValueGridManager.put(gridKey, gridFieldValues, -1, -1);
                ((CrossTabInstance)stream).setFieldValues(gridFieldValues);
                CrystalAssert.check(false, "to be implemented");
                this.gridModified = true;
            }
            return gridFieldValues;
        }
        catch (TotallerException ex) {
            throw new DataEngineException(ex);
        }
    }
    
    public void fetchFieldValues(final IGridFieldValues gridFieldValues, final IFetchFieldValues fetchFieldValues) {
        CrystalAssert.check(false, "to be implemented");
    }
}
