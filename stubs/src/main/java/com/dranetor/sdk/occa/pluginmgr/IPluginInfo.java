// Stand-in for IPluginInfo of the CMS plugin manager (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.pluginmgr;

/** Describes one kind of info object the CMS knows (its plugin). */
public interface IPluginInfo
{
    String getProgID();
}
