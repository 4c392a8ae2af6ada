package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class that manages Summary objects for a totaller
 */

public class SummaryManager
{

    private TotallerInfo totallerInfo = null;
    /**
     * Keyed by SubtotalInfo through its equals and hashCode. States are created lazily and never
     * removed.
     */
    private HashMap summariesByInfo = new HashMap(); // stores SummaryStore

    // objects by
    // SubtotalInfo

    // key = SubtotalInfo,
    // value = SummaryStore

    public SummaryManager(TotallerInfo totallerInfo)
    {
        this.totallerInfo = totallerInfo;
    }

    // Gets the SummaryStore object corresponding to a SubtotalInfo,
    // creating it if it doesn't already exist.
    private SummaryStore getOrCreateState(SubtotalInfo subtotal)
    {
        // Every public operation comes through here, so an unseen subtotal gets a new empty state
        // instead of failing.
        SummaryStore state = (SummaryStore)summariesByInfo.get(subtotal);
        if (state == null)
        {
            state = new SummaryStore(subtotal);
            CrystalAssert.assertTrue(state != null);
            summariesByInfo.put(subtotal, state);
        }
        return state;
    }

    /**
     * Add a summary to the current selection
     */
    public void addSummary(ISummaryLookup summaryLookup)
    {
        getOrCreateState(summaryLookup.getSubtotalInfo()).storeUnset(summaryLookup);
    }

    /**
     * Spill the summaries of the lookup to the summary file (no-op if they are spilled already)
     */
    public void spillSummaries(ISummaryLookup summaryLookup) throws TotallerException
    {
        getOrCreateState(summaryLookup.getSubtotalInfo()).spill(summaryLookup);
    }

    /**
     * Reset the Summary to that of a newly created object
     */
    public void resetSummary(ISummaryLookup summaryLookup)
    {
        getOrCreateState(summaryLookup.getSubtotalInfo()).reset();
    }

    /**
     * Reset all of the Summary objects
     */
    public void resetAll()
    {
        // Walks subtotals from last to first, creating any missing state so that every one gets
        // reset.
        for (int i = totallerInfo.getSubtotalCount(); i > 0; i--)
        {
            SubtotalInfo subtotal = totallerInfo.getSubtotal(i - 1);
            getOrCreateState(subtotal).reset();
        }
    }

    /**
     * @param summaryLookup the currently computing summary
     * @param valUtil the source of the field values
     * @param absolute
     */
    public void addValues(ISummaryLookup summaryLookup, IFetchFieldValues valUtil,
        boolean absolute) throws TotallerException
    {
        getOrCreateState(summaryLookup.getSubtotalInfo()).updateFromFields(summaryLookup, valUtil, absolute);
    }

    /**
     * Merge summary B into summary A
     * 
     * @param summaryLookupA the id of summary A
     * @param summaryLookupB the id of summary B
     * @throws TotallerException
     */
    public void mergeSummary(ISummaryLookup summaryLookupA, ISummaryLookup summaryLookupB)
        throws TotallerException
    {
        // Picks the state from A's subtotal only. B's subtotal is not used to choose a state here.
        getOrCreateState(summaryLookupA.getSubtotalInfo()).accumulate(summaryLookupA, summaryLookupB);
    }

    /**
     * Do a Summary merge from the data in another Summary.
     * 
     * @param summaryLookupA the id of summary state A
     * @param summaryLookupB the id of summary state B
     * @param sbktList the base list
     * @throws TotallerException
     */
    public void mergeSummaryList(ISummaryLookup summaryLookupA, ISummaryLookup summaryLookupB,
        List sbktList) throws TotallerException
    {
        // As in mergeSummary, only A's subtotal selects the state.
        getOrCreateState(summaryLookupA.getSubtotalInfo()).accumulateSubtotals(summaryLookupA, summaryLookupB, sbktList);
    }

    /**
     * Compute all Summary values for the current group.
     * 
     * @param summaryLookup the id of the summary state
     * @throws TotallerException
     */
    public void evaluate(ISummaryLookup summaryLookup) throws TotallerException
    {
        getOrCreateState(summaryLookup.getSubtotalInfo()).finish(summaryLookup);
    }

