/*
 * Builds ConnectionAgent instances for the remote-agent layer and reports every failure as a
 * ReportSDKException.
 */
package com.torvevia.reports.sdk;

import com.torvevia.sdk.erom.remoteagent.Agent;
import com.torvevia.sdk.erom.remoteagent.IConnectionAgentFactory;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public class ConnectionAgentFactory implements IConnectionAgentFactory
{

  @Override
  public Agent createAgent(java.util.Locale locale, String userName)
    throws ReportSDKException
  {
    // userName is ignored; a ReportSDKException is rethrown as is, and any other Throwable becomes
    // one with code -2147467259 and its localized message.
    try
    {
      return new ConnectionAgent(locale);
    }
    catch (Throwable e)
    {
      //trap everything
      if (e instanceof ReportSDKException)
      {
        throw (ReportSDKException)e;
      }
      else
      {
        String message = e.getLocalizedMessage();
        throw new ReportSDKException(
                -2147467259,
                message);
      }
    }
  }

}
