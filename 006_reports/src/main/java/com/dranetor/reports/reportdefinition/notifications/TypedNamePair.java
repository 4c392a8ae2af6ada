package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;

/**
 * Pairs a parameter field with a name; a plain Notification, not a binding, with fields set only by
 * the constructor.
 */
public class TypedNamePair extends NotificationSource
{
    // accessors
    public ParameterFieldDefinition getValue()
    {

        return value;
    }
    public String getName()
    {
        return name;
    }


    // data members
    private ParameterFieldDefinition    value;
    private String name;


    // construction
    public TypedNamePair(ParameterFieldDefinition _value, String _name)
    {
        value = _value;
        name = _name;
    }
}
