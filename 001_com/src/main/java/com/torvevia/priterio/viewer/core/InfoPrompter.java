package com.torvevia.priterio.viewer.core;

import java.util.Enumeration;

/**
 * The InfoPrompter interface specifies behaviour needed for
 * a class used to prompt for information objects.
 */

public interface InfoPrompter
{
	/**
	 * Remove all information objects.
	 */
	void clearInfoObjects();

	/**
	 * Add one information objects.
	 */
	void addInfoObject(EM_Object object);


	/**
	 * Add some information objects.
	 */
	void addInfoObjects(Enumeration objects);

	/**
	 * Perform the prompt dialog.
	 */
	boolean prompt();
}
