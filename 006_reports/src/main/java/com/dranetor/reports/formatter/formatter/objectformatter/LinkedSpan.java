package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.dataengine.PageBreakPosition;

/**
 * A FormatState that also keeps a source, an index and its owning
 * composite format state.
 */
public class LinkedSpan extends FormatState {
	private final CompositeFormatState owner;
	private final PageBreakPosition source;
	private final int index;
	
	LinkedSpan(int newPosition, FormatState parent, int inset, PageBreakPosition source, CompositeFormatState owner) {
		super(newPosition, parent);
		this.owner = owner;
		this.source = source;
		this.index = inset;
	}

	public PageBreakPosition getSource() {
		return this.source;
	}

	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Declared as FormatState, but returns the CompositeFormatState given to the constructor, or
	 * null if that was null.
	 */
	public FormatState getOwner() {
		return this.owner;
	}

}
