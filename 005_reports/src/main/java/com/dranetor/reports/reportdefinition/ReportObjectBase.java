package com.dranetor.reports.reportdefinition;

import java.util.Set;

/**
 * Class <code>ReportObjectBase</code> is the abstract base for objects
 * that belong to a <code>ReportDocument</code> and carry an alignment
 * rule and a group index.
 */

public abstract class ReportObjectBase
{
	//===========================================================================
	// Instance fields
	//===========================================================================

	protected BreakType alignmentRule = BreakType.LINE_VALUE;
	/**
	 * 0 is both the default and the value used when no area pair is given.
	 */
	protected int groupIndex = 0; // Which group the object exists in (if any).
	protected ReportDocument owner; // outer report object

	//===========================================================================
	// Constructors
	//===========================================================================

	/** Default constructor to register containing instance of the 
	 * <code>ReportDocument</code>.
	 *
	 * @param newOwner the containing report
	 */
	ReportObjectBase (ReportDocument newOwner)
	{
		super ();
		owner = newOwner;
	}

	//===========================================================================
	// Methods to read state
	//===========================================================================    

	public int getGroupIndex ()
	{
		return groupIndex;
	}

	public abstract boolean isSuppressed ();
	
	/**
	 * False by default; subclasses that track formatting override this.
	 */
	public boolean isFormatted ()
	{
		return false;
	}

	public abstract PositionKind2 getPrimaryObject ();

	public BreakType getAlignment ()
	{
		return alignmentRule;
	}

	ReportDocument getOwner ()
	{
		return owner;
	}

	abstract int getKind ();

	/**
	 * Does nothing here; subclasses holding per-run state override it.
	 */
	public void reset ()
	{
	}

	//===========================================================================
	// Methods for use by subclasses
	//===========================================================================    

	public void setGroupIndexFrom (AreaPair ga)
	{
		// A null pair resets the index to 0; otherwise the pair's level becomes the index.
		groupIndex = (ga == null ? 0 : ga.getLevel ());
	}

	//===========================================================================
	// Checking/fixing
	//===========================================================================

	public void collectNames (Set visitor, ReportOptions options)
	{
	}

	public abstract boolean isEmpty ();

	public boolean isEnabled ()
	{
		return true;
	}

	//===========================================================================
	// Methods to set state
	//===========================================================================    

	void setAlignment (BreakType newAlignment)
	{
		alignmentRule = newAlignment;
	}
}
