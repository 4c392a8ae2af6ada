package com.dranetor.reports.enterpriserepository;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.ISessionMgr;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @exclude 
 * Enterprise session manager.  Use this class to obtain or deserialize enterprise
 * sessions.
 *
 */
public final class EnterpriseSessionManager
{
    /**
     * The logger
     */
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.enterpriserepository");

    /**
     * The singleton CESession manager
     */
    private ISessionMgr sessionMgr = null;
    
    /**
     * The instance
     */
    private static EnterpriseSessionManager instance = null;

    /**
     * The enabled member
     */
    private static volatile boolean enabled = true;

    /**
     * Get EnterpriseSessionManager instance.
     * If the session manager is disabled, an EnterpriseException with template
     * RCICRC99999999 will be thrown.
     * @return EnterpriseSessionManager instance.
     * @throws EnterpriseException thrown when exception occurred.
     */
    public static synchronized EnterpriseSessionManager getInstance()
            throws EnterpriseException
    {
        // The enabled flag is checked on every call, not only on first creation. Disabling makes
        // later calls throw, while references already handed out keep working.
        if (enabled)
        {
            // Creation is lazy and guarded by the class lock. If the constructor throws, instance
            // stays null and the next call tries again.
            if (instance == null)
            {
                instance = new EnterpriseSessionManager();
            }
            return instance;
        }
        else
        {
            throw new EnterpriseException(
                "RCICRC99999999", "",
                EnterpriseRepositoryResources.getFactory(), "NoEnterpriseFeatureSupport");
        }
    }

    /**
     * Private constructor to prevent direct instantiation.
     * This constructor retrieves an ISessionMgr instance from the CE SDK.  If it
     * is unable to retrieve this object for any reason, it throws an exception.
     * @throws EnterpriseException 
     */
    private EnterpriseSessionManager()
        throws EnterpriseException
    {
        // Throws rather than leaving sessionMgr null, so every other method can use the field
        // without a null check.
        sessionMgr = retrieveSessionMgr();
    }

    /**
     * Utility routing to handle exceptions when retrieving the ISessionMgr 
     * isntance from the CE SDK.
     * @return CESession manager class instance.
     */
    private ISessionMgr retrieveSessionMgr()
        throws EnterpriseException
    {
        ISessionMgr ret = null;
        
        try
        {
            ret = CrystalEnterprise.getSessionMgr();
            // A null result is treated the same as an SDKException, so both failures surface as
            // the same ErrorRetrievingSessionManager error.
            if (ret == null)
            {
                String msg;
                msg = "Error while retrieving ISessionMgr instance from CE SDK";
                logger.error(msg);
                
                throw new EnterpriseException(
                    "RCICRC99999999",
                    "",  EnterpriseRepositoryResources.getFactory(),
                    "ErrorRetrievingSessionManager");
            }
        }
        catch (SDKException e)
        {
            String msg;
            msg = "Error while retrieving ISessionMgr instance from CE SDK";
            logger.error(msg);
            
            // The SDK exception is kept as the cause, so the original failure is not lost.
            throw new EnterpriseException(
                "RCICRC99999999",
                "",  EnterpriseRepositoryResources.getFactory(),
                "ErrorRetrievingSessionManager", e);
        }
        
        return ret;
    }


