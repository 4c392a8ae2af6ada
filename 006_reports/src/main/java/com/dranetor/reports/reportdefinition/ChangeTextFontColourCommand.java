/*
 * An undoable command that applies a font format, a colour and a text range to a text object. The
 * constructor stores the requested values in colourState. saveState takes the target's current
 * font format, merges the requested format into it and stores the result back in colourState.
 * execute applies colourState to the object, sends a TEXT_FORMAT_CHANGED notification carrying a
 * helper that wraps the object, and marks the report dirty. If execute runs without a prior
 * saveState, it applies the requested font format unmerged.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.events.ColourTextCommandHelper;

import java.awt.Color;

public class ChangeTextFontColourCommand extends com.jalrolor.reports.reportdefinition.ChangeTextObjectCommand {
    /**
     * Holds the values to apply. After saveState, its font format is the merged one rather than
     * the one passed to create.
     */
    com.jalrolor.reports.reportdefinition.TextObject.TextFontProperties colourState = new com.jalrolor.reports.reportdefinition.TextObject.TextFontProperties();

    /**
     * The only way to build this command, since the constructor is private. No argument is checked
     * for null here.
     */
    public static CommandResult create(ReportDocument rd, com.jalrolor.reports.reportdefinition.TextObject textObj, FontDesc ff, Color c, int textRange) {
        return new ChangeTextFontColourCommand(rd, textObj, ff, c, textRange);
    }

    private ChangeTextFontColourCommand(ReportDocument rd, com.jalrolor.reports.reportdefinition.TextObject textObj, FontDesc ff, Color c, int textRange) {
        super(rd, "ChangeTextFontColourCommand", textObj);
        this.colourState.setFontFormat(ff);
        this.colourState.setColour(c);
        this.colourState.setTextRange(textRange);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void saveState() throws CrystalException {
        super.saveState();
        // Starts from the target's current font format and merges the requested one into it. The
        // merged object then replaces the requested format, so execute applies the combination.
        FontDesc ff = ((com.jalrolor.reports.reportdefinition.TextObject) getTarget()).getTextFormat().getFontFormat();
        ff.merge(this.colourState.getFontFormat());
        this.colourState.setFontFormat(ff);
    }

    @Override
    public void execute() throws CrystalException {
        com.jalrolor.reports.reportdefinition.TextObject textObject = (com.jalrolor.reports.reportdefinition.TextObject) getTarget();
        textObject.applyFontColour(this.colourState);
        ColourTextCommandHelper ctoh = new ColourTextCommandHelper(textObject);
        // Listeners get the change event before the report is flagged dirty.
        getReport().notifyChange(ObjectKey.TEXT_FORMAT_CHANGED, ctoh);
        getReport().setDirty(true);
    }
}
