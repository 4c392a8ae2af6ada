package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * Use this class to describe arguments of a custom function
 */
public class FormulaArgumentObject implements FormulaLanguageFunctionArgumentObject
{

    // The formula value type of the function argument
    private FormulaValueType formulaValueType = null;

    // The name of the function argument
    private String name = null;

    /**
     * Wraps a FormulaFunctionArgumentDefinition as a
     * FormulaLanguageFunctionArgumentObject; a definition that already is one is
     * returned unchanged. Otherwise the name is the text of its formula value type.
     */
    public static FormulaLanguageFunctionArgumentObject wrapDefinition(FormulaFunctionArgumentDefinition definition)
    {
        // A definition already of the target type is passed through unchanged, keeping its own
        // name and help text.
        if (definition instanceof FormulaLanguageFunctionArgumentObject)
            return (FormulaLanguageFunctionArgumentObject)definition;
        // Otherwise the type's text stands in as the name, so two arguments of one type get the
        // same name.
        return new FormulaArgumentObject(definition.getFormulaValueType().toString(),
                                         definition.getFormulaValueType());
    }

    private FormulaArgumentObject(String name, FormulaValueType formulaValueType)
    {
        this.name = name;
        this.formulaValueType = formulaValueType;
    }

    /**
     * Get the name of the function argument
     * 
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the help text of the argument
     * 
     * @param locale The locale for which the string will be retrieved
     * @return an empty string
     */
    public String getHelpText(Locale locale)
    {
        // Wrapped arguments have no help text and an empty template.
        return ""; //$NON-NLS-1$
    }

    /**
     * Get the FormulaValueType of this argument.
     * 
     * @return the FormulaValueType
     */
    public FormulaValueType getFormulaValueType()
    {
        return formulaValueType;
    }

    /**
     * @param locale the Locale
     * @return the name.
     */
    public String getDisplayName(Locale locale)
    {
        // The name is not localized; every locale gets the same text.
        return getName();
    }

    /**
     * The template to use for inserting this argument into a formula.
     * 
     * @return the template
     */
    public String getTemplate()
    {
        return ""; //$NON-NLS-1$
    }
}
