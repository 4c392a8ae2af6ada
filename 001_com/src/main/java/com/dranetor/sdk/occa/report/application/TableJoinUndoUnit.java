/*
 * Makes adding and removing a table join undoable through a DatabaseController. loadObject,
 * insertObject and removeAt each confirm that the controller is a DatabaseController, then read,
 * insert or delete the join at an index. The constructor sets status 3 and the add and remove
 * request IDs.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Undoable action for an AddTableJoinRequest and a RemoveTableJoinRequest
 */

class TableJoinUndoUnit extends ObjectUpdateRequest {
    TableJoinUndoUnit() {
        this.status = 3;
        this.addRequestId = RequestID.addTableJoinRequest;
        this.removeRequestId = RequestID.removeTableJoinRequest;
    }


    @Override
    Object loadObject(int index) throws ReportSDKException {
        // get the DatabaseController
        if(this.controller==null||!(this.controller instanceof DatabaseController)) {
            // A null or non-DatabaseController controller throws, here and in the other two
            // methods.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        DatabaseController dbController = (DatabaseController)this.controller;
        // retrieve the object
        return dbController.getTableJoin(index);
    }

    @Override
    int insertObject(int index, Object joinO) throws ReportSDKException {
        // A null or non-TableJoin argument is rejected before the controller is checked.
        if(!(joinO instanceof TableJoin)) {
            throw new IllegalArgumentException();
        }

        // get the DatabaseController
        if(this.controller==null||!(this.controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        // The int returned by insertTableJoin is passed back to the caller unchanged.
        DatabaseController dbController = (DatabaseController)this.controller;
        // insert the object
        return dbController.insertTableJoin(index, (TableJoin)joinO);
    }
    
    @Override
    void removeAt(int index) throws ReportSDKException {
        // get the DatabaseController
        if(this.controller==null||!(this.controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        // Removal takes only the index; the removed join is not returned.
        DatabaseController dbController = (DatabaseController)this.controller;
        // remove the object
        dbController.removeTableJoin(index);    	
    }  
}
