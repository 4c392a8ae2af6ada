package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.BooleanCondition;
import com.jalrolor.sdk.occa.report.data.DataDefinition;
import com.jalrolor.sdk.occa.report.data.DateCondition;
import com.jalrolor.sdk.occa.report.data.DateGroupOptions;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.Filters;
import com.jalrolor.sdk.occa.report.data.Group;
import com.jalrolor.sdk.occa.report.data.GroupOptions;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IBooleanGroupOptions;
import com.jalrolor.sdk.occa.report.data.IDateGroupOptions;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.data.IHierarchicalOptions;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKGroupException;

import java.util.Locale;

/**
 * This class has the methods for manipulating the groups of the report.
 */
public class GroupController
{
    /**
     * The data definition controller owns the report; every rights check, lookup and action in
     * this class goes through it.
     */
    private DataDefController m_DataDefController = null;
    private Locale m_Locale = null;
    private GroupSortController m_GroupSortController = null;
    /**
     * A hierarchical group indent may be from 0 to four inches in twips: 4 * 1440 = 5760.
     */
    private static final int TWIPS_PER_INCH = 1440;

    /**
     * Construct a new group controller
     * @param dataDefController
     */
    GroupController(DataDefController dataDefController)
    {
        m_DataDefController = dataDefController;
        // The group sort controller and the locale are read once, at construction.
        m_GroupSortController = m_DataDefController.getGroupSortController();
        m_Locale = m_DataDefController.getLocale();
    }

    /**
     * Add a group to the report
     * @param index The position (0- based) in the collection of groups to add
     *              the new group. A value of less than 0 will cause the group
     *              to be appended at the end collection.
     * @param group The group to add. Cannot be null. 
     * @return The index of the newly added group. 
     * @throws ReportSDKException
     */
    public int add(int index, IGroup group) throws ReportSDKException
    {
        // The rights check runs before the null check, so a caller without create rights gets that
        // failure even when passing a null group.
        m_DataDefController.checkCreateReportRight();
        if (group == null) 
        {
            throw new NullPointerException();
        }
        
        // Validation can replace the group's options before the add. Date, time and datetime
        // fields get date options; other fields get generic options. The caller's group object can
        // therefore change.
        checkValidGroup(group);
        return realAddGroup(index, group);
    }
    
    // realAddGroup is used from many of the overloaded "add" functions.
    private int realAddGroup(int index, IGroup group) throws ReportSDKException {
        ReportDefController reportDefController = m_DataDefController.getReportDefController();
        int newIndex;
        
        // With a non-empty report definition, the add goes through the report definition
        // controller. Otherwise an AddGroupAction is performed directly on the data definition.
        if (!reportDefController.isReportDefEmpty()) {
            // Let the report definition controller add the group when the
            // report definition is not empty.
            newIndex = reportDefController.onDataDefAddGroup(index, group);
        }
        else {
            AddGroupAction action = new AddGroupAction();
            action.setController(m_DataDefController);
            action.setParam(index, group);
            m_DataDefController.perform(action, false);
            newIndex = action.getResult();
        }
        
        // The group sort is added after the group, at the index the add returned, so the sort
        // lines up with the group's final position.
        IField conditionField = group.getConditionField();
        if (m_GroupSortController.canSortOn(conditionField)) { 
            // Now that the new group is added to the report, add a group sort.
            ISort sort = m_DataDefController.getRecordSortController().findSort(conditionField);
            // An existing record sort on the same field supplies the direction. Without one, the
            // group sorts ascending.
            SortDirection direction = SortDirection.ascendingOrder;
            if (sort != null) {
                direction = sort.getDirection();
            }
            m_GroupSortController.addSort(newIndex, conditionField, direction, false);
        }
        
        return newIndex;
    }

