/*
 * Group level of a cross-tab totaller whose entries are all CrossTabGroupSubtotaller nodes, and
 * each method here visits those entries in order. getTotalSpan adds up the child spans, accumulate
 * carries a running grid row through the children, and applyValues hands the same grid node to
 * each child. fillRecords writes the level into a CrossTabGrid. Levels at or above the cross-tab
 * totaller's group level count just recurse. Deeper levels walk a VoidCountTotaller of the same
 * level beside the entries and emit empty cells where no entry matches.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormattedFieldValue;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;

class CrossTabGroupNode extends GroupTotaller {

	CrossTabGroupNode(AbstractTotaller owner, GroupSubtotalInfo subtotalInfo, TotallerNode parent) {
		super(owner, subtotalInfo, parent);	
	}
	
	@Override
	GroupSubtotaller createNode(CrystalValue key, CrystalValue sortValue,
							CrystalValue value) {
		// Every entry of this level is a CrossTabGroupSubtotaller, which the casts below depend on.
		return new CrossTabGroupSubtotaller(this, key, sortValue, value);
	}

	int getTotalSpan() {
		int span = 0;
		int cnt = items.size();
		for (int n = 0; n < cnt; ++n) {
			CrossTabGroupSubtotaller child = (CrossTabGroupSubtotaller) getNode(n);
			span += child.getSpan();
		}
		return span;
	}

	int getBaseSpan() {
		return 0;
	}

	/**
	 * Each child returns the row after its own rows, so the result is the first row after this
	 * whole level.
	 */
	int accumulate(CrossTabGrid grid, int row) {	
		int cnt = this.size();
		for (int n = 0; n < cnt; ++n) {
			CrossTabGroupSubtotaller child = (CrossTabGroupSubtotaller) getNode(n);
			row = child.accumulate(grid, row);
		}
		return row;
	}

	void applyValues(TotallerNode gridNode)
			throws TotallerException {
		int cnt = this.size();
		for (int n = 0; n < cnt; ++n) {
			CrossTabGroupSubtotaller child = (CrossTabGroupSubtotaller) getNode(n);
			child.applyValues(gridNode);
		}
	}

	@Override
	protected void markLevel() {
		// intentionally empty
	}

	/**
	 * Shares gridRowCnt with the caller and reads groupRows as the running column within the grid
	 * row, writing the final position back so the caller's next sibling continues after it.
	 */
	void fillRecords(CrossTabGrid grid, VoidCountTotaller voids, MutableInteger gridRowCnt, MutableInteger groupRows) 
			throws TotallerException {
		int index = groupInfo.getGroupLevel();
		int qstart = getSubtotalInfo().getCrossTabInfo().getTotallerInfo().getGroupLevelCount();
		// Levels up to the cross-tab totaller's own group count are outer levels. They add no
		// cells and only pass the same counters down to every child.
		if (index <= qstart) {
			int cnt = items.size();
			for (int child = 0; child < cnt; ++child) {
				CrossTabGroupSubtotaller node = (CrossTabGroupSubtotaller) getNode(child);
				node.fillRecords(grid, voids, gridRowCnt, groupRows);
			}
		} else {
			// The first level below that count starts its row at 0. For example, with qstart 2 and
			// index 3, row is 0 and localRows restarts, while deeper levels continue from
			// groupRows.
			int row = index - qstart - 1;
			MutableInteger localRows = new MutableInteger();
			if (row == 0) {
				localRows.value = 0;
			} else {
				localRows.value = groupRows.value;
			}
			CrystalAssert.ASSERT(index == voids.getLevel());	
			int startCounter = 0;
			// When the void level and this level have the same size, entries are paired by
			// position without comparing values. Otherwise each void entry is matched against the
			// next unused child by value.
			boolean match = voids.size() == items.size();
			int cnt = voids.size();
			for (int rx = 0; rx < cnt; ++rx) {
				CrossTabGroupSubtotaller cell = null;
				GroupSubtotalLevel subv = (GroupSubtotalLevel) voids.getNode(rx);
				int countSubs = 0;
				if (!match) {
					countSubs = 1;
				}				
				if (match) {
					CrossTabGroupSubtotaller mfound = (CrossTabGroupSubtotaller) getNode(startCounter);
					cell = mfound;
				} else if (startCounter < size()) {
					cell = (CrossTabGroupSubtotaller) getNode(startCounter);
					// A nonzero comparison means this void entry has no child here. The same child
					// is then tried against the next void entry, because startCounter is not
					// advanced.
					countSubs = cell.compareValues(subv.getFirstValue(), subv.getSecondValue()) != 0 ? 1 : 0;
				}
				// levels without a matching cell get empty grid cells
				if (countSubs != 0) {
					int subCnt = subv.getSubtotalCount();
					for (int n = 0; n < subCnt; ++n) {
						// One empty summary per subtotal of the void entry, each taking the next
						// column of the current grid row.
						grid.applySummary(gridRowCnt.value, localRows.value++, null);
					}
				} else {
					// A matched child is consumed and fills its cells using the next void level.
					// localRows is passed down, so its columns continue the same count.
					startCounter += 1;
					cell.fillRecords(grid, (VoidCountTotaller) (subv.getNextLevel()), gridRowCnt, localRows);
				}
			}
			groupRows.value = localRows.value;
		}
	}

	/**
	 * Returns null when the group options have no group-name formula. Otherwise the formula's
	 * value is formatted with the group-name field's properties and the totaller's locale.
	 */
	@Override
    protected StringValue fetchStringValue(IFetchFieldValues values) throws TotallerException {
    IGroupOptions options = this.groupInfo.getGroupOptions();
    if (options.getGroupNameFormulaField() == null) {
        return null;
    }
    GroupNameFieldDefinition namedef = this.groupInfo.getGroupNameField();
    FormulaFieldDefinition formula = options.getGroupNameFormulaField();
    CrystalValue value = null;
    try {
        if (formula != null) {
            value = values.fetchFieldValue(formula);
        }
    }
    catch (FieldFetchException e) {
        // Fetch failures surface as TotallerException, keeping the original exception as the
        // cause.
        throw new TotallerException(TotallerResources.getFactory(), "Failed to fetchGroupNameFormulaValue", e);
    }
    return FormattedFieldValue.formatGroupName(null, null, value, options, true, false, namedef.getFieldProperties(), this.getTotallerInfo().getLocale());
	}

	@Override
	public String toString() {
		return "CrossTabGroupNode: " + this.groupInfo.getPrimaryField() + ", "
				+ this.groupInfo.getSecondaryField();
	}
	
}
