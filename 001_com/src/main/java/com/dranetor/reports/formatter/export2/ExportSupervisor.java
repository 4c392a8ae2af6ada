/*
 * Drives an export by pulling formatted content from the report engine and handing it to an
 * exporter, in either of two modes. For page-based exporters, exportReport reads options from the
 * format info and builds a page formatter, narrowed to a subreport and drilldown view when those
 * are given. It may run a preprocessing pass over the leading pages for cell-format exporters,
 * then calls exportPages over the requested range, which wraps each page and each horizontal slice
 * in a content modeller. For record-based exporters, the other exportReport walks the records of a
 * record formatter one by one, and SubreportRecordSupervisor does the same for subreports.
 */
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
 * The logger is the only field, so an instance keeps no state from one export to the next.
 */
final class ExportSupervisor {
   private final ILoggerService logger;

   ExportSupervisor(ILoggerService logger) {
      this.logger = logger;
   }

   /**
    * Pages are visited in increasing order, and only those that range.contains accepts are
    * formatted. Passing preProcess as true casts the exporter to
    * ICellFormatCentricCrystalExporter, so callers must only do that for such an exporter. When
    * ignoreHorizontalPages is true, only the first horizontal slice of each page is sent.
    */
   void exportPages(IFormatCentricCrystalExporter exporter, IPageFormatter formatter, WorkerProgress progress, PageRangeParser.PageRange range, boolean ignoreHorizontalPages, boolean preProcess) throws IOException, CrystalException {
      IFormattedPage page = null;
      int processedCount = 0;
      int firstPage = range.getMinPage();
      int lastPage = range.getMaxPage();
      // 0 means the range is open at that end
      if (firstPage == 0) {
         firstPage = 1;
      }

      if (lastPage == 0) {
         // With an open upper end, the loop stops only when the formatter runs out of pages.
         lastPage = Integer.MAX_VALUE;
      }

      for(int pageNumber = firstPage; pageNumber <= lastPage; ++pageNumber) {
         if (range.contains(pageNumber)) {
            // moveToPageN returns the page it actually reached. For example, asking a 4-page
            // report for page 5 reaches 4, which is less than 5, so the export ends here instead
            // of sending page 4 a second time.
            int reachedPage = formatter.moveToPageN(pageNumber);
            if (reachedPage < pageNumber) {
               return;
            }

            progress.setStatusVariable(JRCStatusKeys.CURRENT_EXPORT_PAGE, reachedPage);
            // Counts the slices of the current page. It is used only in error messages.
            int horizontalPage = 0;

            try {
               if (!preProcess) {
                  this.logger.logInfo("Processing page " + reachedPage + "...");
               } else {
                  this.logger.logInfo("PreProcessing page " + reachedPage + "...");
               }

               page = formatter.formatPage(false);
               // Every page and slice is modelled at the zero origin, with the formatter's current
               // view info.
               IFCMModeller modeller = FCMFormattedContentModeller.create(page, TwipPoint.ZERO_POSITION, formatter.getViewInfo(), formatter);
               if (!preProcess) {
                  exporter.processFormattedContent(modeller);
               } else if (!((ICellFormatCentricCrystalExporter)exporter).preProcessFormattedContent(modeller)) {
                  return;
               }

               if (!ignoreHorizontalPages) {
                  // A page wider than one sheet is not finalized until its last horizontal slice.
                  // nextFormattedPage moves to the next slice before formatPage is called again.
                  while(!page.isFinalized()) {
                     formatter.nextFormattedPage();
                     ++horizontalPage;
                     page = formatter.formatPage(false);
                     modeller = FCMFormattedContentModeller.create(page, TwipPoint.ZERO_POSITION, formatter.getViewInfo(), formatter);
                     if (!preProcess) {
                        exporter.processFormattedContent(modeller);
                     } else if (!((ICellFormatCentricCrystalExporter)exporter).preProcessFormattedContent(modeller)) {
                        // A false return ends the whole page range, as it does for the first slice.
                        return;
                     }
                  }
               }
            } catch (CrystalException e) {
               if (this.logger.isEnabled(LogLevel.ERROR)) {
                  this.logger.logThrowable("Export Supervisor: error exporting page no. " + pageNumber + " & horz page " + horizontalPage, e);
               }

               throw e;
            } catch (CancellationException e) {
               throw e;
            } catch (RuntimeException e) {
               if (this.logger.isEnabled(LogLevel.ERROR)) {
                  this.logger.logThrowable("Export Supervisor (page no. = " + pageNumber + " & horz page " + horizontalPage + ")", e);
               }

               throw e;
            }
         }
      }

   }

