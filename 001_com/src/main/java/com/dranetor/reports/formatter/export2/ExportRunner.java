package com.dranetor.reports.formatter.export2;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.exportinterface2.ICellFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;
import com.dranetor.reports.exportinterface2.IDataCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.exportinterface2.util.PageRangeParser;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.formatter.lightmodel.FCMFormattedContentModeller;
import com.dranetor.reports.formatter.formatter.paginator.IFormattedPage;
import com.dranetor.reports.formatter.formatter.paginator.IPageFormatter;
import com.dranetor.reports.formatter.formatter.paginator.PageFormatter;
import com.dranetor.reports.formatter.formatter.paginator.PageFormatterInitOptions;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;
import com.dranetor.reports.formatter.recordformatter.RecordFormatter;
import com.dranetor.reports.formatter.recordformatter.rcmdatamodel.RCMReportModeller;
import com.dranetor.reports.formatter.recordformatter.rcmdatamodel.RCMSubreportObject;
import com.dranetor.reports.formatter.recordformatter.rcmdatamodel.RCMSupervisor;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * Runs through the processing of the contents of a to-be-exported
 * ReportDocument, both format/fcm-centric and data/rcm-centric.
 */
final class ExportRunner
{
  private final ILoggerService logger;

  ExportRunner (ILoggerService logger)
  {
    this.logger = logger;
  }



  /**
   * Outputs a set of pages using the given page formatter to the given format
   * centric exporter
   *
   * @param exporter     the format centric exporter that will receive the individual
   *                     pages' FCM
   * @param pf           the page formatter that will run over the range of pages defined
   * @param progress     the progress object to be updated with current page information
   * @param pageRange    the range of pages to be output
   * @param breakWidePages  whether PageFormatOptions specify breaking wide page into smaller pieces
   * @param preProcess   if we are performing a pre-process pass over the data
   * @param chartResolutionHigh  whether charts are rendered in high resolution
   * @throws IOException if the exporter fails to write
   * @throws CrystalException if formatting a page fails
   */
  void exportPages (IFormatCentricCrystalExporter exporter,
                    IPageFormatter pf,
                    WorkerProgress progress,
                    PageRangeParser.PageRange pageRange,
                    final boolean breakWidePages,
                    boolean preProcess,
                    boolean chartResolutionHigh)
            throws IOException, CrystalException
  {
    int pageNumber = 0;

    int horzPageNumber = 0;

    int pageRangeFirst = pageRange.getMinPage();
    int pageRangeLast = pageRange.getMaxPage();
    // A bound of 0 is taken as open: the range starts at page 1 and has no upper limit.
    if (0 == pageRangeFirst)
    {
      pageRangeFirst = 1;
    }
    if (0 == pageRangeLast)
    {
      pageRangeLast = Integer.MAX_VALUE;
    }

    // When the last page is Integer.MAX_VALUE, i <= pageRangeLast is always true. The loop then
    // ends only through a break.
    for (int i = pageRangeFirst; i <= pageRangeLast; i++)
    {
      if (pageRange.contains(i))
      {
        pageNumber = i;

        // moveToPageN returns the page actually reached. A number below the requested page means
        // the report has fewer pages.
        pageNumber = pf.moveToPageN(pageNumber);

        if (pageNumber < i)
        {
          // went past the last page, we're done!
          break;
        }

        progress.setStatusVariable(JRCStatusKeys.CURRENT_EXPORT_PAGE, pageNumber);

        // This counter is used only in the log messages, so it is reset for each vertical page.
        horzPageNumber = 0;

        try
        {
          if (!preProcess)
          {
            logger.logInfo("Processing page " + pageNumber + "...");
          }
          else
          {
            logger.logInfo("PreProcessing page " + pageNumber + "...");
          }
          IFormattedPage formattedPage = pf.formatPage(false);

          IFCMModeller formattedPageNode = FCMFormattedContentModeller.create(formattedPage, TwipPoint.ZERO_POSITION,
                                                                              pf.getViewInfo(), pf);
          formattedPageNode.setChartResolutionHigh(chartResolutionHigh);
          if (!preProcess)
          {
            exporter.processFormattedContent(formattedPageNode);
          }
          else
          {
            // This cast holds only because exportFormatCentric requests preprocessing just for
            // ICellFormatCentricCrystalExporter. A false return ends the whole page range.
            if (!((ICellFormatCentricCrystalExporter)exporter).preProcessFormattedContent(formattedPageNode))
            {
              break;
            }
          }

          // if we are not in break wide pages mode and we are not at the last horizontal page
          // for this page then we will have to continue formatting across horizontal page breaks
          if (!breakWidePages)
          {
            // When wide pages are not broken, every horizontal slice of a page is emitted before
            // moving to the next page.
            while (!formattedPage.isFinalized())
            {
              pf.nextFormattedPage();
              ++horzPageNumber;
              formattedPage = pf.formatPage(false);
              IFCMModeller nextPageNode =
                      FCMFormattedContentModeller.create(formattedPage, TwipPoint.ZERO_POSITION,
                                                         pf.getViewInfo(), pf);

              if (!preProcess)
              {
                exporter.processFormattedContent(nextPageNode);
              }
              else
              {
                // A false return ends the whole page range, as it does for the first slice.
                if (!((ICellFormatCentricCrystalExporter)exporter).preProcessFormattedContent(nextPageNode))
                {
                  // We found what we were looking for.
                  return;
                }
              }

            }
          }
        }
        catch (CrystalException e)
        {
          if (logger.isEnabled(LogLevel.FATAL))
          {
            logger.logThrowable
                    ("Export Supervisor: error exporting page no. " +
                            i + " & horz page " + horzPageNumber, e);
          }
          throw e;
        }
        catch (CancellationException e)
        {
          // Don't report this as an error
          throw e;
        }
        catch (RuntimeException e)
        {
          if (logger.isEnabled(LogLevel.FATAL))
          {
            logger.logThrowable("Export Supervisor (page no. = " + i + " & horz page " + horzPageNumber + ")", e);
          }
          throw e;
        }
      }
    }
  }



