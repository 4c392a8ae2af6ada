/*
 * A report object showing a graphic. It has a replaceable IPictureFormat, original width and
 * height, and read-only scaling factors.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IGraphicObject extends IReportObject
{
	IPictureFormat getPictureFormat();

	void setPictureFormat(IPictureFormat p0);

	/**
	 * The X and Y scaling are doubles with no setter here.
	 */
	double getXscaling();

	double getYscaling();

	int getOriginalHeight();

	int getOriginalWidth();

	void setOriginalHeight(int p0);

	void setOriginalWidth(int p0);

}
