/*
 * Query-engine error carrying a caller-supplied message under the "XmlError" resource key.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;

public class XmlException extends QueryEngineException {
   public XmlException(String message) {
      super(QueryEngineResources.getFactory(), "XmlError", message);
   }
}
