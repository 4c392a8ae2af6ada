/*
 * Exposes three alert formula functions, IsAlertEnabled, IsAlertTriggered and AlertMessage, which
 * all take one string argument naming a report alert. A static initializer builds the single
 * factory instance, the shared argument definition and the three AlertFunction objects, and stores
 * them in one array. The formula engine enumerates that array through the count and index methods.
 * The formula text updater reads the same array through getUpdatableFunctions, so the alert-name
 * argument can be rewritten in formulas. Each function resolves the alert from the report
 * definition on every validate and evaluate call, then branches on its identifier to pick the
 * result.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.alerts;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.ExpressionNodeList;
import com.jalrolor.reports.formulas.FormulaDefinitionBase;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaTextUpdater;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.FunctionNode;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public class AlertsFunctionFactory
implements FormulaFunctionFactory,
FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
{
    /**
     * Assigned once in the static initializer; the constructor is private, so this is the only
     * instance.
     */
    private static AlertsFunctionFactory instance;
    private static FormulaFunctionArgumentDefinition alertNameArgument;
    /**
     * Argument lists indexed by function; each of the three functions uses row 0, a single
     * alert-name string argument.
     */
    private static final FormulaFunctionArgumentDefinition[][] alertNameArguments;
    private static final String isAlertEnabledId = "isalertenabled";
    private static final String isAlertTriggeredId = "isalerttriggered";
    private static final String alertMessageId = "alertmessage";
    public static FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments isAlertEnabledFunction;
    public static FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments isAlertTriggeredFunction;
    public static FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments alertMessageFunction;
    /**
     * Order matters to callers that use an index: 0 is IsAlertEnabled, 1 is IsAlertTriggered, 2 is
     * AlertMessage.
     */
    private static FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] functions;
    
    private AlertsFunctionFactory() {
    }
    
    public static AlertsFunctionFactory getInstance() {
        return AlertsFunctionFactory.instance;
    }
    
    /**
     * The factory itself tells the formula text updater which alert functions take an alert name,
     * so renaming an alert can rewrite their arguments.
     */
    public static FormulaTextUpdater.FunctionArgumentUpdateInfoProvider getUpdateInfoProvider() {
        return AlertsFunctionFactory.instance;
    }
    
    @Override
    public int getNFunctionInstances() {
        return AlertsFunctionFactory.functions.length;
    }
    
    @Override
    public FormulaFunctionDefinition getFunctionInstance(final int i) {
        // No bounds check; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return AlertsFunctionFactory.functions[i];
    }
    
    @Override
    public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getUpdatableFunctions() {
        // Returns the internal array itself, so a caller that writes into it changes what the
        // engine sees.
        return AlertsFunctionFactory.functions;
    }

	static {
        // The instance is created first so getInstance and getUpdateInfoProvider return a non-null
        // factory once the class is loaded.
        instance  = new AlertsFunctionFactory();
        alertNameArgument = new CommonArguments("alertName", FormulaValueTypeReference.stringValue);
        alertNameArguments = new FormulaFunctionArgumentDefinition[][] { { AlertsFunctionFactory.alertNameArgument } };
        AlertsFunctionFactory.isAlertEnabledFunction = new AlertFunction("IsAlertEnabled", "isalertenabled", AlertsFunctionFactory.alertNameArguments[0]);
        AlertsFunctionFactory.isAlertTriggeredFunction = new AlertFunction("IsAlertTriggered", "isalerttriggered", AlertsFunctionFactory.alertNameArguments[0]);
        AlertsFunctionFactory.alertMessageFunction = new AlertFunction("AlertMessage", "alertmessage", AlertsFunctionFactory.alertNameArguments[0]);
        AlertsFunctionFactory.functions = new FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] { AlertsFunctionFactory.isAlertEnabledFunction, AlertsFunctionFactory.isAlertTriggeredFunction, AlertsFunctionFactory.alertMessageFunction };
    }
    
    /**
     * One class serves all three alert functions; the identifier passed at construction selects
     * the behaviour in validate and evaluate.
     */
    private static class AlertFunction extends FormulaFunctionBase implements FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments
    {
        public AlertFunction(final String name, final String identifier, final FormulaFunctionArgumentDefinition[] arguments) {
            super(name, identifier, arguments);
        }
        
        /**
         * Looks up the alert named by the first argument in the report definition reached through
         * the formula client, which must be a ReportFormulaClient. An unknown name raises the
         * AlertDoesntExist call error instead of returning null, so callers never get a null
         * alert.
         */
        private ReportAlert getAlert(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            final StringValue stringValue = (StringValue)array[0].getFormulaValue();
            final String string = stringValue.getString();
            final ReportAlert alert = ((ReportFormulaClient)formulaEnvironment.getFormulaClient()).getReportDefinition().getReportAlert(string);
            if (alert == null) {
                throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "AlertDoesntExist");
            }
            return alert;
        }
        
        @Override
        public FormulaValueType validate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The lookup runs only for its exception, so a formula naming a missing alert is
            // rejected at validation and not first at evaluation.
            this.getAlert(array, formulaEnvironment);
            if (this.getIdentifier() == "alertmessage") {
                return FormulaValueType.string;
            }
            return FormulaValueType.bool;
        }
        
        @Override
        public boolean allowCompileTimeEvaluation() {
            // The result depends on the alert's state and formulas, which are read from the report
            // and the formula context when the function is evaluated.
            return false;
        }
        
        @Override
        public FormulaValue evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            final ReportAlert alert = this.getAlert(array, formulaEnvironment);
            if (this.getIdentifier() == "alertmessage") {
                // A message formula, when present, takes precedence over the alert's plain message
                // text.
                final FormulaFieldDefinition messageFormula = alert.getMessageFormula();
                if (messageFormula != null) {
                    try {
                        return StringValue.fromString(messageFormula.evaluateString(formulaEnvironment.getFormulaContext()));
                    }
                    catch (CrystalException ex) {
                        // Errors from the nested formula are wrapped so that the caller sees only
                        // formula call exceptions.
                        throw new FormulaFunctionCallException(ex);
                    }
                }
                return StringValue.fromString(alert.getMessage());
            }
            else if (this.getIdentifier() == "isalertenabled") {
                return BooleanValue.fromBoolean(alert.isEnabled());
            }
            else if (this.getIdentifier() == "isalerttriggered") {
                final FormulaFieldDefinition conditionFormula = alert.getConditionFormula();
                // A disabled alert, or one with no condition formula, is reported as not
                // triggered, and its condition is not evaluated.
                if (conditionFormula != null && alert.isEnabled()) {
                    try {
                        return BooleanValue.fromBoolean(conditionFormula.evaluateBoolean(formulaEnvironment.getFormulaContext()));
                    }
                    catch (CrystalException ex2) {
                        throw new FormulaFunctionCallException(ex2);
                    }
                }
                return BooleanValue.FALSE;
            }
            // Reached only when the identifier matches none of the three branches; the assert
            // flags this, and the exception stops evaluation.
            CrystalAssert.assertWithMessage(false, "Invalid alert formula");
            throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "InvalidAlertFormula");
        }
        
        @Override
        public boolean matchesUpdate(final FormulaDefinitionBase formulaDefinitionBase, final FormulaTextUpdater.FunctionArgumentUpdateContext functionArgumentUpdateContext) {
            // Only formula field definitions evaluated in a group take part in argument updates;
            // every other formula is left unchanged.
            return formulaDefinitionBase instanceof FormulaFieldDefinitionBase && ((FormulaFieldDefinitionBase)formulaDefinitionBase).isEvaluatedInGroup();
        }
        
        @Override
        public ExpressionNodeList getUpdatableArguments(final FunctionNode functionNode, final FormulaTextUpdater.FunctionArgumentUpdateContext functionArgumentUpdateContext) {
            // The asserts check that the node being rewritten is a call of this function with one
            // argument per declared argument.
            CrystalAssert.assertTrue(functionNode.getName().equalsIgnoreCase(this.getIdentifier()));
            CrystalAssert.assertTrue(functionNode.size() == this.getArguments().length);
            final ExpressionNodeList list = new ExpressionNodeList();
            // Only argument 0, the alert-name expression, is offered for rewriting.
            list.add(functionNode.get(0));
            return list;
        }
    }
}
