package com.dranetor.reports.exporters.excel.libs.escher;

/**
 * Escher shape types, stored in the instance field of a shape record's header.
 */
public enum MSOShapeType
{
    /** A shape without a preset geometry (groups). */
    NOT_PRIMITIVE(0),
    /** The patriarch shape of a drawing: the root group, written as a shape without preset geometry. */
    PATRIARCH(0),
    /** Picture frame. */
    msoPictureFrame(75),
    /** Text box; its client anchor is written as move-only (flag 2). */
    MOVE_ONLY_TYPE(202);

    private final int value;

    private MSOShapeType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * @param value a shape type value
     * @return the first type with that value, or null if none has it
     */
    public static MSOShapeType fromValue(int value)
    {
        for (MSOShapeType type : values())
        {
            if (type.value == value)
                return type;
        }
        return null;
    }
}
