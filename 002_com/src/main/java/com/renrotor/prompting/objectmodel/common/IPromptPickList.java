package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

/*
* A pick list of values with optional description columns and sorting.
*/
public interface IPromptPickList extends IXMLSerializable, IClone
{
    /**
      * Number of columns available:
      * Returns at least 1 if the list contains only values;
      * 2 if display names are used.
      * @return number of columns; can not be less than one
      */
    int getColumnCount();

    /**
      * Number of columns used for unique columns:
      * Returns at least 1
      * 1 if values and display names are the same
      */
    int getUniqueColumnCount();

    /**
      *
      * Returns a column at index
      * May return null if not a valid index
      */
    IPromptPickListColumn getColumn(int index);

    /**
        Sets the column or add if equal to column count
     */
    void setColumn(int index, IPromptPickListColumn rs);

    /**
        Add to end
    */
    void addColumn(IPromptPickListColumn rs);

    /**
        Remove a column at a specific index
     */
    void removeColumn(int index);

    /**
        Insert a column at an index
     */
    void insertColumn(int index, IPromptPickListColumn rs);

    /**
        Clears all columns.
     */
    void removeAllColumns();

    /**
         Get the sort type; can be ascending, descending or none
        */
    PromptSortType getSortingType();

    /**
         Set the sort type; can be ascending or descending
      */
    void setSortingType(PromptSortType sortType);


    /**
         Get the column indexed used for sorting
      */
    int getSortingIndex();

    /**
         Set the column indexed used for sorting
      */
    void setSortingIndex(int colIndex);

    // Rows
    int getRowCount();
    /**
     * A row is an IValues. Row indexes run alongside the column indexes.
     */
    IValues getRow(int rowIndex);
    void setRow(int rowIndex, IValues row);
    void addRow(IValues row);
    void removeRow(int rowIndex);
    void insertRow(int rowIndex, IValues row);
    void removeAllRows();

    /**
    * Find first row where the ultimate description column starts with the passed value.
    * If value is null or empty then a match is returned. If a match is not found, -1 is returned.
    */
    int findFirstRow(String value, int startIndex);

    /**
        The index for values
     */
    int getValueIndex();
    /**
     * The index should refer to an existing column, counted from zero.
     */
    void setValueIndex(int index);

    /**
        The first description index or value index if there are no descriptions.
     */
    int getFirstDescriptionIndex();
    /**
     * When there are no description columns, this equals the value index.
     */
    void setFirstDescriptionIndex(int index);
}
