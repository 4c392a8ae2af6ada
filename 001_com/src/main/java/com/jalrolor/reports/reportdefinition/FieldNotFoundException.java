package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * A report definition exception for a field that a name, table or condition refers to but the
 * field manager does not hold; the optional argument is the name that was looked for.
 */
public class FieldNotFoundException extends ReportDefinitionException
{
    public FieldNotFoundException(CrystalResourcesFactory factory, String key)
    {
        super(factory, key);
    }

    public FieldNotFoundException(CrystalResourcesFactory factory, String key, Object name)
    {
        super(factory, key, name);
    }
}
