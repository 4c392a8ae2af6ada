/*
 * Swaps the report definition's printer as an undoable command. create requires the document to
 * allow printer changes and the new printer to differ from the current one. setup saves the
 * current printer, perform sets the new one and undo sets the saved one, passing true in both
 * calls.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Printer;

public class ChangePrinterCommand extends ReportCommand
{
   private Printer newPrinter;

   private Printer oldPrinter;


   private ChangePrinterCommand(ReportDocument reportDocument, Printer printer)
   {
      super(reportDocument, "ChangePrinterCommand");
      this.newPrinter = printer;
   }

   public static Command create(ReportDocument reportDocument, Printer printer)
   {
      // Only printer is asserted; reportDocument is used on the next line.
      assert printer != null;

      if (!reportDocument.canChangePrinter())
         throw new GeneralException("JRC00000979", "", ReportDefinitionResources.getFactory(), "ChangePrinterError");

      ChangePrinterCommand command = new ChangePrinterCommand(reportDocument, printer);
      command.validate();
      return command;
   }

   protected void validate()
   {
      // An identity comparison: a distinct Printer instance with the same settings still passes.
      if (this.getReportDefinition().getPrinter() == this.newPrinter)
         throw new GeneralException("JRC00000980", "", ReportDefinitionResources.getFactory(), "ChangePrinterError");
   }

   @Override
   protected void setup()
   {
      // Taken at setup rather than at construction, so undo restores the printer that was current
      // when the command was set up.
      this.oldPrinter = this.getReportDefinition().getPrinter();
   }

   @Override
   protected void perform()
   {
      this.getReportDefinition().setPrinter(this.newPrinter, true);
   }

   @Override
   public boolean isUndoable()
   {
     return true;
   }

   @Override
   protected void undo()
   {
      this.getReportDefinition().setPrinter(this.oldPrinter, true);
   }
}
