package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;

/**
 * <code>IModelLine</code> is an interface for the model of a text line; the model
 * collects a number of layout units and provides methods to compute their placement
 * and collective geometric properties.
 */
public interface IModelLine
{
	// Get the bottom of the line
	int getBottom();

	/**
	 * PlainTextLineAlgorithm keys its lines by bottom, so a bottom changed after indexing leaves
	 * the old key in place until indexLines runs again.
	 */
	void setBottom(int v);

	/**
	 * Moves only the top edge; the bottom, and with it any key built from it, stays as it was.
	 */
	void setTop(int Top);

	// Get the extended bottom of the line
	int getExtendedBottom();

	// Get the top of the line
	int getTop();

	// Can the specified position fit in the line ?
	boolean canFit(int test);

	// can any item within range fit in the line ?
	boolean canFitRange(int start, int end);

	// Set the model's user data.
	void setUserData(LMUserData data);

	// Return the model's user data.
	LMUserData getUserData();

	// Set/Clear Special flag
	void setSpecial(boolean flag);

	// Is the special flag set ?
	boolean isSpecial();

	// Get the line's height
	int getLineHeight();

	// Return the number of units on the line
	int getUnitCount();

	// Return unit at position i
	LayoutUnit getUnit(int i);

	// Add unit to line 
	void addUnit(LayoutUnit u);

	// Clear units within line 
	void clearUnits();

	// Adjust the position of every unit attached to this line
	void shiftBy(int dx, int dy);

	// Align the units on the line: their bottoms on the line position (base line) when flag is set, their tops on the line top otherwise.
	void setAlignToBaseLine(boolean flag);

	// Adjust line height
	void adjustHeight();

	// Take the specified unit off this line, before it is added to another one
	void mergeUnit(LayoutUnit unit);
}
