/*
 * Builds an undoable command that applies one font-and-colour property set to a character range of
 * a text object. create checks its arguments and builds the command, and the constructor turns the
 * font format and colour into a single ObjectProperties. execute applies that same property set to
 * the stored range, then records the changed text object in the command context and marks the
 * context modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.FontFormat;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportOptions;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.reportdefinition.notifications.ColourTextCommandHelper;

import java.awt.Color;

public class ChangeTextSelectionFontColourCommand extends ReportCommand2 {
    private ObjectProperties m_oFontColourFormat;
    private int m_startIndex;
    private int m_endIndex;
    private int m_length;

    /**
     * When document or textObject is null the assertion reports it and null is returned instead of
     * a command; endIndex must stay below length, so endIndex 4 with length 10 passes while
     * endIndex 10 trips the check.
     */
    public static CommandResult create(ReportDocument document, TextObject2 textObject, FontFormat fontFormat, Color colour, int startIndex, int endIndex, int length) {
        Assertions.check(document != null && textObject != null);
        Assertions.check(endIndex < length);
        return document != null && textObject != null ? new ChangeTextSelectionFontColourCommand(document, textObject, fontFormat, colour, startIndex, endIndex, length) : null;
    }

    private ChangeTextSelectionFontColourCommand(ReportDocument document, TextObject2 textObject, FontFormat fontFormat, Color colour, int startIndex, int endIndex, int length) {
        super(document, "ChangeTextSelectionFontColourCommand", textObject);
        // With no font format only the colour is stored, and a null colour leaves a bare property
        // set; with a font format, the report options convert it to a property value that is
        // combined with the colour.
        if (fontFormat == null) {
            this.m_oFontColourFormat = new ObjectProperties(document.getReportDefinition().getReportLog());
            if (colour != null) {
                this.m_oFontColourFormat.setColour(colour);
            }
        } else {
            ReportOptions reportOptions = document.getReportDefinition().getReportLog();
            this.m_oFontColourFormat = new ObjectProperties(reportOptions, reportOptions.toPropertyValue(fontFormat), colour);
        }

        this.m_startIndex = startIndex;
        this.m_endIndex = endIndex;
        this.m_length = length;
    }

    public boolean canUndo() {
        return true;
    }

    public void execute() throws ReportCommandException {
        TextObject2 textObject = (TextObject2)this.getTextObject();
        // The property set built in the constructor is reused as is, so executing the command
        // again applies exactly the same format over the same range.
        textObject.applyFormatRange(this.m_oFontColourFormat, this.m_startIndex, this.m_endIndex, this.m_length);
        // Other code can look up the helper wrapping the changed text object under
        // TEXT_OBJECT_CHANGED.
        this.getContext().put(ObjectKey.TEXT_OBJECT_CHANGED, new ColourTextCommandHelper(textObject));
        this.getContext().setModified(true);
    }
}
