package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;

import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 *         Container state that also keeps the container height, the last data
 *         position and whether formatting of the container has to be continued.
 * </pre>
 * 
 */
public class FormattedContainerHorizontalState extends FormattedContainerStateObject {

	/**
	 * hasToBeContinued may be null, meaning not yet known; isContinued works it out from the
	 * children on first use and caches it.
	 */
	public FormattedContainerHorizontalState(int id, FormattedObjectState state, Map<Object, FormattedObjectState> childStates,
			int containerHeight, Boolean hasToBeContinued) {
		super(id, state, childStates);
		this.containerHeight = containerHeight;
		this.hasToBeContinued = hasToBeContinued;
	}

	public int getContainerHeight() {
		return containerHeight;
	}

	public void setContainerHeight(int containerHeight) {
		this.containerHeight = containerHeight;
	}

	public int getHeight() {
		return getContainerHeight();
	}

	public void setHeight(int height) {
		setContainerHeight(height);
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}

	/**
	 * The container's last data position: the continued container formats no child past it.
	 */
	public DataPosition getLimitPosition() {
		return getLastPosition();
	}

	public void setLimitPosition(DataPosition limitPosition) {
		setLastPosition(limitPosition);
	}

	public DataPosition getEndPosition() {
		return getLastPosition();
	}

	public void setEndPosition(DataPosition endPosition) {
		setLastPosition(endPosition);
	}

	/**
	 * Whether the container must go on to the next horizontal page.
	 */
	public boolean mustContinue() {
		return isContinued();
	}

	public void setLastPosition(DataPosition lastPosition) {
		this.lastPosition = lastPosition;
	}

	public DataPosition getLastPosition() {
		return lastPosition;
	}

	@Override
	public String toString() {
		return describe("");
	}

	@Override
	protected String describeOwnFields(String indent) {
		return indent + "containerHeight: " + containerHeight + "\n" + indent + "lastPosition: " + lastPosition
				+ "\n" + indent + "hasToBeContinued: " + hasToBeContinued + "\n";
	}

	/**
	 * The result is cached until putState or removeState clears it. With no children it is false.
	 * Every child state must be a FormattedContainerHorizontalState, or anyContinued throws
	 * ClassCastException.
	 */
	boolean isContinued() {
		if (hasToBeContinued == null) {
			Map<Object, FormattedObjectState> states = getStatesView();
			if (anyContinued(states))
				hasToBeContinued = Boolean.TRUE;
			else
				hasToBeContinued = Boolean.FALSE;
		}
		return (hasToBeContinued);
	}

	@Override
	public void putState(Object key, FormattedObjectState state) {
		super.putState(key, state);
		// A new child can turn a cached false into true, and replacing a child can turn a cached
		// true into false, so the cached flag is dropped here.
		hasToBeContinued = null;
	}

	@Override
	void removeState(Object key) {
		super.removeState(key);
		// Removing a child can turn a cached true into false, so a cached true is dropped here
		// while a cached false is kept.
		if (hasToBeContinued != null && hasToBeContinued.booleanValue() == true)
			hasToBeContinued = null;
	}

	private static boolean anyContinued(Map states) {
		Iterator it = states.values().iterator();
		while (it.hasNext()) {
			FormattedContainerHorizontalState childState = (FormattedContainerHorizontalState) it
					.next();
			if (childState.isContinued())
				return (true);
		}
		return (false);
	}

	private DataPosition lastPosition;
	private Boolean hasToBeContinued;
	private int containerHeight;
	private int contentWidth;
}
