/*
 * Keeps a sliding window of three RecordContext cursors (previous, current and next) over the data
 * source and answers field-value and formula-operand requests against it. advance shifts the
 * window by one record, reads the new next record through fillRecordValues, recomputes the
 * group-header flags, and then updates the special fields and running totals. capturePosition
 * reduces the window to plain numbers and flags in a DataContextPosition, and applyPosition
 * rebuilds the cursors from one by re-reading each record. While a saved cursor is active,
 * current-record reads and writes, group paths and child counts use it; startRunningTotalGroup
 * fills it with the last record of a group.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.HierarchyLevels;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.mutablevalue.MutableBoolean;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.reportdefinition.AbstractFetchFieldValues;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.ReportFormulaContext;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldType;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.CountHierarchicalChildrenRequest;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.DataRequest;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelRequest;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ITotallerNode;

import java.util.ArrayList;

/**
 * Special report fields are only written when the report definition has the field and uses it;
 * otherwise every special-field setter here does nothing.
 */
class DataContext extends AbstractFetchFieldValues implements ReportFormulaContext {
   /**
    * Never null: the constructor throws NullPointerException otherwise, and every record read,
    * snapshot and totaller lookup goes through it.
    */
   private final AbstractDataSource dataEngine;

   /**
    * Captured state of the window: one DataRecordInfo per slot plus the context's counters, enough
    * for applyPosition to re-read the same records later.
    */
   public static class DataContextPosition {
      private static final int[] EMPTY_INT_ARRAY = new int[0];
      /**
       * Record index meaning that a slot held no cursor.
       */
      public static final int NONE = -1;
      public final DataRecordInfo previous = new DataRecordInfo();
      public final DataRecordInfo current = new DataRecordInfo();
      public final DataRecordInfo next = new DataRecordInfo();
      /**
       * The context's recordIndex counter, not a cursor's record number; the previous, current and
       * next slots get RecordNumber values of this, +1 and +2.
       */
      public int recordNumber = 0;
      public int pageNumber = 0;
      /**
       * Level that was passed to startRunningTotalGroup while a saved cursor was active, so
       * applyPosition can rebuild the saved cursor.
       */
      public int positionIndex = 0;
      public boolean hasSavedCursor = false;

      /**
       * Per-slot flags, copied to and from a cursor by capturePosition and applyRecordInfo:
       * groupStart is isSummariesReady, level is getLevel, groupChanged is isInGroupHeader and
       * groupLastRecord is getGroupLevel.
       */
      public static class DataRecordInfo {
         /**
          * Stays -1 when the slot had no cursor; applyPosition then skips or recomputes that slot.
          */
         public int recordIndex = -1;
         public boolean groupStart = false;
         public int level = 0;
         public boolean groupChanged = false;
         public int groupLastRecord = 0;
         public HierarchyLevels hierarchyLevels;

         public DataRecordInfo() {
            this.hierarchyLevels = HierarchyLevels.EMPTY;
         }

         public DataRecordInfo(int recordIndex, boolean groupStart, int level, boolean groupChanged, int groupLastRecord, HierarchyLevels hierarchyLevels) {
            this.hierarchyLevels = HierarchyLevels.EMPTY;
            this.recordIndex = recordIndex;
            this.groupStart = groupStart;
            this.level = level;
            this.groupChanged = groupChanged;
            this.groupLastRecord = groupLastRecord;
            this.hierarchyLevels = hierarchyLevels;
         }

         /**
          * Restores the same defaults the no-argument constructor gives.
          */
         void reset() {
            this.recordIndex = -1;
            this.groupStart = false;
            this.level = 0;
            this.groupChanged = false;
            this.groupLastRecord = 0;
            this.hierarchyLevels = HierarchyLevels.EMPTY;
         }
      }

      public DataContextPosition() {
      }

      /**
       * Flat form of all three slots and the counters, in previous, current, next order.
       */
      public DataContextPosition(int previousRecordIndex, boolean previousGroupStart, int previousLevel, boolean previousGroupChanged, int previousGroupLastRecord, HierarchyLevels previousHierarchyLevels, int currentRecordIndex, boolean currentGroupStart, int currentLevel, boolean currentGroupChanged, int currentGroupLastRecord, HierarchyLevels currentHierarchyLevels, int nextRecordIndex, boolean nextGroupStart, int nextLevel, boolean nextGroupChanged, int nextGroupLastRecord, HierarchyLevels nextHierarchyLevels, int recordNumber, int pageNumber, int positionIndex, boolean hasSavedCursor) {
         this.previous.recordIndex = previousRecordIndex;
         this.previous.groupStart = previousGroupStart;
         this.previous.level = previousLevel;
         this.previous.groupChanged = previousGroupChanged;
         this.previous.groupLastRecord = previousGroupLastRecord;
         this.previous.hierarchyLevels = previousHierarchyLevels;
         this.current.recordIndex = currentRecordIndex;
         this.current.groupStart = currentGroupStart;
         this.current.level = currentLevel;
         this.current.groupChanged = currentGroupChanged;
         this.current.groupLastRecord = currentGroupLastRecord;
         this.current.hierarchyLevels = currentHierarchyLevels;
         this.next.recordIndex = nextRecordIndex;
         this.next.groupStart = nextGroupStart;
         this.next.level = nextLevel;
         this.next.groupChanged = nextGroupChanged;
         this.next.groupLastRecord = nextGroupLastRecord;
         this.next.hierarchyLevels = nextHierarchyLevels;
         this.recordNumber = recordNumber;
         this.pageNumber = pageNumber;
         this.positionIndex = positionIndex;
         this.hasSavedCursor = hasSavedCursor;
      }
   }

