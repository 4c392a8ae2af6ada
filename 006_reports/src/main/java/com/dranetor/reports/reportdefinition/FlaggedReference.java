package com.dranetor.reports.reportdefinition;

/**
 * Immutable pairing of a field definition with a boolean flag. Both are fixed at construction.
 */
public class FlaggedReference
{
	private final FieldDefinition2 target;
	private final boolean flagged;

    /**
     *  Constructs a FlaggedReference.
     */    
	public FlaggedReference(FieldDefinition2 def, boolean isFlagged)
	{
		this.target = def;
		this.flagged = isFlagged;
	}

    /**
     *  Returns the FieldDefinition2 associated with this FlaggedReference.
     */    
	public FieldDefinition2 getTarget()
	{
		return target;
	}

    /**
     *  Returns the boolean value associated with this FlaggedReference.
     */    
	public boolean isFlagged()
	{
		return flagged;
	}
}
