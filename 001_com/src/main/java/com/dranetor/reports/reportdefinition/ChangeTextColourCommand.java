/*
 * Sets the colour of a whole text object as an undoable command. Perform writes the colour and
 * flags the document modified. Setup and undo are inherited from ChangeTextObjectCommand, which
 * saves the text definition to a stream and reloads it on undo.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeTextColourCommand extends ChangeTextObjectCommand
{
    // factory
    public static ReportCommand create(ReportDocument rd, TextObject textObject, Color newColour, boolean isGroupCommand)
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, rd, new Object[]{"textObject=" + textObject, "color=" + newColour});
        
        // Checked only when assertions are enabled; the factory makes no validate call, and the
        // inherited prepareSetup validates instead.
        assert rd != null && textObject != null && newColour != null;

        ChangeTextColourCommand retVal = new ChangeTextColourCommand(rd, textObject, newColour, isGroupCommand);

        if (logger.isEnabled(logLevel))
            CommandLogHelper.logCommand(logger, logLevel, commandName, retVal, false, rd, null);
        
        return retVal;
    }

    private ChangeTextColourCommand(ReportDocument rd, TextObject textObject, Color newColour, boolean isGroupCommand)
    {
        super(rd, commandName, textObject, isGroupCommand);
        this.colour = newColour;
    }

    // BaseCommand abstract methods

    @Override
    protected void perform()
    {
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        ((TextObject)getReportObject()).setColour(this.colour);
        // The modified flag is set on every perform, even when the colour is unchanged.
        this.getReportDocument().setModified(true);
        if (logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }

    // member vars
    private static String commandName = "ChangeTextColourCommand";
    
    /**
     * Static fields initialise in textual order, so commandName, declared above, is already set
     * when this logger name is built from it.
     */
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
            
    private Color colour;

}
