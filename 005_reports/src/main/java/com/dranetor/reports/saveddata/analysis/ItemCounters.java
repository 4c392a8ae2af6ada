package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.collections.IntArrayMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ReportDefinition;

/**
 * This class keeps a table of layout entries with their row and column IDs, together with a set
 * of item counters.
 */
class ItemCounters {

    /** Maps each layout entry to its row ID and column ID. */
    private IntArrayMap layoutTable;

    /** The detail count. */
    private int detailCount;

    /** The row count. */
    private int rowCount;

    /** The group count. */
    private int groupCount;

    /** The column count. */
    private int columnCount;

    /** The field count. */
    private int fieldCount;

    /** The selected index. */
    private int selectedIndex;

    /** The summary count. */
    private int summaryCount;

    /**
     * Constructs an object of this class for the given report definition.
     * 
     * @param reportDefinition
     *            the source report definition.
     */
    ItemCounters(ReportDefinition reportDefinition) {
		super();
        // All state is set in initialize, so calling it again on an existing object matches
        // constructing a new one.
        this.initialize(reportDefinition);
	}

    /**
     * Clears the layout table and resets all counters.
     * 
     * @param reportDefinition
     *            the source report definition; must not be null.
     */
    void initialize(ReportDefinition reportDefinition) {
        // The definition is only checked for null; nothing else is read from it.
        CrystalAssert.check(reportDefinition != null, "Report definition interface argument is null.");
		// Replaces the table and drops all entries. No index is valid for lookups until
		// insertEntry adds one.
		this.layoutTable = new IntArrayMap();
		this.columnCount = 0;
		this.groupCount = 0;
		this.detailCount = 0;
		this.rowCount = 0;
		this.fieldCount = 0;
		this.selectedIndex =  0;
		this.summaryCount = 0;
	}

    /**
     * Retrieves the row ID corresponding to the given index in the layout table.
     * 
     * @param index
     *            which must be in the range [0, the number of entries).
     * 
     * @return The row ID number corresponding to the given index in the layout table.
     */
    int lookupRow(int index) {
		int row = this.layoutTable.getRow(index);
		return row;
	}

    /**
     * Retrieves the column ID corresponding to the given index in the layout table.
     * 
     * @param index
     *            which must be in the range [0, the number of entries).
     * 
     * @return the column ID corresponding to the given index in the layout table.
     */
    int lookupColumn(int index) {
		int column = this.layoutTable.getColumn(index);
		return column;
	}

    /**
     * Associates a row and a column with a given layout entry.
     * 
     * @param layoutID
     *            the index of the layout entry. It must be in the range [0, total entries]; an
     *            index equal to the total number of entries appends a new entry.
     * 
     * @param iRowID
     *            The row ID of the layout entry.
     * @param iColID
     *            the column ID of the layout entry.
     */
    void insertEntry(int layoutID, int iRowID, int iColID) {

        /* Replace an existing entry or append a new one. */
        if (layoutID < this.layoutTable.size()) {
			// Overwrites the row and column of an existing entry; the table size does not change.
			this.layoutTable.set(layoutID, iRowID, iColID);
		}
		else if (layoutID == this.layoutTable.size()) {
			// Appending only at the end keeps indices dense. With 3 entries, layoutID 3 adds index
			// 3, and layoutID 4 throws.
			this.layoutTable.add(iRowID, iColID);
		}
		else {
			throw new IndexOutOfBoundsException();
		}
	}

    /**
     * Returns the number of entries in the layout item table.
     * 
     * @return the total number of entries in the layout table.
     */
    int getTotalEntries() {
	return this.layoutTable.size();
    }

	//
	// Group Count
	//

    /**
     * Returns the current group count value.
     * 
     * @return the current group count value.
     */
    int getGroupCount() {
		return this.groupCount;
	}

    /**
     * Returns the current detail count.
     * 
     * @return the current detail count.
     */
    int getDetailCount() {
		return this.detailCount;
	}

    /**
     * Returns the current row count.
     * 
     * @return the current row count.
     */
    int getRowCount() {
		return this.rowCount;
	}

	/**
     * Sets the group count's value.
	 * 
	 * @param Count The group count to set.
	 */
    void setGroupCount(int Count) {
		// The counters are stored as given, with no range check; negative values are kept as well.
		this.groupCount = Count;
	}

	//
	// Detail Count
	//

    /**
     * Sets the detail count value.
	 * 
	 * @param Count The detail count to set.
	 */
    void setDetailCount(int Count) {
		this.detailCount = Count;
	}

	//
	// Row Count
	//

    /**
     * Set row count based on the given value.
	 * 
	 * @param Count The row count to set.
	 */
    void setRowCount(int Count) {
		this.rowCount = Count;
	}

    /**
     * Returns the current column count.
     * 
     * @return the current column count.
     */
    int getColumnCount() {
		return this.columnCount;
	}

	//
	// Column Count
	//

    /**
     * Sets the column count.
	 * 
	 * @param Count the column count that will be set.
	 */
    void setColumnCount(int Count) {
		this.columnCount = Count;
	}

    /**
     * Returns the field count value.
     * 
     * @return the field count value.
     */
    int getFieldCount() {
		return this.fieldCount;
	}

	//
	// Field Count
	//

    /**
     * Sets the new field count.
	 * 
	 * @param Count the field count to set.
	 */
    void setFieldCount(int Count) {
		this.fieldCount = Count;
	}

    /**
     * Returns the summary count.
     * 
     * @return the summary count.
     */
    int getSummaryCount() {
		return this.summaryCount;
	}

	//
	// Summary Count
	//

    /**
     * Sets the summary count.
	 * 
	 * @param Count the summary count to set.
	 */
    void setSummaryCount(int Count) {
		this.summaryCount = Count;
	}

    /**
     * Returns the selected index.
     * 
     * @return the selected index.
     */
    int getSelectedIndex() {
		return this.selectedIndex;
	}

    /**
     * Sets the selected index.
	 * 
	 * @param Index The selected index.
	 * @return true if the selected index is greater than 0.
	 */
    boolean selectIndex(int Index) {
        // The index is stored even when it is zero or negative, but the result is false. For
        // example, selectIndex(0) returns false and selectIndex(2) returns true.
        this.selectedIndex = Index;
		return (this.selectedIndex > 0);
	}

} // end of ItemCounters
