/*
 * Provides three formula functions, IsAlertEnabled, IsAlertTriggered and AlertMessage. Each takes
 * one alert-name string and reads the named alert from the report client's alert list. One shared
 * AlertFunction class serves all three and picks its behaviour by comparing its identifier with
 * the three name constants. The same objects also act as rewrite rules: they apply to formula
 * fields marked as alert conditions and reduce a call to its alert-name argument. The library
 * exposes them by index through getFunction and as a whole array through getAlerts.
 */
package com.jalrolor.reports.formula.alerts;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.jalrolor.reports.common.CoreException;
import com.jalrolor.reports.common.debug.Assert;
import com.jalrolor.reports.crosstab.Alert;
import com.jalrolor.reports.crosstab.Formula;
import com.jalrolor.reports.crosstab.FormulaField;
import com.jalrolor.reports.crosstab.ReportClient;
import com.jalrolor.reports.crosstab.formula.FunctionResources;
import com.jalrolor.reports.formulaengine.EvaluationContext;
import com.jalrolor.reports.formulaengine.Expression;
import com.jalrolor.reports.formulaengine.ExpressionRewriter;
import com.jalrolor.reports.formulaengine.FormulaFunction;
import com.jalrolor.reports.formulaengine.FormulaParameter;
import com.jalrolor.reports.formulaengine.FunctionArgument;
import com.jalrolor.reports.formulaengine.FunctionBase;
import com.jalrolor.reports.formulaengine.FunctionCallNode;
import com.jalrolor.reports.formulaengine.NodeList;
import com.jalrolor.reports.formulaengine.ParameterType2;
import com.jalrolor.reports.formulaengine.ReportException;
import com.jalrolor.reports.formulaengine.builtin.FunctionLibrary;
import com.jalrolor.reports.formulaengine.builtin.ParameterDefinition;

public class AlertFunctions implements FunctionLibrary, ExpressionRewriter.Provider
{
    /**
     * Created while the class initializes, before the fields below are set; the constructor does
     * nothing, so nothing here depends on them.
     */
    private static AlertFunctions instance = new AlertFunctions();

    public static AlertFunctions getInstance()
    {
        return instance;
    }

    private AlertFunctions()
    {
    }

    private static FormulaParameter alertNameArg = new ParameterDefinition("alertName", ParameterType2.STRING);
    /**
     * One signature with a single string argument; all three functions share alertArgs[0].
     */
    private static final FormulaParameter[][] alertArgs = {{alertNameArg}};
    private static final String IS_ALERT_TRIGGERED_NAME = "isalerttriggered";
    private static final String IS_ALERT_ENABLED_NAME = "isalertenabled";
    private static final String ALERT_MESSAGE_NAME = "alertmessage";
    public static ExpressionRewriter.Rule isAlertEnabled = new AlertFunction("IsAlertEnabled", IS_ALERT_ENABLED_NAME, alertArgs[0]);
    public static ExpressionRewriter.Rule isAlertTriggered = new AlertFunction("IsAlertTriggered", IS_ALERT_TRIGGERED_NAME, alertArgs[0]);
    public static ExpressionRewriter.Rule alertMessage = new AlertFunction("AlertMessage", ALERT_MESSAGE_NAME, alertArgs[0]);

    /**
     * Must stay below the three rule fields: static initializers run in textual order, so
     * declaring it earlier would fill it with nulls. Its order (enabled, triggered, message) fixes
     * each function's index in getFunction.
     */
    private static ExpressionRewriter.Rule[] alerts =
    {
        isAlertEnabled, isAlertTriggered, alertMessage
    };

    /**
     * Valid indexes are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunction getFunction(int index)
    {
        return alerts[index];
    }

    public int getFunctionCount()
    {
        return alerts.length;
    }

    private static class AlertFunction extends FunctionBase implements ExpressionRewriter.Rule
    {
        public AlertFunction(String name, String abr, FormulaParameter[] params)
        {
            super(name, abr, params);
        }

        /**
         * Casts the first argument to a string and the client to ReportClient, then finds the
         * alert by that name. An unknown name throws the AlertDoesntExist error, so both type
         * resolution and evaluation fail for it.
         */
        private Alert lookupAlert(FunctionArgument[] args, EvaluationContext context) throws ReportException
        {
            String alertName = ((StringValue)args[0].getValue()).getString();
            Alert alertToGet = ((ReportClient)context.getClient()).getAlertList().findAlert(alertName);
                        
            if (alertToGet==null)
            {
                throw new ReportException (FunctionResources.getBundle(), "AlertDoesntExist");
            }
            return alertToGet;
        }
                    
