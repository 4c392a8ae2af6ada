package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

/**
 * <code>LineAlgorithmPropertyNames</code> contains the set of property names
 * used by the line algorithm.
 */
public class LineAlgorithmPropertyNames
{
	/**
	 * <code>ProcessSpecialObjects</code> specifies whether special objects should be processed.
	 */
	public static final String processSpecialObjects = "ProcessSpecialObjects";

	/**
	 * <code>TopAlignSpecialObjects</code> specifies whether to align lines to the top of special objects.
	 */
	public static final String topAlignSpecialObjects = "TopAlignSpecialObjects";

	
	/**
	 * <code>CreateEmptyLinesForSpacing</code> specifies whether to create empty lines for the empty
	 * vertical space between lines.  
	 */
	public static final String createEmptyLinesForSpacing = "CreateEmptyLinesForSpacing";	

	
	/**
	 * <code>UseAnchoringForSpecialObjects</code> specifies whether to use anchoring for special objects.
	 */
	public static final String useAnchoringForSpecialObjects = "UseAnchoringForSpecialObjects";	

	
	/**
	 * <code>horzOverlapAdjustment</code> specifies the horizontal overlap tolerance.
	 */
	public static final String horzOverlapAdjustment = "HorzOverlapAdjustment";

	/**
	 * <code>vertOverlapAdjustment</code> specifies the vertical overlap tolerance.
	 */
	public static final String vertOverlapAdjustment = "VertOverlapAdjustment";

	/**
	 * <code>emptyLineHeightThreshold</code> specifies the vertical gap above which an empty line is inserted.
	 */
	public static final String emptyLineHeightThreshold = "EmptyLineHeightThreshold";


	
	/**
	 * <code>modelStage</code> specifies the stage of construction at which to terminate.
	 */
	public static final String modelStage = "ModelStage";

	/**
	 * Kept as strings so they can be stored directly as Properties values; the numeric properties
	 * are read back with Integer.parseInt.
	 */
	public static final String smallSpacing = "20";
	public static final String largeSpacing = "160";
	public static final String zeroSpacing = "0";	
}
