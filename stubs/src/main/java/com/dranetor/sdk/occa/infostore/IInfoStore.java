// Stand-in for IInfoStore of the CMS info store SDK, the CMS server's object store (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;

/** The CMS object store: queries, new object collections and commits. */
public interface IInfoStore
{
    IInfoObjects query(String query) throws SDKException;

    IPluginMgr getPluginMgr() throws SDKException;

    IInfoObjects newInfoObjectCollection();

    void commit(IInfoObjects objects) throws SDKException;
}
