/*
 * Declares the contract for a page formatter that formats pages, moves among them by number, group
 * path or report part, and hands out further formatters for subreports and drilldowns.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IFetchPaginationInfo;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.NavigationResult;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartInfo;
import com.dranetor.reports.reportdefinition.IPageFormatterBase;
import com.dranetor.reports.reportdefinition.SubreportObject;

/**
 * Implementations must also satisfy IPageFormatterBase, IFetchContextNode and
 * IFetchPaginationInfo, so one object can serve as any of the four types.
 */
public interface IPageFormatter extends IPageFormatterBase, IFetchContextNode, IFetchPaginationInfo {
   /**
    * No page number is passed, so which page gets formatted depends on state held by the
    * implementation.
    */
   IFormattedPage formatPage(boolean formatAll) throws GeneralException;

   boolean firstPage() throws GeneralException;

   boolean nextPage() throws GeneralException;

   boolean previousPage() throws GeneralException;

   boolean nextFormattedPage() throws GeneralException;

   /**
    * Returns an int rather than a boolean like the step methods above.
    */
   int moveToPageN(int pageN) throws GeneralException;

   int moveToLastPage() throws GeneralException;

   int getPageN();

   int getDisplayPageN();

   boolean isLastPageKnown();

   void updateThumbnail() throws GeneralException;

   /**
    * This overload starts from an already formatted subreport object; the next two start from a
    * SubreportObject plus a DataPosition, and the last adds a reuse flag.
    */
   IPageFormatter getSubreportPageFormatter(IFormattedSubreportObject subreport, boolean onDemand) throws CrystalException;

   IPageFormatter getSubreportPageFormatter(SubreportObject subreport, DataPosition position, boolean onDemand) throws CrystalException;

   IPageFormatter getSubreportPageFormatter(SubreportObject subreport, DataPosition position, boolean onDemand, boolean reuse) throws CrystalException;

   IPageFormatter getDrilldownPageFormatter(ViewContext viewContext) throws CrystalException;

   IReportViewInfo getViewInfo();

   int moveToGroupPath(GroupPath groupPath) throws GeneralException;

   GroupPath getRootPath();

   /**
    * Results go to the supplied archive and the caller-owned counts array, and failures surface as
    * ArchiveException.
    */
   void fetchGroupTree(ITslvOutputRecordArchive archive, GroupPath groupPath, int level, int maxCount, int[] counts) throws ArchiveException;

   boolean formattingWidePages();

   ReportPartsFormatter getReportPartsFormatter() throws CrystalException;

   NavigationResult navigateToReportPart(SectionInstance sectionInstance, ReportPartInfo partInfo) throws GeneralException;

   /**
    * Declares no checked exception, unlike the page movement methods.
    */
   IPageStartInfo getPageStartInfo(int pageN);
}
