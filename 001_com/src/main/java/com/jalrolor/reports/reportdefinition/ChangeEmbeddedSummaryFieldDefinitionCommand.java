package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

/*
 * ChangeEmbeddedSummaryFieldDefinitionCommand is used to change the FieldDefinition of a FieldElement to a new FieldDefinition. The
 * command saves the old field ID and exchanges the old FieldDefinition with the new one on undo. It only works on FieldElements whose
 * targets are Summary FieldDefinition objects.
 */
public class ChangeEmbeddedSummaryFieldDefinitionCommand extends ChangeEmbeddedFieldCommand
{
    /**
     * Creates a ChangeEmbeddedSummaryFieldDefinitionCommand. This command is used to replace the FieldDefinition attached to a FieldElement.
     * @param reportDocument Non-null ReportDocument
     * @param textObject Non-null TextObject containing Embedded FieldDefinition.
     * @param fieldEle Non-null ParagraphElement which defines the embedded field
     * @param newFieldDefinition FieldDefinition which will be used to redefine the fieldelement.
     */
    private ChangeEmbeddedSummaryFieldDefinitionCommand(final ReportDocument reportDocument, final TextObject textObject, final FieldElement fieldEle,
        final FieldDefinition newFieldDefinition, boolean withAggregate)
    {
        super(reportDocument, "ChangeEmbeddedSummaryFieldDefinitionCommand", textObject, fieldEle, withAggregate);
        // Only field IDs are kept, not definitions, so undo and redo can resolve or recreate the
        // field even if the definition object was replaced.
        this.newFieldId = (SummaryFieldID)newFieldDefinition.getFieldID();
        this.oldFieldId = (SummaryFieldID)fieldEle.getFieldDefinition().getFieldID();
    }

    /**
     * Creates a ChangeEmbeddedSummaryFieldDefinitionCommand and will verify the summary of the field element
     * @param reportDocument Non-null ReportDocument
     * @param textObject Non-null TextObject containing Embedded FieldDefinition.
     * @param fieldEle Non-null ParagraphElement which defines the embedded field
     * @param newFieldDefinition FieldDefinition which will be used to redefine the fieldelement.
     * @throws InvalidArgumentException if an argument is null or a field type is not summary.
     */
    public static Command create(final ReportDocument reportDocument, final TextObject textObject, final FieldElement fieldEle, final FieldDefinition newFieldDefinition,
        boolean withAggregate) throws CrystalException
    {
        if (fieldEle == null || reportDocument == null || textObject == null || newFieldDefinition == null || fieldEle.getFieldDefinition() == null)
        {
            throw new InvalidArgumentException();
        }
        // Both the old and new definitions must be summaries, since both IDs are cast to
        // SummaryFieldID.
        if (!(newFieldDefinition instanceof SummaryFieldDefinition) || (!(fieldEle.getFieldDefinition() instanceof SummaryFieldDefinition)))
        {
            throw new InvalidArgumentException();
        }
        return new ChangeEmbeddedSummaryFieldDefinitionCommand(reportDocument, textObject, fieldEle, newFieldDefinition, withAggregate);
    }

    /**
     * Applies changes specified in ChangeEmbeddedSummaryFieldDefinitionCommand.
     */
    @Override
    protected void redo() throws CrystalException
    {
        applyField(false);
    }

    /**
     * Undoes the changes specified in this command.
     */
    @Override
    protected void undo() throws CrystalException
    {
        applyField(true);
    }

    /**
     * Applies field definiton to fieldelement.
     */
    private void applyField(boolean undo) throws CrystalException
    {
        ReportDocument reportDocument = getReportDocument();
        ReportDefinition reportDefinition = reportDocument.getReportDefinition();
        // Look up the field; create it if the field manager does not have it.
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        FieldDefinition newFieldDefinition = null;
        SummaryFieldID fieldID;
        if (undo)
        {
            fieldID = this.oldFieldId;
        }
        else
        {
            fieldID = this.newFieldId;
        }
        // If the field manager no longer has a field with this ID, a new field is created from the
        // ID so the element never ends up without a definition.
        newFieldDefinition = fieldManager.getFieldByID((FieldID)fieldID);
        if (newFieldDefinition == null)
        {
            newFieldDefinition = fieldID.toSummaryFieldDefinition(reportDefinition);
        }
        getFieldElement().setFieldDefinition(newFieldDefinition);
        // The definition is refreshed and the document marked modified on both undo and redo.
        reportDefinition.updateFieldsInUse();
        reportDocument.setModifiedFlag(true);
    }

    /**
     * Field ID used to redefine the existing field element.
     */
    private SummaryFieldID newFieldId;
    /**
     * Field ID which defined the field element before the change.
     */
    private SummaryFieldID oldFieldId;
}
