package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

/**
 * Command which changes the <tt>FieldDefinition</tt> associated with a
 * <tt>FieldElement</tt> embedded in a <tt>TextObject</tt>.
 */
public class ChangeEmbeddedSummaryFieldDefinitionCommand extends ChangeEmbeddedFieldCommand {
	/** ID of the field to be set on command perform */
	private SummaryFieldID newField;

	/** ID of the field to be set on command undo */
	private SummaryFieldID oldField;

	/**
	 * Private constructor. This command should only be created through its
	 * associated <tt>create</tt> method.
	 */
	private ChangeEmbeddedSummaryFieldDefinitionCommand(ReportDocument reportDocument, TextObject txtObj,
			FieldElement fieldElement, FieldDefinition fieldDef, boolean isTransactional) {
		// Use the superclass to store the state.
		super(reportDocument, "ChangeEmbeddedSummaryFieldDefinitionCommand", txtObj, fieldElement, isTransactional);
		// Cache old and new field ID's
		newField = (SummaryFieldID) fieldDef.getFieldID();
		// Field IDs are stored rather than definitions, so each execute and undo resolves the
		// definition current at that time.
		FieldElement fe = fieldElement;
		// The old field is captured at construction, from the element as it is before the command
		// runs.
		oldField = (SummaryFieldID) fe.getFieldDefinition().getFieldID();
	}

	/**
	 * Returns a new instance of this command after checking the parameters are
	 * correct.
	 */
	public static Command create(ReportDocument reportDoc, TextObject txtObj, FieldElement fieldElement,
			FieldDefinition fieldDef, boolean isTransactional) {
		// Sanity test
		assert (fieldElement != null && reportDoc != null && txtObj != null && fieldDef != null && fieldElement.getFieldDefinition() != null);
		// Ensure field definitions are of valid type
		if (!(fieldDef instanceof SummaryFieldDefinition && fieldElement.getFieldDefinition() instanceof SummaryFieldDefinition)) {
			// The constructor casts both field IDs to SummaryFieldID, so only summary definitions
			// on both sides are admitted.
			throw new IllegalArgumentException();
		}
		return new ChangeEmbeddedSummaryFieldDefinitionCommand(reportDoc, txtObj, fieldElement, fieldDef, isTransactional);
	}

	// Methods to perform and undo execution of this command.
	@Override
	protected void execute() {
		applyField(false);
	}

	@Override
	protected void undo() {
		// Undo reapplies the old ID through the same path as execute.
		applyField(true);
	}

	/**
	 * Resolves the <tt>FieldDefinition</tt> for the old (when undoing) or new
	 * field ID, and applies this field to the target
	 * <tt>FieldElement</tt> as specified by <tt>ChangeEmbeddedFieldCommand</tt>.
	 */
	private void applyField(boolean isUndoing) {
        ReportDocument reportDocument =  getDocument();
        ReportDefinitionModel reportDefinition = reportDocument.getReportDefinitionModel();
		IFieldManager fieldManager = reportDefinition.getFieldManager();
		FieldDefinition dbField = null;

		SummaryFieldID fieldID = isUndoing ? oldField : newField;

		// Resolve field ID to a valid field reference
        dbField = fieldManager.getFieldById(fieldID);
		// If the field manager no longer knows this ID, a definition is rebuilt from the ID
		// itself.
		if (dbField == null)
        {
			dbField = fieldID.toSummaryFieldDefinition(reportDefinition);
        }
		FieldElement fieldElement = resolveFieldElement();
		fieldElement.setFieldDefinition(dbField);
		// Refresh and the modified flag follow the element change, so dependent state sees the new
		// field.
		reportDefinition.refresh();
        reportDocument.setModified(true);
	}
}
