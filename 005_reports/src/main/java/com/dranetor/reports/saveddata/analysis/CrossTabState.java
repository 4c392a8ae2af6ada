package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.PartKind;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ReportOptions;
import com.dranetor.reports.reportdefinition.SortSpecification;
import com.dranetor.reports.saveddata.model.GroupDefinitionField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class stores the various fields that characterize the cross tab summary.
 */
class CrossTabState extends TabularGrid {

    /** Copies of the group sort fields of the section. */
    private ArrayList primaryKeys = new ArrayList();

    /** Copies of the summary fields of the section. */
    private ArrayList secondaryKeys = new ArrayList();

    /** The calculate-on-change-of-record flag of the section. */
    private boolean ascending = false;

    /** The sort flags of the section, one Boolean per flag. */
    private ArrayList booleanFlags = new ArrayList();

    /** The suppressed flag of the section. */
    private boolean suppressed = false;

    /** The each-record field of the section. */
    private CellValue groupCondition = null;

    // construction

    /** Constructs an object of this class. */
    public CrossTabState() {
		super();
	}

    // End of Construction

    /**
     * Finds out whether the state of this grid object guarantees that it will display elements in
     * an ordered manner.
     * 
     * @return true if the grid will display elements in ordered manner; false otherwise.
     */
    @Override
	boolean isOrdered() {
        // A field whose group has no condition field is skipped; later fields and elements are
        // still examined.
        int m = this.fields.size();
        for (int i = 0; i < m; ++i) {
            GroupSortInfo f = (GroupSortInfo) this.fields.get(i);
            CellValue x = f.getGroupField().getConditionField();
            if (x == null) {
                continue;
            }
            else if (x.isUnordered()) {
                return false;
            }
        }
        // Reached only if no field decided the result. An element with no field object is skipped
        // as well.
        int pl = this.elements.size();
        for (int i = 0; i < pl; ++i) {
            ReportObject obj = (ReportObject) ((GroupDefinitionField) this.elements.get(i)).getField();
            if (obj == null) {
                continue;
            }
            else if (obj.containsUnorderedValues()) {
                return false;
            }
            // any other unordered cell value referenced by the object makes the grid unordered
            Set cvs = new HashSet();
            obj.collectCellValues(cvs, new ReportOptions());
            for (Iterator iter = cvs.iterator(); iter.hasNext();) {
                CellValue cv = (CellValue) iter.next();
                // The object itself was already tested by containsUnorderedValues, so it is
                // skipped here.
                if (cv != obj && cv.isUnordered()) {
                    return false;
                }
            }
        }
        // the each-record field may be unordered as well
        if (this.groupCondition != null && this.groupCondition.isUnordered()) {
            return false;
        }
		return true;
	}

    /**
     * Finds out whether this state object is different from the given section.
     * 
     * @param    reportObjectBase
     *               the current or previous model that includes this state.
     * @param    statusChangedLists
     *               the list of cell values which have changed their status.
     *
     * @return Return true if the state of the previous layout needs to be refreshed because this
     *         object referenced a cell value whose status has changed; otherwise return false.
     */
    @Override
	boolean hasChanged(ReportObjectBase reportObjectBase, List statusChangedLists) {
        int i, m;
        GroupSection section = (GroupSection) reportObjectBase;
        // The first difference found returns true. Cheap flag and count checks come before
        // per-item and formula reference checks.
        if (this.ascending != section.isCalculateValueOnChangeOfRecord()) {
            return true;
        }
        // Counts are compared before the per-index loops, so get(i) on the stored lists stays in
        // range.
        if (this.booleanFlags.size() != section.getSortFlagCount()) {
            return true;
        }
        for (i = 0, m = section.getSortFlagCount(); i < m; ++i) {
            boolean o = ((Boolean) this.booleanFlags.get(i)).booleanValue();
            if (o != section.getSortFlag(i)) {
                return true;
            }
        }
        // Both key counts must match before the loops below index primaryKeys and secondaryKeys by
        // the section's counts.
        if (this.primaryKeys.size() != section.getGroupSortFieldCount()) {
            return true;
        }
        if (this.secondaryKeys.size() != section.getSummaryFieldCount()) {
            return true;
        }
        SortSpecification a, b;
        for (i = 0, m = section.getGroupSortFieldCount(); i < m; ++i) {
            a = section.getGroupSortField(i);
            b = (SortSpecification) this.primaryKeys.get(i);
            if (!a.equals(b)) {
                return true;
            }
        }
        for (i = 0, m = section.getSummaryFieldCount(); i < m; ++i) {
            a = section.getSummaryField(i);
            b = (SortSpecification) this.secondaryKeys.get(i);
            if (!a.equals(b)) {
                return true;
            }
        }
        if (this.suppressed != section.isSuppressed()) {
            return true;
        }
        // A different each-record field object counts as a change, even if its content is equal.
        if (this.groupCondition != section.getEachRecordField()) {
            return true;
        }
        // When the each-record field is a formula, a status change of any value it references also
        // counts as a change.
        if (this.groupCondition != null && this.groupCondition.getFieldKind() == PartKind.FORMULA) {
            if (ComparisonUtil.referencesChanged((FormulaUtil) this.groupCondition, statusChangedLists)) {
                return true;
            }
        }
        // No difference found here, so the inherited grid checks decide.
        return super.hasChanged(reportObjectBase, statusChangedLists);
    }

