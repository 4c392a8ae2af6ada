/*
 * Immutable string-valued Expression, built only through the factory of, whose createHandle always
 * returns CommandKind.TYPE_10.
 */
package com.dranetor.reports.reportdefinition;

public class ReportTextValue extends Expression
{

    private final String value;

    private ReportTextValue(String value)
    {
        this.value = value;
    }

    static ReportTextValue of(String s)
    {
        return new ReportTextValue(s);
    }

    public String getValue()
    {
        return value;
    }

    CommandKind createHandle()
    {
        return CommandKind.TYPE_10;
    }
}
