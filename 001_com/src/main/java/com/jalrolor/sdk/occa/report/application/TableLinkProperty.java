/*
 * Tracks a modify request for a table link, which is read and replaced by index on a
 * DatabaseController rather than on a DataDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITableLink;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * This property keeps track of Modify TableLink request.
 *  
 */

class TableLinkProperty extends AbstractModifyCommand {

	/**
	 * Default constructor
	 */
	TableLinkProperty() {
        super();
		type = 3;
        requestId = RequestID.modifyTableLinkRequest;
}

    @Override
    Object getObject(int index) throws ReportSDKException {
        // A null controller, or any controller other than a DatabaseController, raises the SDK
        // exception before the cast.
        if ((controller == null) || !(controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357,"");
        }
        return ((DatabaseController)controller).getTableLinkAt(index);
    }

    @Override
    void setObject(int index, Object obj) throws ReportSDKException {
        // The link type is checked before the controller, so a non-ITableLink argument fails with
        // IllegalArgumentException whatever the controller's state.
        if (!(obj instanceof ITableLink)) {
            throw new IllegalArgumentException();
        }

        if ((controller == null) || !(controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357,"");
        }

        ((DatabaseController)controller).modifyTableLinkAt(index,(ITableLink)obj);
    }

}
