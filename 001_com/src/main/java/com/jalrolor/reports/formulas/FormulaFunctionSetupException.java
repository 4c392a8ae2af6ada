/*
 * Exception for failures while a formula function is being set up. Besides the base exception's
 * resource key and arguments, it may carry the FormulaFunctionDefinition involved, and when that
 * is present it adds the definition's text to the localized message.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * A formula function exception that occurs during the setup or configuration of the
 * formula function.
 */
public class FormulaFunctionSetupException extends CrystalException
{
	/**
	 * May be null; every constructor takes it as its last argument, and getLocalizedMessage then
	 * falls back to the plain base message.
	 */
	final FormulaFunctionDefinition definition;

	public FormulaFunctionSetupException(CrystalResourcesFactory resourcesFactory, String resourceKey, FormulaFunctionDefinition definition)
	{
		super(resourcesFactory, resourceKey);
		this.definition = definition;
	}

	public FormulaFunctionSetupException(CrystalResourcesFactory resourcesFactory, String resourceKey, Object resourceArgument, FormulaFunctionDefinition definition)
	{
		super(resourcesFactory, resourceKey, resourceArgument);
		this.definition = definition;
	}

	public FormulaFunctionSetupException(CrystalResourcesFactory resourcesFactory, String resourceKey, Throwable throwable, FormulaFunctionDefinition definition)
	{
		super(resourcesFactory, resourceKey, throwable);
		this.definition = definition;
	}

	public FormulaFunctionSetupException(CrystalResourcesFactory resourcesFactory, String resourceKey, Object resourceArgument, Throwable throwable, FormulaFunctionDefinition definition)
	{
		super(resourcesFactory, resourceKey, resourceArgument, throwable);
		this.definition = definition;
	}

	public FormulaFunctionSetupException(CrystalException crystalException, FormulaFunctionDefinition definition)
	{
		super(crystalException);
		this.definition = definition;
	}

	public String getLocalizedMessage(Locale locale)
	{
		String message = super.getLocalizedMessage(locale);
		// With a definition, the base message and the definition's string form are passed as the
		// two arguments of the "FormulaFunctionSetupException" resource from FormulaResources, and
		// that result is returned.
		if (definition == null)
			return message;
		return formatMessage(locale, FormulaResources.getResourcesFactory(), "FormulaFunctionSetupException", new String[] {
			message,
			FormulaFunctionDefinitionBase.toString(definition)});
	}
}
