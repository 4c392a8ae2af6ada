// Stand-in for IInfoObject of the CMS info store SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.IProperties;

/** One object of the CMS info store. */
public interface IInfoObject
{
    int getID();

    String getCUID() throws SDKException;

    String getRUID();

    String getTitle();

    void setTitle(String title);

    String getDescription();

    void setDescription(String description);

    int getParentID();

    void setParentID(int parentId);

    String getKind() throws SDKException;

    String getProgID() throws SDKException;

    IProperties properties();

    IFiles getFiles() throws SDKException;

    void save() throws SDKException;
}
