/*
 * Keys for string-field formatting properties, each tagged with its value type. All nine constants
 * are INT, including the three enum-valued ones, which StringFieldProperties stores as their int
 * codes.
 */
package com.dranetor.reports.reportdefinition;

public enum StringFieldPropertiesEnum implements FormatPropertiesEnum
{
    firstLineIndent(FormatPropertyType.INT),
    leftIndent(FormatPropertyType.INT),
    rightIndent(FormatPropertyType.INT),
    lineSpacing(FormatPropertyType.INT),
    lineSpacingType(FormatPropertyType.INT),
    characterSpacing(FormatPropertyType.INT),
    maxNLines(FormatPropertyType.INT),
    textInterpretation(FormatPropertyType.INT),
    readingOrder(FormatPropertyType.INT);

    private final FormatPropertyType propertyType;

    StringFieldPropertiesEnum(FormatPropertyType propertyType)
    {
        this.propertyType = propertyType;
    }

    @Override
    public FormatPropertyType getType()
    {
        return propertyType;
    }

}
