/*
 * Undoable command that inserts one empty paragraph into a text object. The formatting values are
 * copied out of a ParagraphFormatSource when the command is created. execute checks the stored
 * index, builds a Paragraph from those copies, gives it a single empty text fragment and inserts
 * it into the object's paragraph list.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.formatting.Alignment;
import com.dranetor.reports.common.formatting.LineSpacingType;
import com.dranetor.reports.common.formatting.ReadingOrder;

public class InsertParagraphCommand
extends ReportCommand2
{
    private Alignment alignment;
    private LineSpacingType lineSpacing;
    private int indentFirstLine;
    private int indentLeft;
    private int indentRight;
    private int spacingAfter;
    private ReadingOrder borders;

    /**
     * When the Command is executed, specifies the index of the paragraph to insert before.
     * The "null" value -1 specifies insertion at the end of a set of paragraphs.
     */
    private int paragraphIndex;

    private InsertParagraphCommand(ReportDocument rd, TextObject2 cObject, ParagraphFormatSource pfo, int paraIndex)
    {
        super(rd, "InsertParagraphCommand", cObject);
        this.alignment = pfo.getAlignment();
        this.lineSpacing = pfo.getLineSpacingType();
        // indentFirstLine holds the line-spacing amount that goes with the spacing type to
        // setLineSpacing; spacingAfter holds the first-line indent and borders the reading order.
        this.indentFirstLine = pfo.getLineSpacing();
        this.indentLeft = pfo.getLeftIndent();
        this.indentRight = pfo.getRightIndent();
        this.spacingAfter = pfo.getFirstLineIndent();
        this.borders = pfo.getReadingOrder();
        this.paragraphIndex = paraIndex;
    }

    public static CommandResult create(ReportDocument rd, TextObject2 cObject, ParagraphFormatSource pfo, int paraIndex)
    {
        // Returns null instead of a command when the document, object or format source is null;
        // paraIndex is only checked when the command executes.
        if (rd == null || cObject == null || pfo == null)
        {
            return null;
        }

        return new InsertParagraphCommand(rd, cObject, pfo, paraIndex);
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void execute()
            throws ReportCommandException
    {
        TextObject2 txtObject = (TextObject2)getTargetObject();

        int paraCount = txtObject.getSections().getParagraphCount();
        // Valid indices run from -1 to paraCount inclusive, where paraCount means after the last
        // paragraph. Example: with 3 paragraphs, -1 through 3 are accepted, while -2 or 4 raise
        // InvalidParagraphNumberError.
        if (this.paragraphIndex < -1 || this.paragraphIndex > paraCount)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "InvalidParagraphNumberError");
        }
        if (this.paragraphIndex == -1)
        {
            // The resolved index is written back into the field, so a repeated execute inserts at
            // that same position instead of appending again.
            this.paragraphIndex = paraCount;
        }

        Paragraph paragraph = new Paragraph(getFormatContext());
        paragraph.setAlignment(this.alignment);
        paragraph.setLineSpacing(this.lineSpacing, this.indentFirstLine);
        paragraph.setLeftIndent(this.indentLeft);
        paragraph.setRightIndent(this.indentRight);
        paragraph.setFirstLineIndent(this.spacingAfter);
        paragraph.setReadingOrder(this.borders);
        // Each new paragraph starts with one empty fragment whose properties are built from the
        // format context's report log.
        paragraph.addFragment(new TextFragment("", new ObjectProperties(getFormatContext().getReportLog()), 0));

        txtObject.getSections().insertParagraph(paragraph, this.paragraphIndex);
    }

}
