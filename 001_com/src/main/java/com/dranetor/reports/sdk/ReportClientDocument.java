package com.dranetor.reports.sdk;

import com.dranetor.reports.reportengineinterface.JPEReportSource;
import com.dranetor.sdk.occa.report.application.AdvancedReportSource;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;

import java.io.IOException;
import java.util.Locale;

/*
*<p>The <code>ReportClientDocument</code> object represents an entire report, and
*provides access to objects which help manipulate and define reports.</p>
*/
public class ReportClientDocument implements IReportClientDocument
{
    private com.dranetor.sdk.occa.report.application.ReportClientDocument reportDocument = null;
    /**
     * Every open call targets this in-process server; nothing in this class changes the value.
     */
    private String reportAppServer = "inproc:jrc";

    private DatabaseController databaseController;
    private SubreportController subreportController;
    private DataDefController dataDefController;
    private PrintOutputController printOutputController;
    
    public ReportClientDocument()
    {
        reportDocument = new com.dranetor.sdk.occa.report.application.ReportClientDocument();
    }
    
	/**
    *<p>Opens the report on the in-process report application server and creates the controllers.</p>
    *
    *@param  object     name of the report to be opened
    *@param  openMode   how the report is to be opened.
    */
    public void
	open(Object object, int openMode)
	throws ReportSDKException
	{
		// The server must be set before open, because open uses the server already configured on
		// the document.
		reportDocument. setReportAppServer(reportAppServer);
		reportDocument.open(object, openMode);
		// The controllers exist only after open, so every controller getter returns null before
		// the first successful open. If open throws, earlier controllers are kept. The database
		// controller is fetched twice, and both calls must refer to the same report.
		databaseController = new DatabaseController(reportDocument.getDatabaseController(), reportDocument.getDatabaseController().getDatabase());
		subreportController = new SubreportController(reportDocument.getSubreportController());
		dataDefController = new DataDefController(reportDocument.getDataDefController());
		printOutputController = new PrintOutputController(reportDocument.getPrintOutputController());
	}
    
    public void
    close()
	    throws ReportSDKException
	{
		// Close leaves the wrapper controllers in place, so references to them can outlive the
		// open report.
		reportDocument.close();
	}
    
	/**
     *<p>Saves the report.</p>
     *
     *@param  fileName    name of the saved report
     *@param  destination Object representing the destination of the saved report
     *@param  formatID    save options
     */
    
    public void
    saveAs(String fileName, Object destination, int formatID)
    throws ReportSDKException, IOException
    {
	   reportDocument.saveAs(fileName, destination, formatID);
    }
	
	 /** 
     * Returns the DatabaseController class instance just for this Report document.
     * Provides access to the database information within the report document.
     *
     * @return <code>DatabaseController</code>
     */
   	public DatabaseController
   	getDatabaseController()
	   throws ReportSDKException
	{
		return databaseController;
	}
	
    // Returns null when the report source is not an AdvancedReportSource or cannot be created.
    public IReportSource
    getReportSource()
    {
    	IReportSource reportSource = null;
    	try
    	{
			// Any exception, including one thrown by the JPE conversion, is swallowed and reported
			// as null, so callers must check the result for null rather than catch errors.
			reportSource = reportDocument.getReportSource();
    		
    		if (reportSource instanceof AdvancedReportSource) {
	    		reportSource = JPEReportSource.createReportSource(((AdvancedReportSource)reportSource));
    		}
    		else
	    		reportSource = null;
    	}
    	catch (Exception x)
    	{ 
		   reportSource = null;
		}
		return reportSource;
    }

    public boolean
    isOpen()
    throws ReportSDKException
    {
		return reportDocument.isOpen();
	}
    
    public void
    setLocale(Locale locale)
    throws ReportSDKException 
    {
		reportDocument.setLocale(locale);
    }
    
    /** 
     * Returns DataDefController class instance just for this Report document.
     * Provides access to the parameter fields and data definition information 
     * within the report document.
     *
     * @return <code>DataDefController</code>
     */
    public DataDefController
	getDataDefController()
	throws ReportSDKException
	{
		return dataDefController;
	}
	
	/** 
     * Returns SubreportController class instance just for this Report document.
     * Keeps track of, and coordinates subreports.
     *
     * @return <code>SubreportController</code>
     */
	public SubreportController
	getSubreportController()
	throws ReportSDKException
	{
		return subreportController;
	}
	
    /** 
     * Returns PrintOutputController class instance just for this Report document.
     *
     * @return <code>PrintOutputController</code>
     */
	public PrintOutputController 
	getPrintOutputController() 
	{
		return printOutputController;
	}
	
	
	/**
     * Verifies that the database locations of the report are still valid.
     *
     */
    public void
	verifyDatabase()
	throws ReportSDKException
	{
		reportDocument.verifyDatabase();
	}
	
   /*
    * Get the Record Filter Formula for the current document or subreport. 
    */
    public String
   	getRecordSelectionFormula()
	throws ReportSDKException
	{
		// Unlike the cached controllers, this reads through the live document on every call, so it
		// needs the report to be open.
		return reportDocument.getDataDefController().getDataDefinition().getRecordFilter().getText();
	}
	
	/*
    * Set the Record Filter Formula for the current document or subreport. 
    * @param selectionFormula the record selection formula
    */
	public void
	setRecordSelectionFormula(String selectionFormula)
    throws ReportSDKException
    {
		// Writes the formula through the record filter controller rather than the data definition
		// read by the getter.
		reportDocument.getDataDefController().getRecordFilterController().setFormulaText(selectionFormula);
    }
}
