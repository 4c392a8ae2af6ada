package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Raised when a field that a report or a command names is not in the report's field manager or
 * data foundation.
 */
public class FieldNotFoundException extends ReportDefinitionException
{
    public FieldNotFoundException(String detailedMessage, String parameter, CrystalResourcesFactory factory, String key)
    {
        super(detailedMessage, parameter, factory, key);
    }

    public FieldNotFoundException(String detailedMessage, String parameter, CrystalResourcesFactory factory, String key, Object detailedParameter)
    {
        super(detailedMessage, parameter, factory, key, detailedParameter);
    }
}
