/*
 * Plain notification, not a binding, pairing a text object with a name; both are set only by the
 * constructor, so the record does not change after creation.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;
import com.dranetor.reports.reportdefinition.TextObject;

public class ValueNameRecord extends NotificationSource
{
    // accessors
    public TextObject getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }

    // data members
    private TextObject value;
    private String name;

    // construction
    public ValueNameRecord(TextObject _value, String _name)
    {
        value = _value;
        name = _name;
    }
}
