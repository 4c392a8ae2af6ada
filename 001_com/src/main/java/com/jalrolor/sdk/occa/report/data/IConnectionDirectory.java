/*
 * Declares a cloneable directory with a name, a remote ID and a collection of root items, each
 * readable and writable.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IConnectionDirectory extends IClone {

    String getName();

    String getRemoteID();

    DirectoryItems getRoots();

    void setName(String sName);

    void setRemoteID(String sRemoteID);

    void setRoots(DirectoryItems roots);

}