   /**
    * When null, running-total fields read as null, or as a zero of their type when the definition
    * allows null.
    */
   private RunningTotalState runningTotals = null;
   /**
    * Null only before the first record; isBeforeFirst and hasSameValue rely on this.
    */
   private RecordContext previousCursor = null;
   private RecordContext currentCursor = null;
   /**
    * Null or suppressed means the current record is the last one (isAtEnd).
    */
   private RecordContext nextCursor = null;
   /**
    * Allocated lazily by startRunningTotalGroup and reused afterwards; it holds a group's last
    * record while hasSavedCursor is set.
    */
   private RecordContext savedCursor = null;
   /**
    * While true, getFieldValue, setFieldValue with a null cursor, getGroupPath and getChildCount
    * use savedCursor. advance copies it back into the current cursor and clears the flag.
    */
   private boolean hasSavedCursor = false;
   /**
    * Grows by one per advance, or follows the current cursor's record number when groups are
    * skipped; it drives the RecordNumber special field.
    */
   private int recordIndex = 0;
   /**
    * Counts current records whose summaries-ready flag was set; the GroupNumber special field
    * receives this count plus one.
    */
   private int pageNumber = 0;
   /**
    * Mirrored into the InRepeatedGroupHeader special field by setModified.
    */
   private boolean modified = false;
   /**
    * Created on first use when a value is read from the previous cursor.
    */
   private LocalFormulaContext localFormulaContext = null;

   public DataContext(AbstractDataSource dataEngine) {
      this.dataEngine = dataEngine;
      if (dataEngine == null) {
         throw new NullPointerException();
      }
   }

   /**
    * Takes prepared cursors directly, so any of them may be null and no record is read.
    */
   DataContext(RecordContext currentCursor, AbstractDataSource dataEngine, RecordContext previousCursor, RecordContext nextCursor) {
      this(dataEngine);
      this.currentCursor = currentCursor;
      this.previousCursor = previousCursor;
      this.nextCursor = nextCursor;
   }

   /**
    * Rebuilds the window from a captured position by re-reading each stored record. previous,
    * current and next get RecordNumber values of recordNumber, +1 and +2, the same offsets advance
    * produces. Slots stored as -1 are recomputed as advance would compute them.
    */
   public void applyPosition(DataContextPosition position, GlobalFormulaState.Snapshot snapshot, boolean skipGroup, int groupLevel, boolean keepGlobalState) throws DataEngineException {
      // Without a stored previous record, previousCursor becomes null, so isBeforeFirst reports
      // true.
      if (position.previous.recordIndex != -1) {
         this.previousCursor = new RecordContext(this.dataEngine);
         int previousRecord = position.previous.recordIndex;
         this.setPositionIndex(position.recordNumber, this.previousCursor);
         // The data source must return exactly the requested record, or the restored window would
         // not match what was captured.
         CrystalAssert.assertTrue(this.dataEngine.fillRecordValues(previousRecord, this.previousCursor, false, -1, true, null) == position.previous.recordIndex);
         // The stored flags replace whatever the read computed, so group state matches the
         // captured moment.
         this.applyRecordInfo(this.previousCursor, position.previous);
         this.previousCursor.getRecordNumber();
         this.previousCursor.setHierarchyLevels(position.previous.hierarchyLevels);
         this.setReportTitle(this.previousCursor);
      } else {
         this.previousCursor = null;
      }

      int currentRecord = position.current.recordIndex;
      this.currentCursor = new RecordContext(this.dataEngine);
      // As in advance, the current cursor starts from the previous cursor's values, unless the
      // previous one is suppressed.
      if (this.previousCursor != null && !this.previousCursor.isSuppressed()) {
         this.currentCursor.copyFrom(this.previousCursor, true);
      }

      // No current record was captured, which is only valid at the very start; reading then begins
      // at record 0.
      if (position.current.recordIndex == -1) {
         CrystalAssert.assertTrue(position.previous.recordIndex == -1);
         currentRecord = 0;
      }

      this.setPositionIndex(position.recordNumber + 1, this.currentCursor);
      // The third argument is true only for a slot with no stored index, which is what advance
      // passes for a freshly chosen next record.
      int fetchedRecord = this.dataEngine.fillRecordValues(currentRecord, this.currentCursor, position.current.recordIndex == -1, -1, true, null);
      CrystalAssert.assertTrue(position.current.recordIndex == -1 || fetchedRecord == position.current.recordIndex);
      // A suppressed current record means end of data (isEof), so no next record can have been
      // captured.
      CrystalAssert.assertTrue(!this.currentCursor.isSuppressed() || position.next.recordIndex == -1);
      if (position.current.recordIndex != -1) {
         this.applyRecordInfo(this.currentCursor, position.current);
         this.currentCursor.setHierarchyLevels(position.current.hierarchyLevels);
      }

      // Starting point for the next record when none was stored: the current record number plus
      // one, or the group end when skipping.
      int nextRecord = this.currentCursor.getRecordNumber();
      this.setReportTitle(this.currentCursor);
      boolean skippedGroup = false;
      // At end of data no next record is read.
      if (!this.currentCursor.isSuppressed()) {
         this.nextCursor = new RecordContext(this.dataEngine);
         if (this.currentCursor != null && !this.currentCursor.isSuppressed()) {
            this.nextCursor.copyFrom(this.currentCursor, false);
         }

         if (position.next.recordIndex == -1) {
            // Optionally jump over the rest of the current group
            if (position.current.recordIndex == -1 && skipGroup && this.currentCursor.isSummariesReady() && this.currentCursor.getLevel() <= groupLevel && (!this.currentCursor.isInGroupHeader() || this.currentCursor.getGroupLevel() > groupLevel)) {
               nextRecord = this.getTotallerEnd(nextRecord, groupLevel);
               skippedGroup = true;
            } else {
               ++nextRecord;
            }
         } else {
            nextRecord = position.next.recordIndex;
         }

         this.setPositionIndex(position.recordNumber + 2, this.nextCursor);
         int fetchedNextRecord = this.dataEngine.fillRecordValues(nextRecord, this.nextCursor, position.next.recordIndex == -1, -1, true, null);
         CrystalAssert.assertTrue(position.next.recordIndex == -1 || fetchedNextRecord == position.next.recordIndex);
         // After a skip, the next cursor takes over the current cursor's group-header level so it
         // is treated as starting a group at that level.
         if (skippedGroup && this.currentCursor != null) {
            this.syncNextPosition();
         }

         // Flags not stored in the position are derived from the newly read next record; stored
         // ones are applied as captured.
         if (position.next.recordIndex == -1) {
            this.updateGroupFlags();
         } else {
            this.applyRecordInfo(this.nextCursor, position.next);
            this.nextCursor.setHierarchyLevels(position.next.hierarchyLevels);
         }

         this.setReportTitle(this.nextCursor);
      }

      // After a skip, the counter follows the record actually reached rather than the captured
      // counter.
      if (skippedGroup) {
         CrystalAssert.assertTrue(this.currentCursor != null);
         this.recordIndex = this.currentCursor.getRecordNumber();
         this.setPositionIndex(this.recordIndex + 1, null);
      } else {
         this.recordIndex = position.recordNumber;
         this.setPositionIndex(this.recordIndex + 1, null);
      }

      this.pageNumber = position.pageNumber;
      // GroupNumber is pageNumber + 1, matching advance.
      this.setRecordCount(this.pageNumber + 1);
      this.setPositionIndexValue(position.positionIndex);
      // A saved cursor that existed at capture time is rebuilt by re-reading the group end.
      // positionIndex holds the group level, and the group index comes from the current cursor's
      // hierarchy.
      if (position.hasSavedCursor && this.currentCursor != null && position.positionIndex > 0) {
         int hierarchyLevel = this.currentCursor.getHierarchyLevel(position.positionIndex);
         this.startRunningTotalGroup(position.positionIndex, hierarchyLevel);
      }

      // First and last flags are recomputed from the rebuilt window instead of being stored;
      // DrillDownGroupLevel receives getPageNumber, the parameter view's level count.
      this.setSpecialVarFlag(SpecialVarFieldType.OnFirstRecord, this.isBeforeFirst(), null);
      this.setSpecialVarFlag(SpecialVarFieldType.OnLastRecord, this.isAtEnd(), null);
      this.setSpecialVarFlag(SpecialVarFieldType.InRepeatedGroupHeader, false, null);
      this.setSpecialVarNumber(SpecialVarFieldType.DrillDownGroupLevel, this.getPageNumber(), null);
      // Unless the caller keeps the present global formula state, the data source is reset and
      // returned to the snapshot, so formulas see the state from capture time.
      if (!keepGlobalState) {
         this.dataEngine.reset();
         this.dataEngine.restoreSnapshot(snapshot);
      }

   }

