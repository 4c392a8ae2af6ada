/*
 * Replaces the summary shown by a field object, in a normal section or in a cross-tab.
 * createCommand checks the operation against the summarized field, the second field, and
 * type-dependent level limits. The constructor turns the request into a SummaryFieldID and records
 * the ID of the summary currently shown. redo and undo both run applySummary with one of these two
 * IDs. applySummary finds or builds the definition, adds it to the field manager, and installs it
 * in the cross-tab or on the field object. It then updates dependencies and marks the document
 * modified.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class EditSummaryCommand extends AggregatableChangeObjectCommand
{
	/**
	 * Same as the full overload with undoable set to true.
	 */
	public static AggregatableChangeObjectCommand createCommand(ReportDocument reportDocument, FieldObject fieldObject, SummaryOperation operation, FieldDefinition secondaryField, int summaryOperationParameter, int summarizedLevel, boolean includeChildGroups, SummaryFieldDefinitionBase.SummaryType summaryType, FieldDefinition summarizedField, boolean refreshOnChange) throws InvalidArgumentException
	{
		return createCommand(reportDocument,fieldObject,operation,secondaryField,summaryOperationParameter,summarizedLevel,includeChildGroups,summaryType,summarizedField,refreshOnChange,true);
	}
	
	
	/**
	 * undoable only affects the group level check below; it is not passed to the command.
	 */
	public static AggregatableChangeObjectCommand createCommand(ReportDocument reportDocument, FieldObject fieldObject, SummaryOperation operation, FieldDefinition secondaryField, int summaryOperationParameter, int summarizedLevel, boolean includeChildGroups, SummaryFieldDefinitionBase.SummaryType summaryType, FieldDefinition summarizedField, boolean refreshOnChange, boolean undoable) throws InvalidArgumentException
	{
		CrystalAssert.assertTrue(reportDocument != null && summarizedField != null && operation != null && fieldObject != null);
		// The field object must already show a summary definition, because the constructor casts
		// it to SummaryFieldDefinition.
		if (reportDocument == null || summarizedField == null || operation == null || fieldObject == null || !fieldObject.hasFieldDefinition() || !fieldObject.getFieldDefinition().isSummaryField())
			throw new InvalidArgumentException();

        //make sure the summary operation is valid
        //summary operation requiring a second field has one
        if (summarizedField instanceof RunningTotalFieldDefinition)
		{
			// Summarizing a running total only allows sum, count, maximum or minimum as the running
			// total's own operation; the requested operation is not checked against the field in
			// this case.
			if (!(((RunningTotalFieldDefinition)summarizedField).getOperation()==SummaryOperation.sum
                || ((RunningTotalFieldDefinition)summarizedField).getOperation()==SummaryOperation.count
                || ((RunningTotalFieldDefinition)summarizedField).getOperation()==SummaryOperation.maximum
				|| ((RunningTotalFieldDefinition)summarizedField).getOperation()==SummaryOperation.minimum))
				throw new InvalidArgumentException();
		}
		else if (!SummaryOperation.getAvailableOperations(summarizedField).contains(operation))
			throw new InvalidArgumentException();
		// Operations that need a second field are refused without one, whichever branch checked
		// the operation.
		if (secondaryField==null && SummaryOperation.requiresSecondField(operation))
			throw new InvalidArgumentException();

		// Value 0 skips every type-specific check; 3 takes the group branch, and 1 and 2 take the
		// cross-tab branch.
		if (summaryType.getValue()!= 0)
		{
			try
			{
				//make sure the operation works with the field data type
				if (!SummaryOperation.supportsValueType(operation,summarizedField.getValueType()))
					throw new InvalidArgumentException();

				//if group summary then the summarized level must be subgroup level or lower.
				if (summaryType.getValue()== 3)
				{
					if (fieldObject.isInGrid())
						throw new InvalidArgumentException();

					SectionCode sectCode= fieldObject.getSection().getSectionCode();
					// The level may be at most one deeper than the section's group. With group
					// number 2, level 3 passes and level 4 is refused. The check only runs when
					// undoable is true.
					if (undoable && summarizedLevel > sectCode.getGroupNumber()+1 )
						throw new InvalidArgumentException();

				}
				// check that the summarized level is valid for the cross-tab
				else if (summaryType.getValue()==1 || summaryType.getValue()==2)
				{


					if (!fieldObject.isInGrid())
						throw new InvalidArgumentException();

					GridObject gridObject= fieldObject.getGridObject();
					if (!(gridObject instanceof CrossTabObject))
						throw new InvalidArgumentException();

					// The cross-tab test is made first, so this cast holds for the grid objects this
					// code accepts.
					CrossTabDefinition ctDef = ((CrossTabObject)gridObject).getGridDefinition();

					if (summaryType.getValue()== 1)
					{
						// For value 1 the level is limited by the row count: with 2 rows, level 2
						// passes and level 3 is refused. Value 2 does the same with columns.
						if (summarizedLevel > ctDef.countRows())
							throw new InvalidArgumentException();
					}
					else if (summaryType.getValue()== 2)
					{
						if (summarizedLevel > ctDef.countColumns())
							throw new InvalidArgumentException();
					}
				}
			}
			catch (NullPointerException ne)
			{
				// A null section, grid or definition met during these checks is reported as an
				// invalid argument instead of escaping as a NullPointerException.
				throw new InvalidArgumentException();
			}
		}

		AggregatableChangeObjectCommand command = new EditSummaryCommand(reportDocument,fieldObject,operation,secondaryField,summaryOperationParameter,summarizedLevel,includeChildGroups,summaryType,summarizedField,refreshOnChange);
		// The base-class initialize step runs before the command is returned.
		command.initialize();

		return command;
	}


	/**
	 * Builds the ID of the new summary: from the cross-tab when the field object is in a grid,
	 * otherwise from the current summary's area pair. In the second case includeGroupChildren
	 * picks HIERARCHICAL over DEFAULT.
	 */
	private EditSummaryCommand(ReportDocument reportDoc, FieldObject fieldObject, SummaryOperation summaryOperation, FieldDefinition secondFieldDef, int summaryOperationParameter, int summarizedLevel, boolean includeGroupChildren, SummaryFieldDefinitionBase.SummaryType summaryType, FieldDefinition summarizedFieldDef, boolean refreshOnChange)
	{
		super(reportDoc,"EditSummaryCommand",fieldObject,refreshOnChange);
		AreaPair areaSectionPair = ((SummaryFieldDefinition)fieldObject.getFieldDefinition()).getAreaPair();

		if (fieldObject.isInGrid())
			summaryFieldId = SummaryFieldID.createFromCrossTab((CrossTabObject) fieldObject.getGridObject(),summarizedFieldDef,summaryOperation,secondFieldDef,summaryOperationParameter,summaryType,summarizedLevel);
		else
			summaryFieldId = SummaryFieldID.createFromAreaPair(areaSectionPair,summarizedFieldDef,summaryOperation,secondFieldDef,summaryOperationParameter,summarizedLevel,summaryType,includeGroupChildren ? SummaryFieldDefinitionBase.HierarchicalSummaryType.HIERARCHICAL : SummaryFieldDefinitionBase.HierarchicalSummaryType.DEFAULT);

		// Kept so undo can bring back the summary that was shown before this command.
		originalFieldId = ((SummaryFieldDefinition)fieldObject.getFieldDefinition()).getFieldID();
	}

	@Override
	protected void redo() throws CrystalException
	{
		applySummary(true);
	}

	@Override
	protected void undo() throws CrystalException
	{
		applySummary(false);
	}

	/**
	 * redo true installs the new summary; false restores the original. The same steps follow in
	 * both cases.
	 */
	protected void applySummary(boolean redo)
	{
		ReportDefinition reportDef= getReportDocument().getReportDefinition();
		IFieldManager fieldManager = reportDef.getFieldManager();

		FieldObject fieldObject = (FieldObject)getReportObject();

		SummaryFieldDefinition newSummaryFieldDef = null;
		SummaryFieldDefinition summaryFieldDef = null;
		if (redo)
		{
			summaryFieldDef = (SummaryFieldDefinition)fieldManager.getFieldByID(summaryFieldId);
			if (summaryFieldDef == null)
			{
				// When no field with this ID is registered yet, the ID is turned into a new
				// definition for this report.
				summaryFieldDef = ((SummaryFieldID)summaryFieldId).toSummaryFieldDefinition(reportDef);
			}

		}
		else
		{
			summaryFieldDef = (SummaryFieldDefinition)fieldManager.getFieldByID(originalFieldId);
			if (summaryFieldDef==null)
			{
				summaryFieldDef = ((SummaryFieldID)originalFieldId).toSummaryFieldDefinition(reportDef);
			}

		}

		// From here on the definition returned by addSummaryField is the one installed, not the
		// one looked up above.
		newSummaryFieldDef = fieldManager.addSummaryField(summaryFieldDef);

		if (fieldObject.isInGrid())
		{
			CrossTabObject ctObject = (CrossTabObject)fieldObject.getGridObject();
			CrossTabDefinition ctDef = ctObject.getGridDefinition();

			boolean refreshColumn = false;

			// With these defaults, relabelling is skipped unless the current definition is a
			// SummaryFieldDefinitionBase found among the cross-tab's summaries.
			int position= -1;

			if (fieldObject.getFieldDefinition() instanceof SummaryFieldDefinitionBase)
			{
				SummaryFieldDefinitionBase oldSummFieldDefBase= (SummaryFieldDefinitionBase) fieldObject.getFieldDefinition();
				// Counts as changed only if the operation, the summarized field or the summary
				// type differs. A change to the parameter or the second field alone leaves the
				// labels as they are.
				boolean summaryOperatorModified= oldSummFieldDefBase.getOperation()!= newSummaryFieldDef.getOperation()
													|| !oldSummFieldDefBase.getField().equals(newSummaryFieldDef.getField())
													|| oldSummFieldDefBase.getSummaryType()!= newSummaryFieldDef.getSummaryType();

				refreshColumn = summaryOperatorModified;
				// Taken before replaceSummary runs, while the old definition can still be matched
				// by identity.
				position= indexOfSummary(ctObject, oldSummFieldDefBase);
			}

			ctObject.replaceSummary(newSummaryFieldDef,fieldObject);

			// Update the recalculation settings to match the new summary.
			ctDef.updateRecalcType(CrossTabRecalcType.summaryChange, newSummaryFieldDef.getSummaryType());


			if (ctObject.isLabelsVisible())
			{
				if (refreshColumn && position >= 0)
				{
					int totalRC = 0;

					// Vertical arrangement walks the rows, otherwise the columns. With 3 rows and
					// position 1, text object 1 of rows 0, 1 and 2 gets the new field's display
					// name.
					boolean isColumnGrid= ctObject.getArrangementType()== FieldGrid.FieldGridArrangementType.VERTICAL;
					totalRC= isColumnGrid ? ctObject.getRowCount() : ctObject.getColumnCount();

					// relabel the summary text in every row or column
					for (int rcIndex = 0; rcIndex < totalRC; rcIndex++)
					{
						TextObject summText = isColumnGrid? ((CrossTabRow)ctObject.getRow(rcIndex)).getTextObject(position): ((CrossTabColumn)ctObject.getColumn(rcIndex)).getTextObject(position);
						// When a label has no font, report logical font 6 is used; the colour is
						// kept.
						LogicalFont nonSummaryFont = summText.getFontColourProperties().getFont()==null? reportDef.getLogicalFont(6): summText.getFontColourProperties().getFont();
						summText.initText(newSummaryFieldDef.getField().getDisplayName(), nonSummaryFont, summText.getFontColourProperties().getColour());
					}

				}

			}

			// Notified whether or not any labels were redrawn.
			ctObject.notifyDependentsOfType(ChangeType.CONTENT_CHANGED);
		}
		else
		{
			// Outside a grid, swapping the definition on the field object is the whole change.
			fieldObject.setFieldDefinition(newSummaryFieldDef);
		}

		// Runs after both branches, so dependencies and the modified flag are updated whichever
		// way the summary was installed.
		getCurrentReportDefinition().updateDependencies();
		getReportDocument().setModifiedFlag(true);
	}


	/**
	 * The position of the summary among the cross-tab's summaries; -1 when it is not one of them.
	 */
	private static int indexOfSummary(CrossTabObject ctObject, FieldDefinition summary)
	{
		// Compares by reference, so an equal but distinct definition gives -1.
		for (int i = 0; i < ctObject.getSummaryFieldCount(); i++)
		{
			if (ctObject.getSummaryField(i) == summary)
				return i;
		}
		return -1;
	}

	/**
	 * Set once in the constructor; redo uses summaryFieldId, undo uses originalFieldId.
	 */
	private FieldID summaryFieldId;
	private FieldID originalFieldId;

	/**
	 * No work is needed in these base-class steps; applySummary does everything itself.
	 */
	@Override
	void prepareChange() {}
	@Override
	void prepareAggregate() {}
}
