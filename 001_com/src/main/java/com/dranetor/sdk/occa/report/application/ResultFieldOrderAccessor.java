package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Reorders result fields, type code 1, through the DataDefController's result field controller.
 */
class ResultFieldOrderAccessor extends ReorderAction{

	ResultFieldOrderAccessor(){
		typeCode = 1;
		reorderRequestId = RequestID.reorderResultFieldRequest;
	}
	
    /**
    * getResultField.
    * Return the Result field specifed by the index.
    * @param index - position of the result field
    * @return - the result field object
   */
    @Override
    Object getResultField(int index) throws ReportSDKException{
    	if ((controller == null) || !(controller instanceof DataDefController)) {
    		ReportSDKException.throwReportSDKException(
    				-2147215357,"");
        }
    	return ((DataDefController)controller).getResultFieldController().getResultFieldAt(index);
    }	

    /**
     * reorderResultField.
     * Reorder the position of the ResultField.
     * @param currPos - current position
     * @param newPos - position to move to
    */
    @Override
    int reorderResultField(int currPos,int newPos) throws ReportSDKException{
    	 // Without a DataDefController this throws code -2147215357 before any move is made.
    	 if ((controller == null) || !(controller instanceof DataDefController)) {
    		 ReportSDKException.throwReportSDKException(
    				 -2147215357,"");
    	 }		
    	// Returns the value that moveResultField reports after moving the field from currPos to
    	// newPos.
    	return ((DataDefController)controller).getResultFieldController().moveResultField(currPos,newPos);
    }
}
