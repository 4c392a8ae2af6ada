/*
 * Caches user and CMS details read from an enterprise repository session, fetching each group the
 * first time it is asked for. A getter returns its cached field when that field differs from its
 * unset marker (null, or -1 for the integers). Otherwise it calls a private fetch method that asks
 * the session and fills the whole group: the six user fields together, the CMS name and enterprise
 * version together, or the logon token alone. Every fetch reads the one shared session, which must
 * be valid; the constructors and fetches assert this only when assertions are enabled.
 */
package com.dranetor.reports.enterpriserepository;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * This class fetches and stores information about the Cms and the user. 
 */
final class CmsInfoImpl implements ICMSInfo {
 
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.enterpriserepository");
    /**
     * Marks userId and enterpriseVersion as not yet fetched; if the session itself reports -1, the
     * value looks unfetched, so every later getter call asks the session again.
     */
    private static final int UNSET_VALUE = -1;
    private static final int UNSET_INDEX = -1;
    
    /**
     * Source of every fetched value; null after release, which makes hasSession answer false.
     */
    private EnterpriseRepositorySessionImpl session = null;
    
    // user information
    private String userName = null;
    private String cmsName = null;
    private String authenticationMethod = null;
    private String userDescription = null;
    private int userId = UNSET_VALUE;
    private TimeZone timeZone = null;
    private Locale locale = null;

    /**
     * logon token
     */
    private String logonToken = null;
    
    /**
     * enterprise version
     */
    private int enterpriseVersion = UNSET_VALUE;

    /**
     * Seeds user name, CMS name and authentication method without contacting the session, but
     * these seeded values last only until their group is fetched: getLocale with no cached locale
     * runs fetchUserInfo, which clears userName and authenticationMethod and replaces them with
     * the session's answers.
     */
    CmsInfoImpl(EnterpriseRepositorySessionImpl p_session, String username, String password, String cmsname, String auth) {
    	assert (p_session != null && p_session.isValid());
        session = p_session;
        userName = username;
        cmsName = cmsname;
        authenticationMethod = auth;
    }
    
    /**
     * Starts with a known logon token, so getLogonToken returns it without calling the session.
     */
    CmsInfoImpl(EnterpriseRepositorySessionImpl p_session, String p_serializedSession) {
    	assert (p_session != null && p_session.isValid());
        session = p_session;
        logonToken = p_serializedSession;
    }

    /**
     * Nothing is cached, so the first call to each getter goes to the session.
     */
    CmsInfoImpl(EnterpriseRepositorySessionImpl p_session) {
    	assert (p_session != null && p_session.isValid());
        session = p_session;
    }
    
    public IEnterpriseRepositorySession getSession() {
        return session;
    }
    
    /**
     * clearUserInfo resets the six user fields; the token, the CMS group and the session are reset
     * here, so after this call hasSession is false.
     */
    void release() {
        clearUserInfo();
        logonToken = null;
        enterpriseVersion = UNSET_VALUE;
        cmsName = null;
        session = null;
    }
   
    /**
     * Used before and after a failed fetch so that old and new user values are never mixed; each
     * field returns to its unset marker, so the next user getter fetches again.
     */
    void clearUserInfo() {
        userName = null;
        authenticationMethod = null;
        userDescription = null;
        userId = UNSET_VALUE;
        timeZone = null;
        locale = null;
    }

