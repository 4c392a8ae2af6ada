package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * ChangeEmbeddedFieldPropertiesCommand changes the properties of a embedded
 * field by setting the properties of the embedded object to a new format.
 * The old format is saved for undo purposes.
 */
public class ChangeEmbeddedFieldPropertiesCommand
        extends BaseCommand
{
    private FormatSettings newProperties_;
    private FormatSettings undoProperties_;
    private int paragraphIndex_;
    private int elementIndex_;
    private ReportObjectDefinition field_;

    public static CommandResult create(ReportDocument reportdocument, ReportObjectDefinition reportobjectdef, TextObject2 tobject2, FormatSettings formatsettings)
    {
        // The assertion reports bad arguments while debugging. The same test repeated below still
        // returns null when assertions do not stop execution.
        Assertions.check(reportdocument != null && reportobjectdef != null && formatsettings != null && tobject2 != null);

        if (reportdocument != null && reportobjectdef != null && formatsettings != null && tobject2 != null)
        {
            return new ChangeEmbeddedFieldPropertiesCommand(reportdocument, reportobjectdef, tobject2, formatsettings);
        }
        else
        {
            return null;
        }
    }

    /**
     * The base constructor takes the Report Document and the field to change.
     */
    public ChangeEmbeddedFieldPropertiesCommand(ReportDocument reportdocument, ReportObjectDefinition reportobjectdef, TextObject2 tobject2, FormatSettings formatsettings)
    {
        super(reportdocument, "ChangeEmbeddedFieldPropertiesCommand", tobject2);
        // Copied so that later changes to the caller's settings do not alter what redo applies.
        newProperties_ = new FormatSettings(formatsettings);
        field_ = reportobjectdef;
    }

    public void clear()
    {
        super.clear();
    }

    /**
     * Determines if the command can be undone.
     * @return boolean - true
     */
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Retrieves the associated field.
     * @return the embedded field at the recorded indices
     */
    private ReportObjectDefinition getEmbeddedField()
    {
        TextObject2 tobject2 = (TextObject2) getTarget();
        ParagraphList paragraphlist = tobject2.getSections();
        Paragraph paragraph = paragraphlist.getParagraph(paragraphIndex_);
        return (ReportObjectDefinition) paragraph.getElement(elementIndex_);
    }

    /**
     * initializes the instance variables for the command.  Records the old
     * properties to undo and locates the field in the text object.
     */
    public void initialize()
            throws ReportCommandException
    {
        TextObject2 tobject2 = (TextObject2) getTarget();
        findElementIndices(tobject2, field_);
        // The old settings are captured before the index check, while field_ is still set. field_
        // is cleared only after this point.
        undoProperties_ = new FormatSettings(field_.getFormatSettings());
        if (paragraphIndex_ == -1 || elementIndex_ == -1)
        {
            String[] as = {"Invalid element indices"};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), getCommandName(), as);
        }
        /* Remove reference to field_ now that indices are calculated */
        field_ = null;
    }

    /**
     * redo: Execute the command that was either undone or not originally
     * executed.
     */
    public void redo()
            throws ReportCommandException
    {
        ReportObjectDefinition field = getEmbeddedField();
        // A fresh copy is applied each time, so the saved settings are never shared with the
        // field, and repeated redo/undo cycles start from the same values.
        field.setFormatSettings(new FormatSettings(newProperties_));
    }

    /**
     * undo: Use the saved properties to undo the execution.
     */
    public void undo()
            throws ReportCommandException
    {
        ReportObjectDefinition field = getEmbeddedField();
        field.setFormatSettings(new FormatSettings(undoProperties_));
    }

    /**
     * Locates the index of the field in the tobject.
     * @param tobject2 the object that has the field
     * @param reportobjectdef the object to be located
     */
    private void findElementIndices(TextObject2 tobject2, ReportObjectDefinition reportobjectdef)
    {
        ParagraphList paragraphlist = tobject2.getSections();
        paragraphIndex_ = -1;
        elementIndex_ = -1;
        int count = paragraphlist.getParagraphCount();
        for (int j = 0; j < count; j++)
        {
            Paragraph paragraph1 = paragraphlist.getParagraph(j);
            int count1 = paragraph1.getElementCount();
            for (int k = 0; k < count1; k++)
            {
                // Matches by identity and stops at the first match. If there is no match, both
                // indices stay -1.
                if (paragraph1.getElement(k) == reportobjectdef)
                {
                    paragraphIndex_ = j;
                    elementIndex_ = k;
                    return;
                }
            }

        }

    }
}
