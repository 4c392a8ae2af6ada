package com.dranetor.reports.sdk;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/*
*<p>The <code>SubreportClientDocument</code> object represents a subreport  with
*a report, and provides access objects which help manipulate and define reports.</p>
*/
class SubreportClientDocument implements ISubreportClientDocument
{
    private com.dranetor.sdk.occa.report.application.ISubreportClientDocument subreportDocument;
	private DatabaseController databaseController;
	private DataDefController dataDefController;
	
    /**
     * Both controllers are built eagerly, so any error from the subreport surfaces here as a
     * ReportSDKException thrown by getSubreport.
     */
    SubreportClientDocument(com.dranetor.sdk.occa.report.application.ISubreportClientDocument subreportDocument)
    throws ReportSDKException
    {
		this.subreportDocument = subreportDocument;
		
		// The database controller is requested twice; both calls must return the controller of the
		// same subreport.
		databaseController = new DatabaseController(this.subreportDocument.getDatabaseController(), subreportDocument.getDatabaseController().getDatabase());
		dataDefController = new DataDefController(subreportDocument.getDataDefController());
    }

    
    /** 
     * Returns the DatabaseController class instance just for this Subreport document.
     * Provides access to the database information within the report document.
     *
     * @return <code>DatabaseController</code>
     */
   	public DatabaseController
   	getDatabaseController()
	{
		return databaseController;
	}

    
    /** 
     * Returns DataDefController class instance just for this Subreport document.
     * Provides access to the parameter fields and data definition information 
     * within the report document.
     *
     * @return <code>DataDefController</code>
     */
    public DataDefController
	getDataDefController()
	{
		return dataDefController;
	}

   /*
    * Get the Record Filter Formula for the current document or subreport. 
    */
    public String
   	getRecordSelectionFormula()
	throws ReportSDKException
	{
		// Goes through the subreport's live data definition on every call rather than the cached
		// wrapper, so it always reflects the current filter text.
		return subreportDocument.getDataDefController().getDataDefinition().getRecordFilter().getText();
	}
	
	/*
    * Set the Record Filter Formula for the current document or subreport. 
    * @param selectionFormula the record selection formula
    */
	public void
	setRecordSelectionFormula(String selectionFormula)
    throws ReportSDKException
    {
		// Setting the formula changes only this subreport's record filter, not the main report's.
		subreportDocument.getDataDefController().getRecordFilterController().setFormulaText(selectionFormula);
    }
}
