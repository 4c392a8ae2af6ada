/*
 * Formats one row or column group of a cross-tab. It holds the group label, the subtotal and
 * per-summary labels, flags that suppress the subtotal or label, a background colour, and an alias
 * string used by formulas.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.awt.Color;

public interface ICrossTabGroupFormat extends IClone
{
	/**
	 * The group label is typed as a general IReportObject, while the subtotal and summary labels
	 * are typed as ITextObject.
	 */
	IReportObject getGroupLabel();

	void setGroupLabel(IReportObject p0);

	ITextObject getGroupSubTotalLabel();

	void setGroupSubTotalLabel(ITextObject p0);

	/**
	 * Summary labels are chosen by an int index, and the setter takes that index before the label.
	 */
	ITextObject getGroupSummaryLabel(int p0);

	void setGroupSummaryLabel(int p0, ITextObject p1);

	void enableSuppressSubtotal(boolean p0);

	boolean isSuppressSubtotalEnabled();

	void enableSuppressLabel(boolean p0);

	boolean isSuppressLabelEnabled();

	Color getBackgroundColor();

	void setBackgroundColor(Color p0);

	String getAliasForFormulas();

	void setAliasForFormulas(String p0);

}
