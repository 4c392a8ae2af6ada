/*
 * Implements a minimal FormulaClient backed by four fixed test fields and one test formula. The
 * constructor writes fixed values for the fields into a context shared by all instances.
 * setFormulaService compiles the formula, which multiplies the currency field by 0.1.
 * createContext then evaluates it and stores the result in that same context before returning it.
 * Field lookups by formula text resolve to these fields or to the formula, and anything else gives
 * null.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;

import java.util.Locale;

/**
 * Provides a simple, trivial formula service and formula client.
 */
public class TestClient implements FormulaClient
{
	private FormulaService formulaService;
	private FormulaVariableManager globalVariableManager = new FormulaVariableManager();

// A few arbitrary field identifiers and definitions.
	private static final String numberFieldText = "{Test.Number}";
	private static final String currencyFieldText = "{Test.Currency}";
	private static final String booleanFieldText = "{Test.Boolean}";
	private static final String stringFieldText = "{Test.String}";
	private static final String formulaFieldText = "{@Test Formula}";
	private static final TestOperandField numberField = new TestOperandField(numberFieldText, FormulaValueType.number);
	private static final TestOperandField currencyField = new TestOperandField(currencyFieldText, FormulaValueType.currency);
	private static final TestOperandField booleanField = new TestOperandField(booleanFieldText, FormulaValueType.bool);
	private static final TestOperandField stringField = new TestOperandField(stringFieldText, FormulaValueType.string);

	private TestFormula formula;

	/**
	 * Static, so every TestClient writes into and returns this one context. Each constructor call
	 * rewrites the same four field values.
	 */
	private static final TestContext context = new TestContext();

	public TestClient()
	{
		context.setValue(numberField, NumberValue.fromLong(1L));
		context.setValue(currencyField, CurrencyValue.fromLong(42L));
		context.setValue(booleanField, BooleanValue.TRUE);
		context.setValue(stringField, StringValue.fromString("Hello, world!"));
	}

	public FormulaService getFormulaService()
	{
		return formulaService;
	}

	public void setFormulaService(FormulaService service)
	{
		// Must be called with a non-null service before createContext can evaluate anything.
		// Passing null skips compilation but keeps any formula built earlier.
		formulaService = service;

		if (formulaService != null)
		{
			// The test formula expression.
			String crystalFormula = currencyFieldText + " * 0.1";

			formula = new TestFormula(formulaService, crystalFormula, FormulaInfo.Syntax.crystalSyntax);
			// Compile failures are ignored here; the formula object is still kept in the field.
			try
			{
				formula.compile(NullFormulaContext.instance);
			}
			catch (FormulaException e) {}
		}
	}

	/**
	 * Get the global variable manager.
	 */
	public FormulaVariableManager getGlobalVariableManager ()
	{
		return globalVariableManager;
	}

	public StringComparisonMethod getStringComparisonMethod()
	{
		return StringComparisonMethod.caseInsensitive;
	}

	public OperandField getFieldByFormulaForm(String fieldName)
	{
		// Uses exact, case-sensitive String.equals matching, even though getStringComparisonMethod
		// reports case-insensitive comparison. The formula branch returns null if
		// setFormulaService has not yet been called with a service.
		if (fieldName.equals(numberFieldText))
			return numberField;
		else
		if (fieldName.equals(currencyFieldText))
			return currencyField;
		else
		if (fieldName.equals(booleanFieldText))
			return booleanField;
		else
		if (fieldName.equals(stringFieldText))
			return stringField;
		else
		if (fieldName.equals(formulaFieldText))
			return formula;

		return null;
	}

	public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name)
	{
		return null;
	}

	public FormulaContext createContext()
	{
		// Evaluate the test formula so its value is available in the context.
		if (formulaService != null)
		{
			try
			{
				// The result is stored with the formula itself as the key, so a later getCurValue
				// for the formula field finds it. An evaluation failure is ignored and leaves any
				// earlier value in place.
				context.setValue(formula, formula.evaluate(context));
			}
			catch (FormulaException e) {}
		}

		return context;
	}

	public Locale getLocale()
	{
		// Follows the JVM's current default locale rather than a fixed one.
		return Locale.getDefault();
	}

}
