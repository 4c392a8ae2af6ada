/*
 * Builds and runs a command that applies a font, a colour and character spacing to a range of
 * characters in a text object. The static create logs its inputs when logging is enabled, checks
 * the start and end positions, and builds the command. The constructor turns the font description
 * into font-and-colour properties right away, using the report's font manager at creation time.
 * perform later passes those stored properties, the spacing and the range to the text object, and
 * marks the document modified, logging before and after.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.FontManager;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeTextSelectionFontColourCommand extends ChangeTextObjectCommand {

    /**
     * Used both as the name passed to the base command and as the last part of the logger
     * category, so log output for this command is filtered under that name.
     */
    private static String commandName = "ChangeTextSelectionFontColourCommand";

    private FontColourProperties fontColourProperties;
    private int characterSpacing;
    private int startPos;
    private int endPos;

    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    public static Command create(ReportDocument reportDocument, TextObject textObject, FontDesc fontDesc, Color c2, int i2, int i3, int i4, boolean canChangeDirtyState) {
        // log the input values
        if(logger.isEnabled(LOG_LEVEL)) {
            // The descriptor array and its string concatenations are built only when the level is
            // enabled, so logging costs nothing otherwise; a null argument simply prints as
            // "null".
            Object[] inputDescs = new Object[] {
                    "textObject=" + textObject, //$NON-NLS-1$
                    "fontDescription=" + fontDesc, //$NON-NLS-1$
                    "fontColour=" + c2, //$NON-NLS-1$
                    "characterSpacing=" + i2, //$NON-NLS-1$
                    "startPos=" + i3, //$NON-NLS-1$
                    "endPos=" + i4 //$NON-NLS-1$
            };
            CommandLogHelper.logCommand(logger, LOG_LEVEL, commandName, null, true, reportDocument, inputDescs);
        }
        // The assertion runs after the input logging, so even null arguments are logged before any
        // check; it only fires when assertions are enabled.
        assert reportDocument != null && textObject != null;

        // The selection range is checked before the command object is constructed.
        StaticValidator.validateTextSelection(i3, i4);

        ChangeTextSelectionFontColourCommand result = new ChangeTextSelectionFontColourCommand(reportDocument, textObject, fontDesc, c2, i2, i3, i4,
                canChangeDirtyState);

        // log the created command
        if(logger.isEnabled(LOG_LEVEL)) {
            CommandLogHelper.logCommand(logger, LOG_LEVEL, commandName, result, false, reportDocument, null);
        }
        return result;
    }

    private ChangeTextSelectionFontColourCommand(ReportDocument reportDocument, TextObject textObject, FontDesc fontDesc, Color c2,
            int characterSpacing, int startPos, int endPos, boolean canChangeDirtyState) {
        super(reportDocument, commandName, textObject, canChangeDirtyState);
        // With no font description, the properties start from the font manager alone, and the
        // colour is set only when one is given. With a description, the logical font is looked up
        // from it, and the colour, possibly null, is passed straight into the properties.
        if(fontDesc == null) {
            this.fontColourProperties = new FontColourProperties(reportDocument.getReportDefinition().getFontManager());
            if(c2 != null) {
                this.fontColourProperties.setColour(c2);
            }
        } else {
            // build Font object and Font colour properties
            FontManager fm = reportDocument.getReportDefinition().getFontManager();
            this.fontColourProperties = new FontColourProperties(fm, fm.getLogicalFont(fontDesc), c2);
        }
        this.characterSpacing = characterSpacing;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    @Override
    protected void perform() {
        if(logger.isEnabled(LOG_LEVEL)) {
            CommandLogHelper.logPerform(logger, LOG_LEVEL, commandName, this, true, getReportDocument());
        }
        ((TextObject) getTargetObject()).setFormatting(this.fontColourProperties, this.characterSpacing, this.startPos, this.endPos);
        // The document is flagged modified only after the formatting call returns, so a failure
        // inside setFormatting leaves the flag untouched.
        getReportDocument().setModified(true);
        if(logger.isEnabled(LOG_LEVEL)) {
            CommandLogHelper.logPerform(logger, LOG_LEVEL, commandName, this, false, getReportDocument());
        }
    }
}
