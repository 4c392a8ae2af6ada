/*
 * Builds a JrcAgent from the vbroker name and locale, ignoring the firewall mode, and reports
 * every construction failure as a ReportSDKException.
 */
package com.torvevia.sdk.erom.jrc;

import com.torvevia.sdk.erom.remoteagent.Agent;
import com.torvevia.sdk.erom.remoteagent.AgentFactory;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public class ReportAgentFactory implements AgentFactory
{
    public Agent createAgent(Locale locale, String vbrokerName, String firewallMode) throws ReportSDKException
    {
        try
        {
            return new JrcAgent(vbrokerName, locale);
        }
        catch (Throwable e)
        {
            // A ReportSDKException passes through unchanged; any other Throwable, errors included,
            // is wrapped with its localized message and kept as the cause.
            if (e instanceof ReportSDKException)
                throw (ReportSDKException)e;
            else
            {
                String message = e.getLocalizedMessage();
                throw new ReportSDKException(-2147467259, message, e);
            }
        }
    }
}
