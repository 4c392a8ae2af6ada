package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.StringValue;

/**
 * String property used by ReportPartBookmark for its values. A copy keeps this class, so a
 * bookmark value resolved for a row is still a bookmark property.
 */
public class ReportPartBookmarkProperty<T extends Enum & FormatPropertiesEnum> extends StringProperty<T>
{
    ReportPartBookmarkProperty(T key)
    {
        super(key);
    }

    ReportPartBookmarkProperty(T key, String val)
    {
        super(key, val);
    }

    ReportPartBookmarkProperty(T key, StringValue val)
    {
        super(key, val);
    }

    @Override
    FormatProperty<T> createEmptyCopy()
    {
        return new ReportPartBookmarkProperty<T>(getKey());
    }
}
