/*
 * Mutable holder of layout counts, indexes and flags, with no logic.
 */
package com.dranetor.threedg.chart;

public class LayoutState {
	public boolean enabled;
	public int columnCount;
	public int rowCount;
	public boolean reversed;
	public int startIndex;
	public int endIndex;
}
