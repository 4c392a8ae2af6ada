/*
 * Declares the single method every query object provides: its session host.
 */
package com.dranetor.reports.queryengine;

public abstract interface QueryObject
{
  public abstract QueryEngineHost getSession();
}
