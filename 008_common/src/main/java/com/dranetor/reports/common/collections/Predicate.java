package com.dranetor.reports.common.collections;

/**
 * Entries of PredicateList implement this; findMatch returns the first one whose test passes.
 */
public interface Predicate
{
   /**
    * Determines if the parameter value matches against the given definition.
    * 
    * @param searchValue the value to be used for the search.
    * @return true if a match is found, and false otherwise.
    */
   public boolean test(Object searchValue);
}
