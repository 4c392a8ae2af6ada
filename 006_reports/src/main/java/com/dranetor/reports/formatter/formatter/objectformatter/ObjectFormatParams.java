package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.formatter.formatter.HtmlFormatContext;
import com.dranetor.reports.formatter.formatter.ObjectCache;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.Section;

import java.util.List;

/**
 * Defines the parameters that are used to lay out formatted objects in the report page.
 */
public class ObjectFormatParams {

	public FormatContext formatter;

	/**
	 * The size available for the object
	 */
	public TwipSize size;

	public boolean keepTogether;

	public int leftOffset;

	public int topOffset;

	/**
	 * The state of the previous object, if any.
	 */
	public FormatState previous;

	/**
	 * The state of the next object, if any.
	 */
	public FormatState next;

	/**
	 * Read through isKeepTogether(), not by its own name.
	 */
	private boolean isPaging;

	public boolean allowCut;

	public int cutLimit;

	public List pendingObjects;

	public boolean isLast;

	public boolean isFinal;

	public boolean formatted = false;

	public ObjectFormatParams() {
	}

	public ObjectFormatParams( FormatContext context, TwipSize size, boolean keepTogether, int leftMargin, int topMargin, FormatState start,
			FormatState end, boolean isPaging, boolean allowCut, int cutLimit, List pendingObjects, boolean isLast, boolean isFinal ) {
		set( context, size, keepTogether, leftMargin, topMargin, start, end, isPaging, allowCut, cutLimit, pendingObjects, isLast, isFinal );
	}

	/**
	 * Resetting clears the formatted flag, the cached size and the cached copy, so a reused
	 * instance holds no stale state.
	 */
	public void set( FormatContext context, TwipSize size, boolean keepTogether, int leftMargin, int topMargin, FormatState start, FormatState end,
			boolean isPaging, boolean allowCut, int cutLimit, List pendingObjects, boolean isLast, boolean isFinal ) {
		formatter = context;
		this.size = size;
		this.keepTogether = keepTogether;
		leftOffset = leftMargin;
		previous = start;
		this.isPaging = isPaging;
		this.allowCut = allowCut;
		this.cutLimit = cutLimit;
		topOffset = topMargin;
		next = end;
		this.pendingObjects = pendingObjects;
		this.isLast = isLast;
		this.isFinal = isFinal;
		formatted = false;
		cachedSize = null;
		cachedCopy = null;
	}

	public ObjectFormatParams( FormatContext context, TwipSize size, boolean keepTogether, int leftMargin, int topMargin, FormatState start,
			FormatState end, boolean isPaging, boolean allowCut, int cutLimit, List pendingObjects, boolean isLast ) {
		// The keepTogether value is also passed as isLast, and the given isLast is passed on as
		// isFinal.
		this( context, size, keepTogether, leftMargin, topMargin, start, end, isPaging, allowCut, cutLimit, pendingObjects, keepTogether, isLast );
	}

	public ObjectFormatParams( FormatContext context, TwipSize size, boolean keepTogether, int leftMargin, int topMargin, FormatState start,
							   FormatState end, boolean isPaging, boolean allowCut, List pendingObjects, boolean isLast ) {
		// The cut limit defaults to 0, and the arguments shift as in the twelve-argument
		// constructor.
		this( context, size, keepTogether, leftMargin, topMargin, start, end, isPaging, allowCut, 0, pendingObjects, keepTogether, isLast );
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return size.getHeight();
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return size.getWidth();
	}

	public TwipSize getSize() {
		return size;
	}

	public IReportDefinition getSectionCode() {
		return formatter.getSection();
	}

	/**
	 * Returns true if there is a previous object
	 */
	public boolean hasPreviousObject() {
		return previous != null;
	}

	/**
	 * Returns true if there is a next object
	 */
	public boolean hasNextObject() {
		return next != null;
	}

	public ObjectCache getFormatter( ReportObject object ) {
		return formatter.getObjectCache( object );
	}

	/**
	 * Returns the formatting state appropriate for the target section
	 */
	public FormatContext getFormatterFor( Section section ) {
		return formatter.getFormatterFor( section );
	}

	/**
	 * Returns the paging flag given to set.
	 */
	public boolean isKeepTogether() {
		return isPaging;
	}

	/**
	 * Returns true if formatting for HTML output
	 */
	public boolean isHtml() {
		return formatter instanceof HtmlFormatContext;
	}

	private TwipSize cachedSize = null;
	private ObjectFormatParams cachedCopy = null;

	public void setCachedSize( TwipSize size ) {
		cachedSize = size;
	}

	public TwipSize getCachedSize() {
		return cachedSize;
	}

	/*
	 * Returns a copy of these parameters, created once and then cached
	 */
	public ObjectFormatParams getCopy() {
		if ( null == cachedCopy ) {
			// The copy is made once and kept until the next set call; it passes isLast in the
			// keepTogether position.
			cachedCopy = new ObjectFormatParams( formatter, size, this.isLast, leftOffset, topOffset, previous, next, isPaging, allowCut, cutLimit, pendingObjects, isLast, isFinal );
		}
		return cachedCopy;
	}
}
