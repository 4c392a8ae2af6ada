package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.enums.TabStopAlignment;

/**
 * This command class implements the operation to change the position of a tab stop on the
 * ruler for a paragraph
 */
public class ChangeTabStopCommand extends ReportCommand2
{
	//-------------------------------------------------------------------------------
	// Static Creation method(s)
	//-------------------------------------------------------------------------------
    /**
     * Static creation method
     *
     * @param reportDocument the report document to be modified
     * @param textObject the text objec to be changed
     * @param paraNumber the pagaraph number to be changed
     * @param tabStopNumber the tab stop number to be changed
     * @param newTabStopAlignment the new tab stop to set
     * @param newTabStopPosition the new tab stop position to set
     * @return the constructed command or null if parameters were invalid
     */
    public static CommandResult create(final ReportDocument reportDocument, final TextObject2 textObject,
        final int paraNumber, final int tabStopNumber,
        final TabStopAlignment newTabStopAlignment, final int newTabStopPosition)
    {
        // A null document, text object or alignment makes the result null; the paragraph and tab
        // indexes are checked later, in captureOldState.
        if(reportDocument==null || textObject==null || newTabStopAlignment==null)
        {
            return null;
        }

        final CommandResult command = new ChangeTabStopCommand(reportDocument, textObject,
                                               paraNumber, tabStopNumber,
                                               newTabStopAlignment, newTabStopPosition);                                           

        return command;
    }

    //-----------------------------------------------------------------------------------
    // Construction
    // The only way to create this command is with the static creation method
    //-----------------------------------------------------------------------------------
    /**
     * Ctor
     */
    private ChangeTabStopCommand(final ReportDocument  reportDocument,
                                   final TextObject2  textObject,
                                   final int  paraNumber,
                                   final int  tabStopNumber,
                                   final TabStopAlignment  newTabStopAlignment,
                                   final int newTabStopPosition)
    {
        super(reportDocument, "ChangeTabStopCommand", textObject);
        m_newTabStopAlignment = newTabStopAlignment;
        m_newTabStopPosition = newTabStopPosition;
        m_paragraphNumber = paraNumber;
        m_tabNumber = tabStopNumber;
    }

    public boolean isUndoable()
      {
          return true;
      }

    public void captureOldState() throws ReportCommandException
    {    
        // get text obj and the paragraph and tab info
        final TextObject2 textObject = (TextObject2) getTarget();
        final int nParagraphs = textObject.getParagraphs().size( );
        // Indexes are 0-based and must be below the count; an index out of range throws here,
        // before any change is made.
        if ((m_paragraphNumber < 0) || (m_paragraphNumber >= nParagraphs))
        {
            ReportModificationException exception = new ReportModificationException(ReportDefinitionResources.getFactory(), "InvalidParagraphNumberError");
            throw exception;
        }
        Paragraph para = textObject.getParagraphs().get(m_paragraphNumber);
        int nTabStops = para.getTabStopCount();
        // Only an existing tab stop can be changed; this command adds no tab stop.
        if ((m_tabNumber < 0) || (m_tabNumber >= nTabStops))
        {   
                ReportModificationException exception = new ReportModificationException(ReportDefinitionResources.getFactory(), "InvalidTabStopNumberError");
                throw exception;
        }
        final TabStop2 tabStop = para.getTabStop(m_tabNumber);

        // redo and undo assume captureOldState has run first, since they reuse these values and
        // the unchecked indexes.
        m_oldtabStopAlignment = tabStop.getAlignment();
        m_oldtabStopPosition = tabStop.getPosition();
    }

    public void redo() throws ReportCommandException
    {
        final TextObject2 textObject = (TextObject2) getTarget();
        final Paragraph para = textObject.getParagraphs().get(m_paragraphNumber);
        // Reaches the paragraph by its stored index and does not check it again, so it assumes the
        // paragraph list has not changed since captureOldState.
        para.setTabStop(m_tabNumber, m_newTabStopPosition, m_newTabStopAlignment);
    }

    public void undo() throws ReportCommandException
    {
        final TextObject2 textObject = (TextObject2) getTarget();
        final Paragraph para = textObject.getParagraphs().get(m_paragraphNumber);
        para.setTabStop(m_tabNumber, m_oldtabStopPosition, m_oldtabStopAlignment);
    }


    //-------------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------------
    private int m_paragraphNumber;
    private int m_tabNumber;
    private TabStopAlignment m_newTabStopAlignment;
    private int m_newTabStopPosition;
    private TabStopAlignment m_oldtabStopAlignment; 
    private int m_oldtabStopPosition;
}
