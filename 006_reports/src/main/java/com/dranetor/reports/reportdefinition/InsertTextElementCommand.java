/*
 * Appends one run of text, with its font and colour, to the end of a chosen paragraph of a text
 * object, as a report command. The factory builds the font and colour properties once, from the
 * report's options, and stores them with the text, flags and paragraph index. redo then checks the
 * index against the text object's current paragraph list and appends a new text element.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FontManager;

import java.awt.Color;

/**
 * This class inserts a text element into a paragraph
 *
 */
public class InsertTextElementCommand
        extends ReportCommand2
{

    private int paragraphIndex_;
    private FontColourProperties element_;
    private String text_;
    private int textFlags_;

    /**
     * Creates an InsertTextElementCommand
     */
    public static CommandResult create(ReportDocument reportdocument, com.jalrolor.reports.reportdefinition.TextObject tobject,
                                       int paragraphIndex, String text, FontDesc fontformat, Color color, int textFlags)
    {
        // Only the document and target are checked; a null text or an out-of-range paragraph index
        // still yields a command, and the index is tested only when redo runs.
        if (reportdocument != null && tobject != null)
        {
            return new InsertTextElementCommand(reportdocument, tobject, paragraphIndex, text, fontformat, color, textFlags);
        }
        else
        {
            return null;
        }
    }

    private InsertTextElementCommand(ReportDocument reportdocument, com.jalrolor.reports.reportdefinition.TextObject tobject,
                                     int paragraphIndex, String text, FontDesc fontFormat, Color color, int textFlags)
    {
        super(reportdocument, "InsertTextElementCommand", tobject);
        paragraphIndex_ = paragraphIndex;
        // With no font given, the default properties from the report options are used, and a
        // colour replaces the default only when it is non-null.
        if (fontFormat == null)
        {
            element_ = new FontColourProperties(reportdocument.getDefinition().getOptions());
            if (color != null)
            {
                element_.setColour(color);
            }
        }
        else
        {
            FontManager reportoptions = reportdocument.getDefinition().getOptions();
            // The font is turned into an index in the report's font table, which the new
            // properties refer to along with the colour.
            int fontKey = reportoptions.getFontIndex(fontFormat);
            element_ = new FontColourProperties(reportoptions, fontKey, color);
        }
        textFlags_ = textFlags;
        text_ = text;
    }

    /**
     * Determines if the command can be undone.
     * @return true
     */
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Performs the command.
     * Throws a ReportModificationException if the paragraph index is invalid.
     */
    public void redo()
            throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.TextObject tobject = (com.jalrolor.reports.reportdefinition.TextObject) getTarget();
        ParagraphList paragraphlist = tobject.getSections();
        int paragraphcount = paragraphlist.getParagraphCount();
        // The paragraph count is read at execution time, so the index is checked against the
        // paragraph list as it is now; for 3 paragraphs only 0 to 2 are accepted.
        if (paragraphIndex_ < 0 || paragraphIndex_ >= paragraphcount)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                    "InvalidParagraphNumberError");
        }
        Paragraph previousParagraph = paragraphlist.getParagraph(paragraphIndex_);

        // Append the new text to the paragraph.
        com.jalrolor.reports.reportdefinition.TextElement textFragment = new com.jalrolor.reports.reportdefinition.TextElement(text_, element_, textFlags_);
        // The element is always added after the paragraph's existing elements, never at a position
        // within it.
        previousParagraph.appendElement(textFragment);
    }


}
