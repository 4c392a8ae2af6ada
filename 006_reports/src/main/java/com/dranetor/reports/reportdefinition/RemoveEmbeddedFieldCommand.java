package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;

/**
 * Command to remove an embedded field from a TextObject
 */
public class RemoveEmbeddedFieldCommand extends ReportCommand2
{
    private int paragraphIndex;
    private int elementIndex;

    private ReportObjectDefinition element;

    //-------------------------------------------------------------------------------
    // Static Creation method(s)
    //-------------------------------------------------------------------------------
    /**
     * Factory method to create the ReportCommand of type RemoveEmbeddedFieldCommand with the specified
     * field and text object.
     *
     * @param reportDocument the ReportDocument being modified
     * @param textObj the text object to be modified
     * @param element the element to be removed
     * @return a reference to the constructed command or null if parameters were invalid
     */
    public static CommandResult create(final ReportDocument reportDocument, final TextObject2 textObj, final ReportObjectDefinition element)
    {
        // Returns null unless all three arguments are given.
        if (element != null && reportDocument != null && textObj != null)
        {
            final CommandResult command = new RemoveEmbeddedFieldCommand(reportDocument, textObj, element);
            return command;
        }
        else
        {
            return null;
        }
    }

    /**
     * Private ctor
     */
    private RemoveEmbeddedFieldCommand(final ReportDocument reportDocument, final TextObject2 textObj, final ReportObjectDefinition element)
    {
        super(reportDocument, "RemoveEmbeddedFieldCommand", textObj);
        this.element = element;
    }

        public boolean isUndoable()
        {
            return true;
        }

        public void captureOldState() throws ReportCommandException
        {
            super.captureOldState();

            // get the old position of the element
            TextObject2 textObj = (TextObject2)getTarget();
            // Sets both indexes, or leaves both at -1 when the element is not in any paragraph.
            findElementPosition(textObj, element);
            
            if (elementIndex < 0)
            {
                // throw an exception
                ReportModificationException exception = new ReportModificationException(ReportDefinitionResources.getFactory(), "RemoveEmbeddedElementError");
                throw exception;
            }
        }

        public void redo() throws ReportCommandException
        {
            TextObject2 textObj = (TextObject2)getTarget();

            // make sure the position of the embedded field is valid and
            // remove
            if (paragraphIndex == -1 || elementIndex == -1)
            {
                throw new IllegalStateException();
            }
            Paragraph paragraph = textObj.getParagraphs().get(paragraphIndex);

            // The element is taken again by its stored position rather than from the field, so the
            // paragraph must still be laid out as it was.
            Object embeddedObj = paragraph.getElement(elementIndex);
            ReportObjectDefinition embeddedElement = (ReportObjectDefinition)embeddedObj;

            textObj.removeObject(embeddedElement);
        }

    //-------------------------------------------------------------------------------
    // Local Methods
    //-------------------------------------------------------------------------------

    /*
     * For given TextObject and Element object, find the location of that Element in its paragraphs
     */
    private void findElementPosition(TextObject2 textObj, ReportObjectDefinition tmpElement)
    {
        ParagraphList paragraphList = textObj.getParagraphs();
        paragraphIndex = -1;
        elementIndex = -1;
        Paragraph paragraph;
        Object tmpElementToFind;

        // look for the element in each paragraph until found
        int tmpParaIndex = 0;
        int paraCount = paragraphList.size( );
        while ( (tmpParaIndex < paraCount) )
        {
            paragraph = paragraphList.get(tmpParaIndex);

            // see if element is contained in this paragraph
            int tmpElementIndex = 0;
            int count = paragraph.getElementCount();
            while ( (tmpElementIndex < count) )
            {
                tmpElementToFind  = paragraph.getElement(tmpElementIndex);
                // Matches by identity, so an equal but distinct element is not found; the first
                // match wins.
                if (tmpElementToFind == tmpElement)
                {
                    // we found it -- set the locations and get out
                    paragraphIndex = tmpParaIndex;
                    elementIndex = tmpElementIndex;
                    return;
                }
                tmpElementIndex++;
            }
            tmpParaIndex++;
        }
    }
}
