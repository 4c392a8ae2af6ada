/*
 * Declares one callback that turns an integer token number into an object.
 */
package com.dranetor.reports.common.records;

public interface ValueResolver
{
   public abstract Object lookup(int tokenNumber);
}
