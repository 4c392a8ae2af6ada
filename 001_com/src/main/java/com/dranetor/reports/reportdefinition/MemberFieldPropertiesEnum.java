package com.dranetor.reports.reportdefinition;

/**
 * Defines the properties of a field object that shows a member of a hierarchy (a dimension
 * member), next to the value-type specific field properties.
 */
public enum MemberFieldPropertiesEnum implements FormatPropertiesEnum
{
    /**
     * How the member is displayed, stored as an integer.
     */
    displayType(FormatPropertyType.INT);

    private final FormatPropertyType type;

    MemberFieldPropertiesEnum(final FormatPropertyType type)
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
