package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.Filter;
import com.jalrolor.sdk.occa.report.data.FilterItems;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IExpressionValue;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFieldRangeFilterItem;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.data.IOperatorFilterItem;
import com.jalrolor.sdk.occa.report.data.IValue;
import com.jalrolor.sdk.occa.report.data.Values;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * The filter sub-controller of a DataDefController for one filter type (record, group or
 * view-time). modify, setFormulaText and the three-argument removeFilterItem are recorded as
 * undoable actions on the data definition controller; the other item operations are the plain
 * list edits those actions run, and record nothing.
 */
public class FilterController
{
    private static final String OR_OPERATOR = "OR";
    private static final String AND_OPERATOR = "AND";
    private static final String OPEN_PAREN = "(";
    private static final String CLOSE_PAREN = ")";

    private DataDefController dataDefController = null;
    private FilterType filterType = FilterType.record;

    FilterController(DataDefController dataDefController, FilterType filterType)
    {
        this.dataDefController = dataDefController;
        this.filterType = filterType;
    }

    /**
     * The live filter of the given type, or null when the data definition holds none of it.
     */
    IFilter getFilter(FilterType filterType)
    {
        return this.dataDefController.getFilter(filterType);
    }

    private FilterItems getItems(FilterType filterType)
    {
        IFilter filter = this.getFilter(filterType);
        return filter == null ? null : filter.getFilterItems();
    }

    /**
     * Index of the first field range item at or after location (stepping over the operator between
     * two operands) whose range field, or one of whose expression values, is the given field by
     * formula form; -1 when there is none.
     */
    int findFilterItem(FilterType filterType, int location, IField field)
    {
        FilterItems items = this.getItems(filterType);
        if (field == null || items == null)
        {
            return -1;
        }

        String formulaForm = field.getFormulaForm();
        int count = items.size();
        for (int index = Math.max(location, 0); index < count; index += 2)
        {
            IFilterItem item = items.getFilterItem(index);
            if (!(item instanceof IFieldRangeFilterItem))
            {
                continue;
            }

            IFieldRangeFilterItem rangeItem = (IFieldRangeFilterItem)item;
            IField rangeField = rangeItem.getRangeField();
            if (rangeField != null && rangeField.getFormulaForm().equalsIgnoreCase(formulaForm))
            {
                return index;
            }

            Values values = rangeItem.getValues();
            int valueCount = values == null ? 0 : values.size();
            for (int i = 0; i < valueCount; i++)
            {
                IValue value = values.getValue(i);
                if (value instanceof IExpressionValue)
                {
                    String expression = ((IExpressionValue)value).getExpression();
                    if (expression != null && expression.trim().equalsIgnoreCase(formulaForm))
                    {
                        return index;
                    }
                }
            }
        }

        return -1;
    }

    IFilterItem getFilterItem(FilterType filterType, int location)
    {
        return this.getItems(filterType).getFilterItem(location);
    }

    /**
     * Inserts a clone of the item; a location outside 0..size appends. Returns the index the item
     * got.
     */
    int insertFilterItem(FilterType filterType, int location, IFilterItem filterItem)
    {
        if (filterItem == null)
        {
            throw new NullPointerException();
        }

        FilterItems items = this.getItems(filterType);
        int count = items.size();
        if (location < 0 || location > count)
        {
            location = count;
        }

        items.add(location, (IFilterItem)filterItem.clone(true));
        return location;
    }

    /**
     * Removes the item at location; removing the last item also clears the free editing text.
     */
    void removeFilterItemAt(FilterType filterType, int location)
    {
        IFilter filter = this.getFilter(filterType);
        FilterItems items = filter.getFilterItems();
        items.remove(location);
        if (items.size() == 0)
        {
            filter.setFreeEditingText(null);
        }
    }

    /**
     * Copies the given item onto the item at location and points its range field back at the
     * report's own field. An out-of-range location is ignored.
     */
    void setFilterItem(FilterType filterType, int location, IFilterItem filterItem)
    {
        FilterItems items = this.getItems(filterType);
        if (items == null || location < 0 || location >= items.size())
        {
            return;
        }

        IFilterItem target = items.getFilterItem(location);
        filterItem.copyTo(target, true);
        this.pointAtReportField(target);
    }

    /**
     * Moves the item at from to to (clamped to the shortened list). Returns the index the item got,
     * or -1 when there is no filter.
     */
    int moveFilterItem(FilterType filterType, int from, int to)
    {
        FilterItems items = this.getItems(filterType);
        if (items == null)
        {
            return -1;
        }

        IFilterItem item = items.getFilterItem(from);
        items.remove(from);
        int count = items.size();
        if (to < 0 || to > count)
        {
            to = count;
        }

        items.add(to, item);
        return to;
    }

