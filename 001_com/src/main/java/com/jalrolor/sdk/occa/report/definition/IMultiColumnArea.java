/*
 * Extends IArea with the detail height, the detail width and the horizontal gap between columns,
 * all as ints.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IMultiColumnArea extends IArea
{
	int getDetailHeight();

	int getDetailWidth();

	int getHorizontalGap();

	void setDetailHeight(int p0);

	void setDetailWidth(int p0);

	void setHorizontalGap(int p0);

}
