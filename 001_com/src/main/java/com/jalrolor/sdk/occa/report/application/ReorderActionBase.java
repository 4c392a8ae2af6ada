/*
 * Base for actions that move one item between two positions: saveMoveState records the positions
 * and a clone of the item, prepare moves it from fromIndex to toIndex, and execute moves it back,
 * each move wrapped by moving and moved notices sent through a ControllerRequestRouter. Subclasses
 * supply getObjectAt and moveObject. setController must run before prepare or execute because it
 * creates the router.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ReorderObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

abstract class ReorderActionBase extends Action
{
	private IClone clonedItem = null;
	private int fromIndex = -1;
	private int toIndex = -1;
	RequestID requestId = RequestID.lastID;
	/**
	 * Created in setController and null until then.
	 */
	private ControllerRequestRouter history = null;

	@Override
	public RequestBase getRequest()
	{
		return buildReorderRequest(false);
	}

	RequestBase buildReorderRequest(boolean undo)
	{
		ReorderObjectRequest reorderObjectRequest = new ReorderObjectRequest();
		reorderObjectRequest.setID(this.requestId);
		reorderObjectRequest.setReqObject(this.clonedItem);
		// undo moves the item back, so source and target swap
		if (undo)
		{
			reorderObjectRequest.setSourcePosition(this.toIndex);
			reorderObjectRequest.setTargetPosition(this.fromIndex);
		}
		else
		{
			reorderObjectRequest.setSourcePosition(this.fromIndex);
			reorderObjectRequest.setTargetPosition(this.toIndex);
		}
		return reorderObjectRequest;
	}

	@Override
	public RequestBase getUndoRequest()
	{
		return buildReorderRequest(true);
	}

	abstract Object getObjectAt(int index)
		throws ReportSDKException;

	abstract int moveObject(int fromIndex, int toIndex)
		throws ReportSDKException;

	@Override
	public void prepare()
		throws ReportSDKException
	{
		Object item = getObjectAt(this.fromIndex);
		this.history.notifyMoving(this.actionKind, this.fromIndex, this.toIndex, item);
		// The target becomes what moveObject returns, so execute later moves back from where the
		// item actually landed.
		this.toIndex = moveObject(this.fromIndex, this.toIndex);
		this.history.notifyMoved(this.actionKind, this.fromIndex, this.toIndex, item);
	}

	@Override
	public void setController(ActionController controller)
	{
		this.controller = controller;
		this.history = new ControllerRequestRouter(this.controller);
	}

	void saveMoveState(int fromIndex, int toIndex)
		throws ReportSDKException
	{
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		// Taken before any move, so the requests carry the item found at fromIndex; a null item
		// stays null, and any other result must be an IClone or the cast fails.
		this.clonedItem = ((IClone)getObjectAt(fromIndex));
		if (this.clonedItem != null)
		{
			this.clonedItem = ((IClone)this.clonedItem.clone(true));
		}
	}

	@Override
	public void execute()
		throws ReportSDKException
	{
		Object item = getObjectAt(this.toIndex);
		this.history.notifyMoving(this.actionKind, this.toIndex, this.fromIndex, item);
		// Reverse move from toIndex back to fromIndex, with fromIndex updated to the index
		// moveObject reports.
		this.fromIndex = moveObject(this.toIndex, this.fromIndex);
		this.history.notifyMoved(this.actionKind, this.toIndex, this.fromIndex, item);
	}
}
