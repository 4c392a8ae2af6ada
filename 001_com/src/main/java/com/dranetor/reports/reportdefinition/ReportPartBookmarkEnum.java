package com.dranetor.reports.reportdefinition;

/**
 * The properties of a report part bookmark (ReportPartBookmark): all three are strings, in the
 * order the bookmark record stores them.
 */
public enum ReportPartBookmarkEnum implements FormatPropertiesEnum
{
    reportURI(FormatPropertyType.STRING),
    objectName(FormatPropertyType.STRING),
    dataContext(FormatPropertyType.STRING);

    private final FormatPropertyType propertyType;

    private ReportPartBookmarkEnum(FormatPropertyType propertyType)
    {
        this.propertyType = propertyType;
    }

    @Override
    public FormatPropertyType getType()
    {
        return propertyType;
    }
}
