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

/**
 * Builds running total fields with their summarized fields, operation, and reset and evaluate
 * conditions.
 */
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

	Fields<IRunningTotalField> runningTotalFields()
	{
        ReportDocument reportDocument = reportDocument;
        IReportDefinition rd = reportDocument.getReportDefinition();
		Fields<IRunningTotalField> eromRunningTotalFieldDefinitions = new Fields<IRunningTotalField>();

		// One running total is produced per definition from mr().long_(), in that order.
		for (RunningTotalFieldDefinition jrcRunningTotalField : rd.getFieldManager().long_())
        {
			IRunningTotalField eromRunningTotalField = new RunningTotalField();
            super.populateField(eromRunningTotalField, jrcRunningTotalField);

			// get summarized Field
			FieldDefinition jrcFieldDefinition = jrcRunningTotalField.sG();
            IField eromFieldDefinition = reportInfoContext.findField2(jrcFieldDefinition);
            eromRunningTotalField.setSummarizedField(eromFieldDefinition);

			// get second summarized Field if exist
            jrcFieldDefinition = jrcRunningTotalField.sI();

			// The secondary summarized field is set only when sI() returns one.
			if (jrcFieldDefinition != null)
            {
                eromFieldDefinition = reportInfoContext.findField2(jrcFieldDefinition);
                eromRunningTotalField.setSecondarySummarizedField(eromFieldDefinition);				
			}

			eromRunningTotalField.setOperation(JRCToEROMTypeUtility.convertSummaryOperation(jrcRunningTotalField.sF()));
			eromRunningTotalField.setOperationParameter(jrcRunningTotalField.sD());

            // Reset and evaluate types go through two different converters:
            // convertRunningTotalConditionType and convertRunningTotalCondition.
            eromRunningTotalField.setResetConditionType(
                JRCToEROMTypeUtility.convertRunningTotalConditionType(jrcRunningTotalField.sT().oA()));
			// The flag picks sT() for reset and sR() for evaluate. It must match the condition
			// type set just above.
			Object resetCondition = buildCondition(jrcRunningTotalField, true);
            eromRunningTotalField.setResetCondition(resetCondition);

            eromRunningTotalField.setEvaluateConditionType(
                JRCToEROMTypeUtility.convertRunningTotalCondition(jrcRunningTotalField.sR().oA()));
			Object evaluateCondition = buildCondition(jrcRunningTotalField, false);
            eromRunningTotalField.setEvaluateCondition(evaluateCondition);

			eromRunningTotalFieldDefinitions.add(eromRunningTotalField);
		}
		return eromRunningTotalFieldDefinitions;
	}

	/**
	 * Returns a formula for case_, a field for if_ and a group for do_. It returns null for new_,
	 * and also for a case_ condition with no formula.
	 */
	private Object buildCondition(RunningTotalFieldDefinition jrcRunningTotalField, boolean isReset)
	{
        RunningTotalCondition.ConditionType conditionType =
            isReset ? jrcRunningTotalField.sT().oA() :
                      jrcRunningTotalField.sR().oA();
        if (conditionType == RunningTotalCondition.ConditionType.case_)
        {
            FormulaFieldDefinition formulaFieldDefinitionSDK =
                isReset ? jrcRunningTotalField.sT().oE() :
                    jrcRunningTotalField.sR().oE();
            // Without a formula, control falls through to the final null return.
            if (formulaFieldDefinitionSDK != null)
            {
                IDataConditionFormula eromFormulaField = new DataConditionFormula();
                String formula = formulaFieldDefinitionSDK.ry();
                eromFormulaField.setText(formula);

                eromFormulaField.setSyntax(JRCToEROMTypeUtility.convertFormulaSyntax(formulaFieldDefinitionSDK.rO()));
                eromFormulaField.setFormulaNullTreatment(
                    JRCToEROMTypeUtility.convertFormulaNullTreatment(formulaFieldDefinitionSDK.rx()));
                return eromFormulaField;
            }
        }
        else if (conditionType == RunningTotalCondition.ConditionType.if_)
        {
            FieldDefinition jrcFieldDefinition =
                isReset ? jrcRunningTotalField.sT().oF() :
                          jrcRunningTotalField.sR().oF();

            IField eromResetFieldDefinition = null;

            // Summary definitions are built by SummaryFieldBuilder, which yields null for
            // operation D.
            if (jrcFieldDefinition instanceof SummaryFieldDefinition)
            {
                SummaryFieldBuilder summaryFieldBuilder = SummaryFieldBuilder.create(reportDocument);
            	summaryFieldBuilder.setFieldBuilder(reportInfoContext);
            	eromResetFieldDefinition = summaryFieldBuilder.createSummaryField((SummaryFieldDefinition) jrcFieldDefinition);
            }
            else
            {
            	eromResetFieldDefinition = reportInfoContext.findField2(jrcFieldDefinition);
            }

			return eromResetFieldDefinition;
        }
        else if (conditionType == RunningTotalCondition.ConditionType.do_)
        {
            AreaPair.GroupAreaPair groupAreaPair =
                isReset ? jrcRunningTotalField.sT().oC() :
                          jrcRunningTotalField.sR().oC();
    		IGroup group = reportInfoContext.buildGroup(groupAreaPair.xm());
    		return group;
        }
		assert conditionType == RunningTotalCondition.ConditionType.new_;
		return null;
	}
}