  void exportFormatCentric (IFormatCentricCrystalExporter exporter,
                            IExportSupervisorEx.ExportInfo exportData,
                            ReportDocument reportDocument,
                            ViewContext viewContext,
                            SubreportObject subreport,
                            DataPosition datapos,
                            ViewContext drilldownViewContext)
          throws InternalFormatterException, ExportException, IOException
  {
    // These defaults are kept for any property that is absent.
    boolean breakWidePages = true;
    boolean formatSuppressed = false;
    int preProcessPageCount = 0;

    try
    {
      // pickup the page formatting options
      ICrystalExportFormatInfo formatInfo = exportData.formatInfo;
      Object breakWidePagesValue = formatInfo.getPropertyValue("BreakWidePages");
      if (null != breakWidePagesValue)
      {
        // A value of the wrong type throws ClassCastException, which the catch below swallows.
        // Properties not yet read then keep their defaults.
        breakWidePages = (Boolean) breakWidePagesValue;
      }
      Object formatSuppressedValue =
              formatInfo.getPropertyValue("FormatSuppressedAndNullValueObjects");
      if (null != formatSuppressedValue)
      {
        formatSuppressed = (Boolean) formatSuppressedValue;
      }
      Object preProcessPageCountValue =
              formatInfo.getPropertyValue("PreProcessPageCount");
      if (null != preProcessPageCountValue)
      {
        preProcessPageCount = (Integer) preProcessPageCountValue;
      }
    }
    catch (Exception exc)
    {
      // any error in getting the properties is ignored and the defaults are used
    }

    try
    {
      PageFormatterInitOptions initOptions =
              new PageFormatterInitOptions(!breakWidePages, formatSuppressed);
      IPageFormatter pageFormatter = PageFormatter.createPageFormatter(reportDocument.getReportDefinition(), viewContext, initOptions);

      if (subreport != null && datapos != null)
      {
        // seek to the page in current view that contains the given datapos
        pageFormatter.moveToPageN(datapos.getPageNumber());

        int pageNr = 0;

        // make the sub report page formatter
        // - if the master report view is keeping on page, then the subreport will restart on a new page.
        IPageFormatter subreportFormatter =
                pageFormatter.getSubreportPageFormatter(subreport, datapos,
                                                        false, breakWidePages);

        // From here on, all pages come from the subreport, or from its drilldown group when there
        // is one.
        pageFormatter = subreportFormatter;

        if (drilldownViewContext != null && drilldownViewContext.isGrouped())
        {
          // layout the subreport group
          pageFormatter = pageFormatter.getDrilldownPageFormatter(drilldownViewContext);
        }
      }

      IFormattedPage formatterPage = null;
      String pageRanges = "";
      WorkerProgress progress = reportDocument.getWorkerProgress();

      // The value must be a Boolean object, since a string is not converted. When it is absent,
      // charts default to high resolution.
      Boolean chartResolutionHigh = (Boolean) exportData.properties.get("chartResolution");
      if (chartResolutionHigh == null)
      {
        chartResolutionHigh = true;
      }

      // cell format centric exporters get a pre-processing pass over the first pages
      if (exporter instanceof ICellFormatCentricCrystalExporter
              && preProcessPageCount != 0)
      {
        String preProcessPageRangeStr;
        // The value -1 gives an empty range, which covers all pages. Any other count n gives
        // "1-n", so n = 3 gives "1-3", or three pages.
        if (preProcessPageCount == -1)
        {
          preProcessPageRangeStr = "";
        }
        else
        {
          preProcessPageRangeStr = String.format("1-%1d", preProcessPageCount);
        }
        // The preprocessing pass and the main pass share one page formatter. The main pass
        // repositions it with moveToPageN.
        exportPages(exporter, pageFormatter, progress,
                    PageRangeParser.parse(preProcessPageRangeStr),
                    !breakWidePages,
                    true,
                    chartResolutionHigh);
      }

      if (null != exportData.properties)
      {
        // A missing page range becomes "", so all pages are exported.
        pageRanges = exportData.properties.getProperty("com.torvevia.priterio.exporter.pageRange");
        if (null == pageRanges)
        {
          pageRanges = "";
        }
      }
      exportPages(exporter, pageFormatter, progress,
                  PageRangeParser.parse(pageRanges),
                  !breakWidePages,
                  false,
                  chartResolutionHigh);
    }
    catch (CrystalException e)
    {
      // A non-empty resource key from the cause is passed on with the wrapping exception.
      if (e.getResourceKey() != null && !e.getResourceKey().equals(""))
      {
        throw new InternalFormatterException("JRC00003400",
                                             e.getResourceKey(), e);
      }
      throw new InternalFormatterException("JRC00003400", e);
    }
  }



