package com.dranetor.sdk.prompting;

/**
 * The IPromptPickList interface allows a developer to enumerate a list of pre-coded values for the user to choose or
 * to see.
 */
public interface IPromptPickList
{

    /**
     * Returns the number of columns in a prompt pick list.
     * 
     * @return The number of columns in a prompt pick list.
     */
    public int getColumnCount ();

    /**
     * Returns the column information at a specified index.
     * 
     * @param index
     *            The index.
     * @return The column information at a specified index.
     */
    public IPromptPickListColumn getColumn (int index);

    /**
     * Sets the column information at a specified index.
     * 
     * @param index
     *            The index.
     * @param column
     *            The column information at a specified index.
     */
    public void setColumn (int index, IPromptPickListColumn column);

    /**
     * Add a column at the end of the columns collection.
     * 
     * @param column
     *            The column to be added.
     */
    public void addColumn (IPromptPickListColumn column);

    /**
     * Remove a column at the specified index from the columns collection.
     * 
     * @param index
     *            The index of the column to remove.
     */
    public void removeColumn (int index);

    /**
     * Insert a column at a specified index.
     * 
     * @param index
     *            The index at which the column will be inserted.
     * @param column
     *            The column to be inserted.
     */
    public void insertColumn (int index, IPromptPickListColumn column);

    /**
     * Removes all the columns that exists in the columns collection.
     *  
     */
    public void removeAllColumns ();

    /**
     * Returns the sorting type.
     * 
     * @return The sorting type.
     */
    public ParameterSortingType getSortingType ();

    /**
     * Sets the sorting type.
     * 
     * @param sortingType
     *            The sorting type.
     */
    public void setSortingType (ParameterSortingType sortingType);

    /**
     * Returns the column that is used to sort the rows contained in this pick list.
     * 
     * @return The column that is used to sort the rows contained in this pick list.
     */
    public int getSortingIndex ();

    /**
     * Sets the column that is used to sort the rows contained in this pick list.
     * 
     * @param sortingIndex
     *            The column that is used to sort the rows contained in this pick list.
     */
    public void setSortingIndex (int sortingIndex);

    /**
     * Returns the number of rows contained in this prompt pick list.
     * 
     * @return The number of rows contained in this prompt pick list.
     */
    public int getRowCount ();

    /**
     * Returns a set of pre-coded values (that is, row) at a specified index.
     * 
     * @param index
     *            The index of the row.
     * @return A set of pre-coded values (that is, row) at a specified index.
     */
    public IValues getRow (int index);

    /**
     * Sets a set of pre-coded values (that is, row) at a specified index.
     * 
     * @param index
     *            The index.
     * @param row
     *            A set of pre-coded values (that is, row).
     */
    public void setRow (int index, IValues row);

    /**
     * Add a row at the end of the rows collection.
     * 
     * @param row
     *            The row to be added.
     */
    public void addRow (IValues row);

    /**
     * Remove a row at the specified index from the rows collection.
     * 
     * @param index
     *            The index of the row to remove.
     */
    public void removeRow (int index);

    /**
     * Insert a row at a specified index.
     * 
     * @param index
     *            The index at which the row will be inserted.
     * @param row
     *            The row to be inserted.
     */
    public void insertRow (int index, IValues row);

    /**
     * Removes all the rows that exists in the rows collection.
     *  
     */
    public void removeAllRows ();

    /**
     * Returns the index of the first row whose column value equals the specified value.
     * 
     * @param value
     *            The value to find.
     * @param columnIndex
     *            The column index.
     * @return The index of the first row whose column value equals the specified value.
     */
    public int findFirstRow (String value, int columnIndex);

}
