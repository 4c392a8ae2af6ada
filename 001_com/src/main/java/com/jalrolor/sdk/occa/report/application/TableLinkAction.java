/*
 * Adds and removes table links as an add/remove action with type 3 and the add and remove table
 * link request IDs, reading, inserting and removing links by index through a DatabaseController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITableLink;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class TableLinkAction extends AddRemoveObjectAction
{
	TableLinkAction() {
		this.type = 3;
		this.addRequestID = RequestID.addTableLinkRequest;
		this.removeRequestID = RequestID.removeTableLinkRequest;
	}
	@Override
	Object getItem(final int __index) throws ReportSDKException {
		// Reports an error through throwReportSDKException when no controller is set or it is not
		// a DatabaseController; each of the three methods repeats this check.
		if (this.controller == null || !(this.controller instanceof DatabaseController)) {
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return ((DatabaseController)this.controller).getTableLinkAt(__index);
	}
	@Override
	int insertItem(final int __index, final Object __item) throws ReportSDKException {
		// A non-ITableLink item is rejected before the controller check; the result of
		// insertTableLinkCopy is returned as is.
		if (!(__item instanceof ITableLink)) {
			throw new IllegalArgumentException();
		}
		if (this.controller == null || !(this.controller instanceof DatabaseController)) {
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return ((DatabaseController)this.controller).insertTableLinkCopy(__index, (ITableLink)__item);
	}
	@Override
	void removeAt(final int __index) throws ReportSDKException {
		if (this.controller == null || !(this.controller instanceof DatabaseController)) {
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		((DatabaseController)this.controller).removeTableLinkAt(__index);
	}
}
