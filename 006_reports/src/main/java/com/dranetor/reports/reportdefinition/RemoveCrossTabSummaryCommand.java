package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Removes one cross-tab summary field.
 */
public class RemoveCrossTabSummaryCommand extends SerializedObjectCommand {
	int summaryIndex;


	/**
	 * Creates an instance of <code>RemoveCrossTabSummaryCommand</code>,
	 * or returns null for a missing cross-tab or an index out of range.
	 */
	public static com.dranetor.reports.common.CommandResult create(
		CrossTabObject cto,
		int summaryIndex) {
		// The null check comes before getRowCount so that call never sees a null cross-tab. Valid
		// indices run from 0 to row count minus one.
		if (summaryIndex < 0
			|| cto == null
			|| summaryIndex >= cto.getRowCount())
			return null;

		return new RemoveCrossTabSummaryCommand(cto, summaryIndex);
	}


	private RemoveCrossTabSummaryCommand(CrossTabObject cto, int summaryIndex) {
		super(cto.getDocument(), "RemoveCrossTabSummaryCommand", cto);
		this.summaryIndex = summaryIndex;
	}


	public void prepareModification() {
		CrossTabObject cto = (CrossTabObject)getOwner2();
		SummaryField sf = (SummaryField)cto.getSubobject(summaryIndex);
		// The subobject must be the summary at the same index on axis 0.
		Assertions.check(
			cto.getGrid().getAxis(0).getSummaryAt(summaryIndex).getFieldDefinition()
				== sf);
		cto.setCaseIndex(summaryIndex);

		// If no summaries are left, put in the place holder
		if (cto.getRowCount() == 0) {
			cto.insertObjectWithLink(
				getReportDocument().getReportDefinition().getDefinitionRoot()
					.createField(
					ReportDefinitionResources.loadString(
						getReportDefinition().getLocale(),
						"GRIDPLACEHOLDERLABEL"),
					Format2.FormatType.STRING),
				Comparator2.DEFAULT,
				null,
				0);
		}

		// Layout runs last so it includes any placeholder.
		cto.layoutCells();
	}

	public boolean canUndo() {
		return true;
	}
}
