/*
 * Undoable property bag action whose perform request adds a group area pair and whose undo request
 * removes it. Applying the stored properties goes to ReportDefController.restoreGroup, and
 * reverting them goes to undoAddGroup.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Action for adding and removing a group area pair.
 */

class GroupAreaPairOperation extends PropertyBagAction
{
	GroupAreaPairOperation()
	{
		// Type code 2 is the value this action reports to its superclass.
		this.type = 2;
		this.performId = RequestID.addGroupAreaPair;
		this.undoId = RequestID.removeGroupAreaPair;
	}

	@Override
	void applyProperties(PropertyBag properties) throws ReportSDKException
	{
		// Both methods fail with error code -2147215357 when the controller is missing or is not a
		// ReportDefController, before any group work is done.
		if(this.controller == null || !(this.controller instanceof ReportDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
		}

		((ReportDefController)this.controller).restoreGroup(properties);
	}

	@Override
	void revertProperties(PropertyBag properties) throws ReportSDKException
	{
		if(this.controller == null || !(this.controller instanceof ReportDefController))
		{
			// Same check as in applyProperties, but with an empty message.
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}

		((ReportDefController)this.controller).undoAddGroup(properties);
	}
}
