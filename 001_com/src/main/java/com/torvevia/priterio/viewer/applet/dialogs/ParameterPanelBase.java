package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * <p>Base class for parameter panels.
 */

abstract class ParameterPanelBase 	extends JPanel
						     	 	implements ValueInputPanel {
	protected ViewerStrings strings;
	protected int type;
	protected boolean allowsOmitted;
	private Vector observers = new Vector ();
	
	
	/**
	 * Creates a new ParameterPanelBase instance.
	 */
	protected ParameterPanelBase (ViewerStrings strings, int type, boolean allowsOmitted) {
		this.strings 		= strings;
		this.type 			= type;
		this.allowsOmitted 	= allowsOmitted;
	}
	
	
	/**
	 * A convenience method that notifies observers of a change in value.
	 */
	void notifyChanged () {
		dispatchChange (isValueValid ());
	}
	
	
	/**
	 * Dispatches a onValidityChanged message to all observers.
	 * @param isValid True if the current value is valid.
	 */
	private void dispatchChange (boolean isValid) {
		// Observers are walked over a copy, so a listener may add or remove listeners during
		// dispatch without disturbing this loop.
		Enumeration list = ((Vector) observers.clone ()).elements ();
		
		for (ValueChangeListener observer; list.hasMoreElements (); ) {
			observer = (ValueChangeListener) list.nextElement ();
			try {
				observer.onValidityChanged (this, isValid);
			} catch (ThreadDeath td) { 
				throw td;
			} catch (Throwable t) {
				System.err.println ("Problem notifying parameter value observers:");
			    t.printStackTrace ();
			}
		}
	}
	
	
	/**
	 * A convenience method that notifies observers that
	 * a value has been committed.
	 */
	void notifyReady () {
		// A commit is announced only for a valid value. Pressing Enter on invalid input notifies
		// no one.
		if (!isValueValid ())
			return;
		
		Enumeration list = ((Vector) observers.clone ()).elements ();
		
		for (ValueChangeListener observer; list.hasMoreElements (); ) {
			observer = (ValueChangeListener) list.nextElement ();
			try {
				observer.onValueCommitted (this);
			} catch (ThreadDeath td) { 
				throw td;
			} catch (Throwable t) {
				System.err.println ("Problem notifying parameter value observers:");
			    t.printStackTrace ();
			}
		}
	}
	
	
/* (non Javadoc)
 * @see ValueInputPanel 
 **/
	
	
	@Override
	public void addListener (ValueChangeListener listener) {
		// Duplicates are not checked. A listener added twice is notified twice, and removeListener
		// drops only one copy.
		observers.addElement (listener);
	}
	
	
	@Override
	public void removeListener (ValueChangeListener listener) {
		observers.removeElement (listener);
	}
}
