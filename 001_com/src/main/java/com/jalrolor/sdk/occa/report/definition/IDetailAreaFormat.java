/*
 * Extends IAreaFormat with multi-column settings for the detail area: two enabling flags, a detail
 * width, horizontal and vertical gaps, and a print direction.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IDetailAreaFormat extends IAreaFormat
{
	boolean getEnableMultipleColumnFormatting();

	void setEnableMultipleColumnFormatting(boolean p0);

	boolean getEnableFormatGroupWithMultipleColumn();

	void setEnableFormatGroupWithMultipleColumn(boolean p0);

	/**
	 * Width and both gaps are plain ints; no unit or range is fixed by this interface.
	 */
	int getDetailWidth();

	void setDetailWidth(int p0);

	int getHorizontalGap();

	void setHorizontalGap(int p0);

	int getVerticalGap();

	void setVerticalGap(int p0);

	DetailPrintDirection getDetailPrintDirection();

	void setDetailPrintDirection(DetailPrintDirection p0);

}
