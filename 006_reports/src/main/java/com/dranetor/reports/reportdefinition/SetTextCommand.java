package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;

/**
 * Command for setting the text of a ReportTextObject
 * 
 */ 
public class SetTextCommand extends ReportCommand2
{
    private String  text;

    
    /**
     * Factory method
     * 
     * @param report 
     * @param reportObject 
     * @param newText Text to be set on the ReportTextObject. 
     * @return new instance of command, or null if any argument is null
     */ 
    public static CommandResult create(ReportDocument report, TextObject2 reportObject, String newText)
    {
        // All three arguments must be non-null; otherwise no command is made.
        if ((null != report) && (null != reportObject) && (null != newText))
        {
            return new SetTextCommand(report, reportObject, newText);
        }
        return null;
    }

    
    /**
     * Undoable
     * @return true
     */
    public boolean isUndoable()
    {
        return true;
    }

    
    /**
     * Sets the text on the report object.
     * @throws ReportCommandException 
     */
    public void execute()
        throws ReportCommandException
    {
        ((TextObject2) this.getReportObject()).setText(text);
    }

    
    /**
     * Private, so every instance comes from create. That keeps the cast to TextObject2 in execute
     * valid.
     */
    private SetTextCommand(ReportDocument report, TextObject2 reportObject, String name)
    {
        super( report, "SetTextCommand", reportObject);
        // The new text arrives as name and is applied unchanged by execute.
        text = name;
    }
    
}
