/*
 * Callbacks a ValueInputPanel sends on a committed value or a validity change.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

interface ValueChangeListener
{
  public void
  onValueCommitted(ValueInputPanel source);

  public void
  onValidityChanged(ValueInputPanel source,
                    boolean         isValid);
} // interface ValueChangeListener
