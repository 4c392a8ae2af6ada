/*
 * Base Swing panel for a parameter value editor that holds a nullable flag, optional range limits
 * and a list of change listeners. Subclasses call notifyObservers when the value changes and
 * notifyValidated when a value is confirmed. Each notification walks a snapshot of the listener
 * list and keeps going past a failing listener.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

abstract class ParameterEditorBase extends JPanel implements ValueEditor  {
    protected boolean allowNull;
    protected EMParameterValue rangeLimits;
    /**
     * Raw Vector of ValueEditorListener entries. Duplicates are allowed, and a listener added
     * twice is called twice.
     */
    private Vector observers = new Vector();

    protected ParameterEditorBase(boolean allowNull) {
        this.allowNull = allowNull;
    }

    /**
     * Compares strings by character order, not numerically, so with min "10" the input "9" passes
     * because "9".compareTo("10") is positive. A null rangeLimits accepts everything, and an empty
     * bound leaves that side open.
     */
    boolean isAcceptable(String s) {
        if (rangeLimits == null)
            return true;
        String min = rangeLimits.getInputForm1();
        String max = rangeLimits.getInputForm2();
       return (min.length() == 0 || s.compareTo(min) >= 0)
           && (max.length() == 0 || s.compareTo(max) <= 0);
    }

    void notifyObservers() {
        // Iterating a clone lets a listener add or remove observers during its callback without
        // disturbing this loop. ThreadDeath is rethrown so threads can still stop. Any other
        // throwable is printed, and the remaining listeners are still called.
        Enumeration en = ((Vector)observers.clone()).elements();
        while (en.hasMoreElements()) {
            ValueEditorListener listener = (ValueEditorListener)en.nextElement();
            try {
                listener.valueChanged(this);
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable t) {
                System.err.println("Problem notifying parameter text observers:");
                t.printStackTrace();
            }
        }
    }

    void notifyValidated() {
        // A null value is never reported as validated, so listeners only see valueValidated when
        // getValue returns something.
        if (getValue() == null)
            return;
        Enumeration en = ((Vector)observers.clone()).elements();
        while (en.hasMoreElements()) {
            ValueEditorListener listener = (ValueEditorListener)en.nextElement();
            try {
                listener.valueValidated(this);
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable t) {
                System.err.println("Problem notifying parameter text observers:");
                t.printStackTrace();
            }
        }
    }

    public void addObserver(ValueEditorListener observer) {
        observers.addElement(observer);
    }

    public void removeObserver(ValueEditorListener observer) {
        observers.removeElement(observer);
    }

    public int getKind() {
        return 1;
    }

    public Component getEditorComponent() {
        return null;
    }
}
