/*
 * Base class for dialog pages: each subclass builds its UI, commits its values and reports
 * validity. notifyValidity passes the current isInfoValid result to the registered
 * InfoPanelObservers, but only when it differs from the last result sent. Observers may add or
 * remove themselves during a callback, because the loop walks a copy of the list.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

abstract class InfoPanel extends JPanel
{
  ViewerStrings viewerStrings;
  DialogHost    controller;

  private Vector observers = new Vector();
  /**
   * This stays null until the first notification, so the first call always fires whatever the
   * result.
   */
  private Boolean lastValidity;
  
  public
  InfoPanel(ViewerStrings viewerStrings,
            DialogHost    controller)
  {
    this.viewerStrings = viewerStrings;
    this.controller = controller;
  }
  
  abstract public void
  commitValues();
  
  abstract public void
  buildUi();
  
  public void
  focusInitialComponent()
  {}
  
  public boolean
  hasHelp()
  { return false; }
  
  public void
  showHelp()
  {};

  abstract public boolean
  isInfoValid();
  
  void
  notifyValidity()
  { fireValidity(isInfoValid()); }
  
  private void
  fireValidity(boolean validity)
  {
    // For example, results true, true, false notify observers on the first and third calls only.
    if (lastValidity == null || lastValidity.booleanValue() != validity)
    {
      lastValidity = validity ? Boolean.TRUE : Boolean.FALSE;
      // avoid concurrent modification exceptions
      for (Enumeration oe = ((Vector)observers.clone()).elements();
           oe.hasMoreElements(); )
      {
        InfoPanelObserver observer = (InfoPanelObserver) oe.nextElement();
        // An observer that throws is logged and skipped, so later observers still hear;
        // ThreadDeath is rethrown so that stopping the thread still works.
        try
        { observer.onValidityChanged(this, validity); }
        catch (ThreadDeath e) { throw e; }
        catch (Throwable t)
        {
          System.err.println("Problem notifying info panel observers:");
          t.printStackTrace();        
        }
      }
    }
  }
  
  public void
  addObserver(InfoPanelObserver observer)
  { observers.addElement(observer); }
  
  public void
  removeObserver(InfoPanelObserver observer)
  { observers.removeElement(observer); }
  
} // class InfoPanel
