/*
 * Base for actions that replace one object: setObjects stores clones of the new and old values,
 * and getRequest and getUndoRequest both build a modify request with the subclass's ID, differing
 * only in which stored object they carry. prepare and execute do nothing at this level.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

abstract class ModifyObjectAction extends Action
{
	private IClone oldObject = null;
	private IClone newObject = null;
	/**
	 * Subclasses set this; left alone, the request carries lastID.
	 */
	RequestID requestId = RequestID.lastID;

	@Override
	public RequestBase getRequest()
	{
		return buildModifyRequest(false);
	}

	RequestBase buildModifyRequest(boolean undo)
	{
		ModifyObjectRequest modifyObjectRequest = new ModifyObjectRequest();
		modifyObjectRequest.setID(this.requestId);
		// undo false sends oldObject, undo true sends newObject; an object not implementing
		// IXMLSerializable leaves the request without one.
		IClone clone = undo ? this.newObject : this.oldObject;
		if (clone instanceof IXMLSerializable)
		{
			modifyObjectRequest.setReqObject((IXMLSerializable)clone);
		}
		return modifyObjectRequest;
	}

	@Override
	public RequestBase getUndoRequest()
	{
		return buildModifyRequest(true);
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public void setController(ActionController controller)
	{
		this.controller = controller;
	}

	void setObjects(Object newValue, Object oldValue)
		throws ReportSDKException
	{
		// Both values must be non-null IClone instances; otherwise IllegalArgumentException is
		// thrown and neither field changes.
		if ((oldValue == null) || (!(oldValue instanceof IClone)) || (newValue == null)
				|| (!(newValue instanceof IClone)))
		{
			throw new IllegalArgumentException();
		}
		if (newValue != null)
		{
			this.newObject = ((IClone)((IClone)newValue).clone(true));
		}
		if (oldValue != null)
		{
			this.oldObject = ((IClone)((IClone)oldValue).clone(true));
		}
	}

	@Override
	public void execute()
	{
	}
}
