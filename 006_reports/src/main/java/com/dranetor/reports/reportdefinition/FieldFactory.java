/*
 * Wraps one SpecialVarType value as an Expression; instances come only from of(), and createHandle
 * always returns TYPE_3.
 */
package com.dranetor.reports.reportdefinition;

public class FieldFactory extends Expression
{

    private final SpecialVarType wrappedValue;

    private FieldFactory(SpecialVarType value)
    {
        wrappedValue = value;
    }

    public static FieldFactory of(SpecialVarType value)
    {
        return new FieldFactory(value);
    }

    public SpecialVarType getWrappedValue()
    {
        return wrappedValue;
    }

    CommandKind createHandle()
    {
        return CommandKind.TYPE_3;
    }
}
