package com.dranetor.reports.reportdefinition;

/**
 * Contains the properties of a Date, Date/Time or Time field (the date-time order and the separator).
 */
public enum DateTimeFieldPropertiesEnum implements FormatPropertiesEnum {
    /**
     * The type tells FormatProperties how each value is stored: the order as an int, the separator
     * as a string.
     */
    dateTimeOrder(FormatPropertyType.INT),
    separator(FormatPropertyType.STRING);

    private final FormatPropertyType type;

    private DateTimeFieldPropertiesEnum(FormatPropertyType type) {
        this.type = type;
    }

    @Override
    public FormatPropertyType getType() {
        return type;
    }
}
