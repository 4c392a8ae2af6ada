package com.torvevia.priterio.viewer.applet.dialogs;

import java.awt.Component;

/**
 *  Interface for components that accept parameter values in the form of text.
 */

interface ParameterTextSource
{
	/**
	 * Returns the string representation of the entered value.
	 * @return the string value entered by the user, or null if the
	 *         value is missing or invalid.
	 */
	String getValue();


	/**
	 * Sets the value.
	 * @param value the string value to set.
	 */
	void setValue(String value);


	/**
	 * Focuses on the component.
	 */
	void focus();

	
	/**
	 * Adds a listener for text change events.
	 */
	void addTextObserver(ParameterTextObserver observer);


	/**
	 * Removes a listener for text change events.
	 */
	void removeTextObserver(ParameterTextObserver observer);


	/**
	 * Returns an integer indicating the kind of text value accepted by the control.
	 */
	int getValueKind();


	/**
	 * Returns a component that is suitable for assigning labels to.
	 */
	Component getComponent();
}