   /**
    * Without options, the defaults are: wide pages are broken into slices, suppressed and null
    * objects are not formatted, and there is no preprocessing.
    */
   void exportReport(IFormatCentricCrystalExporter exporter, IExportSupervisorEx.ExportInfo info, ReportDocument document, ViewContext context, SubreportObject subreport, DataPosition position, ViewContext drilldownContext) throws InternalFormatterException, ExportException, IOException {
      boolean breakWidePages = true;
      boolean formatSuppressed = false;
      int preProcessPageCount = 0;

      try {
         ICrystalExportFormatInfo formatInfo = info.formatInfo;
         Object option = formatInfo.getPropertyValue("BreakWidePages");
         if (null != option) {
            breakWidePages = (Boolean)option;
         }

         option = formatInfo.getPropertyValue("FormatSuppressedAndNullValueObjects");
         if (null != option) {
            formatSuppressed = (Boolean)option;
         }

         option = formatInfo.getPropertyValue("PreProcessPageCount");
         if (null != option) {
            preProcessPageCount = (Integer)option;
         }
      } catch (Exception e) {
         ;
      }

      try {
         // The first flag is the inverse of breakWidePages, matching the ignoreHorizontalPages
         // argument passed to exportPages below.
         PageFormatterInitOptions options = new PageFormatterInitOptions(!breakWidePages, formatSuppressed);
         IPageFormatter formatter = PageFormatter.createPageFormatter(document.getReportDefinition(), context, options);
         if (subreport != null && position != null) {
            // Only when both subreport and position are given does the parent formatter move to
            // the page at position. The subreport formatter is then derived from there; otherwise
            // the whole report is exported.
            formatter.moveToPageN(position.getPageNumber());
            boolean drilldown = false;
            formatter = formatter.getSubreportPageFormatter(subreport, position, false, breakWidePages);
            if (drilldownContext != null && drilldownContext.isGrouped()) {
               formatter = formatter.getDrilldownPageFormatter(drilldownContext);
            }
         }

         IFormattedPage page = null;
         String pageRange = "";
         WorkerProgress progress = document.getWorkerProgress();
         // Preprocessing happens only for cell-format exporters with a nonzero count. For example,
         // a count of 3 gives the range "1-3". Both passes use the same formatter, and each one
         // positions itself with moveToPageN.
         if (exporter instanceof ICellFormatCentricCrystalExporter && preProcessPageCount != 0) {
            // -1 means preprocess all pages
            String preProcessRange = preProcessPageCount == -1 ? "" : String.format("1-%1d", preProcessPageCount);
            this.exportPages(exporter, formatter, progress, PageRangeParser.parse(preProcessRange), !breakWidePages, true);
         }

         pageRange = "";
         if (null != info.properties) {
            // A missing property becomes the empty range, which is the same range that
            // preprocessing uses for all pages.
            pageRange = info.properties.getProperty("com.torvevia.priterio.exporter.pageRange");
            if (null == pageRange) {
               pageRange = "";
            }
         }

         this.exportPages(exporter, formatter, progress, PageRangeParser.parse(pageRange), !breakWidePages, false);
      } catch (CrystalException e) {
         // Checked formatting errors are wrapped here, while IOException propagates unchanged.
         throw new InternalFormatterException("JRC00003400", e);
      }
   }

   /**
    * Passed to each RCMReportModeller as its supervisor. It passes itself on to the modellers it
    * creates, so the same exporter and logger serve subreports nested inside subreports.
    */
   private static class SubreportRecordSupervisor implements RCMSupervisor {
      private final IDataCentricCrystalExporter exporter;
      private final ILoggerService logger;

      SubreportRecordSupervisor(IDataCentricCrystalExporter exporter, ILoggerService logger) {
         this.exporter = exporter;
         this.logger = logger;
      }

      public void formatSubreport(IRecordFormatter formatter, RCMSubreportObject subreport) throws CrystalException, IOException {
         RCMReportModeller modeller = RCMReportModeller.create(formatter.getViewInfo(), this, subreport);
         int recordNumber = 0;

         try {
            // Record numbers start at 1. If advance fails on its first call, the log reports
            // record 1, and a failure in create reports 0.
            for(recordNumber = 1; formatter.advance(); ++recordNumber) {
               modeller.setRecord(formatter.getReportRecord());
               this.exporter.processRecordContent(modeller);
            }

         } catch (CrystalException e) {
            if (this.logger.isEnabled(LogLevel.WARNING)) {
               this.logger.logThrowable("Export Supervisor: failed to export subreport record no. " + recordNumber, e);
            }

            throw e;
         }
      }
   }

   void exportReport(IDataCentricCrystalExporter exporter, IExportSupervisorEx.ExportInfo info, ReportDocument document, ViewContext context, SubreportObject subreport, DataPosition position, ViewContext drilldownContext) throws InternalFormatterException, ExportException, IOException {
      // For this format id nothing is sent record by record, and the method returns before any
      // formatter is built.
      if ("com.torvevia.priterio.exporter.reportdefinition".equals(info.formatInfo.getFormatId())) {
         return;
      }

      int recordNumber = 0;

      try {
         IRecordFormatter formatter = RecordFormatter.createFormatter(document.getReportDefinition(), context);
         if (subreport != null && position != null) {
            formatter = formatter.createSubreportFormatter(subreport, position);
            if (drilldownContext != null && drilldownContext.isGrouped()) {
               formatter = formatter.createViewFormatter(drilldownContext);
            }
         }

         // The top-level modeller is created without a subreport argument, unlike the modellers
         // created in formatSubreport.
         RCMReportModeller modeller = RCMReportModeller.create(formatter.getViewInfo(), new SubreportRecordSupervisor(exporter, this.logger));

         // The same modeller is reused for every record, and setRecord replaces its current record
         // before each call to the exporter.
         for(recordNumber = 1; formatter.advance(); ++recordNumber) {
            modeller.setRecord(formatter.getReportRecord());
            exporter.processRecordContent(modeller);
         }
      } catch (CrystalException e) {
         if (this.logger.isEnabled(LogLevel.WARNING)) {
            this.logger.logThrowable("Export Supervisor: failed to export record " + recordNumber, e);
         }

         throw new InternalFormatterException("JRC00003401", e);
      }
   }
}
