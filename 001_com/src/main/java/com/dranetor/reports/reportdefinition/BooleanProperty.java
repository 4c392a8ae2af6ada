/*
 * Holds a true/false format setting as a BooleanValue, optionally driven by a format formula
 * definition. Every constructor ends in FormatProperty's constructor; those taking a primitive
 * boolean first wrap it with BooleanValue.fromBoolean. The property reports bool as its formula
 * value type, and fromRow gives the property as resolved for one data row.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Format property holding a true/false setting, stored as a BooleanValue.
 */
public class BooleanProperty<T extends Enum & FormatPropertiesEnum> extends FormatProperty<T>
{

    /**
     * With no value given, the property starts as false and has no format formula.
     */
    BooleanProperty(T key)
    {
        this(key, false, null);
    }

    BooleanProperty(T key, boolean value)
    {
        this(key, value, null);
    }

    BooleanProperty(T key, BooleanValue value)
    {
        super(key, value, null);
    }

    BooleanProperty(T key, boolean value, FormatFormulaFieldDefinition ffd)
    {
        super(key, BooleanValue.fromBoolean(value), ffd);
    }

    BooleanProperty(T key, BooleanValue value, FormatFormulaFieldDefinition ffd)
    {
        super(key, value, ffd);
    }

    @Override
    public FormulaValueType getFormulaValueType()
    {
        return FormulaValueType.bool;
    }

    public boolean getBooleanValue()
    {
        // A missing value reads as false.
        BooleanValue bv = (BooleanValue)getValue();
        return bv != null && bv.getBoolean();
    }

    void setBooleanValue(boolean booleanValue)
    {
        setValue((CrystalValue)BooleanValue.fromBoolean(booleanValue));
    }

    /**
     * The result of resolveForRow is cast back to BooleanProperty, so for this class it must
     * return one.
     */
    public BooleanProperty fromRow(IRow row)
        throws FieldFetchException
    {
        return (BooleanProperty)resolveForRow(row);
    }

    @Override
    FormatProperty<T> createEmptyCopy()
    {
        // The copy keeps only the key. Its value is false and it has no format formula.
        return new BooleanProperty<>(getKey());
    }

}
