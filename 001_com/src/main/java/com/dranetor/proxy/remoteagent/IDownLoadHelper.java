/*
 * Stores a downloaded stream, passed as a plain Object, by handle type or by name.
 */
package com.dranetor.proxy.remoteagent;

public interface IDownLoadHelper
{
    public void storeDownload(java.lang.Object streamO, java.lang.String handleType);

    public void storeDownloadByName(java.lang.String handleName, java.lang.Object streamO);
}
