package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * EMSelectionFormula describes a custom selection formula.
 */
public class EMSelectionFormula extends EM_Object
{
   /**
    * The formula text.
    */
	private String formula;

	/** Prefix of selection formula tag. */
	private static final String PREFIX = "sf";

	/**
	 * Is a name that of a selection formula?
	 */
	public static boolean isOneOf(String name)
	{
		return (name.toLowerCase().indexOf(PREFIX) == 0);
	}


	/**
	 * Initialize object from record.
	 */
	@Override
	public boolean init(TSLVRecord rec, EMWriter writer)
	{
		try
		{
			formula = rec.readUTF8String();
		}
		catch (IOException e)
		{
			return false;
		}
		return init(writer);
	}


	public EMSelectionFormula()
	{
	}

	/**
	 * Initialize the object.
	 */
	@Override
	public boolean init(EMWriter writer)
	{
		return true;
	}

}
