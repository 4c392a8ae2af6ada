package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;

/**
 * Plain Notification, not a binding, pairing a formula field with a name; both are set only by the
 * constructor.
 */
public class ValueNamePair extends NotificationSource
{
    // accessors
    public FormulaFieldDefinition getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }

    // data members
    private FormulaFieldDefinition value;
    private String name;

    // construction
    public ValueNamePair(FormulaFieldDefinition _value, String _name)
    {
        value = _value;
        name = _name;
    }
}
