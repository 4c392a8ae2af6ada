/*
 * Cloneable repository logon details: password, user name, server name and authentication, each a
 * String held through a get/set pair.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IRepositoryLogonInfo extends IClone {
    String getPassword();

    void setPassword( String password );

    String getUserName();

    void setUserName( String userName );

    String getServerName();

    void setServerName( String serverName );

    String getAuthentication();

    void setAuthentication( String authentication );
}
