/*
 * Orders these values by the wrapped columns' descriptions, but treats two as equal only when they
 * wrap the very same column object. The private constructor leaves forField as the way to build
 * one.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Comparator;

/**
 * A CrystalValue that refers to a column rather than holding data. Its type comes from that column.
 */
public class FieldParameterValue extends CrystalValue
{
    private ColumnDefinition field;

    private FieldParameterValue(ColumnDefinition column)
    {
        field = column;
    }

    public static FieldParameterValue forField(ColumnDefinition column)
    {
        return new FieldParameterValue(column);
    }

    public ColumnDefinition getField()
    {
        return field;
    }

    public ValueType getValueType()
    {
        return field.getValueType();
    }

    /**
     * A null column counts as the empty string, so it sorts before any non-empty description. obj
     * must be a FieldParameterValue or the cast fails.
     */
    public int compareByName(Object obj)
    {
        FieldParameterValue other = (FieldParameterValue)obj;
        String left = field != null ? field.getDescription() : "";
        String right = other.field != null ? other.field.getDescription() : "";
        return left.compareTo(right);
    }

    /**
     * The supplied comparator is ignored; ordering is always the plain String comparison of
     * descriptions.
     */
    public int compareTo(Object obj, Comparator comparator)
    {
        return compareByName(obj);
    }

    public boolean equals(Object obj)
    {
        if(obj == null || !obj.getClass().equals(getClass()))
        {
            return false;
        } else
        {
            FieldParameterValue other = (FieldParameterValue)obj;
            return field == other.field;
        }
    }

    public int hashCode()
    {
        return field != null ? field.hashCode() : 0;
    }

    public String toString()
    {
        return field != null ? field.toString() : "";
    }
}
