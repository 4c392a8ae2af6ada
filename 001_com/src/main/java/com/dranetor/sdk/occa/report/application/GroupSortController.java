package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ITopNSort;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.lib.IGroupSortController;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKSortException;

import java.util.Locale;

/**
 * Controller for the sort on each group; sort index and group index are the same, because each
 * group owns exactly one sort.
 */
public class GroupSortController implements IGroupSortController
{
    private DataDefController dataDefController = null;
    private Locale locale = null;

    GroupSortController(DataDefController parentController)
    {
        this.dataDefController = parentController;
        this.locale = dataDefController.getLocale();
    }

    /**
     * { OCX } { SpecialInfo: bool canSortOn(IField field)}
     *
     * { VBHelpText:
     * Returns whether a sort may be defined on a field, either as a group sort
     * or as a TopN sort. }
     */
    public boolean canSortOn(com.dranetor.sdk.occa.report.data.IField field)
    {
        // A field that can be grouped on can be sorted on, and the TopN check is used only as a
        // fallback.
        boolean canSort = GroupController.canGroupOn(field);
        
        if (!canSort)
        {
            canSort = canTopNSortOn(field);
        }
        
        return canSort;
    }

    /**
     * { OCX } { SpecialInfo: Boolean CanTopNSortOn(IField field)}
     *
     * { VBHelpText:
     * Returns whether a TopN or BottomN sort may be defined on an object. }
     */
    public boolean canTopNSortOn(com.dranetor.sdk.occa.report.data.IField field)
    {
        boolean bCanSort = false;
        
        if (field == null)
        {
        	return bCanSort;
        }
        
        // A summary field qualifies for TopN only when it is tied to a group, so an ungrouped
        // summary returns false.
        if (field instanceof ISummaryField)
        {
            if (((ISummaryField)field).getGroup() != null)
            {
                bCanSort = true;
            }
        }
        return bCanSort;
    }

    int indexOfSortField(int skipCount, IField field)
    {
        return indexOfSortOrConditionField(skipCount, field, false);
    }

    /**
     * Starts scanning at skipCount, so callers can find later matches. Sort fields are compared by
     * formula form, ignoring case. Returns -1 when the field is null or nothing matches.
     */
    int indexOfSortOrConditionField(int skipCount, IField field, boolean fLookupConditionFields)
    {
        if (field == null)
        {
            return -1;
        }
        Groups groups = dataDefController.dataDefinition.getGroups();
        String formulaForm = field.getFormulaForm();
        int count = groups.size();
        for (int i = skipCount; i < count; i++)
        {
            IGroup group = groups.getGroup(i);
            ISort sort = group.getSort();
            IField sortField = sort.getSortField();
            // A group without a sort field is skipped and does not end the search.
            if (sortField == null)
            {
                continue;
            }
            String sortFormulaForm = sortField.getFormulaForm();
            if (formulaForm.equalsIgnoreCase(sortFormulaForm))
            {
                return i;
            }
        }
        // a summary field may also be found through the condition field of its group
        if (fLookupConditionFields == true && (field instanceof ISummaryField))
        {
            IGroup group = ((ISummaryField) field).getGroup();
            if (group != null)
            {
                IField conditionField = group.getConditionField();
                if (conditionField != null)
                {
                    return indexOfConditionField(skipCount, conditionField);
                }
            }
        }
        return -1;
    }

