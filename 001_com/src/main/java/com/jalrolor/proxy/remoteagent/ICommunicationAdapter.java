package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides an interface for accessing communication 
 * related functionality.
 */

public interface ICommunicationAdapter 
{
	/**
	 * Sends a request to the server
	 * 
	 * @param cmdVersion      Command version
	 * @param serviceId       Service ID
	 * @param ServerURL       Server URL
	 * @param context         The security context.
	 * @param request         The request command.
	 * 
	 * @return ResultInfo
	 */
	ResultInfo request(int cmdVersion, int serviceId, String ServerURL, ISecurityContext context, IXMLSerializable request) throws ReportSDKException;

	/**
	 * Connects to the server
	 * @param url String   The URL of the server
	 * @exception throws an ReportSDKException if it is unable to connect with the specified url
	 */
    void connect(String url) throws ReportSDKException;

	/**
	 * Frees up all resources associated with the communication 
	 */
	void free();
	/**
	 * Returns locale.
	 * @return Locale
	 */
	Locale getLocale();

	/**
	 * Returns timezone.
	 * @return TimeZone
	 */
	TimeZone getTimeZone();

	/**
	 * Checks if the communication channel is over the web
	 */
	boolean isOverTheWeb();

	/**
	 * Checks if the communication channel is in the same process
	 */
	boolean isInSameProcess();

	/**
	 * Sets locale
	 * @param locale
	 */
	void setLocale(Locale locale);

	/**
	 * Sets timezone
	 * @param timeZone
	 */
	void setTimeZone(TimeZone timeZone);

	
}
