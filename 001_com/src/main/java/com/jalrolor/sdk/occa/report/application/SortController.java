package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.ITopNSort;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.data.Sorts;
import com.jalrolor.sdk.occa.report.data.TopNSort;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKSortException;

import java.util.Locale;

public class SortController
{
	private DataDefController dataDefController  = null;
	private Locale			  locale			= null;
	
	/**
	 * The locale is read once here and used for every error message afterwards.
	 */
	SortController(DataDefController controller)
	{
		dataDefController = controller;
		locale = dataDefController.getLocale();
	}
	
	/*
	 * Adds the specified sort to the DataDefinition. If a group sort on the same field already exists,
	 * that group sort is modified instead; otherwise the sort is added to the record sorts.
	 * 
	 * @param index  The position of the sort among all sorts; the record sort position is index minus
	 * the number of group sorts.
	 * @returns the index in the collection at which the sort is added.
	 * 
	 * @throws ReportSDKSortException -2147213305 if a sort on the field already exits, -2147213300 if the sort cannot be 
	 * applied on the field.
	 */
	public int add(int index, ISort sort) throws ReportSDKException
	{
        // add requires only an open document, while modify, move and remove require
        // checkDesignRights.
        dataDefController.checkEditRights();
        validateSort(sort);
        IField sortField = sort.getSortField();
        // A plain sort on a field that allows top-N is swapped for a TopNSort with the same field
        // and direction. The caller's object is then not the one stored. validateSort has already
        // run on the original plain sort.
        if ((!(sort instanceof ITopNSort)) && canTopNSortOn(sortField))
        {
            TopNSort topNSort = new TopNSort();
            topNSort.setDirection(sort.getDirection());
            topNSort.setSortField(sortField);
            sort = topNSort;
        }

        // This check runs before the group or record path is chosen. It rejects a second sort on
        // an already sorted field when the new one would land on the same side as the existing
        // one.
        if (!isValidPosition(index, sortField))
        {
            ReportSDKSortException.throwReportSDKSortException(-2147213305, 
            	SDKResourceManager.getString("Error_SortExisting", locale));
        }
        IDataDefinition dataDefinition = dataDefController.getDataDefinition();
        int groupSortsSize = dataDefinition.getGroupSorts().size();

        // if the sort is already added then modify it.
        int sortIndex = dataDefController.getGroupSortController().findSortIndexWithGroup(0, sortField, true);
        // An existing group sort on the field is replaced when the new sort is top-N, when the
        // field is not date/time, or when the index falls in the group range. The returned value
        // is that group sort's index, not the requested one.
        if (sortIndex >= 0 && (sort instanceof ITopNSort || (!FieldHelper.isDateTimeType(sortField.getType())) 
        	|| (index >=0 && index<groupSortsSize)))
        {
            dataDefController.getGroupSortController().modify(sortIndex, sort);
            return sortIndex;
        }
        else
        {
            // adjust index if neccesary
            int adjIndex = index - groupSortsSize;
            if (adjIndex < 0 && adjIndex > dataDefinition.getRecordSorts().size())
                adjIndex = dataDefinition.getRecordSorts().size();
            // The record position is the overall index minus the group sort count. For example,
            // index 5 with 2 group sorts gives record position 3.
            return dataDefController.getRecordSortController().add(adjIndex, sort);
        }

    }

	/**
	 * Determine if given field can be sorted.
	 * @param field
	 * @return true if given field can be sorted
	 */
    public boolean canSortOn(IField field) 
    {
		return dataDefController.getGroupSortController().canSortOn(field);
    }
    
	/**
	 * Determine if given field can be top-N sorted.
	 * @param field
	 * @return true if given field can be top-N sorted
	 */
    public boolean canTopNSortOn(IField field) 
    {
        return dataDefController.getGroupSortController().canTopNSortOn(field);    
    }

