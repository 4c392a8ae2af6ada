package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * ChangeEmbeddedFieldCommand is a base class for commands that need to modify Embedded FieldDefinitionArchiver. The ChangeEmbeddedFieldCommand extends ChangeTextObjectCommand so that undo and
 * redo operations for Embedded FieldDefinitionArchiver can be accomplished by a snapshot-based algorithm. ChangeEmbeddedFieldCommand keeps track of the target FieldElement by its position in the
 * TextObject once detached.
 */
public abstract class ChangeEmbeddedFieldCommand extends ChangeTextObjectCommand
{
    /**
     * Prepares a ChangeEmbeddedFieldCommand for execution.
     * @param doc ReportDocument is valid.
     * @param fieldElement non-null FieldEleement which specifies the Embedded Field which is going to be changed by subclasses.
     * @param textObj Valid TextObject, not null.
     * @param name Name of command which is going to be constructed.
     */
    protected ChangeEmbeddedFieldCommand(final ReportDocument doc, String name, final TextObject textObj, final FieldElement fieldElement, boolean withAggregate)
    {
        super(doc, name, textObj, withAggregate);
        this.fieldElement = fieldElement;
        // Both indices start at -1, meaning no position is saved yet and the element is held by
        // reference.
        paragraphIndex = -1;
        elementIndex = -1;
    }

    /**
     * Throws an InvalidArgumentException if the TextObject or the fieldElement has not been set up correctly.
     */
    @Override
    public final void validate() throws InvalidArgumentException
    {
        // The target FieldElement must still be part of the TextObject
        if (fieldElement != null && (!isElementInText()))
        {
            // The check is skipped once the element reference has been dropped, because then only
            // the saved indices identify it.
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "Target FieldDefinition is not in TextObject");
        }
        // Valid states: element held without saved indices, or saved indices without element
        if (paragraphIndex < 0 && elementIndex < 0 && fieldElement != null || paragraphIndex >= 0 && elementIndex >= 0 && fieldElement == null)
        {
            return;
        }
        throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "Programmer Error: invalid command state");
    }

    /**
     * Saves the position of the FieldElement and drops the direct reference to it.
     */
    @Override
    final void prepareChange() throws CrystalException
    {
        // Validation must run while the reference is still held, and the position must be found
        // before the reference is cleared.
        validate();
        locateElement();
        fieldElement = null;
        super.prepareChange();
    }

    /**
     * Gets the Embedded Field which is being changed by the ChangeEmbeddedFieldCommand.
     * @return Target FieldElement for the ChangeEmbeddedFieldCommand.
     */
    protected FieldElement getFieldElement()
    {
        if (fieldElement != null)
        {
            // it's a programming error that this method is called on an unattached command.
            CrystalAssert.assertTrue(false, "Check this isn't a programming error: why is the Target FieldElement needed before setup() has been called?");
            return fieldElement;
        }
        // With no reference held, the element is read back from the saved paragraph and element
        // indices, so the text must not have shifted since detach.
        return (FieldElement)((TextObject)getReportObject()).getTextDefinition().getParagraph(paragraphIndex).getElement(elementIndex);
    }

    /**
     * Determines whether the target FieldElement is still part of the TextObject.
     */
    private boolean isElementInText()
    {
        return findElement(false);
    }

    /**
     * Locates the target FieldElement and saves its position.
     */
    private void locateElement()
    {
        findElement(true);
    }

    /**
     * Locates the target FieldElement and saves its location indices if store is true
     */
    private boolean findElement(boolean store)
    {
        boolean result = false;
        final TextDefinition textDefinition = ((TextObject)getReportObject()).getTextDefinition();
        // Both indices are reset on every search, so a failed lookup or a lookup with store false
        // leaves them at -1.
        paragraphIndex = -1;
        elementIndex = -1;
        final int paragraphCount = textDefinition.getParagraphCount();
        outer: for (int i = 0; i < paragraphCount; i++)
        {
            final Paragraph p = textDefinition.getParagraph(i);
            final int elementCount = p.getElementCount();
            for (int j = 0; j < elementCount; j++)
            {
                // Elements are matched by identity, not equality, so an equal copy elsewhere in
                // the text does not count.
                if (p.getElement(j) == fieldElement)
                {
                    if (store)
                    {
                        paragraphIndex = i;
                        elementIndex = j;
                        result = true;
                    }
                    else
                    {
                        result = true;
                    }
                    // Only the first occurrence is recorded; the search stops as soon as it is
                    // found.
                    break outer;
                }
            }
        }
        return result;
    }

    /**
     * FieldElement for which ChangeEmbeddedFieldCommand has been constructed.
     */
    private FieldElement fieldElement;
    /**
     * Saved paragraph index for FieldElement. This is set up immediately prior to detach() in order to enable a subsequent re-attach operation to locate the FieldElement.
     */
    private int paragraphIndex;
    /**
     * Saved element index for FieldElement. This is set up immediately prior to detach() in order to enable a subsequent re-attach operation to locate the FieldElement.
     */
    private int elementIndex;
}