        /**
         * The lookup runs only for its exception, so an unknown alert is rejected before
         * evaluation. AlertMessage yields a string, and the other two functions yield a boolean.
         */
        public FormulaValueType getResultType(FunctionArgument[] args, EvaluationContext context) throws ReportException
        {
            lookupAlert(args,context); //just check to see if the alert exists
            if (this.getIdentifier() == ALERT_MESSAGE_NAME)
            {
                return FormulaValueType.string;
            }
            return FormulaValueType.bool;
        }

        public boolean isVolatile()
        {
            return false;
        }

        public FormulaValue evaluate(FunctionArgument[] args, EvaluationContext context)
            throws ReportException
        {
            Alert alert = lookupAlert(args, context);

            //first, do AlertMessage
            if (this.getIdentifier() == ALERT_MESSAGE_NAME)
            {
                // A message formula, when set, takes priority over the stored message text and is
                // evaluated in the current environment; a CoreException from it is wrapped as a
                // ReportException.
                Formula msgFormula = alert.getMessageFormula();

                if (msgFormula != null)
                {
                    try
                    {
                        return StringValue.fromString(msgFormula.evaluateString(context.getEnvironment()));
                    }
                    catch (CoreException e)
                    {
                        throw new ReportException (e);
                    }
                }
                else
                {
                    return StringValue.fromString(alert.getMessage());
                }
            }

            //isalertenabled
            if (this.getIdentifier() == IS_ALERT_ENABLED_NAME)
            {
                return BooleanValue.fromBoolean(alert.isEnabled());
            }

            //isalerttriggered
            if (this.getIdentifier() == IS_ALERT_TRIGGERED_NAME)
            {
                // A disabled alert, or one with no condition formula, is never triggered;
                // otherwise the condition is evaluated as a boolean in the current environment.
                Formula enabledFormula = alert.getConditionFormula();

                if (enabledFormula == null || !alert.isEnabled())
                {
                	return BooleanValue.FALSE;
                }
                else
                {
                    try
                    {
                    	return BooleanValue.fromBoolean(enabledFormula.evaluateBoolean(context.getEnvironment()));
                    }
                    catch (CoreException e)
                    {
                        throw new ReportException (e);
                    }
                }
            }
            // Reached only when the identifier matches none of the three names; the throw still
            // ends the method with an error if the assert returns.
            Assert.isTrue(false,
                    "Invalid alert formula");
            throw new ReportException (FunctionResources.getBundle(), "InvalidAlertFormula");
        }
                
	    /**
	     * The rule applies only to formula fields flagged as alert conditions; every other
	     * expression is left alone.
	     */
	    public boolean isApplicable(Expression expression, ExpressionRewriter.Context ctx)
	    {
	        if (!(expression instanceof FormulaField))
	        {
	            return false;
	        }
	        if (((FormulaField)expression).isAlertCondition() )
	        {
	            return true;
	        }
	        
	        return false;
	    }
	    
	    /**
	     * Checks that the call names this function and has exactly its one argument, then builds a
	     * node list holding only the first argument node, the alert name.
	     */
	    public NodeList createNode(FunctionCallNode function, ExpressionRewriter.Context ctx)
	    {
	        Assert.isTrue(function.getName().equalsIgnoreCase(this.getIdentifier()));
	        Assert.isTrue(function.getArgumentCount() == this.getParameters().length);
	        NodeList result = new NodeList();
	        result.add(function.getArgument(0)) ;
	        return result;
	    }
    }

    /**
     * Returns the library's own array rather than a copy, so changing its elements changes what
     * getFunction returns.
     */
    public ExpressionRewriter.Rule[] getAlerts()
    {
        return alerts;
    }
}
