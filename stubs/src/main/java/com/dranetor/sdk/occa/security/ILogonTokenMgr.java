// Stand-in for ILogonTokenMgr of the CMS security SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.security;

import com.dranetor.sdk.exception.SDKException;

/** Hands out logon tokens of a signed-in session. */
public interface ILogonTokenMgr
{
    String getDefaultToken() throws SDKException;
}
