package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.FontDesc;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command to add a text element in an existing TextObject ReportObject.
 */
public class AddTextElementCommand extends ChangeTextObjectCommand
{
    // Name of this command used in log files etc.
    private static String commandName = "AddTextElementCommand";
    // Logger, used for log and debug traces.
    private static Logger logger =
        LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

    // The index of the paragraph within the text object where the non-styled text should be inserted.
    private int paragraphIndex;

    // The non-styled text to be inserted.
    private String insertText;

    // The text element attributes.
    private FontColourProperties fontColourProperties;

    // Character spacing of the text in the text element.
    private int characterSpacing;

    /**
     * Validates and builds the command. A null document or text object is rejected only after the
     * creation log line has been written, so that line also appears for failed calls.
     */
    public static AggregatableChangeObjectCommand create(
        ReportDocument rd,
        TextObject textObject,
        int paragraphIndex,
        String insertText,
        FontDesc fontDesc,
        Color fontColour,
        int characterSpacing,
        boolean isAggregate)
        throws InvalidArgumentException
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] params =
                new Object[] {
                    "targetTextObject=" + textObject,
                    "paragraphIndex=" + paragraphIndex,
                    "insertText=" + CommandLogHelper.quote(insertText),
                    "fontDescription=" + fontDesc,
                    "fontColour=" + fontColour,
                    "characterSpacing=" + characterSpacing };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, rd, params);
        }

        // Both the document and the text object are required; any other combination falls through
        // to the InvalidArgumentException below.
        if (rd != null && textObject != null)
        {
            // Spacing is checked before construction, so an out-of-range value never reaches the
            // constructor.
            ChangeTextObjectCommand.ArgumentChecks.validateCharacterSpacing(characterSpacing);

            AddTextElementCommand e =
                new AddTextElementCommand(
                    rd,
                    textObject,
                    paragraphIndex,
                    insertText,
                    fontDesc,
                    fontColour,
                    characterSpacing,
                    isAggregate);

            // The paragraph index is checked against the current paragraphs when the command is
            // created; redo checks it again because the text object may have changed in between.
            e.validate();

            if (logger.isEnabled(logLevel))
            {
                CommandLogHelper.logCreateCommand(logger, logLevel, commandName, e, false, rd, null);
            }
            return e;
        }

        throw new InvalidArgumentException();

    }

    /**
     * Constructor
     * 
     * @param rd Affected report document
     * @param textObject Affected TextObject ReportObject
     */
    private AddTextElementCommand(
        ReportDocument rd,
        TextObject textObject,
        int paragraphIndex,
        String insertText,
        FontDesc fontDesc,
        Color fontColour,
        int characterSpacing,
        boolean isAggregate)
    {
        super(rd, commandName, textObject, isAggregate);

        this.paragraphIndex = paragraphIndex;

        // A null fontDesc selects the default font from the report's font manager; a given
        // fontColour is then applied on top of it.
        if (fontDesc == null)
        {
            // A null fontDesc means that the default font should be used.
            this.fontColourProperties = new FontColourProperties(rd.getReportDefinition().getFontManager());
            // Only override the colour when one is given.
            if (fontColour != null)
            {
                this.fontColourProperties.setColour(fontColour);
            }
        }
        else
        {
            FontManager fm = rd.getReportDefinition().getFontManager();
            // The descriptor is mapped to the font manager's logical font, and the colour is
            // passed as given, which may be null.
            this.fontColourProperties = new FontColourProperties(fm, fm.getLogicalFont(fontDesc), fontColour);
        }

        this.characterSpacing = characterSpacing;
        this.insertText = insertText;
    }

    /*
     * @see ReportCommand#validate()
     */
    @Override
    public void validate() throws InvalidArgumentException
    {
        Validator.validateParagraphNumber(paragraphIndex, (TextObject)getReportObject());
    }

    /*
     * @see ReportCommand#redo()
     */
    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        }

        // The index is checked again here because paragraphs may have been added or removed since
        // creation, or by earlier undo and redo steps.
        validate();

        TextObject textObject = (TextObject)getReportObject();
        // The element is appended at the end of the paragraph, and its font and colour properties
        // are the same instance the command holds.
        textObject.getTextDefinition().getParagraph(paragraphIndex).addElement(
            new TextElement(insertText, fontColourProperties, characterSpacing));

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
