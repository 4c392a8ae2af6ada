package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CommonCommand;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.log4j.Logger;
import org.apache.logging.log4j.Level;

/**
 * Base command for data engine operations; keeps the report document it acts on.
 */
public abstract class DataEngineCommand extends CommonCommand {
   protected final ReportDocument document;
   /**
    * Used as the logger name, so renaming the class does not change it.
    */
   protected static String className = "com.jalrolor.reports.dataengine.DataEngineCommand";
   private static final Logger logger = Logger.getLogger(className);
   /**
    * The level the data engine commands log at (their loggers and CommandLogHelper are log4j 2).
    */
   protected static final Level logLevel;

   public DataEngineCommand(ReportDocument document, String name) {
      super(name);
      this.document = document;
   }

   /**
    * The command manager calls perform; the data engine commands do their work in execute.
    */
   @Override
   protected void perform() throws CrystalException {
      execute();
   }

   protected abstract void execute() throws CrystalException;

   /**
    * The name the command was created with (as ReportCommand).
    */
   public String getCommandName() {
      return getName();
   }

   /**
    * A data engine command can run unless a subclass says otherwise (as ReportCommand).
    */
   public boolean canExecute() {
      return true;
   }

   static {
      logLevel = Level.DEBUG;
   }
}
