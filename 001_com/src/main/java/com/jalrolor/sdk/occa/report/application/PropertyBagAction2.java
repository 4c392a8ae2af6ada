/*
 * Applies a property bag change, notifying the action logger before and after and using the bag in
 * the server's reply when there is one.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class PropertyBagAction2 extends PropertyBagActionBase
{
	@Override
	void applyProperties(boolean undo)
		throws ReportSDKException
	{
		PropertyBag propertyBag1 = undo ? this.newValues : this.oldValues;
		PropertyBag propertyBag2 = undo ? this.oldValues : this.newValues;
		// The logger is told first with newValues forward and oldValues on undo.
		this.actionLogger.notifyModifying(this.actionKind, -1, propertyBag2);
		PropertyBag propertyBag3 = null;
		ResultInfo resultInfo = submitRequest(undo);
		if (resultInfo != null)
		{
			propertyBag3 = (PropertyBag)resultInfo.getResultObj();
		}
		// prefer the properties returned by the server over the local ones
		if (propertyBag3 != null)
		{
			setValues(propertyBag3);
			this.actionLogger.notifyModified(this.actionKind, -1, propertyBag3);
		}
		else
		{
			// Without a reply bag, oldValues are applied forward and newValues on undo.
			setValues(propertyBag1);
			this.actionLogger.notifyModified(this.actionKind, -1, propertyBag1);
		}
	}
}
