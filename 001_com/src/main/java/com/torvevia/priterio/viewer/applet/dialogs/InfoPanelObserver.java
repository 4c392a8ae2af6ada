/*
 * Callback that InfoPanel sends when its validity result changes.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

interface InfoPanelObserver
{
  public void
  onValidityChanged(InfoPanel source,
                    boolean   isValid);
} // interface InfoPanelObserver
