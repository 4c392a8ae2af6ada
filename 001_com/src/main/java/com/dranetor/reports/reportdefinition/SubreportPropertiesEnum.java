package com.dranetor.reports.reportdefinition;

/**
 * The format properties of a subreport object; each constant carries the value type that
 * getPropertyValueType reports for it.
 */
public enum SubreportPropertiesEnum implements FormatPropertiesEnum
{
    suppressIfBlank(FormatPropertyType.BOOLEAN),
    onDemandName(FormatPropertyType.STRING),
    tabName(FormatPropertyType.STRING);

    private final FormatPropertyType propertyType;

    private SubreportPropertiesEnum(FormatPropertyType propertyType)
    {
        this.propertyType = propertyType;
    }

    @Override
    public FormatPropertyType getType()
    {
        return propertyType;
    }
}
