package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Inserts and deletes result field objects, type code 5, through the ReportDefController's report
 * object controller.
 */
class ResultFieldObjectAccessor extends ReportAction {
    ResultFieldObjectAccessor() {
        status = 5;
        applyRequestId = RequestID.insertResultFieldObjectRequest;
        revertRequestId = RequestID.deleteResultFieldObjectRequest;
    }

    /**
     * Inserts a result field object into the report
     * 
     * @param rfo The propery bag of the result field we wish to insert.
     */
    @Override
    void applyProperties(PropertyBag rfo)  throws ReportSDKException {
       // Throws code -2147215357 unless the controller is a ReportDefController.
       if ((controller == null) || !(controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,"");
        }

        ((ReportDefController) controller).getReportObjectController().insertFieldFromBag(rfo);
    }
    
    /**
     * Deletes a result field object from the report
     * 
     * @param rfo The propery bag of the result field we wish to delete.
     */
    @Override
    void revertProperties(PropertyBag rfo)  throws ReportSDKException{
    	 // Same guard as performInsert, applied before delete.
    	 if ((controller == null) || !(controller instanceof ReportDefController)) {
             ReportSDKException.throwReportSDKException(
                     -2147215357,"");
         }

         ((ReportDefController) controller).getReportObjectController().removeFieldFromBag(rfo);
    }
}
