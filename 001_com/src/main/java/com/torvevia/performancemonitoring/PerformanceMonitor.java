package com.torvevia.performancemonitoring;

import com.torvevia.jmx.JMXAgent;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.HashMap;
import java.util.Map;

import javax.management.openmbean.CompositeData;

/**
 * MBean that tracks information about report engine usage.
 * Information is collected for the process overall,
 * which is reported using attributes, as well as for individual reports.
 * Reports are identified by a unique id number.
 * 
 * Information about the reports is only collected if they are monitored
 * using addDocument().  Information is only retained for as long as the
 * report is listed; once a report is removed information about it is
 * forgotten.
 */
public class PerformanceMonitor implements PerformanceMonitorMBean
{
   /**
    * Created when the class is initialized, which also registers it with the JMX agent as
    * "ReportDocuments".
    */
   private static final PerformanceMonitor instance = new PerformanceMonitor();
    
   private int peakDocumentCount = 0;
   private int totalDocumentCount = 0;
   private Map<Integer, DocumentPerformanceMonitors> documentMonitors =
      new HashMap<Integer, DocumentPerformanceMonitors>();
   
   /**
    * Construct the PerformanceMonitor instance and register it with the JMX agent.
    */
   private PerformanceMonitor()
   {
      JMXAgent.getJMXAgent().registerMBean(this, "com.torvevia.reporting", "ReportDocuments");
   }

   public static PerformanceMonitor getInstance()
   {
      return instance;
   }

   /**
    * Add a report document to the list of documents being monitored.
    * 
    * @param document the report document to add.
    */
   public synchronized void addDocument(ReportDocument document)
   {
      // Only main reports are tracked; subreports are rejected here and in removeDocument.
      if (!document.isMainReport())
         throw new GeneralException("JRC99999999", null, PerformanceMonitorResources.getFactory(),
                                    "SubreportDocumentMonitoring");
      // This check runs only when assertions are enabled. Otherwise a repeated id replaces the
      // earlier monitors and still increments totalDocumentCount.
      assert documentMonitors.containsKey(document.getDocumentId()) == false;
      documentMonitors.put(document.getDocumentId(), new DocumentPerformanceMonitors(document));
      // The peak is compared after the insert, so the new document counts toward it.
      if (documentMonitors.size() > peakDocumentCount)
         peakDocumentCount = documentMonitors.size();
      totalDocumentCount++;
   }

   /**
    * Remove a report document from the list of documents being monitored.
    * Any information about the report is discarded.
    * 
    * @param document the report document to remove.
    */
   public synchronized void removeDocument(ReportDocument document)
   {
      if (!document.isMainReport())
         throw new GeneralException("JRC99999999", null, PerformanceMonitorResources.getFactory(),
                                    "SubreportDocumentMonitoring");
      // Unknown ids are ignored. The peak and total counts are never lowered.
      documentMonitors.remove(document.getDocumentId());
   }

   // PerformanceMonitorMBean implementation
    
   /**
    * A list containing the integer id for each document being monitored.
    */
   @Override
   public synchronized int[] getDocumentIds()
   {
      // The ids come in HashMap iteration order, with no ordering guaranteed between calls.
      int[] ids = new int[documentMonitors.size()];
      int i = 0;
      for (Integer iId : documentMonitors.keySet())
      {
         ids[i] = iId;
         i++;
      }
      return ids;
   }

   /**
    * Maximum number of documents we've ever been monitoring at once.
    */
   @Override
   public synchronized int getPeakDocumentCount()
   {
      return peakDocumentCount;
   }
    
   /**
    * Total number of documents we have ever been monitoring.
    */
   @Override
   public synchronized int getTotalDocumentCount()
   {
      return totalDocumentCount;
   }
    
   /**
    * Object that assists in reporting certain information about a document.
    */
   @Override
   public synchronized CompositeData getDocumentInfo(int nDoc)
   {
      // An id that is not being monitored gives null rather than an exception; the two getters
      // below behave the same way.
      DocumentPerformanceMonitors docMon = documentMonitors.get(nDoc);
      if (docMon == null)
         return null;
      // The data is built while holding this object's lock, so addDocument and removeDocument wait
      // for it.
      return docMon.documentInfo.toCompositeData();
   }
    
   /**
    * Object that keeps some statistics for measuring engine performance.
    */
   @Override
   public synchronized CompositeData getProcessingStatistics(int nDoc)
   {
      DocumentPerformanceMonitors docMon = documentMonitors.get(nDoc);
      if (docMon == null)
         return null;
      return docMon.processingStatistics.toCompositeData();
   }

   @Override
   public synchronized CompositeData getInternalEngineStatistics(int nDoc)
   {
      DocumentPerformanceMonitors docMon = documentMonitors.get(nDoc);
      if (docMon == null)
         return null;
      return docMon.engineStatistics.toCompositeData();
   }
}
