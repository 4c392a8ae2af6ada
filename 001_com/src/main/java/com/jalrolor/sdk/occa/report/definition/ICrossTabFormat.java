/*
 * Covers the appearance side of a cross-tab. It holds one ICrossTabStyle, summary cells addressed
 * by three int indices, and row and column group formats looked up by index.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ICrossTabFormat extends IClone
{
	ICrossTabStyle getCrossTabStyle();

	void setCrossTabStyle(ICrossTabStyle p0);

	/**
	 * A summary cell is addressed by three ints, and setSummaryCell takes them in the same order
	 * before the new IFieldObject.
	 */
	IFieldObject getSummaryCell(int p0, int p1, int p2);

	void setSummaryCell(int p0, int p1, int p2, IFieldObject p3);

	/**
	 * Row and column group formats have no setters here, so callers change them through the
	 * returned ICrossTabGroupFormat.
	 */
	ICrossTabGroupFormat getRowFormat(int p0);

	ICrossTabGroupFormat getColumnFormat(int p0);

}
