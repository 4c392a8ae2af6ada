/*
 * Represents a formula boolean through two shared instances, TRUE and FALSE, and converts them to
 * number or currency one or zero.
 */
package com.dranetor.reports.common.value;

/**
 * A boolean formula value.
 */
public final class BooleanValue extends FormulaValue implements java.lang.Comparable
{
    public static final BooleanValue FALSE = new BooleanValue(false);
    public static final BooleanValue TRUE = new BooleanValue(true);

    private final boolean value;

    /**
     * Private, so fromBoolean and the two constants are the only source of instances.
     */
    private BooleanValue(boolean value)
    {
        this.value = value;
    }

    public static BooleanValue fromBoolean(boolean value)
    {
        // Always returns one of the two constants, so no new instance is ever created.
        return value ? TRUE : FALSE;
    }

    public boolean getBoolean()
    {
        return value;
    }

    public ValueType getValueType()
    {
        return ValueType.BOOLEAN;
    }

    public FormulaValue coerceToNumber()
    {
        return this.value ? NumberValue.one : NumberValue.zero;
    }

    public FormulaValue coerceToCurrency()
    {
        return this.value ? CurrencyValue.one : CurrencyValue.zero;
    }

    public FormulaValue coerceToBoolean()
    {
        // Coercing to itself (trivial)
        return this;
    }

    public int hashCode()
    {
        // 1231 and 1237 are the values specified by the Java API doc
        // for Boolean.hashCode()
        return value ? 1231 : 1237;
    }

    public boolean equals(Object o)
    {
        // Only another BooleanValue can be equal; values then match through compareTo returning 0.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        return this.compareTo(o) == 0;
    }

    public int compareTo(Object o, java.util.Comparator c)
    {
        // The comparator is ignored; booleans always use their own ordering.
        return compareTo(o);
    }

    public int compareTo(Object o)
    {
        // A non-BooleanValue argument throws ClassCastException.
        return ComparableValue.compareBooleans(this.value, ((BooleanValue)o).value);
    }

    public String toString()
    {
        return this.value ? "b(true)" : "b(false)";
    }
}
