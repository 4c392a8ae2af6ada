package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * This is subclass of <CODE>CrystalException</CODE> used for exceptions coming from
 * the light model.
 *
 */
class LightModelException extends CrystalException 
{
	
	/**
	 * @param resIDEntry
	 * @param resID
	 * @param resources
	 * @param defaultText
	 */
	public LightModelException (
		String resIDEntry,
		String resID,
		CrystalResourcesFactory resources,
		String defaultText)
	{
		super (resIDEntry, resID, resources, defaultText);
	}

	/**
	 * @param resIDEntry
	 * @param resID
	 * @param resources
	 * @param defaultText
	 * @param cause
	 */
	public LightModelException (
		String resIDEntry,
		String resID,
		CrystalResourcesFactory resources,
		String defaultText,
		Throwable cause)
	{
		super (resIDEntry, resID, resources, defaultText, cause);
	}

	/**
	 * @param resIDEntry
	 * @param resID
	 * @param resources
	 * @param defaultText
	 * @param insData
	 */
	public LightModelException (
		String resIDEntry,
		String resID,
		CrystalResourcesFactory resources,
		String defaultText,
		Object insData)
	{
		super (resIDEntry, resID, resources, defaultText, insData);
	}

	/**
	 * @param resIDEntry
	 * @param resID
	 * @param resources
	 * @param defaultText
	 * @param insData
	 * @param cause
	 */
	public LightModelException (
		String resIDEntry,
		String resID,
		CrystalResourcesFactory resources,
		String defaultText,
		Object insData,
		Throwable cause)
	{
		super (resIDEntry, resID, resources, defaultText, insData, cause);
	}

	/**
	 * @param resIDEntry
	 * @param resID
	 * @param innerException
	 */
	public LightModelException (
		String resIDEntry,
		String resID,
		CrystalException innerException)
	{
		// Wraps another CrystalException under a new resource entry.
		super (resIDEntry, resID, innerException);
	}

}
