/*
 * Provides a group level whose sections are SummaryTotaller nodes that carry a group name and
 * write into a grid. Its methods loop over those sections in order: counting positions, chaining
 * write offsets, forwarding notifications and emitting cells. resetLevel is overridden to do
 * nothing, so inserting sections leaves the owner's visible level count alone. emitSections writes
 * sections directly for groups before the first grid group; for other groups it lines this level's
 * sections up with those of a matching LevelNode and fills gaps with empty cells.
 * fetchGroupNameValue evaluates and formats the group name formula when one is set.
 */
package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.GroupNameField;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.context.GroupSummary;

/**
 * Group node whose sections are summary totallers.
 */
class GroupTotaller2 extends BaseTotaller {

    GroupTotaller2(SummaryBase owner, GroupSummary spec, TotalNode parent) {
        super(owner, spec, parent);
    }

    /**
     * Override to create nodes for this level that have sub-sections
     */
    ChildTotaller createGroupSection(Value primary, Value secondary, Value name) {
        // Unlike the base factory, this keeps the group name on the section.
        return new SummaryTotaller(this, primary, secondary, name);
    }

    /**
     * Adds the section count and lets each section adjust the position.
     */
    int countWithSections(int count) {
        // Adds one per section first, then lets each section adjust the running count in order; a
        // start of 4 with three sections is 7 before the adjustments.
        count += sections.size();
        for (int i = 0, limit = sections.size(); i < limit; i++) {
            SummaryTotaller section = (SummaryTotaller)getSection(i);
            count = section.adjustPosition(count);
        }
        return count;
    }

    int identity(int count) {return count;}

    /**
     * Lets each section write its total, starting at the given offset.
     */
    int sumSectionsFrom(CrosstabGrid grid, int offset) {
        for (int i = 0, limit = getSectionCount(); i < limit; i++) {
            SummaryTotaller section = (SummaryTotaller)getSection(i);
            // Each section's returned offset becomes the start for the next, so totals are written
            // one after another.
            offset = section.writeTotal(grid, offset);
        }
        return offset;
    }

    /**
     * Notify the sections at this level of new data value.
     */
    void updateSections(TotalNode value) throws TotallerException {
        for (int i = 0, count = getSectionCount(); i < count; i++) {
            SummaryTotaller s = (SummaryTotaller)getSection(i);
            s.notifyTotaller(value);
        }
    }

    /**
     * Leaves the visible level count of the summary node unchanged.
     */
    protected void resetLevel() {
    }


    /**
     * Write data cells to the grid.
     */
    void emitSections(CrosstabGrid grid, LevelNode level, TotalNode tnode, RecordCounter startCol, RecordCounter colStart) throws TotallerException {
        // The zero-based group index is compared with the first group index of the running
        // summary's level.
        int group = groupDefinition.getLevel() - 1;
        int first = getBuilder().getRunningSummary().getLevel().getFirstGroupIndex();
        // Groups before the first grid group emit each section using the caller's positions
        // unchanged.
        if (group < first) {

            /* we are out of the crosstab */

            for (int i = 0, limit = sections.size(); i < limit; i++) {
                SummaryTotaller section = (SummaryTotaller)getSection(i);
                section.emitGroup(grid, level, startCol, colStart);
            }

        } else {
            // row 0 starts writing at position 0; deeper rows continue from the caller's colStart.
            int row = group - first;
            RecordCounter writePos = new RecordCounter();
            if (row == 0) {
                writePos.count = 0;
            } else {
                writePos.count = colStart.count;
            }

            LevelNode sectionLevel = null;
            // When the row is the level's own row the level is used; otherwise tnode must be a
            // ChildTotaller with a matching section in level, and that section's child is used.
            if (row == level.getBuilder().getLevel() - 1 - first) {
                sectionLevel = level;
            } else {
                /* need to locate the child node */
                ChildTotaller target = null;
                for (int i = 0, count = level.getSectionCount(); i < count; i++) {
                    ChildTotaller test = level.getSection(i);
                    if (test.compareValues(((ChildTotaller)tnode).getFirstValue(), ((ChildTotaller)tnode).getSecondValue()) == 0) {
                        target = test;
                        break;
                    }
                }
                sectionLevel = (LevelNode)target.getChild();
            }

            boolean usePositions = true;
            // Equal section counts pair the sections one to one without comparing values.
            if (sectionLevel.getSectionCount() == sections.size()) {
                usePositions = false;
            }
            int sectionPos = 0;
            for (int i = 0, limit = sectionLevel.getSectionCount(); i < limit; i++) {

				ColumnTotalNode target = null;
                SummaryTotaller section = null;

                /* find the total for this section */

                int mismatch = 1;
                // Otherwise both lists are walked in step: a match emits and advances sectionPos,
                // and a miss fills target.getCount() empty cells. Example: level sections A,B,C
                // against ours A,C emit A, fill B's span with empty cells, then emit C.
                if (usePositions) {
                    target = (ColumnTotalNode)sectionLevel.getSection(i);
                    if (sectionPos < getSectionCount()) {
                        section = (SummaryTotaller)getSection(sectionPos);
                        mismatch = section.compareValues(target.getFirstValue(), target.getSecondValue());
                    }
                } else {
                    // section counts match, so sections line up one to one
                    section = (SummaryTotaller)getSection(sectionPos);
                    CrystalAssert.check(section != null);
                    mismatch = 0;
                }

                if (mismatch != 0) {
                    /* need to write a place holder cell */
					int span = target.getCount();
                    for (int z = 0; z < span; z++) {
                        grid.setCellSummary(startCol.count, writePos.count++, null);
                    }
                } else {
                    sectionPos++;
                    section.emitGroup(grid, sectionLevel, startCol, writePos);
                }
            }
            // Passes the next free write position back to the caller.
            colStart.count = writePos.count;
        }
    }

    protected StringValue fetchGroupNameValue(FieldKey fk) throws TotallerException {
        GroupDefinition2 groupNameFormat = groupDefinition.getSummaryFormat();
        // Without a group name formula no name is produced.
        if (groupNameFormat.getGroupNameFormula() == null) {
            return null;
        }

        GroupNameField groupNameDef = groupDefinition.getSummaryDef();

        FormulaUtil groupNameFormula = groupNameFormat.getGroupNameFormula();
        Value groupNameFormulaValue = null;
        try {
            if (groupNameFormula != null) {
                // The formula is evaluated on the current record; a format failure is wrapped with
                // a message.
                groupNameFormulaValue = fk.readValue(groupNameFormula);
            }
        } catch (FormatException ex) {
            throw new TotallerException(TotallerResources.getFactory(), "Failed to fetchGroupNameFormulaValue", ex);
        }

        // The formula value is formatted with the definition's result cache and the options'
        // locale.
        StringValue groupName = ValueFormatter.formatGroupName(
            null,
            null,
            groupNameFormulaValue,
            groupNameFormat,
            true,
            false,
            groupNameDef.getResultCache(),
            getOptions().getLocale());

        return groupName;
    }

}
