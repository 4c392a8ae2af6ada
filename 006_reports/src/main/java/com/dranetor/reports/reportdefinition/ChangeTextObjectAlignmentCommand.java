/*
 * A command that sets the alignment of a text object. The factory rejects a null document or
 * object but passes the alignment through unchecked, null included.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.formatting.Alignment;

public class ChangeTextObjectAlignmentCommand extends ReportCommand2
{
    private Alignment alignment;

    /**
     * Returns null for a null document or text object.
     */
    public static CommandResult create(ReportDocument document, TextObject2 textObject, Alignment alignment)
    {
        Assertions.check(document != null && textObject != null);
        if (document == null || textObject == null)
        {
            return null;
        }
        return new ChangeTextObjectAlignmentCommand(document, textObject, alignment);
    }

    private ChangeTextObjectAlignmentCommand(ReportDocument document, TextObject2 textObject, Alignment alignment)
    {
        super(document, "ChangeTextObjectAlignmentCommand", textObject);
        this.alignment = alignment;
    }

    public boolean isUndoable()
    {
        return true;
    }

    /**
     * The object handed to the constructor is a TextObject2, which is why this cast is expected to
     * hold.
     */
    public void execute() throws ReportCommandException
    {
        TextObject2 textObject = (TextObject2) this.getReportObject();
        textObject.setAlignment(this.alignment);
    }
}
