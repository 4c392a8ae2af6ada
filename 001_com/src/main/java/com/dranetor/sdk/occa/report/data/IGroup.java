package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * This is the definition of the mutable object that represents group.
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface IGroup extends IClone, IXMLSerializable
{
    // properties

    /**
     * Gets the group condition field.
     */
    public IField getConditionField();

    /**
     * Sets the group condition field.
     */
    public void setConditionField(IField value);

    // methods

    /**
     * Gets the group options.
     */
    public IGroupOptions getOptions();

    /**
     * Sets the group options.
     */
    public void setOptions(IGroupOptions value);

    /**
     * Gets the group sorting options.
     */
    public ISort getSort();

    /**
     * Sets the group sorting options.
     */
    public void setSort(ISort value);

    /**
     * Gets the group's 0 based index among all the groups in the report.
     */
    public int getGroupIndex();

    /**
     * Sets the group's 0 based index among all the groups in the report.
     */
    public void setGroupIndex(int index);
}
