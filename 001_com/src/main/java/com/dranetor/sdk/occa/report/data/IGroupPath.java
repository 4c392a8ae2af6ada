package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * This is the definition of the mutable object that represents group path.
 */
public interface IGroupPath extends java.util.List<Object>, IClone
{

    /**
     * Populates the object from a string representation.
     *
     * @param path string form of the path
     */
    public void fromString(String path);

    /**
     * Gets the qualifier item represented by the 0-based index. This is the field (column)
     * part of the {Group, Field} pair.
     *
     * @param index 0 based index
     * @return qualifier item
     */
    public Object getQualifierItem(int index);

    /**
     * Gets the value object represented by the 0-based index. This is the value part
     * of the {Group, Field} pair.
     *
     * @param index 0 based index
     * @return value item
     */
    public Object getValueItem(int index);

    /**
     * Gets an integer array representation of the group path.
     *
     * @return integer array of the path
     */
    public int[] toIntArray();

    /**
     * Returns a string such as 1:value:1
     *
     * @return string representation of the object
     */
    @Override
    public String toString();

}
