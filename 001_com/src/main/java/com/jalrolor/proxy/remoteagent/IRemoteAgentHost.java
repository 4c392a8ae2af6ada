/*
 * Declares hooks that run around creating and closing a server agent: notifications before and
 * after each step, plus init and uninit, of which only init may throw ReportSDKException.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public abstract interface IRemoteAgentHost
{
  public abstract void preCreateServerAgent(boolean bLoad);
  
  public abstract void postCreateServerAgent(boolean bLoad);
  
  public abstract void preCloseServerAgent();
  
  public abstract void postCloseServerAgent();
  
  public abstract void initServerAgent(boolean bLoad)
    throws ReportSDKException;
  
  public abstract void uninitServerAgent();
}
