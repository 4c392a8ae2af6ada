/*
 * Fetches a report's export file data over HTTP, using the client, request, URL, cookie,
 * parameters and consumer passed to HttpSourceBase. startRequest hands the consumer the request
 * and this source, starts the request, prints the URL and parameters, and then builds an
 * ExportFileReader over them. captureHeaders keeps the response content type, which
 * isExportFileStream tests afterwards.
 */
package com.torvevia.priterio.viewer.core.http;

import com.torvevia.priterio.viewer.core.ExportFileReader;
import com.torvevia.priterio.viewer.core.ExportSource;
import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordRequest;
import com.torvevia.priterio.viewer.core.ReportClient;

import java.net.URL;
import java.net.URLConnection;

/**
 * A class that represents an HTTP source for export file data.
 */
class HttpExportFileSource extends HttpSourceBase implements ExportSource
{
	/**
	 * isExportFileStream compares the response type to this value with equals, so the match is
	 * exact and case-sensitive.
	 */
	private static final String EMF_CONTENT_TYPE = "application/x-emf";

	/**
	 * Stays null until captureHeaders runs, and also when the connection reports no content type.
	 */
	private String contentType;
	
	// ---------------------------------------------------------------------------
	
	public HttpExportFileSource(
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

		final ExportFileReader reader = new ExportFileReader(request, this, consumer, reportClient.getCoreStrings());
	}
	
	// ---------------------------------------------------------------------------
	
	boolean captureHeaders(final URLConnection connection)
	{
		contentType = connection.getContentType();

		return true;
	}

	// ---------------------------------------------------------------------------

	public boolean isExportFileStream()
	{
		// Any type other than this exact value counts as an export file stream, including null.
		// For example, "application/x-emf" gives false, but "application/x-emf; charset=x" or no
		// header at all gives true.
		return (contentType == null || !contentType.equals(EMF_CONTENT_TYPE));
	}
}
