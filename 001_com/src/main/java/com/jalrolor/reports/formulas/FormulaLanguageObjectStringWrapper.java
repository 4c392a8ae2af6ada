package com.jalrolor.reports.formulas;

import java.util.Locale;

/**
 * A string wrapper. Used to create simple objects named by strings.
 */
 
public class FormulaLanguageObjectStringWrapper implements FormulaLanguageObject
{
    // members
    private final String name;

    /**
     * The name is kept as given and cannot change afterwards.
     */
    public FormulaLanguageObjectStringWrapper(String name)
    {
        this.name = name;
    }

    /**
     * Gets the name of this object. Simply display it if needed.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the description of this object in the given locale
     */
    public String getDescription(Locale locale)
    {
        // No description is kept, so this always returns an empty string whatever the locale.
        return "";
    }
}