    /**
     * Each failure throws -2147213300 with its own message. A top-N sort needs a field that allows
     * top-N, N of at least 0, and a percentage between 0 and 100 inclusive. A plain sort needs
     * canSortOn.
     */
    private void validateSort(ISort sort) throws ReportSDKException
    {
        ITopNSort topNSort = null;
        IField field = sort.getSortField();
        if (sort instanceof ITopNSort)
        {
            topNSort = (ITopNSort) sort;
            if (!canTopNSortOn(field))
            {
                ReportSDKSortException.throwReportSDKSortException(-2147213300, 
                	SDKResourceManager.getString("Error_InvalidTopNSortfield", locale));
            }
            if (topNSort.getNIndividualGroups() < 0)
            {
                ReportSDKSortException.throwReportSDKSortException(-2147213300, 
                	SDKResourceManager.getString("Error_InvalidSortNIndividualGroups", locale));
            }
            if (topNSort.getPercentageValue() < 0.0 || topNSort.getPercentageValue() > 100.0)
            {
                ReportSDKSortException.throwReportSDKSortException(-2147213300, 
                	SDKResourceManager.getString("Error_InvalidSortPercentageValue", locale));
            }
        }
        else if (!canSortOn(field))
        {
            ReportSDKSortException.throwReportSDKSortException(-2147213300, 
            	SDKResourceManager.getString("Error_CannotSort", locale));
        }

        // This applies to both top-N and plain sorts. A summary field with no group cannot be
        // sorted.
        if (field instanceof ISummaryField)
        {
            ISummaryField summaryField = (ISummaryField) field;
            if (summaryField.getGroup() == null)
            {
                ReportSDKSortException.throwReportSDKSortException(-2147213300, 
                	SDKResourceManager.getString("Error_CannotSort", locale));
            }
        }

        // directions 4 to 7 are only valid on top-N sorts
        switch (sort.getDirection().value())
        {
        case 0:
        case 1:
        {
            break;
        }
        case 4:
        case 5:
        case 6:
        case 7:
        {
            if (topNSort == null)
            {
            	ReportSDKSortException.throwReportSDKSortException(-2147213300, 
            		SDKResourceManager.getString("Error_InvalidSortDirection", locale));
            }
            break;
        }
        // Any other direction value is rejected, including 2 and 3.
        default:
        {
        	ReportSDKSortException.throwReportSDKSortException(-2147213300, 
        		SDKResourceManager.getString("Error_InvalidSortDirection", locale));
        }
        }

    }

    /**
     *  This function determines if the specified index is valid to add a sort on the field.
     *  
     *  If the field is not sorted yet, the index is valid.
     *  If the field is already sorted and is a date/time field, the index is invalid.
     *  Otherwise the index is invalid if it falls on the same side (grouped or non-grouped)
     *  as the existing sort on the field.
     *          
     * @param index
     * @param field
     * @return valid or invalid
     */
    boolean isValidPosition(int index, IField field)
    {
        // Example with 2 groups: if the field is already sorted at 0, index 1 is rejected and
        // index 4 is accepted. If it is sorted at 3, index -1 is rejected, because a negative
        // index counts as the record side.
        int sortIndex = indexOfField(0, field);
        if (sortIndex < 0)
        {
            return true;
        }
        if (FieldHelper.isDateTimeType(field.getType()))
        {
        	return false;
        }
        
        int groupCount = dataDefController.getDataDefinition().getGroups().size();
        if (sortIndex < groupCount && index >= 0 && index < groupCount)
        {
            return false;
        }
        
        if (sortIndex >= groupCount && (index < 0 || index >= groupCount))
        {
            return false;
        }
        return true;
    }

    /**
     * Formula forms are compared ignoring case, so distinct field objects with the same formula
     * text match. The first match at or after startIndex wins, and a null field gives -1.
     */
    int indexOfField(int startIndex, IField field)
    {
        if (field == null)
        {
            return -1;
        }
        // loop through all sorts looking for the given field
        Sorts sorts = dataDefController.dataDefinition.getSorts();
        String fieldSql = field.getFormulaForm();
        for (int i = startIndex, len = sorts.size(); i < len; i++)
        {
            if (fieldSql.equalsIgnoreCase(sorts.getSort(i).getSortField().getFormulaForm()))
            {
                return i;
            }
        }
        return -1;
    }

    /*
     * Find the sort on the specified sort field.
     * 
     * @param field 
     * 
     * @return sort or null if not found
     */
    public ISort findSort(IField field) throws ReportSDKException
    {
        // Unlike indexOfField, which returns -1 for null, this rejects a null field outright.
        if (field == null)
        {
            throw new NullPointerException();
        }
        
        int i = indexOfField(0, field);
        if (i < 0)
        {
            return null;
        }
        
        return getSortAt(i);
    }

    ISort getSortAt(int index)
    {
        return dataDefController.dataDefinition.getSorts().getSort(index);    
    }
    
