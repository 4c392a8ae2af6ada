/*
 * Holds nine fixed display flags, in the order that toString labels O1, O2, X1, Y1, Y2, Z1, Y3, Y4
 * and Y5, along with preset combinations of them. A copy is made field by field, or takes its last
 * three flags from an AxisDescriptor.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;

public class RenderStyle implements Serializable {
	/**
	 * DUAL and PARETO hold the same nine values, and DEFAULT differs from STANDARD only in
	 * showLabels.
	 */
	public static final RenderStyle STANDARD = new RenderStyle(true, false, false,
			true, false, false, false, false, false);
	public static final RenderStyle DUAL = new RenderStyle(true, false, false,
			true, true, false, false, false, false);
	public static final RenderStyle VARIANT_A = new RenderStyle(true, false, false,
			true, true, false, true, false, false);
	public static final RenderStyle VARIANT_B = new RenderStyle(true, false, false,
			true, true, false, true, true, false);
	public static final RenderStyle VARIANT_C = new RenderStyle(true, false, false, true,
			true, false, true, true, true);
	public static final RenderStyle XY = new RenderStyle(false, false, true, true,
			false, false, false, false, false);
	public static final RenderStyle XY_DUAL = new RenderStyle(false, false, true,
			true, true, false, false, false, false);
	public static final RenderStyle DEFAULT = new RenderStyle(true, true, false,
			true, false, false, false, false, false);
	public static final RenderStyle BUBBLE = new RenderStyle(false, false, true,
			true, false, true, false, false, false);
	public static final RenderStyle BUBBLE_DUAL = new RenderStyle(false, false, true,
			true, true, true, false, false, false);
	public static final RenderStyle PIE = new RenderStyle(false, false, false,
			true, false, false, false, false, false);
	public static final RenderStyle PARETO = new RenderStyle(true, false, false,
			true, true, false, false, false, false);
	/**
	 * All flags are final and no method changes them, so one preset instance can be shared freely.
	 */
	protected final boolean showOuter;
	protected final boolean showLabels;
	protected final boolean showTitle;
	protected final boolean showAxis;
	protected final boolean showGrid;
	protected final boolean showTicks;
	protected final boolean showMinor;
	protected final boolean showMajor;
	protected final boolean showValues;

	public RenderStyle(boolean showOuter, boolean showLabels,
			boolean showTitle, boolean showAxis, boolean showGrid,
			boolean showTicks, boolean showMinor, boolean showMajor,
			boolean showValues) {
		this.showOuter = showOuter;
		this.showLabels = showLabels;
		this.showTitle = showTitle;
		this.showAxis = showAxis;
		this.showGrid = showGrid;
		this.showTicks = showTicks;
		this.showMinor = showMinor;
		this.showMajor = showMajor;
		this.showValues = showValues;
	}
	

	/**
	 * Takes the first six flags from source and the last three from whether the axis reports 2, 3
	 * and 4 as enabled.
	 */
	public RenderStyle(RenderStyle source, AxisDescriptor axis) {
		this.showOuter = source.showOuter;
		this.showLabels = source.showLabels;
		this.showTitle = source.showTitle;
		this.showAxis = source.showAxis;
		this.showGrid = source.showGrid;
		this.showTicks = source.showTicks;
		this.showMinor = (axis.isEnabled(2) ? true : false);
		this.showMajor = (axis.isEnabled(3) ? true : false);
		this.showValues = (axis.isEnabled(4) ? true : false);
	}


	/**
	 * Copies all nine flags through the main constructor.
	 */
	public RenderStyle(RenderStyle source) {
		this(source.showOuter, source.showLabels,
				source.showTitle, source.showAxis,
				source.showGrid, source.showTicks,
				source.showMinor, source.showMajor,
				source.showValues);
	}

	/**
	 * Readies the style for a drawing pass. Its flags are fixed when it is built, so there is
	 * nothing to work out.
	 */
	public void prepare() {
	}

	public boolean isShowOuter() {
		return this.showOuter;
	}

	public boolean isShowLabels() {
		return this.showLabels;
	}

	public boolean isShowTitle() {
		return this.showTitle;
	}

	public boolean isShowAxis() {
		return this.showAxis;
	}

	public boolean isShowGrid() {
		return this.showGrid;
	}

	public boolean isShowTicks() {
		return this.showTicks;
	}

	public boolean isShowMinor() {
		return this.showMinor;
	}

	public boolean isShowMajor() {
		return this.showMajor;
	}

	public boolean isShowValues() {
		return this.showValues;
	}

	/** True when the style has the second value axis (Y2) that dual types draw on. */
	public boolean supportsDual() {
		return this.showGrid;
	}

	/** True when the style has the ordinal category axis (O1). */
	public boolean hasCategoryItems() {
		return this.showOuter;
	}

	/** True when the style has the first value axis (Y1) that carries the data items. */
	public boolean hasDataItems() {
		return this.showAxis;
	}

	/**
	 * Counts only five flags: showAxis, showGrid, showMinor, showMajor and showValues. STANDARD
	 * gives 1, DUAL gives 2 and VARIANT_C gives 5.
	 */
	public int countEnabled() {
		int i = 0;
		if (this.showAxis)
			i++;
		if (this.showGrid)
			i++;
		if (this.showMinor)
			i++;
		if (this.showMajor)
			i++;
		if (this.showValues)
			i++;
		return i;
	}
	
	
	/**
	 * The flags are appended with no separators, so for STANDARD the words true, false, false and
	 * true run together, followed by five more false.
	 */
	public String toString() {
		return "[O1, O2, X1, Y1, Y2, Z1, Y3, Y4, Y5] = " + this.showOuter
				+ this.showLabels + this.showTitle + this.showAxis
				+ this.showGrid + this.showTicks + this.showMinor
				+ this.showMajor + this.showValues;
	}
}
