/*
 * Root interface: every query-engine object can report the session it belongs to.
 */
package com.jalrolor.reports.queryengine;

public interface IQEBase {
  ISession getSession();
}
