/*
 * Base class for text-entry panels that report to ParameterTextObservers. Subclasses call
 * notifyTextChanged on edits and notifyTextCommitted on commit, and can check input against
 * rangeLimits with isInRange.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

abstract class ParameterTextPanel extends JPanel
  implements ParameterTextSource
{
  protected boolean          allowNull;
  protected EMParameterValue rangeLimits;

  private Vector textObservers = new Vector();

  protected
  ParameterTextPanel(boolean allowNull)
  { this.allowNull = allowNull; }
  
  boolean
  isInRange(String input)
  {
    // rangeLimits is not assigned in this class, so every input passes until a subclass sets it.
    if (rangeLimits == null)
      return true;

    String min = rangeLimits.getInputForm1();
    String max = rangeLimits.getInputForm2();
    // An empty form leaves that side open. String.compareTo compares characters, not numbers: with
    // min "b" and max "d", "c" passes and "e" fails.
    return
      (min.length() == 0 || input.compareTo(min) >= 0) &&
      (max.length() == 0 || input.compareTo(max) <= 0);
  }

  void
  notifyTextChanged()
  {
    // avoid concurrent modification exceptions
    for (Enumeration oe = ((Vector)textObservers.clone()).elements();
         oe.hasMoreElements(); )
    {
      ParameterTextObserver observer =
        (ParameterTextObserver) oe.nextElement();
      // An observer that throws is printed and skipped, so later observers still run; ThreadDeath
      // is passed on.
      try { observer.onTextChanged(this); }
      catch (ThreadDeath e) { throw e; }
      catch (Throwable t)
      {
        System.err.println("Problem notifying parameter text observers:");
        t.printStackTrace();
      }
    }
  }

  void
  notifyTextCommitted()
  {
    // A commit reaches no observer when getValue returns null, while text changes are always
    // reported.
    if (getValue() == null)
	return;
    // avoid concurrent modification exceptions
    for (Enumeration oe = ((Vector)textObservers.clone()).elements();
         oe.hasMoreElements(); )
    {
      ParameterTextObserver observer =
        (ParameterTextObserver) oe.nextElement();
      try { observer.onTextCommitted(this); }
      catch (ThreadDeath e) { throw e; }
      catch (Throwable t)
      {
        System.err.println("Problem notifying parameter text observers:");
        t.printStackTrace();
      }
    }
  }
  
  public void
  addTextObserver(ParameterTextObserver observer)
  { textObservers.addElement(observer); }
  
  public void
  removeTextObserver(ParameterTextObserver observer)
  { textObservers.removeElement(observer); }

  /**
   * These are defaults that subclasses can override: kind 1, and a null component from
   * getComponent below.
   */
  public int
  getValueKind()
  { return 1; }

  public Component
  getComponent()
  { return null; }
  
} // class ParameterTextPanel
