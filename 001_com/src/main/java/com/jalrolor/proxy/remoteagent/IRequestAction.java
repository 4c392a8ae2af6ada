/*
 * Declares a reversible action that builds its request and a matching undo request, and can
 * perform or undo itself; both may throw.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public abstract interface IRequestAction
{
  public abstract RequestBase createRequest();
  
  public abstract RequestBase createUndoRequest();
  
  public abstract void perform()
    throws ReportSDKException;
  
  public abstract void undo()
    throws ReportSDKException;
}
