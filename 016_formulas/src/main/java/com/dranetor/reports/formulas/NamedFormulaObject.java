/*
 * Minimal FormulaLanguageObject carrying only the name given at construction and an empty help
 * text for every locale.
 */
package com.dranetor.reports.formulas;

import java.util.Locale;

public class NamedFormulaObject implements FormulaLanguageObject
{
    private final String name;

    public NamedFormulaObject(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    public String getHelpText(Locale locale)
    {
        return ""; //$NON-NLS-1$
    }

}
