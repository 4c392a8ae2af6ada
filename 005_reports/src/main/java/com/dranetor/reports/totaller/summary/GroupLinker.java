package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.context.SummaryManager;
import com.dranetor.reports.totaller.summaries.SummaryItem;
import com.dranetor.reports.totaller.summaries.SummaryState;

import java.util.List;

/**
 * Used by group summary gathering code to ensure correct linking of group records
 * to output sink summary entries.
 */
class GroupLinker {

    private SummaryItem[] groups = null;
    private int groupCount = 0;

	GroupLinker(SummaryManager options) {
        this.groupCount = options.getLevelCount();
        groups = new SummaryItem[groupCount];
    }

    /**
     * Registers the entry at its level and links the dispatcher sequences of its
     * flagged cells to the entries registered for their sections.
     */
    void linkGroup(GroupEntry entry) throws TotallerException {

        int level = entry.getBuilder().getLevel();

        groups[level] = entry;
        SummaryBuilder writer = entry.getBuilder();

        CrystalAssert.check(writer != null);

        /* link the dispatcher sequences */

        List list = writer.getFlaggedCells();

        for (int i = 0, limit = list.size(); i < limit; i++) {

            SummaryState state = (SummaryState)list.get(i);
            ReportObject r = (ReportObject)state.getField();

            int summarySection = r.getSectionIndex();
            int field = writer.indexOfCell(r);

            entry.getDispatcher().setSequence(field, entry, groups[summarySection]);
        }
    }
}
