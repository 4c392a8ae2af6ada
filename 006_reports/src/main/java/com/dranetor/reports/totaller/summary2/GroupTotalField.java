package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.collections.SortKeyList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.DataBuffer;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.jalrolor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.totaller.EvaluationContext;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.groups.RootTotals;
import com.dranetor.reports.totaller.summaries.TotalsBuilder;
import com.dranetor.reports.totaller.summary.SummaryItem;
import com.dranetor.reports.totaller.summary.SummaryRegistry;

/**
 * A summary total belonging to a crosstab grid and registered with the grid's summary registry.
 */
class GroupTotalField extends FieldSummary implements SummaryItem {
    private int position;
    private TotalsBuilder anchor = null;

    /**
     * Construct a total for the passed item list and level, without an anchor.
     */
    public GroupTotalField(ItemList list, int level) {
        this(list, level, false);
    }

    /**
     * Construct a total for the passed item list and level. <p/> If anchored is set the total is anchored to the group totals selected by the list's row; otherwise the grid's root totals are used.
     */
    public GroupTotalField(ItemList list, int level, boolean anchored) {
        super(list, level);
        // With a null list the total has no anchor and is not registered with the registry.
        if (list != null) {

            if (anchored) {
                // The anchor is resolved before registration, so getGroup already returns it when
                // the item is added.
                resolveAnchor(list, level);
            }
            getEvaluator().addItem(this);
        }
    }

    private void resolveAnchor(ItemList list, int level) {
        RootTotals detail;
        // Rows count from 1; row 0 gives -1 and takes the branch that has no row.
        int peerIndex = list.getRow() - 1;
        CrosstabGrid grid = getOwner3();
        CrossTabObject parent = grid.getReportObject();

        int nrows = parent.getRowNumber();

        // see if we're anchored to a peer ...
        CrystalAssert.check(peerIndex < nrows);
        detail = grid.getFieldContext();

        if (peerIndex >= 0) {
            // For the last row the index moves past the page total's nested groups, e.g. 3 rows,
            // row 3 and 2 nested groups give index 4.
            if (peerIndex == (nrows - 1)) {
                // the last row also steps over the nested groups of the page total
                PageTotal pt = (PageTotal)grid.getTotalAt(level, false);
                peerIndex += pt.getNestedGroupCount();
            }

            anchor = detail.getGroupTree().getTotals(peerIndex);
        } else {
            // without a row, anchor on the root totals or on a group after the grid's rows
            PageTotal pt = (PageTotal)grid.getTotalAt(level, false);
            // With no nested groups the index is -1 and the root totals are used; otherwise 2
            // nested groups and 3 rows give index 4.
            int index = pt.getNestedGroupCount() - 1;
            if (index < 0) {
                anchor = detail;
            } else {
                index += grid.getReportObject().getRowNumber();
                anchor = detail.getGroupTree().getTotals(index);
            }
        }
    }

    /**
     * The level is the stored position, set through setLevel or copyFrom.
     */
    public int getLevel() {
        return position;
    }

    public void setLevel(int x) {
        this.position = x;
    }

    public TotalsBuilder getGroup() {
        // An unanchored total falls back to the grid's field context, looked up on every call.
        return (anchor == null ? getOwner3().getFieldContext() : anchor);
    }

    CrosstabGrid getOwner3() {
        return (CrosstabGrid)getOwner().getGrid();
    }

    private SummaryRegistry getEvaluator() {
        return getOwner3().getSummaryContext();
    }

    void evaluate() throws TotallerException {
        getEvaluator().evaluate((SummaryItem) this, (EvaluationContext) null);
    }

    void copyFrom(SummaryItem item) throws TotallerException {

        // The other item's group is copied even when it is the root totals, so this total then
        // counts as anchored.
        this.anchor = item.getGroup();
        this.setLevel(item.getLevel());
    }

    void combineWith(FieldSummary summary) throws TotallerException {
        if (summary != null) {
        	
        	// The passed summary must be a GroupTotalField, or the cast throws.
        	GroupTotalField f = (GroupTotalField)summary;
            // Groups are compared by identity: the same group merges values, a different one moves
            // the record.
            if (getGroup() == f.getGroup()) {
                getEvaluator().addValues(this, f);
            } else {
            	getEvaluator().moveRecord(this, f);
            }
        }
    }

    void resetState() throws TotallerException {

        // Empty totals never reach the registry.
        if (isEmpty()) {
            return;
        }

        getEvaluator().getSummary(this);
    }

    double accumulate(int start, int end, double divisor) throws TotallerException {
        if (isEmpty()) {
            // An empty total returns the divisor unchanged.
            return divisor;
        }

        return getEvaluator().accumulate(this, start, end, divisor);
    }

    void accumulateInto(DataBuffer into) throws TotallerException {
        if (isEmpty()) {
            return;
        }
        getEvaluator().accumulateInto(this, into);
    }

    private int compareField(GroupTotalField other, SummaryFieldDefinition field) throws TotallerException {
        return getEvaluator().compare(this, other, field);
    }

    int compareKeys(GroupTotalField other, SortKeyList keys) throws TotallerException {
        GridObject grid = getOwner3().getGridDefinition();
        int nk = keys.size();

        for (int i = 0; i < nk; i++) {
            // A direction of 1 reverses that key; the first non-zero key decides, and no keys or
            // all ties give 0.
            int oi = keys.getDirection(i);

            SummaryFieldDefinition field = (SummaryFieldDefinition)grid.getSubobject(keys.getFieldId(i));
            CrystalAssert.check(field != null);

            int ret = compareField(other, field);
            if (oi == 1) {
                ret = -ret;
            }
            if (ret != 0) {
                return ret;
            }
        }
        return 0;
    }

    /**
     * <p>
     * Evaluate accumulated state & return its value. Only handles 'special' fields.
     * </p>
     * 
     * @param field a field with an appropriate 'special' type
     * @return a value holder based on the current field.
     * @throws TotallerException
     */
    protected Value computeValue(FieldDefinition2 field) throws TotallerException {
        // Only special fields are accepted; the assertion enforces this.
        CrystalAssert.check(field.isSpecial());
        if (this.isEmpty()) {
            // empty totals give zero for numeric fields (a currency zero for value type 7)
            return field.isDoType() ? field.getDefaultFormat().getValueType() == 7 ? CurrencyValue.zero
                            : NumberValue.zero : null;
        }
        return getEvaluator().getFieldValue(this, (SummaryFieldDefinition)field);
    }

    /**
     * Get the value of the specified summary field from the summary registry.
     * 
     * @param field a summary field defined in the report collection
     * @return the field's value, or null if this total is empty.
     * @throws TotallerException if something goes wrong.
     */
    Value evaluateField(SummaryFieldDefinition field) throws TotallerException {
        if (this.isEmpty()) {
            return null;
        }
        return getEvaluator().getFieldValue(this, field);
    }

    /**
     * Get the grouping information of the cell format of this total's owner.
     * 
     * @return the grouping information of the owner's cell.
     */
    IGroupOptions getBaseField() {
        CrossTabObject obj = getOwner3().getReportObject();
        return ((CrossTabGroupCondition)getOwner().getCell(obj).getFormat()).getGroup();
    }

    IGroupOptions getDisplayField() {
        CrossTabObject obj = getOwner3().getReportObject();
        return ((CrossTabGroupCondition)getGroup2().getCell(obj).getFormat()).getGroup();
    }
}
