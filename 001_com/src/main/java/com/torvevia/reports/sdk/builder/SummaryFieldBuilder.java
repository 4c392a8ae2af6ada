package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.SummaryField;

/**
 * build summary fields from summary field definition
 */
class SummaryFieldBuilder extends EROMFieldBuilder
{
	static SummaryFieldBuilder create(ReportDocument reportDocument)
    {
		return new SummaryFieldBuilder(reportDocument);
	}

	private SummaryFieldBuilder(ReportDocument reportDocument)
    {
		super(reportDocument);
	}

	/**
	 * Returns null for the placeholder operation, with nothing populated. Callers must accept a null summary
	 * field.
	 */
	ISummaryField createSummaryField(SummaryFieldDefinition jrcSummaryFieldDefinition)
	{
        if(jrcSummaryFieldDefinition.getOperation() == SummaryOperation.PLACE_HOLDER)
        {
            return null;
        }

        ISummaryField eromSummaryField = new SummaryField();
        super.populateField(eromSummaryField, jrcSummaryFieldDefinition);

		eromSummaryField.setOperation(JRCToEROMTypeUtility.convertSummaryOperation(jrcSummaryFieldDefinition.getOperation()));
		FieldDefinition jrcFieldDefinition = jrcSummaryFieldDefinition.getSummarizedField();
		IField eromSummarizedField;
		// qualifying formula fields go through the formula field builder
		if ((jrcFieldDefinition instanceof FormulaFieldDefinition) && ((FormulaFieldDefinition)jrcFieldDefinition).isEmbeddedFormula())
		{
			eromSummarizedField = EROMFormulaFieldBuilder.create(reportDocument).buildFormulaField(jrcFieldDefinition);
		}
		else
		{
            eromSummarizedField = reportInfoContext.findField(jrcFieldDefinition);
		}
        eromSummaryField.setSummarizedField(eromSummarizedField);

        if (jrcSummaryFieldDefinition.getSecondField() != null)
        {
            IField field = reportInfoContext.findField(jrcSummaryFieldDefinition.getSecondField());
            eromSummaryField.setSecondarySummarizedField(field);
        }

        // set summary group
        int totalLevelEngine = jrcSummaryFieldDefinition.getGroupLevel();
        // The group is set only for a non-negative level with no cross-tab and no detail value grid. Otherwise
        // it stays unset.
        if ((totalLevelEngine >= 0) && (jrcSummaryFieldDefinition.getCrossTabObject() == null) && (jrcSummaryFieldDefinition.getDetailValueGrid() == null))
        {
            IGroup group = reportInfoContext.getGroup(totalLevelEngine);
            eromSummaryField.setGroup(group);
        }

        // set operation parameter
        eromSummaryField.setOperationParameter(jrcSummaryFieldDefinition.getOperationParameter());

        // set percentage summary
        eromSummaryField.setPercentageSummary(jrcSummaryFieldDefinition.isPercentage());

        // The same variable is reused for the second level from the percentage level, under the same cross-tab and
        // value-grid checks.
        totalLevelEngine = jrcSummaryFieldDefinition.getPercentageLevel();
        if ((totalLevelEngine >= 0) && (jrcSummaryFieldDefinition.getCrossTabObject() == null) && (jrcSummaryFieldDefinition.getDetailValueGrid() == null))
        {
            IGroup group2 = reportInfoContext.getGroup(totalLevelEngine);
            eromSummaryField.setSecondGroupForPercentage(group2);
        }

        // The hierarchy flag is set only when the summary has a hierarchical summary type. Otherwise the summary field's
        // default stays.
        if(jrcSummaryFieldDefinition.getHierarchicalSummaryType() != null)
        {
            eromSummaryField.setSummarizedAcrossHierarchy(jrcSummaryFieldDefinition.getHierarchicalSummaryType().isAcrossHierarchy());
        }
		return eromSummaryField;
	}
}
