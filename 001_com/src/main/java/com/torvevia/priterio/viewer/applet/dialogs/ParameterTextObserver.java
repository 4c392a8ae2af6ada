/*
 * Callbacks from a ParameterTextSource when its text changes or is committed.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

interface ParameterTextObserver
{
  public void
  onTextChanged(ParameterTextSource source);
  
  public void
  onTextCommitted(ParameterTextSource source);
  
} // interface ParameterTextObserver
