/*
 * Represents one node of a report's group hierarchy: a data-engine Context paired with the
 * GroupPath that locates it and the ReportDataContext that serves its rows. Nodes come only from
 * the static create methods. These return null when there are no records, when no context matches
 * or when the data context does not support the context. Each node lazily opens up to two row
 * sets: its own context's row set (ensureRowSet), used for child counts and summary values, and a
 * cursor over its records (initCursor), which gives counts, the first record index and recurring
 * field values. Moving to children, the parent, ancestors, records or the next node always builds
 * a fresh node through create. equals and hashCode compare the root data context, the context and
 * the path.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.performancemonitoring.EventTimer;
import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.dummyfields.DummyField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Group;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class ContextNode implements IReportContextNode
{
   /**
    * The context whose rows this node stands for; it is fixed for the node's life and is part of
    * equals and hashCode.
    */
   private final Context context;
   /**
    * The data context that serves rows and field values; create(dataContext, path) may swap the
    * one passed in for an enclosing one before the node is built.
    */
   private final ReportDataContext dataSource;
   private final GroupPath groupPath;

   /**
    * Row set and current row of this node's own context, loaded once by ensureRowSet; row stays
    * null unless the row set yields a current row.
    */
   private IRowSet rowSet = null;
   private IRow row = null;
   /**
    * Cursor over this node's records, opened once by initCursor; for a terminal context it is the
    * same object as rowSet.
    */
   private IRowSet currentRowSet = null;
   private IRow currentRow = null;
   /**
    * -1 means the record count has not been read yet; getCount fills it on first use.
    */
   private int cachedCount = -1;
   /**
    * Formatted group value cached by getFormattedValue; the properties passed on the first call
    * decide it, and later calls return it whatever properties they pass.
    */
   private StringValue cachedValue = null;
   /**
    * Index of this node's first record, relative to the data context's record offset; -1 until
    * initCursor sets it.
    */
   private int firstIndex = -1;

   private IHierarchyInfo hierarchyInfo = null;
   private static final String childIndexTag = "ChildIndex";

   /**
    * Timer from the report's worker progress, used to time non-aggregate field fetches.
    */
   private final EventTimer<ProcessingTimerEvent> timer;


   /**
    * Locates a node by record index; the offset of -1 makes the four-argument overload use
    * getContextForRecord.
    */
   public static ContextNode create(ReportDataContext dataContext, int level, int index) throws DataEngineException, LogonFailureException {
      return create(dataContext, level, index, -1);
   }

   /**
    * Returns null, rather than throwing, in three cases: the first pass is complete and the index
    * lies past the record count, no context matches, or the context has no group path. A negative
    * offset looks the context up by record, and any other offset looks it up at the level with
    * that offset.
    */
   public static ContextNode create(ReportDataContext dataContext, int level, int index, int offset) throws DataEngineException, LogonFailureException {
      assert dataContext != null;

      if (dataContext.isFirstPassComplete() && index >= dataContext.getRecordCount()) {
         return null;
      }
      else {
         Context found;
         if (offset < 0) {
            found = dataContext.getContextForRecord(level, index);
         }
         else {
            found = dataContext.getContextAtLevel(level, index, offset);
         }

         if (found == null) {
            return null;
         }
         else {
            GroupPath path = dataContext.getGroupPath(found);
            return path == null ? null : createNode(dataContext, found, path);
         }
      }
   }

   public static ContextNode create(ReportDataContext dataContext, GroupPath path) throws DataEngineException {
      assert dataContext != null;

      try {
         // The returned data source is not used; the call is there so that a logon failure
         // surfaces here and is wrapped in a DataEngineException.
         dataContext.getDataSource();
      } catch (LogonFailureException e) {
         throw new DataEngineException("JRC99999999",  (String) null, e);
      }

      if (dataContext.getRecordCount() == 0) {
         return null;
      }
      else {
         // Falls back to the enclosing data contexts until one knows the path.
         Context found = dataContext.getContextForGroup(path);
         while (found == null && dataContext.getParent() != null) {
            dataContext = dataContext.getParent();
            found = dataContext.getContextForGroup(path);
         }

         return found == null ? null : createNode(dataContext, found, path);
      }
   }

   /**
    * Last step shared by every create overload: no node is built for an empty data context or for
    * one that does not support the context.
    */
   private static ContextNode createNode(ReportDataContext ds, Context context, GroupPath path) throws DataEngineException {
      if (ds.getRecordCount() == 0) {
         return null;
      }
      else {
         return !ds.supportsContext(context) ? null : new ContextNode(ds, context, path);
      }
   }


   private ContextNode(ReportDataContext dataSource, Context context, GroupPath groupPath) {
      this.dataSource = dataSource;
      this.context = context;
      this.groupPath = groupPath;
      // The timer is fetched once here, so the report definition, its document and the worker
      // progress must all be reachable when the node is built.
      this.timer = dataSource.getReportDefinition().getReportDocument().getWorkerProgress().getEventTimer();
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      else if (!(obj instanceof ContextNode)) {
         return false;
      }
      else {
         // Because only roots are compared, a node built from a nested data context can equal one
         // built from its enclosing context when their contexts and paths match.
         ContextNode otherNode = (ContextNode)obj;
         return sameRoot(dataSource, otherNode.dataSource) && context.equals(otherNode.context) && groupPath.equals(otherNode.groupPath);
      }
   }

   // Compares the outermost parents of both data contexts.
   private boolean sameRoot(ReportDataContext first, ReportDataContext second) {
      // Loop with an empty body that only climbs to the outermost parent.
      for(; first.getParent() != null; first = first.getParent()) {
      }

      while(second.getParent() != null) {
         second = second.getParent();
      }

      return first.equals(second);
   }

   @Override
   public int hashCode() {
      // This hashes the outermost parent of the data context, as equals compares only roots.
      int result = 17;
      result = 37 * result + this.dataSource.getRootSource().hashCode();
      result = 37 * result + this.context.hashCode();
      result = 37 * result + this.groupPath.hashCode();
      return result;
   }


   @Override
   public int getChildCount() throws DataEngineException {
      int count = 0;
      // ensureRowSet runs before the terminal check, so even a terminal node loads its own row set
      // and can throw here.
      ensureRowSet();
      // A context for which isTerminal() is true always reports zero children.
      if (!this.context.isTerminal()) {
         count = this.rowSet.getRowIndex();
      }

      return count;
   }

   @Override
   public int getCount() throws DataEngineException {
      // The count is read once from the cursor row set and then cached; it is not refreshed for
      // the life of the node.
      if (this.cachedCount < 0) {
         this.initCursor();
         this.cachedCount = this.currentRowSet.getRowIndex();
      }

      return this.cachedCount;
   }

   @Override
   public IReportContextNode getChild(int index) throws DataEngineException {
      if (index >= this.getChildCount()) {
         throw new IndexOutOfBoundsException();
      }
      else {
         // The child is found by extending this node's path with the index and resolving it
         // through create(dataContext, path), which can return null.
         GroupPath childPath = this.groupPath.getChildGroupPath(index);
         return create(this.dataSource, childPath);
      }
   }

   @Override
   public IReportContextNode getRecordNode(int index) throws DataEngineException {
      // Valid record indexes run from getFirstIndex() to getFirstIndex() + getCount() - 1; for
      // example, first 10 and count 5 allow up to 14, and 15 throws. The record node is looked up
      // one level below this node.
      if (index > this.getFirstIndex() + this.getCount() - 1) {
         throw new IndexOutOfBoundsException();
      }
      else {
         try {
            return create(this.dataSource, this.groupPath.getGroupLevel() + 1, index);
         } catch (LogonFailureException e) {
            throw new DataEngineException("JRC00003114", (String)null, e);
         }
      }
   }

   @Override
   public ContextNode getParent() throws DataEngineException {
      // The root, at level 0, has no parent.
      if (this.groupPath.getGroupLevel() == 0) {
         return null;
      }
      else {
         ReportDataContext ds = this.dataSource;
         // When this node sits at the level where its data context's group path begins, its parent
         // belongs to the enclosing data context, so the lookup moves up one data context.
         if (this.groupPath.getGroupLevel() == ds.getParameters().getDataSourceGroupPath().getGroupLevel()) {
            ds = ds.getParent();

            assert ds != null;
         }

         return create(ds, this.groupPath.getParentGroupPath());
      }
   }

   @Override
   public GroupPath getGroupPath() {
      return this.groupPath;
   }

   /**
    * The group level of this node; 0 at the report root.
    */
   @Override
   public int getLevel() {
      return this.groupPath.getGroupLevel();
   }

   /**
    * This node's index among the children of its parent, as its group path holds it.
    */
   @Override
   public int getIndex() {
      return this.groupPath.getGroupIndex(this.groupPath.getGroupLevel());
   }

   /**
    * The number of records under this node; the child nodes are counted by getChildCount.
    */
   @Override
   public int getSize() throws DataEngineException {
      return this.getCount();
   }

   /**
    * The node at the given level on this node's branch.
    */
   @Override
   public IReportContextNode getAncestor(int level) throws DataEngineException {
      return create(this.dataSource, this.groupPath.getLevelGroupPath(level));
   }

   /**
    * The node at this node's level that holds the record after this node's last record; null
    * when there is none.
    */
   @Override
   public IReportContextNode getNextNode() throws DataEngineException {
      try {
         // Example: first index 10 and count 5 give a last index of 14, so the next node is the
         // one at this level holding record 15; create returns null past the record count once the
         // first pass is complete.
         return create(this.dataSource, this.groupPath.getGroupLevel(), this.getLastChildIndex() + 1);
      } catch (LogonFailureException e) {
         throw new DataEngineException("JRC00003114", (String)null, e);
      }
   }

   /**
    * The value of this node's group, unformatted; null at the root.
    */
   @Override
   public FormulaValue getFormulaValue() throws FieldFetchException {
      return this.getGroupFormulaValue();
   }

   /**
    * The formatted value of this node's group.
    */
   @Override
   public StringValue getDisplayValue() throws FieldFetchException {
      return this.getGroupValue();
   }

   /**
    * The formatted value of this node's group as text; null when the node has no value.
    */
   @Override
   public String getGroupName() throws FieldFetchException {
      StringValue value = this.getGroupValue();
      return value == null ? null : value.getString();
   }

   public StringValue getFormattedValue(FieldProperties displayFieldProperties) throws FieldFetchException {
      if (this.cachedValue == null) {
         IReportDefinition reportDef = this.dataSource.getReportDefinition();
         int groupLevel = this.groupPath.getGroupLevel();

         assert groupLevel >= 0;

         // At the root the value is the document title; an empty or missing title falls back to
         // the file name for a main report and to the report name otherwise.
         if (groupLevel == 0) {
            ReportDocument document = reportDef.getReportDocument();

            String title = document.getTitle();
            if (title == null || title.length() == 0) {
               if (document.isMainReport()) {
                  title = document.getFileName();
               } else {
                  title = document.getReportName();
               }
            }

            this.cachedValue = StringValue.fromString(title);
         } else {
            // Group level L is formatted with the options of group region L - 1, because level 0
            // is the root and has no region; level 1, for example, uses region 0.
            this.cachedValue = FormattedFieldValue.formatAsString(this.getGroupFormulaValue(), reportDef.getGroupRegion(groupLevel - 1).getGroupOptions(), true, displayFieldProperties, reportDef.getLocale());
         }
      }

      return this.cachedValue;
   }

   @Override
   public FormulaValue getGroupFormulaValue() throws FieldFetchException {
      int levelIndex = this.groupPath.getGroupLevel();

      assert levelIndex >= 0;

      // Level 0 is the root, which has no group value.
      if (levelIndex <= 0) {
         return null;
      }
      else {
         --levelIndex;
         IReportDefinition reportDef = this.dataSource.getReportDefinition();
         // Returns null when no group area pair exists for the region; otherwise it reads the
         // group-name field through getFieldValue, which fetches from this node's cursor row.
         return reportDef.getGroupAreaPair(levelIndex) == null ? null : (FormulaValue)this.getFieldValue(reportDef.getGroupRegion(levelIndex).getGroupOptions().getGroupNameField());
      }
   }

   @Override
   public StringValue getGroupValue() throws FieldFetchException {
      return this.getFormattedValue((FieldProperties)null);
   }

   @Override
   public CrystalValue getFieldValue(IField field) throws FieldFetchException {
      // For fields where isAggregate() is true, the value comes from the data context rather than from this
      // node's row. Other fetches are timed, and the timer is always stopped in finally, even when
      // the fetch throws.
      if (field.isAggregate()) {
         return this.dataSource.getFieldValue(field);
      }
      else {
         this.timer.startEvent(ProcessingTimerEvent.FETCHING_RECURRING_FIELD);

         try {
            this.initCursor();
            return this.currentRow.getValue(field);
         } catch (CrystalException e) {
            throw new FieldFetchException("JRC00003115", (String)null, e);
         }
         finally {
            this.timer.endEvent(ProcessingTimerEvent.FETCHING_RECURRING_FIELD);
         }
      }
   }

   /**
    * Reads the summary fields that the context definition lists for this node's level, taking them
    * from the own context's row rather than the cursor row. The IdentityHashMap keys by object
    * identity, so two distinct but equal field objects get separate entries.
    */
   Map<IField, CrystalValue> getFieldValues() throws FieldFetchException {
      List fields = new ArrayList();
      this.dataSource.getContextDefinition().collectSummaryFields(this.groupPath.getGroupLevel(), fields);

      try {
         this.ensureRowSet();
      } catch (CrystalException e) {
         throw new FieldFetchException("JRC00003116", (String)null, e);
      }

      Map values = new IdentityHashMap(fields.size());
      for (IField field : (List<IField>) fields) {
         CrystalValue value = this.row.getValue(field);
         values.put(field, value);
      }

      return values;
   }

   /**
    * Both row checks open the cursor first, so they work on a node whose cursor has not been used
    * yet.
    */
   boolean isFirstRow() throws CrystalException {
      this.initCursor();
      return this.currentRowSet.isClosed();
   }

   boolean isLastRow() throws CrystalException {
      this.initCursor();
      return this.currentRowSet.hasRows();
   }

   /**
    * Reuses this node when the target lies in its record range and at or after the cursor
    * position; otherwise a new node is created for the record at this level.
    */
   ContextNode seekRecord(int index) throws CrystalException {
      this.initCursor();
      int first = this.getFirstIndex();
      int last = this.getLastChildIndex();
      boolean inRange = first >= 0 && first <= index && index <= last;
      if (inRange) {
         // getRowCount() is the cursor's current position. For example, with first 10, position 2 and index
         // 15, the cursor advances 3 steps.
         int steps = index - first - this.currentRowSet.getRowCount();
         // A negative step count means the target is behind the cursor, which only moves forward.
         // For example, first 10, position 5 and index 12 give -3, so a fresh node is created
         // instead.
         if (steps >= 0) {
            for(; steps > 0; --steps) {
               this.currentRowSet.hasPrevious();
            }

            // After stepping, the current row is refreshed through moveTo so that field fetches
            // read the target record.
            this.currentRow = this.currentRowSet.moveTo(this.currentRow);
            return this;
         }
      }

      return create(this.dataSource, this.groupPath.getGroupLevel(), index);
   }

   ReportDataContext getDataSource() {
      return this.dataSource;
   }

   Context getContext() {
      return this.context;
   }

   int getEndIndex() throws DataEngineException {
      // getFirstIndex runs first and opens the cursor, so currentRowSet is set before it is read
      // here.
      return this.getFirstIndex() + this.currentRowSet.getRowCount();
   }

   private int getLastChildIndex() throws DataEngineException {
      return this.getFirstIndex() + this.getCount() - 1;
   }

   @Override
   public int getFirstIndex() throws DataEngineException {
      this.initCursor();

      assert this.firstIndex >= 0;

      return this.firstIndex;
   }

   @Override
   public IHierarchyInfo getHierarchyInfo() throws DataEngineException {
      // Fetched from the data context on first request and kept for later calls.
      if (this.hierarchyInfo == null) {
         this.hierarchyInfo = this.dataSource.getHierarchyInfo(this.context);
      }

      return this.hierarchyInfo;
   }

   @Override
   public String getPath() throws FieldFetchException {
      StringBuilder builder = new StringBuilder("");
      ContextNode currentNode = this;

      try {
         // Walks up from this node to level 1 and prepends each segment, so the result reads from
         // the top group down, like /cond[A]/cond[B]. The root adds nothing, so a root node yields
         // an empty string.
         for(; currentNode != null && currentNode.getGroupPath().getGroupLevel() >= 1; currentNode = currentNode.getParent()) {
            builder.insert(0, currentNode.buildPathSegment());
         }

         return builder.toString();
      } catch (CrystalException e) {
         throw new FieldFetchException("JRC00003117", (String)null, e);
      }
   }

   private void ensureRowSet() throws DataEngineException {
      try {
         // The row set is loaded once. row is taken only when hasPrevious() returns true;
         // otherwise it stays null.
         if (this.rowSet == null) {
            this.rowSet = this.dataSource.getRowSet(this.context);
            if (this.rowSet.hasPrevious()) {
               this.row = this.rowSet.getCurrentRow();
            }
         }

      } catch (CrystalException e) {
         throw new DataEngineException("JRC99999999", (String)null, e);
      }
   }

   /**
    * For a context where isTerminal() is true, the cursor shares this node's own row set; otherwise it
    * opens the row set of the child context. Runs once.
    */
   private void initCursor() throws DataEngineException {
      if (this.currentRowSet == null) {
         Context childContext;
         if (this.context.isTerminal()) {
            try {
               this.ensureRowSet();
            } catch (CrystalException e) {
               throw new DataEngineException("JRC00003118", (String)null, e);
            }

            this.currentRowSet = this.rowSet;
            this.currentRow = this.row;
         } else {
            try {
               // A non-terminal node reads its records through a forced copy of its context, not
               // through its own row set.
               childContext = this.context.copyForced();
               this.currentRowSet = this.dataSource.getRowSet(childContext);
               if (this.currentRowSet.hasPrevious()) {
                  this.currentRow = this.currentRowSet.getCurrentRow();
               }
            } catch (CrystalException e) {
               throw new DataEngineException("JRC99999999", (String)null, e);
            }
         }

         // The first index comes from the context when known, otherwise from the current row.
         if (this.context.getEndLevel() >= 0 && this.context.getLevel() < 0) {
            // Example: an end level of 30 with a cursor position of 5 gives 25.
            this.firstIndex = this.context.getEndLevel() - this.currentRowSet.getRowCount();
         } else {
            // Reading DummyField.printTimeRecordNumber from the current row requires that
            // currentRow was set when the cursor opened.
            this.firstIndex = ((NumberValue)this.currentRow.getValue(DummyField.printTimeRecordNumber)).getInt();
         }

         // Subtracting the record offset makes the index relative to this data context; for
         // example, 25 with an offset of 20 gives 5.
         this.firstIndex -= this.dataSource.getRecordOffset();

         assert this.firstIndex >= 0;
      }

   }

   private String buildPathSegment() throws FieldFetchException {
      StringBuilder builder = new StringBuilder("");
      builder.append('/');
      ContextDefinition definition = this.dataSource.getContextDefinition();
      int groupLevel = this.groupPath.getGroupLevel();
      Group group = definition.getGroup(groupLevel);
      // Levels within the group count produce the group's condition formula followed by the group
      // value in brackets, with empty brackets when the value is null. Deeper levels produce
      // ChildIndex with the level's index from the path, like ChildIndex[3].
      if (groupLevel <= definition.getGroups().size()) {
         builder.append(group.getOptions().getConditionField().getFormulaForm());
         builder.append('[');
         StringValue value = this.getGroupValue();
         if (value != null) {
            String text = value.getString();

            assert text != null;

            builder.append(text);
         }

         builder.append(']');
      } else {
         builder.append("ChildIndex");
         builder.append('[');
         builder.append(this.groupPath.getGroupIndex(groupLevel));
         builder.append(']');
      }

      return builder.toString();
   }

}