    /**
     * A sort that is not found is reported here, so callers do not see -1 from this method unless
     * the throw helper returns.
     */
    private int indexOfSort(ISort sort) throws ReportSDKException
    {
        IDataDefinition dataDefinition = dataDefController.getDataDefinition();
        int i = dataDefinition.getSorts().findIndexOf(sort);
        if (i < 0)
        {
        	ReportSDKSortException.throwReportSDKSortException(-2147213309, 
        		SDKResourceManager.getString("Error_SortNotFound", locale));
        }
        return i;
    }
    
    /*
     * Replaces the Sort at a specific position. 
     * @param index Specifies the index number of the Sort to replace. A ReportSDKSortException is thrown if index is less than 0 or greater than Size-1. Indexes start at 0.
     * @param sort Specifies the Sort object to place in the Sorts collection.
     */
    public void modify(int index, ISort sort) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        checkIndex(index);
        replaceSort(index, sort);
    }

    public void modify(ISort oldSort, ISort newSort) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
    	int ix = indexOfSort(oldSort);
    	if (ix > -1)
    	{
    		replaceSort(ix, newSort);
    	}
    }
    
    private void replaceSort(int index, ISort sort) throws ReportSDKException
    {
        // Replacing an empty slot is refused before any validation of the new sort.
        ISort currSort = getSortAt(index);
        if (currSort == null)
        {
            throw new IllegalArgumentException();
        }
        setSortAt(index, sort);
    }

    /**
     * The sort is validated before routing, so every replacement path gets the same checks. Slots
     * below the group sort count go to the group controller. The rest go to the record controller;
     * for example, index 4 with 3 group sorts becomes record 1.
     */
    private void setSortAt(int index, ISort sort) throws ReportSDKException
    {
        validateSort(sort);
        // indexes below the group sort count are group sorts, the rest are record sorts
        
        int groupSortsSize = dataDefController.getDataDefinition().getGroupSorts().size();
        if (index >= 0 && index < groupSortsSize)
        {
            dataDefController.getGroupSortController().modify(index, sort);
        }
        else
        {
            dataDefController.getRecordSortController().modify(index- groupSortsSize, sort);
        }
    }

	/**
	 * Move the sort at specified index to the new index specified. 
	 * @param oldIndex The sort to move
	 * @param newIndex The position to move the sort to
	 * @throws ReportSDKException
	 */
    public void move(int oldIndex, int newIndex) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        checkIndex(oldIndex);
        moveSort(oldIndex, newIndex);
    }

	/**
	 * Move the specified sort to the new index specified. 
	 * @param sort The sort to move
	 * @param newIndex The position to move the sort to
	 * @throws ReportSDKException
	 */
    public void move(ISort sort, int newIndex) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
    	int oldIndex = indexOfSort(sort);
    	if (oldIndex > -1)
    	{
    		moveSort(oldIndex, newIndex);
    	}
    }
    
	/**
	 * Move the sort at specified index to the new index specified. 
	 * @param oldIndex The sort to move
	 * @param newIndex The position to move the sort to
	 * @throws ReportSDKException
	 */
    private void moveSort(int oldIndex, int newIndex) throws ReportSDKException
    {
        moveSortChecked(oldIndex, newIndex, true);
    }

    void moveSortChecked(int oldIndex, int newIndex, boolean validate) throws ReportSDKException
    {
        // The same index is a no-op and returns before any range check.
        if (oldIndex == newIndex)
            return;

        IDataDefinition dataDefinition = dataDefController.getDataDefinition();
        int groupSortsSize = dataDefinition.getGroupSorts().size();
        // A move inside the group range reorders groups through the group controller. A move
        // between the group range and the record range is rejected below.
        if (oldIndex >= 0 && oldIndex < groupSortsSize && newIndex >= 0 && newIndex < groupSortsSize)
        {
        	dataDefController.getGroupController().move(oldIndex, newIndex);
        }
        else if (oldIndex >= groupSortsSize && oldIndex < dataDefinition.getSorts().size() && (newIndex >= groupSortsSize || newIndex < 0))
        {
        	// out of range target moves the sort to the end
        	if (newIndex >= dataDefinition.getSorts().size() || newIndex < 0)
        		newIndex = dataDefinition.getSorts().size() - 1;
        	
        	// Example with 2 group sorts and 5 sorts in all: moving 2 to -1 targets 4, which
        	// becomes a record move from 0 to 2.
        	dataDefController.getRecordSortController().move(oldIndex - groupSortsSize, newIndex - groupSortsSize);
        }
        else
        {
        	ReportSDKSortException.throwReportSDKSortException(-2147213300, 
        		 SDKResourceManager.getString("Error_InvalidSortIndex", locale));
        }
    }
    
	/**
	 * Remove the sort at the specified position. 
	 * @param index The sort to remove
	 * @throws ReportSDKException
	 */
    public void remove(int index) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        checkIndex(index);
        removeAt(index);
    }
    
	/**
	 * Remove the specified sort. 
	 * @param sortItem The sort to remove
	 * @throws ReportSDKException
	 */
    public void remove(ISort sortItem) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
    	int ix = indexOfSort(sortItem);
    	if (ix > -1)
    	{
    		removeAt(ix);
    	}
    }
    
    
    /*
     * Removes the specified sort from the DataDefinition. Order of remaining sorts in the DataDefinition is unchanged.
     * 
     * @param index The index number of the sort to remove. Indexes start at 0.
	 * @throws ReportSDKException
     */
    void removeAt(int index) throws ReportSDKException
    {
        
        // indexes below the group sort count are group sorts, the rest are record sorts
        IDataDefinition dataDefinition = dataDefController.getDataDefinition();
        int groupSortsSize = dataDefinition.getGroupSorts().size();
        // Indexes below the group sort count remove group sorts. Others remove the record sort at
        // index minus that count.
        if (index >= 0 && index < groupSortsSize)
        {
            dataDefController.getGroupSortController().removeSortAt(index);
        }
        else
        {
            int adjIndex = index - groupSortsSize;
            if (adjIndex < 0 && adjIndex > dataDefinition.getRecordSorts().size())
                adjIndex = dataDefinition.getRecordSorts().size();
            dataDefController.getRecordSortController().remove(index-groupSortsSize);
        }
    }
    
	/**
	 * Verify that the specified index represents a valid sort 
	 * @param index 
	 * @throws ReportSDKException
	 */
    private void checkIndex(int index) throws ReportSDKException
    {
    	// An in-range slot holding null also fails. This uses -2147213308, while a lookup by
    	// object in indexOfSort uses -2147213309.
    	ISort s = null;
    	Sorts sorts = dataDefController.getDataDefinition().getSorts();
    	int ix = sorts.size();
        if (index > -1 && index < ix)
        {
        	s = sorts.getSort(index);
        }

        if (s == null)
        {
        	ReportSDKSortException.throwReportSDKSortException(-2147213308, 
        		SDKResourceManager.getString("Error_SortNotFound", locale));
        }
    }


	/**
	 * Set the direction of the sort at the specified position. 
	 * @param index The sort to modify
	 * @param direction The direction to set the specified sort
	 * @throws ReportSDKException
	 */
    public void modifySortDirection(int index, SortDirection direction) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        // A negative index fails here with IllegalArgumentException. An index past the end fails
        // in checkIndex with a sort exception.
        if (direction == null || index < 0)
        {
            throw new IllegalArgumentException();
        }

        checkIndex(index);
        ISort sort = getSortAt(index);
        applyDirection(index, sort, direction);
            
    }


	/**
	 * Set the direction of the specified sort. 
	 * @param sort The sort to modify
	 * @param direction The direction to set the specified sort
	 * @throws ReportSDKException
	 */
    public void modifySortDirection(ISort sort, SortDirection direction) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        if (direction == null || sort == null)
        {
            throw new IllegalArgumentException();
        }

        int i = indexOfSort(sort);
        applyDirection(i, sort, direction);
    }

	/**
	 * Set the direction of the specified sort. 
	 * @param i The index of the sort to modify
	 * @param sort The sort to modify
	 * @param direction The direction to set the specified sort
	 * @throws ReportSDKException
	 */
    private void applyDirection(int i, ISort sort, SortDirection direction) throws ReportSDKException
    {
        // The direction is compared by reference. A clone with the new direction replaces the sort
        // through setSortAt, so the new direction is validated. For example, 4 to 7 on a plain
        // sort throws. The passed sort object keeps its old direction.
        if (sort.getDirection() != direction)
        {
            ISort sortCopy = (ISort) sort.clone(true);
            sortCopy.setDirection(direction);
            setSortAt(i, sortCopy);
        }
    }
}
