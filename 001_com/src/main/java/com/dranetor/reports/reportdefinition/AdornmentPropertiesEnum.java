package com.dranetor.reports.reportdefinition;

/**
 * Adornment Property Names
 * This enum lists the types of Adornment properties that we understand.
 * The name may be used by anyone who needs to obtain the value of a property currently set for an Adornment
 */
public enum AdornmentPropertiesEnum implements FormatPropertiesEnum
{
    leftLineStyle(FormatPropertyType.integer),
    rightLineStyle(FormatPropertyType.integer),
    topLineStyle(FormatPropertyType.integer),
    bottomLineStyle(FormatPropertyType.integer),
    tightHorizontal(FormatPropertyType.bool),
    dropShadow(FormatPropertyType.bool),
    foreColour(FormatPropertyType.colour),
    backColour(FormatPropertyType.colour),
    cornerEllipseW(FormatPropertyType.integer),
    cornerEllipseH(FormatPropertyType.integer),
    lineWidth(FormatPropertyType.integer),
    fillStyle(FormatPropertyType.integer),
    drawingType(FormatPropertyType.integer),
    padContentRect(FormatPropertyType.bool),
    /**
     * Each constant's type fixes how its value is stored; changing it changes how existing values
     * are read.
     */
    customizeFlag(FormatPropertyType.integer);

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
