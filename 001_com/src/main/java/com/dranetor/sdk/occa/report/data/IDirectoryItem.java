package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Defines an immutable data object for managing a Content server directory item. This
 *  is used for returning results to the user
 * <br> <!-- header end -->
 */
public interface IDirectoryItem extends IClone
{

    // properties

    /**
     * Gets the list of child directory items. This list could be empty if the item
     *  has no children or null if the item's children have not been fetched yet.
     */
    public DirectoryItems getChildren();

    /**
     * Gets whether the children of this item has been fetched.
     */
    public boolean getChildrenFetched();

    /**
     * Gets whether this item is a leaf item, meaning that it has no children.
     */
    public boolean getIsLeaf();

    /**
     * Gets the name of the item.
     */
    public String getName();

    /**
     * Gets a property bag containing whatever information is needed to identify the
     *  directory item. The information in the property bag is dependent on the directory
     *  service.
     */
    public PropertyBag getUID();

    // methods

    /**
     * Sets the directory items children.
     */
    public void setChildren(DirectoryItems value);

    /**
     * Sets the flag specifying whether the item children have been fetched.
     */
    public void setChildrenFetched(boolean value);
}
