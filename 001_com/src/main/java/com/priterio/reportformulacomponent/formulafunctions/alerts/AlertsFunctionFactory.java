/*
 * Registers three formula functions, IsAlertEnabled, IsAlertTriggered and AlertMessage, each
 * taking a single string alert-name argument. A single factory instance hands them to the formula
 * engine by index and is also registered with FormulaTextUpdater as a provider of functions whose
 * arguments may need rewriting. At validation each call checks that the named alert exists on the
 * RFCFormulaClient and picks a result type. Evaluation is handed to an evaluator that the client
 * supplies for AlertsFunction. For text updates, only a groupable RFCFieldDefinition triggers a
 * check, and only the first argument is offered for it.
 */
package com.priterio.reportformulacomponent.formulafunctions.alerts;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaTextUpdater;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FunctionNode;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

import java.util.ArrayList;
import java.util.List;

public class AlertsFunctionFactory implements FormulaFunctionFactory,
		FormulaTextUpdater.FunctionArgumentUpdateInfoProvider {
	/**
	 * The shared instance returned by getInstance()
	 */
	private static AlertsFunctionFactory instance = new AlertsFunctionFactory();
	/**
	 * The single alert-name parameter, typed as a string; it is shared by all three functions
	 * through argumentDefinitions.
	 */
	private static FormulaFunctionArgumentDefinition alertNameArgument;
	/**
	 * One row per argument signature; only row 0, holding just the alert name, exists, so every
	 * alert function takes exactly one argument.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
	/**
	 * Id for "isalertenabled" function
	 */
	public static final String alertEnabledId = "isalertenabled";
	/**
	 * Id for "isalerttriggered" function
	 */
	public static final String alertTriggeredId = "isalerttriggered";
	/**
	 * Id for "alertmessage" function
	 */
	public static final String alertMessageId = "alertmessage";

	static {
		// instance is already assigned here because its initializer appears earlier in the class
		// and static initializers run in textual order, so the provider registered is the live
		// singleton.
		FormulaTextUpdater.registerAlternateProvider(AlertsFunctionFactory.getInstance());
		alertNameArgument = new CommonArguments("alertName",
				FormulaValueTypeReference.stringValue);
		// This must run before the function fields below are initialized: they read
		// argumentDefinitions[0], and static initialization follows source order, so moving this
		// block below them would fail with a NullPointerException.
		argumentDefinitions = (new FormulaFunctionArgumentDefinition[][] { new FormulaFunctionArgumentDefinition[] { alertNameArgument } });
	}

	/**
	 * Sole constructor
	 */
	private AlertsFunctionFactory() {
	}

	/**
	 * @return instance of AlertsFunctionFactory
	 */
	public static AlertsFunctionFactory getInstance() {
		return instance;
	}

	public static FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments isAlertEnabledFunction = new AlertsFunction(
			"IsAlertEnabled", alertEnabledId, argumentDefinitions[0]);
	public static FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments isAlertTriggeredFunction = new AlertsFunction(
			"IsAlertTriggered", alertTriggeredId, argumentDefinitions[0]);
	public static FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments alertMessageFunction = new AlertsFunction(
			"AlertMessage", alertMessageId, argumentDefinitions[0]);
	/**
	 * Array position is the index used by getFunctionInstance: 0 is IsAlertEnabled, 1 is
	 * IsAlertTriggered, 2 is AlertMessage. The same array is returned as update info.
	 */
	private static FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments alertFunctions[] = {
			isAlertEnabledFunction, isAlertTriggeredFunction,
			alertMessageFunction };

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	public FormulaFunctionDefinition getFunctionInstance(
			int index) {
		// Plain array lookup, so valid indices are 0 to getNFunctionInstances() - 1; any other
		// value raises ArrayIndexOutOfBoundsException.
		return alertFunctions[index];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	public int getNFunctionInstances() {
		return alertFunctions.length;
	}

	/**
	 * Common implementation of all the Alerts Functions
	 * <p>
	 * An instance of the Is Alert Enabled function with identifier
	 * "isalertenabled" would be <b>IsAlertEnabled("alertName")</b>
	 * <p>
	 */

	public static class AlertsFunction extends FormulaFunctionBase implements
			FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments {
		/**
		 * The constructor for this class
		 * 
		 * @param name
		 *            The name of this function as known by the user
		 * @param identifier
		 *            alphanumeric identifier for the function
		 * @param argumentDefinitions
		 *            Definition of the arguments for this function.
		 */
		public AlertsFunction(String name, String identifier,
				FormulaFunctionArgumentDefinition[] argumentDefinitions) {
			super(name, identifier, argumentDefinitions);
		}

		/**
		 * Verifies that the alert name being used is a valid alert name.
		 * 
		 * @param operands
		 *            operands of the function being called
		 * @param env
		 *            FormulaEnvironment in which the function is being used
		 * 
		 * @exception FormulaFunctionCallException
		 *                if the alert name isn't valid
		 */
		private void checkAlertExists(FormulaValueReference operands[],
				FormulaEnvironment env) throws FormulaFunctionCallException {
			// The cast relies on the argument being declared string-typed, so operand 0 is
			// expected to hold a StringValue by the time validation runs.
			String alertName = ((StringValue) operands[0].getFormulaValue())
					.getString();
			// Requires the environment's formula client to be an RFCFormulaClient; any other
			// client type raises ClassCastException rather than the alert error.
			if (!((RFCFormulaClient) env.getFormulaClient())
					.hasAlertWithName(alertName)) {
				// Reports an unknown alert through the message key "AlertDoesntExist" in the
				// FormulaFunctionResources factory, so the formula fails validation instead of
				// evaluating.
				throw new FormulaFunctionCallException(
						"RCIRFC00000002",
						"",
						FormulaFunctionResources.getFactory(),
						"AlertDoesntExist");
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaFunctionDefinition#validate
		 * (com.dranetor.reports.formulas.FormulaValueReference[],
		 * com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public FormulaValueType validate(FormulaValueReference operands[],
				FormulaEnvironment env) throws FormulaFunctionCallException {
			// The existence check runs first, so an unknown name rejects all three functions
			// regardless of their result type.
			checkAlertExists(operands, env);
			// The identifier reference is compared with the alertMessageId constant; only
			// AlertMessage yields a string, while IsAlertEnabled and IsAlertTriggered fall through
			// to a boolean.
			if (getIdentifier() == AlertsFunctionFactory.alertMessageId) {
				return FormulaValueType.string;
			}
			return FormulaValueType.bool;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaFunctionBase#allowCompileTimeEvaluation
		 * (com.dranetor.reports.formulas.FormulaValueReference[],
		 * com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public boolean allowCompileTimeEvaluation(
				FormulaValueReference operands[], FormulaEnvironment env) {
			// Alert state comes from the client at run time, so a call is never folded into a
			// constant while compiling.
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaFunctionDefinition#evaluate
		 * (com.dranetor.reports.formulas.FormulaValueReference[],
		 * com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public FormulaValue evaluate(
				FormulaValueReference operands[], FormulaEnvironment env)
				throws FormulaFunctionCallException {
			RFCFormulaClient client = (RFCFormulaClient) env
					.getFormulaClient();
			// Looks up the client's evaluator keyed by the AlertsFunction class and passes this
			// definition along, so one evaluator serves all three functions and receives which of
			// them was called.
			return client.getFunctionEvaluator(AlertsFunction.class)
					.evaluate(operands, env, this);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments
		 * #formulaMightNeedUpdating(com.dranetor.reports.formulas.FormulaDefinitionBase,
		 * com.dranetor.reports.formulas.FormulaTextUpdater.
		 * FunctionArgumentUpdateContext)
		 */
		public boolean formulaMightNeedUpdating(
				FormulaDefinitionBase fieldOrFunctionBeingCalled,
				FormulaTextUpdater.FunctionArgumentUpdateContext context) {
			// Only report field definitions can make an alert reference stale; functions and other
			// definition kinds return false.
			if (!(fieldOrFunctionBeingCalled instanceof RFCFieldDefinition))
				return false;

			RFCFieldDefinition fieldOrFunction = (RFCFieldDefinition) fieldOrFunctionBeingCalled;
			// A groupable field is the only case reported as possibly needing updates; a
			// non-groupable RFCFieldDefinition gives false.
			if (fieldOrFunction.isGroupable()) {
				return true;
			}

			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments
		 * #getExpressionsToCheckForUpdate(com.dranetor.reports.formulas
		 * .FunctionNode,
		 * com.dranetor.reports.formulas.FormulaTextUpdater
		 * .FunctionArgumentUpdateContext)
		 */
		public List<ExpressionNode> getExpressionsToCheckForUpdate(
				FunctionNode functionNode, FormulaTextUpdater.FunctionArgumentUpdateContext context) {
			// These assertions expect the node to be a call of this same function, matched
			// case-insensitively, with exactly one argument.
			assert functionNode.getName().equalsIgnoreCase(getIdentifier());
			assert functionNode.size() == getArguments().length;

			List<ExpressionNode> expressionToCheckForUpdate = new ArrayList<ExpressionNode>();
			// Only the alert-name expression at position 0 is returned, so the updater inspects
			// that argument and nothing else.
			ExpressionNode nodeForAlertName = functionNode.get(0);
			expressionToCheckForUpdate.add(nodeForAlertName);

			return expressionToCheckForUpdate;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranetor.reports.formulas.FormulaTextUpdater.FunctionArgumentUpdateInfoProvider
	 * #getFunctionArgumentUpdateInfo()
	 */
	public FormulaTextUpdater.FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo() {
		// Returns the same static array that backs getFunctionInstance, so the updater sees
		// exactly the three registered functions.
		return alertFunctions;
	}
}
