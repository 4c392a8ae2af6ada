/*
 * Fetches a string result over HTTP, using the client, request, URL, cookie, parameters and
 * consumer passed to HttpSourceBase. startRequest hands the consumer the request and this source,
 * starts the request, prints the URL and parameters, and then builds a StringResultReader over
 * them. captureHeaders stores the response's content type and content encoding.
 * isStringResultStream and getContentEncoding then answer from those stored values.
 */
package com.torvevia.priterio.viewer.core.http;

import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordRequest;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.StringResultReader;
import com.torvevia.priterio.viewer.core.StringResultSource;

import java.net.URL;
import java.net.URLConnection;

/**
 * A class that represents an HTTP string result source.
 */
class HttpStringResultSource extends HttpSourceBase implements StringResultSource
{
	/**
	 * isStringResultStream looks for this as a substring with indexOf, so media type parameters
	 * after it still match.
	 */
	private static final String EXPORT_INFO_CONTENT_TYPE = "text/export-info";

	/**
	 * Stays null until captureHeaders runs, and also when the connection reports no content type.
	 */
	private String contentType;
	/**
	 * Null when the response has no Content-Encoding header, and getContentEncoding then returns
	 * null.
	 */
	private String contentEncoding;
	
	// ---------------------------------------------------------------------------
	
	public HttpStringResultSource(
		final ReportClient reportClient,
		final RecordRequest request,
		final URL url,
		final String cookieName,
		final String cookieValue,
		final String parameters,
		final RecordConsumer consumer)
	{
		super(reportClient, request, url, cookieName, cookieValue, parameters, consumer);
	}
	
	// ---------------------------------------------------------------------------
	
	public void startRequest()
	{
		consumer.setRequest(request);
		consumer.setProducer(this);

		request.start();

		System.out.println("URL = " + url);
		System.out.println("Parameters = " + parameters);

		final StringResultReader reader = new StringResultReader(request, this, consumer, reportClient.getCoreStrings());
	}
	
	// ---------------------------------------------------------------------------
	
	boolean captureHeaders(final URLConnection connection)
	{
		// capture the content type

		contentType = connection.getContentType();

		// capture the content encoding

		contentEncoding = connection.getContentEncoding();

		// Returns true every time, after both header values have been stored.
		return true;
	}

	// ---------------------------------------------------------------------------

	public boolean isStringResultStream()
	{
		// For null this is false. A value such as "text/export-info; charset=UTF-8" contains the
		// marker, so it is true, and "text/plain" is false. The match is case-sensitive.
		return (contentType != null && contentType.indexOf(EXPORT_INFO_CONTENT_TYPE) != -1);
	}

	// ---------------------------------------------------------------------------

	public String getContentEncoding()
	{
		// Returns whatever captureHeaders stored, so it is null before that call runs.
		return contentEncoding;
	}
}