  private static class SubreportRecordExporter implements RCMSupervisor
  {
    private final IDataCentricCrystalExporter exporter;
    private final ILoggerService logger;

    SubreportRecordExporter (IDataCentricCrystalExporter exporter, ILoggerService logger)
    {
      this.exporter = exporter;
      this.logger = logger;
    }

    @Override
    public void formatSubreport (IRecordFormatter subFormatter, RCMSubreportObject subreportRamId)
            throws CrystalException, IOException
    {

      RCMReportModeller rcModeller = RCMReportModeller.create(subFormatter.getViewInfo(), this, subreportRamId);
      int i = 0;
      try
      {
        // i is the 1-based number of the record being exported, so a failure on the first advance
        // is logged as record 1.
        for (i = 1; subFormatter.advance(); i++)
        {
          rcModeller.setRecord(subFormatter.getReportRecord());
          exporter.processRecordContent(rcModeller);
        }
      }
      catch (CrystalException e)
      {
        if (logger.isEnabled(LogLevel.ERROR))
        {
          logger.logThrowable
                  ("Export Supervisor: failed to export subreport record no. " +
                          i, e);
        }
        throw e;
      }
    }

  }
  void exportDataCentric (IDataCentricCrystalExporter exporter,
                          IExportSupervisorEx.ExportInfo exportData,
                          ReportDocument document,
                          ViewContext viewContext,
                          SubreportObject subreport,
                          DataPosition datapos,
                          ViewContext drilldownViewContext)
          throws InternalFormatterException, ExportException, IOException
  {
    // if we are not trying to export to report definition then export the record
    // data
    if (!"com.torvevia.priterio.exporter.reportdefinition"
            .equals(exportData.formatInfo.getFileExtension()))
    {
      int i = 0;
      try
      {
        IRecordFormatter rc1 = RecordFormatter.createFormatter(document.getReportDefinition(), viewContext);

        if (subreport != null && datapos != null)
        {
          rc1 = rc1.createSubreportFormatter(subreport, datapos);
          if (drilldownViewContext != null && drilldownViewContext.isGrouped())
          {
            rc1 = rc1.createViewFormatter(drilldownViewContext);
          }
        }


        // Subreports found in records are sent through SubreportRecordExporter to the same
        // exporter.
        RCMReportModeller rcModeller = RCMReportModeller.create(rc1.getViewInfo(), new SubreportRecordExporter(exporter, logger));
        // i stays 0 in the log if creating the formatter or modeller fails. Otherwise it is the
        // 1-based number of the failing record.
        i = 1;
        while (rc1.advance())
        {
          rcModeller.setRecord(rc1.getReportRecord());
          exporter.processRecordContent(rcModeller);
          i++;
        }

      }
      catch (CrystalException e)
      {
        if (logger.isEnabled(LogLevel.ERROR))
        {
          logger.logThrowable
                  ("Export Supervisor: failed to export record " + i, e);
        }
        throw new InternalFormatterException("JRC00003401", e);
      }
    }
  }
}
