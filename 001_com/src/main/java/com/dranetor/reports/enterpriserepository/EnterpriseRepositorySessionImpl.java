/*
 * Wraps a live SDK enterprise session for the repository layer. Construction first looks up the
 * InfoStore service and keeps a query helper over it, then builds a LazyCmsInfo that calls back
 * into this object's package-private getters to fill its caches. Those getters and getToken check
 * that the wrapped session is still attached, throwing an InvalidEnterpriseSession error if it is
 * not, and turn each SDKException into an EnterpriseException with its own resource key. User
 * details come from one IUserInfo that is fetched on first use and kept until logoff. logoff ends
 * the SDK session, releases the LazyCmsInfo and drops its references, after which isValid reports
 * false.
 */
package com.dranetor.reports.enterpriserepository;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.security.ILogonTokenMgr;
import com.dranetor.sdk.occa.security.IUserInfo;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class EnterpriseRepositorySessionImpl implements IEnterpriseRepositorySession
{

    /**
     * Uses the same category name as LazyCmsInfo, so both classes write to one logger.
     */
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.enterpriserepository");
    /**
     * Null until attachSession succeeds and again after logoff; the getters treat null as an
     * invalid session.
     */
    private IEnterpriseSession session = null;
    private LazyCmsInfo cmsInfo = null;
    /**
     * Filled by getUserInfo on first use and cleared only by logoff.
     */
    private IUserInfo userInfo = null;
    private InfoStoreQueries infoStore = null;

    /**
     * attachSession must run before LazyCmsInfo is built, because LazyCmsInfo's constructor
     * asserts isValid(), which is true only once session is non-null. If the InfoStore lookup
     * fails, the exception escapes and no object is created.
     */
    EnterpriseRepositorySessionImpl(IEnterpriseSession newSession) throws EnterpriseException
    {
        if (newSession == null)
        {
            throw new IllegalArgumentException();
        }
        attachSession(newSession);
        cmsInfo = new LazyCmsInfo(this);
    }

    /**
     * Seeds LazyCmsInfo with the given user, CMS and authentication type, so its getters for those
     * values answer from cache without calling the server.
     */
    EnterpriseRepositorySessionImpl(IEnterpriseSession newSession, String user, String password, String cms, String authType) throws EnterpriseException
    {
        if (newSession == null)
        {
            throw new IllegalArgumentException();
        }
        attachSession(newSession);
        cmsInfo = new LazyCmsInfo(this, user, password, cms, authType);
    }

    /**
     * Hands the token to LazyCmsInfo, which stores it as its logon token.
     */
    EnterpriseRepositorySessionImpl(IEnterpriseSession newSession, String logonToken) throws EnterpriseException
    {
        if (newSession == null)
        {
            throw new IllegalArgumentException();
        }
        attachSession(newSession);
        cmsInfo = new LazyCmsInfo(this, logonToken);
    }

    @Override
    public ICMSInfo getCmsInfo()
    {
        return cmsInfo;
    }

    @Override
    public String getToken() throws EnterpriseException
    {
        if (session == null)
        {
            throw new EnterpriseException("RCICRC99999999", "EnterpriseRepositorySession does not contain a valid IEnterpriseSession", EnterpriseRepositoryResources.getFactory(), "InvalidEnterpriseSession");
        }
        try
        {
            return session.getSerializedSession();
        }
        catch (SDKException e)
        {
            logger.error("Unable to serialize current session");
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToSerializeSession", e);
        }
    }

    @Override
    public void logoff()
    {
        if (session == null)
        {
            return;
        }
        try
        {
            session.logoff();
        }
        catch (Exception ignore)
        {
        }
        // Released before the fields are nulled, so LazyCmsInfo drops its cached values and its
        // reference back to this session.
        cmsInfo.release();
        session = null;
        infoStore = null;
        cmsInfo = null;
        userInfo = null;
    }

    /**
     * Returns null instead of throwing when the SDK has no logon token manager to give.
     */
    String getLogonToken() throws EnterpriseException
    {
        if (session == null)
        {
            throw new EnterpriseException("RCICRC99999999", "EnterpriseRepositorySession does not contain a valid IEnterpriseSession", EnterpriseRepositoryResources.getFactory(), "InvalidEnterpriseSession");
        }
        String s = null;
        try
        {
            ILogonTokenMgr logontokenmgr = session.getLogonTokenMgr();
            if (logontokenmgr != null)
            {
                s = logontokenmgr.getDefaultToken();
            }
        }
        catch (SDKException sdkexception)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetLogonToken", sdkexception);
        }
        return s;
    }

    String getCmsName() throws EnterpriseException
    {
        if (session == null)
        {
            throw new EnterpriseException("RCICRC99999999", "EnterpriseRepositorySession does not contain a valid IEnterpriseSession", EnterpriseRepositoryResources.getFactory(), "InvalidEnterpriseSession");
        }
        // Passed straight through, with no exception translation around the SDK call.
        return session.getCMSName();
    }

    int getEnterpriseVersion() throws EnterpriseException
    {
        if (session == null)
        {
            throw new EnterpriseException("RCICRC99999999", "EnterpriseRepositorySession does not contain a valid IEnterpriseSession", EnterpriseRepositoryResources.getFactory(), "InvalidEnterpriseSession");
        }
        try
        {
            return session.getEnterpriseVersion();
        }
        catch (SDKException e)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetEnterpriseVersion", e);
        }
    }

    /**
     * Each user getter first calls getUserInfo, which throws when the session is gone or the SDK
     * gives no user info, so userInfo is non-null when it is read.
     */
    String getUserName() throws EnterpriseException
    {
        getUserInfo();
        try
        {
            return userInfo.getUserName();
        }
        catch (SDKException e)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetUserName", e);
        }
    }

    int getUserId() throws EnterpriseException
    {
        getUserInfo();
        try
        {
            return userInfo.getUserID();
        }
        catch (SDKException e)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetUserID", e);
        }
    }

    String getAuthenticationMethod() throws EnterpriseException
    {
        getUserInfo();
        try
        {
            return userInfo.getAuthenMethod();
        }
        catch (SDKException e)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetAuthentication", e);
        }
    }

    String getUserDescription() throws EnterpriseException
    {
        getUserInfo();
        try
        {
            return userInfo.getUserDesc();
        }
        catch (SDKException e)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetUserDescription", e);
        }
    }

    TimeZone getTimeZone() throws EnterpriseException
    {
        getUserInfo();
        try
        {
            return userInfo.getTimeZone();
        }
        catch (SDKException e)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetTimeZone", e);
        }
    }

    /**
     * If reading the locale fails, the user's default-locale flag decides the result. When the
     * flag is set, the JVM default locale is returned. Otherwise, or if the flag itself cannot be
     * read, an UnableToGetLocale error is thrown.
     */
    Locale getLocale() throws EnterpriseException
    {
        getUserInfo();
        try
        {
            return userInfo.getLocale();
        }
        catch (SDKException e)
        {
            if (userInfo == null)
            {
                throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetLocale", e);
            }
            try
            {
                if (userInfo.isUserDefaultLocale())
                {
                    return Locale.getDefault();
                }
            }
            catch (SDKException e2)
            {
                throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetLocale", e2);
            }
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetLocale", e);
        }
    }

    /**
     * Writes the locale through the IUserInfo that getUserInfo caches, so the change goes to the
     * server-side user record.
     */
    void setLocale(Locale locale) throws EnterpriseException
    {
        getUserInfo();
        try
        {
            userInfo.setLocale(locale);
            return;
        }
        catch (SDKException exception1)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToSetLocale");
        }
    }

    /**
     * Fetches the SDK user info once and caches it. A null result is reported as
     * UnableToGetUserInfo and is not cached, so the next call asks the SDK again.
     */
    private IUserInfo getUserInfo() throws EnterpriseException
    {
        if (session == null)
        {
            throw new EnterpriseException("RCICRC99999999", "EnterpriseRepositorySession does not contain a valid IEnterpriseSession", EnterpriseRepositoryResources.getFactory(), "InvalidEnterpriseSession");
        }
        if (userInfo != null)
        {
            return userInfo;
        }
        try
        {
            IUserInfo userinfo = session.getUserInfo();
            if (userinfo == null)
            {
                throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetUserInfo");
            }
            userInfo = userinfo;
            return userInfo;
        }
        catch (SDKException e)
        {
            throw new EnterpriseException("RCICRC99999999", "", EnterpriseRepositoryResources.getFactory(), "UnableToGetUserInfo", e);
        }
    }

    /**
     * Looks the service up by the name "InfoStore" and casts it to IInfoStore. session is assigned
     * only after that lookup succeeds, so a failure leaves this object without a session.
     */
    private void attachSession(IEnterpriseSession newSession) throws EnterpriseException
    {
        IInfoStore infostore = null;
        try
        {
            infostore = (IInfoStore) newSession.getService("InfoStore");
        }
        catch (SDKException e)
        {
            logger.error("failed to retrieve infostore from enterprise");
            throw new EnterpriseException("RCICRC99999999", "cannot get infostore", EnterpriseRepositoryResources.getFactory(), "FailedInitializeEnterpriseRepositorySession", e);
        }
        infoStore = new InfoStoreQueries(infostore);
        session = newSession;
    }

    /**
     * Returns null after logoff.
     */
    InfoStoreQueries getInfoStore()
    {
        return infoStore;
    }

    @Override
    public boolean isValid()
    {
        return session != null;
    }

}
