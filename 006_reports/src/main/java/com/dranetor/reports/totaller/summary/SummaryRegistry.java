package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.RandomAccessStream;
import com.dranetor.reports.common.io.SourceRecord;
import com.dranetor.reports.common.io.StreamWriter;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.PrintRecord;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotalsSink;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.summaries.TotalsBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SummaryRegistry class keeps track of the summaries of each group.
 */
public class SummaryRegistry {

    /**
     * The group tree.
     */
    private GroupTree2 tree = null;

    /**
     * One EdgeLine for each group, created when first requested.
     */
    private HashMap summariesByGroup = new HashMap();

    /**
     * Summaries are kept per TotalsBuilder in a HashMap, so lookups depend on that class's equals
     * and hashCode.
     */
    public SummaryRegistry(final GroupTree2 tree) {
        this.tree = tree;
    }

    /**
     * Get the summary for some group.
     *
     * @param group from which summary is required
     * @return Summary for the group
     */
    private EdgeLine getSummary(final TotalsBuilder group) {

        // Lines are created on first request. Every public method below therefore creates an empty
        // EdgeLine for a group it has not seen before, rather than failing.
        EdgeLine line = (EdgeLine) summariesByGroup.get(group);
        if (line == null) {
            line = new EdgeLine(group);
            CrystalAssert.check(line != null);

            // remember the line for later requests
            summariesByGroup.put(group, line);
        }
        return line;
    }

    /**
     * Resets edge line.
     *
     * @param si specifies the group for which summary to be reset.
     *
     */
    public void startGroup(final SummaryItem si) {
        // Starting a group only resets that group's line. Other groups' summaries are left as they
        // are.
        getSummary(si.getGroup()).assignNone(si);
    }

    /**
     * Clears edge line.
     *
     * @param si specifies the group for which summary to be cleared.
     *
     */
    public void endGroup(final SummaryItem si) {
        getSummary(si.getGroup()).clear();
    }

    /**
     * Clears all summaries
     */
    public void resetAll() {
        // Levels are visited from the last one down to index 0. writeSpilledTo(StreamWriter) and
        // transferTo use the same order, so anything reading their output sees groups in that
        // order.
        for (int level = tree.getLevelCount(); level > 0; level--) {
            TotalsBuilder group = tree.getGroup(level - 1);
            getSummary(group).clear();
        }
    }

    /**
     * Evaluates the summaries of the item's group for the supplied print record.
     *
     * @param si item whose group is evaluated
     * @param pr the print record
     * @param evaluatingGroup is the item being evaluated part of this group?
     * @throws TotallerException
     */
    public void evaluate(final SummaryItem si, final PrintRecord pr, boolean evaluatingGroup) throws TotallerException {
        getSummary(si.getGroup()).evaluate(si, pr, evaluatingGroup);
    }

    /**
     * Add the values of a value summary. The values of source are added to the
     * values of dst.
     *
     * @param dst destination summary item
     * @param source source summary item
     * @throws TotallerException
     */
    public void addValues(final SummaryItem dst,final SummaryItem source) throws TotallerException {

        getSummary(dst.getGroup()).accumulate(dst, source);
    }

    /**
     * Adds a new source record to the summary registry
     *
     * @param si source item
     * @param newRecord new source record
     * @throws TotallerException
     */
    public void addRecord(final SummaryItem si, final SourceRecord newRecord) throws TotallerException {
        // A null record only triggers the assertion check; nothing is accumulated for it.
        if (newRecord == null) {
            CrystalAssert.check(false);
        } else {
            // Only the record's data is passed on, not the SourceRecord itself.
            getSummary(si.getGroup()).accumulateRecord(si, newRecord.getData());
        }
    }

    public void accumulateList(final SummaryItem dstItem, final SummaryItem srcItem, final List toAdd) throws TotallerException {
        getSummary(dstItem.getGroup()).accumulateList(dstItem, srcItem, toAdd);
    }

    public void finish(final SummaryItem si) throws TotallerException {
        getSummary(si.getGroup()).finish(si);
    }

    /**
     * Fetches summary values into a sink
     *
     * @param si item whose summary values to fetch
     * @param sink which will hold the fetched values
     * @throws TotallerException
     */
    public void fetchValues(final SummaryItem si, TotalsSink sink) throws TotallerException {
        getSummary(si.getGroup()).fetchValues(si, sink);
    }

    /**
     * Gets value of field in supplied current summary item.
     * @param sia supplies summary item (with level info) to use
     * @param fld field to get value for
     * @return value of that fld for supplied current summary item
     * @throws TotallerException
     */
    public Value getValue(final SummaryItem sia, final SummaryFieldDefinition fld) throws TotallerException {
        return getSummary(sia.getGroup()).getValue(sia, fld);
    }

