/*
 * A numeric format property whose value is held as a NumberValue and reported as a number formula
 * type. Its constructors take a plain double, which is wrapped via NumberValue.fromDouble, or a
 * NumberValue directly, plus an optional format formula definition; the base FormatProperty keeps
 * the value and the formula. getDoubleValue unwraps the value, fetchFrom resolves it for one data
 * row, and createEmptyCopy builds a fresh property with the same key and a 0.0 default.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

public class DoubleProperty<T extends Enum & FormatPropertiesEnum> extends FormatProperty<T>
{

    DoubleProperty(T propertyType)
    {
        // With no value given, the default is 0.0.
        this(propertyType, 0.0D);
    }

    DoubleProperty(T propertyType, double dDefaultValue)
    {
        this(propertyType, dDefaultValue, null);
    }

    DoubleProperty(T propertyType, NumberValue nLinkedToFormulaField)
    {
        // Takes the NumberValue as given, with no format formula attached.
        super(propertyType, nLinkedToFormulaField, null);
    }

    DoubleProperty(T propertyType, double dDefaultValue, FormatFormulaFieldDefinition formatFormulaName)
    {
        super(propertyType, NumberValue.fromDouble(dDefaultValue), formatFormulaName);
    }

    DoubleProperty(T propertyType, NumberValue nLinkedToFormulaField, FormatFormulaFieldDefinition formatFormulaName)
    {
        super(propertyType, nLinkedToFormulaField, formatFormulaName);
    }

    @Override
	public FormulaValueType getFormulaValueType()
    {
        return FormulaValueType.number;
    }

    public double getDoubleValue()
    {
        // A missing value reads as 0.0 rather than failing.
        NumberValue nValue = (NumberValue)getValue();
        return nValue == null ? 0.0D : nValue.getDouble();
    }

    void setDoubleValue(double dValue)
    {
        setValue((CrystalValue)NumberValue.fromDouble(dValue));
    }

    public DoubleProperty fetchFrom(IRow dataRow)
        throws FieldFetchException
    {
        // The cast relies on resolveForRow returning a DoubleProperty for this type.
        return (DoubleProperty)resolveForRow(dataRow);
    }

    @Override
    FormatProperty<T> createEmptyCopy()
    {
        // The copy has the same key and a 0.0 default, and keeps no value or formula from this
        // property.
        return new DoubleProperty<>(getKey());
    }
}
