package com.jalrolor.client.helper;

import java.util.Locale;

/**
 * Interface ISecurityContext represents a set of properties 
 * used for the client and server to establish a secure connected.
 */
public interface ISecurityContext 
{
    /**
     * Gets the name of the user name.
     *
     * @return the name of the user.
     */
    String getUserName();

    /**
     * Sets the name of the user.
     *
     * @param strUserName the name of the user.
     */
    void setUserName(String strUserName);

    /**
     * Gets the rights value for the user.
     *
     * @return the rights value for the user.
     */
    int getUserRights();

    /**
     * Sets the rights value for the user.
     *
     * @param iUserRights the rights value of the user.
     */
    void setUserRights(int iUserRights);

    /**
     * Gets the count of the user group the user belongs to.
     *
     * @return the count of the user group the user belongs to.
     */
    int getUserGroupCount();

    /**
     * Gets the specified user group ID.
     *
     * @param iPos the position of specified group.
     * @return the specified user group ID.
     */
    int getUserGroup(int iPos);

    /**
     * Add a group ID the user is belonged to.
     *
     * @param iUserGroup a group ID the user is belonged to.
     */
    void addUserGroup(int iUserGroup);

    /**
     * Remove the specified user group ID.
     *
     * @param iUserGroup the user group ID to remove.
     */
    void removeUserGroup(int iUserGroup);

    /**
     * Gets the name of the server the client connected to.
     *
     * @return the name of the server the client connected to.
     */
    String getServerName();

    /**
     * Sets the name of the server the client connected to.
     *
     * @param strServerName the name of the server the client connected to.
     */
    void setServerName(String strServerName);

    /**
     * Gets the password used to access the server system.
     *
     * @return the password used to access the server system.
     */
    String getPassword();

    /**
     * Sets the password used to access the server system.
     *
     * @param strPassword the password used to access the server system.
     */
    void setPassword(String strPassword);

    /**
     * Gets the authentication type used to access the server system.
     *
     * @return the authentication type used to access the server system.
     */
    String getAuthentication();

    /**
     * Sets the authentication type used to access the server system.
     *
     * @param strAuthentication the authentication type used to access the server system.
     */
    void setAuthentication(String strAuthentication);

    /**
     * Gets the token used to access the server system.
     *
     * @return the token used to access the system.
     */
    String getToken();

    /**
     * Sets the token used to access the server system.
     *
     * @param strToken the token used to access the system.
     */
    void setToken(String strToken);

    /**
     * Gets the locale used for  server system.
     *
     * @return the locale used for  server system.
     */
    Locale getLocale();

    /**
     * Sets the locale used for  server system.
     *
     * @param locale the locale used for  server system.
     */
    void setLocale(Locale locale);

    /**
     * Get the version number of the client.
     *
     * @return the version number of the client.
     */
    int getClientVersion();

    /**
     * Set the version number of the client.
     *
     * @param iVersion the version number of the client.
     */
    void setClientVersion(int iVersion);
}
