/*
 * Keeps one ParameterViewState for the main report document and one for each of its subreports,
 * looked up by document in an association, along with a version number and a shared-data flag.
 * create and refresh align the entries with the document's current subreports and push each
 * entry's parameter fields to that document's parameter manager. Entries are added as copies,
 * replacing any earlier entry for the same document. save and load write and read a header record,
 * the entries and a closing record; loading also re-flags alerts and keeps the document's id
 * registry in step with the loaded version.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.Association;
import com.jalrolor.reports.reportdefinition.IDataSourceParameters;
import com.jalrolor.reports.reportdefinition.IReportParameters;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SavedDataSchema;

import java.util.ArrayList;
import java.util.Iterator;

class ReportParameters implements IReportParameters {
     private ReportDocument reportDocument = null;
     /**
      * One ParameterViewState per report document; findItem looks entries up by their document.
      */
     private Association entries = new Association();
     /**
      * Id drawn from the document's session registry; getVersion returns it and save stores it,
      * but equals and hashCode ignore it.
      */
     private int sequence = 0;
     private boolean sharedData = false;

     /**
      * Used only by load: getCache needs reportDocument, so no id can be drawn until loadState has
      * read which document this belongs to.
      */
     private ReportParameters() {
     }

     /**
      * Draws a fresh id from the document's registry.
      */
     private ReportParameters(ReportDocument reportDocument) {
          this.reportDocument = reportDocument;
          this.sequence = this.getCache().nextId();
     }

     /**
      * The chained constructor gives the copy a fresh sequence, while the shared flag is copied
      * and each entry is rebuilt through the ParameterViewState copy constructor.
      */
     public ReportParameters(ReportParameters other) {
          this(other.reportDocument);
          this.sharedData = other.sharedData;
          Iterator iterator = other.entries.iterator();

          while(iterator.hasNext()) {
               ParameterViewState entry = (ParameterViewState)iterator.next();
               ParameterViewState copy = new ParameterViewState(entry);
               this.entries.add(copy);
          }

     }

     /**
      * Draws a new id and immediately aligns the entries with the document through refresh.
      */
     public static ReportParameters create(ReportDocument reportDocument) {
          ReportParameters parameters = new ReportParameters(reportDocument);
          parameters.refresh();
          return parameters;
     }

     /**
      * Order-independent: after the flag, document identity and size match, each entry is located
      * in the other object by its document and compared.
      */
     @Override
     public boolean equals(Object obj) {
          if (obj == null) {
               return false;
          } else if (!(obj instanceof ReportParameters)) {
               return false;
          } else {
               ReportParameters reportParameters = (ReportParameters)obj;
               if (this.sharedData != reportParameters.sharedData) {
                    return false;
               } else if (this.reportDocument != reportParameters.reportDocument) {
                    return false;
               } else {
                    int entryCount = this.entries.size();
                    if (entryCount != reportParameters.entries.size()) {
                         return false;
                    } else {
                         for(int i = 0; i < entryCount; ++i) {
                              ParameterViewState entry = (ParameterViewState)this.entries.get(i);
                              ParameterViewState otherEntry = reportParameters.findEntry(entry.getReportDocument());
                              if (otherEntry == null) {
                                   return false;
                              }

                              if (!entry.equals(otherEntry)) {
                                   return false;
                              }
                         }

                         return true;
                    }
               }
          }
     }

     @Override
     public int hashCode() {
          // Entry hashes are summed so the result does not depend on entry order, in line with
          // equals.
          int i = 17;
          i = 37 * i + this.reportDocument.hashCode();
          int entriesHash = 0;
          for (Object entry : this.entries) {
               entriesHash += entry.hashCode();
          }
          i = 37 * i + entriesHash;
          i = 37 * i + (this.sharedData ? 0 : 1);
          return i;
     }

     public ReportDocument getReportDocument() {
          return this.reportDocument;
     }

     ParameterViewState findEntry(ReportDocument reportDocument) {
          return (ParameterViewState)this.entries.findItem(reportDocument);
     }

     @Override
     public int getDataSourceCount() {
          return this.entries.size();
     }

     @Override
     public IDataSourceParameters getDataSourceParameters(int n) {
          // n is a position in the association, not a subreport or document index.
          return (IDataSourceParameters)this.entries.get(n);
     }

     /**
      * One entry per document, each holding that document's parameters (as ReportParameterSet
      * counts them).
      */
     @Override
     public int getParameterCount() {
          return this.entries.size();
     }

     /**
      * The shared-data flag; the v12 converter hands it on as the view's prompt-pending state.
      */
     @Override
     public boolean hasParameters() {
          return this.isSharedData();
     }

     /**
      * Adds the entry with no shared-variable snapshot.
      */
     void addEntry(ParameterViewState entry) {
          this.addEntryWithSnapshot(entry, null);
     }

     /**
      * Stores a copy carrying the snapshot, so the caller's entry is not modified, and first drops
      * any earlier entry for the same document.
      */
     void addEntryWithSnapshot(ParameterViewState entry, GlobalFormulaState.Snapshot snapshot) {
          ParameterViewState copy = new ParameterViewState(entry);
          copy.setSharedVarSnapshot(snapshot);
          this.removeEntry(entry.getReportDocument());
          this.entries.add(copy);
     }

     /**
      * Does nothing when the document has no entry.
      */
     void removeEntry(ReportDocument reportDocument) {
          ParameterViewState entry = (ParameterViewState)this.entries.findItem(reportDocument);
          if (entry != null) {
               this.entries.remove(entry);
          }

     }

     /**
      * Valid only with one entry for the main document plus one per subreport, each satisfied;
      * with two subreports that means three entries. The main document's root status is the
      * savedData flag passed to every check.
      */
     boolean verifyEntries() {
          int subreportCount = this.reportDocument.getNSubreportDocuments();
          if (this.getDataSourceCount() != subreportCount + 1) {
               return false;
          } else {
               ParameterViewState mainEntry = this.findEntry(this.reportDocument);
               if (mainEntry == null) {
                    return false;
               } else {
                    boolean savedData = this.reportDocument.isRoot();
                    if (!mainEntry.isSatisfied(savedData)) {
                         return false;
                    } else {
                         for(int i = 0; i < subreportCount; ++i) {
                              ParameterViewState entry = this.findEntry(this.reportDocument.getNthSubreportDocument(i));
                              if (entry == null) {
                                   return false;
                              }

                              if (!entry.isSatisfied(savedData)) {
                                   return false;
                              }
                         }

                         return true;
                    }
               }
          }
     }

     /**
      * Reconciles entries with the document's current subreports, then pushes each entry's
      * parameter fields to that entry's document.
      */
     void refresh() {
          int entryCount = this.entries.size();

          int i;
          // drop entries whose document is neither the main report nor one of its subreports
          for(i = entryCount - 1; i >= 0; --i) {
               ParameterViewState entry = (ParameterViewState)this.entries.get(i);
               ReportDocument document = entry.getReportDocument();
               if (document != this.reportDocument) {
                    boolean found = false;
                    int subreportCount = this.reportDocument.getNSubreportDocuments();

                    for(int j = 0; j < subreportCount; ++j) {
                         if (document == this.reportDocument.getNthSubreportDocument(j)) {
                              found = true;
                              break;
                         }
                    }

                    if (!found) {
                         // Removing by index is safe because the loop walks backward, so the
                         // indices still to be visited do not move.
                         this.entries.remove(i);
                    }
               }
          }

          // Missing entries for the main report and for each subreport are created fresh.
          if (this.findEntry(this.reportDocument) == null) {
               ParameterViewState mainEntry = new ParameterViewState(this.reportDocument, null);
               this.entries.add(mainEntry);
          }

          int subreportCount = this.reportDocument.getNSubreportDocuments();

          for(i = 0; i < subreportCount; ++i) {
               ReportDocument subreport = this.reportDocument.getNthSubreportDocument(i);
               if (this.findEntry(subreport) == null) {
                    ParameterViewState subreportEntry = new ParameterViewState(subreport, null);
                    this.entries.add(subreportEntry);
               }
          }

          boolean savedData = this.reportDocument.isRoot();
          // One list is reused: updateFromFields fills it, it is handed to the entry document's
          // parameter manager, then cleared for the next entry.
          ArrayList parameterFields = new ArrayList();
          entryCount = this.entries.size();

          for(i = 0; i < entryCount; ++i) {
               ParameterViewState entry = (ParameterViewState)this.entries.get(i);
               entry.updateFromFields(savedData, parameterFields, null);
               ParameterFieldState parameterInfos = (ParameterFieldState)entry.getReportDocument().getDataSourceManager().getParameterManager();
               parameterInfos.setParameters(parameterFields);
               parameterFields.clear();
          }

     }

     public int getVersion() {
          return this.sequence;
     }

     public boolean isSharedData() {
          return this.sharedData;
     }

     void setSharedData(boolean sharedData) {
          this.sharedData = sharedData;
     }

     /**
      * True as soon as any entry has alerts, false after the last entry; an empty set fails the
      * assertion before the loop runs.
      */
     boolean hasPendingChanges() {
          CrystalAssert.assertTrue(!this.entries.isEmpty());
          Iterator iterator = this.entries.iterator();

          ParameterViewState entry;
          do {
               if (!iterator.hasNext()) {
                    return false;
               }

               entry = (ParameterViewState)iterator.next();
          } while(!entry.hasAlerts());

          return true;
     }

     /**
      * Requires pending changes; only a root document flags its main entry as having alerts.
      */
     void markDocumentChanged() {
          CrystalAssert.assertTrue(this.hasPendingChanges());
          if (this.reportDocument.isRoot()) {
               ParameterViewState mainEntry = this.findEntry(this.reportDocument);
               mainEntry.setHasAlerts(true);
          }

     }

     /**
      * Header order is sequence, whether these parameters belong to the given document, the
      * subreport index if not, entry count and shared flag. The entries follow, then an empty
      * record 60; loadState reads the same order.
      */
     void save(ITslvOutputRecordArchive archive, ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
          archive.startRecord(59, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 1);
          archive.storeInt(this.sequence);
          boolean isMainDocument = this.reportDocument == reportDocument;
          archive.storeBoolean(isMainDocument);
          if (!isMainDocument) {
               archive.storeInt(this.reportDocument.getDocumentIndex());
          }

          archive.storeInt(this.entries.size());
          archive.storeBoolean(this.sharedData);
          archive.endRecord();
          Iterator iterator = this.entries.iterator();

          while(iterator.hasNext()) {
               ParameterViewState entry = (ParameterViewState)iterator.next();
               entry.save(archive, reportDocument);
          }

          archive.startRecord(60, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 0);
          archive.endRecord();
     }

     public static ReportParameters load(ITslvInputRecordArchive inputRecordArchive, ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
          ReportParameters parameters = new ReportParameters();
          parameters.loadState(inputRecordArchive, reportDocument);
          return parameters;
     }

     private void loadState(ITslvInputRecordArchive archive, ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
          archive.startRecord(59, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 59);
          this.sequence = archive.loadInt();
          // A false flag means the parameters belong to a subreport, found through the stored
          // index.
          if (archive.loadBoolean()) {
               this.reportDocument = reportDocument;
          } else {
               this.reportDocument = reportDocument.subreportDocumentFromID(archive.loadInt());
               CrystalAssert.assertTrue(this.reportDocument != null);
          }

          DocumentSessionRegistry cache = this.getCache();
          // This path skips the nextId call the other constructors make, so the registry is told
          // about the loaded sequence instead.
          cache.ensureIdAbove(this.sequence);
          int entryCount = archive.loadInt();
          // the shared-data flag is only read when the record has bytes left
          if (archive.getRemainingRecordLength() > 0) {
               this.sharedData = archive.loadBoolean();
          }

          archive.endRecord();

          // Entries are loaded against the document passed in, which for a subreport differs from
          // this.reportDocument.
          for(int n = 0; n < entryCount; ++n) {
               ParameterViewState entry = ParameterViewState.load(archive, reportDocument);
               this.entries.add(entry);
          }

          // Alerts found in the loaded entries set the main entry's alert flag again, for a root
          // document.
          if (this.hasPendingChanges()) {
               this.markDocumentChanged();
          }

          archive.startRecord(60, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 60);
          archive.endRecord();
     }

     /**
      * Requires reportDocument to be set; the registry comes from that document's
      * DataSourceManagerImpl.
      */
     private DocumentSessionRegistry getCache() {
          return ((DataSourceManagerImpl)this.reportDocument.getDataSourceManager()).getViewStates();
     }
}
