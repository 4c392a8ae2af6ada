/*
 * Answers queries about a named set of names, their indexes, and the set's lock and read-only
 * state.
 */
package com.dranetor.reports.formulas;

public interface NameLookup
{
  String getName();
  
  boolean isKnownName(final String p0);
  
  boolean isDefined(final String p0);
  
  int[] getIndexes(final String p0);
  
  String[] getAllNames();
  
  boolean isEmpty();
  
  boolean isLocked();
  
  boolean isReadOnly();
  
  boolean isAllowed(final String p0);
}
