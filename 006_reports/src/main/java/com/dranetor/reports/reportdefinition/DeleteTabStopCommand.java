/*
 * Removes one tab stop, picked by paragraph index and tab stop index, from a text object as an
 * undoable command. create returns null for a null document or text object. prepare checks both
 * indexes against the current counts, throws a ReportException for a bad one, and saves the tab
 * stop's position and alignment. redo removes the tab stop at the stored index, and undo adds a
 * tab stop built from the saved values, so prepare must run before either.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BaseException;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.types.Measurement;

/**
 * Deletes the specified tab stop from the specified paragraph in the specified text object.
 * The operation can be undone.
 */
public class DeleteTabStopCommand extends ReportCommand2
{
    private int paragraphIndex;
    private int tabStopIndex;
    private Measurement savedPosition;
    private int savedAlignment;

    private DeleteTabStopCommand(ReportDocument document,
                                 TextObject2 textObject,
                                 int paragraphIndex,
                                 int tabStopIndex)
    {
        super(document, "DeleteTabStopCommand", textObject);

        this.paragraphIndex = paragraphIndex;
        this.tabStopIndex = tabStopIndex;
    }

    /**
     * Returns null rather than throwing, so callers must check the result; the two indexes are not
     * checked here but in prepare.
     */
    public static Command create(ReportDocument document,
                                                 TextObject2 textObject,
                                                 int paragraphIndex,
                                                 int tabStopIndex)
    {
        if (document == null || textObject == null)
            return null;

        return new DeleteTabStopCommand(document,
                                        textObject,
                                        paragraphIndex,
                                        tabStopIndex);
    }

    public boolean canUndo()
    {
        return true;
    }

    public void prepare() throws BaseException
    {
        TextObject2 textObject = (TextObject2)getReportObject();
		int paragraphCount = textObject.getParagraphs().getParagraphCount();

        // The valid range is 0 to count minus one: with 3 paragraphs, both 3 and -1 throw.
        if (paragraphIndex < 0 || paragraphIndex >= paragraphCount)
            throw new ReportException(ReportDefinitionResources.getFactory(),
                                      "InvalidParagraphNumberError");

        Paragraph paragraph;
		paragraph = textObject.getParagraphs().getParagraph(paragraphIndex);

		int tabStopCount = paragraph.getTabStopCount();

        if (tabStopIndex < 0 || tabStopIndex >= tabStopCount)
            throw new ReportException(ReportDefinitionResources.getFactory(),
                                      "InvalidTabStopNumberError");

        // Only position and alignment are kept; undo rebuilds the tab stop from these two values.
        TabStop2 tabStop = paragraph.getTabStop(tabStopIndex);
        this.savedPosition = tabStop.getPosition();
        this.savedAlignment = tabStop.getAlignment();
    }

    public void redo() throws BaseException
    {
		TextObject2 textObject = (TextObject2)getReportObject();
		textObject.getParagraphs().getParagraph(paragraphIndex).removeTabStop(tabStopIndex);      
    }

    public void undo() throws BaseException
    {
        TextObject2 textObject = (TextObject2)getReportObject();
		textObject.getParagraphs().getParagraph(paragraphIndex).addTabStop(savedPosition, savedAlignment);
    }
}