    /**
     * Read a Summary from disk.
     * 
     * @param summaryLookup the currently computing summary
     * @param summFile the file containing the Summary
     */
    public void readSummary(ISummaryLookup summaryLookup, LEBufferedRandomAccessFile summFile)
        throws TotallerException
    {
        // A null file trips the assert, and nothing is read.
        if (summFile == null)
        {
            // a file is required
            CrystalAssert.assertTrue(false);
        }
        else
        {
            // The state reads from the file underneath the buffered wrapper.
            getOrCreateState(summaryLookup.getSubtotalInfo()).spillTo(summaryLookup,
                summFile.getFile());
        }

    }

    /**
     * Write the Summary state to the given output.
     * 
     * @param summaryLookup the id of the current summary state
     * @param outData the target that will store the data
     */
    public void storeSummary(ISummaryLookup summaryLookup, IStoreSummaryValue outData)
        throws TotallerException
    {
        getOrCreateState(summaryLookup.getSubtotalInfo()).readValues(summaryLookup, outData);
    }

    /**
     * Get all of the Summary Values
     * 
     * @param summaryLookup lookup for the current summary
     * @return a map where the key is the {@link SummaryFieldDefinitionBase} and the value is the
     *         summary value
     */
    public Map<SummaryFieldDefinitionBase, CrystalValue> getSummaryValues(
        ISummaryLookup summaryLookup) throws TotallerException
    {
        return getOrCreateState(summaryLookup.getSubtotalInfo()).getValueMap(summaryLookup);
    }

    /**
     * Get a Summary value for a single summary field
     * 
     * @param summaryLookup the current summary
     * @param summaryFieldDefinition the definition of the summary field to lookup
     * @return the CrystalValue
     */
    public CrystalValue getSummaryValue(ISummaryLookup summaryLookup,
        SummaryFieldDefinition summaryFieldDefinition) throws TotallerException
    {
        return getOrCreateState(summaryLookup.getSubtotalInfo()).getValue(summaryLookup,
            summaryFieldDefinition);
    }

    /**
     * Compare two summaries
     * 
     * @param summaryLookup1 the first summary state
     * @param summaryLookup2 the second summary state
     * @return the comparison result
     * @throws TotallerException
     */
    public int compareSummaries(ISummaryLookup summaryLookup1, ISummaryLookup summaryLookup2)
        throws TotallerException
    {
        // Only the first lookup's subtotal selects the state.
        return getOrCreateState(summaryLookup1.getSubtotalInfo()).compareGroups(summaryLookup1,
            summaryLookup2);
    }

    /**
     * Compare two summaries for a single field
     * 
     * @param summaryLookup1 the first summary state
     * @param summaryLookup2 the second summary state
     * @param countedValueField the counted value field
     * @return the comparison result
     * @throws TotallerException
     */
    public int compareField(ISummaryLookup summaryLookup1, ISummaryLookup summaryLookup2,
        SummaryFieldDefinition countedValueField) throws TotallerException
    {
        return getOrCreateState(summaryLookup1.getSubtotalInfo()).compareValues(summaryLookup1,
            summaryLookup2, countedValueField);
    }

    public void discardSummary(ISummaryLookup summaryLookup) throws TotallerException
    {
        getOrCreateState(summaryLookup.getSubtotalInfo()).resetValues(summaryLookup);
    }

    /**
     * @param destinationSummaryLookup summary index to move to
     * @param sourceSummaryLookup summary index to copy from
     */
    public void moveSummary(ISummaryLookup destinationSummaryLookup, ISummaryLookup sourceSummaryLookup)
        throws TotallerException
    {
        SubtotalInfo srcSubtotalInfo = sourceSummaryLookup.getSubtotalInfo();
        SubtotalInfo destSubtotalInfo = destinationSummaryLookup.getSubtotalInfo();
        // Indexes, within the destination subtotal, of the source subtotal's summary fields. The
        // destination state uses them to place each moved summary.
        List sbktList = destSubtotalInfo.getSummaryIndexes(srcSubtotalInfo.getSummaryFields());

        // Both states are created if missing, so moving from a subtotal with no state yet works on
        // an empty one.
        getOrCreateState(destSubtotalInfo).combineWith(destinationSummaryLookup, sourceSummaryLookup,
            getOrCreateState(srcSubtotalInfo), sbktList);
    }

