/*
 * Wraps an IRequestAction and swaps its two directions: perform calls the delegate's undo, undo
 * calls its perform, and the request and undo-request factories are swapped in the same way.
 * Wrapping an action twice therefore gives back its original behaviour.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class ReverseAction
  implements IRequestAction
{
  private IRequestAction _delegate = null;
  
  public ReverseAction(IRequestAction delegate)
  {
    _delegate = delegate;
  }
  
  public RequestBase createRequest()
  {
    return _delegate.createUndoRequest();
  }
  
  public RequestBase createUndoRequest()
  {
    return _delegate.createRequest();
  }
  
  public void perform()
    throws ReportSDKException
  {
    _delegate.undo();
  }
  
  public void undo()
    throws ReportSDKException
  {
    _delegate.perform();
  }
}