    /**
     * Compares two records using the summaries of the first record's group.
     */
    public int compareWith(final SummaryItem src1, final SummaryItem src2) throws TotallerException {
        // Only the first item's group line is used, even if src2 belongs to another group.
        return getSummary(src1.getGroup()).compareWith(src1, src2);
    }

    /**
     * Compares the values of a summary field for two records, using the
     * summaries of the first record's group.
     */
    public int compareValues(final SummaryItem src1, final SummaryItem src2, final SummaryFieldDefinition sf) throws TotallerException {
        return getSummary(src1.getGroup()).compareValues(src1, src2, sf);
    }

    /**
     * Writes the summary values of an item.
     *
     * @param si item for which values required
     * @throws TotallerException
     */
    public void writeSpilledTo(final SummaryItem si) throws TotallerException {
        getSummary(si.getGroup()).writeSpilledTo(si);
    }

    /**
     * Adds the summaries of src into the summaries of dst, using the indices
     * that dst's group gives for the level of src's group.
     *
     * @param dst destination summary item
     * @param src source summary item
     * @throws TotallerException
     */
    public void moveRecord(final SummaryItem dst, final SummaryItem src) throws TotallerException {
        TotalsBuilder dstGroup = dst.getGroup();
        TotalsBuilder srcGroup = src.getGroup();

        // resolve the indices for the level of the source group
        ArrayList dstIndices = dstGroup.getIndices(srcGroup.getLevel());

        // add the record to the summary at that level
        EdgeLine srcLine = getSummary(srcGroup);
        // The source line is passed along so the destination line can read src's stored summaries
        // from it.
        getSummary(dstGroup).accumulateFromStore(dst, src, srcLine, dstIndices);
    }

    /**
     * Compute a percentage summary value.
     *
     * @param summaryType type of summary
     * @param si item for which percentage is required
     * @param groupreq group requested for summary
     * @throws TotallerException
     */
    public void computePercent(final int summaryType,final SummaryItem si,final SummaryItem groupreq) throws TotallerException {
        TotalsBuilder requestedGroup = groupreq.getGroup();
        // Both lines are needed: the item's own line computes the percentage against the line of
        // the requested group.
        getSummary(si.getGroup()).computePercent(summaryType, si, groupreq, getSummary(requestedGroup));
    }

    /**
     * Sets the stream associated with the summary for group.
     *
     * @param group group for which the stream is set
     * @param raf set as stream for the supplied group
     */
    public void setStream(final TotalsBuilder group, final RandomAccessStream raf) {
        getSummary(group).setStream(raf);
    }

        /**
         * This is used to set the baseline for offsets.
         */
        public void setBaseOffset(final TotalsBuilder group, final int baseOffset) {
                getSummary(group).setBaseOffset(baseOffset);
        }

        /**
         * Get the base offset for a given group.
         *
         * @param level is the level for which the base offset is requested
         * @return the value of the base offset
         */
        public int getBaseOffset(final int level) {
                // Here level is a 0-based index into the tree, the same as getGroup(level - 1) in
                // the loops, not a level count.
                return getSummary(tree.getGroup(level)).getBaseOffset();
        }

        /**
         * Sets the size of the spilled data.
         * @param level level for which to set the spilled size
         * @param spilledSize is the size of spilled information for the supplied level
         */
        public void setSpilledSize(final int level, final int spilledSize) {
        getSummary(tree.getGroup(level)).setSpilledSize(spilledSize);
        }

        /**
         * Gets the size of the spilled data.
         * @param level level for which to get spilled size
         * @return spilledSize is the size of spilled information for the supplied level
         */
        public int getSpilledSize(final int level) {
        return getSummary(tree.getGroup(level)).getSpilledSize();
        }

    /**
     * Writes the spilled summary information to the supplied stream.
     * @param stream to which to write the spilled information.
     * @throws IOException if the operation fails due to an I/O problem.
     */
    public void writeSpilledTo(StreamWriter stream) throws IOException {

        for(int level = tree.getLevelCount(); level > 0; level--) {
            EdgeLine ea = getSummary(tree.getGroup(level - 1));
            ea.writeSpilledTo(stream);
        }
    }

        public double computePercentage(final SummaryItem si,final int summaryIndex,
                                        final int summaryTypeInt,final double percentageOffset)
                throws TotallerException {
            return getSummary(si.getGroup()).computePercentage(si,summaryIndex ,
                    summaryTypeInt,percentageOffset );

        }

        /**
     * Transfers the summaries of every group to the supplied destination.
     *
     * @param spilledBase not used here
     * @param destination the totals are all written to
     */
    public void transferTo(final long spilledBase,final RandomAccessStream destination) throws IOException {
        // spilledBase is ignored. Each level's line copies its totals to the destination in turn,
        // from the last level down.
        for (int level = tree.getLevelCount(); level > 0; level--) {
            EdgeLine edgeL = getSummary(tree.getGroup(level - 1));
            edgeL.transferTo(destination);
        }
    }
}
