package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.BreakType;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ValueGridCell;
import com.dranetor.reports.saveddata.model.GroupDefinitionField;

import java.util.List;

/**
 * This class stores the state of a value grid cell.
 */
class SummaryState extends GridItem {

    /** The state of the cross tab of the cell. */
    private CrossTabInfo crossTabInfo = null;

    /** The selected summary field of the cross tab. */
    private GroupDefinitionField summaryInfo = null;

    /** The swappable flag of the cell. */
    private boolean summaryFlag = false;

    /** The sort direction of the cell. */
    private BreakType sortDirection;

    /** Construct an object of this class. */
	public SummaryState() {
		super();
	}

    /**
     * Checks whether the state of this grid item is no longer valid, and the grid item will need
     * to get a new instance of itself. This state information indicates whether the grid item needs
     * to be rewritten into the current layout.
     * 
     * @param statusChangedList
     *            the list of cell values who have changed their status.
     * 
     * @param currentObject
     *            the current object interface consisting of the cell value.
     * 
     * @return true if the state from the previous layout context needs to be refreshed; otherwise
     *         return false if no refresh is required or necessary.
     */
    @Override
	boolean hasChanged(ReportObjectBase currentObject, List statusChangedList) {

        /* Retrieve the cross tab of the given cell value object. */
        ValueGridCell cell = (ValueGridCell) currentObject;
        // Without a cross tab the cell cannot be compared, so it is reported as changed.
        CrossTabObject crossTab = cell.getGroup();
        if (crossTab == null) {
			return true;
		}

        /* Check whether the summary flag has changed. */
        if (this.summaryFlag != cell.isSwappable()) {
			return true;
		}

        /* Does the sort direction change? */
        if (this.sortDirection != cell.getAlignment()) {
			return true;
		}

        /* Look for the index of the selected cell value items. */
        int index = cell.indexOfSelected();
        // An index at or past the summary count means the selection no longer exists. For example,
        // index 3 with 3 summaries is stale.
        if (index < 0 || index >= crossTab.getSummaryObjectCount()) {
			return true;
		}

        /* Does the field reference change? */
        ReportObject obj = (ReportObject) crossTab.getSummaryObject(index);
        // With no stored summary field, the remaining checks, including the cross tab check, are
        // skipped and no change is reported.
        if (this.summaryInfo == null) {
			return false;
		}
        if (this.summaryInfo.needsRefresh(obj, statusChangedList)) {
			return true;
		}

        /* Check whether the cross tab has changed. */
        if (this.crossTabInfo == null) {
			return false;
		}
        if (this.crossTabInfo.differsFrom(crossTab, statusChangedList)) {
			return true;
		}

        return false;
	}

    /**
     * Finds out whether the state of this value grid cell has changed such that we will need to
     * rewrite it into the layout.
     * 
     * @param currentObject
     *            the current model that includes this state.
     * 
     * @param statusChangeList
     *            the list of cell values which have changed their state.
     * 
     * @return true if it needs to be rewritten in the layout; false if no rewrite or necessary.
     */
    @Override
	boolean needsRewrite(ReportObjectBase currentObject, List statusChangeList) {

        /* Retrieve the cross tab or return if not available. */
        ValueGridCell cell = (ValueGridCell) currentObject;
        CrossTabObject crossTab = cell.getGroup();
        if (crossTab == null) {
			return true;
		}

        /* Check whether the direction moved between the values 0, 2 and the values 1, 3. */
        BreakType alignment = cell.getAlignment();
        // sortDirection must already be set by load or readBody. A move within a pair, such as 0
        // to 2, needs no rewrite, while 0 to 1 does. Other values never force a rewrite here.
        switch (this.sortDirection.getValue()) {
            case 0 :
            case 2 :
                switch (alignment.getValue()) {
                	case 1 :
                    case 3 :
					return true;
			}
			break;
            case 1 :
            case 3 :
                switch (alignment.getValue()) {
                	case 0 :
                    case 2 :
					return true;
			}
			break;
		}

        /* Check whether the cross tab has changed. */
        if (this.crossTabInfo == null) {
			return false;
		}
        if (this.crossTabInfo.differsFrom(crossTab,statusChangeList)) {
			return true;
		}
		return false;
	}

    /**
     * Loads the internal states of this object from the given value grid cell.
     * 
     * @param reportObjectBase
     *            the value grid cell object from which the state will be loaded.
     */
    @Override
	void load(ReportObjectBase reportObjectBase) {

        /* Initialize states. */
        ValueGridCell cell = (ValueGridCell) reportObjectBase;
        // Direction and flag are stored even when there is no cross tab, so later comparisons of
        // these two still work.
        this.sortDirection = cell.getAlignment();
        this.summaryFlag = cell.isSwappable();

        /* Retrieve the cross tab of the given grid cell object. */
        CrossTabObject crossTab = cell.getGroup();
        if (crossTab == null) {
            CrystalAssert.check(true);
			return;
		}

        /* Get the cross tab information. */
        this.crossTabInfo = CrossTabInfo.create(crossTab);

        /* Get the cross tab field of the selected cell value. */
        ReportObject obj = (ReportObject) cell.getSelected();
        // Looks up the selected object by identity among the summaries.
        int i, n = crossTab.getSummaryObjectCount();
        for (i = 0; i < n; ++i) {
            if (obj == crossTab.getSummaryObject(i)) {
				break;
			}
		}
        // No match was found. With 2 summaries, summary 0 is stored instead. With none,
        // summaryInfo keeps its earlier value.
        if (i == n) {
			if (n <= 0) {
                CrystalAssert.check(false, "The number of summaries = 0.");
				return;
			}
            obj = (ReportObject) crossTab.getSummaryObject(0);
		}
        this.summaryInfo = new GroupDefinitionField(obj);
	}

    @Override
	protected void readBody(ITslvInputRecordArchive r, ReportDefinition s, ReportObjectBase t) throws ReportException {

        super.readBody(r, s, t);

        r.loadRecord(90, 1794, 2);
        // Inside record 90, the direction enum comes before the swappable flag.
        this.sortDirection = BreakType.fromValue(r.loadEnum());
        this.summaryFlag = r.loadBoolean();
        r.skipRestOfRecord();

        // The summary field and the cross tab state follow record 90, and an empty record 91 ends
        // the body.
        this.summaryInfo = GroupDefinitionField.readGroupDefinition(r, s.getDataSource());
        this.crossTabInfo = CrossTabInfo.read(r, s);
        r.loadRecord(91, 1794, 2);
        r.skipRestOfRecord();
    }

} //end class SummaryState
