/*
 * Caches CMS and user details for one repository session and fills them on first request by
 * calling back into EnterpriseRepositorySessionImpl. The values load in two batches: fetchUserInfo
 * loads all user details together and fetchCmsInfo loads the server details, so the first getter
 * in a batch pays for the whole batch. A null field, or -1 in an int field, means the value is not
 * loaded yet. release, called from the session's logoff, clears the caches and the session
 * reference, after which isSecure returns false.
 */
package com.dranetor.reports.enterpriserepository;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class LazyCmsInfo implements ICMSInfo
{

    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.enterpriserepository");
    /**
     * -1 marks an int field as not loaded, so a loaded value equal to -1 looks unloaded and sends
     * the getter back to the server on every call.
     */
    private static final int UNSET_USER_ID = -1;
    private static final int UNSET_VERSION = -1;
    private EnterpriseRepositorySessionImpl session = null;
    private String userName = null;
    private String cmsName = null;
    private String authenticationMethod = null;
    private String userDescription = null;
    private int userId = -1;
    private TimeZone timeZone = null;
    private Locale locale = null;
    private String logonToken = null;
    private int enterpriseVersion = -1;

    /**
     * Seeds the user name, CMS name and authentication method caches, so their getters return
     * these without a fetch. When assertions are enabled, they require a valid session.
     */
    LazyCmsInfo(EnterpriseRepositorySessionImpl repSession, String iUser, String iPassword, String iCMS, String iAuthenticationMethod)
    {
        assert repSession != null && repSession.isValid();
        session = repSession;
        userName = iUser;
        cmsName = iCMS;
        authenticationMethod = iAuthenticationMethod;
    }

    LazyCmsInfo(EnterpriseRepositorySessionImpl repSession, String token)
    {
        assert repSession != null && repSession.isValid();
        session = repSession;
        logonToken = token;
    }

    LazyCmsInfo(EnterpriseRepositorySessionImpl repSession)
    {
        assert repSession != null && repSession.isValid();
        session = repSession;
    }

    @Override
    public IEnterpriseRepositorySession getSession()
    {
        return session;
    }

    /**
     * Also drops the reference back to the session, so isSecure reports false afterwards.
     */
    void release()
    {
        clearUserInfo();
        logonToken = null;
        enterpriseVersion = UNSET_VERSION;
        cmsName = null;
        session = null;
    }

    /**
     * Resets only the fields that fetchUserInfo fills; the CMS name, version and token are kept.
     */
    void clearUserInfo()
    {
        userName = null;
        authenticationMethod = null;
        userDescription = null;
        userId = UNSET_USER_ID;
        timeZone = null;
        locale = null;
    }

    private void fetchLogonToken() throws EnterpriseException
    {
        logonToken = null;
        assert isSecure();
        try
        {
            logonToken = session.getLogonToken();
        }
        catch (EnterpriseException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("unable to get logon token", e);
            }
            logonToken = null;
            throw e;
        }
    }

    /**
     * Clears the fields before the calls and again on failure, so the batch is all-or-nothing:
     * after an exception every user field is unloaded and the next getter retries. A seeded user
     * name or authentication method is replaced by the server's value.
     */
    private void fetchUserInfo() throws EnterpriseException
    {
        clearUserInfo();
        assert isSecure();
        try
        {
            userName = session.getUserName();
            userId = session.getUserId();
            userDescription = session.getUserDescription();
            authenticationMethod = session.getAuthenticationMethod();
            timeZone = session.getTimeZone();
            locale = session.getLocale();
        }
        catch (EnterpriseException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("unable to get user info", e);
            }
            clearUserInfo();
            throw e;
        }
    }

    /**
     * The version is reset before the calls and cmsName is cleared on failure, so if
     * getEnterpriseVersion throws after getCmsName succeeded, both values end up unloaded.
     */
    private void fetchCmsInfo() throws EnterpriseException
    {
        cmsName = null;
        enterpriseVersion = UNSET_VERSION;
        assert isSecure();
        try
        {
            cmsName = session.getCmsName();
            enterpriseVersion = session.getEnterpriseVersion();
        }
        catch (EnterpriseException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("unable to get cms name", e);
            }
            cmsName = null;
            throw e;
        }
    }

    /**
     * Returns a seeded or already fetched name without a call; otherwise it loads the whole user
     * batch.
     */
    @Override
    public String getUserName() throws EnterpriseException
    {
        if (userName != null)
        {
            return userName;
        }
        fetchUserInfo();
        return userName;
    }

    @Override
    public int getUserId() throws EnterpriseException
    {
        if (userId != UNSET_USER_ID)
        {
            return userId;
        }
        fetchUserInfo();
        return userId;
    }

    /**
     * Shares the userName cache with getUserName, so both load the same user batch.
     */
    @Override
    public String getServer() throws EnterpriseException
    {
        if (userName != null)
        {
            return userName;
        }
        fetchUserInfo();
        return userName;
    }

    @Override
    public String getLocaleName() throws EnterpriseException
    {
        if (authenticationMethod != null)
        {
            return authenticationMethod;
        }
        fetchUserInfo();
        return authenticationMethod;
    }

    @Override
    public Locale getLocale() throws EnterpriseException
    {
        if (locale != null)
        {
            return locale;
        }
        fetchUserInfo();
        return locale;
    }

    @Override
    public TimeZone getTimeZone() throws EnterpriseException
    {
        if (timeZone != null)
        {
            return timeZone;
        }
        fetchUserInfo();
        return timeZone;
    }

    @Override
    public String getLanguage() throws EnterpriseException
    {
        if (userDescription != null)
        {
            return userDescription;
        }
        fetchUserInfo();
        return userDescription;
    }

    @Override
    public int getTimeout() throws EnterpriseException
    {
        if (userId != UNSET_USER_ID)
        {
            return userId;
        }
        fetchUserInfo();
        return userId;
    }

    @Override
    public String getAuthType() throws EnterpriseException
    {
        if (cmsName != null)
        {
            return cmsName;
        }
        fetchCmsInfo();
        return cmsName;
    }

    @Override
    public int getPort() throws EnterpriseException
    {
        if (enterpriseVersion != UNSET_VERSION)
        {
            return enterpriseVersion;
        }
        fetchCmsInfo();
        return enterpriseVersion;
    }

    @Override
    public void setLocale(Locale locale) throws EnterpriseException
    {
        assert isSecure();
        session.setLocale(locale);
        this.locale = locale;
    }

    @Override
    public boolean isSecure()
    {
        return session != null && session.isValid();
    }

    @Override
    public String getServerName() throws EnterpriseException
    {
        if (cmsName != null)
        {
            return cmsName;
        }
        fetchCmsInfo();
        return cmsName;
    }
}
