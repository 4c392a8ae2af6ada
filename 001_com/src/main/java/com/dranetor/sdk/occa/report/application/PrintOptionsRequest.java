/*
 * Applies a print-options change through the PropertyBagAction flow. applyChange runs the request
 * with rollback and takes its result bag. It queues an insert, passes the result bag to validate,
 * which applies it to the print output controller, and then queues a change.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/** 
 * A PrintOptionsRequest class.
 */
class PrintOptionsRequest extends PropertyBagAction 
{


    // ---------------------------------------------------------------
    // constructors
    // ---------------------------------------------------------------

	/**
     * Default constructor
     */
    PrintOptionsRequest()
    {
        super();
        requestId = RequestID.modifyPrintOptions;
    } 

    /** 
	 * @see PropertyBagAction#validate
	 * 
	 */
	@Override
	void validate(PropertyBag propertyBag) throws ReportSDKException
	{
		// Making sure that the controller is an PrintOutputController.
		if (( controller instanceof PrintOutputController) == false ){
			// The controller must be a PrintOutputController; any other kind fails here, before
			// any options are applied.
			ReportSDKException.throwReportSDKException(-2147215357, "Programming Error."); //$NON-NLS-1$
		}
		PrintOutputController pOController =(PrintOutputController)controller;	
		pOController.applyPrintOptions(propertyBag); 
		
	}


	/** 
	 * @see PropertyBagAction#applyChange
	 * 
	 */	
	@Override
	void applyChange(boolean isUndoing) throws ReportSDKException
	{
		// Undo replays the original bag, and a normal apply uses the changed bag.
		PropertyBag branchBag = isUndoing ? originalBag : changedBag;
		PropertyBag resultBag = (PropertyBag)executeWithRollback(isUndoing).getResultObj();
		// The insert is queued before validate and the change after it, both with the same branch
		// bag and index -1.
		queueInsert(status, -1, branchBag);
		validate(resultBag);
		queueChange(status, -1, branchBag);
	} //end applyChange
				
} //end of class PrintOptionsRequest
