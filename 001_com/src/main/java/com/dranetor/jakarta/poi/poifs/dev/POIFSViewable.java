package com.dranetor.jakarta.poi.poifs.dev;

import java.util.Iterator;

/**
 * Objects that collectLines can walk. isArrayBased decides which accessor is used. Elements that
 * are themselves POIFSViewable are expanded recursively, and all others are printed with
 * toString().
 */
public interface POIFSViewable
{
    /**
     * Return an array of Objects from the implementing class.
     * If isArrayBased() returns true, this method should return
     * a non-empty array; otherwise, it may return null
     *
     * @return an array of Object instances, which may be null
     */
	public Object[] getViewableArray();
    /**
     * Return an Iterator from the implementing class. If
     * isArrayBased() returns false, this method should return
     * a non-empty Iterator; otherwise, it may return null
     *
     * @return an Iterator; may be null
     */
	public Iterator<Object> getViewableIterator();
    /**
     * If the implementing class is array based, return true.
     * Otherwise, return false
     *
     * @return true if the implementing class is array based,
     *              else false
     */
	public boolean isArrayBased();
    /**
     * Get the name for this viewable.
     *
     * @return name
     */
	public String getDisplayName();
}
