package com.dranetor.reports.sdk;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The ReportClientDocument interface provides access to objects which
 * help manipulate and define reports.
 */
public interface IReportClientDocument 
{
    /** 
     * Returns the DatabaseController class instance just for this Report document.
     * Provides access to the database information within the report document.
     *
     * @return <code>DatabaseController</code>
     */
   DatabaseController getDatabaseController() throws ReportSDKException;


    /** 
     * Returns DataDefController class instance just for this Report document.
     * Provides access to the parameter fields and data definition information 
     * within the report document.
     *
     * @return <code>DataDefController</code>
     */
    public DataDefController
	getDataDefController()
	throws ReportSDKException;
    

   /*
    * Get the Record Filter Formula for the current document or subreport. 
    */
    public String
   	getRecordSelectionFormula()
	throws ReportSDKException;
	
	/*
    * Set the Record Filter Formula for the current document or subreport. 
    * @param selectionFormula the record selection formula
    */
	public void
	setRecordSelectionFormula(String selectionFormula)
    throws ReportSDKException;
}
