/*
 * Plain notification, not a binding, pairing an SQL expression field definition with a name. Both
 * come from the constructor and no setters exist, so the pair is fixed once created.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;

public class LabelledValue extends NotificationSource
{
    // accessors
    public SQLExpressionFieldDefinition getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }

    // data members
    private SQLExpressionFieldDefinition value;
    private String name;

    // construction
    public LabelledValue(SQLExpressionFieldDefinition _value, String _name)
    {
        value = _value;
        name = _name;
    }
}
