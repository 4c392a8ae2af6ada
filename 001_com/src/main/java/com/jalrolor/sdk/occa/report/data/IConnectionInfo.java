/*
 * Declares cloneable connection settings: an attribute property bag, a kind, a user name and a
 * password, each with a getter and a setter. isMatch compares this object against another one, and
 * a flag lets the comparison ignore passwords.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

public interface IConnectionInfo extends IClone {

    PropertyBag getAttributes();

    ConnectionInfoKind getKind();

    String getPassword();

    String getUserName();

    boolean isMatch(IConnectionInfo connectionInfo,
                    boolean bIgnorePasswords);

    void setAttributes(PropertyBag attributes);

    void setKind(ConnectionInfoKind kind);

    void setPassword(String sPassword);

    void setUserName(String sUserName);

}
