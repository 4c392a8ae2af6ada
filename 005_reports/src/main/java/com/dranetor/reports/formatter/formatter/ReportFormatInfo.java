/*
 * Precomputes per-report formatting data once, in the constructor. It fills a flag array from
 * getGroupAt and builds a SectionFieldList for each subsection index below getSortCount. It also
 * fills the shared field map through those lists. Later lookups by section or object only read
 * this prebuilt data. Subreport info is built lazily and kept in a CacheMap keyed by the subreport
 * object.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.collections.CacheMap;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.HashMap;
import java.util.Map;

/**
 * This class caches information about the report and its hierarchy.
 *
 * The list of SectionFieldList objects is computed just once and then
 * looked up by section.
 */
public class ReportFormatInfo
{
  private final ReportDefinition report;
  private final int            fieldCount;
  private final boolean[]      fieldFlags;
  private final boolean        anyFlagged;
  /**
   * Passed to every SectionFieldList, which puts each visible, non-data object's FieldFormatInfo
   * here. getFieldFormat therefore returns null for skipped objects, and an object placed by two
   * sections keeps the later entry.
   */
  private final Map            fieldMap         = new HashMap();

  private Map                  sectionMap          =
    new HashMap();
  /**
   * Created on the first getSubreportFormat call.
   */
  private Map subreportCache=null;

  private final boolean        subreportFlag;

  public ReportFormatInfo(ReportDefinition report)
  {
    this.report= report;

    this.fieldCount= report.getObjectCount();
    this.fieldFlags= new boolean[this.fieldCount];

    boolean flagged= false;
    // anyFlagged becomes true if at least one entry is flagged. Flags {false,true,false} give
    // true, and a count of zero gives an empty array and false.
    for(int count =0; count < fieldCount; count++)
    {
      AreaPair.GroupAreaPair gf= report.getGroupAt(count);
      this.fieldFlags[count]= gf.isFlagged();
      if (this.fieldFlags[count])
        flagged= true;
    }
    this.anyFlagged= flagged;

    for(int count= 0; count < report.getSortCount(); count++ )
    {
      Section section= report.getSubSectionAt(count);
      SectionFieldList sectionFormat= new SectionFieldList(section,fieldMap);
      this.sectionMap.put(section, sectionFormat);
    }

    this.subreportFlag= report.isEmpty();
  }

  public ReportDefinition getReport()
  {
    return this.report;
  }

  /**
   * Returns the internal array itself, so writes by callers change this object's flags.
   */
  public boolean[] getFieldFlags()
  {
    return this.fieldFlags;
  }

  public boolean isAnyFlagged()
  {
     return this.anyFlagged;
  }

  public int getFieldCount()
  {
    return this.fieldCount;
  }

  public SectionFieldList getSectionFormat(Section section)
  {
    return (SectionFieldList)this.sectionMap.get(section);
  }

  public FieldFormatInfo getFieldFormat(ReportObject2 field)
  {
    return (FieldFormatInfo)this.fieldMap.get(field);
  }

  /** This computes /retrieves the cached report format info for a subreport
   */
  public ReportFormatInfo getSubreportFormat( SubreportObject subreport)
  {
     if (subreportCache==null)
       subreportCache= new CacheMap();

     ReportFormatInfo info= (ReportFormatInfo)subreportCache.get(subreport);
     // On a miss, builds a full ReportFormatInfo for the subreport's definition and stores it.
     // Later calls return that instance while the cache holds it.
     if (info==null)
     {
      info= new ReportFormatInfo(subreport.getReportDefinition());
      subreportCache.put(subreport,info);
     };
     return info;
  }

  public boolean hasSubreports() { return this.subreportFlag;}
};
