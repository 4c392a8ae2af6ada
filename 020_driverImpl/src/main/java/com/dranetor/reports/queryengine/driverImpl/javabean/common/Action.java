/*
 * Callback that an explore engine invokes for every file or zip entry it visits.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean.common;

public interface Action {
   void perform(Object victim, String url, String uri) throws Exception;
}
