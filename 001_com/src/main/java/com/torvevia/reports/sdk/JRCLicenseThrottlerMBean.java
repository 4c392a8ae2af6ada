/*
 * JMX read view of the throttler: permit total, permits in use, waiting threads.
 */
package com.torvevia.reports.sdk;

public interface JRCLicenseThrottlerMBean
{
    public int getConcurrentRequests();
    public int getActiveRequests();
    public int getQueueLength();
}
