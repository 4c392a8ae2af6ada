package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.Sections;

final class ReportAreaUtil
{
  /**
   * Gets the report header (id 0), the page header (id -1) or the
   * header of group (id - 1).
   */
  static IArea getHeaderArea(IReportDefinition reportDefinition, int areaId)
  {
    // Id 0 selects the report-level area, -1 the page-level area, and any other id selects group
    // (id - 1), so id 1 is group 0.
    if (areaId == 0)
    {
      return reportDefinition.getReportHeaderArea();
    }
    else if (areaId == -1)
    {
      return reportDefinition.getPageHeaderArea();
    }
    else
    {
      // Ids below -1 give a negative group index, which is passed on unchecked.
      return reportDefinition.getGroupHeaderArea(areaId - 1);
    }
  }

	/**
	 * Gets the report footer (id 0), the page footer (id -1) or the
	 * footer of group (id - 1).
	 */  	
  static IArea getFooterArea(IReportDefinition reportDefinition, int areaId)
  {
    if (areaId == 0)
    {
      return reportDefinition.getReportFooterArea();
    }
    else if (areaId == -1)
    {
      return reportDefinition.getPageFooterArea();
    }
    else
    {
      // Same id mapping as the header lookup: id 3 selects the footer of group 2.
      return reportDefinition.getGroupFooterArea(areaId - 1);
    }
  }
	/**
	 * Searches the sections of an area for a report object by name, ignoring case.
	 */
  static IReportObject findReportObject(IArea area, String objectName)
  {
    // A missing area or name yields null rather than an exception.
    if (area == null || objectName == null)
    {
      return null;
    }

    // Search the sections
    Sections sections = area.getSections();
    for (int i = 0, iLen = sections.size(); i < iLen; ++i)
    {
      // Search the objects for the name supplied
      for (IReportObject reportObject : sections.getSection(i).getReportObjects())
      {
        // The first match wins, in section order and then object order within a section.
        if (objectName.equalsIgnoreCase(reportObject.getName()))
        {
          return reportObject;
        }
      }
    }

    return null;
  }
}