    /**
     * Finds out whether the state of this grid object has changed such that we will need to rewrite
     * it into the layout if we continue with the refresh.
     * 
     * @param currentObject
     *            the current or previous model that includes this state.
     * 
     * @param statusChangeList
     *            the list of cell values which have changed their status.
     * 
     * @return true if the state of this group needs to be rewritten into the layout; false if no
     *         rewrite is required or necessary.
     */
    @Override
	boolean needsRewrite(ReportObjectBase currentObject, List statusChangeList) {
		// Any change that hasChanged reports requires a rewrite; there is no weaker case.
		return hasChanged(currentObject, statusChangeList);
	}

    /**
     * Loads the state of this cross tab from the given section.
     * 
     * @param reportObjectBase
     *            the source of the state variables.
     */
    @Override
	void load(ReportObjectBase reportObjectBase) {

        /* Load super class states. */
        super.load(reportObjectBase);

        /* Load states of this class. */
        GroupSection section = (GroupSection) reportObjectBase;
        this.ascending = section.isCalculateValueOnChangeOfRecord();

        int i, m;

        /* Reset the array of boolean flags. */
        this.booleanFlags.clear();
        for (i = 0, m = section.getSortFlagCount(); i < m; ++i) {
            this.booleanFlags.add(new Boolean(section.getSortFlag(i)));
        }

        /* Copy fields for primary keys. */
        for (i = 0, m = section.getGroupSortFieldCount(); i < m; ++i) {
            SortSpecification f, fc;
            f = section.getGroupSortField(i);
            // A copy is stored so the equals comparison in hasChanged sees later edits to the
            // section's own sort field.
            fc = new SortSpecification(f);
            this.primaryKeys.add(fc);
        }

        /* Copy fields for secondary keys. */
        for (i = 0, m = section.getSummaryFieldCount(); i < m; ++i) {
            SortSpecification f, fc;
            f = section.getSummaryField(i);
            fc = new SortSpecification(f);
            this.secondaryKeys.add(fc);
        }

        this.suppressed = section.isSuppressed();
        // Kept as a reference, because hasChanged compares it with the section's current field by
        // identity.
        this.groupCondition = section.getEachRecordField();
    }

    @Override
	protected void readBody(ITslvInputRecordArchive r, ReportDefinition s, ReportObjectBase t) throws ReportException {
        super.readBody(r, s, t);
        // Record 86 holds the scalar state. The values are read in stored order, so the reads must
        // not be reordered.
        r.loadRecord(86, 1794, 2);
        this.ascending = r.loadBoolean();
        // This boolean is read only to advance the stream. Dropping the read would shift every
        // later value.
        r.loadBoolean();
        int pkCount = r.loadInt32(); // the number of grouping fields
        int flagCount = r.loadInt32(); // the number of flags
        this.booleanFlags.clear();
        for (int j = 0; j < flagCount; ++j) {
            // Each flag is one byte, and any non-zero byte is true.
            int v = r.loadInt8u();
            this.booleanFlags.add(new Boolean(v != 0));
        }
        // The suppressed flag and the each-record field are optional at the end of the record.
        // When they are absent, the current values are kept.
        if (r.getNBytesLeftInRecord() > 0) {
            this.suppressed = r.loadBoolean();
        }
        if (r.getNBytesLeftInRecord() > 0) {
            this.groupCondition = s.getDataSource().readField(r);
        }
        r.skipRestOfRecord();

        // The grouping count read above sets how many group objects are used. t must be a
        // GroupSection with at least that many.
        GroupSection group = (GroupSection) t;
        ArrayList subsections = new ArrayList();
        for (int i = 0; i < pkCount; ++i) {
            GroupDefinitionField fld = null;
            ReportObject sbi = group.getGroupObject(i);
            subsections.add(sbi);
            fld = GroupDefinitionField.readGroupDefinitionWithField(r, s.getDataSource(), sbi);
            this.elements.add(fld);
        }
        // Primary keys are read before secondary keys, and both use the same subsections list.
        GroupSection.readSummaryFields(r, s, this.primaryKeys, subsections, 87);
        GroupSection.readSummaryFields(r, s, this.secondaryKeys, subsections, 87);
        // An empty record 87 ends the body.
        r.loadRecord(87, 1794, 2);
        r.skipRestOfRecord();
    }
}
