package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.Association;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.IReportParameters;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Identifies a saved view by the parameters of the report's data sources (including subreports)
 * and the global formula state of the main report and subreports.
 */
final class ViewKey implements IReportParameters
{
   /**
    * root of the report we are working with
    */
   private ReportDocument document = null;
   
   /**
    * parameters of the report's data sources
    */
   private Association<DataSourceParameters> dataSources = new Association<DataSourceParameters>();

   /**
    * snapshots of the global formula state per report (main report or subreports).
    * key is the subreport number or -1 for the main report
    */
   private Map<Integer, GlobalFormulaState.Snapshot> snapshots = new HashMap<Integer, GlobalFormulaState.Snapshot>();
   
   /**
    * unique id taken from the saved data collection
    */
   private int schemaVersion = 0;
   
   /**
    * whether a prompt is pending for this key
    */
   private boolean promptPending = false;
   
   // used during load
   private ViewKey()
   {
   }
   
   /**
    * Creates a key for the given root document.
    * @param document
    */
   private ViewKey(ReportDocument document)
   {
      // document must be set before the next line, because getDataSourceManager reads the
      // collection from it.
      this.document = document;
      this.schemaVersion = getDataSourceManager().nextUniqueId();
   }
   
   public ViewKey(ViewKey other)
   {
      // A copy gets a fresh schemaVersion from nextUniqueId. promptPending is not copied and
      // starts false.
      this(other.document);
      
      // copy dataSources
      for (Iterator iter = other.dataSources.iterator(); iter.hasNext(); )
      {
         // Each data source is rebuilt through the DataSourceParameters copy constructor.
         DataSourceParameters e = (DataSourceParameters)iter.next();
         DataSourceParameters f = new DataSourceParameters(e);
         dataSources.add(f);
      }
      
      // copy formula snapshots
      for (Map.Entry<Integer, GlobalFormulaState.Snapshot> entry : other.snapshots.entrySet())
      {
          // The Snapshot objects themselves are shared with other.
          snapshots.put(entry.getKey(), entry.getValue());
      }
   }
   
   public static ViewKey create(ReportDocument document)
   {
      ViewKey key = new ViewKey(document);
      // Adds a controller for the root and each subreport, and registers a prompt service.
      key.rebuildDataSources();
      return key;
   }
   
   @Override
   public boolean equals(Object obj)
   {
      if (obj == null)
       {
         return false;
      }

      // check type and cast
      if (!(obj instanceof ViewKey)) {
         return false;
      }
      ViewKey other = (ViewKey)obj;

      // Documents are compared by identity.
      if (this.document != other.document) { return false; }

      // Both keys must have the same number of datasources
      int limit = dataSources.size();
      if (limit != other.dataSources.size()) { return false; }

      // Check if prompting state matches.
      if (promptPending != other.isPromptPending()) { return false; }

      // compare parameters for each datasource.
      for ( int i = 0; i < limit ; i++ )
      {
          DataSourceParameters ds1 = dataSources.get(i);
          // Data sources are matched by document, not by position, so their order does not matter
          // to equals.
          DataSourceParameters ds2 = other.getDataSourceFor(ds1.getReportDocument());
            
         if (ds2 == null)
         {
            return false;
         }
          
         if (!ds1.equals(ds2))
         {
            return false;
         }
      }
      
      // global formula fields must match both at root and subreport levels
      if (!this.snapshots.equals(other.snapshots)) { return false; }
      
      return true;
   }

   @Override
   public int hashCode()
   {
      int hash = 17;
      hash = 37 * hash + document.hashCode();
      hash = 37 * hash + dataSources.hashCode();
      hash = 37 * hash + snapshots.hashCode();
      return hash;
   }
   
   @Override
   public ReportDocument getReportDocument()
   {
      return document;
   }
   
   /**
    * The key also holds the data sources of the subreports. This looks for the datasource
    * tied to doc, and returns it. Note that we may either look for the datasource
    * belonging to the root or a subreport.
    */
    DataSourceParameters getDataSourceFor(ReportDocument doc)
   {
       return dataSources.findItem(doc);
   }
   
   /**
    * The parameter values of all the data sources of the key (main report and subreports), in
    * order (as the 002 ReportParameters, which keeps the same data source list, gives them).
    */
   List<ParameterValues> getParameterValues()
   {
      List<ParameterValues> parameterValues = new ArrayList<ParameterValues>();
      for (int i = 0, n = dataSources.size(); i < n; i++)
      {
         parameterValues.addAll(dataSources.get(i).getParameterValues());
      }
      return parameterValues;
   }

   /**
    * look up the global formula snapshot registered for this reportDocument
    */
   @Override
   public GlobalFormulaState.Snapshot getFormulaSnapshot(ReportDocument doc)
   {
      // Snapshots are keyed -1 for the main report and by subreport number otherwise.
      int index = getDocumentIndex(doc);
      return snapshots.get(index);
   }

   @Override
   public int getCurrentIndex()
   {
      // Returns the number of data sources held.
      return dataSources.size();
   }
   
