/*
 * An immutable key for fields, pairing a FieldDefinitionType with a name. Equality needs the same
 * type instance and equal names, and the hash code and display string are computed once and then
 * cached.
 */
package com.torvevia.reports.datainterface.fields;

/**
 * <p>The FieldKey is used to id Fields in hash maps/tables.</p>
 */
public final class FieldKey
{
	public FieldKey ( final FieldDefinitionType pType, final String pName )
	{
		super();

		type = pType;
		name = pName;
	}

	public boolean equals ( final Object pObject )
	{
		// The shortcut case.
		if ( this == pObject )
		{
			return true;
		}

		if ( pObject == null || !getClass().equals ( pObject.getClass() ) )
		{
			return false;
		}

		final FieldKey fieldKey = ( FieldKey ) pObject;
		// Types are compared by identity, which matches because FieldDefinitionType hands out
		// shared constants.
		return type == fieldKey.type && name.equals ( fieldKey.name );
	}

	public int hashCode()
	{
		// A hash that really equals 0 is recomputed on each call, but the result is the same.
		if ( hash == 0 )
		{
			hash = 31 * type.hashCode() + name.hashCode();
		}
		return hash;
	}

	public String toString()
	{
		if ( description == null )
		{
			description = ( name + " [" + type + "]" );
		}
		return description;
	}

	// Fields
	private final FieldDefinitionType type;
	private final String name;
	private int hash = 0;
	private String description = null;
}