    /**
     * Apply the current summary to the target
     * 
     * @param sustIndex
     * @param sbktDst
     * @param sbktTgt
     * @throws TotallerException
     */
    public void applySummary(int sustIndex, ISummaryLookup sbktDst, ISummaryLookup sbktTgt)
        throws TotallerException
    {
        // The target's state is passed along so the destination state can read it directly.
        getOrCreateState(sbktDst.getSubtotalInfo()).computePercentOfTotal(sustIndex, sbktDst, sbktTgt,
            getOrCreateState(sbktTgt.getSubtotalInfo()));
    }

    /**
     * @param subtotalInfo this will create a SummaryStore in the Hashtable if it doesn't already
     *            exist write out all summary files
     */
    public void writeSummaries(SubtotalInfo subtotalInfo, BufferedRandomAccessFile writeFile)
    {
        getOrCreateState(subtotalInfo).setFile(writeFile);
    }

    /**
     * Set the current group number
     * 
     * @param subtotalInfo
     * @param group
     */
    public void setSummaryGroup(SubtotalInfo subtotalInfo, int group)
    {
        getOrCreateState(subtotalInfo).setFileOffset(group);
    }

    /**
     * @param index
     * @return number of results
     */
    public int getResultCount(int index)
    {
        // index is a subtotal position in totallerInfo, not a summary level.
        return getOrCreateState(totallerInfo.getSubtotal(index)).getFileOffset();
    }

    /**
     * @param index
     * @param value
     */
    public void setResultValue(int index, int value)
    {
        getOrCreateState(totallerInfo.getSubtotal(index)).setSpilledLength(value);
    }

    /**
     * @param index
     * @return the current value
     */
    public int getCurrentValue(int index)
    {
        return getOrCreateState(totallerInfo.getSubtotal(index)).getSpilledLength();
    }

    /**
     * Read in all summary states
     * 
     * @param stream
     * @throws IOException
     */
    public void readAll(LEDataInputStream stream) throws IOException
    {
        for (int i = totallerInfo.getSubtotalCount(); i > 0; i--)
        {
            // readAll and writeAll both go from the last subtotal to the first. They must keep the
            // same order, or the stream is read into the wrong states.
            getOrCreateState(totallerInfo.getSubtotal(i - 1)).readFrom(stream);
        }
    }

    /**
     * @param summaryLookup find current summary state
     * @param offset
     * @param op
     * @param defaultValue value to use for a NullValue
     * @return the value as a double
     */
    public double getDoubleValue(ISummaryLookup summaryLookup, int offset, int op,
        double defaultValue) throws TotallerException
    {
        return getOrCreateState(summaryLookup.getSubtotalInfo()).computeRunningPercent(summaryLookup, offset, op,
            defaultValue);
    }

    /**
     * Write out all of the Summaries
     * 
     * @param outputFile the seekable file to write to
     */
    public void writeAll(BufferedRandomAccessFile outputFile) throws IOException
    {
        for (int i = totallerInfo.getSubtotalCount(); i > 0; i--)
        {
            getOrCreateState(totallerInfo.getSubtotal(i - 1)).relocateTo(outputFile);
        }
    }

    /**
     * Load a Values Map into the Summary Manager
     * 
     * @param summaryLookup the current summary
     * @param map map to load.
     */
    public void loadValues(ISummaryLookup summaryLookup, Map<SummaryFieldDefinitionBase, CrystalValue> map) throws TotallerException
    {
        getOrCreateState(summaryLookup.getSubtotalInfo()).storeMap(summaryLookup, map);
    }

}
