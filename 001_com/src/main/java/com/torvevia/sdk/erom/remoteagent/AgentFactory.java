/*
 * Declares how callers obtain an Agent for a locale, vbroker name and firewall mode.
 */
package com.torvevia.sdk.erom.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public interface AgentFactory
{
    public Agent createAgent(Locale locale, String vbrokerName, String firewallMode) throws ReportSDKException;
}