   @Override
   public IDataSourceParameters getDataSourceParameters(int index)
   {
      return (IDataSourceParameters)dataSources.get(index);
   }

   
   /**
    * Adds a copy of the given datasource controller to this key. An existing datasource
    * of the same root/subreport is removed first.
    *
    * @param fc
    * @param globalState
    */
   void addDataSource(DataSourceParameters fc, GlobalFormulaState.Snapshot globalState)
   {
      // A new DataSourceParameters built from fc is stored, not fc itself.
      DataSourceParameters ds2 = new DataSourceParameters(fc);
       ReportDocument doc = fc.getReportDocument();
      
      // We need to remove any datasources bound to this document.
      removeDataSource(doc);
      
      dataSources.add(ds2);
      
      // add in formula-related state
      int index = getDocumentIndex(doc);
      // With a null globalState, doc ends up with no snapshot, because removeDataSource already
      // dropped it.
      if (globalState != null)
       {
          snapshots.put(index, globalState);
       }
   }
   
   void removeDataSource(ReportDocument doc)
   {
       // Find datasource controller with matching document.
       DataSourceParameters existingDS = dataSources.findItem(doc);
       if (existingDS != null)
       {
           dataSources.remove(existingDS);
       }
       
       int index = getDocumentIndex(doc);
       // The snapshot is removed even when no data source was found.
       snapshots.remove(index);
   }
   
   
   /**
    * Checks that this key holds a datasource for the root report and each subreport,
    * and that each of them matches its document's tables.
    */
   boolean isValidState()
   {
      {
         // first make sure the number of datasources match
          List subdocs = document.getSubDocuments();
          int numSubdocs = subdocs.size();
          // One data source per subreport plus one for the root is expected. For example, 3
          // subreports need 4.
          if (getCurrentIndex() != numSubdocs + 1)
         {
            return false;
         }
         
         // next check each datasource's tables
          DataSourceParameters fc = getDataSourceFor (document);
         if (fc == null)
         {
            return false;
         }
         // The root passes its own isRoot flag; subreports always pass true.
         if (!fc.isValid(document.isRoot()))
         {
            return false;
         }
            
          Iterator iter = subdocs.iterator();
          while (iter.hasNext())
          {
              ReportDocument subdoc = (ReportDocument) iter.next();
              DataSourceParameters subds = getDataSourceFor(subdoc);
             if (subds == null)
            {
               return false;
            }
             if (!subds.isValid(true))
            {
               return false;
            }
         }
      }
      
      return true;      
   }

   /**
    * Makes sure this key holds one datasource for the root report and each subreport,
    * and registers the prompting service of this key.
    */
   void rebuildDataSources()
   {
      // drop datasources of documents that are no longer subreports
       for (int i = dataSources.size() - 1; i >= 0; i--)
      {
         // Iterating from the end keeps the indexes of unvisited entries valid when remove(i)
         // drops one.
         DataSourceParameters ds = dataSources.get(i);
          ReportDocument doc = ds.getReportDocument();
         
         // this datasource is for the root level.
         if (doc == document)
         {
            continue;
         }
         
          boolean restorable = false;
          Iterator iter = document.getSubDocuments().iterator();
          while (iter.hasNext())
          {
              Document subdoc = (Document) iter.next();
             // Subreports are compared by identity.
             if (doc != subdoc)
            {
               continue;
            }
             restorable = true;
            break;
         }
          
          if (!restorable)
          {
               dataSources.remove(i);
          }
      }
      
      // add a datasource for root report if there's none yet
      if (getDataSourceFor(document) == null)
      {
          DataSourceParameters dsController = new DataSourceParameters(document, null);
          dataSources.add(dsController);
      }
      
      // add a datasource for each subreport if there's none yet
      Iterator iter = document.getSubDocuments().iterator();
      while (iter.hasNext())
      {
          ReportDocument doc = (ReportDocument) iter.next();
          if (getDataSourceFor(doc) == null)
          {
              DataSourceParameters dsController = new DataSourceParameters(doc, null);
              dataSources.add(dsController);
          }
      }

      // make sure the datasources tied to each report.
      boolean isByReport = document.isRoot();
      // One list is reused for every data source and cleared after each one's fields are handed
      // over.
      List fieldList = new ArrayList();
      for (int i = 0, limit = dataSources.size() ; i < limit ; i++ )
      {
          DataSourceParameters fc = dataSources.get(i);
         fc.makeValid(isByReport, fieldList, null);
          
         ParameterFieldManager pfm = (ParameterFieldManager)((DataSourceManager)fc.getReportDocument().getDataSourceManager()).getParameterManager();
         pfm.setParameterFields(fieldList);
          fieldList.clear();
      }
      
      // tag the subscribers to the document's prompting service.
      PromptService promptService = new PromptService(this);
       // A new PromptService for this key is created on every call.
       document.getReportDefinition().setPromptService(promptService);
   }

   @Override
   public int getParameterCount()
   {
      // Returns schemaVersion, the id taken from the saved data collection.
      return this.schemaVersion;
   }
   
   /**
    * Tells whether this key is associated with some pending prompting.
    */
   public boolean isPromptPending()
   {
      return this.promptPending;
   }
   
