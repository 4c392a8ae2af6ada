/*
 * Owned binding that adds a field properties value to the owner from ColourTextCommandHelper; both
 * are set through the constructor and read through getters.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.FieldProperties;

public class ValueBinding extends ColourTextCommandHelper
{
    public FieldProperties getValue()
    {
      return value;
    }

    // data members
    private FieldProperties value;

    // construction
    public ValueBinding(ReportObject _owner, FieldProperties _value)
    {
        super(_owner);
        value = _value;
    }
}
