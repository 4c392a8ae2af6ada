package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents group name field.
 * <p/>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface IGroupNameField extends IField
{

    /**
     * Returns referenced group object
     */
    public IGroup getGroup();


    /**
     * Sets referenced group object
     */
    public void setGroup(IGroup group);
}
