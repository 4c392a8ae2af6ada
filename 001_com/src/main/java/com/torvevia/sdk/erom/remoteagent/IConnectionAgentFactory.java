/*
 * Declares how callers obtain an Agent for a locale and a named connection.
 */
package com.torvevia.sdk.erom.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public interface IConnectionAgentFactory
{

    public Agent createAgent(Locale locale, String connectionName)throws ReportSDKException;



}
