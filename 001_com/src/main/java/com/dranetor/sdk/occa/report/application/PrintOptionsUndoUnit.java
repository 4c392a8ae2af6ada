package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * UndoUnit used for undo/redo of the stored XML export formats
 * of the print output controller.
 */
class PrintOptionsUndoUnit extends ReportObjectRequestBase {
    
    PrintOptionsUndoUnit() {	
        this.requestId = RequestID.setStoredXMLExportFormatsRequest;
    }
   
    /** 
    * Hands the given settings to the print output controller.
    */
    @Override
    void applyProperties(PropertyBag newOptions) throws ReportSDKException { 
        
        // get the print output controller
        if (!(this.controller instanceof PrintOutputController) ){
            // applyState works only with a PrintOutputController. Any other controller, or null,
            // throws.
            ReportSDKException.throwReportSDKException("CRSDK00001021", 
                                                       -2147215357, 
                                                       "Programming Error.");
        } 
     
        PrintOutputController printOutputController= (PrintOutputController)this.controller;
        printOutputController.setStoredXMLExportFormats(newOptions);
    }

    
    /** 
     * Execute the undo or redo action based on the undo flag 
     * and the old and new settings.
     */
    @Override
    void executeAction(boolean undo) throws ReportSDKException {
        
        // Undo swaps the roles, so the old options become the state to restore. The request is
        // sent before listeners are told and the state is applied, so a failed send changes
        // nothing locally and fires nothing.
        PropertyBag newObject_ = undo ? this.oldProperties : this.newProperties;
        PropertyBag oldobject_ = undo ? this.newProperties : this.oldProperties;
        
        // execute the request
        this.executeRequest(undo);
        
        //fire request
        this.prepare(this.status,
            -1,
            oldobject_);
    
        //restore the settings
        this.applyProperties(newObject_);
        
        //fire request
        this.commit(this.status,
            -1,
            newObject_);     
    }
}
