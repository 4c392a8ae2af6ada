/*
 * Shared contract of the directory and zip scanners: set where to start, register actions, then
 * start.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean.common;

public interface ExploreEngine {
   void setStartPoint(String startPoint);

   void setAction(Action action);

   void start() throws Exception;
}
