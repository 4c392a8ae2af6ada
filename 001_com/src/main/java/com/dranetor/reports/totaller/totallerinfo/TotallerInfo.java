/*
 * Builds the summary plan a totaller runs with, starting from a ContextDefinition. create makes
 * the instance, then initializeSummaries reads comparators and flags and sorts summary fields into
 * a per-level matrix, where level 0 is the report and level n is group n. It also builds one root
 * subtotal and one group subtotal per group. initialize then links the flat summaries list into a
 * dependency graph in three passes: two-level, operation-based and roll-up from a deeper level. It
 * gives every summary a calculation method by propagating from summaries without dependees, and
 * finally builds each subtotal's summary indexes. Each linking pass records the list size before
 * looping, so any summary appended during a pass is not visited by that pass.
 */
package com.dranetor.reports.totaller.totallerinfo;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IDataReceiverFactory;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.ITopNGroupInfo;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.processingplan.CachedFormulaField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.mutablevalue.MutableBoolean;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.SummaryDependency;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.totaller.summaries.TemporarySummaryField;
import com.dranetor.reports.totaller.totaller90.ConditionFieldValueComparator;
import com.dranetor.reports.totaller.totaller90.ConditionValueSubtotallerComparator;
import com.dranetor.reports.totaller.totaller90.GroupNameComparator;
import com.dranetor.reports.totaller.totaller90.PrintTimeRecordNComparator;
import com.dranetor.reports.totaller.totaller90.SummaryValueComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TotallerInfo {
   /**
    * Group count plus one, set by initializeSummaries; stays 0 on an instance built with the
    * no-argument constructor.
    */
   protected int levelCount = 0;
   protected SubtotalInfo rootSubtotal;
   /**
    * Entry i holds the subtotal of group level i + 1; getSubtotalInfo and getGroupSubtotalInfo do
    * this shift.
    */
   protected ArrayList<GroupSubtotalInfo> groupSubtotals = new ArrayList();
   protected boolean hasSorts = false;
   /**
    * Per-level summary fields with duplicates rejected; sized to levelCount in
    * initializeSummaries.
    */
   protected TotallerInfo.SummaryFieldMatrix summaryMatrix;
   /**
    * The constructor asserts that keeping order requires linkPredecessors to be true.
    */
   protected boolean keepsOrder = false;
   /**
    * When false, linkPrecedingSummaries adds no roll-up links, so every summary that would have
    * been pushed up from a deeper level is computed on its own.
    */
   protected boolean linkPredecessors = true;
   protected int level = 0;
   /**
    * Deepest group level whose top-N discards the others, or -1 when no group does.
    */
   protected int topNLevel = -1;
   protected boolean processingTryOption = false;
   protected ConditionFieldValueComparator conditionComparator = null;
   protected ConditionValueSubtotallerComparator conditionSubtotaller = null;
   protected SummaryValueComparator summaryValueComparator = null;
   protected PrintTimeRecordNComparator printTimeComparator = null;
   protected Comparator comparator = null;
   protected static final Logger logger = LogManager.getLogger("com.dranetor.reports.totaller");
   protected Locale locale = null;
   protected boolean collated = false;
   protected boolean simpleGrouping = false;
   protected boolean subtotalEnabled = true;
   /**
    * Starts true; initSettings clears it when any group has a hierarchy field or a non-zero top-N
    * count or value, because those need the condition values kept.
    */
   protected boolean discardConditionValues = true;
   private GroupNameComparator groupNameComparator = null;
   protected ArrayList<IField> fields = null;
   /**
    * Flat list of every summary over all levels, in creation order; the find helpers return the
    * first match in this order.
    */
   private ArrayList<SummaryInfo> summaries = new ArrayList();
   protected DataReceiverFactoryCollection receiverFactories = null;
   /**
    * Set when any group's formula field is a CachedFormulaField; read through hasNoCachedFormula.
    */
   private boolean hasCachedFormula = false;
   /**
    * matchesGroupOptions checks every entry; an empty list lets every row pass.
    */
   protected List<IGroupOptions> groupOptions = new LinkedList();

   /**
    * Returns the key the collection gives this factory; needs receiverFactories as set by
    * initSettings, and calling it after releaseReceiverFactories throws NullPointerException.
    */
   public int addReceiverFactory(IDataReceiverFactory factory) {
      return this.receiverFactories.getKey(factory);
   }

   /**
    * Null before initSettings has run or after releaseReceiverFactories.
    */
   public Collection<IDataReceiverFactory> getReceiverFactories() {
      return this.receiverFactories != null ? this.receiverFactories.getAll() : null;
   }

   /**
    * Returns the factories the collection files under this index, or null once the collection is
    * released.
    */
   public List<IDataReceiverFactory> getReceiverFactoriesAt(int index) {
      return this.receiverFactories != null ? this.receiverFactories.getFactories(index) : null;
   }

   /**
    * Clears the collection before dropping the reference, so other holders of the same collection
    * also see it empty; both factory getters return null afterwards.
    */
   public void releaseReceiverFactories() {
      if (this.receiverFactories != null) {
         this.receiverFactories.clear();
         this.receiverFactories = null;
      }

   }

   public ArrayList<IField> getFields() {
      return this.fields;
   }

   /**
    * The number of summaries this totaller computes, over all subtotal levels.
    */
   public int getSummaryCount() {
      return this.summaries.size();
   }

   /**
    * Appends to the shared list, so the returned summary's position is its creation order; the
    * discard flag is taken from the current settings, which initSettings must have set first.
    */
   SummaryInfo createSummary(int summaryLevel, IAdvancedSummaryField summaryField, boolean flagged, Comparator summaryComparator) {
      SummaryInfo summary = SummaryInfo.createWithFlags(summaryField, flagged, summaryComparator, summaryLevel, this.discardsConditionValues());
      this.summaries.add(summary);
      return summary;
   }

   // Summaries relating two levels depend on matching summaries at both levels; missing ones are created as temporary summaries.
   private void linkTemporarySummaries() throws DataProcessingException {
      // Summaries appended below through addSummary lie past this count and are not revisited by
      // the loop.
      int count = this.summaries.size();

      for(int index = 0; index < count; ++index) {
         SummaryInfo summary = this.summaries.get(index);
         if (summary.getField().isSecondaryGroupLevelEnabled()) {
            IAdvancedSummaryField summaryField = summary.getField();
            IField summarizedField = summaryField.getSummarizedField();
            SummaryOperation operation = summaryField.getOperation();
            HierarchicalSummaryType otherLevelType = summary.getField().getHierarchicalSummaryType();
            HierarchicalSummaryType ownLevelType = summary.getField().getHierarchicalSummaryType();
            boolean flagged = summary.isSorted();
            int otherLevel = summaryField.getSecondaryGroupLevel();
            // Passing true for the last argument skips other two-level summaries, so a two-level
            // summary is never linked to another two-level summary, nor to itself.
            SummaryInfo otherLevelSummary = findMatchingSummary(this.summaries, summarizedField, flagged, operation, otherLevelType, otherLevel, true);
            if (otherLevelSummary == null) {
               // The temporary summary copies the operation but is placed at the secondary level;
               // a later summary with the same field and operation finds it through
               // findMatchingSummary and shares it.
               TemporarySummaryField temporaryField = new TemporarySummaryField(summaryField, summaryField.getOperation(), otherLevel, 0, false);
               otherLevelSummary = this.getSubtotalInfo(otherLevel).addSummary(temporaryField, flagged, summary.getComparator());
            }

            int ownLevel = summary.getLevel();
            // Same search at the summary's own level, so a two-level summary always ends up with
            // exactly these two SAME_INSTANCE dependees.
            SummaryInfo ownLevelSummary = findMatchingSummary(this.summaries, summarizedField, flagged, operation, ownLevelType, ownLevel, true);
            if (ownLevelSummary == null) {
               TemporarySummaryField temporaryField = new TemporarySummaryField(summaryField, summaryField.getOperation(), ownLevel, 0, false);
               ownLevelSummary = this.getSubtotalInfo(ownLevel).addSummary(temporaryField, flagged, summary.getComparator());
            }

            // Both links use the instance relation SAME_INSTANCE, so the summary's calculation method is
            // later derived from both dependees.
            addDependency(otherLevelSummary, summary, SummaryDependency.InstanceRelation.SAME_INSTANCE, SummaryDependency.ContentRelation.SAME_CONTENT);
            addDependency(ownLevelSummary, summary, SummaryDependency.InstanceRelation.SAME_INSTANCE, SummaryDependency.ContentRelation.SAME_CONTENT);
         }
      }

   }

   /**
    * Operations in the listed set are computed from a plain SORTED_VALUES summary of the same field, flag,
    * hierarchical type and level. When none exists, a temporary SORTED_VALUES summary is added at that
    * level and linked as a dependee.
    */
   private void linkOperationDependencies() throws DataProcessingException {
      int count = this.summaries.size();

      for(int index = 0; index < count; ++index) {
         SummaryInfo summary = this.summaries.get(index);
         // Two-level summaries were already linked by linkTemporarySummaries and are left out
         // here.
         if (!summary.getField().isSecondaryGroupLevelEnabled()) {
            IField summarizedField = summary.getSummarizedField();
            SummaryOperation operation = summary.getOperation();
            HierarchicalSummaryType hierarchicalType = summary.getField().getHierarchicalSummaryType();
            int summaryLevel = summary.getLevel();
            boolean flagged = summary.isSorted();
            // Each of these operations can be read from one sorted value list. For example, a
            // MEDIAN and a NTH_LARGEST of the same field at level 2 both find or create the same
            // SORTED_VALUES summary.
            if (operation == SummaryOperation.NTH_MOST_FREQUENT || operation == SummaryOperation.MODE || operation == SummaryOperation.PERCENTILE || operation == SummaryOperation.MEDIAN || operation == SummaryOperation.NTH_LARGEST || operation == SummaryOperation.NTH_SMALLEST) {
               SummaryInfo baseSummary = findPlainSummary(this.summaries, summarizedField, flagged, hierarchicalType, summaryLevel);
               if (baseSummary == null) {
                  IAdvancedSummaryField summaryField = summary.getField();
                  // The temporary field takes its group level from the original field, while it is
                  // registered with the subtotal at the summary's level.
                  TemporarySummaryField temporaryField = new TemporarySummaryField(summaryField, SummaryOperation.SORTED_VALUES, summaryField.getGroupLevel(), 0, false);
                  baseSummary = this.getSubtotalInfo(summaryLevel).addSummary(temporaryField, flagged, summary.getComparator());
               }

               addDependency(baseSummary, summary, SummaryDependency.InstanceRelation.SAME_INSTANCE, SummaryDependency.ContentRelation.SAME_CONTENT);
            }
         }
      }

   }

   /**
    * Gives each simple summary its nearest deeper-level equivalent as a single DIFFERENT_INSTANCE
    * dependee, so its value can be pushed up from that summary and need not be computed from
    * detail rows.
    */
   private void linkPrecedingSummaries() {
      int count = this.summaries.size();

      for(int index = 0; index < count; ++index) {
         SummaryInfo summary = this.summaries.get(index);
         // isSimpleSummary is checked when each summary's turn comes, so the dependees added by
         // the two earlier passes decide which summaries qualify.
         if (isSimpleSummary(summary) && this.linkPredecessors) {
            SummaryInfo preceding = findPrecedingSummary(summary, this.summaries);
            if (preceding != null) {
               addDependency(preceding, summary, SummaryDependency.InstanceRelation.DIFFERENT_INSTANCE, SummaryDependency.ContentRelation.DIFFERENT_CONTENT);
            }
         }
      }

   }

   /**
    * Starts only from summaries without dependees and lets propagation reach the rest through
    * dependent links. Any summary still at UNINITIALIZED_METHOD afterwards is unreachable from a root and is
    * treated as a programming error.
    */
   private void assignAllCalculationMethods() {
      // A summary with no dependees takes DETAIL_METHOD, and the recursion then reaches every
      // summary that depends on it.
      int count = this.summaries.size();

      int index;
      for(index = 0; index < count; ++index) {
         SummaryInfo summary = this.summaries.get(index);
         if (summary.getDependeeCount() == 0) {
            propagateCalculationMethod(summary);
         }
      }

      // Re-reads the size so the check below covers every summary now in the list.
      count = this.summaries.size();

      for(index = 0; index < count; ++index) {
         if (this.summaries.get(index).getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.UNINITIALIZED_METHOD) {
            throw new IllegalStateException("Programming error, failed to set calculcation method for all summaries");
         }
      }

   }

   /**
    * Order matters: dependencies must all be linked before calculation methods are assigned, and
    * every method must be set before each subtotal's buildNewSummaryIndexes runs.
    */
   protected void initialize() throws TotallerException {
      try {
         this.linkTemporarySummaries();
         this.linkOperationDependencies();
      } catch (DataProcessingException exception) {
         // Both linking failures are wrapped in one TotallerException with a fixed code and an
         // empty message.
         throw new TotallerException("JRC00003628", "", exception);
      }

      // This runs after the two passes above because isSimpleSummary counts the dependees they
      // add.
      this.linkPrecedingSummaries();
      this.assignAllCalculationMethods();
      // The root subtotal is indexed first, then the group subtotals from level 1 downward.
      this.rootSubtotal.buildNewSummaryIndexes();
      Iterator subtotalIterator = this.groupSubtotals.iterator();

      while(subtotalIterator.hasNext()) {
         SubtotalInfo subtotal = (SubtotalInfo)subtotalIterator.next();
         subtotal.buildNewSummaryIndexes();
      }

   }

   /**
    * Needs the constructor, initializeSummaries and initialize to run in this order: initialize
    * reads rootSubtotal and the summaries that initializeSummaries creates. The instance returned
    * is therefore fully linked, while a DataProcessingException from setup comes back as a
    * TotallerException.
    */
   public static TotallerInfo create(ContextDefinition definition, ProcessingOptions options, boolean keepsOrder, boolean linkPredecessors, int level, List<NumberValue> groupValues, List<SortDirection> groupSortDirections) throws TotallerException {
      TotallerInfo totallerInfo = new TotallerInfo(definition, keepsOrder, linkPredecessors, level);

      try {
         totallerInfo.initializeSummaries(definition, options, groupValues, groupSortDirections);
      } catch (DataProcessingException exception) {
         throw new TotallerException("JRC00003629", "", exception);
      }

      totallerInfo.initialize();
      return totallerInfo;
   }

   /**
    * Leaves every field at its default: getSubtotalInfo(0) returns null, and getSummaryFields
    * throws until summaryMatrix is set.
    */
   protected TotallerInfo() {
   }

   /**
    * Only stores the flags; everything read from the definition is filled in later by
    * initializeSummaries.
    */
   protected TotallerInfo(ContextDefinition definition, boolean keepsOrder, boolean linkPredecessors, int level) {
      CrystalAssert.ASSERT(linkPredecessors || !keepsOrder);
      this.keepsOrder = keepsOrder;
      this.linkPredecessors = linkPredecessors;
      this.level = level;
   }

   public boolean shouldSkipSubtotals() {
      return false;
   }

   public Logger getLogger() {
      return logger;
   }

   /**
    * Returns false at the first options whose formula field rejects the row under
    * GroupOptions.passesOrderFilter; a null or empty list accepts every row.
    */
   public boolean matchesGroupOptions(IRow row) throws FieldFetchException {
      if (this.groupOptions != null) {
         Iterator optionsIterator = this.groupOptions.iterator();

         while(optionsIterator.hasNext()) {
            IGroupOptions options = (IGroupOptions)optionsIterator.next();
            if (!GroupOptions.passesOrderFilter(row, options.getFormulaField())) {
               return false;
            }
         }
      }

      return true;
   }

   public int getLevelCount() {
      return this.levelCount;
   }

   /**
    * Maps a level to a subtotal: 0 gives the root and, for example, level 2 gives groupSubtotals
    * index 1; a level beyond the group count throws IndexOutOfBoundsException.
    */
   public SubtotalInfo getSubtotalInfo(int groupLevel) {
      return groupLevel == 0 ? this.rootSubtotal : (SubtotalInfo)this.groupSubtotals.get(groupLevel - 1);
   }

   public GroupSubtotalInfo getGroupSubtotalInfo(int groupLevel) {
      // Unlike getSubtotalInfo, level 0 gives null here, because the root is not a group subtotal.
      return groupLevel == 0 ? null : this.groupSubtotals.get(groupLevel - 1);
   }

   public SubtotalInfo getRootSubtotalInfo() {
      return this.rootSubtotal;
   }

   boolean keepsSummaryOrder() {
      return this.keepsOrder;
   }

   public int getLevel() {
      return this.level;
   }

   /**
    * Group levels above the totaller's own level are fixed by the context it runs in, so their
    * subtotals count as inner levels (no sort conditions of their own).
    */
   public int getInnerLevelThreshold() {
      return this.level;
   }

   /**
    * The topmost level this totaller's subtotals start at: its own level.
    */
   public int getTopMostLevel() {
      return this.level;
   }

   /**
    * Builds a new list on each call from the matrix row; the matrix itself is not changed.
    */
   public ArrayList<IAdvancedSummaryField> getSummaryFields(int groupLevel) {
      return this.summaryMatrix.getFields(groupLevel);
   }

   /**
    * Whether a missing summary value reads as the default value of its type instead of null.
    */
   protected boolean defaultValuesForNulls = false;

   public boolean useDefaultValuesForNulls() {
      return this.defaultValuesForNulls;
   }

   public boolean needToKeepConditionFieldValues() {
      // Inverse of discardConditionValues, which initSettings sets from the definition's groups.
      return !this.discardConditionValues;
   }

   public boolean isProcessingTryOptionSet() {
      return this.processingTryOption;
   }

   public int getLastTopNLevel() {
      return this.topNLevel;
   }

   public Comparator getComparator() {
      return this.comparator;
   }

   public ConditionFieldValueComparator getConditionFieldComparator() {
      return this.conditionComparator;
   }

   public ConditionValueSubtotallerComparator getConditionValueComparator() {
      return this.conditionSubtotaller;
   }

   public PrintTimeRecordNComparator getPrintTimeComparator() {
      return this.printTimeComparator;
   }

   public SummaryValueComparator getSummaryValueComparator() {
      return this.summaryValueComparator;
   }

   public GroupNameComparator getGroupNameComparator() {
      return this.groupNameComparator;
   }

   public Locale getLocale() {
      return this.locale;
   }

   /**
    * True as soon as any group's options return a non-null getHierarchyField(); false for a
    * definition with no groups.
    */
   static boolean hasFlaggedGroup(ContextDefinition definition) {
      List groups = definition.getGroups();
      Iterator groupIterator = groups.iterator();

      Group group;
      do {
         if (!groupIterator.hasNext()) {
            return false;
         }

         group = (Group)groupIterator.next();
      } while(group.getOptions().getHierarchyField() == null);

      return true;
   }

   /**
    * Returns true at the first group whose top-N count or value is non-zero; for example, count 0
    * with value 25.0 still counts, while 0 and 0.0 do not. It returns false when there are no
    * groups.
    */
   static boolean hasTopNGroup(ContextDefinition definition) {
      List groups = definition.getGroups();
      Iterator groupIterator = groups.iterator();

      ITopNGroupInfo topNInfo;
      int topNCount;
      double topNPercentage;
      do {
         if (!groupIterator.hasNext()) {
            return false;
         }

         Group group = (Group)groupIterator.next();
         topNInfo = group.getOptions().getTopNInfo();
         topNCount = topNInfo.getCount();
         topNPercentage = topNInfo.getValue();
      } while(topNCount == 0 && topNPercentage == 0.0D);

      return true;
   }

   private void initSettings(ContextDefinition definition, ProcessingOptions options) {
      // One comparator from the definition's processing options is shared by the condition,
      // subtotaller and group-name comparators.
      this.comparator = definition.getProcessingOptions().getComparator();
      this.conditionComparator = new ConditionFieldValueComparator(this.comparator);
      this.conditionSubtotaller = new ConditionValueSubtotallerComparator(this.comparator);
      this.summaryValueComparator = new SummaryValueComparator();
      this.printTimeComparator = new PrintTimeRecordNComparator();
      this.groupNameComparator = new GroupNameComparator(this.comparator);
      // Strict mode comes from the options passed in, while the comparator and locale come from
      // the definition's own processing options.
      this.processingTryOption = options.isStrictMode();
      this.locale = definition.getProcessingOptions().getLocale();
      if (!hasFlaggedGroup(definition) && !hasTopNGroup(definition)) {
         this.discardConditionValues = true;
      } else {
         this.discardConditionValues = false;
      }

      // Keeps the definition's collection itself, so releaseReceiverFactories clears the
      // collection the definition holds.
      this.receiverFactories = definition.getDataReceiverFactories();
   }

   private void initializeSummaries(ContextDefinition definition, ProcessingOptions options, List<NumberValue> groupValues, List<SortDirection> groupSortDirections) throws DataProcessingException {
      this.initSettings(definition, options);
      int groupCount = definition.getGroups().size();
      this.levelCount = groupCount + 1;
      // Duplicates are rejected, so a summary field listed twice at one level gets only one matrix
      // entry.
      this.summaryMatrix = new TotallerInfo.SummaryFieldMatrix(groupCount + 1, false);

      // Levels run from 0 to the group count, so addMatchingFields never needs its clamp here.
      for(int matrixLevel = 0; matrixLevel < groupCount + 1; ++matrixLevel) {
         addMatchingFields(definition, matrixLevel, this.summaryMatrix);
      }

      Comparator definitionComparator = definition.getProcessingOptions().getComparator();
      this.rootSubtotal = ReportSubtotalInfo.create(definitionComparator, this.summaryMatrix.getInfos(0), this);
      // groupValues and groupSortDirections are optional; when given, each has one entry per
      // group, indexed by groupIndex.
      int valueCount = groupValues == null ? 0 : groupValues.size();
      assert valueCount == 0 || valueCount == groupCount;
      int directionCount = groupSortDirections == null ? 0 : groupSortDirections.size();
      assert directionCount == 0 || directionCount == groupCount;

      int groupIndex;
      for(groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
         NumberValue groupValue = null;
         SortDirection sortDirection = null;
         int groupLevel = groupIndex + 1;
         // Every group sort is scanned once per group and kept for the group whose level matches
         // its summary field's level.
         ArrayList groupSorts = new ArrayList();
         Iterator sortIterator = definition.getGroupSorts().iterator();

         Sort sort;
         Field sortField;
         while(sortIterator.hasNext()) {
            sort = (Sort)sortIterator.next();
            sortField = sort.getField();
            CrystalAssert.ASSERT(sortField instanceof SummaryField, "Group Sort Field must be a Summary Field");
            if (((SummaryField)sortField).getGroupLevel() == groupLevel) {
               groupSorts.add(sort);
            }
         }

         // hasSorts must be final before computeSimpleGrouping runs below.
         if (groupSorts.size() > 0) {
            this.hasSorts = true;
         }

         Group group = definition.getGroup(groupLevel);
         if (valueCount > 0) {
            groupValue = groupValues.get(groupIndex);
         }

         if (directionCount > 0) {
            sortDirection = groupSortDirections.get(groupIndex);
         }

         GroupSubtotalInfo groupSubtotal = GroupSubtotalInfo.create(definitionComparator, groupLevel, group.getOptions(), this.summaryMatrix.getInfos(groupLevel), groupSorts, groupValue, sortDirection, this);
         this.groupSubtotals.add(groupSubtotal);
         IFormulaField formulaField = group.getOptions().getFormulaField();
         // The instanceof test alone already rules out null.
         if (formulaField != null && formulaField instanceof CachedFormulaField) {
            this.hasCachedFormula = true;
         }
      }

      // For example, with discard-others top-N at levels 1 and 3 the search finds 1, then 3, then
      // -1, so topNLevel ends at 3.
      groupIndex = 0;

      // Walks through all top-N levels; the deepest one found is kept.
      while(true) {
         groupIndex = findNextTopNLevel(definition, groupIndex);
         if (groupIndex == -1) {
            this.collated = definition.getProcessingOptions().isGrouped();
            // Simple grouping is computed before hasDeferredSubtotal can set hasSorts. A
            // hierarchical group still makes grouping non-simple through its own isHierarchical
            // check.
            this.simpleGrouping = this.computeSimpleGrouping();
            if (this.hasDeferredSubtotal()) {
               this.hasSorts = true;
            }

            return;
         }

         this.topNLevel = groupIndex;
      }
   }

   // Returns the first group level after the given one whose group has top-N enabled, or -1.
   private static int findNextTopNLevel(ContextDefinition definition, int afterLevel) {
      // Group levels run from 1 to the group count, so this bound stops the search after the last
      // group.
      int levelLimit = definition.getGroups().size() + 1;

      int groupLevel;
      for(groupLevel = afterLevel + 1; groupLevel < levelLimit; ++groupLevel) {
         Iterator groupIterator = definition.getGroups().iterator();

         while(groupIterator.hasNext()) {
            Group group = (Group)groupIterator.next();
            // Only the first group found at a level is checked; break moves on to the next level
            // whether or not it discards others.
            if (group.getLevel() == groupLevel) {
               if (group.getOptions().getTopNInfo().isDiscardOthers()) {
                  return groupLevel;
               }
               break;
            }
         }
      }

      return -1;
   }

   public boolean hasGroupSorts() {
      return this.hasSorts;
   }

   /**
    * True when any group subtotal reports isHierarchical; false when there are no groups.
    */
   public boolean hasDeferredSubtotal() {
      int count = this.groupSubtotals.size();

      for(int index = 0; index < count; ++index) {
         GroupSubtotalInfo groupSubtotal = this.groupSubtotals.get(index);
         if (groupSubtotal.isHierarchical()) {
            return true;
         }
      }

      return false;
   }

   public boolean needsRecalculation() {
      // The flag is reset before each group so a true left by an earlier group cannot carry over,
      // and the search stops at the first group that needs recalculation.
      MutableBoolean result = new MutableBoolean(false);
      int count = this.groupSubtotals.size();

      for(int index = 0; index < count; ++index) {
         GroupSubtotalInfo groupSubtotal = this.groupSubtotals.get(index);
         result.setValue(false);
         groupSubtotal.checkHierarchicalSummaries(result);
         if (result.getValue()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Whether a level is grouped hierarchically: the totaller then puts its groups into their
    * hierarchy (Subtotaller.startGroup) and asserts each was placed (assertGroupsInserted).
    */
   public boolean hasVisibleGroupSubtotal() {
      int count = this.groupSubtotals.size();

      for(int index = 0; index < count; ++index) {
         GroupSubtotalInfo groupSubtotal = this.groupSubtotals.get(index);
         if (groupSubtotal.isHierarchical()) {
            return true;
         }
      }

      return false;
   }

   public boolean hasSecondaryGroupSubtotal() {
      // True when any group subtotal reports isTopN.
      int count = this.groupSubtotals.size();

      for(int index = 0; index < count; ++index) {
         GroupSubtotalInfo groupSubtotal = this.groupSubtotals.get(index);
         if (groupSubtotal.isTopN()) {
            return true;
         }
      }

      return false;
   }

   public boolean isSimpleGrouping() {
      return this.simpleGrouping;
   }

   /**
    * Grouping is simple only without group sorts and with no subtotal reporting isTopN(),
    * isOriginalOrder() or isHierarchical(); true when there are no groups.
    */
   private boolean computeSimpleGrouping() {
      if (this.hasGroupSorts()) {
         return false;
      } else {
         Iterator subtotalIterator = this.groupSubtotals.iterator();

         GroupSubtotalInfo groupSubtotal;
         do {
            if (!subtotalIterator.hasNext()) {
               return true;
            }

            groupSubtotal = (GroupSubtotalInfo)subtotalIterator.next();
         } while(!groupSubtotal.isTopN() && !groupSubtotal.isOriginalOrder() && !groupSubtotal.isHierarchical());

         return false;
      }
   }

   static void addMatchingFields(ContextDefinition definition, int matrixLevel, TotallerInfo.SummaryFieldMatrix matrix) {
      // A level past the last group is clamped down by one; for example, with 2 groups, level 3
      // collects the fields of level 2.
      if (matrixLevel >= definition.getGroups().size() + 1) {
         --matrixLevel;
      }

      Iterator fieldIterator = definition.getSummaryFields().iterator();

      while(fieldIterator.hasNext()) {
         SummaryField summaryField = (SummaryField)fieldIterator.next();
         if (summaryField.getGroupLevel() == matrixLevel) {
            // Every field is added unflagged; whether duplicates are rejected depends on the
            // matrix.
            matrix.addField(matrixLevel, summaryField);
         }
      }

   }

   public boolean isCollated() {
      return this.collated;
   }

   public boolean isSubtotalEnabled() {
      return this.subtotalEnabled;
   }

   boolean discardsConditionValues() {
      return this.discardConditionValues;
   }

   public boolean hasNoCachedFormula() {
      return !this.hasCachedFormula;
   }

   // Finds the nearest deeper-level summary the given one can be rolled up from.
   private static SummaryInfo findPrecedingSummary(SummaryInfo summary, List<SummaryInfo> candidates) {
      // A candidate qualifies only if it is not the summary itself, is not flagged, sits at a
      // higher level number and isSameSummary accepts it. Among those the lowest level wins; for
      // example, a level 1 sum with equal sums at levels 3 and 2 gets the level 2 one.
      int summaryLevel = summary.getLevel();
      SummaryInfo best = null;
      int bestLevel = -1;
      Iterator candidateIterator = candidates.iterator();

      while(true) {
         while(true) {
            SummaryInfo candidate;
            do {
               do {
                  do {
                     if (!candidateIterator.hasNext()) {
                        return best;
                     }

                     candidate = (SummaryInfo)candidateIterator.next();
                  } while(candidate == summary);
               } while(candidate.isSorted());
            } while(candidate.getLevel() <= summaryLevel);

            if (best == null || candidate.getLevel() < bestLevel) {
               if (SummaryInfo.isSameSummary(summary, candidate)) {
                  best = candidate;
                  bestLevel = candidate.getLevel();
               }
            }
         }
      }
   }

   /**
    * Returns the first candidate in list order that matches on level, operation, hierarchical type
    * and flag, and whose summarized field is the same object (compared by identity, not equals).
    * It returns null when none matches.
    */
   private static SummaryInfo findMatchingSummary(List<SummaryInfo> candidates, IField summarizedField, boolean flagged, SummaryOperation operation, HierarchicalSummaryType hierarchicalType, int summaryLevel, boolean skipTwoLevelSummaries) {
      Iterator candidateIterator = candidates.iterator();

      SummaryInfo candidate;
      do {
         if (!candidateIterator.hasNext()) {
            return null;
         }

         candidate = (SummaryInfo)candidateIterator.next();
      } while(candidate.getLevel() != summaryLevel || candidate.getSummarizedField() != summarizedField || candidate.getOperation() != operation || candidate.getField().getHierarchicalSummaryType() != hierarchicalType || candidate.isSorted() != flagged || skipTwoLevelSummaries && candidate.getField().isSecondaryGroupLevelEnabled());

      return candidate;
   }

   /**
    * Like findMatchingSummary but fixed to the SORTED_VALUES operation and does not skip two-level
    * summaries.
    */
   static SummaryInfo findPlainSummary(List<SummaryInfo> candidates, IField summarizedField, boolean flagged, HierarchicalSummaryType hierarchicalType, int summaryLevel) {
      Iterator candidateIterator = candidates.iterator();

      SummaryInfo candidate;
      do {
         if (!candidateIterator.hasNext()) {
            return null;
         }

         // The summarized field is also compared by identity here.
         candidate = (SummaryInfo)candidateIterator.next();
      } while(candidate.getLevel() != summaryLevel || candidate.getSummarizedField() != summarizedField || candidate.getOperation() != SummaryOperation.SORTED_VALUES || candidate.isSorted() != flagged || candidate.getField().getHierarchicalSummaryType() != hierarchicalType);

      return candidate;
   }

   // Sets the calculation method of a summary from its dependees, then recurses into its dependents.
   private static void propagateCalculationMethod(SummaryInfo summary) {
      // A summary can be visited once for each dependee that propagates to it. A later visit may
      // raise SIMPLE to COMPLEX, but never the reverse, and the recursion into dependents runs
      // even while the method is still unset.
      int dependeeCount = summary.getDependeeCount();
      if (dependeeCount == 0) {
         summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.DETAIL_METHOD);
      } else {
         for(int index = 0; index < dependeeCount; ++index) {
            SummaryDependency dependency = summary.getDependee(index);
            SummaryInfo.SummaryCalculationMethod dependeeMethod = dependency.dependee.getCalculationMethod();
            if (dependency.instanceRelation == SummaryDependency.InstanceRelation.DIFFERENT_INSTANCE) {
               // A DIFFERENT_INSTANCE link is valid only as a summary's sole dependee, matching
               // what isSimpleSummary and linkPrecedingSummaries allow.
               if (dependeeCount != 1) {
                  throw new IllegalStateException("Programming error, incorrect dependency relation!");
               }

               // Dependees are reached before their dependents, so a DIFFERENT_INSTANCE dependee is
               // expected to be set by now.
               if (dependeeMethod == SummaryInfo.SummaryCalculationMethod.UNINITIALIZED_METHOD) {
                  throw new IllegalStateException("Programming error, dependee's calculation method should have set at this point!");
               }

               // If the dependee's method allows it the summary takes SIMPLE_PUSH_METHOD, otherwise
               // COMPLEX_PUSH_METHOD. COMPLEX_PUSH_METHOD overrides, while SIMPLE_PUSH_METHOD is set
               // only if nothing is set yet.
               if (dependeeMethod.isDetail()) {
                  if (summary.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.UNINITIALIZED_METHOD) {
                     summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.SIMPLE_PUSH_METHOD);
                  }
               } else {
                  summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.COMPLEX_PUSH_METHOD);
               }
            } else if (dependency.instanceRelation == SummaryDependency.InstanceRelation.SAME_INSTANCE) {
               // A SAME_INSTANCE dependee without a method yet is skipped; the summary is revisited when
               // that dependee propagates to it. COMPLEX_FETCH_METHOD overrides and SIMPLE_FETCH_METHOD
               // only fills an unset method.
               if (dependeeMethod != SummaryInfo.SummaryCalculationMethod.UNINITIALIZED_METHOD) {
                  if (dependeeMethod.isDetail()) {
                     if (summary.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.UNINITIALIZED_METHOD) {
                        summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.SIMPLE_FETCH_METHOD);
                     }
                  } else {
                     summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.COMPLEX_FETCH_METHOD);
                  }
               }
            }
         }
      }

      int dependentCount = summary.getDependantCount();

      for(int index = 0; index < dependentCount; ++index) {
         // Depth-first recursion; the stack depth grows with the length of the longest dependency
         // chain.
         propagateCalculationMethod(summary.getDependant(index).dependent);
      }

   }

   /**
    * Flagged summaries and those with several dependees are never simple; one dependee qualifies
    * only through a DIFFERENT_INSTANCE link.
    */
   private static boolean isSimpleSummary(SummaryInfo summary) {
      if (summary.isSorted()) {
         return false;
      } else {
         int dependeeCount = summary.getDependeeCount();
         if (dependeeCount > 1) {
            return false;
         } else if (dependeeCount == 0) {
            return true;
         } else {
            return summary.getDependee(0).instanceRelation == SummaryDependency.InstanceRelation.DIFFERENT_INSTANCE;
         }
      }
   }

   private static void addDependency(SummaryInfo dependee, SummaryInfo dependent, SummaryDependency.InstanceRelation instanceRelation, SummaryDependency.ContentRelation contentRelation) {
      // One dependency object is recorded on both summaries, so the dependee and the dependent see
      // the same relation values.
      SummaryDependency dependency = new SummaryDependency(dependee, dependent, instanceRelation, contentRelation);
      dependee.addDependee(dependency);
      dependent.addDependant(dependency);
   }

   /**
    * Pairs a summary field with its flag; the matrix treats the pair as the key when it rejects
    * duplicates.
    */
   protected static class SummaryFieldInfo {
      public final IAdvancedSummaryField summaryField;
      public final boolean flag;

      SummaryFieldInfo(IAdvancedSummaryField summaryField, boolean flag) {
         this.summaryField = summaryField;
         this.flag = flag;
      }
   }

   /**
    * One list per level with a count fixed at construction; a level outside 0 to levelCount - 1
    * throws ArrayIndexOutOfBoundsException.
    */
   public static class SummaryFieldMatrix {
      private final ArrayList<TotallerInfo.SummaryFieldInfo>[] infoLists;
      private final boolean allowDuplicates;

      public SummaryFieldMatrix(int levelCount) {
         this(levelCount, false);
      }

      public SummaryFieldMatrix(int levelCount, boolean allowDuplicates) {
         this.allowDuplicates = allowDuplicates;
         this.infoLists = new ArrayList[levelCount];

         for(int index = 0; index < levelCount; ++index) {
            this.infoLists[index] = new ArrayList();
         }

      }

      /**
       * Returns false when duplicates are off and an entry equal under EqualsUtil.areEqual with
       * the same flag exists; the same field flagged and unflagged makes two entries. The check is
       * a linear scan.
       */
      public boolean addField(int matrixLevel, IAdvancedSummaryField summaryField, boolean flag) {
         ArrayList infos = this.infoLists[matrixLevel];
         if (!this.allowDuplicates) {
            int count = infos.size();

            for(int index = 0; index < count; ++index) {
               TotallerInfo.SummaryFieldInfo info = (TotallerInfo.SummaryFieldInfo)infos.get(index);
               if (EqualsUtil.areEqual(info.summaryField, summaryField) && info.flag == flag) {
                  return false;
               }
            }
         }

         infos.add(new TotallerInfo.SummaryFieldInfo(summaryField, flag));
         return true;
      }

      public boolean addField(int matrixLevel, IAdvancedSummaryField summaryField) {
         return this.addField(matrixLevel, summaryField, false);
      }

      public ArrayList<TotallerInfo.SummaryFieldInfo> getInfos(int matrixLevel) {
         // Returns the stored list itself, so a caller's changes show up in the matrix.
         return this.infoLists[matrixLevel];
      }

      public ArrayList<IAdvancedSummaryField> getFields(int matrixLevel) {
         // Copies only the fields, dropping the flags, into a new list.
         ArrayList result = new ArrayList();
         ArrayList infos = this.getInfos(matrixLevel);
         int count = infos.size();

         for(int index = 0; index < count; ++index) {
            result.add(((TotallerInfo.SummaryFieldInfo)infos.get(index)).summaryField);
         }

         return result;
      }
   }
}
