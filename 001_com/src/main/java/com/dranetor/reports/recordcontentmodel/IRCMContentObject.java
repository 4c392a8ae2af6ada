package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.IAdornments;

import java.awt.Color;

/**
 * The base interface for all objects that can be contained within the Modeller
 * hierarchy.
 */
public interface IRCMContentObject extends IRCMObject {

	/**
	 * Return the number of contained content objects.
	 */
	int getContainedObjectCount();

	/**
	 * Get the nth contained content object.
	 */
	IRCMContentObject getContainedObject(int index) throws CrystalException ;

	/**
	 * Return the number objects that need to be indented relative to this object
	 */
	int getContainerLevelObjectCount();
	/**
	 * Return an object that need to be indented relative to this object
	 */
	IRCMContentObject getContainerLevelObject(int index) throws CrystalException;

	/**
	 * The top-left location of this object on its page
	 */
	TwipPoint getPosition();

	/**
	 * The minimum size to display the content of this object
	 */
	TwipSize getMinimumContentSize();

	/**
	 * The minimum size for the object to be fully displayed with its borders, background fill colour
	 * and so on.
	 */
	TwipSize getMinimumFullSize();

	/**
	 * Return {@code true} if this object is suppressed because of content or design
	 */
	public boolean suppressed();

	/**
	 * Return {@code true} if the object is suppressed or will be suppressed because of design.
	 */
	public boolean suppressedByDesign();

	/**
	 * Return {@code true} if the object's suppression is determined by a formula
	 */
	public boolean hasSuppressionFormula();

	/**
	 * Return {@code true} if the object has a "Hardstopping" keep-together option
	 */
	public boolean keepTogether();

	/**
	 * Return {@code true} if the object will grow if necessary
	 */
	public boolean canGrow();

	/**
	 * The adornments of the object
	 */
	public IAdornments getAdornments();

	/**
	 * Get the background colour as an awt colour
	 */
	public Color getBackgroundColour();

	/**
	 * Get the background colour to display for the object
	 * (may be different from the actual colour if the object has transparent suppression)
	 */
	public Color getDisplayedBackgroundColour();

}