    int indexOfConditionField(int skipCount, IField conditionField)
    {
        if (conditionField == null)
        {
            return -1;
        }
        
        Groups groups = dataDefController.dataDefinition.getGroups();
        String conditionFieldFormulaForm = conditionField.getFormulaForm();
        int count = groups.size();
        for (int i = skipCount; i < count; i++)
        {
            IGroup group = groups.getGroup(i);
            IField field = group.getConditionField();
            if (field == null)
            {
                continue;
            }
            // Unlike the sort-field lookup, condition fields are matched with case-sensitive
            // comparison.
            if (field.getFormulaForm().compareTo(conditionFieldFormulaForm) == 0)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * { OCX } { SpecialInfo: ISort FindSort(IField field)}
     *
     * { VBHelpText:
     * Returns the Sort object defined on a field; if no Sort is defined, it returns
     * null. }
     */
    public ISort findSort(IField field) throws ReportSDKException
    {
        if (field == null)
        {
        	throw new NullPointerException();
        }
        
        ISort aSort = null;
        // Only the first group whose sort field matches is used, so a field sorted in several
        // groups yields the lowest index.
        int index = indexOfSortField(0, field);
        if (index >= 0)
        {
            aSort = getSortOfGroup(index);
        }
        return aSort;
    }

    ISort getSortOfGroup(int groupIndex)
    {
        IGroup group = 
                dataDefController.dataDefinition.getGroups().getGroup(groupIndex);
        return group.getSort();
    }

    private int indexOfSort(ISort sort) throws ReportSDKException
    {
        // The index in the sorts collection is used as a group index by the callers, which relies
        // on the two lists being kept in step.
        int idx = dataDefController.getDataDefinition().getSorts().findIndexOf(sort);
        if (idx < 0)
        {
            ReportSDKSortException.throwReportSDKSortException(
                    -2147213309, 
                    SDKResourceManager.getString("Error_SortNotFound", locale));
        }
        return idx;
    }

    /**
     * { OCX } { SpecialInfo: void Modify(int sortIndex, ISort sort)}
     *
     * { VBHelpText:
     * Changes the settings of an object's sort or sort-on-condition according to the
     * settings of a given Sort object. If there is no entry for the Sort, it throws an
     * exception. }
     */
    public void modify(int groupIndex, ISort sort) throws ReportSDKException
    {
        // The editable check runs before the existence check, so a read-only document fails first
        // whatever the index.
        dataDefController.checkDesignRights();
        
        checkSortExists(groupIndex); //will throw an exception if sort not defined on this group
        
        setSortOnGroup(groupIndex, sort);
    }

    /**
     * { OCX } { SpecialInfo: void Modify(ISort sort, ISort newSort)}
     *
     * { VBHelpText:
     * Modifies the settings of an object's Sort object according to the settings of a
     * new Sort. }
     */
    @Override
    public void modify(ISort oldSort, ISort newSort) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        
        int index = indexOfSort(oldSort);
        if (index > -1)
        {
            setSortOnGroup(index, newSort);
        }
    }

    private void setSortOnGroup(int sortIndex, ISort newSort) throws ReportSDKException
    {
        ISort aNewSort = newSort;
        
        // A TopN-capable field always gets a TopN sort. A plain sort passed in is rebuilt keeping
        // only its direction and field.
        if (canTopNSortOn(newSort.getSortField()))
        {
            if (!(newSort instanceof ITopNSort)) //a plain sort is converted when a TopN sort is needed
            {
            	aNewSort = new TopNSort();
                aNewSort.setDirection(newSort.getDirection());
                aNewSort.setSortField(newSort.getSortField());
            }
        }
        // A deep clone of the group is changed and handed to the group controller, so the stored
        // group is never edited in place.
        IGroup g = (IGroup) (dataDefController.getDataDefinition().getGroups().getGroup(
                sortIndex).clone(true));
        g.setSort(aNewSort);
        dataDefController.getGroupController().modify(sortIndex, g);
    }

    void resetSortOnGroup(int sortIndex) throws ReportSDKException
    {
        IDataDefinition dataDefinition = dataDefController.getDataDefinition();
        
        // An out-of-range index is ignored here, whereas checkSortExists throws for the same case.
        if (sortIndex < 0 || sortIndex >= dataDefinition.getGroups().size())
        {	
        	//if we don't have this group, just simply return
            return;
        }
        
        ISort newSort = new Sort();
        IGroup group = dataDefController.dataDefinition.getGroups().getGroup(sortIndex);
        // The reset sort uses the group's own condition field.
        newSort.setSortField(group.getConditionField());
        //default direction is no sort for specified grouping, otherwise ascending
        if (group.getOptions() instanceof ISpecifiedGroupOptions)
        {
            newSort.setDirection(SortDirection.noSort);
        }
        else
        {
            newSort.setDirection(SortDirection.ascendingOrder);
        }
        setSortOnGroup(sortIndex, newSort);
    }

    private void checkSortExists(int sortIndex) throws ReportSDKException
    {
        ISort sort = null;
        Groups groups = dataDefController.getDataDefinition().getGroups();
        int count = groups.size();
        // An out-of-range index and a group with a null sort produce the same sort-not-found
        // error.
        if (sortIndex > -1 && sortIndex < count)
        {
            IGroup group = groups.getGroup(sortIndex);
            sort = group.getSort();
        }
        if (sort == null)
        {
            ReportSDKSortException.throwReportSDKSortException(
                    -2147213308, 
                    SDKResourceManager.getString("Error_SortNotFound", locale)); // sort not found
        }
    }

    /**
     * { OCX } { SpecialInfo: void ModifySortDirection(int sortIndex, SortDirection direction)}
     *
     * { VBHelpText:
     * Changes only the sorting direction of the specified Sort object. }
     */
    public void modifySortDirection(int sortIndex, SortDirection direction)
            throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        
        // A negative index is rejected here with IllegalArgumentException, before checkSortExists
        // could report it as sort-not-found.
        if (direction == null || sortIndex < 0)
        {
        	throw new IllegalArgumentException();
        }
        
        checkSortExists(sortIndex);
        setSortDirectionOnGroup(sortIndex, getSortOfGroup(sortIndex), direction);
    }

    /**
     * { OCX } { SpecialInfo: void ModifySortDirection(ISort sort, SortDirection direction)}
     *
     * { VBHelpText:
     * Changes only the sorting direction of a Sort object. }
     */
    public void modifySortDirection(ISort sort, SortDirection direction) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        
        if (direction == null || sort == null)
        {
        	throw new IllegalArgumentException();
        }

        int sortIndex = indexOfSort(sort);
        setSortDirectionOnGroup(sortIndex, sort, direction);
    }

    private void setSortDirectionOnGroup(int sortIndex, ISort sort, SortDirection direction) 
        throws ReportSDKException
    { 
        // Directions are compared by reference, so an unchanged direction skips the clone and the
        // group update.
        if (sort.getDirection() == direction)
        {
        	//if the two are the same, leave
            return;
        }
        
        // The sort passed in is cloned so the caller's object is left unchanged.
        ISort newSort = (ISort) sort.clone(true);
        newSort.setDirection(direction);
        setSortOnGroup(sortIndex, newSort);
    } 
}
