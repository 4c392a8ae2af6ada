/*
 * Keeps a fixed catalogue of chart settings. Each setting is a ChartProperty holding an integer
 * id, a display label, a current value that can be changed, and for some settings an inclusive
 * numeric range. Ranged settings come from the five-argument constructor; validate turns a Number
 * into a double and throws ChartException when it lies outside minimum..maximum, while unranged
 * settings accept anything. Equality rests on id plus label, and hashCode on id alone. The
 * constants are static and setValue changes them in place, so a value set through one reference is
 * seen by every other holder of that constant.
 */
package com.dranetor.threedg.chart;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Final, so no subclass can change the id-and-label equality or the range check. Serializable
 * means standard Java serialization writes id, label, bounds, flag and value together, and it
 * fails with NotSerializableException if the object held in value is not itself Serializable.
 */
public final class ChartProperty implements Serializable
{

	/**
	 * Unranged constructor. hasRange stays false, so validate never rejects any value for a
	 * property built this way. A Number default widens minimum and maximum to the full double
	 * span; any other default, including null, leaves both at their 0.0 field default. Example:
	 * (1, "ConnectLineMarkers", Boolean) ends with minimum = maximum = 0.0, while (93,
	 * "Stock52WeekHighValue", Double 40.0) ends with the widest bounds.
	 */
	public ChartProperty(int i, String s, Object obj)
	{
		label = s;
		value = obj;
		hasRange = false;
		id = i;
		// instanceof is false for null, so a null default skips this branch without a
		// NullPointerException and keeps the zero bounds.
		if(obj instanceof Number)
		{
			// These are the negative and positive largest finite doubles, the same values as
			// -Double.MAX_VALUE and Double.MAX_VALUE. They are only stored: hasRange is false, so
			// validate returns before it reads them.
			minimum = -1.7976931348623157E+308D;
			maximum = 1.7976931348623157E+308D;
		}
	}

	/**
	 * Ranged constructor: d becomes the inclusive lower bound and d1 the inclusive upper bound,
	 * and hasRange turns on validate's check. Neither the default obj nor the order of d and d1 is
	 * checked here. A default outside [d, d1] is accepted at construction and only fails if it is
	 * later passed to validate. If d > d1, every non-NaN number is rejected; with d = 5 and d1 =
	 * 3, a value of 4 fails 4 < 5.
	 */
	public ChartProperty(int i, String s, Object obj, double d, double d1)
	{
		label = s;
		value = obj;
		minimum = d;
		maximum = d1;
		hasRange = true;
		id = i;
	}

	/**
	 * Stores the reference as given, with no call to validate, so null, a value of another type or
	 * an out-of-range number is all accepted. Callers that need the bounds enforced must call
	 * validate with the same object first. Because the constants are static, this write is visible
	 * to every code path that reads the same constant.
	 */
	public void setValue(Object obj)
	{
		value = obj;
	}

	/**
	 * Returns the stored reference itself rather than a copy. Changing a returned mutable object,
	 * such as the Rectangle held by rect or placeRect, changes the stored value without going
	 * through setValue.
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Printing a property or joining it into a string yields only its label, e.g. "DepthAngle",
	 * never the current value or the range.
	 */
	public String toString()
	{
		return label;
	}

	/**
	 * Two properties are equal when both id and label match; value, bounds and hasRange are
	 * ignored, so a property whose value has been changed still equals an unchanged one with the
	 * same id and label. Example: showTotalsDisplay and legendLabelType both carry id 433, but
	 * their labels differ, so equals returns false for that pair.
	 */
	public boolean equals(Object obj)
	{
		// instanceof also covers a null argument, which returns false here rather than throwing.
		if(!(obj instanceof ChartProperty))
			return false;
		ChartProperty chartproperty = (ChartProperty)obj;
		// The cheap int comparison runs first, so the string comparison is reached only for the
		// same id.
		if(id != chartproperty.id)
			return false;
		// label is dereferenced here, so a property built with a null label would throw
		// NullPointerException. Every constant in this class passes a non-null string literal.
		return label.equals(chartproperty.label);
	}

	/**
	 * The id alone serves as the hash, which fits equals because equal properties must share an
	 * id. Two unequal properties with the same id, such as the pair sharing 433, get the same hash
	 * yet remain separate keys in a hash-based map.
	 */
	public int hashCode()
	{
		return id;
	}

	/**
	 * The id is not unique across the constants: 433 belongs to both showTotalsDisplay and
	 * legendLabelType. Code that picks a property by id alone cannot tell those two apart.
	 */
	public int getId()
	{
		return id;
	}

	// Only ranged properties are checked, and only against numeric values.
	public void validate(Object obj)
		throws ChartException
	{
		// Properties from the three-argument constructor return at once. The widened bounds set
		// for numeric defaults therefore never take part in a check.
		if(hasRange)
		{
			// Anything that is not a Number returns quietly, including null, a String or a Boolean
			// passed for a ranged numeric property. A wrongly typed value is not reported here.
			if(!(obj instanceof Number))
				return;
			// Converting through doubleValue lets Integer and Double values share one comparison.
			// An Integer 200 becomes 200.0 and a Double 0.5 stays 0.5.
			double d = ((Number)obj).doubleValue();
			// Both bounds are inclusive because only < and > reject. For depthAngle (0..180), 180
			// passes and 180.5 throws ChartException("DepthAngle", 0.0, 180.0, 180.5). A NaN makes
			// both comparisons false, so it passes. Fractions are not rejected for
			// Integer-defaulted properties: 2.5 passes a 0..3 range.
			if(d < minimum || d > maximum)
				throw new ChartException(label, minimum, maximum, d);
		}
	}