   /**
    * Allow caller to flag whether we have a pending prompt.
    */
   public void setPromptPending(boolean b)
   {
      this.promptPending = b;
   }

   
   /**
    * Check whether any datasource of this key is linked.
    */
   boolean hasLinkedSource()
   {
      // There must be at least one data source.
      CrystalAssert.ASSERT(!dataSources.isEmpty());
      for (Iterator iter = dataSources.iterator(); iter.hasNext();)
      {
         DataSourceParameters ds = (DataSourceParameters) iter.next();
         if (ds.isAlertDataSourceParameters())
         {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Default behaviour for a linked report: suppresses prompting on the
    * datasource of a root document.
    */
   void applyDefaultPrompt()
   {
      CrystalAssert.ASSERT(hasLinkedSource());
      // Subreport keys are left unchanged. The root's data source must exist here.
      if (document.isRoot())
         getDataSourceFor(document).setIsAlertDataSourceParameters(true);
   }
   
   void save(ITslvOutputRecordArchive ar, ReportDocument doc) throws SaveLoadException, ArchiveException
   {
      // Record 6210 holds schemaVersion, the root flag, the subreport number when not root, the
      // data source count, the snapshot count, then key and snapshot pairs. Data sources follow as
      // their own records, then an empty 6211 record.
      ar.startRecord(6210, SavedDataSchema.CURRENT.getVersion(), 4);
      ar.storeInt32(schemaVersion);
      // The root is stored as a flag. Otherwise the subreport number is stored, so load can find
      // the document through getSubdocument.
      boolean isDefaultRoot = document == doc ? true : false;
      ar.storeBoolean(isDefaultRoot);
      if (!isDefaultRoot)
      {
         ar.storeInt32(document.getSubdocumentNumber());
      }
      // The count is written here, but the data sources are written after this record is closed.
      ar.storeInt32(dataSources.size());
      ar.storeInt32(snapshots.size());

      for (Map.Entry<Integer, GlobalFormulaState.Snapshot> s : snapshots.entrySet())
      {
         ar.storeInt32(s.getKey());
         s.getValue().save(ar);
      }
      ar.endRecord();
      
      for (Iterator iter = dataSources.iterator(); iter.hasNext();)
      {
         DataSourceParameters ds = (DataSourceParameters) iter.next();
         ds.store(ar, doc);
      }
      ar.startRecord(6211, SavedDataSchema.CURRENT.getVersion(), 0);
      ar.endRecord();
   }
   
   public static ViewKey load(ITslvInputRecordArchive ar, ReportDocument doc) throws SaveLoadException, ArchiveException
   {
      ViewKey key = new ViewKey();
      key.loadFields(ar, doc);
      return key;
   }
   
   private void loadFields(ITslvInputRecordArchive ar, ReportDocument doc) throws SaveLoadException, ArchiveException
   {
      // The reads below must mirror save in the same order.
      ar.loadNextRecord(6210, SavedDataSchema.CURRENT.getVersion(), 6211);
      
      schemaVersion = ar.loadInt32();
      boolean isDefaultRoot = ar.loadBoolean();
      if (isDefaultRoot)
      {
         this.document = doc;
      }
      else
      {
         int docIndex = ar.loadInt32();
         this.document = doc.getSubDocumentById(docIndex);
         assert this.document != null;
      }
      // document must already be set, since getDataSourceManager reads the collection from it.
      getDataSourceManager().ensureIdAtLeast(schemaVersion);
      
      // Only the count is read here. The data sources are separate records, read after
      // skipRestOfRecord.
      int numDataSources = ar.loadInt32();
      
      // snapshots
      int numSnapshots = ar.loadInt32();
      for (int i = 0; i < numSnapshots; i++)
      {
         int index = ar.loadInt32();
         GlobalFormulaState.Snapshot snap = GlobalFormulaState.Snapshot.load(ar);
         snapshots.put(index, snap);
      }
      ar.skipRestOfRecord();

      for (int i = 0; i < numDataSources; i++)
      {
         // Each data source is loaded against the passed doc, not this.document.
         DataSourceParameters ds = DataSourceParameters.Load(ar, doc);
         dataSources.add(ds);
      }
      
      // associate the prompting behaviour that is expected of this key
      if (hasLinkedSource())
      {
         // Prompting is suppressed only for the root's data source. With no data sources loaded,
         // the assertion in hasLinkedSource fails.
         applyDefaultPrompt();
      }
      
      // Reads the closing 6211 record written by save.
      ar.loadNextRecord(6211, SavedDataSchema.CURRENT.getVersion(), 6211);
      ar.skipRestOfRecord();
   }
   
   /**
    * Returns the subreport number of doc, or -1 for the main report.
    */
   private int getDocumentIndex(ReportDocument doc)
   {
      // -1 matches the key that snapshots use for the main report.
      int index = -1; // for the main report
      if (!doc.isRoot())
      {
         index = doc.getSubdocumentNumber();
      }
      return index;
}
   
   /**
    * Returns the saved data collection of the document's datasource manager.
    */
   private ViewManager getDataSourceManager()
    {
       return ((DataSourceManager)document.getDataSourceManager()).getViewManager();
    }
   
}
