// Stand-in for IFiles of the CMS info store SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;

/** The files of an info object; get(int) answers an IRemoteFile. */
public interface IFiles
{
    int size();

    Object get(int index);

    void addFile(byte[] buffer, String filePath, String fileName, String host, String mimeType) throws SDKException;

    void addUniqueFile(byte[] buffer, String filePath, String fileName, String mimeType) throws SDKException;

    void replace(int index, byte[] buffer, String filePath, String fileName, String host, String mimeType)
        throws SDKException;

    void replaceUnique(int index, byte[] buffer, String filePath, String fileName, String mimeType)
        throws SDKException;

    void addFile(String filePath, String fileName, String mimeType, String config, String host, boolean buildFile)
        throws SDKException;

    void addUniqueFile(String filePath, String fileName, String mimeType, String host, boolean buildFile)
        throws SDKException;

    void replace(int index, String filePath, String fileName, String mimeType, String config, String host,
        boolean buildFile) throws SDKException;

    void replaceUnique(int index, String filePath, String fileName, String mimeType, String host,
        boolean buildFile) throws SDKException;
}
