/*
 * Builds an undoable command that gives a chart a freshly created value grid definition of the
 * detail, group or cross-tab type, replacing the grid it had.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class ResetChartGridCommand extends ChangeAnalysisObjectCommand
{
   /**
    * Factory method to validate its arguments and create an instance of
    * this class.
    */
   public static Command create(ChartObject chart, ValueGridType gridType)
      throws InvalidArgumentException
   {
      if( chart == null || gridType == null )
      {
         throw new InvalidArgumentException();
      }
      // Only these three grid types are accepted; any other non-null type is rejected with
      // InvalidChartType before a command is built.
      if( !(gridType == ValueGridType.DETAIL ||
         gridType == ValueGridType.GROUP ||
         gridType == ValueGridType.CROSS_TAB) )
      {
         throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                            "InvalidChartType");
      }
      ResetChartGridCommand command =
         new ResetChartGridCommand(chart.getDocument(),
                                   "ResetChartGridCommand", chart,
                                   gridType);
      return command;
   }

   private ResetChartGridCommand(ReportDocument document,
                                 String label, ReportObject reportobject, ValueGridType gridType)
   {
      super(document, label, reportobject);
      setReportObject(reportobject);
      this.gridType = gridType;
   }

   /**
    * Performs no checks; all argument checking happens in create.
    */
   @Override
   public void validate() throws InvalidArgumentException
   {
   }

   /**
    * Replaces the chart's value grid definition with one of the requested grid type.
    */
   @Override
   protected final void redo() throws CrystalException
   {
      ChartObject chart = (ChartObject)getReportObject();
      ChartDefinition chartDef = chart.getChartDefinition();
      ValueGridDefinition newGridDef = ValueGridDefinition.create(gridType, getCurrentReportDefinition());
      // The new definition takes its area index from the area pair of the section that holds the
      // chart, before it is installed.
      newGridDef.updateAreaIndex(chart.getSection().getAreaPair());

      chartDef.setValueGrid(newGridDef);
      getCurrentReportDefinition().invalidate();
   }

   // Member variables
   private ValueGridType gridType = ValueGridType.DETAIL;

}
