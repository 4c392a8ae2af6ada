/*
 * Maps integer field-type codes to shared FieldType instances and back, as an enum built from int
 * constants. Each code gets one static instance when the class loads. from_int turns a stored code
 * into that instance, and value() returns the code, so from_int(x.value()) gives back x for every
 * listed constant. With assertions off, a code outside 0 to 9 is not rejected: it is wrapped in a
 * new instance that holds the raw code.
 */
package com.dranetor.reports.common.enums;

/**
 * FieldType
 * Pseudo enumeration to specify the type of a field.
 */
public final class FieldType
{
    /**
     * The ten codes run from 0 to 9 with no gaps. from_int maps exactly these numbers, so a new
     * type needs its own code and a matching case.
     */
    public static final int _unknownFieldType = 0;
    public static final int _databaseField = 1;
    public static final int _olapDimensionField = 2;
    public static final int _olapDataField = 3;
    public static final int _olapCrossTabField = 4;
    public static final int _formulaField = 5;
    public static final int _summaryField = 6;
    public static final int _specialVarField = 7;
    public static final int _groupNameField = 8;
    public static final int _parameterField = 9;

    public static final FieldType unknownFieldType = new FieldType(_unknownFieldType);
    public static final FieldType databaseField = new FieldType(_databaseField);
    public static final FieldType olapDimensionField = new FieldType(_olapDimensionField);
    public static final FieldType olapDataField = new FieldType(_olapDataField);
    public static final FieldType olapCrossTabField = new FieldType(_olapCrossTabField);
    public static final FieldType formulaField = new FieldType(_formulaField);
    public static final FieldType summaryField = new FieldType(_summaryField);
    public static final FieldType specialVarField = new FieldType(_specialVarField);
    public static final FieldType groupNameField = new FieldType(_groupNameField);
    public static final FieldType parameterField = new FieldType(_parameterField);

    private int code = _unknownFieldType;

    private FieldType(int code)
    {
        this.code = code;
    }

    public static final FieldType from_int(int intValue)
    {
        switch (intValue)
        {
        case _unknownFieldType:
            return unknownFieldType;
        case _databaseField:
            return databaseField;
        case _olapDimensionField:
            return olapDimensionField;
        case _olapDataField:
            return olapDataField;
        case _olapCrossTabField:
            return olapCrossTabField;
        case _formulaField:
            return formulaField;
        case _summaryField:
            return summaryField;
        case _specialVarField:
            return specialVarField;
        case _groupNameField:
            return groupNameField;
        case _parameterField:
            return parameterField;
        default:
            // With assertions enabled, an unlisted code throws AssertionError here. Otherwise each
            // call returns a distinct new object, so a reference comparison against the constants
            // fails and value() has to be compared instead.
            assert(false);
            return new FieldType(intValue);
        }
    }

    public int value()
    {
        return code;
    }
}
