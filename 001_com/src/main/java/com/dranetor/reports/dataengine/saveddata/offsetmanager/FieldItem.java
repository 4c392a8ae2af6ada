package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.reportdefinition.FieldDefinition;

/**
 * <p>
 * Represents a field and whether its definition has changed.
 * </p>
 * 
 */
public class FieldItem implements IDependeeChangedListener
{

	/**
	 * The definition of this field item.
	 */
	protected FieldDefinition definition;

	/**
	 * Whether the item is dirty.
	 */
	private boolean dirty;

	/**
	 * The package constructor for a {@link FieldItem} object. The definition is set to <code>null</code>, so sub
	 * classes must call {@link #setDefinition} to initialize it.
	 */
	FieldItem()
	{

		super();
		// No listener is registered until setDefinition is called.
		this.definition = null;
		this.dirty = false;
	}

	/**
	 * The constructor for a {@link FieldItem} object.
	 * @param fd The field object.
	 */
	public FieldItem(FieldDefinition fd)
	{

		super();
		// This constructor stores fd and registers as a listener for change notifications.
		this.definition = fd;
		if (fd != null)
		{
			fd.addDependent(this);
		}
		this.dirty = false;
	}

	/**
	 * Returns the definition associated with this object.
	 * @return Returns the definition associated with this object.
	 */
	public FieldDefinition getDefinition()
	{
		return definition;
	}

	/**
	 * Sets the FieldDefinition associated with this object.
	 * @param fieldDefinition the FieldDefinition to be associated with this object
	 */
	public void setDefinition(FieldDefinition fieldDefinition)
	{
		// Returning early for the same instance avoids registering the listener twice.
		if (this.definition == fieldDefinition)
		{
			return;
		}
		// The listener is removed from the old definition before switching, so a replaced
		// definition stops notifying this item.
		if (this.definition != null)
		{
			this.definition.removeDependent(this);
		}
		this.definition = fieldDefinition;
		if (this.definition != null)
		{
			this.definition.addDependent(this);
		}

	}

	/**
	 * Implements the <code>IDependeeChangedListener</code> interface.
	 * @param dependee the field that has changed
	 * @param changeType the type of change that occurred to cause the notification
	 * @param changeData relates to the change that occurred.
	 * 
	 * @see com.dranetor.reports.common.IDependeeChangedListener#dependeeChanged(Object,ChangeType,Object)
	 */
	@Override
	public void dependeeChanged(Object dependee, ChangeType changeType, Object changeData)
	{

		// NULL out the definition if it is being deleted
		if (changeType == ChangeType.toBeDeleted
		    && dependee == this.definition)
		{
			// This detaches the listener from the definition being deleted. The item is still
			// marked dirty below.
			setDefinition(null);
		}

		// Signal that we are dirty
		this.dirty = true;
	}

	/**
	 * Return true if the defintion has changed someway
	 * @return <code>true</code> if the item is dirty
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Set the dirty variable to a specific value
	 * @param nv the new dirty value
	 */
	public void setDirty(boolean nv)
	{
		this.dirty = nv;
	}
}
