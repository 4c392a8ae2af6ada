package com.dranetor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Set the stored XML export formats
 * @see XsltInfo
 */
public class SetStoredXMLExportFormatsCommand extends ReportCommand
{
	private static final String COMMAND_NAME = "SetStoredXMLExportFormatsCommand";
	/**
	 * Unlike the other commands, this logger name sits directly under the package, not under
	 * ReportCommand.
	 */
	private static Logger LOGGER = LogManager.getLogger("com.dranetor.reports.reportdefinition.SetStoredXMLExportFormatsCommand");

	/** The new XSLT info to set */
	private XsltInfo newFormats; 
	/**
	 * Read in setup and reapplied on undo.
	 */
	private XsltInfo originalFormats;
	
	
	/**
	 * Creates a SetStoredXMLExportFormatsCommand that changes the 
	 * stored XML export formats.
	 * 
	 * @param doc the document on which to perform the command
	 * @param xsltInfo the XsltInfo that contains the new formats to set
	 * @return a newly created SetStoredXMLExportFormatsCommand
	 */
	public static ReportCommand create(ReportDocument doc, XsltInfo xsltInfo)
	{
	    if (LOGGER.isEnabled(logLevel))
	    {
	        // The formats are logged through their string form before the null check below.
	        Object[] details = new Object[]{"newXsltInfo="+xsltInfo};
	        CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, null, true, doc, details);
	    }
		assert doc != null && xsltInfo != null;

		SetStoredXMLExportFormatsCommand newCmd = new SetStoredXMLExportFormatsCommand(doc, xsltInfo);
		
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, newCmd, false, doc, null);
		return newCmd;
	}

	/**
	 * Creates a SetStoredXMLExportFormatsCommand that changes the 
	 * stored XML export formats.
	 * 
	 * @param doc the document on which to perform the command
	 * @param newFormats the XsltInfo that contains the new formats to set
	 */
	private SetStoredXMLExportFormatsCommand(ReportDocument doc, XsltInfo newFormats) 
	{
		super(doc, COMMAND_NAME);

		this.newFormats = newFormats;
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
	 * the formats.
	 */
	@Override
	protected void setup()
	{
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
		// Taken at setup so undo restores the formats current when the command ran.
		originalFormats = getDocument().getDefinition().getStoredXmlExportFormats();
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
	}
	
	/**
	 * The perform() method calls the model to set the formats.
	 */
	@Override
	protected void perform()
	{
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
		// The passed object is applied as given, with no copy taken here.
		getDocument().getDefinition().setStoredXmlExportFormats(newFormats);
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
	}
	
	/**
	 * The undo() method calls the model to set the formats back to their
	 * original values.
	 */
	@Override
	protected void undo()
	{
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
		getDocument().getDefinition().setStoredXmlExportFormats(originalFormats);
		if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
	}
}
