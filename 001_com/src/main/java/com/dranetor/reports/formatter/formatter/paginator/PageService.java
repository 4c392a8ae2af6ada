/*
 * Ties one report definition to page-formatter creation. Each getPageFormatter or
 * getSubreportPageFormatter call builds a new FCMPageFormatter for a plain group path, an
 * IXGroupPath, or a subreport and its own path, always passing true as the final argument.
 * discardData does not drop data itself: it adds a DiscardSavedDataCommand for the main report
 * document to that document.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DiscardSavedDataCommand;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;
import com.dranetor.reports.formatter.formatter.IFCMPageFormatter;
import com.dranetor.reports.formatter.formatter.IPageService;
import com.dranetor.reports.formatter.formatter.IXGroupPath;
import com.dranetor.reports.formatter.formatter.lightmodel.FCMPageFormatter;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

public final class PageService implements IPageService {
   private IReportDefinition reportDefinition;

   private PageService(IReportDefinition definition) {
      super();
      this.reportDefinition = definition;
   }

   /**
    * The only way to construct a service. A null definition is not rejected here; discardData
    * would then fail with a NullPointerException.
    */
   public static PageService create(IReportDefinition definition) {
      return new PageService(definition);
   }

   @Override
   public IFCMPageFormatter getPageFormatter(GroupPath path) throws CrystalException {
      int i = 1;
      return FCMPageFormatter.create(this.reportDefinition, path, true);
   }

   @Override
   public IFCMPageFormatter getPageFormatter(IXGroupPath path) throws CrystalException {
      int i = 1;
      return FCMPageFormatter.createForGroupPath(this.reportDefinition, path, true);
   }

   @Override
   public IFCMPageFormatter getSubreportPageFormatter(IXGroupPath path, IFCMSubreportObject subreport, IXGroupPath subreportPath) throws CrystalException {
      int i = 1;
      return FCMPageFormatter.createForSubreport(this.reportDefinition, path, subreport, subreportPath, true);
   }

   @Override
   public void discardData(boolean discardAll) {
      // getMainDocument casts the root document to ReportDocument; any other implementation
      // throws ClassCastException here.
      ReportDocument document = this.reportDefinition.getReportDocument().getMainDocument();
      DiscardSavedDataCommand command = (DiscardSavedDataCommand)DiscardSavedDataCommand.create(document, discardAll);
      // The discard is expressed as a command added to the document, not as a direct call made by
      // this method.
      document.addCommand(command);
   }
}
