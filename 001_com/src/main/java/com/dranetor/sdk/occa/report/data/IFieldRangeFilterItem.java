package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents an item in a field range filter.
 */
public interface IFieldRangeFilterItem extends IFilterItem 
{
    // properties

    /**
     * [This property is not applicable to the majority of interfaces and is present
     * only for compatibility with existing products or standards] Gets whether the end
     * points of a range are inclusive.
     */
    public boolean getInclusive();

    /**
     * Sets whether the end points of a range are inclusive.
     */
    public void setInclusive(boolean value);

    /**
     * Gets the operation that defines the comparison type that is used for the values
     * of this filter item. This must be one of the SelectionOperation values.
     */
    public SelectionOperation getOperation();

    /**
     * Sets the filter operation.
     */
    public void setOperation(SelectionOperation value);

    /**
     * Gets the field involved in defining the range.
     */
    public IField getRangeField();

    /**
     * Sets the field involved in defining the range.
     */
    public void setRangeField(IField value);

    /**
     * Returns the values for the filter item.
     */
    public Values getValues();

    /**
     * Sets the values for the filter item.
     */
    public void setValues(Values value);
}