   /**
    * Inverse of applyPosition. Missing cursors leave their slot at -1, and the counters and
    * positionIndex are only taken when a current cursor exists (otherwise they stay 0).
    */
   public DataContextPosition capturePosition() {
      DataContextPosition position = new DataContextPosition();
      if (this.previousCursor != null) {
         position.previous.recordIndex = this.previousCursor.getRecordNumber();
         position.previous.groupStart = this.previousCursor.isSummariesReady();
         position.previous.level = this.previousCursor.getLevel();
         position.previous.groupChanged = this.previousCursor.isInGroupHeader();
         position.previous.groupLastRecord = this.previousCursor.getGroupLevel();
         position.previous.hierarchyLevels = this.previousCursor.getHierarchyLevels();
      }

      if (this.currentCursor != null) {
         position.current.recordIndex = this.currentCursor.getRecordNumber();
         position.current.groupStart = this.currentCursor.isSummariesReady();
         position.current.level = this.currentCursor.getLevel();
         position.current.groupChanged = this.currentCursor.isInGroupHeader();
         position.current.groupLastRecord = this.currentCursor.getGroupLevel();
         position.recordNumber = this.recordIndex;
         position.pageNumber = this.pageNumber;
         position.current.hierarchyLevels = this.currentCursor.getHierarchyLevels();
         position.positionIndex = this.getPositionIndexValue();
      }

      if (this.nextCursor != null) {
         position.next.recordIndex = this.nextCursor.getRecordNumber();
         position.next.groupStart = this.nextCursor.isSummariesReady();
         position.next.level = this.nextCursor.getLevel();
         position.next.groupChanged = this.nextCursor.isInGroupHeader();
         position.next.groupLastRecord = this.nextCursor.getGroupLevel();
         position.next.hierarchyLevels = this.nextCursor.getHierarchyLevels();
      }

      position.hasSavedCursor = this.hasSavedCursor;
      return position;
   }

   private IReportDefinition getReportDefinition() {
      return this.dataEngine.getReportDefinition();
   }

   /**
    * Reads from the previous cursor, so it gives the previous record's value; before the first
    * record it gives null.
    */
   public CrystalValue getCurrentValue(FieldDefinition definition) throws FieldFetchException {
      return this.fetchFieldValue(definition, this.previousCursor);
   }

