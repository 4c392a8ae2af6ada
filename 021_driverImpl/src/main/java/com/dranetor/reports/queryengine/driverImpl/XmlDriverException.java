/*
 * A query engine exception for XML driver errors that uses the "XmlError" key and the given
 * message.
 */
package com.dranetor.reports.queryengine.driverImpl;

import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;

public class XmlDriverException extends QueryEngineException
{
  public XmlDriverException(String i18nErrorMessage)
  {
    super(QueryEngineResources.getFactory(), "XmlError", i18nErrorMessage);
  }
}
