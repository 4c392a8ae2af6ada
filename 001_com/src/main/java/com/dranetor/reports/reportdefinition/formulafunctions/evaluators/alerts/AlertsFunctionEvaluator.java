/*
 * Answers the alert formula functions (alert message, enabled, triggered) for one named report
 * alert. evaluate first calls getAlert, which reads argument 0 as the alert name and looks it up
 * on the report definition through the environment's formula client. It then branches on the
 * function's identifier. Message and trigger results may come from running the alert's own
 * formulas in the caller's formula context, and errors from those runs are rethrown as
 * FormulaFunctionCallException. One stateless shared instance is handed out by getInstance.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.evaluators.alerts;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;
import com.priterio.reportformulacomponent.formulafunctions.alerts.AlertsFunctionFactory;

public class AlertsFunctionEvaluator implements FunctionEvaluator<AlertsFunctionFactory.AlertsFunction> {

    private AlertsFunctionEvaluator()
    {

    }

    /**
     * Created eagerly when the class loads; the evaluator has no fields, so this single instance
     * can serve every caller.
     */
    private static AlertsFunctionEvaluator instance = new AlertsFunctionEvaluator();

    public static AlertsFunctionEvaluator getInstance() {
        return instance;
    }

    /**
     * Preconditions: argument 0 must hold a StringValue, or the cast fails, and the environment's
     * client must be a ReportFormulaClient. An unknown name raises the "AlertDoesntExist" error
     * instead of returning null, so evaluate never receives a null alert.
     */
    private ReportAlert getAlert(FormulaValueReference[] formulaValueReferences, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException  {
        String alertName = ((StringValue) formulaValueReferences[0].getFormulaValue()).getString();
        ReportAlert alert = ((ReportFormulaClient)formulaEnvironment.getFormulaClient()).getReportDefinition().findAlert(alertName);

        if (alert == null)
        {
            throw new FormulaFunctionCallException("JRC00002541", "",
                                                   FormulaFunctionResources.getFactory(), "AlertDoesntExist");
        }

        return alert;
    }

    public FormulaValue evaluate(FormulaValueReference[] evaluatedArgs, FormulaEnvironment formulaEnv, AlertsFunctionFactory.AlertsFunction function) throws FormulaFunctionCallException {
        ReportAlert alert = getAlert(evaluatedArgs, formulaEnv);
        if (function.getIdentifier() == "alertmessage")
        {
            // When a message formula is set, it takes priority over the static message text.
            FormulaFieldDefinition dynamicMessage = alert.getMessageFormula();
            if (dynamicMessage != null)
            {
                try
                {
                    // The message formula runs in the caller's own formula context, so it sees the
                    // same values as the formula that called this function.
                    return StringValue.fromString(dynamicMessage.evaluateString(formulaEnv.getFormulaContext()));
                }
                catch (CrystalException e)
                {
                    // Evaluation failures are wrapped with the CrystalException as the cause, so
                    // callers only handle FormulaFunctionCallException.
                    throw new FormulaFunctionCallException("JRC00002542", "", e);
                }
            }
            else {
                return StringValue.fromString(alert.getMessage());
            }
        }
        else if (function.getIdentifier() == "isalertenabled") {
            return BooleanValue.fromBoolean(alert.isEnabled());
        }
        else if (function.getIdentifier() == "isalerttriggered")
        {
            FormulaFieldDefinition dynamicAlertQuery = alert.getConditionFormula();
            // A disabled alert always reports FALSE, even if its condition would hold. An alert
            // with no condition formula also reports FALSE.
            if (dynamicAlertQuery != null && alert.isEnabled())
            {
                try
                {
                    return BooleanValue.fromBoolean(dynamicAlertQuery.evaluateBoolean(formulaEnv.getFormulaContext()));
                }

                catch (CrystalException e)
                {
                    throw new FormulaFunctionCallException("JRC00002543", "", e);
                }
            }
            else
            {
                return BooleanValue.FALSE;
            }
        }

        // Reached only for an identifier outside the three handled above. With assertions enabled
        // this throws AssertionError; otherwise the InvalidAlertFormula exception below is thrown.
        assert(false): "Invalid alert formula";
        throw new FormulaFunctionCallException("JRC00002544", "", FormulaFunctionResources.getFactory(), "InvalidAlertFormula");
    }
}