   /**
    * A value read at a group's last record through the saved cursor takes precedence over the
    * current record.
    */
   public CrystalValue getFieldValue(FieldDefinition definition) throws FieldFetchException {
      return this.hasSavedCursor ? this.fetchFieldValue(definition, this.savedCursor) : this.fetchFieldValue(definition, this.currentCursor);
   }

   /**
    * IFetchFieldValue's lookup: the same current-record value as getFieldValue.
    */
   @Override
   public CrystalValue fetchFieldValue(FieldDefinition definition) throws FieldFetchException {
      return this.getFieldValue(definition);
   }

   /**
    * The next cursor only carries record-level values, so fields evaluated per group are not
    * allowed here.
    */
   public CrystalValue getNextValue(FieldDefinition definition) throws FieldFetchException {
      CrystalAssert.assertTrue(!definition.isEvaluatedInGroup());
      return this.fetchFieldValue(definition, this.nextCursor);
   }

   /**
    * Formula-evaluated fields come from the data source whatever the cursor. Running totals come
    * from runningTotals and are only valid for the current or saved cursor. Other fields are read
    * from the given cursor, and a null cursor gives null.
    */
   private CrystalValue fetchFieldValue(FieldDefinition definition, RecordContext cursor) throws FieldFetchException {
      if (definition.isFormulaEvaluated()) {
         return this.dataEngine.getFieldValue(definition);
      } else {
         CrystalValue value;
         if (definition instanceof RunningTotalFieldDefinition) {
            CrystalAssert.assertTrue(cursor == this.currentCursor || this.hasSavedCursor && cursor == this.savedCursor);
            value = null;
            if (this.runningTotals != null) {
               value = this.runningTotals.getValue(definition);
            }

            // Example: with no running-total state and a definition that allows null, a number
            // total reads as the zero value of its type rather than null.
            if (value == null && definition.allowsNull()) {
               value = CrystalValue.zeroValueOf(definition.getValueType());
            }

            return value;
         } else if (cursor != null) {
            // Formulas on the previous record resolve their own operands through
            // LocalFormulaContext, so they also read the previous record and not this context's
            // current one.
            if (cursor == this.previousCursor) {
               if (this.localFormulaContext == null) {
                  this.localFormulaContext = new LocalFormulaContext();
               }

               value = cursor.getFieldValue(definition, false, this.localFormulaContext);
               return value;
            } else if (cursor != null) {
               value = cursor.getFieldValue(definition, false, this);
               return value;
            } else {
               return null;
            }
         } else {
            return null;
         }
      }
   }

   public FormulaState getGlobalFormulaState() {
      return this.dataEngine.getGlobalFormulaState();
   }

   public void restoreSnapshot(GlobalFormulaState.Snapshot snapshot) {
      this.dataEngine.restoreSnapshot(snapshot);
   }

   public boolean isModified() {
      return this.modified;
   }

   /**
    * The special field is only written when the flag actually changes.
    */
   void setModified(boolean modified) {
      if (modified != this.modified) {
         this.setSpecialVarFlag(SpecialVarFieldType.InRepeatedGroupHeader, modified, null);
      }

      this.modified = modified;
   }

   public boolean isBeforeFirst() {
      return this.previousCursor == null;
   }

   public boolean isAtEnd() {
      // A suppressed next cursor marks the position past the last record.
      return this.nextCursor == null || this.nextCursor.isSuppressed();
   }

   public int getPageNumber() {
      // The parameters are cast to ParameterViewState; with none the result is 0.
      ParameterViewState viewState = (ParameterViewState)this.dataEngine.getParameters();
      return viewState == null ? 0 : viewState.getLevelCount();
   }

   public DateTimeValue getDateTime() {
      return this.dataEngine.getReportDocument().getPrintDateTime();
   }

   /**
    * A null cursor targets the saved cursor while one is active, else the current one; when
    * neither exists, the value is dropped.
    */
   public void setFieldValue(FieldDefinition definition, CrystalValue value, RecordContext cursor) {
      if (cursor == null) {
         cursor = this.hasSavedCursor ? this.savedCursor : this.currentCursor;
      }

      if (cursor != null) {
         cursor.cacheValue(definition, value);
      }

   }

