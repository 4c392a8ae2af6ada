/*
 * Singleton FunctionEvaluatorProvider that maps five advanced formula function classes to their
 * evaluator singletons. The map is filled once, in a static block, when the class initializes.
 * getEvaluator then looks up the requested class directly. A class that was never registered,
 * including a subclass of a registered one, yields null.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.AdvancedFormulaFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.alerts.AlertsFunctionEvaluator;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.documentproperty.GroupingLevelFunctionsEvaluator;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.formatting.DefaultAttributeFunctionEvaluator;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.string.ToTextFunctionsEvaluator;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.string.ToWordsFunctionsEvaluator;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.FunctionEvaluatorProvider;
import com.priterio.reportformulacomponent.formulafunctions.alerts.AlertsFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.documentproperty.GroupingLevelFunctions;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DefaultAttributeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.string.ToTextFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.string.ToWordsFunctionFactory;

import java.util.HashMap;
import java.util.Map;

public class ReportFunctionEvaluatorProvider implements FunctionEvaluatorProvider
{
	private ReportFunctionEvaluatorProvider()
	{
 		super();
	}

	/**
	 * Created eagerly; the private constructor does not touch the evaluator map, so building the
	 * instance before the map is filled is harmless.
	 */
	private static ReportFunctionEvaluatorProvider instance = new ReportFunctionEvaluatorProvider();

	public static ReportFunctionEvaluatorProvider getInstance()
	{
 		return instance;
	}

	// Function evaluators keyed on the class of the function they evaluate.
	private static final Map<Class<? extends AdvancedFormulaFunction>, FunctionEvaluator> evaluators = new HashMap<Class<? extends AdvancedFormulaFunction>, FunctionEvaluator>();

	/**
	 * Each put pairs a function class with the evaluator for that same class, which is what makes
	 * the unchecked cast in getEvaluator hold; registering the same class twice would keep only
	 * the later evaluator.
	 */
	static
	{
 		evaluators.put(ToTextFunctionFactory.ToTextFunctions.class, ToTextFunctionsEvaluator.getInstance());
		evaluators.put(ToWordsFunctionFactory.ToWordsFunctions.class, ToWordsFunctionsEvaluator.getInstance());
		evaluators.put(AlertsFunctionFactory.AlertsFunction.class, AlertsFunctionEvaluator.getInstance());
		evaluators.put(GroupingLevelFunctions.class, GroupingLevelFunctionsEvaluator.getInstance());
		evaluators.put(DefaultAttributeFunctionFactory.DefaultAttributeFunction.class, DefaultAttributeFunctionEvaluator.getInstance());
	}

	@Override
	public <T extends AdvancedFormulaFunction> FunctionEvaluator<T> getEvaluator(Class<T> var_functionClass)
	{
 		// HashMap lookup by Class equality, so only the exact registered class matches; callers
 		// must handle a null evaluator.
 		return (FunctionEvaluator<T>) evaluators.get(var_functionClass);
	}
}
