package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * This is the definition of the mutable object that represents all the sort information.
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface ISort extends IClone
{
    // properties

    /**
     * Gets the sorting direction.
     */
    public SortDirection getDirection();

    /**
     * Gets the field to sort on.
     */
    public IField getSortField();

    /**
     * Sets the sorting direction.
     */
    public void setDirection(SortDirection direction);

    /**
     * Sets the field to sort on.
     */
    public void setSortField(IField field);
}
