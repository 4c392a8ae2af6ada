/*
 * Standard MBean interface for PerformanceMonitor: the no-argument getters appear as read-only JMX
 * attributes, and the getters taking a document id appear as operations.
 */
package com.torvevia.performancemonitoring;

import javax.management.openmbean.CompositeData;

public interface PerformanceMonitorMBean
{
    public int[] getDocumentIds();
    public int getTotalDocumentCount();
    public int getPeakDocumentCount();
    public CompositeData getDocumentInfo(int nDoc);
    public CompositeData getProcessingStatistics(int nDoc);
    public CompositeData getInternalEngineStatistics(int nDoc);
}
