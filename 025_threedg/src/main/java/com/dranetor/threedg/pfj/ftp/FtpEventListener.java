/*
 * Declares callbacks for FTP session events (connection, login, transfer start and completion,
 * progress, errors and closing), each receiving an EventObject.
 */
package com.dranetor.threedg.pfj.ftp;

import java.util.EventListener;
import java.util.EventObject;

public interface FtpEventListener
    extends EventListener
{

  public void onConnected(EventObject eo);
  public void onLogin(EventObject eo);
  public void onTransferStart(EventObject eo);
  public void onTransferComplete(EventObject eo);
  public void onError(EventObject eo);
  public void onProgress(EventObject eo);
  public void onClose(EventObject eo);
}
