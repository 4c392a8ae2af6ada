package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;

import java.util.Properties;

/**
 * <code>ILineAlgorithm</code> is a generic interface for computing line breakdowns
 * given some collection of rectangular layout units.
 */
public interface ILineAlgorithm
{
	/**
	 * <code>ModelStage</code> enumerates the stages constructing a line model.
	 */
	public static enum ModelStage
	{
		/**
		 * Stages are declared in the order they run; in PlainTextLineAlgorithm, runStage stops
		 * after the named stage, and both MS_SPECIAL_OBJECTS and MS_GO_TILL_END run every step, so
		 * reordering these constants changes nothing there but breaks the documented order.
		 */
		MS_CREATE_LINES,
		MS_ADJUST_LINE_HEIGHT,
		MS_RESOLVE_OVERLAP,
		MS_SPECIAL_OBJECTS,
		MS_GO_TILL_END;

		/**
		 * Provide a copy of enum values.
		 * @return A shallow-copy of enum values.
		 */
		static public ModelStage[] copyValues()
		{
			// Callers get their own array, which they may reorder or overwrite without affecting
			// the enum.
			return values().clone();
		}
	}

	// model has been built ? 
	boolean isModelBuilt();

	// Does the unit start a line ?
	boolean isUnitVisible(int iUnit);

	// Placement Tolerance
	int getVerticalDelta();

	// Get the algorithm's properties
	Properties getProperties();

	// Return # of units skipped so far
	int countSkippedUnits();

	// Return # of units placed so far
	int countPlacedUnits();

	// Create & add a layout unit (automatically assigned index) 
	LayoutUnit addUnit(TwipRect bounds, boolean flag);

	// Create & add a layout unit 
	LayoutUnit addUnit(TwipRect bounds, LMUserData data, boolean flag);

	// Create & add a layout unit (automatically assigned index) 
	LayoutUnit addUnit(int x, int y, int width, int height, boolean flag);

	// Create & add a layout unit 
	LayoutUnit addUnit(int x, int y, int width, int height,
					   LMUserData userData, boolean flag);

	// Create a detached unit and add it to the collection of detached units.
	LayoutUnit addDetachedUnit();

	// Remove unit from the collection of units.
	void removeUnit(LayoutUnit unit);

	// Return number of units
	int getUnitCount();

	// Return a unit by index
	LayoutUnit getUnit(int index);

	// Return the number of detached units 
	int getDetachedUnitCount();

	// Get a detached unit by index
	LayoutUnit getDetachedUnit(int index);

	// Get the number of lines defined
	int getModelLineCount();

	// Get a line model by index
	IModelLine getModelLine(int index);

	// Adjust the position of every model line
	void shiftLines(int dx, int dy);

	// Adjust the position of every unit
	void shiftUnits(int dx, int dy);

	// Get the bounding box of the line model
	TwipRect getFinalBounds();

	// Get the bounding box of the units (only valid before the model is built)
	TwipRect getPendingBounds();

	// Reset layout (clears models but not units)
	void resetLayout();

	// Clear layout including units.
	void clearAll();

	// Run the computation of line breakdowns.
	void runStage(ModelStage stage);
}
