// Stand-in for IRemoteFile of the CMS info store SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.infostore;

import java.io.InputStream;
import java.io.OutputStream;

import com.dranetor.sdk.exception.SDKException;

/** A file an info object keeps on the CMS file servers. */
public interface IRemoteFile
{
    long getSize() throws SDKException;

    boolean download(byte[] buffer) throws SDKException;

    boolean download(OutputStream stream) throws SDKException;

    boolean download(String fileName) throws SDKException;

    InputStream getInputStream() throws SDKException;

    void commit() throws SDKException;
}
