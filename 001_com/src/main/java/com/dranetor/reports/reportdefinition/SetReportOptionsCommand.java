package com.dranetor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *SetReportOptionsCommand allows the report options to be changed.
 */
public class SetReportOptionsCommand extends ReportCommand
{
	private static final String COMMAND_NAME = "SetReportOptionsCommand";
	private static Logger LOGGER = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

	/**
	 * Holds the options read from the definition in setup and reapplied on undo.
	 */
	private ReportOptionsDescription originalOptions; 
	private ReportOptionsDescription newOptions;
	
	
	/**
	 * Creates a SetReportOptionsCommand that changes the report options.
	 * 
	 * @param doc the document on which to perform the command
	 * @param options the new options to set
	 * @return a newly created SetReportOptionsCommand
	 */
	public static ReportCommand create(ReportDocument doc, ReportOptionsDescription options)
	{
	    if (LOGGER.isEnabled(logLevel))
	    {
	        // The options are logged through their string form before the null check below.
	        Object[] details = new Object[]{"newOptions="+ options};
	        CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, null, true, doc, details);
	    }
		assert doc != null && options != null;

		SetReportOptionsCommand newCmd = new SetReportOptionsCommand(doc, options);

        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, newCmd, false, doc, null);
		return newCmd;
	}

	/**
	 * Creates a Command that changes the report options.
	 * 
	 * @param doc the document on which to perform the command
	 * @param options the new options to set
	 */
	private SetReportOptionsCommand(ReportDocument doc, ReportOptionsDescription options) 
	{
		super(doc, COMMAND_NAME);
		// A copy is taken so later changes by the caller to the passed options do not alter what
		// perform applies.
		newOptions = new ReportOptionsDescription(options);
	}
	
	/**
	 * Returns true because this command can be undone.
	 * 
	 * @return true - indicating that this command can be undone
	 */
	@Override
	public boolean isUndoable()
	{
		return true;
	}
	
	/**
	 * The setup method queries the model for the current value of 
	 * the report options.
	 */
	@Override
	protected void setup()
	{
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
		// Taken at setup so undo restores the options as they were when the command ran.
		originalOptions = getDocument().getDefinition().getOptions();
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
	}
	
	/**
	 * The perform() method calls the model to set the report options.
	 */
	@Override
	protected void perform()
	{
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
		// The same stored copy is applied on every perform, so redo reapplies identical options.
		getDocument().getDefinition().setOptions(newOptions);
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
	}
	
	/**
	 * The undo() method calls the model to set the report options back to their
	 * original values.
	 */
	@Override
	protected void undo()
	{
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
		getDocument().getDefinition().setOptions(originalOptions);
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
	}
}