    /**
     * Copies the contents of the given filter into the live filter of that type and points the
     * range fields at the report's own fields. Nothing happens when the type has no live filter.
     */
    void setFilter(FilterType filterType, IFilter filter)
    {
        IFilter current = this.getFilter(filterType);
        if (current == null || filter == null)
        {
            return;
        }

        ((Filter)filter).copyTo(current, true);
        FilterItems items = current.getFilterItems();
        int count = items == null ? 0 : items.size();
        for (int i = 0; i < count; i++)
        {
            this.pointAtReportField(items.getFilterItem(i));
        }
    }

    private void pointAtReportField(IFilterItem item)
    {
        if (item instanceof IFieldRangeFilterItem)
        {
            IFieldRangeFilterItem rangeItem = (IFieldRangeFilterItem)item;
            IField field = this.dataDefController.findFieldInDefinition(rangeItem.getRangeField());
            if (field != null)
            {
                rangeItem.setRangeField(field);
            }
        }
    }

    /**
     * Replaces this filter by the given one, as an undoable action. A filter of unknown type takes
     * this controller's type.
     */
    public void modify(IFilter filter) throws ReportSDKException
    {
        if (this.filterType != FilterType.viewTime)
        {
            this.dataDefController.checkDesignRights();
        }

        if (filter.getFilterType() == FilterType.unknown)
        {
            filter.setFilterType(this.filterType);
        }
        else if (filter.getFilterType() != this.filterType)
        {
            throw new IllegalArgumentException();
        }

        FilterValueCommand command = new FilterValueCommand();
        command.setController(this.dataDefController);
        command.setFilter(this.filterType, filter);
        command.updateFilter(-1, filter);
        this.dataDefController.recordAction(command, false);
    }

    /**
     * Replaces this filter by a new one made from the formula text, keeping the filter's name.
     * Nothing happens when the type has no live filter.
     */
    public void setFormulaText(String formulaText) throws ReportSDKException
    {
        if (this.filterType != FilterType.viewTime)
        {
            this.dataDefController.checkDesignRights();
        }

        IFilter current = this.getFilter(this.filterType);
        if (current == null)
        {
            return;
        }

        Filter newFilter = new Filter(this.filterType);
        newFilter.setText(formulaText);
        newFilter.setName(current.getName());
        this.modify(newFilter);
    }

    public String getFormulaText()
    {
        IFilter filter = this.getFilter(this.filterType);
        return filter == null ? null : filter.computeText();
    }

    /**
     * Sets the text of the live filter directly, recording nothing (for a change the server has
     * already made).
     */
    void applyFormula(String text)
    {
        IFilter filter = this.getFilter(this.filterType);
        if (filter != null)
        {
            filter.setText(text);
        }
    }

    /**
     * Removes the item at location as an undoable action. With removeOperator, the AND/OR operator
     * before the item (or else the one after it) goes too, so the formula stays well formed.
     * Returns the index of the removed operator, or -1 when none was removed.
     */
    int removeFilterItem(FilterType filterType, int location, boolean removeOperator) throws ReportSDKException
    {
        IFilter filter = this.getFilter(filterType);
        FilterItems items = filter.getFilterItems();
        int count = items.size();
        if (location < 0 || location >= count)
        {
            throw new IllegalArgumentException();
        }

        int operatorLocation = -1;
        if (removeOperator && items.getFilterItem(location) instanceof IFieldRangeFilterItem)
        {
            String previous = location > 0 ? this.operatorAt(items, location - 1) : null;
            String next = location + 1 < count ? this.operatorAt(items, location + 1) : null;
            boolean precededByOperand = location > 0 && !AND_OPERATOR.equals(previous) && !OR_OPERATOR.equals(previous) && !OPEN_PAREN.equals(previous);
            boolean followedByOperand = location + 1 < count && !AND_OPERATOR.equals(next) && !OR_OPERATOR.equals(next) && !CLOSE_PAREN.equals(next);
            if (!precededByOperand && !followedByOperand)
            {
                if (AND_OPERATOR.equals(previous) || OR_OPERATOR.equals(previous))
                {
                    // The item moves one place down once the operator before it is gone.
                    --location;
                    operatorLocation = location;
                    this.recordRemove(filterType, filter, operatorLocation);
                }
                else if (AND_OPERATOR.equals(next) || OR_OPERATOR.equals(next))
                {
                    operatorLocation = location + 1;
                    this.recordRemove(filterType, filter, operatorLocation);
                }
            }
        }

        this.recordRemove(filterType, filter, location);
        return operatorLocation;
    }

    private String operatorAt(FilterItems items, int location)
    {
        IFilterItem item = items.getFilterItem(location);
        return item instanceof IOperatorFilterItem ? ((IOperatorFilterItem)item).getOperator() : null;
    }

    private void recordRemove(FilterType filterType, IFilter filter, int location) throws ReportSDKException
    {
        RecordFilterEditCommand command = new RecordFilterEditCommand();
        command.isAdd = false;
        command.setController(this.dataDefController);
        command.setFilter(filterType, filter);
        command.loadItem(location);
        this.dataDefController.recordAction(command, false);
    }
}
