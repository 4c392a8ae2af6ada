/*
 * Keeps an in-memory list of analysis-object grids and hands them out for page formulas. Each grid
 * is tied to a request made of field definition, group level, group number and source. acquireGrid
 * turns the page context into a request and reuses the first grid whose request matches. Failing
 * that, it builds one through GridDataBuilder and caches it only if it has cells. Grids built from
 * totals or from a cell list can also be added directly, and several remove methods prune the list
 * by target, source, activity or disabled conditional field. The list is saved to and restored
 * from a separate encrypted storage stream, framed in the main archive by a header record before
 * it and a closing record after it.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.Version;
import com.dranetor.reports.common.encryption.StreamEncryption;
import com.dranetor.reports.common.storage.StorageStreams;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.ConditionalField;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.dranetor.reports.reportdefinition.FieldSourceKind;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;

import java.io.IOException;
import java.util.ArrayList;

class AnalysisGridManager {
   /**
    * Holds GridResult objects in insertion order; lookups return the first match, so when two
    * grids have matching requests the earlier one wins.
    */
   private final ArrayList grids = new ArrayList();
   private final GridDataBuilder gridFactory = new GridDataBuilder();
   final int SUMMARY_KIND = 1;
   final int DETAIL_KIND = 2;

   /**
    * Returns null when the context is empty or no totaller exists for a group-based field. It also
    * returns null when a new grid would be empty or its definition has id -1. Any grid returned,
    * whether cached or new, is refreshed first.
    */
   GridResult acquireGrid(PageFormulaContext context, AnalysisObject definition, DataProcessor2 processor) throws DataEngineException {
      GridRequest request = this.buildRequest(context, definition);
      if (request == null) {
         return null;
      } else {
         GridResult grid = this.findMatchingGrid(request);
         if (grid == null) {
            grid = this.createGrid(request, context, processor);
         }

         if (grid != null) {
            grid.refresh();
         }

         return grid;
      }
   }

   GridResult findGrid(GridRequest request) {
      return this.findMatchingGrid(request);
   }

   void addGrid(GridResult grid) {
      this.grids.add(grid);
   }

   public void removeGridsForTarget(ReportObject target) {
      // Walks backward so that removing an entry does not shift the entries still to be visited.
      for(int index = this.grids.size() - 1; index >= 0; --index) {
         GridResult grid = (GridResult)this.grids.get(index);
         // Compared by reference, not equals, so only grids built for this exact object are
         // dropped.
         if (grid.getRequest().getFieldDefinition() == target) {
            this.grids.remove(index);
         }
      }

   }

   void removeGridsForOwner(GridSource source) {
      for(int index = this.grids.size() - 1; index >= 0; --index) {
         GridResult grid = (GridResult)this.grids.get(index);
         if (grid.getRequest().getSource() == source) {
            this.grids.remove(index);
         }
      }

   }

   void removeInactiveGrids() {
      // Activity is decided by GridResult.isActive, the same test countActiveGrids uses.
      for(int index = this.grids.size() - 1; index >= 0; --index) {
         GridResult grid = (GridResult)this.grids.get(index);
         if (!grid.isActive()) {
            this.grids.remove(index);
         }
      }

   }

   void removeDisabledFieldGrids() {
      for(int index = this.grids.size() - 1; index >= 0; --index) {
         GridResult grid = (GridResult)this.grids.get(index);
         ReportPartBase part = grid.getFieldDefinition().getFormula().getPart();
         // The cast happens only for conditional parts; a disabled one drops its grid, and grids
         // of other formats stay.
         if (part.getFormat() == FieldSourceKind.CONDITIONAL && ((ConditionalField)part).isDisabled()) {
            this.grids.remove(index);
         }
      }

   }

   /**
    * Walks forward and advances the index only when an entry stays, since a removal moves the next
    * entry into the current slot. With keepFilled, a grid filled 5 of 5 stays while one filled 3
    * of 5 is removed; without it, every grid of the source goes.
    */
   void removeGridsForSource(GridSource source, boolean keepFilled) {
      int index = 0;

      while(index < this.grids.size()) {
         GridResult grid = (GridResult)this.grids.get(index);
         if (grid.getRequest().getSource() != source) {
            ++index;
         } else if (keepFilled && grid.getFilledCount() >= grid.getTotalCount()) {
            // fully filled grids are kept when requested
            ++index;
         } else {
            this.grids.remove(index);
         }
      }

   }

   /**
    * Retargets matching requests in place rather than rebuilding the grids, then refreshes each
    * one; grids of other sources are untouched.
    */
   void replaceSource(GridSource oldSource, GridSource newSource) {
      for(int count = this.grids.size(); count > 0; --count) {
         GridResult grid = (GridResult)this.grids.get(count - 1);
         GridRequest request = grid.getRequest();
         if (request.getSource() == oldSource) {
            request.setSource(newSource);
            grid.refresh();
         }
      }

   }

   /**
    * Refreshes in place without removing anything.
    */
   void refreshGrids(GridSource source) {
      for(int index = 0; index < this.grids.size(); ++index) {
         GridResult grid = (GridResult)this.grids.get(index);
         if (grid.getRequest().getSource() == source) {
            grid.refresh();
         }
      }

   }

   private GridResult createGrid(GridRequest request, PageFormulaContext context, DataProcessor2 processor) throws DataEngineException {
      AnalysisObject definition = request.getFieldDefinition();
      // A definition with id -1 yields no grid, and nothing is cached.
      if (definition.getId() == -1) {
         return null;
      } else {
         GridResult grid = this.gridFactory.createGrid(definition, request, context, processor);
         // Missing or empty results are not cached, so a later call with the same request tries to
         // build again.
         if (grid == null || grid.getCellCount() == 0) {
            return null;
         }
         // Attaching the request before adding is what lets findMatchingGrid find this grid later.
         grid.setRequest(request);
         this.addGrid(grid);
         return grid;
      }
   }

   /**
    * Fills the grid from the totaller's values rather than the page context; groupLevel and
    * groupNumber only go into the request used for matching, and an empty grid is dropped.
    */
   void addTotalledGrid(AnalysisObject definition, int groupLevel, int groupNumber, Totaller totaller, GridSource source) throws TotallerException {
      GridResult grid = this.gridFactory.createGridFromTotals(definition, 0, totaller);
      if (grid != null && grid.getCellCount() != 0) {
         grid.setRequest(this.newRequest(definition, groupLevel, groupNumber, source));
         this.addGrid(grid);
      }

   }

   /**
    * Same as addTotalledGrid, but fills the grid from a ready list of cells.
    */
   void addListGrid(AnalysisObject definition, int groupLevel, int groupNumber, ArrayList cells, GridSource source) throws TotallerException {
      GridResult grid = this.gridFactory.createGridFromCells(definition, cells);
      if (grid != null && grid.getCellCount() != 0) {
         grid.setRequest(this.newRequest(definition, groupLevel, groupNumber, source));
         this.addGrid(grid);
      }

   }

   private GridResult findMatchingGrid(GridRequest request) {
      for(int index = 0; index < this.grids.size(); ++index) {
         GridResult grid = (GridResult)this.grids.get(index);
         // Matching is decided by GridRequest.matches; the first hit in list order is returned.
         if (grid.getRequest().matches(request)) {
            return grid;
         }
      }

      return null;
   }

   int countActiveGrids() {
      int count = 0;

      for(int index = 0; index < this.grids.size(); ++index) {
         GridResult grid = (GridResult)this.grids.get(index);
         if (grid.isActive()) {
            ++count;
         }
      }

      return count;
   }

   private GridRequest buildRequest(PageFormulaContext context, AnalysisObject definition) {
      if (context.isEmpty()) {
         return null;
      } else {
         AnalysisObjectDefinition formula = definition.getFormula();
         int groupLevel = formula.getGroupLevel();
         int pageEnd = context.getCurrentPageEnd();
         GridSource source = context.getReportContext();
         int groupNumber;
         // Record-based fields key the request on the record number at the page end. Every other
         // format keys it on the group number of the totaller for the formula's group level at
         // that point, and no totaller means no request.
         if (formula.getPart().getFormat() == FieldSourceKind.RECORD) {
            groupNumber = source.getRecordNumber(pageEnd);
         } else {
            Totaller totaller = source.getTotaller(groupLevel, pageEnd);
            if (totaller == null) {
               return null;
            }

            groupNumber = totaller.getGroupNumber(false);
         }

         return this.newRequest(definition, groupLevel, groupNumber, source);
      }
   }

   private GridRequest newRequest(AnalysisObject definition, int groupLevel, int groupNumber, GridSource source) {
      GridRequest request = new GridRequest();
      request.setFieldDefinition(definition);
      request.setGroupLevel(groupLevel);
      request.setGroupNumber(groupNumber);
      request.setSource(source);
      return request;
   }

   public void writeGridsWithHeader(ITslvOutputRecordArchive writer, ReportDefinition report) throws ReportException {
      // The header record holds two bytes, a constant 2 and the grid stream index, which
      // readGridsWithHeader reads back in the same order before opening that stream.
      writer.startRecord(97, 1793, 1);
      writer.storeInt8u(2);
      int streamIndex = report.getGridStreamIndex();
      writer.storeInt8u(streamIndex);
      writer.endRecord();
      // The grid stream is written between the header and the closing record, matching the reading
      // order.
      this.saveGridStream(streamIndex, report);
      writer.startRecord(98, 1793, 0);
      writer.endRecord();
   }

   public void saveGridStream(int streamIndex, ReportDefinition report) throws ReportException {
      Object unused = null;

      ITslvOutputRecordArchive writer;
      try {
         StreamEncryption encryption = new StreamEncryption();
         // The stream name joins a fixed prefix, the index and a trailing letter; openGridStream
         // builds the identical name, so the two must stay in step.
         writer = StorageStreams.createOutputStream(report.getStorage(), new StringBuffer().append("AnalysisGridsStream ").append(streamIndex).append("l").toString(), 1792, encryption);
      } catch (IOException e) {
         throw new ReportException(DataEngineResources.getFactory(), "Failed to create analysis object grid stream", e);
      }

      try {
         this.writeGrids(writer, report);
      } finally {
         // Closing in finally releases the stream even when writing a grid fails.
         writer.close();
      }
   }

   public void writeGrids(ITslvOutputRecordArchive writer, ReportDefinition report) throws ReportException {
      writer.startRecord(106, 1793, 1);
      int count = this.grids.size();
      // The count goes first so the reader knows how many GridResult entries follow before the end
      // record.
      writer.storeInt32(count);
      writer.endRecord();

      for(int index = 0; index < count; ++index) {
         GridResult grid = (GridResult)this.grids.get(index);
         grid.write(writer, report);
      }

      writer.startRecord(107, 1793, 0);
      writer.endRecord();
   }

   public void readGridsWithHeader(ITslvInputRecordArchive reader, ReportDefinition report) throws ReportException {
      reader.loadRecord(97, 1793, 2);
      // The first byte is read and discarded; only the stream index is kept and stored on the
      // report for a later save.
      reader.loadInt8u();
      int streamIndex = reader.loadInt8u();
      report.setGridStreamIndex(streamIndex);
      reader.skipRestOfRecord();
      this.openGridStream(report, streamIndex);
      reader.loadRecord(98, 1793, 2);
      reader.skipRestOfRecord();
   }

   private void openGridStream(ReportDefinition report, int streamIndex) throws ReportException {
      Object unused = null;

      ITslvInputRecordArchive reader;
      try {
         String streamName = new StringBuffer().append("AnalysisGridsStream ").append(String.valueOf(streamIndex)).append("l").toString();
         StreamEncryption encryption = new StreamEncryption();
         reader = StorageStreams.openInputStream(report.getStorage(), streamName, 1792, encryption);
      } catch (IOException e) {
         throw new ReportException(DataEngineResources.getFactory(), "FailedToGetObjectInstancesStream", e);
      }

      this.readGrids(reader, report);
   }

   private void readGrids(ITslvInputRecordArchive reader, ReportDefinition report) throws ReportException {
      reader.loadRecord(106, 1793, 2);
      int count = reader.loadInt32();
      reader.skipRestOfRecord();

      for(int index = 0; index < count; ++index) {
         // Each grid comes back with its own request and is appended, so grids already in the list
         // stay.
         this.addGrid(GridResult.read(reader, report));
      }

      // reports older than version 10.2 drop grids of disabled conditional fields
      Version minimumVersion = new Version(10, 2);
      // Pruning runs after all grids are loaded, so it also covers grids that were in the list
      // before reading.
      if (report.getVersion().compareTo(minimumVersion) < 0) {
         this.removeDisabledFieldGrids();
      }

      // The end record must directly follow the last grid read, so the count written must equal
      // the grids actually written.
      reader.loadRecord(107, 1793, 2);
      reader.skipRestOfRecord();
   }

   void reservedHook(ReportDefinition report, int value) {
   }
}
