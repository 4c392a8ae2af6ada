/*
 * Declares get/set pairs for four logon strings (password, user name, server name and
 * authentication), and extends IClone so the whole set can be copied in one call.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.lib.IClone;

public abstract interface IRepositoryLogonInfo
  extends IClone
{
  public abstract String getPassword();
  
  public abstract String getUserName();
  
  public abstract String getServerName();
  
  public abstract String getAuthentication();
  
  public abstract void setPassword(String password);
  
  public abstract void setUserName(String userName);
  
  public abstract void setServerName(String serverName);
  
  public abstract void setAuthentication(String authentication);
}
