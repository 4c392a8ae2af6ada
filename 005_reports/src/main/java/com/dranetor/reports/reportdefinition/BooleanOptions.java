package com.dranetor.reports.reportdefinition;

/**
 * The flags of a boolean option, with one additional flag.
 */
public class BooleanOptions extends FlagSet
{
	/**
	 * An additional flag for the option.
	 */
	public boolean extraFlag;

	/**
	 * Create a new instance of this class with the specified flags.
	 * The extra flag is cleared.
	 *
	 * @param pAvailable  true if this option can be used.
	 * @param pEnabled    true if the option is available to the user.
	 * @param pOn         true if the option is turned on.
	 */
	public BooleanOptions(boolean pAvailable, boolean pEnabled, boolean pOn)
	{
		super(pAvailable, pEnabled, pOn);
		// The other three flags are held by FlagSet; this constructor always clears the extra
		// flag.
		extraFlag = false;
	}

	/**
	 * Create a new instance of this class with the specified flags.
	 *
	 * @param pAvailable  true if this option can be used.
	 * @param pEnabled    true if the option is available to the user.
	 * @param pOn         true if the option is turned on.
	 * @param pExtra      the extra flag.
	 */
	public BooleanOptions(boolean pAvailable, boolean pEnabled, boolean pOn, boolean pExtra)
	{
		super(pAvailable, pEnabled, pOn);
		// Set only after the FlagSet part is built.
		extraFlag = pExtra;
	}
	}
