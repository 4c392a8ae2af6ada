package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.PromptValueData;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PromptValueDataList
{
    /**
     * Orders entries by description when the key is a string, otherwise by value; any sort method
     * other than ascending or descending leaves all entries equal.
     */
    private final class ValueComparator implements Comparator<PromptValueData>
    {
        private final SortMethod sortMethod;
        private final boolean stringKey;
        private final Comparator<String> keyComparator;

        ValueComparator(SortMethod order, boolean strKey, Comparator<String> comparator)
        {
            this.sortMethod = order;
            this.stringKey = strKey;
            this.keyComparator = comparator;
        }

        @Override
        public int compare(PromptValueData o1, PromptValueData o2)
        {
            // Use opposite sort direction if caller is asking for descending sort
            boolean isAscending;
            if (this.sortMethod == SortMethod.ASCENDING)
            {
                isAscending = true;
            } else if (this.sortMethod == SortMethod.DESCENDING)
            {
                isAscending = false;
            } else
            {
                return 0;
            }

            // Descending order is produced by swapping the two operands rather than negating the
            // result, so the same null handling applies in both directions.
            if (stringKey)
            {
                String o1Value = isAscending ? o1.getDescription() : o2.getDescription();
                String o2Value = isAscending ? o2.getDescription() : o1.getDescription();

                // A null description sorts before any non-null one in ascending order; two nulls
                // compare equal.
                if (o1Value == null)
                {
                    return (o2Value == null) ? 0 : -1;
                }
                else
                {
                    return (o2Value == null) ? 1 : o1Value.compareTo(o2Value);
                }
            }
            else
            {
                // Values are compared with the key comparator from the sort order, so string
                // values can follow a custom collation.
                CrystalValue v1 = isAscending ? o1.getValue() : o2.getValue();
                CrystalValue v2 = isAscending ? o2.getValue() : o1.getValue();
                return v1.compareTo(v2, this.keyComparator);
            }
        }
    }

    /**
     * The value type being presented by this object.
     */
    private final ValueType valueType;

    /**
     * The values presented to the user, with descriptions for those values.
     * getValue() returns the value at an index and getText() returns the
     * description of the value at that index.  For example, if the user
     * selected a value by index from a drop down list, the corresponding
     * value can then be retrieved from this object.
     */
    private final List<PromptValueData> valueDataList = new ArrayList<PromptValueData>();


    /**
     * The current order method for sorting.
     */
    private PromptValueType2 sortOrder = PromptValueType2.of(SortMethod.NO_SORT, false);

    /**
     * Creates a new value data list.
     *
     * @param valueType the type of data/values held in this list.
     */
    public PromptValueDataList(ValueType valueType)
    {
        this.valueType = valueType;
    }

    /**
     * Adds new data/value to list.
     *
     * @param value the data value to add to list.
     * @param description the description for the data value.
     * @return true, if the prompt value data is successfully added to
     * the underlying list, false otherwise.
     */
    public boolean addValue(CrystalValue value, String description)
    {
        // Every add re-sorts the whole list, so an index obtained before an add may point at a
        // different entry afterwards.
        PromptValueData data = PromptValueData.create(value, description);
        boolean retVal = valueDataList.add(data);
        applySort();
        return retVal;
    }

    /**
     * Adds new data to the list.
     *
     * @param data the <code>PromptValueData</code> to add to list.
     * @throws GeneralException if the <code>data</code> is not a <code>
     * PromptValueData</code> object.
     */
    public boolean addData(Object data)
    {
        if (!(data instanceof PromptValueData))
        {
            // Only the type is checked here; a null argument also fails this test and throws.
            throw new GeneralException(
                "JRC00001357",
                "", ReportDefinitionResources.getFactory(),
                "ObjectMustBeOfTypePromptValueData");
        }

        PromptValueData newData = (PromptValueData) data;
        boolean retVal = valueDataList.add(newData);
        applySort();
        return retVal;
    }

    /**
     * Shallow copies <code>this</code> object and returns it.
     */
    public PromptValueDataList copy()
    {
        // The new list shares the same entry objects; only the list itself is new.
        PromptValueDataList promptValueDataList = new PromptValueDataList(
            this.valueType);
        int maxIndex = this.valueDataList.size();
        for (int index = 0; index < maxIndex; index++)
        {
            promptValueDataList.valueDataList.add(
                this.valueDataList.get(index));
        }
        // The sort order is copied as is, without re-sorting, because the copied entries are
        // already in that order.
        promptValueDataList.sortOrder = this.sortOrder;
        return promptValueDataList;
    }

    /**
     * Retrieves the number of values in this list.
     *
     * @return the number of values in this list.
     */
    public int size()
    {
        return valueDataList.size();
    }

    /**
     * Retrieves the type of data value represented by this list object.
     *
     * @return the type value for the data in this object.
     */
    public ValueType getValueType()
    {
        return valueType;
    }

    /**
     *
     * @param index the index of the prompt value data item we want to
     *  retrieve.
     * @return the value prompt value data object that provides the data
     * in this list at <code>index</code>.
     */
    public PromptValueData getData(int index)
    {
        return (valueDataList.get(index));
    }

    /**
     * Retrieves the value object at <code>index</code>.
     *
     * @param  index the index for which you want the value object.
     * @return the value object that provides the data at <code>index</code>.
     */
    public CrystalValue getValue(int index)
    {
        return getData(index).getValue();
    }

    /**
     * Retrieves the string value/description at <code>index</code>.
     *
     * @param  index the index for which you want the string value/description
     *  object.
     * @return the string value/description object that provides the data
     * value/description at <code>index</code>.
     */
    public String getText(int index)
    {
        return getData(index).getDescription();
    }

    @Override
    public String toString()
    {
        final StringBuilder buf = new StringBuilder("PromptValueDataList:");
        buf.append("<valueType=");
        buf.append(this.valueType);
        buf.append(">");

        buf.append("<valueDataList=");
        buf.append(CommandLogHelper.collectionToString(this.valueDataList));
        buf.append(">");

        return buf.toString();
    }

    PromptValueType2 getSortOrder()
    {
        return this.sortOrder;
    }

    void setSortOrder(PromptValueType2 newSortOrder)
    {
        // The new order is checked against the value type before being stored, so an invalid order
        // never replaces the current one.
        if (!newSortOrder.isSortable(this.valueType))
        {
            throw new GeneralException(
                "JRC00001359",
                "", ReportDefinitionResources.getFactory(),
                "InvalidSortMethod");
        }

        PromptValueType2 oldSortOrder = this.sortOrder;
        this.sortOrder = newSortOrder;

        // Re-sorting is skipped when the order is unchanged; otherwise the list is re-sorted at
        // once so it always matches the stored order.
        if (oldSortOrder.equals(this.sortOrder))
        {
            return;
        }

        applySort();
    }

    private void applySort()
    {
        // If we don't need to sort, return immediately.
        if (this.sortOrder.getSortMethod() == SortMethod.NO_SORT) return;

        ValueComparator comparator =
            new ValueComparator(this.sortOrder.getSortMethod(),
                                this.sortOrder.isSortBasedOnDesc(),
                                this.sortOrder.getComparator());
        // Collections.sort is stable, so entries that compare equal keep their relative order.
        Collections.sort(this.valueDataList, comparator);
    }
}
