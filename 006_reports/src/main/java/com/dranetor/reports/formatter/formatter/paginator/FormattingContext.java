/*
 * Contract for a formatting context over report data. It answers pass and position questions
 * (first pass, at start or end, more pages) and page counts and spans. It derives further contexts
 * for a section and data position or a data mode. It also exposes the data source, the report
 * group path and the part formatter, writes part layout to an archive, and formats a part for a
 * section instance into a TotalerReference. Every query that may fail in the formatter declares
 * FormatterException; layoutPart instead reports failures as ArchiveException.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataMode;
import com.jalrolor.reports.dataengine.IFetchTotallerNode;
import com.dranetor.reports.dataengine.ReportDataSource;
import com.jalrolor.reports.dataengine.SectionInstance;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.TotalerReference;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartKey;
import com.dranetor.reports.reportdefinition.Section;

public abstract interface FormattingContext
  extends IFetchTotallerNode
{
  public abstract FormattedPartResult getReportPartFormatter()
    throws FormatterException;
  
  public abstract boolean isFirstPass()
    throws FormatterException;
  
  public abstract boolean isAtEnd()
    throws FormatterException;
  
  public abstract boolean isAtStart()
    throws FormatterException;
  
  public abstract boolean hasMorePages()
    throws FormatterException;
  
  public abstract int getPageSpan(int pageN)
    throws FormatterException;
  
  /**
   * Both position variants take a section and a data context and return a FormattingContext, so
   * calls can chain.
   */
  public abstract FormattingContext withPosition(Section section, DataContext dataContext, boolean flag)
    throws FormatterException;
  
  public abstract FormattingContext withPositionAndFlags(Section section, DataContext dataContext, boolean primaryFlag, boolean secondaryFlag)
    throws FormatterException;
  
  public abstract FormattingContext withMode(DataMode mode)
    throws FormatterException;
  
  public abstract ReportDataSource getSource();
  
  public abstract int getPageCount(GroupPath pageN)
    throws FormatterException;
  
  public abstract GroupPath getReportContext();
  
  /**
   * Writes layout for the part at pageN to the binary writer. Write failures surface as
   * ArchiveException.
   */
  public abstract void layoutPart(ITslvOutputRecordArchive writer, GroupPath pageN, int firstValue, int secondValue, int[] values)
    throws ArchiveException;
  
  public abstract boolean isEmpty();
  
  /**
   * ReportPartFormatter2's format method caches formatted parts by part key and fetch options.
   */
  public abstract ReportPartFormatter2 getPartFormatter()
    throws FormatterException;
  
  public abstract TotalerReference formatPartFor(SectionInstance position, ReportPartKey partInfo)
    throws FormatterException;
}