   // Moves the previous/current/next window one record ahead and reads the new next record
   void advance(boolean skipGroup, int groupLevel) throws DataEngineException {
      // Values read at the group end are copied into the current cursor before shifting, and the
      // saved state ends here.
      if (this.hasSavedCursor) {
         this.currentCursor.copyFrom(this.savedCursor, true);
         this.hasSavedCursor = false;
         this.dirty = false;
      }

      boolean wasBeforeFirst = this.isBeforeFirst();
      // Rotation reuses the old previous cursor as the new next one; on the first call it is null
      // and a fresh cursor is made.
      RecordContext recycled = this.previousCursor;
      this.previousCursor = this.currentCursor;
      this.currentCursor = this.nextCursor;
      this.nextCursor = recycled;
      ++this.recordIndex;
      if (this.nextCursor == null) {
         this.nextCursor = new RecordContext(this.dataEngine);
      }

      // These flags are recomputed for the new record by fillRecordValues and updateGroupFlags, so
      // stale values must not survive the rotation.
      this.nextCursor.setSummariesReady(false);
      this.nextCursor.setInGroupHeader(false);
      // An empty window has nothing to advance into.
      if (this.currentCursor == null) {
         return;
      }

      // A suppressed current record is end of data, so the next cursor is dropped and isAtEnd
      // becomes true.
      if (this.currentCursor.isSuppressed()) {
         this.nextCursor = null;
         return;
      }

      this.currentCursor.copyFrom(this.previousCursor, true);
      // pageNumber counts records flagged summaries-ready; GroupNumber becomes that count plus
      // one.
      if (this.currentCursor.isSummariesReady()) {
         ++this.pageNumber;
      }

      this.setRecordCount(this.pageNumber + 1);
      this.nextCursor.copyFrom(this.currentCursor, false);
      // Example: current record 7 reads record 8 next, unless skipping moves nextRecord to the
      // group's last record from getTotallerEnd.
      int nextRecord = this.currentCursor.getRecordNumber() + 1;
      boolean skippedGroup = false;
      if (skipGroup && this.currentCursor.isSummariesReady() && this.currentCursor.getLevel() <= groupLevel && (!this.currentCursor.isInGroupHeader() || this.currentCursor.getGroupLevel() > groupLevel)) {
         nextRecord = this.getTotallerEnd(this.currentCursor.getRecordNumber(), groupLevel);
         skippedGroup = true;
      }

      // The new next cursor's RecordNumber is recordIndex + 2, two ahead of the previous slot.
      this.setPositionIndex(this.recordIndex + 2, this.nextCursor);
      this.dataEngine.fillRecordValues(nextRecord, this.nextCursor, true, -1, true, null);
      // Needs the new next record, since a suppressed or summaries-ready next record decides
      // whether the current one closes groups.
      this.updateGroupFlags();
      if (wasBeforeFirst) {
         this.setSpecialVarFlag(SpecialVarFieldType.OnFirstRecord, false, null);
      }

      if (this.isAtEnd()) {
         this.setSpecialVarFlag(SpecialVarFieldType.OnLastRecord, true, null);
      }

      this.setReportTitle(this.nextCursor);
      // Runs after the window is settled so totals accumulate the new current record.
      this.updateRunningTotals();
      if (skipGroup) {
         this.recordIndex = this.currentCursor.getRecordNumber();
      }

      if (skippedGroup && !this.nextCursor.isSuppressed()) {
         this.syncNextPosition();
      }

      // With the saved state cleared at the start, this writes recordIndex + 1 into the current
      // cursor.
      this.setPositionIndex(this.recordIndex + 1, null);
   }

   public int getRecordNumber() {
      return this.currentCursor != null ? this.currentCursor.getRecordNumber() : 0;
   }

   /**
    * Uses the saved cursor while one is active; a cursor must exist. A level above the path length
    * fails the assertion, and a shorter level truncates the path.
    */
   GroupPath getGroupPath(int level) {
      RecordContext cursor = this.hasSavedCursor ? this.savedCursor : this.currentCursor;
      GroupPath path = cursor.getGroupPath();
      if (path == null) {
         return null;
      } else {
         if (level != path.getLength()) {
            CrystalAssert.assertTrue(level < path.getLength());
            path = path.truncate(level);
         }

         return path;
      }
   }

   /**
    * A null cursor goes to setFieldValue, which picks the saved or current cursor.
    */
   private void setSpecialVarNumber(SpecialVarFieldType type, int value, RecordContext cursor) {
      SpecialVarFieldDefinition definition = this.getReportDefinition().getFieldManager().findSpecialVarField(type);
      if (definition != null && this.getReportDefinition().isFieldInUse(definition)) {
         this.setFieldValue(definition, NumberValue.fromLong(value), cursor);
      }
   }

   private void setSpecialVarFlag(SpecialVarFieldType type, boolean value, RecordContext cursor) {
      SpecialVarFieldDefinition definition = this.getReportDefinition().getFieldManager().findSpecialVarField(type);
      if (definition != null && this.getReportDefinition().isFieldInUse(definition)) {
         this.setFieldValue(definition, BooleanValue.fromBoolean(value), cursor);
      }
   }

   /**
    * Writes groupNumber into the PageNumber special field.
    */
   void setGroupNumber(int groupNumber) {
      this.setSpecialVarNumber(SpecialVarFieldType.PageNumber, groupNumber, null);
   }

   /**
    * Writes recordCount into the GroupNumber special field; callers pass pageNumber + 1.
    */
   void setRecordCount(int recordCount) {
      this.setSpecialVarNumber(SpecialVarFieldType.GroupNumber, recordCount, null);
   }

   /**
    * Writes into the RecordNumber special field of the given cursor, or of the saved or current
    * one when null.
    */
   void setPositionIndex(int positionIndex, RecordContext cursor) {
      this.setSpecialVarNumber(SpecialVarFieldType.RecordNumber, positionIndex, cursor);
   }

   /**
    * Writes pageSize into the HierarchicalIndent special field.
    */
   void setPageSize(int pageSize) {
      this.setSpecialVarNumber(SpecialVarFieldType.HierarchicalIndent, pageSize, null);
   }

   /**
    * Writes the report locale as a string into the ContentLocale special field of the given
    * cursor; each newly read cursor gets it.
    */
   private void setReportTitle(RecordContext cursor) {
      IReportDefinition reportDefinition = this.getReportDefinition();
      SpecialVarFieldDefinition definition = reportDefinition.getFieldManager().findSpecialVarField(SpecialVarFieldType.ContentLocale);
      if (definition != null && this.getReportDefinition().isFieldInUse(definition)) {
         this.setFieldValue(definition, StringValue.fromString(StringUtil.getLocaleString(reportDefinition.getLocale())), cursor);
      }
   }

   /**
    * See DataContextPosition.positionIndex; startRunningTotalGroup stores the group level here.
    */
   private int positionIndex = 0;

   private void setPositionIndexValue(int positionIndex) {
      this.positionIndex = positionIndex;
   }

   private int getPositionIndexValue() {
      return this.positionIndex;
   }

