package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKServerException;

/*
 * Stand-in for CrystalEnterprise of the enterprise platform SDK, the entry point to an enterprise
 * server's sign-in and session services. No enterprise server is part of this runtime, so the
 * session manager handed out here signs nobody in: every logon and every session lookup ends in
 * SDKServerException, which callers handle as a failed logon.
 */
public final class CrystalEnterprise
{
    private static final ISessionMgr SESSION_MGR = new ISessionMgr()
    {
        public IEnterpriseSession logon(String userName, String password, String cmsName, String authType)
            throws SDKException
        {
            throw noServer();
        }

        public IEnterpriseSession logonWithToken(String logonToken) throws SDKException
        {
            throw noServer();
        }

        public IEnterpriseSession getSession(String serializedSession) throws SDKException
        {
            throw noServer();
        }
    };

    private CrystalEnterprise()
    {
    }

    public static ISessionMgr getSessionMgr() throws SDKException
    {
        return SESSION_MGR;
    }

    private static SDKServerException noServer()
    {
        return new SDKServerException("No enterprise server is available to this runtime");
    }
}