	/**
	 * The shared constants start here. Their ids rise by one in declaration order from 1, and 433
	 * appears twice. Each default Boolean is made with new, so it is a separate object from
	 * Boolean.TRUE or Boolean.FALSE. Compare stored booleans with equals or booleanValue, not ==.
	 */
	public static final ChartProperty connectLineMarkers = new ChartProperty(1, "ConnectLineMarkers", new Boolean(true));
	public static final ChartProperty connectScatterMarkers = new ChartProperty(2, "ConnectScatterMarkers", new Boolean(false));
	/**
	 * This is the first ranged constant. Its Double default of 50.0 lies inside 0..100; validate
	 * accepts 0.0 and 100.0 but throws for 100.5 or -0.1.
	 */
	public static final ChartProperty cubeFocusFactor = new ChartProperty(3, "CubeFocusFactor", new Double(50D), 0.0D, 100D);
	public static final ChartProperty cubeSizeX = new ChartProperty(4, "CubeSizeX", new Double(30D), 0.0D, 100D);
	public static final ChartProperty cubeSizeY = new ChartProperty(5, "CubeSizeY", new Double(17.5D), 0.0D, 100D);
	public static final ChartProperty cubeSizeZ = new ChartProperty(6, "CubeSizeZ", new Double(30D), 0.0D, 100D);
	/**
	 * The translation settings get a wide signed range, so -10000.0 passes and -10000.5 throws.
	 * The default of 50.0 sits near the middle.
	 */
	public static final ChartProperty cubeTranslationX = new ChartProperty(7, "CubeTranslationX", new Double(50D), -10000D, 10000D);
	public static final ChartProperty cubeTranslationY = new ChartProperty(8, "CubeTranslationY", new Double(50D), -10000D, 10000D);
	public static final ChartProperty cubeTranslationZ = new ChartProperty(9, "CubeTranslationZ", new Double(50D), -10000D, 10000D);
	public static final ChartProperty cubeViewerX = new ChartProperty(10, "CubeViewerX", new Double(50D), 0.0D, 100D);
	/**
	 * The default of 100.0 equals the upper bound and still passes, because the check is
	 * inclusive. A value of 100.01 would throw.
	 */
	public static final ChartProperty cubeViewerY = new ChartProperty(11, "CubeViewerY", new Double(100D), 0.0D, 100D);
	/**
	 * Unlike the other two viewer coordinates, this one uses the signed range -10000..10000, so a
	 * negative value such as -40 passes here but would throw for cubeViewerX or cubeViewerY.
	 */
	public static final ChartProperty cubeViewerZ = new ChartProperty(12, "CubeViewerZ", new Double(33D), -10000D, 10000D);
	/**
	 * Boolean-valued properties are always built unranged, so validate accepts any object for
	 * them, not just Boolean.
	 */
	public static final ChartProperty cubeIsometricProjection = new ChartProperty(13, "CubeIsometricProjection", new Boolean(false));
	public static final ChartProperty squareMarkers = new ChartProperty(14, "SquareMarkers", new Boolean(true));
	public static final ChartProperty cubeSquareRisers = new ChartProperty(15, "CubeSquareRisers", new Boolean(true));
	/**
	 * The Integer default is compared as a double. Example: validate(Integer 3) gives 3.0 and
	 * passes the upper bound of 3.0, while Integer 4 throws. Only the bounds are checked, so any
	 * Number between them passes, whole or not.
	 */
	public static final ChartProperty colorMode = new ChartProperty(16, "ColorMode", new Integer(0), 0.0D, 3D);
	public static final ChartProperty autoshading = new ChartProperty(17, "Autoshading", new Boolean(true));
	public static final ChartProperty manualRedraw = new ChartProperty(18, "ManualRedraw", new Boolean(false));
	public static final ChartProperty cubeWallThickX = new ChartProperty(19, "CubeWallThickX", new Double(25D), 0.0D, 100D);
	public static final ChartProperty cubeWallThickY = new ChartProperty(20, "CubeWallThickY", new Double(30D), 0.0D, 100D);
	public static final ChartProperty cubeWallThickZ = new ChartProperty(21, "CubeWallThickZ", new Double(25D), 0.0D, 100D);
	public static final ChartProperty cubeZoomFactor = new ChartProperty(22, "CubeZoomFactor", new Double(50D), 0.0D, 100D);
	public static final ChartProperty dataItemsAlongSeries = new ChartProperty(23, "DataItemsAlongSeries", new Boolean(true));
	/**
	 * The range starts at -1, so -1 is accepted and -2 throws. The default of 0 lies inside. The
	 * same -1..21 span recurs for dataTextFormat, pieFeelerTextFormat, x1LabelFormat,
	 * y1LabelFormat, y2LabelFormat, pieRingTotalFormat and textFormatPreset.
	 */
	public static final ChartProperty dataTextFormat = new ChartProperty(24, "DataTextFormat", new Integer(0), -1D, 21D);
	/**
	 * Both ends of 0..360 are inclusive, so 0 and 360 pass together and 361 throws.
	 */
	public static final ChartProperty dataTextAngleDefault = new ChartProperty(25, "DataTextAngleDefault", new Integer(90), 0.0D, 360D);
	public static final ChartProperty dataTextDisplay = new ChartProperty(26, "DataTextDisplay", new Boolean(false));
	public static final ChartProperty dataTextRadiusDefault = new ChartProperty(27, "DataTextRadiusDefault", new Integer(25), 0.0D, 100D);
	/**
	 * The default of 45 falls within 0..180; this range is the one used in the validate example
	 * above.
	 */
	public static final ChartProperty depthAngle = new ChartProperty(28, "DepthAngle", new Integer(45), 0.0D, 180D);
	public static final ChartProperty depthRadius = new ChartProperty(29, "DepthRadius", new Integer(40), 0.0D, 100D);
	public static final ChartProperty display3DFloor = new ChartProperty(30, "Display3DFloor", new Boolean(true));
	public static final ChartProperty display3DLeftWall = new ChartProperty(31, "Display3DLeftWall", new Boolean(true));
	public static final ChartProperty display3DRightWall = new ChartProperty(32, "Display3DRightWall", new Boolean(true));
	/**
	 * The lower bound is 10 rather than 0, so the default 50 passes while 5 throws with minimum
	 * 10.0 and maximum 90.0.
	 */
	public static final ChartProperty dualAxisSplitPosition = new ChartProperty(33, "DualAxisSplitPosition", new Integer(50), 10D, 90D);
	public static final ChartProperty footnoteAutofit = new ChartProperty(34, "FootnoteAutofit", new Boolean(false));
	public static final ChartProperty footnoteDisplay = new ChartProperty(35, "FootnoteDisplay", new Boolean(true));
	/**
	 * The empty-string default is not a Number, so bounds stay 0.0 and no check applies. setValue
	 * may later store any object here, not only a String.
	 */
	public static final ChartProperty footnoteString = new ChartProperty(36, "FootnoteString", "");
	public static final ChartProperty frameDisplay = new ChartProperty(37, "FrameDisplay", new Boolean(true));
	public static final ChartProperty grid3DFloorDisplayX = new ChartProperty(38, "Grid3DFloorDisplayX", new Boolean(false));
	public static final ChartProperty grid3DFloorDisplayZ = new ChartProperty(39, "Grid3DFloorDisplayZ", new Boolean(false));
	public static final ChartProperty grid3DLeftWallDisplayY = new ChartProperty(40, "Grid3DLeftWallDisplayY", new Boolean(false));
	public static final ChartProperty grid3DLeftWallDisplayZ = new ChartProperty(41, "Grid3DLeftWallDisplayZ", new Boolean(true));
	public static final ChartProperty grid3DRightWallDisplayX = new ChartProperty(42, "Grid3DRightWallDisplayX", new Boolean(false));
	public static final ChartProperty grid3DRightWallDisplayY = new ChartProperty(43, "Grid3DRightWallDisplayY", new Boolean(true));
	public static final ChartProperty grid3DRiserDisplayX = new ChartProperty(44, "Grid3DRiserDisplayX", new Boolean(false));
	public static final ChartProperty grid3DRiserDisplayY = new ChartProperty(45, "Grid3DRiserDisplayY", new Boolean(false));
	public static final ChartProperty grid3DRiserDisplayZ = new ChartProperty(46, "Grid3DRiserDisplayZ", new Boolean(false));
	public static final ChartProperty legendAutomatic = new ChartProperty(47, "LegendAutomatic", new Boolean(true));
	public static final ChartProperty legendDisplay = new ChartProperty(48, "LegendDisplay", new Boolean(true));
	public static final ChartProperty legendMarkerPosition = new ChartProperty(49, "LegendMarkerPosition", new Integer(0), 0.0D, 4D);
	public static final ChartProperty legendTextAutofit = new ChartProperty(50, "LegendTextAutofit", new Boolean(false));
	public static final ChartProperty markerDisplay = new ChartProperty(51, "MarkerDisplay", new Boolean(true));
	public static final ChartProperty markerSizeDefault = new ChartProperty(52, "MarkerSizeDefault", new Integer(30), 0.0D, 100D);
	public static final ChartProperty o1AxisSide = new ChartProperty(53, "O1AxisSide", new Integer(0), 0.0D, 2D);
	public static final ChartProperty o1ExcludeMaxLabel = new ChartProperty(54, "O1ExcludeMaxLabel", new Boolean(false));
	public static final ChartProperty o1ExcludeMinLabel = new ChartProperty(55, "O1ExcludeMinLabel", new Boolean(false));
	public static final ChartProperty o1LabelAutofit = new ChartProperty(56, "O1LabelAutofit", new Boolean(false));
	public static final ChartProperty o1LabelDisplay = new ChartProperty(57, "O1LabelDisplay", new Boolean(true));
	public static final ChartProperty o1LabelStagger = new ChartProperty(58, "O1LabelStagger", new Boolean(false));
	public static final ChartProperty o1LabelWrap = new ChartProperty(59, "O1LabelWrap", new Boolean(false));
	public static final ChartProperty o1MajorGridDisplay = new ChartProperty(60, "O1MajorGridDisplay", new Boolean(true));
	public static final ChartProperty o1MajorGridStyle = new ChartProperty(61, "O1MajorGridStyle", new Integer(0), 0.0D, 4D);
	public static final ChartProperty o1MinorGridDisplay = new ChartProperty(62, "O1MinorGridDisplay", new Boolean(false));
	public static final ChartProperty o1MinorGridStyle = new ChartProperty(63, "O1MinorGridStyle", new Integer(0), 0.0D, 4D);
	public static final ChartProperty o1TitleAutofit = new ChartProperty(64, "O1TitleAutofit", new Boolean(false));
	public static final ChartProperty o1TitleDisplay = new ChartProperty(65, "O1TitleDisplay", new Boolean(true));
	public static final ChartProperty o1TitleString = new ChartProperty(66, "O1TitleString", "");
	public static final ChartProperty o2ExcludeMaxLabel = new ChartProperty(67, "O2ExcludeMaxLabel", new Boolean(false));
	public static final ChartProperty o2ExcludeMinLabel = new ChartProperty(68, "O2ExcludeMinLabel", new Boolean(false));
	public static final ChartProperty o2LabelAutofit = new ChartProperty(69, "O2LabelAutofit", new Boolean(false));
	public static final ChartProperty o2LabelDisplay = new ChartProperty(70, "O2LabelDisplay", new Boolean(true));
	public static final ChartProperty stockCloseTicksDisplay = new ChartProperty(71, "StockCloseTicksDisplay", new Boolean(true));
	public static final ChartProperty stockOpenTicksDisplay = new ChartProperty(72, "StockOpenTicksDisplay", new Boolean(true));
	public static final ChartProperty stockCloseSplitDisplay = new ChartProperty(73, "StockCloseSplitDisplay", new Boolean(true));
	public static final ChartProperty useOffScreen = new ChartProperty(74, "UseOffScreen", new Boolean(true));
	public static final ChartProperty o2LabelWrap = new ChartProperty(75, "O2LabelWrap", new Boolean(false));
	public static final ChartProperty o2TitleAutofit = new ChartProperty(76, "O2TitleAutofit", new Boolean(false));
	public static final ChartProperty o2TitleDisplay = new ChartProperty(77, "O2TitleDisplay", new Boolean(true));
	public static final ChartProperty o2TitleString = new ChartProperty(78, "O2TitleString", "");
	/**
	 * The default of 0.0 sits on the lower bound and passes; a negative pan such as -1.0 throws.
	 */
	public static final ChartProperty cubePanX = new ChartProperty(79, "CubePanX", new Double(0.0D), 0.0D, 100D);
	public static final ChartProperty cubePanY = new ChartProperty(80, "CubePanY", new Double(0.0D), 0.0D, 100D);
	public static final ChartProperty pieDepth = new ChartProperty(81, "PieDepth", new Integer(30), 0.0D, 100D);
	public static final ChartProperty pieFeelerTextDisplay = new ChartProperty(82, "PieFeelerTextDisplay", new Integer(1), 0.0D, 4D);
	public static final ChartProperty pieFeelerTextFormat = new ChartProperty(83, "PieFeelerTextFormat", new Integer(0), -1D, 21D);
	public static final ChartProperty pieLabelDisplay = new ChartProperty(84, "PieLabelDisplay", new Integer(1), 0.0D, 3D);
	public static final ChartProperty pieRingSize = new ChartProperty(85, "PieRingSize", new Integer(30), 0.0D, 100D);
	public static final ChartProperty pieRingTotalDisplay = new ChartProperty(86, "PieRingTotalDisplay", new Boolean(true));
	/**
	 * The upper bound is 359, not 360, so 359 passes and 360 throws ChartException with maximum
	 * 359.0.
	 */
	public static final ChartProperty pieRotate = new ChartProperty(87, "PieRotate", new Integer(0), 0.0D, 359D);
	/**
	 * The lower bound is 0, so validate accepts 0 as well as the default 2; 33 throws.
	 */
	public static final ChartProperty piesPerRow = new ChartProperty(88, "PiesPerRow", new Integer(2), 0.0D, 32D);
	public static final ChartProperty pieTilt = new ChartProperty(89, "PieTilt", new Integer(10), 0.0D, 100D);
	public static final ChartProperty reshapeEnable = new ChartProperty(90, "ReshapeEnable", new Boolean(true));
	public static final ChartProperty resizeBarMode = new ChartProperty(91, "ResizeBarMode", new Boolean(false));
	/**
	 * The range starts at 1, so 0 throws while the default of 1 passes at the boundary.
	 */
	public static final ChartProperty gridCount = new ChartProperty(92, "GridCount", new Integer(1), 1D, 500D);
	/**
	 * This numeric default is unranged: the bounds widen to the full double span, but validate
	 * never checks them, so a negative or zero value passes.
	 */
	public static final ChartProperty stock52WeekHighValue = new ChartProperty(93, "Stock52WeekHighValue", new Double(40D));
	public static final ChartProperty reverseGroups = new ChartProperty(94, "ReverseGroups", new Boolean(false));
	public static final ChartProperty reverseSeries = new ChartProperty(95, "ReverseSeries", new Boolean(false));
	public static final ChartProperty riser3DThicknessY = new ChartProperty(96, "Riser3DThicknessY", new Integer(75), 0.0D, 100D);
	public static final ChartProperty riserBarGroupSpacing = new ChartProperty(97, "RiserBarGroupSpacing", new Integer(25), 0.0D, 100D);
	public static final ChartProperty riserWidth = new ChartProperty(98, "RiserWidth", new Integer(75), 0.0D, 100D);
	public static final ChartProperty scaleFromZero = new ChartProperty(99, "ScaleFromZero", new Boolean(true));
	/**
	 * The default of 3 lies inside 0..5; validate does not check whole numbers, so 4.5 passes as
	 * well.
	 */
	public static final ChartProperty selectionEnable = new ChartProperty(100, "SelectionEnable", new Integer(3), 0.0D, 5D);
	public static final ChartProperty selectionEnableMove = new ChartProperty(101, "SelectionEnableMove", new Boolean(true));
	public static final ChartProperty seriesAreRows = new ChartProperty(102, "SeriesAreRows", new Boolean(false));
	/**
	 * The signed range -20..20 differs from shadowXOffset further down, which allows only 0..20. A
	 * value of -5 passes validate on this property and throws on that one.
	 */
	public static final ChartProperty shadowXOffsetDefault = new ChartProperty(103, "ShadowXOffsetDefault", new Integer(2), -20D, 20D);
	public static final ChartProperty shadowYOffsetDefault = new ChartProperty(104, "ShadowYOffsetDefault", new Integer(2), -20D, 20D);
	public static final ChartProperty stock52WeekHighDisplay = new ChartProperty(105, "Stock52WeekHighDisplay", new Boolean(true));
	public static final ChartProperty stock52WeekLowDisplay = new ChartProperty(106, "Stock52WeekLowDisplay", new Boolean(true));
	public static final ChartProperty stockMovingAverageDisplay = new ChartProperty(107, "StockMovingAverageDisplay", new Boolean(true));
	public static final ChartProperty stockTickLength = new ChartProperty(108, "StockTickLength", new Integer(50), 0.0D, 100D);
	public static final ChartProperty subtitleAutofit = new ChartProperty(109, "SubtitleAutofit", new Boolean(false));
	public static final ChartProperty subtitleDisplay = new ChartProperty(110, "SubtitleDisplay", new Boolean(true));
	public static final ChartProperty subtitleString = new ChartProperty(111, "SubtitleString", "");
	public static final ChartProperty titleAutofit = new ChartProperty(112, "TitleAutofit", new Boolean(false));
	public static final ChartProperty titleDisplay = new ChartProperty(113, "TitleDisplay", new Boolean(true));
	public static final ChartProperty titleString = new ChartProperty(114, "TitleString", "");
	public static final ChartProperty toolTipDisplay = new ChartProperty(115, "ToolTipDisplay", new Boolean(false));
	public static final ChartProperty toolTipMode = new ChartProperty(116, "ToolTipMode", new Boolean(false));
	public static final ChartProperty useSeriesShapes = new ChartProperty(117, "UseSeriesShapes", new Boolean(false));
	/**
	 * The range starts at -1, so -1 passes; 16 exceeds the upper bound of 15 and throws.
	 */
	public static final ChartProperty viewing3DAnglePreset = new ChartProperty(118, "Viewing3DAnglePreset", new Integer(0), -1D, 15D);
	public static final ChartProperty x1AxisDescending = new ChartProperty(119, "X1AxisDescending", new Boolean(true));
	public static final ChartProperty x1AxisSide = new ChartProperty(120, "X1AxisSide", new Integer(0), 0.0D, 2D);
	public static final ChartProperty x1OffScaleDisplay = new ChartProperty(121, "X1OffScaleDisplay", new Boolean(true));
	public static final ChartProperty x1ExcludeMaxLabel = new ChartProperty(122, "X1ExcludeMaxLabel", new Boolean(false));
	public static final ChartProperty x1ExcludeMinLabel = new ChartProperty(123, "X1ExcludeMinLabel", new Boolean(false));
	public static final ChartProperty x1LabelAutofit = new ChartProperty(124, "X1LabelAutofit", new Boolean(false));
	public static final ChartProperty y2TitleDisplay = new ChartProperty(125, "Y2TitleDisplay", new Boolean(true));
	public static final ChartProperty x1LabelDisplay = new ChartProperty(126, "X1LabelDisplay", new Boolean(true));
	public static final ChartProperty x1LabelFormat = new ChartProperty(127, "X1LabelFormat", new Integer(0), -1D, 21D);
	public static final ChartProperty x1LabelStagger = new ChartProperty(128, "X1LabelStagger", new Boolean(false));
	public static final ChartProperty x1LogScale = new ChartProperty(129, "X1LogScale", new Boolean(false));
	public static final ChartProperty x1MajorGridDisplay = new ChartProperty(130, "X1MajorGridDisplay", new Boolean(true));
	/**
	 * The grid-step Doubles are unranged, so validate accepts zero and negative steps here. Any
	 * limit on them must come from the code that reads the value.
	 */
	public static final ChartProperty x1MajorGridStep = new ChartProperty(131, "X1MajorGridStep", new Double(20D));
	public static final ChartProperty x1MajorGridStepAuto = new ChartProperty(132, "X1MajorGridStepAuto", new Boolean(true));
	public static final ChartProperty x1MajorGridStyle = new ChartProperty(133, "X1MajorGridStyle", new Integer(0), 0.0D, 4D);
	public static final ChartProperty x1MinorGridDisplay = new ChartProperty(134, "X1MinorGridDisplay", new Boolean(true));
	public static final ChartProperty x1MinorGridStep = new ChartProperty(135, "X1MinorGridStep", new Double(10D));
	public static final ChartProperty x1MinorGridStepAuto = new ChartProperty(136, "X1MinorGridStepAuto", new Boolean(true));
	public static final ChartProperty x1MinorGridStyle = new ChartProperty(137, "X1MinorGridStyle", new Integer(0), 0.0D, 4D);
	public static final ChartProperty x1MustIncludeZero = new ChartProperty(138, "X1MustIncludeZero", new Boolean(false));
	/**
	 * The scale maximum and minimum are separate unranged properties; nothing in this class checks
	 * that the stored minimum is below the stored maximum.
	 */
	public static final ChartProperty x1ScaleMax = new ChartProperty(139, "X1ScaleMax", new Double(100D));
	public static final ChartProperty x1ScaleMaxAuto = new ChartProperty(140, "X1ScaleMaxAuto", new Boolean(true));
	public static final ChartProperty x1ScaleMin = new ChartProperty(141, "X1ScaleMin", new Double(0.0D));
	public static final ChartProperty x1ScaleMinAuto = new ChartProperty(142, "X1ScaleMinAuto", new Boolean(true));
	public static final ChartProperty x1TitleAutofit = new ChartProperty(143, "X1TitleAutofit", new Boolean(false));
	public static final ChartProperty x1TitleDisplay = new ChartProperty(144, "X1TitleDisplay", new Boolean(true));
	public static final ChartProperty x1TitleString = new ChartProperty(145, "X1TitleString", "");
	public static final ChartProperty x1ZeroLineDisplay = new ChartProperty(146, "X1ZeroLineDisplay", new Boolean(false));
	public static final ChartProperty y1AxisDescending = new ChartProperty(147, "Y1AxisDescending", new Boolean(true));
	public static final ChartProperty y1AxisSide = new ChartProperty(148, "Y1AxisSide", new Integer(0), 0.0D, 2D);
	public static final ChartProperty y1OffScaleDisplay = new ChartProperty(149, "Y1OffScaleDisplay", new Boolean(true));
	public static final ChartProperty y1ExcludeMaxLabel = new ChartProperty(150, "Y1ExcludeMaxLabel", new Boolean(false));
	public static final ChartProperty o1LabelAutoSkip = new ChartProperty(151, "O1LabelAutoSkip", new Integer(0), 0.0D, 2D);
	/**
	 * Integer defaults built without bounds get the widened span and no check, so any Integer,
	 * including a negative one, passes validate.
	 */
	public static final ChartProperty o1LabelSkipCount = new ChartProperty(152, "O1LabelSkipCount", new Integer(0));
	public static final ChartProperty o1LabelSkipBegin = new ChartProperty(153, "O1LabelSkipBegin", new Integer(0));
	public static final ChartProperty autoSkip = new ChartProperty(154, "AutoSkip", new Integer(0), 0.0D, 2D);
	public static final ChartProperty skipBegin = new ChartProperty(155, "SkipBegin", new Integer(0));
	public static final ChartProperty skipCount = new ChartProperty(156, "SkipCount", new Integer(0));
	/**
	 * Both quadrant line values are unranged Doubles with the same default, so validate accepts
	 * any number for them.
	 */
	public static final ChartProperty quadrantLineValueX = new ChartProperty(157, "QuadrantLineValueX", new Double(1.234567E+301D));
	public static final ChartProperty quadrantLineValueY = new ChartProperty(158, "QuadrantLineValueY", new Double(1.234567E+301D));
	public static final ChartProperty exactColorByHeight = new ChartProperty(159, "ExactColorByHeight", new Boolean(true));
	public static final ChartProperty viewableSeries = new ChartProperty(160, "ViewableSeries", new Integer(0), 0.0D, 100D);
	/**
	 * The upper bound is 1E+007, much wider than viewableSeries' 100. A group count of 10000000
	 * passes and 10000001 throws.
	 */
	public static final ChartProperty viewableGroups = new ChartProperty(161, "ViewableGroups", new Integer(0), 0.0D, 1E+007D);
	public static final ChartProperty viewableSeriesStock = new ChartProperty(162, "ViewableSeriesStock", new Integer(0), 0.0D, 100D);
	/**
	 * The default of 52 sits inside 0..1E+007 and differs from the 0 default of viewableGroups.
	 */
	public static final ChartProperty viewableGroupsStock = new ChartProperty(163, "ViewableGroupsStock", new Integer(52), 0.0D, 1E+007D);
	public static final ChartProperty scrollOffsetSeries = new ChartProperty(164, "ScrollOffsetSeries", new Integer(0), 0.0D, 10000D);
	public static final ChartProperty scrollOffsetGroup = new ChartProperty(165, "ScrollOffsetGroup", new Integer(0), 0.0D, 10000D);
	/**
	 * Range 1..128 with default 32: 0 throws, 128 passes and 129 throws.
	 */
	public static final ChartProperty seriesLooping = new ChartProperty(166, "SeriesLooping", new Integer(32), 1.0D, 128D);
	/**
	 * The lower bound is 20, not 0, so 19.9 throws while 20.0 and the 50.0 default pass.
	 */
	public static final ChartProperty zoomPercentage = new ChartProperty(167, "ZoomPercentage", new Double(50D), 20D, 100D);
	public static final ChartProperty riserBorderMode = new ChartProperty(168, "RiserBorderMode", new Integer(2), 0.0D, 2D);
	public static final ChartProperty otherSeries = new ChartProperty(169, "OtherSeries", new Boolean(false));
	/**
	 * The lower bound is fractional: 0.0 throws with minimum 0.01, while 0.01 and the 0.5 default
	 * pass. The upper bound 50.0 is inclusive.
	 */
	public static final ChartProperty otherPercentage = new ChartProperty(170, "OtherPercentage", new Double(0.5D), 0.01D, 50D);
	public static final ChartProperty cubeRiserInterpolation = new ChartProperty(171, "CubeRiserInterpolation", new Integer(0), 0.0D, 2D);
	public static final ChartProperty overdrawSkip = new ChartProperty(172, "OverdrawSkip", new Boolean(true));
	public static final ChartProperty interpretAsHLOC = new ChartProperty(173, "InterpretAsHLOC", new Boolean(false));
	public static final ChartProperty useSeriesBorderDefaults = new ChartProperty(174, "UseSeriesBorderDefaults", new Boolean(false));
	/**
	 * new Color built from black's RGB is a separate object that equals Color.black by value. As a
	 * non-Number it gets zero bounds and no range check.
	 */
	public static final ChartProperty seriesDefaultBorderColor = new ChartProperty(175, "SeriesDefaultBorderColor", new Color(Color.black.getRGB()));
	public static final ChartProperty seriesDefaultTransparentBorderColor = new ChartProperty(176, "SeriesDefaultTransparentBorderColor", new Boolean(false));
	public static final ChartProperty stackedDataValueSum = new ChartProperty(177, "StackedDataValueSum", new Boolean(true));
	public static final ChartProperty validGroupsMin = new ChartProperty(178, "ValidGroupsMin", new Integer(1), 0.0D, 10D);
	public static final ChartProperty validSeriesMin = new ChartProperty(179, "ValidSeriesMin", new Integer(1), 0.0D, 10D);
	/**
	 * The range is 0..11 with default 0; 12 throws.
	 */
	public static final ChartProperty curveFitType = new ChartProperty(180, "CurveFitType", new Integer(0), 0.0D, 11D);
	/**
	 * The default order of 3 lies in 0..10. This property's range is independent of curveFitType,
	 * and validate does not relate the two.
	 */
	public static final ChartProperty curveFitPolynomialOrder = new ChartProperty(181, "CurveFitPolynomialOrder", new Integer(3), 0.0D, 10D);
	/**
	 * The range starts at 1, so zero segments are rejected: validate(Integer 0) throws
	 * ChartException with minimum 1.0.
	 */
	public static final ChartProperty curveFitNumSegments = new ChartProperty(182, "CurveFitNumSegments", new Integer(50), 1D, 200D);
	public static final ChartProperty curveFitEquationDisplay = new ChartProperty(183, "CurveFitEquationDisplay", new Boolean(true));
	public static final ChartProperty curveFitHighOrderFirst = new ChartProperty(184, "CurveFitHighOrderFirst", new Boolean(true));
	public static final ChartProperty deadZonePercent = new ChartProperty(185, "DeadZonePercent", new Integer(0), 0.0D, 100D);
	public static final ChartProperty displaySystemConsoleMessages = new ChartProperty(186, "DisplaySystemConsoleMessages", new Boolean(true));
	public static final ChartProperty fillMissingData = new ChartProperty(187, "FillMissingData", new Integer(0), 0.0D, 2D);
	/**
	 * Range 1..25 with default 3: 0 and 26 both throw.
	 */
	public static final ChartProperty numMissingDataSegments = new ChartProperty(188, "NumMissingDataSegments", new Integer(3), 1D, 25D);
	public static final ChartProperty fontSizeAbsolute = new ChartProperty(189, "FontSizeAbsolute", new Boolean(false));
	/**
	 * The upper bound 9999999 is inclusive, while legendSeriesCount below stops at 999.
	 */
	public static final ChartProperty legendSeriesStart = new ChartProperty(190, "LegendSeriesStart", new Integer(0), 0.0D, 9999999D);
	public static final ChartProperty legendSeriesCount = new ChartProperty(191, "LegendSeriesCount", new Integer(0), 0.0D, 999D);
	/**
	 * The default of 1800 sits exactly on the inclusive upper bound and passes. The lower bound is
	 * 100, so 99 throws.
	 */
	public static final ChartProperty legendMarkerSizeMax = new ChartProperty(192, "LegendMarkerSizeMax", new Integer(1800), 100D, 1800D);
	public static final ChartProperty o1LabelAutoAngle = new ChartProperty(193, "O1LabelAutoAngle", new Integer(0), 0.0D, 2D);
	public static final ChartProperty legendScroll = new ChartProperty(194, "LegendScroll", new Integer(0), 0.0D, 2D);
	public static final ChartProperty o2LabelAutoSkip = new ChartProperty(195, "O2LabelAutoSkip", new Integer(0), 0.0D, 2D);
	public static final ChartProperty o2LabelSkipCount = new ChartProperty(196, "O2LabelSkipCount", new Integer(0));
	public static final ChartProperty o2LabelSkipBegin = new ChartProperty(197, "O2LabelSkipBegin", new Integer(0));
	public static final ChartProperty y1ExcludeMinLabel = new ChartProperty(198, "Y1ExcludeMinLabel", new Boolean(false));
	public static final ChartProperty y1LabelAutofit = new ChartProperty(199, "Y1LabelAutofit", new Boolean(false));
	public static final ChartProperty y1LabelDisplay = new ChartProperty(200, "Y1LabelDisplay", new Boolean(true));
	public static final ChartProperty y1LabelFormat = new ChartProperty(201, "Y1LabelFormat", new Integer(0), -1D, 21D);
	public static final ChartProperty y1LabelStagger = new ChartProperty(202, "Y1LabelStagger", new Boolean(false));
	public static final ChartProperty y1LogScale = new ChartProperty(203, "Y1LogScale", new Boolean(false));
	public static final ChartProperty y1MajorGridDisplay = new ChartProperty(204, "Y1MajorGridDisplay", new Boolean(true));
	public static final ChartProperty y1MajorGridStep = new ChartProperty(205, "Y1MajorGridStep", new Double(20D));
	public static final ChartProperty y1MajorGridStepAuto = new ChartProperty(206, "Y1MajorGridStepAuto", new Boolean(true));
	public static final ChartProperty y1MajorGridStyle = new ChartProperty(207, "Y1MajorGridStyle", new Integer(0), 0.0D, 4D);
	public static final ChartProperty y1MinorGridDisplay = new ChartProperty(208, "Y1MinorGridDisplay", new Boolean(true));
	public static final ChartProperty y1MinorGridStep = new ChartProperty(209, "Y1MinorGridStep", new Double(10D));
	public static final ChartProperty y1MinorGridStepAuto = new ChartProperty(210, "Y1MinorGridStepAuto", new Boolean(true));
	public static final ChartProperty y1MinorGridStyle = new ChartProperty(211, "Y1MinorGridStyle", new Integer(0), 0.0D, 4D);
	public static final ChartProperty y1MustIncludeZero = new ChartProperty(212, "Y1MustIncludeZero", new Boolean(false));
	public static final ChartProperty y1ScaleMax = new ChartProperty(213, "Y1ScaleMax", new Double(100D));
	public static final ChartProperty y1ScaleMaxAuto = new ChartProperty(214, "Y1ScaleMaxAuto", new Boolean(true));
	public static final ChartProperty y1ScaleMin = new ChartProperty(215, "Y1ScaleMin", new Double(0.0D));
	public static final ChartProperty y1ScaleMinAuto = new ChartProperty(216, "Y1ScaleMinAuto", new Boolean(true));
	public static final ChartProperty y1TitleAutofit = new ChartProperty(217, "Y1TitleAutofit", new Boolean(false));
	public static final ChartProperty y1TitleDisplay = new ChartProperty(218, "Y1TitleDisplay", new Boolean(true));
	public static final ChartProperty y1TitleString = new ChartProperty(219, "Y1TitleString", "");
	public static final ChartProperty y1ZeroLineDisplay = new ChartProperty(220, "Y1ZeroLineDisplay", new Boolean(false));
	public static final ChartProperty y2AxisDescending = new ChartProperty(221, "Y2AxisDescending", new Boolean(true));
	public static final ChartProperty y2AxisSide = new ChartProperty(222, "Y2AxisSide", new Integer(1), 0.0D, 2D);
	public static final ChartProperty y2OffScaleDisplay = new ChartProperty(223, "Y2OffScaleDisplay", new Boolean(true));
	public static final ChartProperty y2ExcludeMaxLabel = new ChartProperty(224, "Y2ExcludeMaxLabel", new Boolean(false));
	public static final ChartProperty y2ExcludeMinLabel = new ChartProperty(225, "Y2ExcludeMinLabel", new Boolean(false));
	public static final ChartProperty y2LabelAutofit = new ChartProperty(226, "Y2LabelAutofit", new Boolean(false));
	public static final ChartProperty y2LabelDisplay = new ChartProperty(227, "Y2LabelDisplay", new Boolean(true));
	public static final ChartProperty y2LabelFormat = new ChartProperty(228, "Y2LabelFormat", new Integer(0), -1D, 21D);
	public static final ChartProperty y2LabelStagger = new ChartProperty(229, "Y2LabelStagger", new Boolean(false));
	public static final ChartProperty y2LogScale = new ChartProperty(230, "Y2LogScale", new Boolean(false));
	public static final ChartProperty y2MajorGridDisplay = new ChartProperty(231, "Y2MajorGridDisplay", new Boolean(true));
	public static final ChartProperty y2MajorGridStep = new ChartProperty(232, "Y2MajorGridStep", new Double(20D));
	public static final ChartProperty y2MajorGridStepAuto = new ChartProperty(233, "Y2MajorGridStepAuto", new Boolean(true));
	public static final ChartProperty y2MajorGridStyle = new ChartProperty(234, "Y2MajorGridStyle", new Integer(0), 0.0D, 4D);
	public static final ChartProperty y2MinorGridDisplay = new ChartProperty(235, "Y2MinorGridDisplay", new Boolean(true));
	public static final ChartProperty y2MinorGridStep = new ChartProperty(236, "Y2MinorGridStep", new Double(10D));
	public static final ChartProperty y2MinorGridStepAuto = new ChartProperty(237, "Y2MinorGridStepAuto", new Boolean(true));
	public static final ChartProperty y2MinorGridStyle = new ChartProperty(238, "Y2MinorGridStyle", new Integer(0), 0.0D, 4D);
	public static final ChartProperty y2MustIncludeZero = new ChartProperty(239, "Y2MustIncludeZero", new Boolean(false));
	public static final ChartProperty y2ScaleMax = new ChartProperty(240, "Y2ScaleMax", new Double(100D));
	public static final ChartProperty y2ScaleMaxAuto = new ChartProperty(241, "Y2ScaleMaxAuto", new Boolean(true));
	public static final ChartProperty y2ScaleMin = new ChartProperty(242, "Y2ScaleMin", new Double(0.0D));
	public static final ChartProperty y2ScaleMinAuto = new ChartProperty(243, "Y2ScaleMinAuto", new Boolean(true));
	public static final ChartProperty y2TitleAutofit = new ChartProperty(244, "Y2TitleAutofit", new Boolean(false));
	public static final ChartProperty axisAssignment = new ChartProperty(245, "AxisAssignment", new Integer(0), -1D, 4D);
	public static final ChartProperty autofit = new ChartProperty(246, "Autofit", new Boolean(false));
	public static final ChartProperty o1MinorGridCount = new ChartProperty(247, "O1MinorGridCount", new Integer(1), 1D, 500D);
	public static final ChartProperty dataTextPosition = new ChartProperty(248, "DataTextPosition", new Integer(1), 0.0D, 5D);
	public static final ChartProperty pieRingTotalFormat = new ChartProperty(249, "PieRingTotalFormat", new Integer(0), -1D, 21D);
	public static final ChartProperty x1AxisLineDisplay = new ChartProperty(250, "X1AxisLineDisplay", new Boolean(false));
	public static final ChartProperty y1AxisLineDisplay = new ChartProperty(251, "Y1AxisLineDisplay", new Boolean(false));
	public static final ChartProperty y2AxisLineDisplay = new ChartProperty(252, "Y2AxisLineDisplay", new Boolean(false));
	public static final ChartProperty o1AxisLineDisplay = new ChartProperty(253, "O1AxisLineDisplay", new Boolean(false));
	public static final ChartProperty dualAxisLineDisplay = new ChartProperty(254, "DualAxisLineDisplay", new Boolean(false));
	public static final ChartProperty stock52WeekLowValue = new ChartProperty(255, "Stock52WeekLowValue", new Double(10D));
	public static final ChartProperty useSampleData = new ChartProperty(256, "UseSampleData", new Boolean(true));
	/**
	 * Range 0.01..1.0 with a fractional Double default; 0.0 and 1.01 both throw.
	 */
	public static final ChartProperty numPieArcSegmentsPerPixel = new ChartProperty(257, "NumPieArcSegmentsPerPixel", new Double(0.14999999999999999D), 0.01D, 1.0D);
	public static final ChartProperty axisDescending = new ChartProperty(258, "AxisDescending", new Boolean(false));
	public static final ChartProperty axisSide = new ChartProperty(259, "AxisSide", new Integer(0), 0.0D, 2D);
	public static final ChartProperty dataTextAngle = new ChartProperty(260, "DataTextAngle", new Integer(90), 0.0D, 360D);
	public static final ChartProperty dataTextRadius = new ChartProperty(261, "DataTextRadius", new Integer(20), 0.0D, 100D);
	public static final ChartProperty display = new ChartProperty(262, "Display", new Boolean(true));
	public static final ChartProperty displayOffScale = new ChartProperty(263, "DisplayOffScale", new Boolean(true));
	public static final ChartProperty excludeMaxLabel = new ChartProperty(264, "ExcludeMaxLabel", new Boolean(false));
	public static final ChartProperty excludeMinLabel = new ChartProperty(265, "ExcludeMinLabel", new Boolean(false));
	/**
	 * new String gives an object distinct from the literal, so a == check against "SansSerif" is
	 * false and equals is true. Strings are never range-checked.
	 */
	public static final ChartProperty fontName = new ChartProperty(266, "FontName", new String("SansSerif"));
	/**
	 * This Integer default has no range, so validate accepts any value, including 0 or a negative
	 * size.
	 */
	public static final ChartProperty fontSizeVC = new ChartProperty(267, "FontSizeVC", new Integer(1000));
	public static final ChartProperty fontStyle = new ChartProperty(268, "FontStyle", new Integer(0));
	public static final ChartProperty gridStep = new ChartProperty(269, "GridStep", new Double(15D));
	public static final ChartProperty gridStepAuto = new ChartProperty(270, "GridStepAuto", new Boolean(true));
	public static final ChartProperty gridStyle = new ChartProperty(271, "GridStyle", new Integer(0), 0.0D, 5D);
	/**
	 * An empty String default made with new, so it is a separate object from the empty literal.
	 */
	public static final ChartProperty groupLabel = new ChartProperty(272, "GroupLabel", new String(""));
	public static final ChartProperty labelStagger = new ChartProperty(273, "LabelStagger", new Boolean(false));
	public static final ChartProperty logScale = new ChartProperty(274, "LogScale", new Boolean(false));
	/**
	 * Default 30 in 0..100, the same range and default as markerSizeDefault, with a separate id.
	 */
	public static final ChartProperty markerSize = new ChartProperty(275, "MarkerSize", new Integer(30), 0.0D, 100D);
	public static final ChartProperty pieSliceDelete = new ChartProperty(276, "PieSliceDelete", new Boolean(false));
	public static final ChartProperty pieSliceDetach = new ChartProperty(277, "PieSliceDetach", new Integer(0), 0.0D, 100D);
	/**
	 * The default Rectangle sits at the origin with zero width and height. getValue returns this
	 * very instance, so code that changes its fields changes the value every holder of the rect
	 * constant sees.
	 */
	public static final ChartProperty rect = new ChartProperty(278, "Rect", new Rectangle());
	public static final ChartProperty scaleMax = new ChartProperty(279, "ScaleMax", new Double(150D));
	public static final ChartProperty scaleMaxAuto = new ChartProperty(280, "ScaleMaxAuto", new Boolean(true));
	public static final ChartProperty scaleMin = new ChartProperty(281, "ScaleMin", new Double(0.0D));
	public static final ChartProperty scaleMinAuto = new ChartProperty(282, "ScaleMinAuto", new Boolean(true));
	public static final ChartProperty scaleMustIncludeZero = new ChartProperty(283, "ScaleMustIncludeZero", new Boolean(false));
	public static final ChartProperty seriesLabel = new ChartProperty(284, "SeriesLabel", new String(""));
	public static final ChartProperty shadowDisplay = new ChartProperty(285, "ShadowDisplay", new Boolean(false));
	/**
	 * Range 0..20, narrower than shadowXOffsetDefault's -20..20: validate(Integer -1) throws here,
	 * with minimum 0.0.
	 */
	public static final ChartProperty shadowXOffset = new ChartProperty(286, "ShadowXOffset", new Integer(2), 0.0D, 20D);
	public static final ChartProperty shadowYOffset = new ChartProperty(287, "ShadowYOffset", new Integer(2), 0.0D, 20D);
	public static final ChartProperty textFormatPreset = new ChartProperty(288, "TextFormatPreset", new Integer(0), -1D, 21D);
	public static final ChartProperty textJustHoriz = new ChartProperty(289, "TextJustHoriz", new Integer(1), 0.0D, 2D);
	public static final ChartProperty textJustVert = new ChartProperty(290, "TextJustVert", new Integer(1), 0.0D, 2D);
	/**
	 * Range 0..6 with default 0; 7 throws.
	 */
	public static final ChartProperty textRotation = new ChartProperty(291, "TextRotation", new Integer(0), 0.0D, 6D);
	public static final ChartProperty textString = new ChartProperty(292, "TextString", new String(""));
	public static final ChartProperty textWrap = new ChartProperty(293, "TextWrap", new Boolean(false));
	public static final ChartProperty url = new ChartProperty(294, "URL", new String(""));
	/**
	 * The range 0..32 and default 1 mean 0 passes even though it is below the default.
	 */
	public static final ChartProperty markerShape = new ChartProperty(295, "MarkerShape", new Integer(1), 0.0D, 32D);
	public static final ChartProperty urlTarget = new ChartProperty(296, "URLTarget", new String(""));
	public static final ChartProperty seriesType = new ChartProperty(297, "SeriesType", new Integer(0), 0.0D, 3D);
	/**
	 * The lower bound is 1, so a thickness of 0 throws, while the default 30 passes.
	 */
	public static final ChartProperty dataLineThickness = new ChartProperty(298, "DataLineThickness", new Integer(30), 1D, 100D);
	public static final ChartProperty legendReverse = new ChartProperty(299, "LegendReverse", new Boolean(false));
	public static final ChartProperty y2TitleString = new ChartProperty(300, "Y2TitleString", "");
	public static final ChartProperty fillColor = new ChartProperty(301, "FillColor", new Color(Color.white.getRGB()));
	/**
	 * The default of 17 lies in 0..107; validate rejects 108 and -1.
	 */
	public static final ChartProperty graphType = new ChartProperty(302, "GraphType", new Integer(17), 0.0D, 107D);
	public static final ChartProperty displayBarAsPictograph = new ChartProperty(303, "DisplayBarAsPictograph", new Boolean(false));
	/**
	 * Color-valued properties such as border, drop shadow and gradient pins each hold their own
	 * Color instance built from black's RGB. They never go through a range check.
	 */
	public static final ChartProperty borderColor = new ChartProperty(304, "BorderColor", new Color(Color.black.getRGB()));
	public static final ChartProperty dropShadowColor = new ChartProperty(305, "DropShadowColor", new Color(Color.black.getRGB()));
	public static final ChartProperty gradientPinLeftColor = new ChartProperty(306, "GradientPinLeftColor", new Color(Color.black.getRGB()));
	public static final ChartProperty gradientPinRightColor = new ChartProperty(307, "GradientPinRightColor", new Color(Color.black.getRGB()));
	public static final ChartProperty lineWidth = new ChartProperty(308, "LineWidth", new Integer(0));
	/**
	 * The range starts at 1, so 0 throws and the default of 1 sits on the lower bound.
	 */
	public static final ChartProperty fillType = new ChartProperty(309, "FillType", new Integer(1), 1D, 3D);
	/**
	 * Range 1..14 with default 1; 15 throws.
	 */
	public static final ChartProperty gradientDirection = new ChartProperty(310, "GradientDirection", new Integer(1), 1D, 14D);
	public static final ChartProperty dataTextTemplateHiLo = new ChartProperty(311, "DataTextTemplateHiLo", "");
	public static final ChartProperty textFormatPattern = new ChartProperty(312, "TextFormatPattern", new String("#.#"));
	/**
	 * Range 1..64: validate accepts 1 and 64 and rejects 0 and 65.
	 */
	public static final ChartProperty gradientNumPins = new ChartProperty(313, "GradientNumPins", new Integer(2), 1D, 64D);
	public static final ChartProperty dataTextFormatPattern = new ChartProperty(314, "DataTextFormatPattern", new String("#.#"));
	/**
	 * A Double range 0.0..1.0 with default 0.5; 1.5 throws.
	 */
	public static final ChartProperty gradientPinPosition = new ChartProperty(315, "GradientPinPosition", new Double(0.5D), 0.0D, 1.0D);
	/**
	 * An Integer default with range 0..1.0 allows 0 and 1 and rejects 2. Because only the bounds
	 * are compared, 0.5 also passes.
	 */
	public static final ChartProperty textureDisplayMode = new ChartProperty(316, "TextureDisplayMode", new Integer(0), 0.0D, 1.0D);
	public static final ChartProperty textureURL = new ChartProperty(317, "TextureURL", "");
	public static final ChartProperty transparentBorderColor = new ChartProperty(318, "TransparentBorderColor", new Boolean(false));
	public static final ChartProperty transparentFillColor = new ChartProperty(319, "TransparentFillColor", new Boolean(false));
	public static final ChartProperty cubeLightSourceX = new ChartProperty(320, "CubeLightSourceX", new Double(0.0D), 0.0D, 100D);
	public static final ChartProperty cubeLightSourceY = new ChartProperty(321, "CubeLightSourceY", new Double(1.0D), 0.0D, 100D);
	public static final ChartProperty pieFeelerTextFormatPattern = new ChartProperty(322, "PieFeelerTextFormatPattern", new String("#.#"));
	public static final ChartProperty pieRingTotalFormatPattern = new ChartProperty(323, "PieRingTotalFormatPattern", new String("#.#"));
	public static final ChartProperty x1LabelFormatPattern = new ChartProperty(324, "X1LabelFormatPattern", new String("#.#"));
	public static final ChartProperty quadrantLineCountX = new ChartProperty(325, "QuadrantLineCountX", new Integer(1), 1D, 10D);
	public static final ChartProperty o1LabelRotate = new ChartProperty(326, "O1LabelRotate", new Integer(0), 0.0D, 2D);
	public static final ChartProperty o2LabelRotate = new ChartProperty(327, "O2LabelRotate", new Integer(0), 0.0D, 2D);
	public static final ChartProperty y1LabelRotate = new ChartProperty(328, "Y1LabelRotate", new Integer(0), 0.0D, 2D);
	public static final ChartProperty y2LabelRotate = new ChartProperty(329, "Y2LabelRotate", new Integer(0), 0.0D, 2D);
	public static final ChartProperty x1LabelRotate = new ChartProperty(330, "X1LabelRotate", new Integer(0), 0.0D, 2D);
	public static final ChartProperty toolTipCustomString = new ChartProperty(331, "ToolTipCustomString", new String(""));
	public static final ChartProperty cubeLightSourceZ = new ChartProperty(332, "CubeLightSourceZ", new Double(1.0D), 0.0D, 100D);
	public static final ChartProperty y1LabelFormatPattern = new ChartProperty(333, "Y1LabelFormatPattern", new String("#.#"));
	public static final ChartProperty y2LabelFormatPattern = new ChartProperty(334, "Y2LabelFormatPattern", new String("#.#"));
	/**
	 * The text autofit minimum and maximum are unranged Integers, so validate neither bounds them
	 * nor checks that the minimum stays below the maximum.
	 */
	public static final ChartProperty textAutofitMin = new ChartProperty(335, "TextAutofitMin", new Integer(200));
	public static final ChartProperty textAutofitMax = new ChartProperty(336, "TextAutofitMax", new Integer(2200));
	public static final ChartProperty quadrantLineCountY = new ChartProperty(337, "QuadrantLineCountY", new Integer(1), 1D, 10D);
	public static final ChartProperty zoomDirection = new ChartProperty(338, "ZoomDirection", new Integer(0), 0.0D, 2D);
	public static final ChartProperty ignoreSeries = new ChartProperty(339, "IgnoreSeries", new Boolean(false));
	public static final ChartProperty dataScrollerPresenceGroups = new ChartProperty(340, "DataScrollerPresenceGroups", new Integer(1), 0.0D, 2D);
	/**
	 * The range 0..511 is wider than most Integer settings here; 512 throws.
	 */
	public static final ChartProperty pieBarSeries = new ChartProperty(341, "PieBarSeries", new Integer(0), 0.0D, 511D);
	public static final ChartProperty o1LabelMargin = new ChartProperty(342, "O1LabelMargin", new Integer(0), 0.0D, 100D);
	public static final ChartProperty labelMargin = new ChartProperty(343, "LabelMargin", new Integer(0), 0.0D, 100D);
	public static final ChartProperty dataScrollerPresenceSeries = new ChartProperty(344, "DataScrollerPresenceSeries", new Integer(1), 0.0D, 2D);
	public static final ChartProperty biDirectional = new ChartProperty(345, "BiDirectional", new Boolean(false));
	/**
	 * The axis text autofit maximum and minimum are unranged, while the mode and percent that
	 * follow are ranged.
	 */
	public static final ChartProperty axisTextAutofitMax = new ChartProperty(346, "AxisTextAutofitMax", new Integer(2000));
	public static final ChartProperty axisTextAutofitMin = new ChartProperty(347, "AxisTextAutofitMin", new Integer(500));
	public static final ChartProperty axisTextAutofitMode = new ChartProperty(348, "AxisTextAutofitMode", new Integer(0), 0.0D, 2D);
	public static final ChartProperty axisTextAutofitPercent = new ChartProperty(349, "AxisTextAutofitPercent", new Integer(10), 0.0D, 100D);
	public static final ChartProperty nestedLabels = new ChartProperty(350, "NestedLabels", new Boolean(false));
	public static final ChartProperty nestedLabelsUniformStyle = new ChartProperty(351, "NestedLabelsUniformStyle", new Boolean(false));
	public static final ChartProperty dataTextTemplateScatter = new ChartProperty(352, "DataTextTemplateScatter", new String("[X], [Y]"));
	public static final ChartProperty dataTextTemplateBubble = new ChartProperty(353, "DataTextTemplateBubble", new String("[SIZE]"));
	/**
	 * Range 1..128 with default 12; 0 and 129 throw.
	 */
	public static final ChartProperty fontSize = new ChartProperty(354, "FontSize", new Integer(12), 1D, 128D);
	public static final ChartProperty legendMarkersPerRow = new ChartProperty(355, "LegendMarkersPerRow", new Integer(0), 0.0D, 9999D);
	/**
	 * The default of 2 equals the upper bound, which still passes.
	 */
	public static final ChartProperty legendOrient = new ChartProperty(356, "LegendOrient", new Integer(2), 0.0D, 2D);
	public static final ChartProperty textDirection = new ChartProperty(357, "TextDirection", new Integer(0));
	public static final ChartProperty logScaleBase = new ChartProperty(358, "LogScaleBase", new Double(10D));
	public static final ChartProperty moveAxisTitles = new ChartProperty(359, "MoveAxisTitles", new Boolean(false));
	public static final ChartProperty pieBarLabelString = new ChartProperty(360, "PieBarLabelString", "");
	public static final ChartProperty pieBarLabelDisplay = new ChartProperty(361, "PieBarLabelDisplay", new Boolean(true));
	public static final ChartProperty cascade = new ChartProperty(362, "Cascade", new Boolean(true));
	public static final ChartProperty textureFlipMode = new ChartProperty(363, "TextureFlipMode", new Integer(0), 0.0D, 3D);
	public static final ChartProperty extendToFrameEdge = new ChartProperty(364, "ExtendToFrameEdge", new Boolean(true));
	/**
	 * The date properties are unranged Doubles defaulting to 0.0, so validate accepts any number,
	 * negative ones included.
	 */
	public static final ChartProperty startDate = new ChartProperty(365, "StartDate", new Double(0.0D));
	public static final ChartProperty endDate = new ChartProperty(366, "EndDate", new Double(0.0D));
	public static final ChartProperty currentDate = new ChartProperty(367, "CurrentDate", new Double(0.0D));
	public static final ChartProperty taskHeight = new ChartProperty(368, "TaskHeight", new Integer(0), 0.0D, 5000D);
	public static final ChartProperty dateScale = new ChartProperty(369, "DateScale", new Integer(1), 0.0D, 4D);
	public static final ChartProperty placeResize = new ChartProperty(370, "PlaceResize", new Integer(1), 0.0D, 10D);
	public static final ChartProperty placeWordWrap = new ChartProperty(371, "PlaceWordWrap", new Integer(1), 0.0D, 10D);
	public static final ChartProperty placeRotate = new ChartProperty(372, "PlaceRotate", new Integer(1), 0.0D, 10D);
	public static final ChartProperty placeSkip = new ChartProperty(373, "PlaceSkip", new Integer(1), 0.0D, 10D);
	public static final ChartProperty placeMaxNumWordWrapLines = new ChartProperty(374, "PlaceMaxNumWordWrapLines", new Integer(2), 0.0D, 25D);
	public static final ChartProperty placeAlign = new ChartProperty(375, "PlaceAlign", new Integer(1), 0.0D, 10D);
	/**
	 * The upper bound 1096 is inclusive, so 1096 passes and 1097 throws.
	 */
	public static final ChartProperty placeTruncateCount = new ChartProperty(376, "PlaceTruncateCount", new Integer(0), 0.0D, 1096D);
	public static final ChartProperty place = new ChartProperty(377, "Place", new Boolean(false));
	public static final ChartProperty displayParetoSeries = new ChartProperty(378, "DisplayParetoSeries", new Integer(0), 0.0D, 9999D);
	public static final ChartProperty connectParetoBars = new ChartProperty(379, "ConnectParetoBars", new Boolean(false));
	public static final ChartProperty extraTimeDisplay = new ChartProperty(380, "ExtraTimeDisplay", new Boolean(true));
	/**
	 * A Double default of 10.0 in 1..500; 0.5 throws.
	 */
	public static final ChartProperty paretoY2MajorGridStep = new ChartProperty(381, "ParetoY2MajorGridStep", new Double(10D), 1D, 500D);
	/**
	 * The Rectangle here is given an explicit position and size. As a non-Number it gets no range
	 * check, and getValue hands out this same mutable instance.
	 */
	public static final ChartProperty placeRect = new ChartProperty(382, "PlaceRect", new Rectangle(-15950, -12000, 16000, 16000));
	/**
	 * Range 4..96 with default 10; 3 throws.
	 */
	public static final ChartProperty placeMinFontSize = new ChartProperty(383, "PlaceMinFontSize", new Integer(10), 4D, 96D);
	public static final ChartProperty alertLabel = new ChartProperty(384, "AlertLabel", new String(""));
	public static final ChartProperty percentCompleteDisplay = new ChartProperty(385, "PercentCompleteDisplay", new Boolean(true));
	public static final ChartProperty axisSize = new ChartProperty(386, "AxisSize", new Integer(0), 0.0D, 100D);
	public static final ChartProperty axisOffset = new ChartProperty(387, "AxisOffset", new Integer(0), 0.0D, 100D);
	public static final ChartProperty primitiveAntialiasing = new ChartProperty(388, "PrimitiveAntialiasing", new Boolean(false));
	public static final ChartProperty textAntialiasing = new ChartProperty(389, "TextAntialiasing", new Boolean(false));
	public static final ChartProperty textTruncate = new ChartProperty(390, "TextTruncate", new Boolean(false));
	/**
	 * The default of -1 lies on the inclusive lower bound and passes; -2 throws.
	 */
	public static final ChartProperty paretoDisplayThreshold = new ChartProperty(391, "ParetoDisplayThreshold", new Integer(-1), -1D, 100D);
	public static final ChartProperty qoEnabled = new ChartProperty(392, "QOEnabled", new Integer(0), 0.0D, 2D);
	public static final ChartProperty nonZeroBaseline = new ChartProperty(393, "NonZeroBaseline", new Boolean(false));
	public static final ChartProperty transparentMarkers = new ChartProperty(394, "TransparentMarkers", new Boolean(false));
	public static final ChartProperty transparentMarkerSize = new ChartProperty(395, "TransparentMarkerSize", new Integer(30), 0.0D, 100D);
	public static final ChartProperty nonZeroBaselineValue = new ChartProperty(396, "NonZeroBaselineValue", new Double(0.0D));
	/**
	 * Range 0..63 with default 3; 64 throws.
	 */
	public static final ChartProperty qoNumColorRanges = new ChartProperty(397, "QONumColorRanges", new Integer(3), 0.0D, 63D);
	public static final ChartProperty qoRangeValue = new ChartProperty(398, "QORangeValue", new Double(0.0D));
	public static final ChartProperty qoColor = new ChartProperty(399, "QOColor", new Color(Color.black.getRGB()));
	public static final ChartProperty qoLabel = new ChartProperty(400, "QOLabel", new String(""));
	public static final ChartProperty ignoreGridSkip = new ChartProperty(401, "IgnoreGridSkip", new Boolean(false));
	public static final ChartProperty toolTipTimeOutEnabled = new ChartProperty(402, "ToolTipTimeOutEnabled", new Boolean(false));
	public static final ChartProperty toolTipDisplayTimeOut = new ChartProperty(403, "ToolTipDisplayTimeOut", new Boolean(false));
	public static final ChartProperty useDefaultBubbleMarker = new ChartProperty(404, "UseDefaultBubbleMarker", new Boolean(true));
	public static final ChartProperty sizeToContainer = new ChartProperty(405, "SizeToContainer", new Boolean(true));
	public static final ChartProperty seriesLineWidthDefault = new ChartProperty(406, "SeriesLineWidthDefault", new Integer(3), 0.0D, 100D);
	public static final ChartProperty placePosition = new ChartProperty(407, "PlacePosition", new Integer(0), 0.0D, 4D);
	public static final ChartProperty legendFontSizeSpacing = new ChartProperty(408, "LegendFontSizeSpacing", new Boolean(false));
	/**
	 * An unranged Double: validate accepts any number, including zero or a negative value.
	 */
	public static final ChartProperty rrTotalResource = new ChartProperty(409, "RRTotalResource", new Double(1000D));
	public static final ChartProperty waterfallGroupMode = new ChartProperty(410, "WaterfallGroupMode", new Integer(0), 0.0D, 3D);
	public static final ChartProperty rrIgnoreMinimumValues = new ChartProperty(411, "RRIgnoreMinimumValues", new Boolean(false));
	public static final ChartProperty rrAllocateEntireResource = new ChartProperty(412, "RRAllocateEntireResource", new Boolean(false));
	public static final ChartProperty qaUserDefinedLowerSplitValue = new ChartProperty(413, "QAUserDefinedLowerSplitValue", new Boolean(false));
	public static final ChartProperty qaUserDefinedHigherSplitValue = new ChartProperty(414, "QAUserDefinedHigherSplitValue", new Boolean(false));
	public static final ChartProperty qaSmoothBlend = new ChartProperty(415, "QASmoothBlend", new Boolean(false));
	public static final ChartProperty qaLowArrow = new ChartProperty(416, "QALowArrow", new Boolean(false));
	public static final ChartProperty qaHighArrow = new ChartProperty(417, "QAHighArrow", new Boolean(false));
	public static final ChartProperty qaEnabled = new ChartProperty(418, "QAEnabled", new Boolean(false));
	/**
	 * The lower and higher split values are unranged, so nothing here keeps the lower below the
	 * higher.
	 */
	public static final ChartProperty qaLowerSplitValue = new ChartProperty(419, "QALowerSplitValue", new Double(0.0D));
	public static final ChartProperty qaHigherSplitValue = new ChartProperty(420, "QAHigherSplitValue", new Double(1.0D));
	public static final ChartProperty qaLabelMode = new ChartProperty(421, "QALabelMode", new Boolean(false));
	public static final ChartProperty qaLabelAlignment = new ChartProperty(422, "QALabelAlignment", new Integer(0), 0.0D, 2D);
	public static final ChartProperty qaLabelPosition = new ChartProperty(423, "QALabelPosition", new Integer(0), 0.0D, 2D);
	/**
	 * The lower bound is 200, so the default 1000 passes and 100 throws with minimum 200.0.
	 */
	public static final ChartProperty qaThickness = new ChartProperty(424, "QAThickness", new Integer(1000), 200D, 10000D);
	/**
	 * A signed range -5000..10000, so negative offsets down to -5000 pass and -5001 throws.
	 */
	public static final ChartProperty qaOffsetFromAxis = new ChartProperty(425, "QAOffsetFromAxis", new Integer(2500), -5000D, 10000D);
	/**
	 * The resource bounds are unranged Doubles; nothing checks that the minimum stays below the
	 * maximum.
	 */
	public static final ChartProperty resourceMin = new ChartProperty(426, "ResourceMin", new Double(0.0D));
	public static final ChartProperty resourceMax = new ChartProperty(427, "ResourceMax", new Double(200D));
	public static final ChartProperty pieDisplayLabel = new ChartProperty(428, "PieDisplayLabel", new Integer(0), 0.0D, 2D);
	public static final ChartProperty pieDisplayValue = new ChartProperty(429, "PieDisplayValue", new Integer(0), 0.0D, 2D);
	/**
	 * Range 0..1.0 with an Integer default of 0, so validate accepts 0 and 1 and rejects 2.
	 */
	public static final ChartProperty pieValueFormat = new ChartProperty(430, "PieValueFormat", new Integer(0), 0.0D, 1.0D);
	public static final ChartProperty dataLabelDisplay = new ChartProperty(431, "DataLabelDisplay", new Boolean(false));
	public static final ChartProperty percentValueFormat = new ChartProperty(432, "PercentValueFormat", new Integer(0), 0.0D, 1.0D);
	public static final ChartProperty showTotalsDisplay = new ChartProperty(433, "ShowTotalsDisplay", new Boolean(false));
	/**
	 * This constant reuses id 433 from showTotalsDisplay, so both have the same hashCode. equals
	 * still keeps them apart because their labels differ.
	 */
	public static final ChartProperty legendLabelType = new ChartProperty(433, "LegendLabelType", new Integer(0), 0.0D, 3D);
	/**
	 * The null default makes the three-argument constructor leave both bounds at 0.0 and hasRange
	 * false. getValue returns null until setValue stores something, and validate accepts anything.
	 */
	public static final ChartProperty annotationType = new ChartProperty(434, "AnnotationType", null);
	public static final ChartProperty arrowHeadLength = new ChartProperty(435, "ArrowHeadLength", null);
	public static final ChartProperty annotationOrder = new ChartProperty(436, "AnnotationOrder", null);
	/**
	 * Range 0..9999 with default 0; 10000 throws.
	 */
	public static final ChartProperty legendRows = new ChartProperty(437, "LegendRows", new Integer(0), 0.0D, 9999D);
	/**
	 * Another null default: unranged with zero bounds, and validate accepts any object, null
	 * included.
	 */
	public static final ChartProperty paintObject = new ChartProperty(438, "PaintObject", null);
	/**
	 * This is the last constant; the instance fields follow, and each constant above fills them
	 * through one of the two constructors.
	 */
	public static final ChartProperty newGenericFill = new ChartProperty(439, "NewGenericFill", new Boolean(false));
	/**
	 * Set once by the constructor; it is used by toString, as the second half of equals and as the
	 * name passed to ChartException.
	 */
	private String label;
	/**
	 * The current value, starting as the constructor's default and replaced only by setValue.
	 * Because each constant is a single shared instance, this field holds state for the whole
	 * program.
	 */
	private Object value;
	/**
	 * Inclusive lower bound. validate reads it only when hasRange is true; otherwise it holds the
	 * most negative finite double for a numeric default, or 0.0.
	 */
	private double minimum;
	/**
	 * Inclusive upper bound. validate reads it only when hasRange is true; otherwise it holds the
	 * largest finite double for a numeric default, or 0.0.
	 */
	private double maximum;
	/**
	 * Only the five-argument constructor sets this flag. It alone decides whether validate checks
	 * a numeric value.
	 */
	private boolean hasRange;
	/**
	 * Serves directly as the hash and is compared first in equals. It is not unique, because two
	 * constants share 433.
	 */
	private int id;

}
