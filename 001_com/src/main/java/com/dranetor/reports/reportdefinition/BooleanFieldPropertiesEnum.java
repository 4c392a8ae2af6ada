/*
 * Lists the properties a BooleanFieldProperties holds; each constant carries the
 * FormatPropertyType that getPropertyValueType returns for it.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Defines the properties stored in {@link BooleanFieldProperties}.
 */
public enum BooleanFieldPropertiesEnum implements FormatPropertiesEnum
{
    /**
     * Stored as an INT holding a BooleanOutputType's intValue, which BooleanFieldProperties
     * converts back with fromInt.
     */
    outputType(FormatPropertyType.INT);
    
    private final FormatPropertyType type;
    
    /**
     * Constructor.
     */
    BooleanFieldPropertiesEnum(final FormatPropertyType type)
    {
        this.type = type;
    }
    
    /**
     * {@inheritDoc}
     */
    public FormatPropertyType getType()
    {
        return this.type;
    }
    
}
