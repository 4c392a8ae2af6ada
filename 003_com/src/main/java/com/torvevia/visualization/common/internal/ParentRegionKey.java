/*
 * Identifies a region under a parent uid, where either part may be "*" to stand for any value.
 * Equality compares the two keys as regular expressions. The hash is constant, so keys that are
 * equal through a wildcard stay compatible in hashed collections.
 */
package com.torvevia.visualization.common.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParentRegionKey
{
	public static final String STAR = "*";
	/**
	 * The escaped star, used as the regex that replaceAll searches for to find literal stars.
	 */
	public static final String ALL_PARENT = "\\" + STAR;

	private static final String ALL_REGEXP = ".*";

	private String parentUid_;
	private String regionId_;
	
	ParentRegionKey(String parent, String region)
	{
		this.parentUid_ = parent;
		this.regionId_ = region;
	}
	
	// "*" is a wildcard on either side: the keys are equal if one matches the other as a pattern
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof ParentRegionKey)
		{
			ParentRegionKey prk = (ParentRegionKey)obj;
			String key1 = parentUid_ + "//" + regionId_;
			key1 = key1.replaceAll(ALL_PARENT, ALL_REGEXP);
			String key2 = prk.parentUid_ + "//" + prk.regionId_;
			key2 = key2.replaceAll(ALL_PARENT, ALL_REGEXP);
			Pattern p =  Pattern.compile(key1);
			Matcher m = p.matcher(key2);
			boolean b1 = m.matches();
			p =  Pattern.compile(key2);
			m = p.matcher(key1);
			boolean b2 = m.matches();
			// Matching in both directions gives the same result whichever of the two keys holds
			// the wildcard.
			result = (b1 | b2);
		}
		return result;
	}
	
	public int hashCode()
	{
		return 0;
	}
	
	public String toString()
	{
		return "parent Uid=" + parentUid_ + "  region Id=" + regionId_;
	}
}
