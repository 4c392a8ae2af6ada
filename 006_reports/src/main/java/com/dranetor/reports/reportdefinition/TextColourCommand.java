/*
 * Command that sets a text object's colour. create asserts and checks that the context, target and
 * colour are non-null, returning null otherwise. execute applies the stored colour to the target,
 * announces the change under ObjectKey.TEXT_COLOUR with a ColourTextCommandHelper, and then
 * requests a refresh.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.notifications.ColourTextCommandHelper;

import java.awt.Color;

/**
 * Command that changes the colour of a text object.
 */
public class TextColourCommand extends ReportCommand2
{
    private Color textColour;

    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    public static CommandResult create(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.TextObject target, Color newColour)
    {
        CrystalAssert.check( ( (formatContext != null) && (target != null) && (newColour != null) ) );
        
        if (formatContext != null && target != null && newColour != null) {
            return new TextColourCommand(formatContext, target, newColour);
        } else {
            return null;
        }
    }
    private TextColourCommand(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.TextObject target, Color newColour)
    {
        super(formatContext, "ChangeTextColourCommand", target);
        this.textColour = newColour;
    }

    /**
     * This command can always be undone.
     */
    public boolean isUndoable()
    {
        return true;
    }

    public void execute() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.TextObject at = (com.jalrolor.reports.reportdefinition.TextObject)getTarget();
        at.setColor( textColour );
        // The notification comes after setColor, so the helper is built around an object that
        // already holds the new colour.
        getReportDocument().onStateChange(ObjectKey.TEXT_COLOUR,
                new ColourTextCommandHelper(at));
        // The refresh is requested last, once the colour is set and the change has been announced.
        getReportDocument().requestRefresh(true);
    }

}