    /**
     * Helper method that adds a group to the datadefinition.
     * It is assumed that the group has already been validated.
     * This is different from the add, which validates the group
     * before adding it.
     * @param index the position in the collection of groups to add the new group.
     *              A value of less than 0 will cause the group to be appended at the end
     *              of the collection.
     * @param group the group to add.
     * @return The index of the newly added group.
     */
    int addGroupInternal(int index, IGroup group) throws ReportSDKException
    {
        if (group == null) 
        {
            throw new IllegalArgumentException();
        }
        // A clone is inserted, never the caller's object.
        IGroup groupClone = (IGroup)group.clone(true);
        IField conditionField = groupClone.getConditionField();
        // A clone without a condition field is inserted as is, without the document lookup.
        if (conditionField != null)
        {
            // The condition field is replaced by the equal field already in the document. A field
            // not found in the document is rejected before anything is inserted.
            IField existingFieldReference
                = m_DataDefController.findEqualFieldInDocument(conditionField);
            if (existingFieldReference == null)
            {
                ReportSDKGroupException.throwReportSDKGroupException(
                                                                       -2147213301
                                                                       , SDKResourceManager.getString("Error_GroupConditionFieldNotFound", m_Locale)
                )
                ;
            }
            else
            {
                groupClone.setConditionField(existingFieldReference);
            }
        }
        Groups groups = m_DataDefController.m_DataDefinition.getGroups();
        return addGroupInternal(groups, index, groupClone);
    }

    private int addGroupInternal(Groups groups, int index, IGroup group)
    {
        int oldSize = groups.size();
        // Negative or past-the-end indexes append. With 3 groups, -1 or 7 becomes 3; an index
        // equal to the size is a normal append.
        if (index < 0 || index > oldSize)
        {
            index = oldSize;
        }
        groups.add(index, group);
        DataDefinition dataDefInternal = (DataDefinition)m_DataDefController.getDataDefinition();
        // Rebuilt after every insert because inserting shifts the position of every later group.
        dataDefInternal.rebuildSortCollection();
        dataDefInternal.adjustGroupIndex();
        return index;
    }

    /**
     * Determine if a groupe can be based on a give field. 
     * @param field the field
     * @return true if a group can be based on a field, false otherwise
     */
    public boolean canGroupOn(IField field)
    {
        return FieldHelper.canGroupOn(field);
    }

