/*
 * Command that places a new text object in a report section. The create overloads check the
 * required arguments and fill in defaults for the rest. The inherited command machinery calls
 * findTarget to build the object to insert.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ObjectPosition;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class InsertTextCommand extends ReportObjectCommand {
   private String formatText;

   /**
    * Passes an empty string as the fourth argument, and the next overload then adds null as the
    * text.
    */
   public static CommandResult create(ReportDocument reportdocument,
         Formatting formatting, ObjectPosition position) {
      return create(reportdocument, formatting, position, "");
   }

   public static CommandResult create(ReportDocument reportdocument,
         Formatting formatting, ObjectPosition position,
         String string) {
      return create(reportdocument, formatting, position, string, null);
   }

   public static CommandResult create(ReportDocument reportdocument,
         Formatting formatting, ObjectPosition position,
         String string, String text) {
      Assertions
            .check(reportdocument != null && formatting != null && position != null);
      // Returns null instead of a command when any required argument is null; the last two strings
      // may be null.
      if (reportdocument == null || formatting == null || position == null)
         return null;
      return new InsertTextCommand(reportdocument, formatting, position, string,
            text);
   }

   private InsertTextCommand(ReportDocument reportdocument,
         Formatting formatting, ObjectPosition position,
         String string, String text) {
      super(reportdocument, "InsertTextObjectCommand", formatting, position, string);
      formatText = text;
   }

   protected ConnectionTarget findTarget() throws ReportCommandException {
      Formatting section = getTargetSection(sectionIndex);
      Assertions.check(section != null);
      TextObject textObject = null;
      // Both null and empty text take the createEmpty branch; for example "" and null give the
      // same empty text object.
      if (formatText != null && formatText.length() != 0)
         textObject = TextObject.createWithText(section, formatText, null, null);
      else
         textObject = TextObject.createEmpty(section);
      return textObject;
   }
}
