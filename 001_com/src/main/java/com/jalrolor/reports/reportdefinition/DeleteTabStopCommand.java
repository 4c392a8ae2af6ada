/*
 * Removes one tab stop from a paragraph of a text object as an aggregatable change command. create
 * checks its arguments and validates the paragraph and tab-stop indices. prepareAggregate records
 * the tab stop's alignment and position before removal. redo validates again and removes the stop
 * at tabStopIndex, and undo adds a stop back to the same paragraph from the recorded values.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteTabStopCommand extends ChangeTextObjectCommand {
   private static String commandName = "DeleteTabStopCommand";
   private static Logger log;
   private int paragraphIndex;
   private int tabStopIndex;
   /**
    * alignment and stopType are filled by prepareAggregate and read only by undo; stopType holds
    * the tab stop's position.
    */
   private AlignmentType alignment;
   private int stopType;

   /**
    * asNewObject is passed straight to the ChangeTextObjectCommand base.
    */
   private DeleteTabStopCommand(ReportDocument document, TextObject textObj, int paragraphIndex, int tabStopIndex, boolean asNewObject) {
      super(document, commandName, textObj, asNewObject);
      this.paragraphIndex = paragraphIndex;
      this.tabStopIndex = tabStopIndex;
   }

   public static AggregatableChangeObjectCommand create(ReportDocument document, TextObject textObj, int paragraphIndex, int tabStopIndex, boolean asNewObject) throws CrystalException {
      if (log.isEnabled(logLevel)) {
         // Only the text object and the paragraph index go into the log context.
         Object[] contextData = new Object[]{"textObj=" + textObj, "paragraphIndex=" + paragraphIndex};
         CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, document, contextData);
      }

      if (document != null && textObj != null) {
         ChangeTextObjectCommand cmd = new DeleteTabStopCommand(document, textObj, paragraphIndex, tabStopIndex, asNewObject);
         // Both indices are checked at creation, so an out-of-range paragraph or tab stop throws
         // before a command is returned.
         cmd.validate();
         if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, 
               cmd, false, document, null);
         }

         return cmd;
      } else {
         throw new InvalidArgumentException();
      }
   }

   @Override
   public void validate() throws InvalidArgumentException {
      // The paragraph index is checked before the tab-stop index, since the tab stop is looked up
      // within that paragraph.
      super.validate();
      TextObject textObj = (TextObject)this.getReportObject();
      Validator.validateParagraphNumber(this.paragraphIndex, textObj);
      Validator.validateTabStopNumber(this.paragraphIndex, this.tabStopIndex, textObj);
   }

   @Override
   void prepareChange() throws CrystalException {
      // Validates again at prepare time, against the text as it is then.
      this.validate();
   }

   @Override
   void prepareAggregate() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logSetup(log, logLevel, commandName, 
            this, true, this.getReportDocument());
      }

      TextObject nextTextObj = (TextObject)this.getReportObject();
      // Read before redo removes the stop; undo has nothing else to rebuild it from.
      TabStop tabStop = nextTextObj.getTextDefinition().getParagraph(this.paragraphIndex).getTabStopAt(this.tabStopIndex);
      this.alignment = tabStop.getAlignment();
      this.stopType = tabStop.getPosition();
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logSetup(log, logLevel, commandName, 
            this, false, this.getReportDocument());
      }

   }

   @Override
   protected void redo() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, commandName, 
            this, true, this.getReportDocument());
      }

      // Validation runs before each removal, so an index no longer present throws instead of
      // removing.
      this.validate();
      TextObject txtObj = (TextObject)this.getReportObject();
      txtObj.getTextDefinition().getParagraph(this.paragraphIndex).removeTabStop(this.tabStopIndex);
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, commandName, 
            this, false, this.getReportDocument());
      }

   }

   @Override
   protected void undo() throws CrystalException {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, commandName, this, true, this.getReportDocument());
      }

      TextObject txtObj = (TextObject)this.getReportObject();
      // Undo passes only the alignment and position to addTabStop; tabStopIndex is not used here.
      txtObj.getTextDefinition().getParagraph(this.paragraphIndex).addTabStop(this.alignment, this.stopType);
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, commandName, 
            this, false, this.getReportDocument());
      }

   }

   static {
      log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
