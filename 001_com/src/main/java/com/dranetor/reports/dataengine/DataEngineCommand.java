package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonCommand;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.Level;

/**
 * Base for data engine commands, tying a command to the report document it acts on.
 */
public abstract class DataEngineCommand extends CommonCommand {

  protected final ReportDocument reportDocument;

  protected static String className = "com.dranetor.reports.dataengine.DataEngineCommand";
  protected static final Level debugLevel = Level.DEBUG;

  public DataEngineCommand(ReportDocument document, String respIdentifier) {
    super(respIdentifier);
    this.reportDocument = document;
  }

  /**
   * The command manager calls perform; the data engine commands write their work in execute
   * (as reportdefinition.ReportCommand does), the others override perform itself.
   */
  @Override
  protected void perform() {
    execute();
  }

  protected void execute() {
    throw new NotImplementedException("JRC00000011");
  }

}
