/*
 * Declares how report records are stepped through: advance moves on, getReportRecord exposes the
 * current record's areas, and the create methods derive formatters for a subreport at a data
 * position or for a view context.
 */
package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.reportdefinition.SubreportObject;

/**
 * Steps through the records of a report.
 */
public interface IRecordFormatter
{
   IRecordFormatter createSubreportFormatter(SubreportObject subreport, DataPosition position) throws CrystalException;

   IRecordFormatter createViewFormatter(ViewContext context) throws CrystalException;

   boolean advance() throws CrystalException;

   IReportRecord getReportRecord() throws CrystalException;

   IReportViewInfo getViewInfo();
}
