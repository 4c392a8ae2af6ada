/*
 * Holds two lookup tables for one parent/region key, which translate old identifiers to current
 * ones: one for regions and one for properties. Callers fill them with addRegionId and
 * addPropertyId, then resolve ids through getCurrentRegionId and getCurrentPropertyId. Equality
 * follows the key, so looking a MigrationRegion up in a collection depends on ParentRegionKey's
 * wildcard matching.
 */
package com.torvevia.visualization.common.internal;

import java.util.HashMap;

public class MigrationRegion
{

	private ParentRegionKey parentRegionKey_;
	// On stocke 2 tables : ancien id -> id courant, une pour les régions, l'autre pour les propriétés.
	private HashMap mapMigrationRegion_;
	private HashMap mapMigrationProperty_;

	
	MigrationRegion(ParentRegionKey parentRegionKey)
	{
		this.mapMigrationRegion_ = new HashMap();
		this.mapMigrationProperty_ = new HashMap();
		this.parentRegionKey_ = parentRegionKey;
	}
	
	ParentRegionKey getKey()
	{
		return this.parentRegionKey_;
	}
	
	String getCurrentRegionId(String id)
	{
		// An id with no mapping is returned unchanged, so "r7" with no entry gives back "r7".
		String result = id;
		if (mapMigrationRegion_.containsKey(id))
		{
			result = (String)mapMigrationRegion_.get(id);
		}
		return result;
	}
	
	
	String getCurrentPropertyId(String id)
	{
		String result = id;
		if (mapMigrationProperty_.containsKey(id))
		{
			result = (String)mapMigrationProperty_.get(id);
		}
		return result;
	}
	
	public void addPropertyId(String oldId, String currentId)
	{
		mapMigrationProperty_.put(oldId, currentId);
	}
	
	public void addRegionId(String oldId, String currentId)
	{
		mapMigrationRegion_.put(oldId, currentId);
	}

	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof MigrationRegion)
		{
			MigrationRegion mr = (MigrationRegion)obj;
			// Delegates to ParentRegionKey.equals, so one wildcard key can equal several concrete
			// keys.
			result = mr.parentRegionKey_.equals(this.parentRegionKey_);
		}
		return result;
	}
	
	public int hashCode()
	{
		// The hash is constant because wildcard equality cannot be hashed consistently, and equal
		// objects must share a hash.
		return 0;
	}
}
