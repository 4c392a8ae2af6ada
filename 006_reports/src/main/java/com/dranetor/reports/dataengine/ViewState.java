/*
 * Tracks which grid data source a view of a report uses, derived from a SubreportResolver that
 * holds field-set entries for the report. The data source is cached in group and looked up lazily;
 * changing the resolver or its entries clears the cache when it no longer matches. The loading
 * flag stops a lookup from re-entering itself. Equality and hashing combine the report, the
 * resolver and the resolved data source.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.log4j.Logger;

class ViewState {
   private static final Logger logger2 = Logger.getLogger("com.dranetor.reports.dataengine");
   GridSource group = null;
   SubreportResolver source = null;
   boolean loading = false;
   boolean dirty;

   /**
    * Stores the resolver and looks up its data source at once, so a failing lookup throws from the
    * constructor.
    */
   ViewState(SubreportResolver source) throws DataEngineException {
      Assertions.check(source != null);
      this.setSource(source);
   }

   ViewState(ViewState other) throws DataEngineException {
      SubreportResolver otherSource = other.getSource();
      Assertions.check(otherSource != null);
      this.setSource(new SubreportResolver(otherSource));
   }

   static ViewState forReport(ReportDocument report) throws DataEngineException {
      SubreportResolver source = SubreportResolver.fromReport(report);
      return new ViewState(source);
   }

   ViewState copyWith(SubreportResolver source) throws DataEngineException {
      Assertions.check(source != null);
      SubreportResolver newSource = new SubreportResolver(source);
      return new ViewState(newSource);
   }

   /**
    * Sets the group path on the field set the copied resolver holds for the report, gets the
    * matching data source from storage, and records that data source's field set in the copy
    * before building the new view.
    */
   static ViewState withFilter(ViewState source, GroupPath value) throws DataEngineException {
      Assertions.check(source != null);
      ReportDocument report = source.getReport();
      DataSourceManager storage = (DataSourceManager)report.getDataStorage();
      SubreportResolver clone = new SubreportResolver(source.getSource());
      ReportFieldSet dataContext = clone.findEntry(report);
      dataContext.setGroupIndexes(value);
      GridSource ds = storage.getDataSource(dataContext, true);
      clone.addEntry(ds.getDataContext());
      return new ViewState(clone);
   }

   /**
    * Views are equal when their reports and resolvers are equal and both resolve to the same data
    * source instance; a lookup failure is logged and counts as unequal.
    */
   public boolean equals(Object other) {
      if (other != null && other.getClass().equals(this.getClass())) {
         ViewState vs = (ViewState)other;
         if (!this.getReport().equals(vs.getReport())) {
            return false;
         } else if (!this.getSource().equals(vs.getSource())) {
            return false;
         } else {
            try {
               if (this.resolveGroup() != vs.resolveGroup()) {
                  return false;
               }
            } catch (DataEngineException e) {
               logger2.error("Failed to compare two ViewState objects.  Assuming they are no equal.", e);
               return false;
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Combines the report and resolver hashes and adds a fixed amount when a data source resolves;
    * a failed lookup is logged and the hash is computed as if none resolved.
    */
   public int hashCode() {
      int result = this.getReport().hashCode() * 37;
      result += result * 17 + this.getSource().hashCode() + 37;
      GridSource ds = null;

      try {
         ds = this.resolveGroup();
      } catch (DataEngineException e) {
         logger2.error("Failed to find a data source for the ViewState object.  Hashcode may be incorrect.", e);
      }

      if (ds != null) {
         result += result * 17 + 37;
      }

      return result;
   }

   void setDirty(boolean value) {
      this.dirty = value;
   }

   boolean isDirty() {
      return this.dirty;
   }

   boolean isClean() {
      return !this.isDirty();
   }

   ReportDocument getReport() {
      return this.source != null ? this.source.getReportObject() : null;
   }

   SubreportResolver getSource() {
      return this.source;
   }

   /**
    * Ready only when a report exists, its entry has no sort options, and the resolver has no
    * pending entry.
    */
   boolean isReadyToDisplay() {
      return !this.hasReportObject() && !this.hasOwnSource() && this.getReport() != null;
   }

   boolean hasReportObject() {
      return this.source != null ? this.source.findEntry(this.getReport()).getSortOptions() != null : false;
   }

   boolean hasOwnSource() {
      return this.source != null ? this.source.hasPendingEntry() : false;
   }

   boolean isGroupCurrent() throws DataEngineException {
      GridSource gs = this.resolveGroup();
      return gs != null && gs.isLinkHead();
   }

   /**
    * A different resolver drops the cached data source before the switch and resolves a new one
    * after it; passing the current resolver does nothing.
    */
   void setSource(SubreportResolver newSource) throws DataEngineException {
      if (newSource != this.source) {
         ReportDocument report = this.getReport();
         if (this.source != null) {
            this.setGroup((GridSource)null);
         }

         this.source = newSource;
         if (this.source != null) {
            this.resolveGroup();
         }

      }
   }

   void setGroup(GridSource value) {
      this.group = value;
   }

   /**
    * Returns the cached data source if one is set; otherwise looks it up with getDataSourceFor, so
    * the cache stays null when that returns null. The finally block resets loading even if the
    * lookup throws.
    */
   GridSource resolveGroup() throws DataEngineException {
      if (this.group == null && this.source != null && !this.loading) {
         this.loading = true;

         try {
            ReportDocument report = this.source.getReportObject();
            ReportFieldSet sourceElement = this.source.findEntry(report);
            Assertions.check(sourceElement != null);
            GridSource candidate = ((DataSourceManager)report.getDataStorage()).getDataSourceFor(sourceElement);
            if (candidate != null) {
               this.setGroup(candidate);
            }
         } finally {
            this.loading = false;
         }
      }

      return this.group;
   }

   /**
    * Unlike resolveGroup, this uses getDataSource with the true flag and also drops a cached data
    * source whose field set no longer equals the resolver's entry, then recurses once to look it
    * up again.
    */
   GridSource resolveGroupFor() throws DataEngineException {
      if (this.source != null && !this.loading) {
         ReportDocument report = this.source.getReportObject();
         ReportFieldSet sourceElement = this.source.findEntry(report);
         Assertions.check(sourceElement != null);
         if (this.group == null) {
            this.loading = true;

            try {
               GridSource gs = ((DataSourceManager)report.getDataStorage()).getDataSource(sourceElement, true);
               this.setGroup(gs);
            } finally {
               this.loading = false;
            }
         } else if (!this.group.getDataContext().equals(sourceElement)) {
            this.setGroup((GridSource)null);
            return this.resolveGroupFor();
         }
      }

      return this.group;
   }

   void refreshSource() {
      if (this.source != null) {
         this.source.rebuild();
      }

   }

   /**
    * Adds the field set to the resolver; if the field set belongs to the resolver's own report and
    * differs from the cached data source's field set, the cache is cleared before resolving again.
    */
   void setRecord(ReportFieldSet source) throws DataEngineException {
      if (this.source != null) {
         Assertions.check(source != null);
         this.source.addEntry(source);
         ReportDocument sourceReport = this.source.getReportObject();
         if (source.getReport() == sourceReport && this.group != null && !this.group.getDataContext().equals(source)) {
            this.setGroup((GridSource)null);
         }

         this.resolveGroup();
      }
   }

   /**
    * Stores the drill-down parameters as sort options on the report's entry, then clears and
    * re-resolves the cached data source under the same rule as setRecord.
    */
   void setRecordField(ReportDocument report, com.jalrolor.reports.dataengine.DrillDownParameters crosstab) throws DataEngineException {
      if (this.source != null) {
         ReportFieldSet sourceElement = this.source.findEntry(report);
         sourceElement.setSortOptions(crosstab);
         ReportDocument sourceReport = this.source.getReportObject();
         if (sourceReport == report && this.group != null && !this.group.getDataContext().equals(sourceElement)) {
            this.setGroup((GridSource)null);
         }

         this.resolveGroup();
      }
   }

   void applyList(List map) {
   }

   void clearGroup() {
      this.setGroup((GridSource)null);
   }
}
