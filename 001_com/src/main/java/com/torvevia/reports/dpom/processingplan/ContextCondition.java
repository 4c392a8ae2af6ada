package com.torvevia.reports.dpom.processingplan;

import com.dranetor.reports.common.value.CrystalValue;

public class ContextCondition
{
	private final Group group;
	private CrystalValue value;
	/**
	 * A separate flag is needed because a null value set through setValue still counts as set.
	 */
	private Boolean hasValue;

	private int instanceNumber = -1;

	/**
	 * Context condition constructor.
	 * 
	 * @param group The group to base the new Context condition on.
	 */
	ContextCondition(Group group) 
	{
		this.group = group;
		this.value = null;
		this.hasValue = false;
	}

	/**
	 * Sets the context condition value.
	 * 
	 * @param value The value that is set.
	 */
	void setValue(CrystalValue value)
	{
		this.value = value;
		this.hasValue = true;
	}

	/**
	 * The record number, within the group, of the group instance this condition selects; -1 when
	 * not set.
	 */
	public int getInstanceNumber()
	{
		return instanceNumber;
	}

	void setInstanceNumber(int instanceNumber)
	{
		this.instanceNumber = instanceNumber;
	}

	/**
	 * Returns the group.
	 * 
	 * @return The group.
	 */
	public Group getGroup()
	{
		return group;
	}

	/**
	 * Returns the value.
	 * 
	 * @return The context condition value.
	 */
	public CrystalValue getValue()
	{
		return value;
	}

	/**
	 * Resets the context condition.
	 */
	public void reset()
	{
		this.value = null;
		this.hasValue = false;
		this.instanceNumber = -1;
	}

	/**
	 * Checks whether the value is unset or not.
	 * 
	 * @return True if not set.
	 */
	public boolean isUnset()
	{
		return !hasValue.booleanValue();
	}
}
