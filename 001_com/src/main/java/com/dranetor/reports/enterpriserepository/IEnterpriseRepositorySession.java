package com.dranetor.reports.enterpriserepository;

/**
 * @exclude
 * This interface defines an enterprise session for working with enterprise
 * repository.
 * 
 */
public interface IEnterpriseRepositorySession
{
    /**
     * Get the ICMSInfo for current session's CMS info.
     * @return ICMSInfo instance.
     */
    ICMSInfo getCmsInfo();

    /**
     * Logoff current session.
     */
    void   logoff();

    /**
     * Get the enterprise session token.
     *
     * @return token
     *      The serialized enterprise session
     * @throws EnterpriseException
     *      If the enterprise session is invalid.
     */
    String getToken() throws EnterpriseException;

    /**
     * Checks the current EnterpriseRepositorySession instance is still alive or not
     * @return true if the EnterpriseRepositorySession is still alive else false.
     */
    boolean isValid();

}
