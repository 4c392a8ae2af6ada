package com.dranetor.reports.reportdefinition;

/**
 * Adornment Property Names
 * This enum lists the types of Adornment properties that we understand.
 * The name may be used by anyone who needs to obtain the value of a property currently set for an Adornment
 */
public enum AdornmentPropertiesEnum implements FormatPropertiesEnum
{
    leftLineStyle(FormatPropertyType.INT),
    rightLineStyle(FormatPropertyType.INT),
    topLineStyle(FormatPropertyType.INT),
    bottomLineStyle(FormatPropertyType.INT),
    tightHorizontal(FormatPropertyType.BOOLEAN),
    dropShadow(FormatPropertyType.BOOLEAN),
    foreColour(FormatPropertyType.COLOUR),
    backColour(FormatPropertyType.COLOUR),
    cornerEllipseW(FormatPropertyType.INT),
    cornerEllipseH(FormatPropertyType.INT),
    lineWidth(FormatPropertyType.INT),
    fillStyle(FormatPropertyType.INT),
    drawingType(FormatPropertyType.INT),
    padContentRect(FormatPropertyType.BOOLEAN),
    /**
     * Each constant's type fixes how its value is stored; changing it changes how existing values
     * are read.
     */
    customizeFlag(FormatPropertyType.INT);

    private final FormatPropertyType propertyType;

    /**
     * Constructor declares the name and type of the property
     *
     * @param propType  Defines the type of the property in the Enum
     */
    private AdornmentPropertiesEnum (FormatPropertyType propType)
    {
        propertyType = propType;
    }

    /**
     * Returns the type of the property.
     *
     * @return  FormatPropertyType    The type of the property in the Enum
     */
    public FormatPropertyType getType ()
    {
        return propertyType;
    }
}
