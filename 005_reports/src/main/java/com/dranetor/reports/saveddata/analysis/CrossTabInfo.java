package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.ReportDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The cross tab object that needs to be checked whether its layout needs to be regenerated due to
 * a status change.
 */
class CrossTabInfo {

    /** The cross tab object. */
    CrossTabObject crossTab;

    /** The area pair occupied by the cross tab section. */
    AreaPair areaPair;

    /** The column group states. */
    List colGroups = new ArrayList();

    /** The row group states. */
    List rowGroups = new ArrayList();

    /** The suppress-empty flag of the cross tab. */
    boolean suppressEmpty;

    /**
     * Constructs an object of this class for the given cross tab object.
     * 
     * @param crossTab
     *            the source cross tab object.
     */
    private CrossTabInfo(CrossTabObject crossTab) {
		super();

		/* Set the required cross tab object. */
        if (crossTab == null) {
			// A null cross tab is rejected before any member is set.
			throw new IllegalArgumentException();
		}
		this.crossTab = crossTab;

		/* Initialize the rest of the states. */
		this.areaPair = null;
		// Default value until buildGroups reads the cross tab's own value.
		this.suppressEmpty = true;

		/* Retrieve the section this cross tab is in, and its area pair. */
        ObjectSource source = this.crossTab.getSection();
        CrystalAssert.check(source != null, "The crosstab section is null.");
        // The area pair is captured now so that differsFrom can tell when the cross tab sits in
        // another section.
        AreaPair pair = source.getSectionCursor();
        CrystalAssert.check(pair != null, "The section area pair is null.");
		this.areaPair = pair;
	}

    /** Used when the state is read from a file. */
    private CrossTabInfo() {
		super();
		this.areaPair = null;
		this.crossTab = null;
		this.suppressEmpty = true;
	}

    /**
     * Creates an object of this class for the given cross tab object.
     * 
     * @param crossTab
     *            the source cross tab object.
     */
    public static CrossTabInfo create(CrossTabObject crossTab) {
		CrossTabInfo cti = new CrossTabInfo(crossTab);

        if (cti == null) {
			return null;
		}
		// Groups are filled only here or by readFrom; the constructors leave both lists empty.
		cti.buildGroups();
		return cti;
	}

    /**
     * Checks whether the given cross tab differs from the stored state.
     * 
     * @param newCrossTab
     *            the cross tab to compare; must be the stored one.
     * @param statusChangedList
     *            the list of cell values which have changed their status.
     * @return true if the cross tab differs.
     */
    public boolean differsFrom(CrossTabObject newCrossTab, List statusChangedList) {

        // Only the same cross tab object can be compared, because the stored area pair and groups
        // describe that object.
        CrystalAssert.check(newCrossTab == this.crossTab, "Cross tab object argument is not the same as the member variable.");
        CrystalAssert.check(this.crossTab != null, "Cross tab object is null.");

        ObjectSource source = this.crossTab.getSection();
        CrystalAssert.check(source != null, "Cross tab section is null.");
        AreaPair pair = source.getSectionCursor();

		// cross tab references a new section
        CrystalAssert.check(pair != null, "Cross tab area pair is null.");
        // A different section ends the comparison before the group counts are checked.
        if (!pair.equals(this.areaPair)) {
			return true;
		}

		int newRowGroupCount = newCrossTab.getRowTotal();
		int newColGroupCount = newCrossTab.getColumnTotal();

        // Counts must match before the loops, so get(i) stays within both stored lists.
        if (newRowGroupCount != this.rowGroups.size() ||
        	newColGroupCount != this.colGroups.size()) {

			return true;
		}

		// compare each of the groups
        for (int i = 0; i < newRowGroupCount; i++) {
            // Row groups pair getSummaryAt(i) with rowGroups, and columns pair getRowAt2(i) with
            // colGroups, just as buildGroups fills them.
            GroupDefinition2 pGroupDef = newCrossTab.getSummaryAt(i);
            GroupSortInfo gsi = (GroupSortInfo) this.rowGroups.get(i);
            CrystalAssert.check(gsi != null, "Group info item is null.");

            // Checks stop at the first difference in value, options or name formula.
            if (gsi.differsInValue(pGroupDef, statusChangedList) ||
                gsi.differsInOptions(pGroupDef) ||
                gsi.differsFrom(pGroupDef, statusChangedList)
               ) {
				return true;
			}
		}

        for (int i = 0; i < newColGroupCount; i++) {
            GroupDefinition2 pGroupDef = newCrossTab.getRowAt2(i);
            GroupSortInfo gsi = (GroupSortInfo) this.colGroups.get(i);
            CrystalAssert.check(gsi != null, "Group info item is null.");

            if (gsi.differsInValue(pGroupDef, statusChangedList) ||
                gsi.differsInOptions(pGroupDef) ||
                gsi.differsFrom(pGroupDef, statusChangedList)
               ) {
				return true;
			}
		}
		return false;
	}

