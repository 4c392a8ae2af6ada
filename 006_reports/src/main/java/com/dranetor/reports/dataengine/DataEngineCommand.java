package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportCommand;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.ReportDocument;

/**
 * Base of the data engine commands which act on a report document.
 */
public abstract class DataEngineCommand extends ReportCommand
{

  /**
   * The report document this command acts on.
   */
  protected final ReportDocument reportDefinition;

  /**
   * Create a new instance of a DataEngineCommand.
   * 
   * @param document
   *            Report document the command acts on.
   * @param name
   *            Name of the command.
   */
  public DataEngineCommand(ReportDocument document, String name)
  {
    // The name passed to the superclass is also the resource key used by getDescription.
    super(name);
    this.reportDefinition = document;
  }

  /**
   * Get the localized title of the command, loaded from the data engine resources by the command's name.
   * 
   * @return The localized title.
   */
  public String getDescription()
  {
    // getDescription requires the document's report definition to be a FieldCollection, because it
    // is cast here.
    FieldCollection definition = (FieldCollection)reportDefinition.getReportDefinition();
    // The title is looked up in the locale of that definition, by command name.
    return DataEngineResources.loadString(definition.getLocale(), commandName);
  }
}
