package com.dranetor.reports.sdk;

import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * SubreportController is supported on ReportClientDocument
 * It keeps track of and coordinates subreports
*/

public class SubreportController
{
    private com.dranetor.sdk.occa.report.application.SubreportController controller = null;
    
    SubreportController(com.dranetor.sdk.occa.report.application.SubreportController subreportController)
    {
		controller = subreportController;
    }

    public ISubreportClientDocument
    getSubreport(String name)
    throws ReportSDKException
    {
		// Each call builds a new wrapper with new controllers, so two calls with the same name
		// give two distinct objects.
		com.dranetor.sdk.occa.report.application.ISubreportClientDocument subreportDocument = controller.getSubreport(name);
    	return new SubreportClientDocument(subreportDocument);
    }
    
	/*
 	* Returns the names of the subreports in the report.
 	*/   
    public IStrings
    getSubreportNames()
    throws ReportSDKException
    {
    	// Returns the underlying names collection as is.
    	return controller.getSubreportNames();
    }
}
