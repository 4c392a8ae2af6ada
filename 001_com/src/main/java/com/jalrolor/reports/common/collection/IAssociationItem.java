package com.jalrolor.reports.common.collection;

/**
 * Elements of Association implement this; findItem relies on matches to pick the first hit.
 */
public interface IAssociationItem
{
    /**
     * Assesses wheter the Item matches another item.
     * 
     * @param rhsObj The right hand side object to match against
     * @return true if this item matches rhsObj, false otherwise.
     */
    boolean matches(Object rhsObj);
}
