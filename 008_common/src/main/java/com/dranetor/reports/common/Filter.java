package com.dranetor.reports.common;

/**
 * Single-method predicate; an implementation returns true to keep an object.
 */
public interface Filter
{
  /**
   Check whether the object should be accepted.
   
   @param object the object to be checked
   @return true if the object is accepted; false otherwise.
  */
  boolean accept(Object object);
}