   /**
    * TotalPageCount is written with any pageCount, but PageNofM only when page is 0 or more. A
    * negative pageCount gives the single-argument "PageN" message. Example: page 3 of 10 formats
    * "PageNofM" with arguments 3 and 10.
    */
   void setPageNumbers(int pageCount, int page) {
      this.setSpecialVarNumber(SpecialVarFieldType.TotalPageCount, pageCount, null);
      if (page >= 0) {
         IReportDefinition reportDefinition = this.getReportDefinition();
         SpecialVarFieldDefinition definition = reportDefinition.getFieldManager().findSpecialVarField(SpecialVarFieldType.PageNofM);
         if (definition != null && reportDefinition.isFieldInUse(definition)) {
            String text;
            if (pageCount < 0) {
               text = DataEngineResources.getInstance(reportDefinition.getLocale()).loadMessage("PageN", page);
            } else {
               text = DataEngineResources.getInstance(reportDefinition.getLocale()).loadMessage("PageNofM", new Object[]{new Integer(page), new Integer(pageCount)});
            }

            this.setFieldValue(definition, StringValue.fromString(text), null);
         }

      }
   }

   public AbstractDataSource getDataEngine() {
      return this.dataEngine;
   }

   public boolean isNoData() {
      // Example: an empty source reads record 0 as suppressed, so the report has no data; a
      // suppressed record elsewhere also counts when neither neighbour exists.
      return (this.currentCursor.getRecordNumber() == 0 || this.previousCursor == null && this.nextCursor == null) && this.currentCursor.isSuppressed();
   }

   IGridFieldValues getCrossTabValues(CrossTabObject crossTab, IDataProcessor processor) throws FieldFetchException {
      // At end of data there is no record to total, so null is returned.
      if (this.isEof()) {
         return null;
      } else {
         int recordNumber = this.getRecordNumber();
         return this.dataEngine.getCrossTabValues(recordNumber, crossTab, this, processor);
      }
   }

   IGridFieldValues getOlapGridValues(OlapGridObject olapGrid) throws FieldFetchException {
      return this.dataEngine.getOlapGridValues(this, olapGrid);
   }

   RunningTotalState getRunningTotals() {
      return this.runningTotals;
   }

   void setRunningTotals(RunningTotalState runningTotals) {
      this.runningTotals = runningTotals;
   }

   /**
    * Does nothing until running-total state has been set.
    */
   void updateRunningTotals() throws DataEngineException {
      if (this.runningTotals != null) {
         this.runningTotals.update(this);
      }

   }

   ArrayList getRunningTotalList() {
      return this.runningTotals != null ? this.runningTotals.getSummaries() : null;
   }

   /**
    * Compares the current (or saved) value with the previous record's value. It is false before
    * the first record, two nulls count as equal, and a fetch failure becomes DataEngineException.
    */
   public boolean hasSameValue(FieldDefinition definition) throws DataEngineException {
      if (this.previousCursor == null) {
         return false;
      } else {
         try {
            CrystalValue value = this.getFieldValue(definition);
            CrystalValue previousValue = this.getCurrentValue(definition);
            if (value == null != (previousValue == null)) {
               return false;
            } else {
               return value == null || value.equals(previousValue);
            }
         } catch (FieldFetchException e) {
            throw new DataEngineException(e);
         }
      }
   }

   public boolean isNewGroup() {
      return this.currentCursor.isSummariesReady();
   }

   public int getRecordIndex() {
      return this.currentCursor.getLevel();
   }

   public boolean hasGroupChange() {
      return this.currentCursor.isInGroupHeader();
   }

   public int getGroupIndex() {
      return this.currentCursor.getGroupLevel();
   }

   GlobalFormulaState.Snapshot getSnapshot(GlobalFormulaState.Snapshot.WhenUsed whenUsed) {
      return this.dataEngine.takeSnapshot(whenUsed);
   }

   public boolean isEof() {
      return this.currentCursor == null ? true : this.currentCursor.isSuppressed();
   }

   /**
    * First record of the group containing recordNumber at this level, as node.getCount(true);
    * without a node, recordNumber is returned unchanged.
    */
   int getTotallerIndex(int recordNumber, int level) {
      ITotallerNode node = this.dataEngine.findTotallerNode(level, recordNumber);
      if (node != null) {
         recordNumber = node.getCount(true);
      }

      return recordNumber;
   }

   /**
    * Last record of that group: first record plus node.getLevel() minus 1. Example: first 10 and
    * getLevel 5 give 14; without a node, the input is returned unchanged.
    */
   int getTotallerEnd(int recordNumber, int level) {
      ITotallerNode node = this.dataEngine.findTotallerNode(level, recordNumber);
      if (node != null) {
         recordNumber = node.getCount(true) + node.getLevel() - 1;
      }

      return recordNumber;
   }

   private void syncNextPosition() {
      // Only when the current record closes groups is the next record marked as starting a group
      // at that level.
      if (this.currentCursor.isInGroupHeader()) {
         int groupLevel = this.currentCursor.getGroupLevel();
         this.nextCursor.setSummariesReady(true);
         this.nextCursor.setLevel(groupLevel);
      }

   }

