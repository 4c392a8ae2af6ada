package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Interface to send requests to the server and receive their results.
 */
public interface ICommunicationAdapter
{
    /**
     * Establishes the connection to the server.
     *  
     * @param serverAddress
     * @throws ReportSDKException
     */
    void connect(java.lang.String serverAddress) throws ReportSDKException;

    /**
     * Releases the adapter's resources.
     */
    void free();
    /**
     * Returns the current Locale
     */
    Locale getLocale();

    /**
     * Returns the current TimeZone
     */
    TimeZone getTimeZone();

    /**
     * True when the server runs inside the same process as the caller.
     */
    boolean isInSameProcess();

    /**
     * True when requests travel over the web rather than a direct connection.
     */
    boolean isOverTheWeb();

    /**
     * Sends one request for the given agent and returns its result; failures surface as
     * ReportSDKException.
     */
    ResultInfo request(int reqType, int reqOptions, java.lang.String agentID, ISecurityContext securityContext, IXMLSerializable requestObject) throws ReportSDKException;
    void setLocale(Locale newLocale);
 
    /**
     * set the TimeZone
     * @param timeZone
     */
    void setTimeZone(TimeZone timeZone);
}
