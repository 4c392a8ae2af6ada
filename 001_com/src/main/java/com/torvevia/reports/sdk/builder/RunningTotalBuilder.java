/*
 * Converts every running total field definition held by the report's field manager into an SDK
 * running total field. runningTotalFields copies the shared field properties through the inherited
 * populateField, resolves the summarized and secondary fields through reportInfoContext, and
 * converts the operation and its parameter. It then sets the reset and evaluate condition types
 * and their condition objects. buildCondition turns a start or end condition into a formula, a
 * field, a group or null, depending on the condition type. Summary fields used as conditions are
 * built by a SummaryFieldBuilder that shares this builder's reportInfoContext.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.sdk.occa.report.data.DataConditionFormula;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.RunningTotalField;

class RunningTotalBuilder extends EROMFieldBuilder
{
	static RunningTotalBuilder create(ReportDocument reportDocument)
    {
		return new RunningTotalBuilder(reportDocument);
	}

	private RunningTotalBuilder(ReportDocument reportDocument)
    {
		super(reportDocument);
	}

	/**
	 * Returns an empty collection when the field manager holds no running total fields.
	 */
	Fields<IRunningTotalField> runningTotalFields()
	{
        ReportDocument reportDocument = this.reportDocument;
        IReportDefinition rd = reportDocument.getReportDefinition();
		Fields<IRunningTotalField> eromRunningTotalFieldDefinitions = new Fields<IRunningTotalField>();

		// One running total is produced per definition from the field manager's running total fields, in that order.
		for (RunningTotalFieldDefinition jrcRunningTotalField : rd.getFieldManager().getRunningTotalFields())
        {
			IRunningTotalField eromRunningTotalField = new RunningTotalField();
            // Shared field properties are populated before the running-total-specific ones are
            // set.
            super.populateField(eromRunningTotalField, jrcRunningTotalField);

			// get summarized Field
			FieldDefinition jrcFieldDefinition = jrcRunningTotalField.getSummarizedField();
            // The looked-up field is stored as returned, so the summarized field is whatever
            // findField resolves for the definition.
            IField eromFieldDefinition = reportInfoContext.findField(jrcFieldDefinition);
            eromRunningTotalField.setSummarizedField(eromFieldDefinition);

			// get second summarized Field if exist
            jrcFieldDefinition = jrcRunningTotalField.getSecondField();

			// The secondary summarized field is set only when getSecondField() returns one.
			if (jrcFieldDefinition != null)
            {
                eromFieldDefinition = reportInfoContext.findField(jrcFieldDefinition);
                eromRunningTotalField.setSecondarySummarizedField(eromFieldDefinition);				
			}

			// The summary operation is converted to its SDK equivalent, while the operation
			// parameter is copied unchanged.
			eromRunningTotalField.setOperation(JRCToEROMTypeUtility.convertSummaryOperation(jrcRunningTotalField.getOperation()));
			eromRunningTotalField.setOperationParameter(jrcRunningTotalField.getOperationParameter());

            // The reset type is derived from the start condition, and the evaluate type further
            // down is derived from the end condition.
            eromRunningTotalField.setResetConditionType(
                JRCToEROMTypeUtility.convertRunningTotalConditionType(jrcRunningTotalField.getStartCondition().getConditionType()));
			// The flag picks getStartCondition() for reset and getEndCondition() for evaluate. It
			// must match the condition type set just above.
			Object resetCondition = buildCondition(jrcRunningTotalField, true);
            eromRunningTotalField.setResetCondition(resetCondition);

            eromRunningTotalField.setEvaluateConditionType(
                JRCToEROMTypeUtility.convertRunningTotalCondition(jrcRunningTotalField.getEndCondition().getConditionType()));
			// Passing false makes buildCondition read the end condition, which gives the evaluate
			// condition.
			Object evaluateCondition = buildCondition(jrcRunningTotalField, false);
            eromRunningTotalField.setEvaluateCondition(evaluateCondition);

			eromRunningTotalFieldDefinitions.add(eromRunningTotalField);
		}
		return eromRunningTotalFieldDefinitions;
	}

	/**
	 * Returns a formula for ON_FORMULA, a field for ON_FIELD_CHANGE and a group for
	 * ON_GROUP_CHANGE. It returns null for NO_CONDITION, and also for an ON_FORMULA condition
	 * with no formula.
	 */
	private Object buildCondition(RunningTotalFieldDefinition jrcRunningTotalField, boolean isReset)
	{
        // The same flag selects the start or end condition in each branch below, so type, formula,
        // field and group always come from one condition.
        RunningTotalCondition.ConditionType conditionType =
            isReset ? jrcRunningTotalField.getStartCondition().getConditionType() :
                      jrcRunningTotalField.getEndCondition().getConditionType();
        if (conditionType == RunningTotalCondition.ConditionType.ON_FORMULA)
        {
            FormulaFieldDefinition formulaFieldDefinitionSDK =
                isReset ? jrcRunningTotalField.getStartCondition().getFormula() :
                    jrcRunningTotalField.getEndCondition().getFormula();
            // When an ON_FORMULA condition has no formula, this branch is skipped and control
            // falls through to the final return of null.
            if (formulaFieldDefinitionSDK != null)
            {
                // A new condition formula is created each time and carries the formula's text,
                // syntax and null treatment, each converted to SDK types.
                IDataConditionFormula eromFormulaField = new DataConditionFormula();
                String formula = formulaFieldDefinitionSDK.getFormulaText();
                eromFormulaField.setText(formula);

                eromFormulaField.setSyntax(JRCToEROMTypeUtility.convertFormulaSyntax(formulaFieldDefinitionSDK.getSyntax()));
                eromFormulaField.setFormulaNullTreatment(
                    JRCToEROMTypeUtility.convertFormulaNullTreatment(formulaFieldDefinitionSDK.getNullTreatment()));
                return eromFormulaField;
            }
        }
        else if (conditionType == RunningTotalCondition.ConditionType.ON_FIELD_CHANGE)
        {
            FieldDefinition jrcFieldDefinition =
                isReset ? jrcRunningTotalField.getStartCondition().getField() :
                          jrcRunningTotalField.getEndCondition().getField();

            IField eromResetFieldDefinition = null;

            // Summary fields are built fresh rather than looked up. createSummaryField returns
            // null for a placeholder operation, so the condition object can be null in that case.
            if (jrcFieldDefinition instanceof SummaryFieldDefinition)
            {
                SummaryFieldBuilder summaryFieldBuilder = SummaryFieldBuilder.create(reportDocument);
            	summaryFieldBuilder.setReportInfoContext(reportInfoContext);
            	eromResetFieldDefinition = summaryFieldBuilder.createSummaryField((SummaryFieldDefinition) jrcFieldDefinition);
            }
            else
            {
            	// Any field that is not a summary is resolved through the shared context, like the
            	// summarized fields above.
            	eromResetFieldDefinition = reportInfoContext.findField(jrcFieldDefinition);
            }

			return eromResetFieldDefinition;
        }
        else if (conditionType == RunningTotalCondition.ConditionType.ON_GROUP_CHANGE)
        {
            AreaPair.GroupAreaPair groupAreaPair =
                isReset ? jrcRunningTotalField.getStartCondition().getGroupPair() :
                          jrcRunningTotalField.getEndCondition().getGroupPair();
    		// The group is found by the group pair's nesting level, so the pair must be non-null
    		// and that level must already be registered in the context.
    		IGroup group = reportInfoContext.getGroup(groupAreaPair.getNestingLevel());
    		return group;
        }
		assert conditionType == RunningTotalCondition.ConditionType.NO_CONDITION;
		return null;
	}
}
