/*
 * Deletes several subreport links as one command. For each name in list order it creates, prepares
 * and performs a DeleteSubreportLinkCommand, adding each to the MultipleCommandsReverseUndo base
 * as it goes.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;

public class DeleteSubreportLinksCommand extends MultipleCommandsReverseUndo {
   private final ArrayList linkNames;
   private final ReportDocument subreportDocument;

   public static Command create(ReportDocument mainReportDocument, ArrayList linkNames, ReportDocument subreportDocument) throws InvalidArgumentException {
      CrystalAssert.assertTrue(mainReportDocument != null && linkNames != null && subreportDocument != null);
      if (mainReportDocument != null && linkNames != null && subreportDocument != null) {
         return new DeleteSubreportLinksCommand(mainReportDocument, linkNames, subreportDocument);
      } else {
         throw new InvalidArgumentException();
      }
   }

   private DeleteSubreportLinksCommand(ReportDocument mainDoc, ArrayList linkNames, ReportDocument subreportDocument) throws InvalidArgumentException {
      super(mainDoc, "DeleteSubreportLinksCommand");
      this.linkNames = linkNames;
      this.subreportDocument = subreportDocument;
   }

   @Override
   protected void perform() throws CrystalException {
      // Each link command is created here, so a missing link fails at perform time, after the
      // earlier ones were added and performed. An empty list does nothing.
      int iStop = this.linkNames.size();

      for(int i = 0; i < iStop; ++i) {
         DeleteSubreportLinkCommand deleteCommand = (DeleteSubreportLinkCommand)DeleteSubreportLinkCommand.create(this.getReportDocument(), (String)this.linkNames.get(i), this.subreportDocument);
         // Added before prepare and perform, so a command that then throws is still in the base's
         // list.
         this.addCommand(deleteCommand);
         deleteCommand.prepare();
         deleteCommand.perform();
      }

   }
}
