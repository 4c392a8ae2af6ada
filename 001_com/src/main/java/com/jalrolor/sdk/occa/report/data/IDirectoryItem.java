/*
 * Declares a cloneable tree node with a name, a property-bag UID, a leaf flag, and writable
 * children together with a flag saying whether they were fetched.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

public interface IDirectoryItem extends IClone {

    DirectoryItems getChildren();

    boolean getChildrenFetched();

    boolean getIsLeaf();

    String getName();

    PropertyBag getUID();

    void setChildren(DirectoryItems children);

    void setChildrenFetched(boolean bFetched);

}
