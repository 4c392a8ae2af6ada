package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CommonCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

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
   protected static final Priority debugPriority;

   public DataEngineCommand(ReportDocument document, String name) {
      super(name);
      this.document = document;
   }

   static {
      debugPriority = Priority.DEBUG;
   }
}
