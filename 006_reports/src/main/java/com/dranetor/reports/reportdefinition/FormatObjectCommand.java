package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.reportdefinition.MultipleCommandsSetupPerformTogether;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p/>
 * This command groups the commands that are used when formatting objects.
 * <p/>
 * It is implemented as a multi part command.
 * <p/>
 *
 */
public class FormatObjectCommand extends MultipleCommandsSetupPerformTogether {

   /**
    * Creates a command which formats an object.
    * @param reportdocument the initial report document.
    * @param connectiontarget the connection target for the object to be formated.
    * @param formatoptions format options.
    * @param adornmentproperties the adornments to be changed.
    * @param styleChanges changes passed on with the format options.
    * @return the new <code>FormatObjectCommand</code> instance.
    */
   public static com.jalrolor.reports.common.Command create(
         ReportDocument reportdocument,
         com.jalrolor.reports.reportdefinition.ReportObject connectiontarget,
         com.jalrolor.reports.reportdefinition.ReportObjectProperties formatoptions,
         AdornmentProperties adornmentproperties,
         StyleChanges styleChanges) {
      // The assertion reports null arguments; styleChanges is not checked and may be null.
      CrystalAssert.check(
         reportdocument != null &&
         connectiontarget != null &&
         formatoptions != null &&
         adornmentproperties != null);

      if (reportdocument == null ||
          connectiontarget == null ||
          formatoptions == null ||
          adornmentproperties == null) {
         return null;
      }
      return new FormatObjectCommand(
         reportdocument,
         connectiontarget,
         formatoptions,
         adornmentproperties,
         styleChanges);
   }

   /**
    * Creates a command which formats an object. Subcommands setting adornments and format
    * options are collected.
    * @param reportdocument the initial report document.
    * @param connectiontarget the connection target for the object to be formated.
    * @param formatoptions format options.
    * @param adornmentproperties the adornments to be changed.
    * @param styleChanges changes passed on with the format options.
    */
   private FormatObjectCommand(ReportDocument reportdocument,
         com.jalrolor.reports.reportdefinition.ReportObject connectiontarget,
         com.jalrolor.reports.reportdefinition.ReportObjectProperties formatoptions,
         AdornmentProperties adornmentproperties,
         StyleChanges styleChanges) {

      super(reportdocument, "FormatObjectCommand");

      CommandResult commandresult = SetAdornmentsCommand.create(reportdocument,
         connectiontarget, adornmentproperties);
      // A subcommand whose factory returns null is left out, and the count check in prepare then
      // fails.
      if (commandresult != null) {
         addCommand(commandresult);
      }
      commandresult = SetFormatOptionsCommand.create(reportdocument, connectiontarget,
         formatoptions, styleChanges);
      if (commandresult != null) {
         addCommand(commandresult);
      }
   }

   /**
    * Checks that both subcommands were collected.
    */
   public void prepare() throws CrystalException {
      // This expects both the adornment command and the format-options command to be present;
      // their order is adornments first.
      CrystalAssert.check(getCommandCount() == 2);
   }

}
