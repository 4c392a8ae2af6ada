package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines a mutable data object for managing hierarchical grouping options for group definition.
 * <br> <!-- header end -->
 */
public interface IHierarchicalOptions extends IClone
{

    // properties

    /**
     * Gets the field that identifies the parent record of each record in a hierarchical
     *  relationship.
     */
    public IField getParentIDField();

    /**
     * Sets the field that identifies the parent record of each record in a hierarchical
     *  relationship.
     */
    public void setParentIDField(IField value);

    /**
     * [This property is not applicable to the majority of interfaces and is present
     * only for compatibility with existing products or standards] Gets the number of spaces
     *  with which to indent each hierarchical grouping level. Default is 4.
     */
    public int getGroupIndent();

    /**
     * Sets the number of spaces with which to indent each hierarchical grouping level.
     * Default is 4.
     */
    public void setGroupIndent(int value);
}