    private void checkGroupIndex(int groupIndex)
        throws ReportSDKException
    {
        IGroup group = null;
        // Negative indexes are not looked up. Any index for which no group is returned raises
        // Error_GroupNotFound.
        if(groupIndex > -1)
        {
            group = m_DataDefController.getDataDefinition().getGroups().getGroup(groupIndex);
        }
        
        if (group == null) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                                                                   -2147213308
                                                                   , SDKResourceManager.getString("Error_GroupNotFound", m_Locale)
            )
            ;
        }
    }

    private void checkValidGroup(IGroup group)
        throws ReportSDKException
    {
        // Checks run in a fixed order, and the first failure throws. The order is: condition field
        // present, groupable, options present, hierarchical settings, specified-value filters,
        // then date options.
        IField groupConditionField = group.getConditionField();
        if (groupConditionField == null) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                                                                   -2147213301
                                                                   , SDKResourceManager.getString("Error_NoConditionField", m_Locale)
            )
            ;
        }
        
        if (!canGroupOn(groupConditionField)) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                                                                   -2147213301
                                                                   , SDKResourceManager.getString("Error_InvalidGroupConditionField", m_Locale)
            )
            ;
        }
        
        IGroupOptions options = group.getOptions();
        if (options == null) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                                                                   -2147213301
                                                                   , SDKResourceManager.getString("Error_NullGroupOptions", m_Locale)
            )
            ;
        }
        
        IHierarchicalOptions hierarchicalOptions = options.getHierarchicalOptions();
        if (hierarchicalOptions != null) 
        {
            // Inclusive range: 0 and 5760 twips are both accepted.
            if (hierarchicalOptions.getGroupIndent() < 0 || hierarchicalOptions.getGroupIndent() > TWIPS_PER_INCH * 4) 
            {
                ReportSDKGroupException.throwReportSDKGroupException(
                                                                       -2147213301
                                                                       , SDKResourceManager.getString("Error_InvalidGroupIndentation", m_Locale)
                )
                ;
            }
            IField parentField = hierarchicalOptions.getParentIDField();
            // A hierarchical group needs a parent ID field whose value type is compatible with the
            // condition field's type.
            if (parentField == null || !FieldHelper.isValueTypeCompatible(parentField.getType(), groupConditionField.getType())) 
            {
                ReportSDKGroupException.throwReportSDKGroupException(
                                                                       -2147213301
                                                                       , SDKResourceManager.getString("Error_InvalidHierarchicalGroupParentField", m_Locale)
                )
                ;
            }
        }
        
        if (options instanceof ISpecifiedGroupOptions) 
        {
            ISpecifiedGroupOptions sgo = (ISpecifiedGroupOptions)options;
            Filters specFilters = sgo.getSpecifiedValueFilters();
            // Specified grouping needs at least one named-group filter; null and empty are
            // rejected alike.
            if (specFilters == null || specFilters.size() == 0) 
            {
                ReportSDKGroupException.throwReportSDKGroupException(
                                                                       -2147213301
                                                                       , SDKResourceManager.getString("Error_NoSpecifiedGroupNamedGroup", m_Locale)
                )
                ;
            }
        }
        
        FieldValueType groupConditionType = groupConditionField.getType();
        // For date, time and datetime fields, options that are not date options are replaced by
        // new DateGroupOptions. Only the condition formulas and hierarchical options are carried
        // over.
        if (FieldHelper.isDateTimeType(groupConditionType)) 
        {
            // IDateGroupOptions apply to date, time and datetime group
            // condition types
            if (!(options instanceof IDateGroupOptions))
            {
                IDateGroupOptions dateGroupOptions = new DateGroupOptions();
                if (groupConditionType == FieldValueType.timeField) 
                {
                    // Time fields are grouped by hour by default
                    dateGroupOptions.setDateCondition(DateCondition.hour);
                }
                dateGroupOptions.setConditionFormulas(options.getConditionFormulas());
                dateGroupOptions.setHierarchicalOptions(options.getHierarchicalOptions());
                group.setOptions(dateGroupOptions);
            }
            else
            {
                // Existing date options must fit the field type. Date fields accept condition
                // values 0-7, time fields 8-11, and datetime fields either range.
                DateCondition dateCondition = ((IDateGroupOptions)options).getDateCondition();
                if ((groupConditionType == FieldValueType.dateField && !isDateCondition(dateCondition) ) || 
                        (groupConditionType == FieldValueType.dateTimeField && !isDateTimeCondition(dateCondition)) ||
                        (groupConditionType == FieldValueType.timeField && !isTimeCondition(dateCondition)) )
                {
                    ReportSDKGroupException.throwReportSDKGroupException(
                            -2147213301
                            , SDKResourceManager.getString("Error_InvalidDateGroupOptionsDateCondition", m_Locale)
                    );
                }
            }
        }
        else 
            // Date and boolean options don't apply here, so replace them
            // with generic group options.
            if (options instanceof IDateGroupOptions || options instanceof IBooleanGroupOptions) 
            {
                // The replacement keeps only the condition formulas and hierarchical options;
                // nothing else from the old options is carried over.
                IGroupOptions genericOptions = new GroupOptions();
                genericOptions.setConditionFormulas(options.getConditionFormulas());
                genericOptions.setHierarchicalOptions(options.getHierarchicalOptions());
                group.setOptions(genericOptions);
            }
    }

    /**
     * Check to see if the dateCondition parameter is valid for a datetime
     * field. If it is, return true, else return false.
     */
    private boolean isDateTimeCondition(DateCondition dateCondition)
    {
        // Accepts the union of the date values (0-7) and the time values (8-11).
        if(dateCondition.value() == 7 ||
                dateCondition.value() == 6 ||
                dateCondition.value() == 5 ||
                dateCondition.value() == 4 ||
                dateCondition.value() == 3 ||
                dateCondition.value() == 2 ||
                dateCondition.value() == 1 ||
                dateCondition.value() == 0 ||
                dateCondition.value() == 11 || 
                dateCondition.value() == 10 || 
                dateCondition.value() == 9 || 
                dateCondition.value() == 8) 
            {
            return true;
        }
        else 
        {
            return false;
        }
    }

    /**
     * Check to see if the dateCondition parameter is valid for a date
     * field. If it is, return true, else return false.
     */
    private boolean isDateCondition(DateCondition dateCondition)
    {
        if( dateCondition.value() == 7 ||
                dateCondition.value() == 6 ||
                dateCondition.value() == 5 ||
                dateCondition.value() == 4 ||
                dateCondition.value() == 3 ||
                dateCondition.value() == 2 ||
                dateCondition.value() == 1 ||
                dateCondition.value() == 0) 
            {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Check to see if the dateCondition parameter is valid for a time
     * field. If it is, return true, else return false.
     */
    private boolean isTimeCondition(DateCondition dateCondition)
    {
        if (dateCondition.value() == 11 ||
                dateCondition.value() == 10 ||
                dateCondition.value() == 9 ||
                dateCondition.value() == 8) 
            {
            return true;
        } 
        else 
        {
            return false;
        }
    }

    /**
     * Find a particular group in the collection of groups
     * @param index the index at which the search start
     * @param conditionField the condition field
     * @return the index of the group whose condition field matches the
     *         specified field. Return -1 if no matched group is found.
     */
    int findGroup(int index, IField conditionField)
    {
        if (conditionField == null) 
        {
            return -1;
        }
        String fieldName = conditionField.getFormulaForm();
        return findGroup(index, fieldName);
    }
    
    // Finds the first group, starting at index, with a condition field whose formula name matches formulaForm.
    int findGroup(int index, String formulaForm) {
        // A null or empty name matches nothing.
        if (formulaForm == null || formulaForm.length() == 0) {
            return -1;
        }

        Groups groups = m_DataDefController.m_DataDefinition.getGroups();
        int groupCount = groups.size();
        // The search begins at index, so callers can resume after an earlier match. Names compare
        // case-insensitively.
        for (int i = index; i < groupCount; i++) {
            IGroup group = groups.getGroup(i);
            IField field = group.getConditionField();
            // Relies on every group from index onward having a condition field.
            String groupFieldFormulaName = field.getFormulaForm();
            if (formulaForm.equalsIgnoreCase(groupFieldFormulaName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first group whose condition field matches the field. The
     * search starts with the first group in the collection of groups. The
     * group index is zero based.
     * @param field
     * @return the group, or null if it is not found. 
     * @throws ReportSDKException
     */
    public IGroup findGroup(IField field) throws ReportSDKException
    {
        // Unlike the package-level findGroup, a null field here throws instead of returning -1.
        if (field == null) 
        {
            throw new NullPointerException();
        }
        int groupIndex = findGroup(0, field); 
        if (groupIndex < 0) 
        {
            return null;
        }
        else 
        {
            return getGroup(groupIndex);
        }
    }

    /**
     * Get a group from the collection of groups
     * @param index 
     * @return the object at the nth location in the collection 
     */
    IGroup getGroup(int index)
    {
        Groups groups = m_DataDefController.m_DataDefinition.getGroups();
        IGroup group = groups.getGroup(index);
        return group;
    }

    private int getGroupIndex(IGroup group)
        throws ReportSDKException
    {
        int index = m_DataDefController.getDataDefinition().getGroups().findIndexOf(group);
        if (index < 0) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                                                                   -2147213301
                                                                   , SDKResourceManager.getString("Error_GroupNotFound", m_Locale)
            )
            ;
        }
        return index;
    }

    /**
     * Modifies a group in the collection of groups. Providing that the group
     * already belongs to the collection of groups, and it is valid, then its
     * properties are modified.
     * @param index the index of the group in the collection of groups.
     * @param newGroup the modified version of the existing group.
     * @throws ReportSDKException
     */
    public void modify(int index, IGroup newGroup) throws ReportSDKException
    {
        m_DataDefController.checkModifyReportRight();
        checkGroupIndex(index);
        modifyGroup(index, newGroup);
    }

    /**
     * Modifies a group in the collection of groups. Providing that the group
     * already belongs to the collection of groups, and it is valid, then its
     * properties are modified.
     * @param group the object to be modified.
     * @param newGroup The modified version of the an existing group. 
     * @throws ReportSDKException
     */
    public void modify(IGroup group, IGroup newGroup) throws ReportSDKException
    {
        m_DataDefController.checkModifyReportRight();
        int index = getGroupIndex(group);
        if (index > -1) 
        {
            modifyGroup(index, newGroup);
        }
    }

    private void modifyGroup(int index, IGroup modifiedGroup)
        throws ReportSDKException
    {
        IGroup currentGroup = getGroup(index);
        if (currentGroup == null) 
        {
            throw new IllegalArgumentException();
        }
        
        // A group with the same content as the current one makes this call a no-op: no validation,
        // notification or action.
        if (CloneUtil.equalContent(currentGroup, modifiedGroup)) 
        {
            return ;
        }
        
        // Validation can rewrite modifiedGroup's options before dependants are notified.
        this.checkValidGroup(modifiedGroup);
        // Notify the data definition controller of the group change.
        m_DataDefController.onGroupChanged(currentGroup, modifiedGroup);
        ModifyGroupAction action = new ModifyGroupAction();
        action.setController(m_DataDefController);
        action.setParam(index, modifiedGroup);
        m_DataDefController.perform(action, false);
    }

    /**
     * Helper method that modifies a group in the datadefinition.
     * It is assumed that the group has already been validated.
     * This is different from the modify, which validates the group
     * before modifying it.
     * @param oldIndex  the OLD index of the group to modify
     * @param group the new group object.
     * @throws ReportSDKException
     */
    void modifyGroupInternal(int oldIndex, IGroup group)
        throws ReportSDKException
    {
        Groups groups = m_DataDefController.m_DataDefinition.getGroups();
        if (oldIndex < 0 || oldIndex >= groups.size()) 
        {
            throw new IllegalArgumentException();
        }
        // The existing object is updated in place by copying into it, so the group keeps its
        // identity in the collection.
        IGroup oldGroup = (IGroup)groups.get(oldIndex);
        ReportDefController reportDefController = m_DataDefController.getReportDefController();
        // The report definition is updated before the copy, while oldGroup still holds the
        // previous values.
        if (!reportDefController.isReportDefEmpty()) 
        {
            reportDefController.updateReportDefOnGroupChange(oldGroup, group);
        }
        group.copyTo(oldGroup, true);
        // make sure the condition field of this group belongs to the
        // document
        IField field = m_DataDefController.findEqualFieldInDocument(oldGroup.getConditionField());
        // The copied condition field is replaced by the document's equal field. If there is none,
        // the throw comes after the copy, so oldGroup already holds the new content.
        if (field == null) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                                                                   -2147213301
                                                                   , SDKResourceManager.getString("Error_GroupConditionFieldNotFound", m_Locale)
            )
            ;
        }
        oldGroup.setConditionField(field);
    }

    /**
     * Move a group in the collection of groups to a new location in the
     * collection of groups.
     * @param fromIndex the 0-based index in to collection of groups.
     * @param toIndex the index in to collection of groups to move the group to.
     * @throws ReportSDKException
     */
    public void move(int fromIndex, int toIndex) throws ReportSDKException
    {
        m_DataDefController.checkModifyReportRight();
        checkGroupIndex(fromIndex);
        moveGroup(fromIndex, toIndex);
    }

    /**
     * Move a group in the collection of groups to a new location in the
     * collection of groups.
     * @param group the group to be moved
     * @param toIndex the 0-based index in to collection of groups to move the
     *            group to.
     * @throws ReportSDKException
     */
    public void move(IGroup group, int toIndex) throws ReportSDKException
    {
        m_DataDefController.checkModifyReportRight();
        int index = getGroupIndex(group);
        if (index > -1) 
        {
            moveGroup(index, toIndex);
        }
    }

    private void moveGroup(int fromIndex, int toIndex)
        throws ReportSDKException
    {
        moveGroup(fromIndex, toIndex, true);
    }
    
    private void moveGroup(final int fromIndex, final int in_toIndex, final boolean adjustSorts)
    throws ReportSDKException {
        ReportDefController reportDefController = m_DataDefController.getReportDefController();
        int groupCount = m_DataDefController.m_DataDefinition.getGroups().size();
        
        int toIndex = in_toIndex;
        // Out-of-range targets move to the last position. With 4 groups, 9 or -1 becomes 3; the
        // group being moved is already counted in the size.
        if (toIndex < 0 || toIndex >= groupCount) {
            // append as the last element
            toIndex = groupCount - 1;
        }

        if (fromIndex == toIndex) { // do nothing if to index is same as from
            // index
            return;
        }
        
        if (!reportDefController.isReportDefEmpty()) {
            // Let the report definition controller move the group when the
            // report definition is not empty.
            reportDefController.onDataDefMoveGroup(fromIndex, toIndex);
        }
        else {
            MoveGroupAction action = new MoveGroupAction();
            action.setController(m_DataDefController);
            action.setParam(fromIndex, toIndex);
            m_DataDefController.perform(action, false);
        }
        
        // The group sort is moved after the group in both branches, keeping sort positions matched
        // to group positions.
        m_GroupSortController.moveSort(fromIndex, toIndex);
    }

    /**
     * Helper method that moves a group from the datadefinition
     * @param oldIndex
     * @param newIndex
     * @return the new index.
     */
    int moveGroupInternal(int oldIndex, int newIndex)
    {
        Groups groups = m_DataDefController.m_DataDefinition.getGroups();
        // After the removal the list is one shorter. newIndex is applied to the shortened list,
        // and an out-of-range value appends.
        IGroup group = (IGroup)groups.get(oldIndex);
        groups.remove(oldIndex);
        return addGroupInternal(groups, newIndex, group);
    }

    /**
     * Remove a group from the collection of groups.
     * @param index the 0-based index of the group to be removed.
     * @throws ReportSDKException
     */
    public void remove(int index) throws ReportSDKException
    {
        m_DataDefController.checkModifyReportRight();
        checkGroupIndex(index);
        removeGroup(index);
    }

    /**
     * Remove a group from the collection of groups.
     * @param group the group to be removed.
     * @throws ReportSDKException
     */
    public void remove(IGroup group) throws ReportSDKException
    {
        m_DataDefController.checkModifyReportRight();
        int index = getGroupIndex(group);
        if (index > -1) 
        {
            removeGroup(index);
        }
    }
    
    void removeGroup(int index)
    throws ReportSDKException {
        ReportDefController reportDefController = m_DataDefController.getReportDefController();

        // Notify charts of a group going away while the group still exists
        if (!reportDefController.isReportDefEmpty()) {
            reportDefController.updateGroupChartsOnRemoveGroup(index);
        }        
        
        // Filters and running totals are cleaned up before the group goes, because
        // removeGroupDependencies reads the group at this index.
        removeGroupDependencies(index);
        
        // Perform normal remove of group.
        if (!reportDefController.isReportDefEmpty()) {
            reportDefController.onDataDefRemoveGroup(index);
        }
        else {
            // The report definition is empty: remove the group sort and
            // the group directly.
            m_GroupSortController.removeSort(index);
            RemoveGroupAction action = new RemoveGroupAction();
            action.setController(m_DataDefController);
            action.setParam(index);
            m_DataDefController.perform(action, false);
        }
    }

    /**
     * Remove the group filters based on the condition field of the group
     * that is to be removed, and update the running total fields that
     * depend on the group.
     * @param groupIndexToBeRemoved the index of the group that is to be removed
     * @throws ReportSDKException
     */
    void removeGroupDependencies(int groupIndexToBeRemoved)
        throws ReportSDKException
    {
        // The index must still refer to the group being removed when this runs.
        IGroup groupObject
            = m_DataDefController.getGroupController().getGroup(groupIndexToBeRemoved);
        IField field = groupObject.getConditionField();
        // there may be more than one filter for one group filter field
        // remove them all
        int index = m_DataDefController.getFilterController(FilterType.group).findFilterItem(FilterType.group, 0, field);
        // After a match is removed, the next search starts at the same index, because later
        // filters have shifted down by one.
        while (index >= 0) 
        {
            m_DataDefController.getGroupFilterController().removeFilterItem(FilterType.group, index, true);
            index = m_DataDefController.getFilterController(FilterType.group).findFilterItem(FilterType.group, index, field);
        }
        m_DataDefController.getRunningTotalFieldController().updateRunningTotalOnRemovingGroup(
                                                                                                 groupObject);
    }
    
    /**
     * Helper Method that removes a group in the datadefinition.
     * @param index index of the group to be removed.
     */
    void removeGroupInternal(final int index)
    {
        Groups groups = m_DataDefController.m_DataDefinition.getGroups();
        ((Group)groups.get(index)).setGroupIndex(-1);
        // The group index was set to -1 before removal, so the detached object no longer claims a
        // position.
        groups.remove(index);
        DataDefinition dataDefInternal = (DataDefinition)m_DataDefController.getDataDefinition();
        dataDefInternal.rebuildSortCollection();
        dataDefInternal.adjustGroupIndex();
    }

    /**
     * Add a group to the report.
     * @param index the group index to where the group will be inserted in the
     *            group tree. A value of less than 0 will cause the group to be
     *            appended at the end of the tree.
     * @param groupByFieldName the field name on which the group is grouping.
     * @param dateCondition the date condition; not applied by this overload.
     * @return the group index to where the group was inserted. 
     * @throws ReportSDKException
     */
    public int add(int index, String groupByFieldName,  DateCondition dateCondition) 
    throws ReportSDKException
    {
        m_DataDefController.checkCreateReportRight();
        IField groupByField = m_DataDefController.findFieldInDocument(groupByFieldName);
        if (groupByField == null) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                    -2147213310
                    , SDKResourceManager.getString("Error_FieldNotFound", m_Locale));
        }
        
        if (!canGroupOn(groupByField)) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                    -2147213301,
                    SDKResourceManager.getString("Error_InvalidGroupConditionField", m_Locale));
        }

        // This path does not call checkValidGroup; only the field lookup and canGroupOn checks
        // above apply. The group keeps default options.
        IGroup group = new Group();
        group.setConditionField(groupByField);

        return realAddGroup(index, group);
    }

    /**
     * Add a group to the report.
     * @param index the group index to where the group will be inserted in the
     *            group tree. A value of less than 0 will cause the group to be
     *            appended at the end of the tree.
     * @param groupByFieldName the field name on which the group is grouping.
     * @param booleanCondition the boolean condition; not applied by this overload.
     * @return the group index to where the group was inserted. 
     * @throws ReportSDKException
     */
    public int add(int index, String groupByFieldName, BooleanCondition booleanCondition) 
        throws ReportSDKException
    {
        m_DataDefController.checkCreateReportRight();
        IField groupByField = m_DataDefController.findFieldInDocument(groupByFieldName);
        if (groupByField == null) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                    -2147213310
                    , SDKResourceManager.getString("Error_FieldNotFound", m_Locale));
        }
        
        if (!canGroupOn(groupByField)) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                    -2147213301,
                    SDKResourceManager.getString("Error_InvalidGroupConditionField", m_Locale));
        }

        // The booleanCondition argument is not applied; the group keeps default options and is not
        // passed through checkValidGroup.
        IGroup group = new Group();
        group.setConditionField(groupByField);

        return realAddGroup(index, group);
    }
    
    /**
     * Add a group to the report.
     * @param index the group index to where the group will be inserted in the
     *            group tree. A value of less than 0 will cause the group to be
     *            appended at the end of the tree.
     * @param fieldName the field name on which the group is grouping.
     * @param direction The sorting direction of the group; not applied by
     *        this overload.
     * @param dateCondition the date condition for grouping. This parameter is
     *            ignored if the group field is not a date or time field. Optional;
     *            default value is null for all condition types.
     * @return the group index to where the group was inserted. 
     * @throws ReportSDKException
     */
    public int add(  int index
                  , String fieldName
                  , SortDirection direction
                  , DateCondition dateCondition
                     )
        throws ReportSDKException
    {
        m_DataDefController.checkCreateReportRight();
        IField groupByField = m_DataDefController.findFieldInDocument(fieldName);
        if (groupByField == null) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                                                                   -2147213310
                                                                   , SDKResourceManager.getString("Error_FieldNotFound", m_Locale)
            )
            ;
        }
        
        if (!canGroupOn(groupByField)) 
        {
            ReportSDKGroupException.throwReportSDKGroupException(
                                                                   -2147213301
                                                                   , SDKResourceManager.getString("Error_InvalidGroupConditionField", m_Locale)
            )
            ;
        }
        
        IGroup group = new Group();
        group.setConditionField(groupByField);
        
        // A date condition is applied only to date, time and datetime fields. For other fields, or
        // when it is null, the group keeps default options.
        if (dateCondition != null && FieldHelper.isDateTimeType(groupByField.getType())) 
        {
            IDateGroupOptions options = new DateGroupOptions();
            options.setDateCondition(dateCondition);
            group.setOptions(options);
        }
                
        // direction is not used here; the group sort direction comes from realAddGroup.
        return realAddGroup(index, group);
    }

    /**
     * Add a group to the report.
     * @param index the group index to where the group will be inserted in the
     *            group tree. A value of less than 0 will cause the group to be
     *            appended at the end of the tree.
     * @param groupByFieldName the field name on which the group is grouping.
     * @return the group index to where the group was inserted. 
     * @throws ReportSDKException
     */
    public int add(int index, String groupByFieldName) throws ReportSDKException
    {
        // The cast picks the DateCondition overload. A bare null would be ambiguous with the
        // BooleanCondition and SortDirection overloads.
        return add(index,
                          groupByFieldName,
                (DateCondition)null); 
    }

    /**
     * Add a group to the report.
     * @param index the group index to where the group will be inserted in the
     *            group tree. A value of less than 0 will cause the group to be
     *            appended at the end of the tree.
     * @param groupByFieldName the field name on which the group is grouping.
     * @param direction The sorting direction of the group; not applied by
     *        this overload.
     * @return the group index to where the group was inserted. 
     * @throws ReportSDKException
     */
    public int add(int index
                  , String groupByFieldName
                  , SortDirection direction
                     )
        throws ReportSDKException
    {
        // Passing null for dateCondition leaves the group with default options.
        return add(index,
                          groupByFieldName,
                          direction,
                          null);
    }
}
