package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines a mutable object for managing the XML nodes used to store data in an hierarchical
 *  Totaller object.
 * <br> <!-- header end -->
 */
public interface ITotallerNode extends IClone
{

    // properties

    /**
     * Gets the children of this node.
     */
    public TotallerNodes getChildren();

    /**
     * Sets the children of this node.
     */
    public void setChildren(TotallerNodes value);

    /**
     * Gets the internal record key of the first record in the child records.
     */
    public int getFirstRecordKey();

    /**
     * Sets the internal record key of the first record in the child records.
     */
    public void setFirstRecordKey(int value);

    /**
     * Gets the group path. This is a concatenation of values that uniquely identifies
     * this group relative to other groups.
     */
    public IGroupPath getGroupPath();

    /**
     * Sets the group path. This is a concatenation of values that uniquely identifies
     *  this group relative to other groups.
     */
    public void setGroupPath(IGroupPath value);

    /**
     * Gets the name of this node. This is the name of the node as defined in the group
     *  condition field.
     */
    public String getName();

    /**
     * Sets the name of this node. This is the name of the node as defined in the group
     * condition field.
     */
    public void setName(String value);

    /**
     * Gets the options used to create came of the totaller.
     */
    public TotallerNodeOptions getOptions();

    /**
     * Sets the options used to create came of the totaller.
     */
    public void setOptions(TotallerNodeOptions value);

    /**
     * Gets the number of records in the child records.
     */
    public int getRecordCount();

    /**
     * Sets the number of records in the child records.
     */
    public void setRecordCount(int value);
}
