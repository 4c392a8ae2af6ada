package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;

// a named field (arbitrary string name)
// (for binding another field to the named field)

public class NamedValue extends NotificationSource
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
    public NamedValue(FormulaFieldDefinition _value, String _name)
    {
        // Extends Notification directly rather than BaseBinding, so it does not get the isBinding
        // flag; value and name are stored unchecked.
        value = _value;
        name = _name;
    }
}
