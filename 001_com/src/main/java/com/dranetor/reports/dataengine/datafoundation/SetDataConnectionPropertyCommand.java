/*
 * Builds an undoable report command that sets one property of a data connection in the report's
 * data foundation. Two static factories check the arguments and the property code, log the call,
 * and construct the command. setup saves the property's current value, perform writes the new
 * value, and undo writes the saved value back. perform and undo both go through applyValue inside
 * the same commitChanges/rollbackChanges bracket on the report definition. undo relies on setup
 * having run first, because the saved value is null until then.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetDataConnectionPropertyCommand extends ReportCommand
{
   /**
    * Set once in the static initializer below, before either factory can run; every log call and
    * the logger's name use it.
    */
   private static String className;
   private static Logger logger;
   private final IDFMConnection connection;
   private final DataConnectionProperty property;
   /**
    * New value written by perform: a CrystalValue when built by createCommand, any non-null object
    * when built by createCommandForObject.
    */
   private Object value;
   /**
    * Property value read in setup and written back by undo. It stays null until setup runs, and
    * for codes 5, 7 or unlisted codes it can stay null if the data foundation has no value.
    */
   private Object result;

   /**
    * Logs the call before checking anything, so rejected calls are still logged. All four
    * arguments must be non-null and the property must pass DataConnectionProperty.isValidCode.
    * Otherwise it throws, with a different error code for each case.
    */
   public static ReportCommand createCommand(ReportDocument reportDocument, IDFMConnection connection, DataConnectionProperty property, CrystalValue value) {
      if(logger.isEnabled(ReportCommand.logLevel)) {
         Object[] logValues = {"connection=" + connection, "property=" + property};
         CommandLogHelper.logCommand(logger, ReportCommand.logLevel, className, null, true, reportDocument, logValues);
      }

      SetDataConnectionPropertyCommand command = null;
      if(reportDocument != null && connection != null && property != null && value != null) {
         if(!DataConnectionProperty.isValidCode(property.getCode())) {
            CrystalAssert.ASSERT(false);
            throw new GeneralException("JRC00002014", "", DataEngineResources.getFactory(), "DataConnectionPropertyInvalidValueError");
         }

         command = new SetDataConnectionPropertyCommand(reportDocument, connection, property, value);
         if(logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, className, command, true, reportDocument, null);
         }

         return command;
      } else {
         CrystalAssert.ASSERT(false);
         throw ExceptionFactory.invalidArgumentException("JRC00002013");
      }
   }

   /**
    * Same logging, checks and construction as createCommand, but it accepts any non-null object as
    * the value. Its error codes, JRC00002015 and JRC00002017, differ from createCommand's, so a
    * failure shows which factory rejected the call.
    */
   public static Command createCommandForObject(ReportDocument reportDocument, IDFMConnection connection, DataConnectionProperty property, Object propertyValue) {
      if(logger.isEnabled(ReportCommand.logLevel)) {
         Object[] logValues = {"connection=" + connection, "property=" + property};
         CommandLogHelper.logCommand(logger, ReportCommand.logLevel, className, null, true, reportDocument, logValues);
      }

      SetDataConnectionPropertyCommand command = null;
      if(reportDocument != null && connection != null && property != null && propertyValue != null) {
         if(!DataConnectionProperty.isValidCode(property.getCode())) {
            CrystalAssert.ASSERT(false);
            throw new GeneralException("JRC00002017", "", DataEngineResources.getFactory(), "DataConnectionPropertyInvalidValueError");
         }

         command = new SetDataConnectionPropertyCommand(reportDocument, connection, property, propertyValue);
         if(logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel, className, command, true, reportDocument, null);
         }

         return command;
      } else {
         CrystalAssert.ASSERT(false);
         throw ExceptionFactory.invalidArgumentException("JRC00002015");
      }
   }

   private SetDataConnectionPropertyCommand(ReportDocument reportDocument, IDFMConnection connection, DataConnectionProperty property, Object value) {
      super(reportDocument, className);
      this.connection = connection;
      this.property = property;
      this.value = value;
   }

   @Override
   protected void setup() {
      if(logger.isEnabled(ReportCommand.logLevel)) {
         CommandLogHelper.logSetup(logger, ReportCommand.logLevel, className, this, true, this.getReportDocument());
      }

      // Remember the current value so that undo can restore it
      this.result = this.getReportDocument().getReportDefinition().getDataFoundation().getConnectionProperty(this.connection, this.property);
      if(this.result == null) {
         // Cases 0-4, 6 and 8 fall through to the empty string, so undo writes an empty string
         // back instead of null; codes 5, 7 and any other code keep null. For example, a missing
         // value for code 3 is saved as StringValue.empty.
         switch(this.property.getCode()) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 6:
         case 8:
            this.result = StringValue.empty;
         case 5:
         case 7:
         default:
         }
      }

      if(logger.isEnabled(ReportCommand.logLevel)) {
         CommandLogHelper.logSetup(logger, ReportCommand.logLevel, className, this, false, this.getReportDocument());
      }

   }

   @Override
   protected void perform() {
      if(logger.isEnabled(ReportCommand.logLevel)) {
         CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, true, this.getReportDocument());
      }

      // The write runs between commitChanges and rollbackChanges on the report definition, the
      // same bracket undo uses around its write.
      IReportDefinition reportDef = this.getReportDefinition();
      reportDef.commitChanges();
      this.applyValue(this.value);
      reportDef.rollbackChanges();
      if(logger.isEnabled(ReportCommand.logLevel)) {
         CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, false, this.getReportDocument());
      }

   }

   /**
    * Shared by perform and undo; this is the only place the command writes to the data foundation.
    */
   private void applyValue(Object newValue) {
      this.getReportDocument().getReportDefinition().getDataFoundation().setConnectionProperty(this.connection, this.property, newValue);
   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   private Object getResult() {
      return this.result;
   }

   @Override
   protected void undo() {
      if(logger.isEnabled(ReportCommand.logLevel)) {
         CommandLogHelper.logUndo(logger, ReportCommand.logLevel, className, this, true, this.getReportDocument());
      }

      // Writes back the value saved in setup; if setup never ran, the value written is null.
      IReportDefinition reportDef = this.getReportDefinition();
      reportDef.commitChanges();
      this.applyValue(this.getResult());
      reportDef.rollbackChanges();
      if(logger.isEnabled(ReportCommand.logLevel)) {
         CommandLogHelper.logUndo(logger, ReportCommand.logLevel, className, this, false, this.getReportDocument());
      }

   }

   static {
      // Runs when the class loads, so className and logger are set before any factory or instance
      // uses them. The logger name places this command under the ReportCommand logger name.
      className = "SetDataConnectionPropertyCommand";
      logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + className);
   }
}
