package com.dranetor.client.helper;

import java.util.Locale;

/**
 * Interface for storing security information about a Report Application Server
 * session for Report Engine SDK proxy object use.
 */
public interface ISecurityContext
{

    
    /**
     * Adds a user group
     * @param selectedGroup the group to add
     */
    public void addUserGroup( int selectedGroup );
    
    /**
     * Get the authentication field
     * @return Returns the authentication.
     */
    public String getAuthentication();
    
    /**
     * Gets the client version
     * @return the client version the user is using
     */
    public int getClientVersion();
    
    /**
     * Get the locale
     * @return Returns the locale.
     */
    public Locale getLocale();
    
    /**
     * Gets the password field
     * @return the password field will be returned
     */
    public String getPassword();
    
    /**
     * Gets the server name field
     * @return the server name field will be returned
     */
    public String getServerName();
    
    /**
     * Gets the token
     * @return the token field will be returned
     */
    public String getToken ();
    
    /**
     * Gets a user group
     * @param selectedGroup index of the user group
     * @return  the user group
     */
    public int  getUserGroup( int selectedGroup );
    
    /**
     * Gets the number of user groups
     *  
     * @return  the number of user groups.
     */
    public int  getUserGroupCount();
    
    /**
     * Gets the user name 
     * @return the user name would be returned 
     */
    public String getUserName();
    
    /**
     * Gets the user rights
     *  
     * @return  the mask of user rights.
     */
    public int  getUserRights();
    
    /**
     * Removes a user group
     * @param selectedGroup the group to remove
     */
    public void removeUserGroup( int selectedGroup );
    
    /**
     * Set the authentication field
     * @param authentication The authentication to set.
     */
    public void setAuthentication(String authentication);
    
    /**
     * Set the client version
     * @param clientVersion The clientversion to set.
     */
    public void setClientVersion(int clientVersion);

    /**
     * Set the locale
     * @param locale The locale to set.
     */
    public void setLocale(Locale locale);
    
    /**
     * sets the password field
     * @param password the password is set to the field
     */
    public void setPassword(String password);
    
    /**
     * sets the server  name
     * @param servername then server name is set to the field
     */
    public void setServerName(String servername);
    
    /**
     * Sets the token of the security context 
     *
     * @param token
     */
    public void setToken(String token);
    
    /**
     * sets the user name 
     * @param username the user name is set to the field
     */
    public void setUserName(String username);
    
    /**
     * Sets the user rights
     * @param mask the mask of user rights
     */
    public void setUserRights(int mask);
    
    /**
     * Get the RptInfo object title to be used for upload
     * @return String - name of info object for uploaded file
     */
    public String getRptInfoObjectTitle();

    
    /**
     * Set the title to be used for the report object that will 
     * be created/uploaded
     * 
     * @param title - name of the RptInfo Object
     */
    public void setRptInfoObjectTitle(String title);
    
}
