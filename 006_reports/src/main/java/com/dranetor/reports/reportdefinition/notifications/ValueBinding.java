package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.FormatSettings;

/**
 * Owned binding carrying a FormatSettings value; owner and value are both set only by the
 * constructor.
 */
public class ValueBinding extends ColourTextCommandHelper
{
    public FormatSettings getValue()
    {
      return value;
    }

    // data members
    private FormatSettings value;

    // construction
    public ValueBinding(ConnectionTarget _owner, FormatSettings _value)
    {
        super(_owner);
        value = _value;
    }
}
