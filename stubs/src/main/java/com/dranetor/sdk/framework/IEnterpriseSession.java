package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.security.ILogonTokenMgr;
import com.dranetor.sdk.occa.security.IUserInfo;

/*
 * Stand-in for IEnterpriseSession of the enterprise platform SDK: a signed-in session on an
 * enterprise server. Only the members the project calls.
 */
public interface IEnterpriseSession
{
    /** The session in the text form another process can resume it from. */
    String getSerializedSession() throws SDKException;

    /** The name of the CMS the session is signed in to. */
    String getCMSName();

    /** The version of the enterprise server. */
    int getEnterpriseVersion() throws SDKException;

    ILogonTokenMgr getLogonTokenMgr() throws SDKException;

    IUserInfo getUserInfo() throws SDKException;

    /** A named service of the server (e.g. "InfoStore"). */
    Object getService(String name) throws SDKException;

    void logoff();
}
