// Stand-in for IUserInfo of the CMS security SDK (no CMS server is part of this runtime).
package com.dranetor.sdk.occa.security;

import java.util.Locale;
import java.util.TimeZone;

import com.dranetor.sdk.exception.SDKException;

/** The signed-in user of a session. */
public interface IUserInfo
{
    String getUserName() throws SDKException;

    int getUserID() throws SDKException;

    String getAuthenMethod() throws SDKException;

    String getUserDesc() throws SDKException;

    TimeZone getTimeZone() throws SDKException;

    Locale getLocale() throws SDKException;

    boolean isUserDefaultLocale() throws SDKException;

    void setLocale(Locale locale) throws SDKException;
}
