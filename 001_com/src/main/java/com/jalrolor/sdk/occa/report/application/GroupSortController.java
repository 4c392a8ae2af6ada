/*
 * Maintains the data definition's group sort list, where a sort's position matches the position of
 * the group it orders: modifySort and buildDefaultGroupSort look up a group with a sort index.
 * Public and entry methods validate input and hand changes to action objects run through the
 * owning DataDefController. By contrast, insertSort, replaceSort, moveSortTo and removeSort edit
 * the Sorts list directly; all but replaceSort then rebuild the definition's sort collection, and
 * all but removeSort mark neighbouring groups changed. Summary fields get a TopNSort and other
 * fields a plain Sort. Sorts are matched to fields by formula form ignoring case, and groups by an
 * exact comparison.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.DataDefinition;
import com.jalrolor.sdk.occa.report.data.DateGroupOptions;
import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.GroupOptions;
import com.jalrolor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.data.IHierarchicalOptions;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.ISummaryFieldBase;
import com.jalrolor.sdk.occa.report.data.ITopNSort;
import com.jalrolor.sdk.occa.report.data.Sort;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.data.Sorts;
import com.jalrolor.sdk.occa.report.data.SpecifiedDateGroupOptions;
import com.jalrolor.sdk.occa.report.data.TopNSort;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKSortException;

import java.util.Locale;

public class GroupSortController
{
  /**
   * Owning controller, through which every sort and group is read and changed.
   */
  private DataDefController dataDefController = null;
  /**
   * Locale for error messages and for the localized name of the top/bottom remainder; it is read
   * once at construction and is not refreshed afterwards.
   */
  private Locale locale = null;
 
  GroupSortController (DataDefController dataDefController)
  {
    this.dataDefController = dataDefController;
    locale = this.dataDefController.getLocale();
  }
 
  /**
   * Rejects fields that are neither groupable nor a summary bound to a group, then passes a new
   * sort to addSort. The result is the new position, or with isModify the first sort whose field
   * has the same formula form.
   */
  int addSortOnField (int newIndex, IField field, SortDirection asc, boolean isModify)
      throws ReportSDKException
  {
    if (field == null)
          throw new NullPointerException();

    if (!this.canSortOn(field))
      {
           ReportSDKSortException.throwReportSDKSortException(
                    -2147213300,
                    SDKResourceManager.getString("Error_CannotSort", locale));
          }
          
    ISort sort = null;
    if (!(field instanceof ISummaryField))
      {
              sort = new Sort();

              //set the ascending direction first
              sort.setDirection(asc);
              //set the field
              sort.setSortField(field);
            
              return addSort(newIndex, sort, isModify);
          }

    // Summary fields get a TopNSort whose name for groups outside the top or bottom N comes from
    // the resources.
    sort = new TopNSort();
    sort.setSortField(field);

    sort.setDirection(asc);
    ((ITopNSort)sort).setNotInTopBottomName(SDKResourceManager.getString("Str_TopNSortOthers", locale));

    return addSort(newIndex, sort, isModify);
  }
  
  /**
   * Hands the sort to a SortAction run by the controller at newIndex and returns the position that
   * action reports. With isModify the result is instead the first sort, searched from 0, whose
   * field matches by formula form. This can differ from the action's position when an earlier sort
   * already uses the same field.
   */
  private int addSort (int newIndex, ISort sort, boolean isModify) throws ReportSDKException
  {
    if(sort instanceof ITopNSort)
    {
      ITopNSort topNSort=(ITopNSort)sort;
      // A name equal to "Others" in any letter case is replaced with
      // DataDefinitionHelper.getLocalizedOtherString for this locale.
      if(topNSort.getNotInTopBottomName().equalsIgnoreCase("Others"))
        topNSort.setNotInTopBottomName(
          DataDefinitionHelper.getLocalizedOtherString(locale));
    }
      
    SortAction add = new SortAction(true);
    add.setController(this.dataDefController);
    add.restoreItem(newIndex, sort);
    this.dataDefController.execute(add, false);
    int retIndex = add.getPosition();
    if(isModify)
    {
        retIndex = findSortIndex(0, sort.getSortField());
    }
    return retIndex;
  }
  
  /**
   * Works on sort.clone(true) rather than the argument, and rebinds a non-summary field to the
   * matching field object found in the definition. A sort with no field is inserted with nothing
   * looked up. A sort whose field is missing from the definition fails with a sort exception.
   */
  int insertSort (int index, ISort sort)
    throws ReportSDKException
  {
    if (sort == null)
          throw new IllegalArgumentException();

    ISort tempSort = (ISort)sort.clone(true);
    IField field = tempSort.getSortField();
    // Summary fields skip the definition lookup and keep the field object they came with.
    if (field != null && field.getKind()!=FieldKind.summaryField) 
    {
      field = this.dataDefController.findFieldInDefinition(field);
      if (field == null)
      {
              ReportSDKSortException.throwReportSDKSortException(
                        -2147213310,
                        SDKResourceManager.getString("Error_SortFieldNotFound", locale));
      }
      tempSort.setSortField(field);
    }
    Sorts sorts = this.dataDefController.dataDefinition.getGroupSorts();
    return insertIntoSorts(sorts, index, tempSort);
  }
 
  /**
   * Clamps an out-of-range index to the end: with 3 sorts, an index of -1 or 7 becomes 3, which
   * appends. After the insert it rebuilds the sort collection and marks both the group at the
   * index and the one before it changed; for index 0 the second call gets -1.
   */
  private int insertIntoSorts (Sorts sorts, int index, ISort sort)
  {
    final int count = sorts.size();
    if (index < 0 || index > count)
          index = count;

    sorts.add(index, sort);
    ((DataDefinition)this.dataDefController.getDataDefinition()).rebuildSortCollection();

    final boolean notify = true;
    this.dataDefController.getReportDefController().markGroupChanged(index, notify);
    this.dataDefController.getReportDefController().markGroupChanged(index - 1, notify);

    return index;
  }
 
  /**
   * A field the group controller allows grouping on is sortable; otherwise the top-N check
   * decides, so a summary bound to a group is sortable whatever canGroupOn says.
   */
  public boolean canSortOn (IField field)
  {
    boolean canSort = this.dataDefController.getGroupController().canGroupOn(field);
    if (!canSort)
      {
              canSort = this.canTopNSortOn(field);
          }

    return canSort;
  }
 
  /**
   * Only an ISummaryField attached to a group can be top/bottom ranked; null and every other field
   * give false.
   */
  public boolean canTopNSortOn (IField field)
  {
    if (field == null)
          return false;

    if (field instanceof ISummaryField)
      {
              final ISummaryField summary = (ISummaryField)field;
              final IGroup group = summary.getGroup();
              if (group == null)
                  return false;
              else
                  return true;
    }

    return false;
  }
 
  /**
   * Checks a sort against the group it is to order and throws a ReportSDKSortException on the
   * first rule broken; a null sort passes. Conversions between Sort and TopNSort replace only the
   * local variable, so every later step acts on the new object.
   */
  void validateSort (IGroup group, ISort sort, boolean isSummaryField)
    throws ReportSDKException
  {
    if (sort == null)
          return;

    IField field = sort.getSortField();
    final SortDirection direction = sort.getDirection();

    // Non-summary fields must exist in the definition; summary fields skip this lookup.
    if (!(field instanceof ISummaryField))
          if (this.dataDefController.findFieldInDefinition(field) == null)
          {
                    ReportSDKSortException.throwReportSDKSortException(
                        -2147213300,
                        SDKResourceManager.getString("Error_SortFieldNotFound", locale));
      }

    ITopNSort topNSort = null;
    // With isSummaryField set, any ISummaryFieldBase may be ranked; otherwise the field must be a
    // summary bound to a group.
    boolean canBeTopNSorted =  isSummaryField
                                   ? (field instanceof ISummaryFieldBase)
                                   : this.canTopNSortOn(field);
    if (sort instanceof ITopNSort)
      {
              topNSort = (ITopNSort)sort;
              // N must be zero or more and the percentage must lie within 0 to 100 inclusive: 0
              // and 100 pass, while -1 and 101 fail.
              if (topNSort.getNIndividualGroups() < 0)
              {
                      ReportSDKSortException.throwReportSDKSortException(
                                -2147213300,
                                SDKResourceManager.getString("Error_InvalidSortNIndividualGroups", locale));
            }

          if (topNSort.getPercentageValue() < 0 || topNSort.getPercentageValue() > 100)
            {
                  ReportSDKSortException.throwReportSDKSortException(
                            -2147213300,
                            SDKResourceManager.getString("Error_InvalidSortPercentageValue", locale));
              }

          // A TopNSort on a field that cannot be ranked becomes a plain Sort only for ascending,
          // descending or noSort; any other direction fails.
          if (!canBeTopNSorted)
            {
                  // if summary field cannot be top/bottom-ranked, change it to regular sort
                  if (direction == SortDirection.ascendingOrder
                      || direction == SortDirection.descendingOrder
                      || direction == SortDirection.noSort)
                      {
                          ISort changed = new Sort();
                          changed.setDirection(sort.getDirection());
                          changed.setSortField(sort.getSortField());
                          sort = changed;
                      }
                      else
                          ReportSDKSortException.throwReportSDKSortException(
                                    -2147213300,
                                    SDKResourceManager.getString("Error_InvalidTopNSortfield", locale));
              }
    }
    else
      {
              // A plain Sort must be on a sortable field. If the field can be ranked, the sort is
              // upgraded to a TopNSort with the same direction and field, which also lets the
              // top/bottom directions below pass.
              if (!this.canSortOn(field))
                  ReportSDKSortException.throwReportSDKSortException(
                      -2147213300,
                      SDKResourceManager.getString("Error_CannotSort", locale));

          if (canBeTopNSorted)
          {
                  ITopNSort changed = new TopNSort();
                  changed.setDirection(sort.getDirection());
                  changed.setSortField(sort.getSortField());
                  sort = changed;
                  topNSort = changed;
          }
      }

    // Unless a summary field is being validated, the sort must be on the group's own condition
    // field, compared by formula form ignoring case. For a summary field, the condition field of
    // the summary's group is compared instead.
    if (!isSummaryField)
      {
              IField targetField = field;
              if (field instanceof ISummaryField)
              {
                      ISummaryField summaryField = (ISummaryField)field;
                      final IGroup sortGroup = summaryField.getGroup();
                      if (sortGroup == null)
                      {
                              ReportSDKSortException.throwReportSDKSortException(
                                        -2147213300,
                                        SDKResourceManager.getString("Error_CannotSort", locale));
                    }
                    targetField = sortGroup.getConditionField();
            }
            if (!targetField.getFormulaForm().equalsIgnoreCase(
                group.getConditionField().getFormulaForm()))
            {
                    ReportSDKSortException.throwReportSDKSortException(
                              -2147213300,
                              SDKResourceManager.getString("Error_CannotGroupSort", locale));
          }
    }

    // The direction's numeric value decides the outcome: 0 and 1 pass unchanged, 2 becomes
    // ascending unless the group uses specified options, and 4 through 7 need a TopNSort. Any
    // other value, including 3, fails.
    switch (direction.value())
      {
              case 0:
              case 1:
                  break;

          case 2:
              // The break below belongs to the case, not to the if, so it runs in both outcomes.
              if (!(group.getOptions() instanceof ISpecifiedGroupOptions))
                  sort.setDirection(SortDirection.ascendingOrder);
                  break;

          // top/bottom directions are only valid for a TopNSort
          case 4:
          case 5:
          case 6:
          case 7:
              if (topNSort == null)
                  ReportSDKSortException.throwReportSDKSortException(
                      -2147213300,
                      SDKResourceManager.getString("Error_InvalidSortDirection", locale));

          break;

      default:
              ReportSDKSortException.throwReportSDKSortException(
                        -2147213300,
                        SDKResourceManager.getString("Error_InvalidSortDirection", locale));
      }

    // Applies the same "Others" replacement as addSort to whichever TopNSort is current.
    if (topNSort != null && topNSort.getNotInTopBottomName().equalsIgnoreCase("Others"))
      {
      topNSort.setNotInTopBottomName (DataDefinitionHelper.getLocalizedOtherString(locale));
      }
  }
  
  /**
   * Returns the first sort at or after startIndex whose field matches by formula form ignoring
   * case, or -1 when there is none.
   */
  int findSortIndex (int startIndex, IField field)
  {
    return this.findSortIndexWithGroup(startIndex, field, false);
  }
  
  /**
   * Scans the sorts from startIndex for a field with the same formula form, ignoring case. With
   * checkGroup set and no direct match, a summary field falls back to its group's condition field
   * and searches the groups from the same startIndex. A null field, a summary with no group, and a
   * group with no condition field all give -1.
   */
  int findSortIndexWithGroup (int startIndex, IField field, boolean checkGroup)
  {
    if (field == null)
      return -1;

    final Sorts sorts = this.dataDefController.dataDefinition.getGroupSorts();
    final String fieldForm = field.getFormulaForm();

    final int count = sorts.size();
    for (int sortIndex = startIndex; sortIndex < count; sortIndex++)
    {
      final ISort sort = sorts.getSort(sortIndex);
      final IField sortField = sort.getSortField();

      if (sortField != null && fieldForm.equalsIgnoreCase(sortField.getFormulaForm()))
        return sortIndex;
    }


    if (checkGroup && field instanceof ISummaryField)
    {
      final ISummaryField summaryField = (ISummaryField)field;
      final IGroup group = summaryField.getGroup();
      if (group == null)
        return -1;

      field = group.getConditionField();
      if (field == null)
        return -1;

      return this.findGroupIndex (startIndex, field);
    }

    return -1;
  }
  
  /**
   * Returns the first group at or after startIndex whose condition field has exactly the same
   * formula form; unlike the sort search, this comparison is case-sensitive. The parameter is
   * reused inside the loop, but fieldForm is captured beforehand, so the comparison target stays
   * fixed.
   */
  int findGroupIndex (int startIndex, IField field)
  {
    if (field == null)
          return -1;

    final Groups groups = this.dataDefController.dataDefinition.getGroups();
    final String fieldForm = field.getFormulaForm();

    final int count = groups.size();
    for (int groupIndex = startIndex; groupIndex < count; groupIndex++)
    {
      final IGroup group = groups.getGroup(groupIndex);
      field = group.getConditionField();
      if (field != null && field.getFormulaForm().compareTo(fieldForm) == 0)
          return groupIndex;
    }
    return -1;
  }
  
  /**
   * A null field is refused with NullPointerException, while a field that has no sort gives null
   * rather than an exception.
   */
  public ISort findSort (IField field)
    throws ReportSDKException
  {
    if (field == null)
    {
      throw new NullPointerException();
    }
      
    final int index = this.findSortIndex(0, field);      
    if (index < 0)
          return null;
    
    return this.getSort(index);
  }
  
  /**
   * Performs no range check of its own; the index goes straight to Sorts.getSort.
   */
  ISort getSort (int sortIndex)
  {
    final Sorts sorts = this.dataDefController.dataDefinition.getGroupSorts();
    return sorts.getSort(sortIndex);   
  }
  
  /**
   * Locates the sort with Sorts.findIndexOf and reports a negative index through a not-found sort
   * exception.
   */
  private int indexOfSort(ISort sort)
    throws ReportSDKException
  {
      IDataDefinition definition=this.dataDefController.getDataDefinition();
      final int index = definition.getGroupSorts().findIndexOf(sort);
      if (index < 0)
      {
            ReportSDKSortException.throwReportSDKSortException( 
                  -2147213309,
                  SDKResourceManager.getString("Error_SortNotFound", locale));
      }
      return index;
  }
  
  /**
   * Checks design rights first, then requires the index to point at an existing sort, and only
   * then lets modifySort validate and apply the replacement.
   */
  public void modify (int sortIndex, ISort newSort)
      throws ReportSDKException
  {
    this.dataDefController.checkDesignRights();

      // Check that the sort to modify still exists.
      this.checkSortExists(sortIndex);

      // If it does exist then modify it.
      this.modifySort(sortIndex, newSort);
  }
        
  /**
   * indexOfSort handles a missing sort itself, so the index test below only guards the path where
   * the sort was found.
   */
  public void modify (ISort oldSort, ISort newSort)
          throws ReportSDKException
  {
    this.dataDefController.checkDesignRights();

    // Check that the sort to modify still exists.
    final int oldIndex = this.indexOfSort(oldSort);
    if (oldIndex > -1)
    {
            this.modifySort(oldIndex, newSort);
    }
  }
  
  /**
   * When a group with specified options gets an ascending or descending sort, a clone of the group
   * receives plain options instead. Those are DateGroupOptions keeping the date condition for
   * specified date options, and GroupOptions otherwise. Clones of the condition formulas and
   * hierarchical options carry over, and the clone is applied through the group controller. A null
   * group or sort, another direction, or plain options leave the group untouched.
   */
  private void resetGroupOptions(IGroup group, ISort newSort)
        throws ReportSDKException
  {
    if (group == null || newSort == null)
    {
      return;
    }
      
    // reset all conditions if sort is directional
    if (newSort.getDirection() != SortDirection.ascendingOrder && newSort.getDirection() != SortDirection.descendingOrder)
    {
      return; 
    }
      
    if ((group.getOptions() instanceof ISpecifiedGroupOptions))
    {      
      IGroup newGroup = (IGroup)group.clone(true);
          
      // replace the specified group options of the cloned group with plain ones
      ISpecifiedGroupOptions oldGroupOptions = (ISpecifiedGroupOptions)group.getOptions();
      IGroupOptions newGroupOptions = null;
      if (oldGroupOptions instanceof SpecifiedDateGroupOptions)
        {
              newGroupOptions = new DateGroupOptions();
              ((DateGroupOptions)newGroupOptions).setDateCondition(((SpecifiedDateGroupOptions)oldGroupOptions).getDateCondition());
        }
        else
        {
              newGroupOptions = new GroupOptions();
        }
          
      // keep old values for GroupOptionsConditionFormulas and HierarchicalOptions
        if(oldGroupOptions.getConditionFormulas()!=null)
        newGroupOptions.setConditionFormulas((GroupOptionsConditionFormulas)(oldGroupOptions.getConditionFormulas().clone(true)));
        else
              newGroupOptions.setConditionFormulas(null);
              
        if(oldGroupOptions.getHierarchicalOptions()!=null)
        newGroupOptions.setHierarchicalOptions((IHierarchicalOptions)(oldGroupOptions.getHierarchicalOptions().clone(true)));
      else
          newGroupOptions.setHierarchicalOptions(null );
      
      newGroup.setOptions(newGroupOptions);
      // Applies the change through GroupController.modify with the original group as the target,
      // rather than editing it in place.
      this.dataDefController.getGroupController().modify(group, newGroup);
    }      
  }
  
  /**
   * Upgrades a plain sort on a rankable field to a TopNSort, then validates it against the group
   * at the same index. Next it resets that group's specified options for ascending or descending
   * sorts, and finally runs a ModifySortAction on sortIndex. Because validation comes before the
   * options reset, a rejected sort leaves the group unchanged.
   */
  private void modifySort (int sortIndex, ISort newSort) throws ReportSDKException
  {
      if (this.canTopNSortOn(newSort.getSortField())
          && !(newSort instanceof ITopNSort))
      {
          // the field can be top/bottom-ranked, so use a TopNSort
          ISort sort = new TopNSort();
          sort.setDirection(newSort.getDirection());
          sort.setSortField(newSort.getSortField());
          newSort = sort;
      }

      final Groups groups = this.dataDefController.getDataDefinition().getGroups();
      IGroup group=groups.getGroup(sortIndex);
      this.validateSort(group, newSort, false);
      resetGroupOptions(group, newSort);
      final ModifySortAction modify = new ModifySortAction(true);
      modify.setController(this.dataDefController);
      modify.setTarget(sortIndex, newSort);
      this.dataDefController.execute(modify, false);     
  }
  
  /**
   * Copies the incoming sort's settings into the entry already at index, which must lie within 0
   * to size-1. When the two differ in kind, that entry is first swapped for a fresh TopNSort or
   * Sort, so the slot takes the kind of the incoming sort.
   */
  void replaceSort (int index, ISort sort) throws ReportSDKException
  {
      final Sorts sorts = this.dataDefController.dataDefinition.getGroupSorts();
      if (index < 0 || index >= sorts.size())
    	  throw new IllegalArgumentException();

      ISort newSort = sorts.getSort(index);
      // The fresh TopNSort starts out with the localized name for the top/bottom remainder.
      if (sort instanceof ITopNSort && !(newSort instanceof ITopNSort))
      {
              // Copy into TopNSort
              sorts.remove(index);
              newSort = new TopNSort();
              ((ITopNSort)newSort).setNotInTopBottomName(
                                        DataDefinitionHelper.getLocalizedOtherString(locale));
              sorts.add(index, newSort);
      }

      if (!(sort instanceof ITopNSort) && newSort instanceof ITopNSort)
      {
              // Copy out of TopNSort
              sorts.remove(index);
              newSort = new Sort();
              sorts.add(index, newSort);
      }

      sort.copyTo(newSort, true);
      IField field = newSort.getSortField();
      IField copy = this.dataDefController.findFieldInDefinition(field);

      // A field missing from the definition is accepted for noSort entries and for summary fields;
      // in that case the copied field object is kept as it is.
      if (sort.getDirection() != SortDirection.noSort
          && copy == null && !(field instanceof ISummaryField))
      {
              ReportSDKSortException.throwReportSDKSortException(
                        -2147213310,
                        SDKResourceManager.getString("Error_SortFieldNotFound", locale));
      }

      if (copy != null)
          newSort.setSortField(copy);

      final boolean notify = true;
      // Marks the group at index and the one before it as changed; for index 0 the second call
      // gets -1.
      this.dataDefController.getReportDefController().markGroupChanged(index, notify);
      this.dataDefController.getReportDefController().markGroupChanged(index - 1, notify);
  }
     
  /**
   * Unlike moveSortTo, which edits the list itself, this records the move in a SortReorderCommand
   * that the controller runs.
   */
  void moveSort (int from, int to) throws ReportSDKException
  {
      SortReorderCommand move = new SortReorderCommand(true);
      move.setController(this.dataDefController);
      move.captureMove(from, to);
      this.dataDefController.execute(move, false);

  }

  /**
   * Removes the sort at from and reinserts it at to, judging to against the shortened list and
   * clamping it to the end. For example, with 4 sorts, moving 0 to 9 gives to = 3, the last slot.
   * A summary sort field is rebound to the group at the new position, keeping sorts aligned with
   * groups. The groups around both positions are then marked changed, and the from-1 or to-1 calls
   * can get -1.
   */
  int moveSortTo (int from, int to)
  {
      final Sorts sorts = this.dataDefController.dataDefinition.getGroupSorts();

      final ISort sort = (ISort)sorts.get(from);
      sorts.remove(from);

      final int count = sorts.size();
      if (to < 0 || to > count)
          to = count;

      // a summary sort field follows the group at the new position
      DataDefinition dataDef = (DataDefinition)this.dataDefController.getDataDefinition();
      IField field = sort.getSortField();
      if (field instanceof ISummaryField)
      {
              IGroup group = dataDef.getGroups().getGroup(to);
              ((ISummaryField)field).setGroup(group);
      }

      sorts.add(to, sort);
      dataDef.rebuildSortCollection();

      final boolean notify = true;
      this.dataDefController.getReportDefController().markGroupChanged(from + 1, notify);
      this.dataDefController.getReportDefController().markGroupChanged(from,     notify);
      this.dataDefController.getReportDefController().markGroupChanged(from - 1, notify);
      this.dataDefController.getReportDefController().markGroupChanged(to,       notify);
      this.dataDefController.getReportDefController().markGroupChanged(to - 1,   notify);

      return to;
  }
        
  /**
   * Runs a DefaultGroupSortCommand for one group through the controller.
   */
  void addDefaultGroupSort (int groupIndex)
          throws ReportSDKException
  {
      final DefaultGroupSortCommand defaultSort = new DefaultGroupSortCommand(true);
      defaultSort.setController(this.dataDefController);
      defaultSort.setGroupIndex(groupIndex);
      this.dataDefController.execute(defaultSort, false);
  }
  
  /**
   * Returns without effect when groupIndex has no sort slot. The default sort uses the group's
   * condition field, with noSort for specified group options and ascending otherwise. It is
   * applied through modifySort, so it passes the same validation and option handling as a user
   * change.
   */
  void buildDefaultGroupSort (int groupIndex) throws ReportSDKException
  {
      final IDataDefinition dataDef = this.dataDefController.getDataDefinition();
      final Sorts sorts = dataDef.getGroupSorts();
      // is it still here?
      if (groupIndex < 0 || groupIndex >= sorts.size())
          return;

      // build the default sort
      final ISort sort = new Sort();
      final IGroup group = this.dataDefController.dataDefinition.getGroups().getGroup(groupIndex);
      sort.setSortField(group.getConditionField());
      if (group.getOptions() instanceof ISpecifiedGroupOptions)
          sort.setDirection(SortDirection.noSort);
      else
          sort.setDirection(SortDirection.ascendingOrder);

      // apply it to the sort at this index
      this.modifySort(groupIndex, sort);
  }
  
  /**
   * Removal runs as an action (a group-sort remove, kind 13); removeSort does the direct list
   * change.
   */
  void removeSortAt(int sortIndex) throws ReportSDKException
  {
      BooleanFlagOperation removeAction = new BooleanFlagOperation(true);
      removeAction.setController(this.dataDefController);
      removeAction.loadItem(sortIndex);
      // Unlike the other action-based entry points, this one uses recordAction rather than
      // execute.
      this.dataDefController.recordAction(removeAction, false);
  }

  /**
   * Has no range check of its own; the sort collection is rebuilt afterwards, but no groups are
   * marked changed.
   */
  void removeSort (int sortIndex)
   {
      // remove sort
      this.dataDefController.dataDefinition.getGroupSorts().remove(sortIndex);
      ((DataDefinition)this.dataDefController.getDataDefinition()).rebuildSortCollection();
  }
  
  /**
   * An index outside 0 to size-1, or a slot holding null, raises a not-found sort exception.
   */
  private void checkSortExists(int index)
  throws ReportSDKException
  {
    ISort sort = null;
    
    Sorts sorts = this.dataDefController.getDataDefinition().getGroupSorts();
    final int count = sorts.size();
    if (index > -1 && index < count)
    {
      sort = sorts.getSort(index);
    }
    if (sort == null)
    {
      ReportSDKSortException.throwReportSDKSortException(
              -2147213308,
              SDKResourceManager.getString("Error_SortNotFound", locale));
    }
      
  }
 
  /**
   * A null direction or a negative index fails with IllegalArgumentException before the existence
   * check, so only an index past the end reaches the sort exception.
   */
  public void modifySortDirection(int index, SortDirection direction)
      throws ReportSDKException
  {
    this.dataDefController.checkDesignRights();  
    
    // Bad parameter check
    if (direction == null || index < 0)
        throw new IllegalArgumentException();
       
    // check if it still exists
    this.checkSortExists(index);
    
    // apply the new direction if it differs
    setSortDirection(index, this.getSort(index), direction);
    
  }

  /**
   * The position comes from indexOfSort, so a sort not in the list fails there; the sort passed in
   * is the one cloned with the new direction.
   */
  public void modifySortDirection(ISort sort, SortDirection direction)
      throws ReportSDKException
  {
    this.dataDefController.checkDesignRights();  
    // Bad parameter check
    if (direction == null || sort == null)
        throw new IllegalArgumentException();
    
    // apply the new direction if it differs
    setSortDirection(indexOfSort(sort), sort, direction);
  }

  /**
   * Does nothing when the direction compares equal with !=. Otherwise a clone with the new
   * direction goes through modifySort, which may upgrade it to a TopNSort and validates it against
   * the group at index.
   */
  private void setSortDirection(int index, ISort sort, SortDirection direction)
      throws ReportSDKException
  {
    SortDirection currentDirection = sort.getDirection();
    if (currentDirection != direction)
    {
        // Clone sort
        ISort newSort = (ISort)sort.clone(true);
        newSort.setDirection(direction);
        // Modify it to the new direction
        this.modifySort(index, newSort);
    }
  }
  
}
