package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents date based group options.
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */

public interface IDateGroupOptions extends IGroupOptions
{

    // methods

    /**
     * Gets the date condition (i.e. period that defines what type of date based
     * group to create.
     * @return DateCondition
     **/
    public DateCondition getDateCondition();

    /**
     * Sets the date condition (i.e. period that defines what type of date based
     * group to create.
     * @param dateCondition {@link DateCondition}
     **/
    public void setDateCondition(DateCondition dateCondition);

}