   private void updateGroupFlags() {
      // At the end of data the current record closes every group: the group level becomes the
      // parameter count, or 0 when the report shows all headers on drill-down (getShowAllHeaders returns
      // that option, set from ReportOptionsDescription.isShowAllHeadersOnDrillDown).
      if (this.nextCursor.isSuppressed()) {
         this.currentCursor.setInGroupHeader(true);
         if (!this.getReportDefinition().getShowAllHeaders()) {
            int groupCount = this.dataEngine.getParameterCount();
            this.currentCursor.setGroupLevel(groupCount);
         } else {
            this.currentCursor.setGroupLevel(0);
         }
      } else if (this.nextCursor.isSummariesReady()) {
         if (this.currentCursor.isInGroupHeader()) {
            if (this.currentCursor.getGroupLevel() > this.nextCursor.getLevel()) {
               this.currentCursor.setGroupLevel(this.nextCursor.getLevel());
            }
         } else {
            this.currentCursor.setInGroupHeader(true);
            this.currentCursor.setGroupLevel(this.nextCursor.getLevel());
         }
      }

   }

   /**
    * Reverses capturePosition's mapping from cursor flags to DataRecordInfo fields.
    */
   void applyRecordInfo(RecordContext cursor, DataContextPosition.DataRecordInfo info) {
      cursor.setSummariesReady(info.groupStart);
      cursor.setLevel(info.level);
      cursor.setInGroupHeader(info.groupChanged);
      cursor.setGroupLevel(info.groupLastRecord);
   }

   /**
    * Records groupIndex for the level in the current cursor's hierarchy levels; without a current
    * cursor it does nothing.
    */
   void setGroupRange(int level, int groupIndex) {
      if (this.currentCursor != null) {
         this.currentCursor.addHierarchyLevel(level, groupIndex);
      }

   }

   /**
    * Levels of 0 or less, or no current cursor, give -1. fetchRequestValue adds 1, so these
    * become 0.
    */
   int getGroupIndexAtLevel(int level) {
      if (level <= 0) {
         return -1;
      } else {
         return this.currentCursor != null ? this.currentCursor.getHierarchyLevel(level) : -1;
      }
   }

   /**
    * Without a current cursor, gives the EMPTY instance rather than null.
    */
   HierarchyLevels getHierarchyLevels() {
      return this.currentCursor != null ? this.currentCursor.getHierarchyLevels() : HierarchyLevels.EMPTY;
   }

   /**
    * Defaults of -1 and 0 are returned when no group is found.
    */
   public static class DetailedHierarchyInfo {
      public int groupIndex = -1;
      public int levelCount = 0;
   }

   /**
    * Finds the current record's group index at the level and subtracts the next record's group
    * index when that record is a sibling under the same parent. Both are shifted by the drill-down
    * index when drilling into exactly this level. Example: offset 2, group 5 and a next record
    * under another parent give levelCount 3.
    */
   DetailedHierarchyInfo getDetailedHierarchyInfo(int level) {
      DetailedHierarchyInfo info = new DetailedHierarchyInfo();
      int recordNumber = this.currentCursor.getRecordNumber();
      // Records at or beyond the data source's group count have no totaller node, so default info
      // is returned.
      if (recordNumber >= this.dataEngine.getGroupCount()) {
         return info;
      } else {
         ITotallerNode node = this.dataEngine.findTotallerNode(level, recordNumber);
         if (node == null) {
            return info;
         } else {
            int groupNumber = node.getGroupIndex();
            info.groupIndex = groupNumber;
            if (groupNumber < 0) {
               return info;
            } else {
               int parentIndex = 0;
               // Parents are compared through the group path index one level up; level 1 has no
               // parent and uses 0.
               if (level > 1) {
                  parentIndex = node.getGroupPath().getIndex(level - 1);
               }

               int nextGroupNumber = 0;
               int nextParentIndex = 0;
               if (this.nextCursor != null && !this.nextCursor.isSuppressed()) {
                  ITotallerNode nextNode = this.dataEngine.findTotallerNode(level, this.nextCursor.getRecordNumber());
                  CrystalAssert.assertTrue(nextNode != null);
                  if (level > 1) {
                     nextParentIndex = nextNode.getGroupPath().getIndex(level - 1);
                  }

                  // Only a sibling under the same parent counts
                  if (nextParentIndex == parentIndex) {
                     nextGroupNumber = nextNode.getGroupIndex();
                  }
               }

               int offset = 0;
               // The offset only applies when the drill-down parameters stop exactly at this
               // level.
               if (this.dataEngine.hasDrillDownParameters() && this.dataEngine.getParameterCount() == level) {
                  offset = this.dataEngine.getDrillDownIndex();
               }

               CrystalAssert.assertTrue(groupNumber >= offset);
               groupNumber -= offset;
               int nextOffsetNumber;
               // A next group below the offset is treated as 0, so the result is groupNumber minus
               // the offset.
               if (nextGroupNumber < offset) {
                  nextOffsetNumber = 0;
               } else {
                  nextOffsetNumber = nextGroupNumber - offset;
               }

               info.levelCount = groupNumber - nextOffsetNumber;
               return info;
            }
         }
      }
   }

   /**
    * Set from the changed flag reported by the group-end read in startRunningTotalGroup; advance
    * clears it when the saved state ends.
    */
   protected boolean dirty = false;

   boolean isDirty() {
      return this.dirty;
   }

