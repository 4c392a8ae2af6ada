package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;
import com.dranetor.reports.reportdefinition.ObjectRef;

/**
 * Pairs an ObjectRef with a name; a plain Notification rather than a binding, with fields set only
 * by the constructor.
 */
public class LabelledValue extends NotificationSource
{
    // accessors
    public ObjectRef getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }

    // data members
    private ObjectRef value;
    private String name;

    // construction
    public LabelledValue(ObjectRef _value, String _name)
    {
        value = _value;
        name = _name;
    }
}
