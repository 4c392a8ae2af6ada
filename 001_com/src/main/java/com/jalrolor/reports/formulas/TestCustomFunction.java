package com.jalrolor.reports.formulas;

/**
 * A test customization of formula to provide custom function definition support.
 */
public class TestCustomFunction extends TestFormulaBase implements CustomFunctionDefinition
{
	public TestCustomFunction(FormulaService service, String syntaxText, FormulaInfo.Syntax crystalSyntax)
	{
		super(service, syntaxText, crystalSyntax);
	}


	public String getFormulaForm()
	{
		// A fixed name, returned whatever syntax text the function was built from.
		return "TestCustomFunction";
	}


	public boolean isCustomFunction()
	{
		return true;
	}

}
