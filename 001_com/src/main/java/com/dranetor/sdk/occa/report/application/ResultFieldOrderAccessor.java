package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Reorders result fields, type code 1, through the DataDefController's result field controller.
 */
class ResultFieldOrderAccessor extends FilterRequestAction{

	ResultFieldOrderAccessor(){
		status = 1;
		requestId = RequestID.reorderResultFieldRequest;
	}
	
    /**
    * getResultField.
    * Return the Result field specifed by the index.
    * @param index - position of the result field
    * @return - the result field object
   */
    @Override
    Object getItem(int index) throws ReportSDKException{
    	if ((controller == null) || !(controller instanceof DataDefController)) {
    		ReportSDKException.throwReportSDKException(
    				-2147215357,"");
        }
    	return ((DataDefController)controller).getResultFieldController().fieldAt(index);
    }	

    /**
     * reorderResultField.
     * Reorder the position of the ResultField.
     * @param currPos - current position
     * @param newPos - position to move to
    */
    @Override
    int swapItems(int currPos,int newPos) throws ReportSDKException{
    	 // Without a DataDefController this throws code -2147215357 before any move is made.
    	 if ((controller == null) || !(controller instanceof DataDefController)) {
    		 ReportSDKException.throwReportSDKException(
    				 -2147215357,"");
    	 }		
    	// Returns the value that relocateField reports after moving the field from currPos to
    	// newPos.
    	return ((DataDefController)controller).getResultFieldController().relocateField(currPos,newPos);
    }
}
