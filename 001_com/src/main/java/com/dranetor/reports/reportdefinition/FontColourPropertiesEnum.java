/*
 * Lists the font and colour properties that FontColourProperties stores, each tagged with the
 * FormatPropertyType that getType reports.
 */
package com.dranetor.reports.reportdefinition;

public enum FontColourPropertiesEnum implements FormatPropertiesEnum
{
    fontName(FormatPropertyType.STRING),
    /**
     * Holds the size in twips divided by 20, so 200 twips is stored as 10.0.
     */
    size(FormatPropertyType.DOUBLE),
    style(FormatPropertyType.INT),
    weight(FormatPropertyType.INT),
    posture(FormatPropertyType.DOUBLE),
    underline(FormatPropertyType.BOOLEAN),
    strikeOut(FormatPropertyType.BOOLEAN),
    colour(FormatPropertyType.COLOUR);
    

    private final FormatPropertyType formatType;

    FontColourPropertiesEnum (FormatPropertyType formatType)
    {
        this.formatType = formatType;
    }

    @Override
    public FormatPropertyType getType()
    {
        return formatType;
    }
}
