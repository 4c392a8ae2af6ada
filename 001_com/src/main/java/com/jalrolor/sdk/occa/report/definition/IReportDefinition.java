/*
 * The root of a report's layout. It holds the Areas and ReportStyle, finds objects and sections by
 * name, and returns each standard area: report, page and group headers and footers, and the detail
 * area.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IReportDefinition extends IClone
{
	Areas getAreas();

	ReportStyle getReportStyle();

	void setAreas(Areas p0);

	void setReportStyle(ReportStyle p0);

	IReportObject findObjectByName(String p0);

	ISection findSectionByName(String p0);

	IArea getDetailArea();

	/**
	 * Group header and footer areas are chosen by an int index, while the other areas take no
	 * argument.
	 */
	IArea getGroupFooterArea(int p0);

	IArea getGroupHeaderArea(int p0);

	IArea getPageFooterArea();

	IArea getPageHeaderArea();

	IArea getReportFooterArea();

	IArea getReportHeaderArea();

}
