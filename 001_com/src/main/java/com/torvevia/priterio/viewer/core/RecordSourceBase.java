package com.torvevia.priterio.viewer.core;

/**
 * This abstract class is the base for all RecordSource classes.
 * 
 * @see RecordSource
 */
public abstract class RecordSourceBase implements RecordSource
{
	/** the associated client */
	protected ReportClient reportClient;

	/** the associated request */
	protected RecordRequest request;

	/** the associated consumer */
	protected RecordConsumer consumer;

	/**
	 * Construct a RecordSource (including a RecordRequest and a RecordConsumer)
	 * @param reportClient
	 * <br>The associated ReportClient.
	 * @param request
	 * <br> The associated RecordRequest.
	 * @param consumer
	 * <br> The associated RecordConsumer.
	 */
	public RecordSourceBase(ReportClient reportClient, RecordRequest request, RecordConsumer consumer)
	{
		// The references are stored as given, with no null checks. Subclasses reach them through
		// the protected fields, and startRequest is expected to call request.start.
		this.reportClient = reportClient;
		this.request = request;
		this.consumer = consumer;
	}

}
