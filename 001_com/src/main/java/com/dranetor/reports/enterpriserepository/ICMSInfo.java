package com.dranetor.reports.enterpriserepository;

import java.util.Locale;
import java.util.TimeZone;

/**
 * This interface provides the definition to work with CMS.
 */
public interface ICMSInfo
{
    /**
     * Get IEnterpriseRepositorySession instance of this ICMSInfo.
     * @return IEnterpriseRepositorySession instance
     */
    IEnterpriseRepositorySession getSession();

    /**
     * Get user name for current CMS session
     * @return user name for CMS session
     * @throws EnterpriseException 
     */
    String getUserName() throws EnterpriseException;  

    /**
     * Get the user id of the current CMS session
     * @return user id
     * @throws EnterpriseException 
     */
    int getUserId() throws EnterpriseException;

    /**
     * Get auth type for current CMS session
     * @return Auth type
     * @throws EnterpriseException 
     */
    String getAuthType() throws EnterpriseException;

    /**
     * Get port for current CMS session
     * @return int port
     * @throws EnterpriseException 
     */
    int getPort() throws EnterpriseException;

    /**
     * Get server name for current CMS session
     * @return server name
     * @throws EnterpriseException 
     */
    String getServer() throws EnterpriseException;

    /**
     * Get CMS session language
     * @return CMS session language.
     * @throws EnterpriseException 
     */
    String getLanguage() throws EnterpriseException;


    /**
     * Get the timeout for the CMS session
     * @return timeout
     * @throws EnterpriseException 
     */
    int getTimeout() throws EnterpriseException;

    /**
     * Get the locale name for the CMS session
     * @return locale Name
     * @throws EnterpriseException 
     */
    String getLocaleName() throws EnterpriseException;


    /**
     * Get the timezone for the CMS session
     * @return timezone
     * @throws EnterpriseException 
     */
    TimeZone getTimeZone() throws EnterpriseException;
    

    /**
     * Get the Locale instance for the CMS session
     * @return Locale object for the CMS session
     * @throws EnterpriseException 
     */
    Locale getLocale() throws EnterpriseException;

    /**
     * Set the Locale instance into the CMS session
     * @param NewLocale New locale to be set
     * @throws EnterpriseException 
     */
    void setLocale(Locale NewLocale) throws EnterpriseException;

    /**
     * Is current CMS session has a secure setting.
     * @return is current CMS session's setting secured.
     */
    boolean isSecure();

    /**
     * Get the name of the CMS the current session is signed in to
     */
    String getServerName() throws EnterpriseException;
}
