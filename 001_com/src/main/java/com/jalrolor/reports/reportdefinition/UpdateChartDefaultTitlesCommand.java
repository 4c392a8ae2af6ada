/*
 * Command that records a chart's six title strings in prepare, has the chart definition regenerate
 * its text fields in redo, and writes the recorded strings back in undo.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class UpdateChartDefaultTitlesCommand extends ChangeAnalysisObjectCommand {
   /**
    * These stay empty until prepare runs, so an undo without a prior prepare writes empty titles.
    */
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
      ChartObject newChartObject = (ChartObject)this.getReportObject();
      newChartObject.getChartDefinition().updateTextFields();
   }

   /**
    * Null arguments give a plain InvalidArgumentException; an analysis object that is not a
    * ChartObject gives one carrying the "ChartObjectExpectedError" resource key.
    */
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
      ChartObject newChartObject = (ChartObject)this.getReportObject();
      ChartStyle chartStyle = newChartObject.getChartStyle();
      this.chartTitle = chartStyle.getTitle();
      this.xAxisTitle = chartStyle.getCategoryTitle();
      this.yAxisTitle = chartStyle.getValueTitle();
      this.zAxisTitle = chartStyle.getSeriesTitle();
      this.legendTitle = chartStyle.getSubtitle();
      this.footerTitle = chartStyle.getFootnote();
   }

   @Override
   protected void undo() {
      ChartObject newChartObject = (ChartObject)this.getReportObject();
      ChartStyle chartStyle = newChartObject.getChartStyle();
      chartStyle.setTitle(this.chartTitle);
      chartStyle.setCategoryTitle(this.xAxisTitle);
      chartStyle.setValueTitle(this.yAxisTitle);
      chartStyle.setSeriesTitle(this.zAxisTitle);
      chartStyle.setSubtitle(this.legendTitle);
      chartStyle.setFootnote(this.footerTitle);
   }
}
