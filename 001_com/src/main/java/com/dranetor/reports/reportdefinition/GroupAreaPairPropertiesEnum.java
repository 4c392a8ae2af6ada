/*
 * Lists the format property keys for a group area pair, each paired with the value type it
 * carries.
 */
package com.dranetor.reports.reportdefinition;

public enum GroupAreaPairPropertiesEnum implements FormatPropertiesEnum
{
    /**
     * An integer property, read with getIntValue and written with setInt.
     */
    newPageAfterNGroups(FormatPropertyType.INT);

    private final FormatPropertyType propertyType;
    
    private GroupAreaPairPropertiesEnum(FormatPropertyType propertyType)
    {
        this.propertyType = propertyType;
    }
    
    @Override
    public FormatPropertyType getType()
    {
        return propertyType;
    }
}
