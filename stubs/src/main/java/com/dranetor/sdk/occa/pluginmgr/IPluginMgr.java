// Stand-in for IPluginMgr of the CMS plugin manager (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.pluginmgr;

import com.dranetor.sdk.exception.SDKException;

/** Looks up the plugins (object kinds) of the CMS. */
public interface IPluginMgr
{
    IPluginInfo getPluginInfo(String progId) throws SDKException;
}