   // Reads the last record of the group into the saved cursor so group-level values can be fetched from it
   void startRunningTotalGroup(int level, int groupIndex) throws DataEngineException {
      this.dirty = false;
      int recordNumber = this.currentCursor.getRecordNumber();
      // The node must exist for this level, record and group index; it gives the first record and,
      // through getLevel, the count used for the last record.
      ITotallerNode node = this.dataEngine.findTotallerNodeByGroup(level, recordNumber, groupIndex);
      CrystalAssert.assertTrue(node != null);
      int firstRecord = node.getCount(true);
      int lastRecord = firstRecord + node.getLevel() - 1;
      // Example: first 10 and getLevel 5 give last record 14; when the current record is already
      // 14, no saved cursor is needed.
      if (lastRecord != recordNumber) {
         if (this.savedCursor == null) {
            CrystalAssert.assertTrue(!this.hasSavedCursor);
            this.savedCursor = new RecordContext(this.dataEngine);
         }

         // Only the first call seeds the saved cursor from the current one; later calls keep those
         // values and only read the new group end.
         if (!this.hasSavedCursor) {
            this.savedCursor.reset();
            this.savedCursor.copyFrom(this.currentCursor, true);
            this.hasSavedCursor = true;
         }

         MutableBoolean changed = new MutableBoolean(false);
         // Reads the last record into the saved cursor with firstRecord as the start; whether
         // values changed comes back through the MutableBoolean.
         this.dataEngine.fillRecordValues(lastRecord, this.savedCursor, true, firstRecord, false, changed);
         this.dirty = changed.getValue();
         this.setGroupRange(level, groupIndex);
         // Stores the level so capturePosition can save it and applyPosition can rebuild this
         // saved cursor.
         this.setPositionIndexValue(level);
      }

   }

   /**
    * Gives -1 for a level of 0 or less, for a group area with no group condition, or when no
    * totaller node exists. It uses the saved cursor's record while active, and record 0 without
    * any cursor.
    */
   int getChildCount(int level) {
      if (level <= 0) {
         return -1;
      } else {
         AreaPair.GroupAreaPair pair = this.dataEngine.getReportDefinition().getGroupAreaPair(level - 1);
         if (pair == null) {
            return -1;
         } else if (!pair.hasGroupCondition()) {
            return -1;
         } else {
            int recordNumber = 0;
            RecordContext cursor = this.hasSavedCursor ? this.savedCursor : this.currentCursor;
            if (cursor != null) {
               recordNumber = cursor.getRecordNumber();
            }

            ITotallerNode node = this.dataEngine.findTotallerNode(level, recordNumber);
            if (node == null) {
               return -1;
            } else {
               return node.getChildCount();
            }
         }
      }
   }

   /**
    * Answers print-state requests: a hierarchy level gives the group index plus one (0 when
    * unknown), and a child count request gives getChildCount, including its -1 cases.
    */
   public CrystalValue fetchRequestValue(DataRequest request) {
      if (request instanceof HierarchyLevelRequest) {
         HierarchyLevelRequest levelRequest = (HierarchyLevelRequest)request;
         return NumberValue.fromLong(this.getGroupIndexAtLevel(levelRequest.getHierarchyLevel()) + 1);
      } else if (request instanceof CountHierarchicalChildrenRequest) {
         CountHierarchicalChildrenRequest childrenRequest = (CountHierarchicalChildrenRequest)request;
         int childCount = this.getChildCount(childrenRequest.getHierarchyLevel());
         return NumberValue.fromLong(childCount);
      } else {
         CrystalAssert.assertTrue(false);
         return null;
      }
   }

   /**
    * Current-record operand lookup for formulas: print-state requests go to fetchRequestValue,
    * field definitions to getFieldValue, and fetch failures are wrapped in FormulaClientException.
    */
   public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
      if (field instanceof DataRequest) {
         return (FormulaValue)this.fetchRequestValue((DataRequest)field);
      } else if (!(field instanceof FieldDefinition)) {
         CrystalAssert.assertTrue(false);
         return null;
      } else if (field.getFormulaValueType() == FormulaValueType.unknown) {
         CrystalAssert.assertTrue(false);
         return null;
      } else {
         try {
            return (FormulaValue)this.getFieldValue((FieldDefinition)field);
         } catch (FieldFetchException e) {
            throw new FormulaClientException(e);
         }
      }
   }

   /**
    * ReportFormulaContext's previous-record value (PreviousFunctions): getCurrentValue reads the
    * previous cursor.
    */
   @Override
   public FormulaValue evaluateOperandField(OperandField field) throws FormulaClientException {
      if (!(field instanceof FieldDefinition)) {
         CrystalAssert.assertTrue(false);
         return null;
      } else if (field.getFormulaValueType() == FormulaValueType.unknown) {
         CrystalAssert.assertTrue(false);
         return null;
      } else {
         try {
            return (FormulaValue)this.getCurrentValue((FieldDefinition)field);
         } catch (FieldFetchException e) {
            throw new FormulaClientException(e);
         }
      }
   }

   /**
    * ReportFormulaContext's next-record value (NextFunctions).
    */
   @Override
   public FormulaValue getOperandValue(OperandField field) throws FormulaClientException {
      if (!(field instanceof FieldDefinition)) {
         CrystalAssert.assertTrue(false);
         return null;
      } else if (field.getFormulaValueType() == FormulaValueType.unknown) {
         CrystalAssert.assertTrue(false);
         return null;
      } else {
         try {
            return (FormulaValue)this.getNextValue((FieldDefinition)field);
         } catch (FieldFetchException e) {
            throw new FormulaClientException(e);
         }
      }
   }

   /**
    * Formula context for values read from the previous cursor. It passes itself on, so operands
    * nested inside those formulas also resolve on the previous record, while global state and
    * print date come from the data source as in the outer context.
    */
   private class LocalFormulaContext implements FormulaContext {
      public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
         try {
            return (FormulaValue)DataContext.this.previousCursor.getFieldValue((FieldDefinition)field, false, this);
         } catch (FieldFetchException e) {
            throw new FormulaClientException(e);
         }
      }

      public FormulaState getGlobalFormulaState() {
         return DataContext.this.dataEngine.getGlobalFormulaState();
      }

      public DateTimeValue getDateTime() {
         return DataContext.this.dataEngine.getReportDocument().getPrintDateTime();
      }
   }
}
