package com.dranetor.reports.reportdefinition;

/**
 * This command is responsible for inserting the summary fields embedded in CrossTab objects.
 */
public class InsertCrossTabEmbeddedSummaryCommand extends ChangeGridObjectCommand
{
	/**
	 * The field ID of the summary field to be
	 * inserted.
	 */
	private SummaryFieldID summaryFieldId;
	
	/**
	 * The formula field passed to the command.
	 */
	private GridFormulaFieldDefinition formulaField;
	
	/**
	 * The index at which the summary is inserted.
	 */
	private int index;
	
	/**
	 * Appends: index -1 means the end of the summary list.
	 */
	public static InsertCrossTabEmbeddedSummaryCommand create(CrossTabObject crossTab, 
															  SummaryFieldDefinitionBase summaryField,
															  GridFormulaFieldDefinition formulaField,
															  boolean evaluateForRuntime)
	{
		return createAt(crossTab, summaryField, formulaField, -1, evaluateForRuntime);
	}

	/**
	 * @param index -1 means append it at the end of the list
	 * @return InsertCrossTabEmbeddedSummaryCommand
	 */
	public static InsertCrossTabEmbeddedSummaryCommand createAt(CrossTabObject crossTab, 
															  SummaryFieldDefinitionBase summaryField,
															  GridFormulaFieldDefinition formulaField,
															  int index, boolean evaluateForRuntime) {
		assert	(crossTab != null) &&
				( summaryField != null) &&
				(formulaField != null );
		return new InsertCrossTabEmbeddedSummaryCommand(crossTab, summaryField, formulaField, index, evaluateForRuntime);
	}

	private InsertCrossTabEmbeddedSummaryCommand(CrossTabObject crossTab, SummaryFieldDefinitionBase summaryFieldDef, GridFormulaFieldDefinition formulaField, int index, boolean evaluateForRuntime)
	{
		super(crossTab.getReportDocument(), "InsertCrossTabSummaryCommand", crossTab, evaluateForRuntime);
		// Only the ID is stored. applyGridChange looks the definition up again, or rebuilds it
		// from the ID's parts.
		summaryFieldId = (SummaryFieldID)summaryFieldDef.getFieldID();
		this.formulaField = formulaField;
		this.index = index;
	}

	@Override
	public void applyGridChange()
	{
		CrossTabObject crossTab = (CrossTabObject) getTargetObject();
		FieldManagerBase defCtx =
			(FieldManagerBase) this.getReportDefinition().getFieldManager();
		SummaryFieldDefinition summaryFieldDef = defCtx.getSummaryField(this.summaryFieldId);
		// Reuses an existing summary with this ID. Otherwise it creates one from the summarized
		// field, operation, parameter and second field in the ID.
		if (summaryFieldDef == null)
		{
			summaryFieldDef =
				defCtx.createCrossTabSummaryField(
							crossTab,
							this.formulaField,
							summaryFieldId.getSummaryOperation(),
							defCtx.getField(summaryFieldId.getSecondSummarizedFieldID()),
							summaryFieldId.getSummaryOperationParameter(),
							summaryFieldId.getPercentageSummaryType(),
							summaryFieldId.getSecondGroupLevelForPercentage());
		}

		// A default summary is replaced rather than kept alongside the new one. It is removed at
		// position 0 before inserting.
		if (crossTab.hasDefaultSummary())
			crossTab.removeSummaryAt(0);
			
		crossTab.addField(summaryFieldDef, index);
		// Refreshes the cross tab once the summary list has changed.
		crossTab.updateSummaries();
	}
}
