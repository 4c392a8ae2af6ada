package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Undoable insert or removal of one cloned object at a position. addMode decides whether "do" adds
 * or removes, and undo always does the opposite.
 */
abstract class ItemHandler extends RequestAction {
	IClone reqObject = null;
	/**
	 * Stays -1 until loadObjectAt or restoreObjectAt sets it. restoreObjectAt accepts -1 as a
	 * position.
	 */
	int position = -1;
	RequestID addId = RequestID.lastID;
	RequestID removeId = RequestID.lastID;
	boolean addMode = true;

	ItemHandler() {
	}

	void insertObject() throws ReportSDKException {
		// The delete is queued with the position before the insert. The add is queued with the
		// position the insert actually used.
		queueDelete(status, position, reqObject);
		int insertObjectAt = insertObjectAt(position, reqObject);
		// The container may insert somewhere other than the requested position. Storing its answer
		// keeps later removal and the built requests on the same slot.
		position = insertObjectAt;
		queueAdd(status, position, reqObject);
	}

	RequestBase buildAddRequest() {
		AddObjectRequest request = new AddObjectRequest();
		request.setID(addId);
		request.setReqObject(reqObject);
		request.setPosition(position);
		return request;
	}

	RequestBase buildRemoveRequest() {
		RemoveObjectRequest request = new RemoveObjectRequest();
		request.setID(removeId);
		request.setReqObject(reqObject);
		request.setPosition(position);
		return request;
	}

	@Override
	public RequestBase getDoRequest() {
		return addMode ? buildAddRequest() : buildRemoveRequest();
	}

	@Override
	public RequestBase getUndoRequest() {
		// Undo always builds the opposite request to getDoRequest.
		return addMode ? buildRemoveRequest() : buildAddRequest();
	}

	/**
	 * Sets the position and keeps a clone of the object currently at that position.
	 * Only allowed when not in add mode.
	 *
	 * @param position Position in the container.
	 * @throws IllegalArgumentException In add mode.
	 * @throws ReportSDKException             Indicates that the requested action cannot be completed.
	 */
	void loadObjectAt(int position) throws ReportSDKException {
		if (addMode == true) {
			throw new IllegalArgumentException();
		}
		this.position = position;
		IClone curObject = (IClone) getObjectAt(position);
		if (curObject != null) {
			// A deep clone is kept so later changes to the live object do not alter what undo
			// reinserts. If nothing is at the position, the previous reqObject stays.
			reqObject = (IClone) curObject.clone(true);
		}
	}

	/**
	 * Sets the position and a clone of the object to add. Only allowed in add mode.
	 *
	 * @param pos  Position in the container; must not be less than -1.
	 * @param reqObj Object to add; must be a non-null <code>IClone</code>.
	 * @throws IllegalArgumentException If not in add mode or an argument is invalid.
	 */
	void restoreObjectAt(int pos, Object reqObj) {
		if (addMode == false || pos < -1 || reqObj == null || reqObj instanceof IClone == false) {
			throw new IllegalArgumentException();
		}
		this.position = pos;
		// Stores a deep clone, so later edits to the caller's object do not reach this action.
		this.reqObject = (IClone) ((IClone) reqObj).clone(true);
	}

	/**
	 * Performs the action: inserts the object in add mode, removes it otherwise.
	 */
	@Override
	public void redo() throws ReportSDKException {
		if (addMode == true) {
			insertObject();
		} else {
			removeObject();
		}
	}

	/**
	 * Removes the object at the given position from the container.
	 *
	 * @throws ReportSDKException If the operation fails.
	 */
	abstract void removeAt(int position) throws ReportSDKException;

	/**
	 * Removes the object at the current position, queueing the matching notifications
	 * before and after the removal.
	 */
	void removeObject() throws ReportSDKException {
		// The item is read before removeAt so both queued notifications can carry it.
		Object item = getObjectAt(position);
		queueClear(status, position, item);
		removeAt(position);
		queueSet(status, position, item);
	}

	/**
	 * Returns the current position. Only allowed in add mode.
	 *
	 * @throws IllegalArgumentException If not in add mode.
	 */
	int getPosition() {
		if (addMode == false) {
			throw new IllegalArgumentException();
		}
		return position;
	}

	/**
	 * Reverses the action: removes the object in add mode, inserts it otherwise.
	 */
	@Override
	public void undo() throws ReportSDKException {
		if (addMode == true) {
			removeObject();
		} else {
			insertObject();
		}
	}

	/**
	 * Returns the object at the given position in the container.
	 *
	 * @exception ReportSDKException throws ReportSDKException when a failure occurred.
	 */
	abstract Object getObjectAt(int position) throws ReportSDKException;

	/**
	 * Inserts the object at the given position and returns the position it was inserted at.
	 *
	 * @exception ReportSDKException throws ReportSDKException when a failure occurred.
	 */
	abstract int insertObjectAt(int position, Object item) throws ReportSDKException;
}
