// Stand-in for IInfoObjects of the CMS info store SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.infostore;

import java.util.List;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

/** A collection of info objects: a query's result or a set of new objects to commit. */
public interface IInfoObjects extends List
{
    /** The number of objects the query matched. */
    int getResultSize();

    /** Adds a new object of the plugin's kind and answers it. */
    IInfoObject add(IPluginInfo pluginInfo) throws SDKException;
}