    /**
     * Deserialize an enterprise session from a string token.
     * @param serializedSession A serialized enterprise session token
     * @return EnterpriseRepositorySessionInterface
     * @throws EnterpriseException 
     */
    public IEnterpriseRepositorySession deserializeSession(String serializedSession)
        throws EnterpriseException
    {
        IEnterpriseRepositorySession ret = null;

        // Null and empty tokens are rejected before reaching the SDK. The exception detail carries
        // the token as given, which may be null.
        if ((serializedSession == null) || (serializedSession.length() == 0))
        {
            throw new EnterpriseException(
                "RCICRC99999999",
                serializedSession, EnterpriseRepositoryResources.getFactory(),
                "InvalidSerializedSession");
        }

        try
        {
            IEnterpriseSession enterpriseSession = sessionMgr.getSession(serializedSession);
            
            // A null session is reported with the same InvalidSerializedSession key as an SDK
            // failure, so callers see one error for any unusable token.
            if (enterpriseSession == null)
            {
                String msg;
                msg = "Unable to deserialize enterprise session";
                logger.error(msg);
                
                throw new EnterpriseException(
                    "RCICRC99999999",
                    serializedSession, EnterpriseRepositoryResources.getFactory(),
                    "InvalidSerializedSession");
            }
            
            ret = new EnterpriseRepositorySessionImpl(enterpriseSession);
        }
        catch (SDKException e)
        {
            String msg = "Unable to deserialize enterprise session";
            logger.error(msg);
            throw new EnterpriseException(
                "RCICRC99999999",
                serializedSession, EnterpriseRepositoryResources.getFactory(),
                "InvalidSerializedSession", e);
        }

        return ret;
    }


        
    /**
     * Logon to CMS with user info
     * @param userName
     * @param password
     * @param cms
     * @param authType
     * @return EnterpriseRepositorySession
     * @throws EnterpriseException 
     */
    public IEnterpriseRepositorySession logon(String userName, String password, String cms, String authType)
        throws EnterpriseException
    {
        // Only userName, password and cms are required here. A null or empty authType is defaulted
        // below. The password never appears in the detail text; only "null" or "****" does.
        if ((userName == null) || (password == null) || (cms == null))
        {
            throw new EnterpriseException(
                "RCICRC99999999",
                userName + ":" + (password == null ? "null" : "****") + ":" + cms,
                EnterpriseRepositoryResources.getFactory(),
                "InvalidLogonInfo"); 
        }
        IEnterpriseRepositorySession ret = null;
        try
        {
            if ((authType == null) || (authType.length() == 0))
            {
                // Falls back to Enterprise authentication when no type is given. The defaulted
                // value is the one passed to both the SDK and the session impl.
                authType = "secEnterprise";  // SEC_ENTERPRISE
            }
            IEnterpriseSession enterpriseSession = 
                    this.sessionMgr.logon(userName, password, cms, authType);

            if (enterpriseSession == null)
            {
                String msg;
                msg = "Unable to retrieve enterprise session, logon with user info failed";
                logger.error(msg);
                    
                throw new EnterpriseException(
                    "RCICRC99999999",
                    "logon with user info failed, but no exception thrown?",
                    EnterpriseRepositoryResources.getFactory(),
                    "LogonWithUserInfoFailed");
            }
            // This session impl receives the credentials, unlike the one built by
            // deserializeSession.
            ret = new EnterpriseRepositorySessionImpl(enterpriseSession, userName, password, cms, authType);

        }
        catch (SDKException e)
        {
            String msg;
            msg = "Unable to retrieve enterprise session, logon failed";
            logger.error(msg);
                
            // The detail holds user, CMS and auth type but no password.
            throw new EnterpriseException(
                "RCICRC99999999",
                userName + ":" + cms + ":" + authType,
                EnterpriseRepositoryResources.getFactory(),
                "LogonWithUserInfoFailed", e);
        }
        
        return ret;

    }

    /**
     * Logon with token
     * @param token
     * @return EnterpriseRepositorySession.
     * @throws EnterpriseException
     */
    public IEnterpriseRepositorySession logonWithToken(String token)
        throws EnterpriseException
    {
        // Null and empty tokens are rejected before any SDK call.
        if ((token == null) || (token.length() == 0))
        {
            throw new EnterpriseException(
                "RCICRC99999999",
                token,
                EnterpriseRepositoryResources.getFactory(),
                "InvalidLogonToken");
        }

        IEnterpriseRepositorySession ret = null;
        try
        {
            IEnterpriseSession enterpriseSession = 
                    this.sessionMgr.logonWithToken(token);

            if (enterpriseSession == null)
            {
                String msg;
                msg = "Unable to retrieve enterprise session, logon with token failed";
                logger.error(msg);
                    
                throw new EnterpriseException(
                    "RCICRC99999999",
                    token,
                    EnterpriseRepositoryResources.getFactory(),
                    "LogonWithTokenFailed");
            }
            ret = new EnterpriseRepositorySessionImpl(enterpriseSession, token);
        }
        catch (SDKException e)
        {
            String msg;
            msg = "Unable to retrieve enterprise session, logon with token failed";
            logger.error(msg);
            
            // The detail is empty here, while the null-session path above includes the token.
            throw new EnterpriseException(
                "RCICRC99999999", "",
                EnterpriseRepositoryResources.getFactory(),
                "LogonWithTokenFailed", e);
        }

        return ret;
    }

    /**
     * Determine whether the current session manager is enabled.
     * The session manager is enabled by default and may be specifically
     * disabled by the user.  When this is disabled, no session manager
     * instance can be obtained.
     * @return true if enabled
     */
    public static boolean isEnabled()
    {
        return enabled;
    }


    /**
     * Set whether or not this session manager is enabled.
     * @param isEnabled true if enabled.
     */
    public static void setEnabled(boolean isEnabled)
    {
        // Not synchronized. The volatile field makes the change visible to the next getInstance
        // call. It does not clear instance, so re-enabling returns the same manager as before.
        enabled = isEnabled;
    }
}
