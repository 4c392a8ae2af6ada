package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.priterio.sdk.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A command to change the text alignment in the a text object.
 */
public class ChangeTextObjectAlignmentCommand extends ChangeTextObjectCommand
{

	private static String commandName = "ChangeTextObjectAlignmentCommand";
	
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

	private AlignmentType alignment;

	/**
	 * Creates a command to change the text alignment in the entire text object.
	 *
	 * @param rd <code>ReportDocument</code> that owns textObject
	 * @param textObject <code>TextObject</code> 
	 * @param alignment <code>AlignmentType</code> for the text object
	 * @param isGroupCommand True if this command represents a series of
	 * 					commands.
	 */
	public static Command create(ReportDocument rd, TextObject textObject, AlignmentType alignment, boolean isGroupCommand)
	{
		if (logger.isEnabled(logLevel))
			CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, rd, new Object[]{"textObject=" + textObject, "alignment=" + alignment});
		
		// Checked by assertion only; the alignment is applied as given with no further validation.
		assert rd != null && textObject != null && alignment != null;

		ChangeTextObjectAlignmentCommand cmd =
			new ChangeTextObjectAlignmentCommand(
				rd,
				textObject,
				alignment,
				isGroupCommand);

		if (logger.isEnabled(logLevel))
			CommandLogHelper.logCommand(logger, logLevel, commandName, cmd, false, rd, null);
		
		return cmd;
	}

	/**
	 * Creates a command to change the text alignment in the text object.
	 *
	 * @param rd <code>ReportDocument</code> that owns textObject
	 * @param textObject <code>TextObject</code> 
	 * @param alignment <code>AlignmentType</code> for the text object
	 * @param isGroupCommand True if this command represents a series of
	 *					commands.
	 */
	private ChangeTextObjectAlignmentCommand(
		ReportDocument rd,
		TextObject textObject,
		AlignmentType alignment,
		boolean isGroupCommand)
	{
		super(rd, commandName, textObject, isGroupCommand);
		
		this.alignment = alignment;
	}

	/**
	 * Method changes the text alignment in the text object to the
	 * passed text alignment value.
	 */
	@Override
	protected void perform()
	{
		if (logger.isEnabled(logLevel))
			CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());

		// The text object text alignment will be changed to the passed text
		// alignment.
		((TextObject)getReportObject()).setAlignment(alignment);

		if (logger.isEnabled(logLevel))
			CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
		
	}

}
