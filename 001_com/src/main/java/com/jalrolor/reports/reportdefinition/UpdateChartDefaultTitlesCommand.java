package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

/**
 * Resets a chart's titles to their defaults, keeping the previous titles so undo can restore them.
 */
public class UpdateChartDefaultTitlesCommand extends ChangeAnalysisObjectCommand {
   private String chartTitle = "";
   private String xAxisTitle = "";
   private String yAxisTitle = "";
   private String zAxisTitle = "";
   private String legendTitle = "";
   private String footerTitle = "";

   private UpdateChartDefaultTitlesCommand(ReportDocument reportDocument, ReportObject newObject) {
      super(reportDocument, "UpdateChartDefaultTitlesCommand", newObject);
   }

   @Override
   protected void redo() throws CrystalException {
      // Only a ChartObject reaches here, because create rejects anything else.
      ChartObject newChartObject = (ChartObject)this.getReportObject();
      newChartObject.getChartDefinition().updateDefaultTitles();
   }

   public static UpdateChartDefaultTitlesCommand create(ReportDocument reportDocument, AnalysisObject newObject) throws InvalidArgumentException {
      if (reportDocument != null && newObject != null) {
         if (!(newObject instanceof ChartObject)) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ChartObjectExpectedError");
         } else {
            return new UpdateChartDefaultTitlesCommand(reportDocument, newObject);
         }
      } else {
         throw new InvalidArgumentException();
      }
   }

   @Override
   public void validate() throws InvalidArgumentException {
   }

   @Override
   protected void prepare() throws CrystalException {
      // Captures the current titles before redo replaces them, and undo writes these back. The
      // fields start as "", so an undo without prepare writes empty titles.
      ChartObject newChartObject = (ChartObject)this.getReportObject();
      ChartStyle chartStyle = newChartObject.getChartStyle();
      this.chartTitle = chartStyle.getChartTitle();
      this.xAxisTitle = chartStyle.getXAxisTitle();
      this.yAxisTitle = chartStyle.getYAxisTitle();
      this.zAxisTitle = chartStyle.getZAxisTitle();
      this.legendTitle = chartStyle.getLegendTitle();
      this.footerTitle = chartStyle.getFooterTitle();
   }

   @Override
   protected void undo() {
      ChartObject newChartObject = (ChartObject)this.getReportObject();
      ChartStyle chartStyle = newChartObject.getChartStyle();
      chartStyle.setChartTitle(this.chartTitle);
      chartStyle.setXAxisTitle(this.xAxisTitle);
      chartStyle.setYAxisTitle(this.yAxisTitle);
      chartStyle.setZAxisTitle(this.zAxisTitle);
      chartStyle.setLegendTitle(this.legendTitle);
      chartStyle.setFooterTitle(this.footerTitle);
   }
}
