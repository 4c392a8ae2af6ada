package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontDesc;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* A command to change the font, colour, and character spacing of a text object.
*/
public class ChangeTextFontAndColourCommand extends ChangeTextObjectCommand
{

	private static String commandName = "ChangeTextFontAndColourCommand";
	
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

	/**
	 * Holds the requested font, colour and spacing; setup replaces the font with the merged
	 * result.
	 */
	TextObject.TextFontProperties fontProperties = new TextObject.TextFontProperties();

	/**
	 * Creates a command to change the formatting of the entire text object.
	 *
	 * @param rd <code>ReportDocument</code> that owns textObject
	 * @param textObject <code>TextObject</code> 
	 * @param newFont <code>FontDesc</code> for the text object
	 * @param newColour <code>Color</code> for the text object
	 * @param newCharacterSpacing character spacing for the text object
	 * @param isGroupCommand True if this command represents a series of
	 * 					commands.
	 */
	public static AggregatableChangeObjectCommand create(ReportDocument rd, TextObject textObject, FontDesc newFont, Color newColour, int newCharacterSpacing, boolean isGroupCommand)
	{
		if (logger.isEnabled(logLevel))
			CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, rd, new Object[]{"textObject=" + textObject, "font=" + newFont, "colour=" + newColour, "characterSpacing=" + newCharacterSpacing});
		
		// Character spacing is not range checked here.
		assert rd != null && textObject != null && newFont != null && newColour != null;

		ChangeTextFontAndColourCommand retVal = new ChangeTextFontAndColourCommand(rd, textObject, newFont, newColour, newCharacterSpacing, isGroupCommand);

		if (logger.isEnabled(logLevel))
			CommandLogHelper.logCommand(logger, logLevel, commandName, retVal, false, rd, null);
		
		return retVal;
	}

	/**
	 * Creates a command to change a set of text object properties.
	 *
	 * @param rd <code>ReportDocument</code> that owns textObject
	 * @param textObject <code>TextObject</code> 
	 * @param newFont <code>FontDesc</code> for the text object
	 * @param newColour <code>Color</code> for the text object
	 * @param newCharacterSpacing character spacing for the text object
	 * @param isGroupCommand True if this command represents a series of
	 *					commands.
	 */
	private ChangeTextFontAndColourCommand(ReportDocument rd, TextObject textObject, FontDesc newFont, Color newColour, int newCharacterSpacing, boolean isGroupCommand)
	{
		super(rd, commandName, textObject, isGroupCommand);
		
		// make sure the structure containing all of the new properties is
		// properly setup.
		fontProperties.setFontDesc(newFont);
		fontProperties.setColour(newColour);
		fontProperties.setCharacterSpacing(newCharacterSpacing);
	}

	/**
	 * Combines the current font of the text object with the new font.
	 */
	@Override
	void prepareSetup()
	{
		super.prepareSetup();

		if (logger.isEnabled(logLevel))
			CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
		
		// apply the new font onto the current font
		// and keep the result in fontProperties
		FontDesc newFont = ((TextObject)getReportObject()).getCommonFontProperties().getFontDesc();
		// The requested font is layered over the object's current font, so attributes it leaves
		// unset keep their current values.
		newFont.apply(fontProperties.getFontDesc());
		// The merge runs during setup, so perform and redo apply the same combined font every
		// time.
		fontProperties.setFontDesc(newFont);

		if (logger.isEnabled(logLevel))
			CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
	}

	/**
	 * Modify the font style, colour, and character spacing for the text object.
	 */
	@Override
	protected void perform()
	{
		if (logger.isEnabled(logLevel))
			CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
		((TextObject)getReportObject()).setFontProperties(this.fontProperties);
		// The document is marked modified so the change counts as an unsaved edit.
		this.getReportDocument().setModified(true);
		if (logger.isEnabled(logLevel))
			CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
	}

}