    /**
     * Creates an object of this class and reads its info from file.
     * 
     * @param r
     *            the input stream.
     * @param r2
     *            the report definition.
     */
    public static CrossTabInfo read(ITslvInputRecordArchive r, ReportDefinition r2) throws ReportException, ReadException {
		CrossTabInfo cti = new CrossTabInfo();
        cti.readFrom(r,r2);
		return (cti);
	}

    /**
     * Retrieves the cross tab object.
     * 
     * @return the cross tab object.
     */
    CrossTabObject getCrossTab() {
		return this.crossTab;
	}

    /**
     * Retrieves the group information from the cross tab object.
     */
    void buildGroups() {

        /* Build the row group states. */
        int n = this.crossTab.getRowTotal();
		int i;
        for (i=0; i < n; i++) {
            GroupDefinition2 pGroupDef = this.crossTab.getSummaryAt(i);
            GroupSortInfo gsi = new GroupSortInfo(pGroupDef);
            CrystalAssert.check(gsi != null, "Group info item is null.");
            this.rowGroups.add(gsi);
		}

        /* Build the column group states. */
        n = this.crossTab.getColumnTotal();
        for (i=0; i < n; i++) {
            GroupDefinition2 pGroupDef = this.crossTab.getRowAt2(i);
            GroupSortInfo gsi = new GroupSortInfo(pGroupDef);
            CrystalAssert.check(gsi != null, "Group info item is null.");
            this.colGroups.add(gsi);
		}

        this.suppressEmpty = this.crossTab.isEmpty();
	}

    /**
     * Returns if the suppressed empty option is set.
     * 
     * @return the suppressed empty option is set.
     */
    boolean isSuppressEmpty() {
		return this.suppressEmpty;
	}

    /** Read the information from the given input stream. */
    void readFrom(ITslvInputRecordArchive r, ReportDefinition reportdefinition) throws ReportException, ReadException {

        r.loadRecord(32, 1794, 2);

        // Record 32 order: object index, section index, two ints, an optional flag, then an
        // optional code.
        this.crossTab = reportdefinition.getSummaryAt(r.readObjectIndex());
        CrystalAssert.check(this.crossTab != null, "Cross tab object is null.");

        this.areaPair = reportdefinition.getSectionAt(r.loadInt32());
        CrystalAssert.check(this.areaPair != null, "Cross tab area pair is null.");

        // These two ints are read only to advance the stream to the optional values.
        r.loadInt32();

        r.loadInt32();

        // The trailing values may be absent. In that case suppressEmpty keeps its default of true.
        if ( r.getNBytesLeftInRecord()> 0) {
			this.suppressEmpty = r.loadBoolean();
		}

        if (r.getNBytesLeftInRecord() > 0) {
            // When a code is present, it replaces the cross tab found by index.
            this.crossTab = reportdefinition.getSummaryByCode((short) r.loadInt32());
            CrystalAssert.check(this.crossTab != null, "Cross tab object is null.");
		}

        r.skipRestOfRecord();

        // column groups
        r.loadRecord(25, 1794, 2);
        // Each group list is a count in record 25, that many GroupSortInfo entries, then an empty
        // record 26. Columns come before rows.
        int col_count = r.loadInt32();
        r.skipRestOfRecord();

        for (int i=0; i < col_count; i++) {

				GroupSortInfo gsi = GroupSortInfo.readFrom(r, reportdefinition);
                CrystalAssert.check(gsi != null, "Group info item is null.");
                this.colGroups.add(gsi);
			}

        r.loadRecord(26, 1794, 2);
        r.skipRestOfRecord();

        // row groups
        r.loadRecord( 25, 1794, 2);
        int row_count = r.loadInt32();
        r.skipRestOfRecord();

        for (int j=0; j < row_count ; j++) {

                GroupSortInfo gsi = GroupSortInfo.readFrom(r, reportdefinition);
                CrystalAssert.check(gsi != null, "Group info item is null.");
                this.rowGroups.add(gsi);
			}

        r.loadRecord(26, 1794, 2);
        r.skipRestOfRecord();

        // An empty record 33 ends the cross tab state.
        r.loadRecord(33, 1794, 2);
        r.skipRestOfRecord();
	}

} // end of cross tab info class
