package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;

/**
 * Loads and maintains the saved data records of report documents for the data engine.
 */
public class SavedDataUpdater
{
    private ReportDataSource currentRecord = null;
	
    /**
     * Does nothing for a subreport; only the main report's collection is finished.
     */
    public static void finishSavedData(ReportDocument rootDocument) throws DataEngineException
	{
		if (!rootDocument.isMainReport())
		{
			return;
		}
		ViewManager vml = ((DataSourceManager)rootDocument.getDataSourceManager()).getViewManager();
		// Unusable records are removed first, so the loop below only visits the records that
		// remain.
		discardUnusedRecords(vml);
		for (Object view:vml.getViews()){
			ReportDataSource sdr = (ReportDataSource) view;
			// The returned data source is not kept here.
			sdr.getDataSource();
		}
	}

	/**
	 * Prompt-pending records are always removed. Among main-report records needing a resolve, only
	 * the first is kept. Every removal invalidates that document's saved data.
	 */
	private static void discardUnusedRecords(ViewManager viewManager)
	{
		// Discard any saved data records that are no longer
		// relevant to the current state of the ViewKey and/or ReportDocument.
		
		// Only the top-level document can contain "reusable" saved data records, 
		// other than this merely used by associated subreport documents
		boolean reportDocumentHasReusableSavedData = false;
		
		ArrayList<ReportDataSource> orphanViews = new ArrayList<ReportDataSource>();
		
		// Iterates over a copy so that removeView does not change the list being walked.
		orphanViews.addAll(viewManager.getViews());
		
		int viewsCount = orphanViews.size();
		
		for (int i = 0; i < viewsCount; i++)
		{
			ReportDataSource sdr = orphanViews.get(i);
            
			ReportDocument rd = sdr.getReportDocument();

			// Mark "prompt pending view keys" as disposable (undefined)
            if ( sdr.getViewDefinition().isPromptPending() )
            {
                viewManager.removeView(sdr);
                rd.getDataSourceManager().invalidateData();
            }
            else if (rd.isMainReport())
            {
                // Only top-level record(s) defined for the root document of a ViewKey will be considered
                
                if (sdr.needsResolve())
                {
                	// Mark the first record which needs a resolve to be reusable
                    if (reportDocumentHasReusableSavedData)
                    {
                        viewManager.removeView(sdr);
                        rd.getDataSourceManager().invalidateData();
                    }
                    else
                    {
                   		reportDocumentHasReusableSavedData = true;
                    }
                }
            }
		}
	}
    
	
    /**
     * currentRecord survives between calls, so a subreport loaded again reuses its record and only
     * swaps the data source.
     */
    public void loadSavedData(ReportDocument reportDocument, IDataSource dataSource, IRecordProvider recordProvider)
			throws CrystalException
	{
		ReportDataContext dataContext = (ReportDataContext)dataSource;
		DataSourceManager dataSourceManager = dataContext.getDataSourceManager();
		boolean resetForReuse = false;
		if (reportDocument.isMainReport())
		{
			// Main report
			this.currentRecord = dataSourceManager.getViewManager().findView(reportDocument);
		    // The main report's record must already exist in the saved data collection.
		    assert this.currentRecord != null;
		}
		else
		{
			// Subreport document 
			
			// there is no saved data record created yet
			if (null == currentRecord)
			{
				this.currentRecord = ReportDataSource.fromDocument(reportDocument);
			}
			else
			{
				// this subreport document was previously processed - re-use SDR and reset the data source
	            currentRecord.setDataSource(dataContext);
			}
			
            // Mark saved data record as re-usable after use
			resetForReuse = true;
			// The loaded source takes a use of its own, as a main report's source is held by its
			// view: otherwise clearing the reused record below drops it from its manager before the
			// main report's source links it (addSubDataSource; finishSubreportSources gives it back).
			dataContext.acquire();
		}
        ViewKey viewKey = this.currentRecord.getViewDefinition();
        // Only subreport data sources are registered with the view key here.
        if (!reportDocument.isMainReport())
        {   
            // register subreport document data source with its SDR view key.
            viewKey.addDataSource(dataContext.getParameters(), null);
		}
		
        if (viewKey != null && dataSourceManager.applyReportParameters(viewKey))
		{
			// subreport resolving pending - resolve the data source
            dataSourceManager.handleViewChange(this.currentRecord);
		}
        dataContext.setRecordProvider(recordProvider);
        dataContext.syncProcessingState();

		// resolve the saved data into the data source.
	     dataSourceManager.checkDataSourceWithVerify(dataContext,viewKey,true);
		// The subreport record's data source is cleared after verification, so the next call can
		// reuse the record.
		if (resetForReuse)
		{
			// mark subreport document's saved data record as reusable (after report document gets disposed)
			currentRecord.clearDataSource();
		}
        
        // The load finishes with the saved records read into the data layer, so a change made after
        // opening (a record filter, a formula) is applied to them as to records read before it.
    	dataContext.ensureOpen();
	}

	/**
	 * Gives back the use each subreport source took of its own in loadSavedData, once the main
	 * report's sources hold the ones they link (addSubDataSource): a source's uses are then its
	 * links', as on a file's own load (ReportDataContext.loadSubSources), and discarding the saved
	 * data (DataSourceManager.dispose) releases it with them. Does nothing for a subreport.
	 */
	public static void finishSubreportSources(ReportDocument rootDocument)
	{
		if (!rootDocument.isMainReport())
		{
			return;
		}
		for (int i = 0; i < rootDocument.getSubDocuments().size(); i++)
		{
			DataSourceManager dataSourceManager = (DataSourceManager) rootDocument.getSubDocumentByIndex(i).getDataSourceManager();
			// From the end: a source no main report source links leaves the list as it is released.
			for (int j = dataSourceManager.getDataSourceCount() - 1; j >= 0; j--)
			{
				((ReportDataContext) dataSourceManager.getDataSourceAt(j)).release();
			}
		}
	}

	public static IDataSource openDataSource(IDataSourceParameters parameters) throws DataEngineException
	{
		DataSourceManager dataSourceManager = (DataSourceManager) parameters.getReportDocument().getDataSourceManager();
		// Each saved source is opened as its own: subreport sources that differ only in a value no record
		// depends on (a link parameter no record selection uses) are not taken over by one another
		// (findMatchingDataSource), which would drop the saved data of the one taken.
		ReportDataContext dataSource = dataSourceManager.findDataSourceByKey((DataSourceParameters) parameters);
		return dataSource != null ? dataSource : dataSourceManager.createDataSource((DataSourceParameters) parameters);
	}

	
	public static IDataSource prepareDataSource(IDataSourceParameters parameters)
	                    throws DataEngineException
	{
	    // The subreport's source loaded with these parameters is found, as loading a file links it
	    // (ReportDataContext.loadSubSources); a new one would hold no records.
	    ReportDataContext dataSource = ((DataSourceManager) parameters.getReportDocument().getDataSourceManager()).getOrCreateDataSource((DataSourceParameters) parameters, true);
        // Main report data sources are returned without being prepared here.
        if (!dataSource.getReportDocument().isMainReport())
        {
            // Subreport data sources are prepared for viewing here: refreshed when stale and a
            // record provider is waiting.
            dataSource.ensureOpen();
        }
        return dataSource;
	}
	
    public static void discardSavedData( ReportDocument reportDocument ) throws DataEngineException
    {
		// Only the main report's data source manager finishes subreport processing.
		assert reportDocument.isMainReport();
		DataSourceManager dataSourceManager = (DataSourceManager) reportDocument.getDataSourceManager();
		dataSourceManager.finishSubreportProcessing();
    }
}
