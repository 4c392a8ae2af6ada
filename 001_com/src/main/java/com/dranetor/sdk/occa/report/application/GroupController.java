/*
 * Maintains the ordered list of report groups held by a data definition: it adds, modifies, moves
 * and removes groups, and each public entry point first calls checkDesignRights on the owning
 * DataDefController. Before a group is stored, validateGroup checks its condition field and
 * options and may swap in options that fit the field type, while initSort and validateGroupSort
 * settle the group's sort object. The change then goes to ReportDefController when its area is not
 * empty; otherwise an action object is built and passed to recordAction. Package-level helpers
 * such as insertGroupInto, updateGroupAt, relocateGroup and removeGroupFromList edit the Groups
 * list directly and then rebuild the sort collection.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.BooleanCondition;
import com.dranetor.sdk.occa.report.data.BooleanGroupOptions;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.DateGroupOptions;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.Filters;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.GroupOptions;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IBooleanGroupOptions;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IHierarchicalOptions;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.ITopNSort;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SpecifiedDateGroupOptions;
import com.dranetor.sdk.occa.report.data.SpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IGroupController;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKGroupException;
import com.dranetor.sdk.occa.report.lib.ReportSDKSortException;

import java.util.Locale;

public class GroupController implements IGroupController {
   /**
    * Owning controller through which every field lookup, recorded action and report-definition
    * call in this class is made.
    */
   private DataDefController dataDefController = null;
   /**
    * Read once in the constructor and used for every localized error message and for the default
    * name of the top-N remainder bucket.
    */
   private Locale locale = null;
   // Twips in one inch.
   private static final int TWIPS_PER_INCH = 1440;

   /**
    * Copies the controller's locale at construction, so this object keeps the value it saw at that
    * moment.
    */
   GroupController(DataDefController dataDefController) {
      this.dataDefController = dataDefController;
      this.locale = dataDefController.getLocale();
   }

   /**
    * Design rights are checked before the null test, so a caller without rights gets that failure
    * even for a null group. The returned position is whatever the chosen insertion path reports,
    * which may differ from the requested index.
    */
   public int add(int index, IGroup group) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      if (group == null) {
         throw new NullPointerException();
      } else {
         this.validateGroup(group);
         return this.insertGroup(index, group);
      }
   }

   /**
    * Ensures the group carries a sort tied to its own condition field. When the group has none, a
    * new Sort on the condition field is built and its direction is copied from a matching record
    * sort, if one exists. setSort sits inside the try, so when findSort throws, the exception is
    * swallowed and the group is left with no sort.
    */
   void initSort(IGroup group) {
      ISort sort = group.getSort();
      if (sort == null) {
         sort = new Sort();
         IField conditionField = group.getConditionField();
         sort.setSortField(conditionField);

         try {
            ISort tempSort = this.dataDefController.getRecordSortController().findSort(conditionField);
            if (tempSort != null) {
               sort.setDirection(tempSort.getDirection());
            }

            group.setSort(sort);
         } catch (ReportSDKException e) {
         }
      } else {
         // An existing sort is kept but re-anchored: a summary-field sort is pointed at this
         // group, and any other sort field is replaced by the condition field.
         IField sortField = sort.getSortField();
         if (sortField instanceof ISummaryField) {
            ISummaryField summaryField = (ISummaryField)sortField;
            if (summaryField.getGroup() != group) {
               summaryField.setGroup(group);
            }
         } else if (sort.getSortField() != group.getConditionField()) {
            sort.setSortField(group.getConditionField());
         }
      }

   }

   private int insertGroup(int groupIndex, IGroup group) throws ReportSDKException {
      ReportDefController reportDefController = this.dataDefController.getReportDefController();
      // Runs first so that the group normally has a sort object before its direction is forced
      // below and before it is validated.
      this.initSort(group);
      // The server makes a group with specified options a specified-order group
      // (GroupRequestHandler.insertGroup), which the SDK's group reads as no sort, as when built
      // back from the report (RecordSortBuilder) and as resetSortOnGroup sets it; left ascending,
      // a later modify's copyGroupOptions dropped the named groups.
      if (group.getOptions() instanceof ISpecifiedGroupOptions) {
         group.getSort().setDirection(SortDirection.noSort);
      }
      this.validateGroupSort(group, false);
      // A non-empty report area lets ReportDefController insert the group. Otherwise a
      // GroupRequestHandler is recorded as an action, and the final position is read back from it
      // after recording.
      if (!reportDefController.isAreaEmpty()) {
         groupIndex = reportDefController.addGroup(groupIndex, group);
      } else {
         GroupRequestHandler handler = new GroupRequestHandler();
         handler.setController(this.dataDefController);
         handler.restoreObject(groupIndex, group);
         this.dataDefController.recordAction(handler, false);
         groupIndex = handler.getPosition();
      }

      return groupIndex;
   }

   /**
    * Checks and normalizes the group's sort, and may replace the group's sort object, so callers
    * must re-read getSort afterwards. With isForGetFunc true the check is lenient: the summary
    * group is not reattached, top-N eligibility uses an ISummaryFieldBase test, an invalid top-N
    * falls back to ascending, and the formula comparison is skipped. sortDir is captured from the
    * original sort and is used for every later direction check.
    */
   void validateGroupSort(IGroup group, boolean isForGetFunc) throws ReportSDKException {
      ISort sort = group.getSort();
      if (sort != null) {
         IField sortField = sort.getSortField();
         SortDirection sortDir = sort.getDirection();
         if (sortField instanceof ISummaryField) {
            final ISummaryField summaryField = (ISummaryField)sortField;
            // In write mode, a summary sort whose group does not match this group's content has
            // its group reset to this group inside a DoWithoutController run.
            if (!isForGetFunc && !group.hasContent(summaryField.getGroup())) {
               (new DoWithoutController(summaryField) {
                  @Override
                  protected void main() {
                     summaryField.setGroup(group);
                  }
               }).run();
            }
         } else {
            // A plain sort field must exist in the data definition and match the condition field's
            // content; otherwise a sort exception is raised.
            if (this.dataDefController.findMatchingField(sortField) == null || !sortField.hasContent(group.getConditionField())) {
               ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_SortFieldNotFound", this.locale));
            }
         }

         ITopNSort topNSort = null;
         // Records whether the sort field may carry a top-N sort, which decides below whether a
         // sort is downgraded or upgraded.
         boolean tmp;
         if (isForGetFunc) {
            tmp = sortField instanceof ISummaryFieldBase;
         } else {
            tmp = RecordSortController.canTopNSortOn(sortField);
         }

         if (sort instanceof ITopNSort) {
            topNSort = (ITopNSort)sort;
            // The group count must not be negative, and the percentage must lie in 0..100
            // inclusive; for example, 100.5 is rejected.
            if (topNSort.getNIndividualGroups() < 0) {
               ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_InvalidSortNIndividualGroups", this.locale));
            }

            if (topNSort.getPercentageValue() < (double)0.0F || topNSort.getPercentageValue() > (double)100.0F) {
               ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_InvalidSortPercentageValue", this.locale));
            }

            // When the field cannot take top-N, directions 0-2 (ascending, descending, none) are
            // kept on a plain Sort. In read mode any other direction becomes ascending, and in
            // write mode it is an error. topNSort still refers to the old top-N object afterwards.
            if (!tmp) {
               if (sortDir == SortDirection.ascendingOrder || sortDir == SortDirection.descendingOrder || sortDir == SortDirection.noSort) {
                  sort = new Sort();
                  sort.setDirection(sortDir);
                  sort.setSortField(group.getSort().getSortField());
                  group.setSort(sort);
               } else if (isForGetFunc) {
                  sort = new Sort();
                  sort.setDirection(SortDirection.ascendingOrder);
                  sort.setSortField(group.getSort().getSortField());
                  group.setSort(sort);
               } else {
                  ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_InvalidTopNSortfield", this.locale));
               }
            }
         } else {
            // When a plain sort is on a field that can take top-N, it is upgraded to a TopNSort
            // with the same field and direction. As a result, any sort on such a field ends up as
            // a TopNSort.
            if (!RecordSortController.canSortOn(sortField)) {
               ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_CannotSort", this.locale));
            }

            if (tmp) {
               topNSort = new TopNSort();
               ((ISort)topNSort).setDirection(group.getSort().getDirection());
               ((ISort)topNSort).setSortField(group.getSort().getSortField());
               group.setSort((ISort)topNSort);
            }
         }

         // In write mode the sort must refer to this group's own condition. For a summary sort the
         // summary's group must exist and its condition field is compared, using a
         // case-insensitive formula-form check.
         if (!isForGetFunc) {
            IField formulaString = sortField;
            if (sortField instanceof ISummaryField) {
               IGroup summaryField = ((ISummaryField)sortField).getGroup();
               if (summaryField == null) {
                  ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_CannotSort", this.locale));
               }

               formulaString = summaryField.getConditionField();
            }

            if (!formulaString.getFormulaForm().equalsIgnoreCase(group.getConditionField().getFormulaForm())) {
               ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_CannotGroupSort", this.locale));
            }
         }

         // Direction codes 0, 1 and 2 always pass, while 3 and unknown codes fail. Codes 4 to 7
         // pass only when topNSort was set, either from an original top-N sort or from the upgrade
         // above.
         switch (sortDir.value()) {
            case 0:
            case 1:
            case 2:
               break;
            case 3:
            default:
               ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_InvalidSortDirection", this.locale));
               break;
            case 4:
            case 5:
            case 6:
            case 7:
               if (topNSort == null) {
                  ReportSDKSortException.throwReportSDKSortException(-2147213300, SDKResourceManager.getString("Error_InvalidSortDirection", this.locale));
               }
         }

         // A top-N sort without a name for the remaining records gets the localized "other"
         // string. topNSort is non-null here, because every path that leaves a TopNSort on the
         // group also assigns it.
         if (group.getSort() instanceof ITopNSort && ((ITopNSort)group.getSort()).getNotInTopBottomName() == null) {
            topNSort.setNotInTopBottomName(DataDefinitionHelper.getLocalizedOtherString(this.locale));
         }

      }
   }

   /**
    * Turns specified options on a group sorted ascending or descending back into ordinary options.
    * Date-specified options become DateGroupOptions that keep their date condition, and all other
    * specified options become plain GroupOptions. Condition formulas and hierarchical options are
    * carried over through clone(true), while the specified value filters are not copied. A null
    * group, a null sort or any other direction leaves the options unchanged.
    */
   void copyGroupOptions(IGroup group) throws ReportSDKException {
      if (group != null) {
         ISort sort = group.getSort();
         if (sort != null) {
            if (sort.getDirection() == SortDirection.ascendingOrder || sort.getDirection() == SortDirection.descendingOrder) {
               if (group.getOptions() instanceof ISpecifiedGroupOptions) {
                  ISpecifiedGroupOptions options = (ISpecifiedGroupOptions)group.getOptions();
                  Object dataOptions = null;
                  if (options instanceof SpecifiedDateGroupOptions) {
                     dataOptions = new DateGroupOptions();
                     ((DateGroupOptions)dataOptions).setDateCondition(((SpecifiedDateGroupOptions)options).getDateCondition());
                  } else {
                     dataOptions = new GroupOptions();
                  }

                  if (options.getConditionFormulas() != null) {
                     ((IGroupOptions)dataOptions).setConditionFormulas((GroupOptionsConditionFormulas)options.getConditionFormulas().clone(true));
                  } else {
                     ((IGroupOptions)dataOptions).setConditionFormulas((GroupOptionsConditionFormulas)null);
                  }

                  if (options.getHierarchicalOptions() != null) {
                     ((IGroupOptions)dataOptions).setHierarchicalOptions((IHierarchicalOptions)options.getHierarchicalOptions().clone(true));
                  } else {
                     ((IGroupOptions)dataOptions).setHierarchicalOptions((IHierarchicalOptions)null);
                  }

                  group.setOptions((IGroupOptions)dataOptions);
               }

            }
         }
      }
   }

   /**
    * Inserts a clone, so the caller's group object is never placed in the list. The clone's
    * condition field is rebound to the matching field of this data definition. No validation,
    * design-rights check or recorded action takes place.
    */
   int addGroupCopy(int index, IGroup group) throws ReportSDKException {
      if (group == null) {
         throw new IllegalArgumentException();
      } else {
         IGroup groupCopy = (IGroup)group.clone(true);
         IField conditionField = groupCopy.getConditionField();
         if (conditionField != null) {
            IField dbField = this.dataDefController.findMatchingField(conditionField);
            if (dbField == null) {
               ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_GroupConditionFieldNotFound", this.locale));
            } else {
               groupCopy.setConditionField(dbField);
            }
         }

         // A null condition field skips the rebinding above and is inserted as-is.
         return this.insertGroupInto(this.dataDefController.dataDefinition.getGroups(), index, groupCopy);
      }
   }

   /**
    * Inserts the group directly into the list and returns its final index. An out-of-range index
    * appends; for example, with 3 groups an index of -1 or 7 becomes 3. The sort collection and
    * group indexes are then rebuilt, and charts are refreshed up to the inserted index.
    */
   private int insertGroupInto(Groups groups, int index, IGroup group) {
      int groupNumber = groups.size();
      if (index < 0 || index > groupNumber) {
         index = groupNumber;
      }

      groups.add(index, group);
      DataDefinition dataDef = (DataDefinition)this.dataDefController.getDataDefinition();
      dataDef.rebuildSortCollection();
      dataDef.adjustGroupIndex();
      this.dataDefController.getReportDefController().refreshChartsUpTo(index, true);
      return index;
   }

   /**
    * Public static entry that delegates to FieldHelper, so the same rule applies here and in the
    * name-based add overloads.
    */
   public static boolean canGroupOn(IField field) {
      return FieldHelper.canGroupOn(field);
   }

   /**
    * A negative index fails without any lookup. Any other index fails when getGroup returns null
    * for it.
    */
   private void checkGroupExists(int index) throws ReportSDKException {
      IGroup dbGroup = null;
      if (index > -1) {
         dbGroup = this.dataDefController.getDataDefinition().getGroups().getGroup(index);
      }

      if (dbGroup == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213308, SDKResourceManager.getString("Error_GroupNotFound", this.locale));
      }

   }

   /**
    * Checks, in order: the condition field is present, exists in the data definition and can be
    * grouped on; the options are non-null; any hierarchical options have a valid indent and parent
    * field; and specified options name at least one group. It can also replace the group's options
    * so they fit the condition field's value type, so callers must re-read getOptions.
    */
   private void validateGroup(IGroup group) throws ReportSDKException {
      IField conditionField = group.getConditionField();
      if (conditionField == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_NoConditionField", this.locale));
      }

      if (this.dataDefController.findMatchingField(conditionField) == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_GroupConditionFieldNotFound", this.locale));
      }

      if (!canGroupOn(conditionField)) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_InvalidGroupConditionField", this.locale));
      }

      IGroupOptions groupOptions = group.getOptions();
      if (groupOptions == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_NullGroupOptions", this.locale));
      }

      IHierarchicalOptions hierarchicalOptions = groupOptions.getHierarchicalOptions();
      if (hierarchicalOptions != null) {
         // Indent is accepted only in 0..5760 inclusive; for example, 5761 is rejected.
         if (hierarchicalOptions.getGroupIndent() < 0 || hierarchicalOptions.getGroupIndent() > 5760) {
            ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_InvalidGroupIndentation", this.locale));
         }

         IField parentField = hierarchicalOptions.getParentIDField();
         // The parent ID field must be present, type-compatible with the condition field and
         // findable in the data definition.
         if (parentField == null || !FieldHelper.isValueTypeCompatible(parentField.getType(), conditionField.getType())) {
            ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_InvalidHierarchicalGroupParentField", this.locale));
         }

         if (this.dataDefController.findMatchingField(parentField) == null) {
            ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_InvalidHierarchicalGroupParentFieldNotExists", this.locale));
         }
      }

      if (groupOptions instanceof SpecifiedGroupOptions) {
         Filters filters = ((SpecifiedGroupOptions)groupOptions).getSpecifiedValueFilters();
         if (filters == null || filters.size() == 0) {
            ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_NoSpecifiedGroupNamedGroup", this.locale));
         }
      }

      // For date/time fields, non-date options are replaced by DateGroupOptions that keep the
      // formulas and hierarchy, with a time field defaulting to hour. Existing date options must
      // use a date condition that fits the type.
      FieldValueType valType = conditionField.getType();
      if (FieldHelper.isDateTimeType(valType)) {
         if (!(groupOptions instanceof IDateGroupOptions)) {
            IDateGroupOptions dateGroupOptions = new DateGroupOptions();
            if (valType == FieldValueType.timeField) {
               dateGroupOptions.setDateCondition(DateCondition.hour);
            }

            dateGroupOptions.setConditionFormulas(groupOptions.getConditionFormulas());
            dateGroupOptions.setHierarchicalOptions(groupOptions.getHierarchicalOptions());
            group.setOptions(dateGroupOptions);
         } else {
            DateCondition dateCondition = ((IDateGroupOptions)groupOptions).getDateCondition();
            if (valType == FieldValueType.dateField && !this.isDateCondition(dateCondition) || valType == FieldValueType.dateTimeField && !this.isDateTimeCondition(dateCondition) || valType == FieldValueType.timeField && !this.isTimeCondition(dateCondition)) {
               ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_InvalidDateGroupOptionsDateCondition", this.locale));
            }
         }
      } else if (groupOptions instanceof IDateGroupOptions || groupOptions instanceof IBooleanGroupOptions && valType != FieldValueType.booleanField) {
         GroupOptions newGroupOptions = new GroupOptions();
         newGroupOptions.setConditionFormulas(groupOptions.getConditionFormulas());
         newGroupOptions.setHierarchicalOptions(groupOptions.getHierarchicalOptions());
         group.setOptions((IGroupOptions)newGroupOptions);
      }

   }

   /**
    * Accepts date condition values 0 to 11, which is the union of the date and time sets below.
    */
   private boolean isDateTimeCondition(DateCondition dateCondition) {
      return dateCondition.value() != 7 && dateCondition.value() != 6 && dateCondition.value() != 5 && dateCondition.value() != 4 && dateCondition.value() != 3 && dateCondition.value() != 2 && dateCondition.value() != 1 && dateCondition.value() != 0 && dateCondition.value() != 11 && dateCondition.value() != 10 && dateCondition.value() != 9 && dateCondition.value() != 8 ? false : true;
   }

   /**
    * Accepts date condition values 0 to 7 only.
    */
   private boolean isDateCondition(DateCondition dateCondition) {
      return dateCondition.value() != 7 && dateCondition.value() != 6 && dateCondition.value() != 5 && dateCondition.value() != 4 && dateCondition.value() != 3 && dateCondition.value() != 2 && dateCondition.value() != 1 && dateCondition.value() != 0 ? false : true;
   }

   /**
    * Accepts date condition values 8 to 11 only.
    */
   private boolean isTimeCondition(DateCondition dateCondition) {
      return dateCondition.value() != 11 && dateCondition.value() != 10 && dateCondition.value() != 9 && dateCondition.value() != 8 ? false : true;
   }

   /**
    * A null field yields -1. Otherwise the field's formula form is matched by the string overload.
    */
   int indexOfGroup(int startIndex, IField field) {
      if (field == null) {
         return -1;
      } else {
         String condition = field.getFormulaForm();
         return this.indexOfGroup(startIndex, condition);
      }
   }

   /**
    * Returns the first group at or after startIndex whose condition formula matches, ignoring
    * case. A null or empty condition, or no match, yields -1.
    */
   int indexOfGroup(int startIndex, String condition) {
      if (condition != null && condition.length() != 0) {
         Groups groups = this.dataDefController.dataDefinition.getGroups();
         int groupNumber = groups.size();

         for(int i = startIndex; i < groupNumber; ++i) {
            IGroup groupItem = groups.getGroup(i);
            if (condition.equalsIgnoreCase(groupItem.getConditionField().getFormulaForm())) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * A summary field returns its own group directly, without checking that the group is in this
    * list. Any other field returns the first group with a matching condition formula, or null when
    * there is none.
    */
   public IGroup findGroup(IField field) throws ReportSDKException {
      if (field == null) {
         throw new NullPointerException();
      } else if (field instanceof ISummaryField) {
         return ((ISummaryField)field).getGroup();
      } else {
         int index = this.indexOfGroup(0, field);
         return index < 0 ? null : this.getGroupAt(index);
      }
   }

   /**
    * No bounds check is done here; the behaviour for a bad index is whatever Groups.getGroup does.
    */
   IGroup getGroupAt(int index) {
      return this.dataDefController.dataDefinition.getGroups().getGroup(index);
   }

   /**
    * Throws when the group is not in the list, so the callers' "> -1" tests always hold whenever
    * this method returns.
    */
   private int findGroupIndex(IGroup group) throws ReportSDKException {
      int result = this.dataDefController.getDataDefinition().getGroups().findIndexOf(group);
      if (result < 0) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_GroupNotFound", this.locale));
      }

      return result;
   }

   public void modify(int index, IGroup group) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      this.checkGroupExists(index);
      this.replaceGroup(index, group);
   }

   public void modify(IGroup target, IGroup replacement) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      int groupIndex = this.findGroupIndex(target);
      if (groupIndex > -1) {
         this.replaceGroup(groupIndex, replacement);
      }

   }

   /**
    * Does nothing and records nothing when the new group has the same content as the stored one.
    * When the condition field is unchanged, the existing sort is validated in write mode. When it
    * changed, initSort rebinds a non-summary sort to the new condition field. The old and new
    * groups are then passed to updateHierarchicalSummaries before a GroupModifier is recorded.
    */
   private void replaceGroup(int index, IGroup group) throws ReportSDKException {
      IGroup existingGroup = this.getGroupAt(index);
      if (existingGroup == null) {
         throw new IllegalArgumentException();
      } else if (CloneUtil.equalContent(existingGroup, group)) {
         return;
      }

      this.validateGroup(group);
      boolean isSummaryField = false;
      if (DataDefinitionHelper.areEqualFields(existingGroup.getConditionField(), group.getConditionField())) {
         this.validateGroupSort(group, isSummaryField);
      } else {
         this.initSort(group);
      }

      // This runs after the sort is settled because it reads the sort direction. updateHierarchicalSummaries then
      // sees the final options.
      this.copyGroupOptions(group);
      this.dataDefController.updateHierarchicalSummaries(existingGroup, group);
      GroupModifier action = new GroupModifier();
      action.setController(this.dataDefController);
      action.setModifyInfo(index, group);
      this.dataDefController.recordAction(action, false);
   }

   /**
    * Applies the replacement's content onto the stored group object itself, so existing references
    * to that object stay valid. Report references are updated first, while the stored group still
    * holds its old content. The condition field and hierarchy parent are then rebound to this data
    * definition's field objects. An out-of-range index throws IllegalArgumentException.
    */
   void updateGroupAt(int groupIndex, IGroup replacePattern) throws ReportSDKException {
      Groups groups = this.dataDefController.dataDefinition.getGroups();
      if (groupIndex >= 0 && groupIndex < groups.size()) {
         IGroup targetGroup = groups.get(groupIndex);
         ReportDefController reportDef = this.dataDefController.getReportDefController();
         if (!reportDef.isAreaEmpty()) {
            reportDef.updateGroupReferences(targetGroup, replacePattern);
         }

         replacePattern.copyTo(targetGroup, true);
         IField group = this.dataDefController.findMatchingField(targetGroup.getConditionField());
         if (group == null) {
            ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_GroupConditionFieldNotFound", this.locale));
         }

         targetGroup.setConditionField(group);
         this.initSort(targetGroup);
         IGroupOptions dbGroupOptions = targetGroup.getOptions();
         if (dbGroupOptions != null) {
            IHierarchicalOptions dbHierachyOptions = dbGroupOptions.getHierarchicalOptions();
            if (dbHierachyOptions != null) {
               // When no matching parent field is found, the copied parent field is left as it is.
               IField parentField = this.dataDefController.findMatchingField(dbHierachyOptions.getParentIDField());
               if (parentField != null) {
                  dbHierachyOptions.setParentIDField(parentField);
               }
            }
         }

         ((DataDefinition)this.dataDefController.getDataDefinition()).rebuildSortCollection();
         // Charts are refreshed through the position just after the updated group.
         this.dataDefController.getReportDefController().refreshChartsUpTo(groupIndex + 1, true);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Works on a clone of the stored group and sends it through replaceGroup, so validation and
    * action recording still apply. An out-of-range index is ignored silently.
    */
   void clearSortDirection(int groupIndex) throws ReportSDKException {
      IDataDefinition dataDef = this.dataDefController.getDataDefinition();
      if (groupIndex >= 0 && groupIndex < dataDef.getGroups().size()) {
         IGroup group = (IGroup)this.dataDefController.dataDefinition.getGroups().getGroup(groupIndex).clone(true);
         group.getSort().setDirection(SortDirection.noSort);
         this.replaceGroup(groupIndex, group);
      }
   }

   public void move(int fromIndex, int toIndex) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      this.checkGroupExists(fromIndex);
      this.moveGroup(fromIndex, toIndex);
   }

   public void move(IGroup group, int toIndex) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      int index = this.findGroupIndex(group);
      if (index > -1) {
         this.moveGroup(index, toIndex);
      }

   }

   private void moveGroup(int fromIndex, int toIndex) throws ReportSDKException {
      this.moveGroup(fromIndex, toIndex, true);
   }

   /**
    * An out-of-range target moves the group to the last position; for example, with 4 groups a
    * toIndex of 9 becomes 3. Moving a group to its own position does nothing. Otherwise the swap
    * goes through the report definition or is recorded as a ReorderGroupRequest.
    */
   private void moveGroup(int fromIndex, int toIndex, boolean isPerformed) throws ReportSDKException {
      ReportDefController reportDef = this.dataDefController.getReportDefController();
      int groupCount = this.dataDefController.dataDefinition.getGroups().size();
      if (toIndex < 0 || toIndex >= groupCount) {
         toIndex = groupCount - 1;
      }

      if (fromIndex != toIndex) {
         if (!reportDef.isAreaEmpty()) {
            reportDef.swapGroups(fromIndex, toIndex);
         } else {
            ReorderGroupRequest action = new ReorderGroupRequest();
            action.setController(this.dataDefController);
            action.setPositions(fromIndex, toIndex);
            this.dataDefController.recordAction(action, false);
         }

      }
   }

   /**
    * The group is removed before it is re-added, so toIndex is a position in the shortened list;
    * for example, [A,B,C] moving 0 to 2 gives [B,C,A]. Charts are refreshed up to one past the
    * larger of the two indexes. Neither index is range-checked.
    */
   int relocateGroup(int fromIndex, int toIndex) {
      Groups groups = this.dataDefController.dataDefinition.getGroups();
      IGroup group = groups.get(fromIndex);
      groups.remove(fromIndex);
      groups.add(toIndex, group);
      this.dataDefController.getReportDefController().refreshChartsUpTo(fromIndex > toIndex ? fromIndex + 1 : toIndex + 1, true);
      DataDefinition dataDef = (DataDefinition)this.dataDefController.getDataDefinition();
      dataDef.rebuildSortCollection();
      dataDef.adjustGroupIndex();
      return toIndex;
   }

   public void remove(int index) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      this.checkGroupExists(index);
      this.removeGroupAt(index);
   }

   public void remove(IGroup group) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      int index = this.findGroupIndex(group);
      if (index > -1) {
         this.removeGroupAt(index);
      }

   }

   /**
    * Order matters here. The report definition is told first, and then dependencies are cleared
    * while the group is still at groupIndex, since removeGroupDependencies reads it from there.
    * Only then is the group removed, either by the report definition or through a recorded
    * CountDefaults action.
    */
   void removeGroupAt(int groupIndex) throws ReportSDKException {
      ReportDefController reportDef = this.dataDefController.getReportDefController();
      if (!reportDef.isAreaEmpty()) {
         reportDef.reorderGroup(groupIndex);
      }

      this.removeGroupDependencies(groupIndex);
      if (!reportDef.isAreaEmpty()) {
         reportDef.removeGroup(groupIndex);
      } else {
         CountDefaults action = new CountDefaults();
         action.setController(this.dataDefController);
         action.removeAt(groupIndex);
         this.dataDefController.recordAction(action, false);
      }

   }

   /**
    * Removes every group-filter item that refers to this group's condition field. After each
    * removal the search starts again from the same position, and the loop ends when findFieldIndex
    * returns a negative index. Running-total conditions tied to the group are then cleared.
    */
   void removeGroupDependencies(int groupIndex) throws ReportSDKException {
      GroupController groupController = this.dataDefController.getGroupController();
      IGroup group = groupController.getGroupAt(groupIndex);
      IField conditionField = group.getConditionField();

      for(int iFilter = this.dataDefController.getFilterController(FilterType.group).findFieldIndex(FilterType.group, 0, conditionField); iFilter >= 0; iFilter = this.dataDefController.getFilterController(FilterType.group).findFieldIndex(FilterType.group, iFilter, conditionField)) {
         this.dataDefController.getGroupFilterController().removeFilterItemAndOperator(FilterType.group, iFilter, true);
      }

      this.dataDefController.getRunningTotalFieldController().clearGroupConditions(group);
   }

   /**
    * The removed group's index is set to -1 before it is dropped, so the detached object no longer
    * reports a list position. The sort collection and the remaining groups' indexes are then
    * rebuilt.
    */
   void removeGroupFromList(int index) {
      Groups groups = this.dataDefController.dataDefinition.getGroups();
      Group group = (Group)groups.get(index);
      group.setGroupIndex(-1);
      groups.remove(index);
      DataDefinition dataDef = (DataDefinition)this.dataDefController.getDataDefinition();
      dataDef.rebuildSortCollection();
      dataDef.adjustGroupIndex();
   }

   /**
    * Looks the field up by name and checks it can be grouped on. Unlike add(int, IGroup), this
    * overload does not call validateGroup. The date condition is applied only when it is non-null
    * and the field is a date/time type; otherwise no options are set here.
    */
   public int add(int index, String fieldName, DateCondition dateCondition) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      IField field = this.dataDefController.findFieldByName(fieldName);
      if (field == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213310, SDKResourceManager.getString("Error_FieldNotFound", this.locale));
      }

      if (!canGroupOn(field)) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_InvalidGroupConditionField", this.locale));
      }

      IGroup group = new Group();
      group.setConditionField(field);
      if (dateCondition != null && FieldHelper.isDateTimeType(field.getType())) {
         DateGroupOptions options = new DateGroupOptions();
         options.setDateCondition(dateCondition);
         group.setOptions(options);
      }

      return this.insertGroup(index, group);
   }

   /**
    * Same flow as the date overload, but BooleanGroupOptions are attached only when a condition is
    * given and the field is boolean.
    */
   public int add(int index, String fieldName, BooleanCondition booleanCondition) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      IField field = this.dataDefController.findFieldByName(fieldName);
      if (field == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213310, SDKResourceManager.getString("Error_FieldNotFound", this.locale));
      }

      if (!canGroupOn(field)) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_InvalidGroupConditionField", this.locale));
      }

      IGroup group = new Group();
      group.setConditionField(field);
      if (booleanCondition != null && field.getType() == FieldValueType.booleanField) {
         BooleanGroupOptions options = new BooleanGroupOptions();
         options.setBooleanCondition(booleanCondition);
         group.setOptions(options);
      }

      return this.insertGroup(index, group);
   }

   /**
    * A non-null direction creates a Sort on the field itself. Because a sort is already present,
    * initSort in insertGroup keeps it rather than copying a direction from the record sorts.
    */
   public int add(int index, String fieldName, SortDirection sortDirection, DateCondition dateCondition) throws ReportSDKException {
      this.dataDefController.checkDesignRights();
      IField field = this.dataDefController.findFieldByName(fieldName);
      if (field == null) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213310, SDKResourceManager.getString("Error_FieldNotFound", this.locale));
      }

      if (!canGroupOn(field)) {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213301, SDKResourceManager.getString("Error_InvalidGroupConditionField", this.locale));
      }

      IGroup group = new Group();
      group.setConditionField(field);
      if (dateCondition != null && FieldHelper.isDateTimeType(field.getType())) {
         DateGroupOptions options = new DateGroupOptions();
         options.setDateCondition(dateCondition);
         group.setOptions(options);
      }

      if (sortDirection != null) {
         ISort sort = new Sort();
         sort.setSortField(field);
         sort.setDirection(sortDirection);
         group.setSort(sort);
      }

      return this.insertGroup(index, group);
   }

   /**
    * Passes a null date condition, so the group gets a default sort and no options set here.
    */
   public int add(int index, String fieldName) throws ReportSDKException {
      return this.add(index, fieldName, (DateCondition)null);
   }

   /**
    * Passes a null date condition, so only the sort direction is applied.
    */
   public int add(int index, String fieldName, SortDirection sortDirection) throws ReportSDKException {
      return this.add(index, fieldName, sortDirection, (DateCondition)null);
   }
}
