package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

/*
 * Stand-in for ISessionMgr of the enterprise platform SDK: signs in to an enterprise server and
 * resumes its sessions. Only the members the project calls.
 */
public interface ISessionMgr
{
    IEnterpriseSession logon(String userName, String password, String cmsName, String authType) throws SDKException;

    IEnterpriseSession logonWithToken(String logonToken) throws SDKException;

    IEnterpriseSession getSession(String serializedSession) throws SDKException;
}