    private void fetchLogonToken() throws EnterpriseException {
        // Cleared first so that a thrown exception leaves the token unset and the next
        // getLogonToken retries.
        logonToken = null;
        // the caller of this function should have verified
        // the CMS session exists
    	assert(hasSession());
    	
        try {
            logonToken = session.getLogonToken();
        } 
        catch (EnterpriseException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("unable to get logon token",e);
            }
            logonToken = null;
            throw e;
        }
    }

    private void fetchUserInfo() throws EnterpriseException {
        // clear any user information the cache
        clearUserInfo();
        
        assert(hasSession());
        try {
            // If any of these calls throws, the catch clears the fields already filled, so either
            // all six come from this fetch or none stay cached.
            userName = session.getUserName();
            userId = session.getUserId();
            userDescription = session.getUserDescription();
            authenticationMethod = session.getAuthenticationMethod();
            timeZone = session.getTimeZone();
            locale = session.getLocale();
        } 
        catch (EnterpriseException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("unable to get user info",e);
            }
            clearUserInfo();
            throw e;
        }
    }

    private void fetchCmsInfo() throws EnterpriseException {
        // Both are reset first; if getCmsName succeeds but getEnterpriseVersion throws, the catch
        // clears cmsName while enterpriseVersion is still -1, so the pair is cached together or
        // not at all.
        cmsName = null;
        enterpriseVersion = UNSET_VALUE;
        
        assert(hasSession());
        try {
            cmsName = session.getCmsName();
            enterpriseVersion = session.getEnterpriseVersion();
        } 
        catch (EnterpriseException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("unable to get cms name",e);
            }
            cmsName = null;
            throw e;
        }
    }

    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getLogonToken()
     */
    public String getLogonToken() throws EnterpriseException {
        // If the session answers null, nothing is cached and the next call asks again.
        if (logonToken != null) {
            return logonToken;
        }
        else {
            fetchLogonToken();
            return logonToken;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getUserName()
     */
    public String getUserName() throws EnterpriseException {
        // A miss on any user field runs fetchUserInfo, which refreshes all six, so a miss on
        // userName also replaces a locale stored by setLocale with the session's current locale.
        if (userName != null) {
            return userName;
        }
        else {
            fetchUserInfo();
            return userName;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getAuthenticationMethod()
     */
    public String getAuthenticationMethod() throws EnterpriseException {
        if (authenticationMethod != null) {
            return authenticationMethod;
        }
        else {
            fetchUserInfo();
            return authenticationMethod;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getLocale()
     */
    public Locale getLocale() throws EnterpriseException {
        if (locale != null) {
            return locale;
        }
        else {
            fetchUserInfo();
            return locale;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getTimeZone()
     */
    public TimeZone getTimeZone() throws EnterpriseException {
        if (timeZone != null) {
            return timeZone;
        }
        else {
            fetchUserInfo();
            return timeZone;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getUserDescription()
     */
    public String getUserDescription() throws EnterpriseException {
        if (userDescription != null) {
            return userDescription;
        }
        else {
            fetchUserInfo();
            return userDescription;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getUserId()
     */
    public int getUserId() throws EnterpriseException {
        // Compared with -1 rather than null: if the session reports id 42, later calls return 42
        // from the cache, while a reported -1 sends every call back to the session.
        if (userId != UNSET_VALUE) {
            return userId;
        }
        else {
            fetchUserInfo();
            return userId;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getCmsName()
     */
    public String getCmsName() throws EnterpriseException {
        if (cmsName != null) {
            return cmsName;
        }
        else {
            fetchCmsInfo();
            return cmsName;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#getEnterpriseVersion()
     */
    public int getEnterpriseVersion() throws EnterpriseException {
        // A miss here also refreshes cmsName, because fetchCmsInfo reads both values.
        if (enterpriseVersion != UNSET_VALUE) {
            return enterpriseVersion;
        }
        else {
            fetchCmsInfo();
            return enterpriseVersion;
        }
    }
    
    /**
     * @see com.dranetor.reports.enterpriserepository.ICMSInfo#setLocale(java.util.Locale)
     */ 
    public void setLocale(Locale p_locale) throws EnterpriseException {
        // the caller should have verified that the session
        // was valid before making this call.
    	assert(hasSession());
        // The session is updated first; if it throws, the cached locale keeps its old value.
        session.setLocale(p_locale);
        // set the cached local.
        locale = p_locale;
    }  
    
    public boolean hasSession()
    {
    	// False once release has nulled the session or when the session reports itself invalid;
    	// isSecure returns this same answer.
    	return (session != null && session.isValid());
    }

    public boolean isSecure()
    {
        return hasSession();
    }

    public String getServerName() throws EnterpriseException
    {
        // The first call may fetch both the CMS name and the enterprise version from the session.
        return getCmsName();
    }

    // The remaining ICMSInfo members answer the same cached values as LazyCmsInfo's do.
    public String getAuthType() throws EnterpriseException
    {
        return getCmsName();
    }

    public String getServer() throws EnterpriseException
    {
        return getUserName();
    }

    public String getLocaleName() throws EnterpriseException
    {
        return getAuthenticationMethod();
    }

    public String getLanguage() throws EnterpriseException
    {
        return getUserDescription();
    }

    public int getTimeout() throws EnterpriseException
    {
        return getUserId();
    }

    public int getPort() throws EnterpriseException
    {
        return getEnterpriseVersion();
    }
}
