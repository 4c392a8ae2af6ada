package com.dranetor.reports.totaller.totaller90;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIndexOutOfBoundsException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.filemanagement.RawData;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.summaries.TemporarySummaryField;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Subtotaller info structure is as follows:
 *
 * <pre>
 *      LEVEL HEADER BLOCK
 *
 *          Variable size
 *
 *          The header block records its own size, always placed at the beginning of the block,
 *          so that extra bytes can be skipped when reading.
 *
 *
 *          Header size                         4       Size of the block, in bytes
 *              Includes all fields up to and including Offset to Hierarchy info
 *          Subtotaller structure size          4
 *          Merged Subtotaller structure size   4
 *          Number of subtotallers              4
 *          Offset to subtotaller info          8       offset to "Subtotaller info" (see below), relative to the beginning of the Totaller info
 *          Number of Merged subtotallers       4
 *          Offset to Merged subtotaller info   8       offset to "Merged subtotaller info" (see below), relative to the beginning of the Totaller info
 *          Offset to Summary info              8       offset to "Summary info" (see below), relative to the beginning of the Totaller info (see below).
 *          Summary info size                   4
 *          Offset to Hierarchical info         8       offset to "Hierarchical info" (see below), relative to the beginning of the Totaller info
 *
 *
 *      SUBTOTALLER INFO BLOCK
 *
 *          A consecutive list of SPILLED Subtotaller nodes, with no extra spaces between them. The first list contains NODES
 *          for which  the sort order range directly maps to the range of records, i.e., M records take up M positions into
 *          the record array.
 *
 *
 *      MERGED SUBTOTALLER INFO BLOCK
 *
 *           A list of continuous ranges specifying the two mapping are not one-to-one. The ranges are stored in the same order as the groups
 *          entries in the previous list.
 *
 *      HIERARCHICAL INFO BLOCK
 *
 *          Contains one entry for each Subtotaller entry or none. If it contains none, this implies this level is not calculated hierarchically.
 * </pre>
 */

class SpilledSubtotallerLevel
{

    private SpilledTotaller spilledTotaller = null;
    private int groupingLevel = 0;
    private boolean bBottomLevel = false;   // true for the last level

    private SubtotalInfo subtotalInfo = null;

    /** Collection of Subtotaller structures from spilled store. */
    private SpilledSubtotallerCollection spilledSubtotallers = new SpilledSubtotallerCollection();

    /** SpilledSubtotallers that correspond to merged subtotaller nodes. */
    private SpilledSubtotallerCollection mergedSubtotallers = new SpilledSubtotallerCollection();

    //  Offsets relative to the TOTALLER, not the hierarchy
    private long baseSubtotallerOffset = -1;    // offset of THIS group level's list of subtotallers
    private long baseMergedSubtotallerOffset = -1;  // offset of THIS group level's list of merged subtotallers
    private long baseHierarchyInfoOffset = -1;  // offset of THIS group level's Hierarchyical info


    /**
     * This must equal the bytes written by writeLevelHeader: 4 ints (16) plus 4 longs (32) plus 2
     * ints (8) make 56.
     */
    private static final int LevelHeaderSize = 56; // see structure on top of this file
    private int sizeOfSubtotallerStruct = 16;
    private int sizeOfMergedStruct = 16;

    private SpilledHierarchyInfoCollection spilledHierarchyInfo = new SpilledHierarchyInfoCollection();
    private int sizeOfHierarchyInfoStruct = SpilledHierarchyInfo.HierarchyInfoStructSize;

    SummaryCursor tempSpilledSubtotaller = null;   // temporary used to move group info into our collection

    private IRecordProvider.ISummaryFetchInfo summaryFetchInfo;

    private static final Logger reportLoadingSavingLogger = Logger.getLogger("reportloadingsaving." + SpilledSubtotallerLevel.class.getName());

    SpilledSubtotallerLevel(int groupingLevel)
    {
        this.groupingLevel = groupingLevel;
    }

    SpilledSubtotallerLevel(SpilledSubtotallerLevel otherLevel, SpilledTotaller totaller)
    {
        this(otherLevel.groupingLevel);
        copyFrom(otherLevel, totaller, false);    // make a new copy
    }

    void initialize(SpilledTotaller spilledTotaller)
    {
        assert spilledTotaller != null;
        this.spilledTotaller = spilledTotaller;
        spilledSubtotallers.setElementSize(sizeOfSubtotallerStruct);
        mergedSubtotallers.setElementSize(sizeOfMergedStruct);
        spilledHierarchyInfo.setElementSize(sizeOfHierarchyInfoStruct);
        // For level 0 this value is replaced below by the report-level info.
        subtotalInfo = spilledTotaller.getInfo().getGroupSubtotalInfo(groupingLevel);
        if ( groupingLevel == 0 )
        {
            subtotalInfo = spilledTotaller.getInfo().getRootSubtotalInfo();
            // Level 0 is the whole report, so it holds at most one subtotaller.
            spilledSubtotallers.setLimit(1);  // only one subtotaller for the WHOLE report
        }
        else
        {
            subtotalInfo = spilledTotaller.getInfo().getGroupSubtotalInfo(groupingLevel);
        }
        // The bottom level is the last of the total group levels.
        bBottomLevel = (getGroupingLevel() == spilledTotaller.getInfo().getLevelCount()-1);
    }


	private void copyFrom(SpilledSubtotallerLevel otherSubtotaller, SpilledTotaller toSpilledTotaller, boolean waitForSpillenMode)
	{
		if (waitForSpillenMode)
		{
			// Only a direct copy is supported.
			throw new java.lang.UnsupportedOperationException();
		}

        this.spilledTotaller = toSpilledTotaller;

        bBottomLevel = otherSubtotaller.bBottomLevel;

        this.baseSubtotallerOffset = otherSubtotaller.baseSubtotallerOffset;
        this.baseMergedSubtotallerOffset = otherSubtotaller.baseMergedSubtotallerOffset;
        this.baseHierarchyInfoOffset = otherSubtotaller.baseHierarchyInfoOffset;

        sizeOfSubtotallerStruct = otherSubtotaller.sizeOfSubtotallerStruct;
        sizeOfMergedStruct = otherSubtotaller.sizeOfMergedStruct;
        // The hierarchy collection is shared with the source level, not duplicated, unlike the two
        // subtotaller collections below.
        spilledHierarchyInfo = otherSubtotaller.spilledHierarchyInfo;
        sizeOfHierarchyInfoStruct = otherSubtotaller.sizeOfHierarchyInfoStruct;

        if ( groupingLevel == 0 )
        {
            this.subtotalInfo = spilledTotaller.getInfo().getRootSubtotalInfo();
        }
        else
        {
            this.subtotalInfo =  spilledTotaller.getInfo().getGroupSubtotalInfo(groupingLevel);
        }

        // The copied collections start with an empty cache, because the cached subtotaller belongs
        // to the source collection.
        spilledSubtotallers = new SpilledSubtotallerCollection(otherSubtotaller.spilledSubtotallers);
        mergedSubtotallers = new SpilledSubtotallerCollection(otherSubtotaller.mergedSubtotallers);
    }

    //  get the grouping level
    int getGroupingLevel()
    {
        return groupingLevel;
    }

    SubtotalInfo getSubtotalInfo()
    {
        return subtotalInfo;
    }
    TotallerInfo getTotallerInfo()
    {
        return subtotalInfo.getTotallerInfo();
    }
    SpilledTotaller getTotaller()
    {
        return spilledTotaller;
    }

    ExtendedHierarchyInfo getNthExtendedHierarchyInfo(final int idx)
    {
        // An empty list means this level is not grouped hierarchically, so there is no hierarchy
        // data.
        if(spilledHierarchyInfo.getCount() == 0)
        {
            // we are not spilling this?
            return null;
        }
        return spilledHierarchyInfo.getNthExtendedHierarchyInfo(idx);
    }

    SummaryManager getSummaryManager()
    {
        return getTotaller().getSummaryManager();
    }


    int getNSubtotallers()
    {
        return spilledSubtotallers.getCount();
    }

    SummaryCursor getNthSubtotaller(int n)
    {
        return spilledSubtotallers.getNthSubtotaller(n);
    }


    int getNMergedSubtotallers()
    {
        return mergedSubtotallers.getCount();
    }

    SummaryCursor getNthMergedSubtotaller(int n)
    {
        return mergedSubtotallers.getNthSubtotaller(n);
    }

    boolean isBottomLevel()
    {
        return bBottomLevel;
    }


    /** Returns the subtotaller containing the given print-time record number. */
    SummaryCursor findSubtotaller(int internalN)
    {
        return spilledSubtotallers.findSubtotaller(internalN);
    }

    /** Finds a subtotaller by the value it represents.
    */
    SummaryCursor findSubtotaller(CrystalValue matchValue)
    {
        final Comparator stringComparator = spilledTotaller.getInfo().getComparator();
        SummaryCursor foundGroup = null;
        int nSubtotallers = getNSubtotallers();
        for (int i=0; i < nSubtotallers; i++)
        {
            try
            {
                final FormulaValue nameValue = fetchNodeName(i);
                // Two null values count as a match. The loop stops on the first match; a fetch
                // error is thrown.
                if ((matchValue == null && nameValue == null)
                     || (matchValue != null && matchValue.compareTo(nameValue, stringComparator) == 0))
                {
                    // we found it
                    foundGroup = getNthSubtotaller(i);
                    break;
                }
            }
            catch (TotallerException exc)
            {
                // a failed group name fetch is passed on to the caller
                throw new IllegalStateException(exc);
            }
        }
        return foundGroup;
    }


    SummaryCursor findMergedSubtotaller(int thePrintTimeRecN, int mergeStartSubtotallerRecN, int mergeEndSubtotallerRecN)
    {
        return mergedSubtotallers.findSubtotaller(thePrintTimeRecN, mergeStartSubtotallerRecN, mergeEndSubtotallerRecN);
    }

    SummaryCursor getMergedSubtotaller(SummaryCursor spilledSubtotaller, int thePrintTimeRecN)
    {
        CrystalAssert.ASSERT(spilledSubtotaller.isMergedGroup());
        // For a merged subtotaller the first-record field holds the first index into the merged
        // list and the summary-offset field holds the last index, so together they bound the
        // search in the merged collection.
        return findMergedSubtotaller(thePrintTimeRecN, spilledSubtotaller.getSortFlags(), spilledSubtotaller.getOffset());
    }

    int getSubtotallerIndex(int printTimeRecordNumber)
    {
        return spilledSubtotallers.getSubtotallerIndex(printTimeRecordNumber);
    }
    /** Finds a subtotaller by the value it represents and returns its index.
    */
    int getSubtotallerIndex(CrystalValue matchValue)
    {
        int idx = -1;
        SummaryCursor group = findSubtotaller(matchValue);
        if (group != null)
        {
            idx = getSubtotallerIndex(group.getBaseIndex());
        }
        return idx;
    }
    int getPrintTimeRecordNumberAtIndex(int idx)
    {
        return spilledSubtotallers.getPrintTimeRecordNumberAtIndex(idx);
    }
    int getNRecordsAtIndex(int idx)
    {
        return spilledSubtotallers.getNRecordsAtIndex(idx);
    }
    int getNSubtotallersInRange(int firstPrintN, int nRecords)
    {
        int count;
        if (nRecords == 0)
        {
            count = 0;
        }
        else
        {
            int firstIndex = getSubtotallerIndex(firstPrintN);
            // Count the groups spanned by the inclusive print range. Example: records 10..29 lying
            // in groups 2..4 give 3.
            int lastIndex = getSubtotallerIndex(firstPrintN + nRecords - 1);
            count = lastIndex - firstIndex + 1;
        }
        return count;
    }



    /** Sets various cached info in the translator component. */
    void fetchRecordTranslationInfo(int firstPrintN, int lastPrintN, GroupRecordTranslator translator) throws TotallerException
    {
        // The group is found from the last print record; both ends are asserted to lie inside that
        // one group.
        int index = getSubtotallerIndex(lastPrintN);
        SummaryCursor subtotaller = getNthSubtotaller(index);
        if (subtotaller == null)
        {
            throw new TotallerException("JRC00002124", "",
                                        TotallerResources.getFactory(),
                                        "Invalid record number");
        }
        int nRecords = subtotaller.getCount();
        int firstGroupPrintN = subtotaller.getBaseIndex();
        CrystalAssert.ASSERT(firstPrintN >= firstGroupPrintN && firstPrintN <= firstGroupPrintN+nRecords-1);
        CrystalAssert.ASSERT(lastPrintN >= firstGroupPrintN && lastPrintN <= firstGroupPrintN+nRecords-1);

        // fill summary range data
        if (firstPrintN == firstGroupPrintN)    // group changes between the lastprintRecord and currentprintrecord
        {
            translator.setFirstValue(getGroupingLevel());
        }
        if (lastPrintN == firstGroupPrintN+nRecords-1)  // the last print record  is the last in the current group
        {
            translator.setLastValue(getGroupingLevel());
        }

        // fill hierarchy data
        ExtendedHierarchyInfo extendedHiearchyInfo = getNthExtendedHierarchyInfo(index);
        if(extendedHiearchyInfo != null)
        {
            translator.addHierarchyLevel(getGroupingLevel(), extendedHiearchyInfo.getLevelInHierarchy());
        }

        // fill "others" group data
        if ( subtotaller.isOthersGroup() )
        {
            // The others flag is recorded against the parent level, which is one below this
            // grouping level.
            translator.markIndex(getGroupingLevel()-1, true);
        }
    }



    FormulaValue fetchNodeName(int subtotallerIndex) throws TotallerException
    {
        // Level 0 has no group name or value, so null is returned rather than reaching
        // fetchGroupValue, which throws.
        if (getGroupingLevel()==0)
        {
            // this is the root-level group, which is special cased
            return null;
        }
        return fetchGroupValue(subtotallerIndex, true);
    }

    FormulaValue fetchNodeValue(int subtotallerIndex) throws TotallerException
    {
        if (getGroupingLevel()==0)
        {
            // this is the root-level group, which is special cased
            return null;
        }
        return fetchGroupValue(subtotallerIndex, false);
    }

    /** Fetches the group name or the group condition value. */
    private FormulaValue fetchGroupValue(int nIndex, boolean bGroupName) throws TotallerException
    {
        if ( groupingLevel == 0)
        {
            // not applicable to the root-level group
            throw new IllegalStateException();
        }
        IFetchGroupName groupNameFetcher = getTotaller().getFetchGroupName();
        SummaryCursor subtotaller = getNthSubtotaller(nIndex);
        IGroupOptions groupOptions = ((GroupSubtotalInfo)subtotaller.getSubtotalInfo()).getGroupOptions();
        boolean bOthers = subtotaller.isOthersGroup();
        // A merged group holds no record range of its own, so its first range, found by the
        // group's print-time start, stands in for it.
        final SummaryCursor nonMergedSubtotaller
            = subtotaller.isMergedGroup()
              ? getMergedSubtotaller(subtotaller, subtotaller.getBaseIndex())
              : subtotaller;
        int firstRecordNumber;
        // With group sorting, the first record is taken from the leftmost leaf of the first child
        // node rather than from the stored first record number.
        if (getTotallerInfo().hasGroupSorts())
        {
            ITotallerNode firstChildNode = spilledTotaller.findNode(groupingLevel, nonMergedSubtotaller.getBaseIndex());
            firstRecordNumber = leftmostSortOrderRecordN(firstChildNode);
        }
        else
        {
            firstRecordNumber = nonMergedSubtotaller.getSortFlags();
        }
        return bGroupName
               ? groupNameFetcher.fetch(firstRecordNumber, groupOptions, bOthers)
               : groupNameFetcher.fetchOrDefault(firstRecordNumber, groupOptions, bOthers);
    }


    /** Returns the leftmost Sort Order record N in this group, ie, goes down the linked list
    * of group children, and gets to lowest level, then gets the sort order record N of ITS first record.
    */
    public static int leftmostSortOrderRecordN(final ITotallerNode node) throws TotallerException
    {
        if (node.hasChildren())
        {
            final ITotallerNode child = node.getChild(0);
            return leftmostSortOrderRecordN(child);
        }
        else
        {
            return ((TotallerNodeBase) node).getStartOffset();
        }
    }




    void readLevelHeader(DataInputStream ds) throws IOException, TotallerException
    {
        // The size is stored first so that a header written with a larger size can still be read;
        // the extra bytes are skipped at the end.
        final int allocatedSize = ds.readInt();
        // A header smaller than the fields read here cannot match this layout, so loading fails.
        if (allocatedSize < LevelHeaderSize)
            throw new TotallerException("JRC00003602", "",
                        TotallerResources.getFactory(),
                        "FailedToLoadSubtotallerLevelHeaderBlock_WrongSchema");

        // read the necessary structure size info from the header
        this.sizeOfSubtotallerStruct  = ds.readInt();
        this.sizeOfMergedStruct       = ds.readInt();

        final int nSubtotallers      = ds.readInt();
        this.baseSubtotallerOffset  = ds.readLong();

        final int nMergedSubtotallers      = ds.readInt();
        this.baseMergedSubtotallerOffset  = ds.readLong();

        final long offsetToSummaryInfo = ds.readLong();
        final int summaryInfoSize = ds.readInt();
        // offset of summary is relative to start of totaller, not hierarchy
        setBaseSummaryOffsetForLevel(offsetToSummaryInfo + getTotaller().getDataOffset());
        // size of summary info is recorded in the summary manager. This value is OK, it's what we're
        // getting from the temp file.
        getSummaryManager().setSummaryRecordCount(groupingLevel, summaryInfoSize);

        this.baseHierarchyInfoOffset  = ds.readLong();

        // The collections are re-initialised with the struct sizes read from the file, which can
        // differ from the defaults.
        spilledSubtotallers.setElementSize(sizeOfSubtotallerStruct);
        mergedSubtotallers.setElementSize(sizeOfMergedStruct);
        spilledHierarchyInfo.setElementSize(sizeOfHierarchyInfoStruct);

        // calculate number of bytes to read for the level info
        spilledSubtotallers.setLimit(nSubtotallers);
        mergedSubtotallers.setLimit(nMergedSubtotallers);
        // The hierarchy list is sized from the subtotaller count because it holds either one entry
        // per subtotaller or none.
        spilledHierarchyInfo.setLimit(nSubtotallers);

        // skip any extra header bytes
        final int nBytesToSkip = allocatedSize - LevelHeaderSize;
        if (nBytesToSkip!=0)
            ds.skipBytes(nBytesToSkip);
    }



    /**
     * The field order here must match readLevelHeader exactly.
     */
    void writeLevelHeader() throws IOException
    {
        ByteBuffer buffer = ByteBuffer.allocate(LevelHeaderSize);
        // the size of the level header block
        buffer.putInt(LevelHeaderSize);
        // structure sizes we use at runtime
        buffer.putInt(this.sizeOfSubtotallerStruct);
        buffer.putInt(this.sizeOfMergedStruct);
        // subtotaller info offset and size
        buffer.putInt(spilledSubtotallers.getCount());
        buffer.putLong(baseSubtotallerOffset);
        // merge info offset and size
        buffer.putInt(mergedSubtotallers.getCount());
        buffer.putLong(baseMergedSubtotallerOffset);
        // summary info offset and size
        final long offsetToSummary = getBaseSummaryOffsetForLevel() - getTotaller().getDataOffset();
        buffer.putLong(offsetToSummary);
        buffer.putInt(getSummaryManager().getSummaryRecordCount(groupingLevel));
        // hierarchy info offset
        buffer.putLong(baseHierarchyInfoOffset);

        spilledTotaller.getStorage().write(buffer.array(), 0, LevelHeaderSize);
    }


    /** Returns the base offset of the summary info for this level, as held by the summary manager. */
    long getBaseSummaryOffsetForLevel()
    {
        return getSummaryManager().getSummaryOffset(groupingLevel);
    }
    void setBaseSummaryOffsetForLevel(long newOffset)
    {
        final SubtotalInfo subtotalInfo = getTotallerInfo().getSubtotalInfo(groupingLevel);
        getSummaryManager().setSummaryOffset(subtotalInfo, newOffset);
    }

    void readSubtotallerLevel(DataInputStream ds) throws IOException, TotallerException
    {
        // the blocks are read sequentially in the recorded order; the merged and
        // hierarchy blocks are present only if their offsets were set
        spilledSubtotallers.readFrom(ds);

        if (baseMergedSubtotallerOffset != -1)
            mergedSubtotallers.readFrom(ds);

        if (baseHierarchyInfoOffset != -1)
            spilledHierarchyInfo.readFrom(ds);
    }

    /** Copies a given level from the totaller into the spilled collections. */
    void spillSubtotallerLevel(ITotaller fromTotaller) throws IOException, TotallerException
    {
        // first pass that retreives the subtotallerNodes
        int[] nGroupPath = new int[groupingLevel];
        ITotallerNode node = fromTotaller.findNodeByPath(new GroupPath(nGroupPath));

        // One scratch subtotaller is reused for every node, because its data is copied into the
        // byte buffer when added.
        tempSpilledSubtotaller = new SummaryCursor(0, 0, 0, 0, null);
        while (node != null)
        {
            createSpilledSubtotaller(node);
            node = node.getNextNode();
        }
        freeExtra();
    }

    void freeExtra()
    {
        // free extra room used by the buffers
        spilledSubtotallers.trim();
        mergedSubtotallers.trim();
        spilledHierarchyInfo.trim();
        summaryFetchInfo = null;
    }

    void writeSubtotallerLevel() throws IOException, TotallerException
    {
        DataRandomAccessStorage file = spilledTotaller.getStorage();
        long baseHierarchicalOffset = getTotaller().getDataOffset();
        // subtotallers come first
        baseSubtotallerOffset = file.length() - baseHierarchicalOffset;
        spilledSubtotallers.writeTo(file);
        // merged groups next
        if (mergedSubtotallers.getCount()!=0)
        {
            baseMergedSubtotallerOffset = file.length() - baseHierarchicalOffset;
            mergedSubtotallers.writeTo(file);
        }
        // hierarchy info last
        if (spilledHierarchyInfo.getCount()!=0)
        {
            baseHierarchyInfoOffset = file.length() - baseHierarchicalOffset;
            spilledHierarchyInfo.writeTo(file);
        }
    }


    /** Creates the spilled subtotaller structures for one memory node.
      Doesn't write these to disk.
     */
    void createSpilledSubtotaller(ITotallerNode node) throws TotallerException
    {
        int firstRecordN, printRecordN, numberOfRecords, rangeStart;
        CrystalAssert.ASSERT(node instanceof TotallerNodeBase);
        TotallerNodeBase subtotaller = (TotallerNodeBase) node;

        if (subtotaller.isRange())
        {
            // First pass creates subtotallers for each range
            // into the list of merged subtotallers
            final int nRanges = subtotaller.getRangeCount();
            rangeStart =  mergedSubtotallers.getCount();
            int rangeEnd = rangeStart + nRanges - 1;
            printRecordN = subtotaller.getPosition(false);
            for (int i=0; i < nRanges; i++)
            {
                firstRecordN = subtotaller.getRangeStart(i);
                numberOfRecords = subtotaller.getRangeEnd(i);
                tempSpilledSubtotaller.set(firstRecordN, printRecordN, numberOfRecords, subtotaller.getLookupKey());
                mergedSubtotallers.addSubtotaller(tempSpilledSubtotaller);
                // Each range's print-time start follows the previous range, so the ranges tile the
                // group's print-time span with no gaps.
                printRecordN += numberOfRecords;
            }
            // Then create the subtotaller referencing the merged sub-subtotallers
            firstRecordN = rangeStart;
            printRecordN = subtotaller.getPosition(false);
            numberOfRecords = subtotaller.getRowCount();
            // rangeEnd is computed before the loop because rangeStart is overwritten here; the
            // merged-list size has already grown by then.
            rangeStart = rangeEnd;
            tempSpilledSubtotaller.set(firstRecordN, printRecordN, numberOfRecords, rangeStart);
            tempSpilledSubtotaller.setMergedGroup(true);
            if (subtotaller.isMergeable())
            {
                tempSpilledSubtotaller.setOthersGroup(true);
            }
        }
        else
        {
            firstRecordN = subtotaller.getStartOffset();
            printRecordN = subtotaller.getPosition(false);
            numberOfRecords = subtotaller.getRowCount();
            rangeStart = subtotaller.getLookupKey();
            tempSpilledSubtotaller.set(firstRecordN, printRecordN, numberOfRecords, rangeStart);
        }
        spilledSubtotallers.addSubtotaller(tempSpilledSubtotaller);

        if (subtotalInfo.isHierarchical())
        {
            final SpilledHierarchyInfo hierarchicalInfo;
            try
            {
                // A CrystalException from the hierarchy info is rethrown as a TotallerException.
                hierarchicalInfo = new SpilledHierarchyInfo(node.getHierarchyInfo().getLevel(), node.getHierarchyInfo().getLastIndex());
            }
            catch (CrystalException e)
            {
                throw new TotallerException("", "", e);
            }
            spilledHierarchyInfo.addHierarchyInfo(hierarchicalInfo);
        }
    }


    /* Creates a spilled subtotaller from external data. Populate subtotaller info containers. */
    void createSpilledSubtotallerFromExternalData(IRecordProvider.ITotallerNodeProvider totallerNodeProvider) throws TotallerException
    {
        if (tempSpilledSubtotaller == null)
        {
            // The scratch subtotaller is created once and reused for every provider node.
            tempSpilledSubtotaller = new SummaryCursor(0, 0, 0, 0, this.subtotalInfo);
        }

        if (totallerNodeProvider.isComplete())
        {
            // The summary offset is left at zero here and is set when summaries are spilled, which
            // follows.
            tempSpilledSubtotaller.set(0, totallerNodeProvider.getFirstRecord(), totallerNodeProvider.getLevel(), 0);
            tempSpilledSubtotaller.setMergedGroup(true);
            if (totallerNodeProvider.isEmpty())
            {
                tempSpilledSubtotaller.setOthersGroup(true);
            }
            if(reportLoadingSavingLogger.isDebugEnabled())
            {
                reportLoadingSavingLogger.debug(
                    "GroupLevel: " + totallerNodeProvider.getTotalCount() +
                    ", MergedGroup: true" +
                    ", OthersGroup: " + totallerNodeProvider.isEmpty() +
                    ", PrintTimeRecordN: " + totallerNodeProvider.getFirstRecord() +
                    ", NRecords: " + totallerNodeProvider.getLevel());
            }
        }
        else
        {
            tempSpilledSubtotaller.set(totallerNodeProvider.getLastRecord(),
                                                              totallerNodeProvider.getFirstRecord(), totallerNodeProvider.getLevel(), 0);
            if(reportLoadingSavingLogger.isDebugEnabled())
            {
                reportLoadingSavingLogger.debug(
                    "GroupLevel: " + totallerNodeProvider.getTotalCount() +
                    ", MergedGroup: false" +
                    ", SortOrderRecordN: " + totallerNodeProvider.getLastRecord() +
                    ", PrintTimeRecordN: " + totallerNodeProvider.getFirstRecord() +
                    ", NRecords: " + totallerNodeProvider.getLevel());
            }
        }

        // Summaries are spilled before the merged ranges are added, so the summary offset they
        // record can be read back and copied into every range entry.
        spillSummariesFromExternalData(tempSpilledSubtotaller, totallerNodeProvider);


        if (tempSpilledSubtotaller.isMergedGroup())
        {
            // add child ranges to merged subtotaller collection and note first child in parent subtotaller
            final int nRanges = totallerNodeProvider.getGroupCount();
            int basePrintTimeRecordN = totallerNodeProvider.getFirstRecord();
            int rangeStart =  mergedSubtotallers.getCount();
            int rangeEnd = rangeStart + nRanges - 1;
            int summaryOffset = tempSpilledSubtotaller.getOffset();
            if(reportLoadingSavingLogger.isDebugEnabled())
            {
                reportLoadingSavingLogger.debug(
                    "NRanges: " + nRanges + ", BasePrintTimeRecordN: " + basePrintTimeRecordN
                    + ", RangeStart: " + rangeStart);
            }
            for (int i=0; i < nRanges; i++)
            {
                int firstRecordN = totallerNodeProvider.getGroupIndex(i);
                int nRecords = totallerNodeProvider.getSortKey(i);
                tempSpilledSubtotaller.set(firstRecordN,
                                                                  basePrintTimeRecordN, nRecords,
                                                                  summaryOffset );
                mergedSubtotallers.addSubtotaller(tempSpilledSubtotaller);
                basePrintTimeRecordN += nRecords;
                if(reportLoadingSavingLogger.isDebugEnabled())
                {
                    reportLoadingSavingLogger.debug(
                        "Range " + i + ", firstRecordN: " + firstRecordN + ", nRecords: " + nRecords);
                }
            }
            // reset to parent values for adding parent
            tempSpilledSubtotaller.set(rangeStart, totallerNodeProvider.getFirstRecord(), totallerNodeProvider.getLevel(), rangeEnd);
            tempSpilledSubtotaller.setMergedGroup(true);
            if (totallerNodeProvider.isEmpty())
            {
                tempSpilledSubtotaller.setOthersGroup(true);
            }

        }

        spilledSubtotallers.addSubtotaller(tempSpilledSubtotaller);

        if(subtotalInfo.isHierarchical())
        {
            final SpilledHierarchyInfo hierarchicalInfo = new SpilledHierarchyInfo(totallerNodeProvider.getDepth(), totallerNodeProvider.getOffset());
            spilledHierarchyInfo.addHierarchyInfo(hierarchicalInfo);
            if(reportLoadingSavingLogger.isDebugEnabled())
            {
                reportLoadingSavingLogger.debug(
                    "HierarchyLevel: " + totallerNodeProvider.getDepth()
                    + ", NChildrenInHierarchy: " + totallerNodeProvider.getOffset());
            }
        }
    }

    private void spillSummariesFromExternalData(final SummaryCursor spilledSubtotaller,
                                                final IRecordProvider.ITotallerNodeProvider totallerNodeProvider) throws TotallerException
    {
        Map summaryResults;
        // A level without summaries still goes through the summary manager, with an empty map.
        if(subtotalInfo.getSummaryCount() == 0)
        {
            summaryResults = Collections.emptyMap();
        }
        else
        {
            final IRecordProvider.ISummaryFetchInfo summaryFetchInfo = getSummaryFetchInfo(totallerNodeProvider);
            summaryResults = totallerNodeProvider.fetchSummaries(summaryFetchInfo);
            if(reportLoadingSavingLogger.isDebugEnabled())
            {
                for(final IAdvancedSummaryField summaryField : summaryFetchInfo.getSummaryFields())
                {
                    final CrystalValue summaryFieldValue = (CrystalValue) summaryResults.get(summaryField);
                    reportLoadingSavingLogger.debug("Summary Field: " + summaryField.getFormulaForm() + ", Value:" + (summaryFieldValue != null ? summaryFieldValue.toString() : "<null>"));
                }
            }
        }

        getSummaryManager().setValues(spilledSubtotaller, summaryResults);
    }

    private IRecordProvider.ISummaryFetchInfo getSummaryFetchInfo(final IRecordProvider.ITotallerNodeProvider totallerNodeProvider)
    {
        // The fetch info is built once per level and reused for every node; freeExtra clears it.
        if(this.summaryFetchInfo == null)
        {
            final int nSummaries = subtotalInfo.getSummaryCount();
            final List summaryFields = new ArrayList();
                for (int i=0; i < nSummaries; i++)
                {
                    IAdvancedSummaryField summaryField = subtotalInfo.getSummary(i).getField();
                    // Temporary summary fields are left out of the request sent to the record
                    // provider.
                    if(!(summaryField instanceof TemporarySummaryField))
                    {
                        summaryFields.add(summaryField);
                    }
                }
            summaryFetchInfo = totallerNodeProvider.createFetchInfo(summaryFields);
        }
        return summaryFetchInfo;
    }


    /** Hierarchy level and number of children of a single subtotaller.
     */
    private static class SpilledHierarchyInfo
    {
        // size of one spilled hierarchy info entry, in bytes
        static final int HierarchyInfoStructSize	=	2+4; // sizeof(short)+sizeof(int)

        private int levelInHierarchy = 0;
        private int nChildrenInHierarchy = 0;

        SpilledHierarchyInfo(int levelInHierarchy, int nChildrenInHierarchy)
        {
            this.levelInHierarchy = levelInHierarchy;
            this.nChildrenInHierarchy = nChildrenInHierarchy;
        }

        int getLevelInHierarchy()
        {
            return levelInHierarchy;
        }

        int getNChildrenInHierarchy()
        {
            return nChildrenInHierarchy;
        }

        void setLevelInHierarchy(int levelInHierarchy)
        {
            this.levelInHierarchy = levelInHierarchy;
        }

        void setNChildrenInHierarchy(int nChildrenInHierarchy)
        {
            this.nChildrenInHierarchy = nChildrenInHierarchy;
        }

        byte[] transferToBuffer()
        {
            final byte[] buffer = new byte[HierarchyInfoStructSize];
            RawData.Int16ToData(levelInHierarchy, buffer, 0);
            RawData.Int32ToData(nChildrenInHierarchy, buffer, 2);
            return buffer;
        }

    }


    /** We track the parent information here for clients that don't want to track this info
     * themselves.
     */
    static class DerivedHierarchyInfo
    {
        private int parent = -1;
        private int nDescendantsInHierarchy = 0;

        /**
         * @return Returns the parent index.
         */
        int getParent()
        {
            return parent;
        }

        /**
         * @param parent The parent to set.
         */
        void setParent(int parent)
        {
            this.parent = parent;
        }

        int getNDescendantsInHierarchy()
        {
            return nDescendantsInHierarchy;
        }

        void setNDescendantsInHierarchy(int nDescendantsInHierarchy)
        {
            this.nDescendantsInHierarchy = nDescendantsInHierarchy;
        }
    }

    /**
     * Combined information of HierarchyInfo and derived DirectParentInfo.
     * Used as real data return representation.
     */
    static class ExtendedHierarchyInfo
    {
        private int levelInHierarchy = -1;
        private int nChildrenInHierarchy = 0;
        private int parent = -1;
        private int nDescendantsInHierarchy = 0;

        ExtendedHierarchyInfo(int levelInHierarchy, int nChildrenInHierarchy, int parent, int nDescendantsInHierarchy)
        {
            this.levelInHierarchy = levelInHierarchy;
            this.nChildrenInHierarchy = nChildrenInHierarchy;
            this.parent = parent;
            this.nDescendantsInHierarchy = nDescendantsInHierarchy;
        }

        void update(int levelInHierarchy, int nChildrenInHierarchy, int parent, int nDescendantsInHierarchy)
        {
            this.levelInHierarchy = levelInHierarchy;
            this.nChildrenInHierarchy = nChildrenInHierarchy;
            this.parent = parent;
            this.nDescendantsInHierarchy = nDescendantsInHierarchy;
        }

        int getLevelInHierarchy()
        {
            return levelInHierarchy;
        }

        int getNChildrenInHierarchy()
        {
            return nChildrenInHierarchy;
        }

        int getParent()
        {
            return parent;
        }

        int getNDescendantsInHierarchy()
        {
            return nDescendantsInHierarchy;
        }
    }


    /** Hierarchy info entries stored in the TEMP FILE, with derived parent and descendant
    counts computed on demand.
    */
    private class SpilledHierarchyInfoCollection extends SpilledStructCollection
    {
        private SpilledHierarchyInfo cachedHierarchyInfo = null;    // cached HierarchyInfo

        private ExtendedHierarchyInfo cachedExtendedHierarchyInfo = null;
        private ArrayList derivedHierarchyInfoList = null;
        private boolean isDerivedHierarchyInfoListValid = false;

        SpilledHierarchyInfoCollection()
        {
        }

        /**
         * Sets the value at index, filling any missing previous elements with null.
         * Hint: add does not grow array to index, but to size().
         */
        private void setAtGrow(ArrayList integers, int index, Integer value)
        {
            final int size = integers.size();
            if(index < size)
            {
                integers.set(index, value);
            }
            else
            {
                integers.ensureCapacity(index +1);
                // Missing slots before the index are padded with null so that the following add
                // lands exactly at the index.
                for(int i =0; i < index - size; i++)
                {
                    integers.add(null);
                }
                integers.add(value);
            }
        }

        void rebuildHierarchicalRelations() // SpilledHierarchyInfoCollection
        {
            if(isDerivedHierarchyInfoListValid)
            {
                return;
            }

            final int size = getCount();
            if(size <= 0)
            {
                isDerivedHierarchyInfoListValid = true;
                return;
            }

            derivedHierarchyInfoList = new ArrayList();
            derivedHierarchyInfoList.ensureCapacity(size);
            for(int i=0; i < size; i++)
            {
                derivedHierarchyInfoList.add(new DerivedHierarchyInfo());
            }

            final ArrayList parentMap = new ArrayList();
            int currentLevel = 0;
            int parentIndex = -1;
            // Entries at level zero have parent -1, meaning no parent.
            setAtGrow(parentMap, currentLevel, new Integer(-1));

            // The loop runs one extra pass with level zero so that every open branch is closed and
            // its descendant counts are rolled up into its ancestors.
            for(int i =0; i < size+1; i++) // We add an extra "level-zero" entry to close up the tree structure
            {
                SpilledHierarchyInfo thisLevelSpilledInfo = null;
                int levelDelta;
                if(i < size)
                {
                    thisLevelSpilledInfo = getNthHierarchyInfo(i);
                    levelDelta = thisLevelSpilledInfo.getLevelInHierarchy() - currentLevel;
                }
                else
                {
                    levelDelta = -currentLevel;
                }

                if(levelDelta > 0)
                {
                    // A level may grow by only one step at a time, and only after some entry
                    // exists, because the previous entry becomes the parent of the deeper ones.
                    CrystalAssert.ASSERT(levelDelta == 1 && i >= 1);
                    parentIndex = i-1;
                    currentLevel += levelDelta;
                    setAtGrow(parentMap, currentLevel, new Integer(parentIndex));
                }
                else if(levelDelta < 0)
                {
                    // walk up the hierarchy and update the descendent counts as needed
                    for(int j =0; j > levelDelta; j--)
                    {
                        // take the descendent count off the top and add it to its parent
                        final DerivedHierarchyInfo descendent = ((DerivedHierarchyInfo)derivedHierarchyInfoList.get(parentIndex));
                        currentLevel--;
                        parentIndex = ((Integer)parentMap.get(currentLevel)).intValue();
                        if(parentIndex >= 0)
                        {
                            final DerivedHierarchyInfo parent = ((DerivedHierarchyInfo)derivedHierarchyInfoList.get(parentIndex));
                            parent.setNDescendantsInHierarchy(parent.getNDescendantsInHierarchy() + descendent.getNDescendantsInHierarchy());
                        }
                    }
                }

                // Each entry counts as one descendant of its parent.
                if(parentIndex >= 0)
                {
                    final DerivedHierarchyInfo rawParent = ((DerivedHierarchyInfo)derivedHierarchyInfoList.get(parentIndex));
                    rawParent.setNDescendantsInHierarchy(rawParent.getNDescendantsInHierarchy() + 1);
                }

                if(thisLevelSpilledInfo != null)
                {
                    final DerivedHierarchyInfo thisLevelDerivedInfo = ((DerivedHierarchyInfo)derivedHierarchyInfoList.get(i));
                    thisLevelDerivedInfo.setParent(parentIndex);
                }
            }
            isDerivedHierarchyInfoListValid = true;
        }

        private SpilledHierarchyInfo getNthHierarchyInfo(int n)
        {
            final byte[] rawData = getElement(n);

            int levelInHierarchy = 0;
            int nDescendantsInHierarchy = 0;

            if (spilledTotaller.isInLittleEndian())
            {
                levelInHierarchy = LERawData.Int16uFromData(rawData, 0);
                nDescendantsInHierarchy = LERawData.Int32sFromData(rawData, 2);
            }
            else
            {
                levelInHierarchy = RawData.Int16uFromData(rawData, 0);
                nDescendantsInHierarchy = RawData.Int32sFromData(rawData, 2);
            }
            // The same instance is reused and overwritten on every call, so callers must copy the
            // values before the next fetch.
            if (cachedHierarchyInfo == null)
            {
                cachedHierarchyInfo = new SpilledHierarchyInfo(levelInHierarchy, nDescendantsInHierarchy);
            }
            else
            {
                cachedHierarchyInfo.setLevelInHierarchy(levelInHierarchy);
                cachedHierarchyInfo.setNChildrenInHierarchy(nDescendantsInHierarchy);
            }
            return cachedHierarchyInfo;
        }

        ExtendedHierarchyInfo getNthExtendedHierarchyInfo(int n) // SpilledHierarchyInfoCollection
        {
            if(!isDerivedHierarchyInfoListValid)
            {
                rebuildHierarchicalRelations();
            }

            byte[] rawData = getElement(n);

            int levelInHierarchy = 0;
            int nDescendantsInHierarchy = 0;

            if (spilledTotaller.isInLittleEndian())
            {
                levelInHierarchy = LERawData.Int16uFromData(rawData, 0);
                nDescendantsInHierarchy = LERawData.Int32sFromData(rawData, 2);
            }
            else
            {
                levelInHierarchy = RawData.Int16uFromData(rawData, 0);
                nDescendantsInHierarchy = RawData.Int32sFromData(rawData, 2);
            }
            DerivedHierarchyInfo derivedInfo = (DerivedHierarchyInfo)derivedHierarchyInfoList.get(n);
            // The returned object is shared and overwritten by the next call; the stored child
            // count is passed where the class expects nChildrenInHierarchy.
            if (cachedExtendedHierarchyInfo == null)
            {
                cachedExtendedHierarchyInfo = new ExtendedHierarchyInfo(levelInHierarchy, nDescendantsInHierarchy, derivedInfo.getParent(), derivedInfo.getNDescendantsInHierarchy());
            }
            else
            {
                cachedExtendedHierarchyInfo.update(levelInHierarchy, nDescendantsInHierarchy, derivedInfo.getParent(), derivedInfo.getNDescendantsInHierarchy());
            }
            return cachedExtendedHierarchyInfo;
        }

        void addHierarchyInfo(SpilledHierarchyInfo newInfo) throws TotallerException
        {
            final byte[] rawData = newInfo.transferToBuffer();
            add(rawData);
            // Adding an entry invalidates the derived parent and descendant data, so it is rebuilt
            // lazily on the next extended lookup.
            isDerivedHierarchyInfoListValid = false;
        }
    }


    /** Subtotaller nodes collection stored in the TEMP FILE, allowing both adding and fetching
      Subtotaller nodes into the collection.
     */
    private class SpilledSubtotallerCollection extends SpilledStructCollection
    {

        private SummaryCursor cachedSubtotaller = null;    // cached subtotaller
        private int cacheReplacementIndex = 0; //used to replace a new element if any
        private SubtotallerPosition[] cachedLookupPositions = new SubtotallerPosition[3];

        SpilledSubtotallerCollection()
        {
        }

        SpilledSubtotallerCollection(SpilledSubtotallerCollection existingCollection)
        {
            super(existingCollection);
            cachedSubtotaller = null;
            // the cached subtotaller is not copied; the super class copies the data.
        }

        SummaryCursor getNthSubtotaller(int n)
        {
            byte[] rawData = getElement(n);
            int firstRecordN = 0;
            int printRecordN = 0;
            int numberOfRecords = 0;
            int recordOffset = 0;

            if (spilledTotaller.isInLittleEndian())
            {
            // !!! NOTE: the subtotaller struct size MUST be the same as the sum of the ints read here !!!
            firstRecordN = LERawData.Int32sFromData(rawData, 0);
            printRecordN = LERawData.Int32sFromData(rawData, 4);
            numberOfRecords = LERawData.Int32sFromData(rawData, 8);
            recordOffset = LERawData.Int32sFromData(rawData, 12);
            }
            else
            {
            // !!! NOTE: the subtotaller struct size MUST be the same as the sum of the ints read here !!!
            firstRecordN = RawData.Int32sFromData(rawData, 0);
            printRecordN = RawData.Int32sFromData(rawData, 4);
            numberOfRecords = RawData.Int32sFromData(rawData, 8);
            recordOffset = RawData.Int32sFromData(rawData, 12);
            }

            // if the subtotaller pointer doesn't exist, create it
            if (cachedSubtotaller == null)
            {
                cachedSubtotaller = new SummaryCursor(firstRecordN, printRecordN, numberOfRecords, recordOffset, subtotalInfo);
            }
            else
            {
                cachedSubtotaller.setFlags(firstRecordN);
                cachedSubtotaller.setBaseIndex(printRecordN);
                cachedSubtotaller.setCount(numberOfRecords);
                cachedSubtotaller.setOffset(recordOffset);
            }

            return cachedSubtotaller;
        }

        int getPrintTimeRecordNumberAtIndex(int idx)
        {
            final byte[] rawData = getElement(idx);
            if (spilledTotaller.isInLittleEndian())
            {
                return LERawData.Int32sFromData(rawData, 4);
            }
            else
            {
                return RawData.Int32sFromData(rawData, 4);
            }
        }
        int getNRecordsAtIndex(int idx)
        {
            // An index past the end yields zero records instead of failing, so callers may probe
            // one beyond the last subtotaller.
            if (idx >= getCount())
            {
                return 0;
            }
            final byte[] rawData = getElement(idx);
            if (spilledTotaller.isInLittleEndian())
            {
                return LERawData.Int32sFromData(rawData, 8);
            }
            else
            {
                return RawData.Int32sFromData(rawData, 8);
            }
        }


        void addSubtotaller(SummaryCursor newSubtotaller) throws TotallerException
        {
            // Each entry is 16 bytes: first record number, print-time record number, record count
            // and summary offset, 4 bytes each in that order.
            byte [] rawData = new byte[16];
            newSubtotaller.writeTo(rawData);
            add(rawData);
        }

        int getSubtotallerIndex(int printTimeRecordNumber)
        {
            return  getSubtotallerIndexInRange(printTimeRecordNumber, 0, getCount());
        }


        private int getSubtotallerIndexInRange(final int internalN, int min, int max)
        {
            final WorkerProgress workerProgress = getTotaller().getProgress();
            // The bounds must satisfy 0 <= min <= max <= getCount(); max is exclusive.
            assert min >= 0 && min <= max && max <= getCount();

            // check the small round-robin cache of recently found positions first
            for(int i = 0; i<cachedLookupPositions.length; ++i)
            {
                final SubtotallerPosition position = cachedLookupPositions[i];
                if(position == null)
                {
                    break;
                }

                // A lookup equal to endRecordN+1 is treated as a hit on the following subtotaller,
                // since sequential scans usually step just past the end of the cached group; the
                // cache slot is then moved to that next entry. Example: cached range 10..14,
                // lookup 15 returns index+1.
                if(internalN >= position.startRecordN && internalN <= position.endRecordN+1) //"skip to the next group" optimization
                {
                    //skip to the next group
                    final SubtotallerPosition position2;
                    if(internalN == position.endRecordN+1)
                    {
                        // Stepping past the last subtotaller in the search range is an error, not
                        // a wrap or a fallback to the binary search.
                        if(position.subtotallerIndex + 1 >= max)
                        {
                            throw new CrystalIndexOutOfBoundsException("JRC00004968");
                        }

                        position2 = getSubtotallerPosition(position.subtotallerIndex+1);
                        cachedLookupPositions[i] = position2;
                    }
                    else
                    {
                        position2 = position;
                    }

                    //cache hit
                    workerProgress.getOptimizationMonitor().recordHit(EngineOptimization.SPILLED_TOTALLER_LOOKUP);
                    return position2.subtotallerIndex;
                }
            }
            //cache miss, perform search
            workerProgress.getOptimizationMonitor().recordMiss(EngineOptimization.SPILLED_TOTALLER_LOOKUP);

            // Binary search over entries ordered by print-time record number; each entry covers
            // startRecordN through endRecordN inclusive, and the half-open range [min, max)
            // shrinks until empty.
            int pivot = (min + max) / 2;
            while(min < max)
            {
                final SubtotallerPosition subtotaller = getSubtotallerPosition(pivot);

                if(internalN < subtotaller.startRecordN)
                {
                    max = pivot;
                }
                else if(internalN <= subtotaller.endRecordN)
                {
                    //we found it
                    cachedLookupPositions[cacheReplacementIndex] = subtotaller;
                    ++cacheReplacementIndex;
                    if(cacheReplacementIndex >= cachedLookupPositions.length)
                    {
                        //reset
                        cacheReplacementIndex = 0;
                    }
                    return pivot;
                }
                else
                {
                    min = pivot + 1;
                }
                pivot = (min + max) / 2;
            }

            // not found
            return 0;
        }


        private SubtotallerPosition getSubtotallerPosition(final int i)
        {
            final byte[] rawData = getElement(i);
            final int firstRecordN;
            final int printRecordN;
            if (spilledTotaller.isInLittleEndian())
            {
                firstRecordN = LERawData.Int32sFromData(rawData, 4);
                printRecordN = LERawData.Int32sFromData(rawData, 8);
            }
            else
            {
                firstRecordN = RawData.Int32sFromData(rawData, 4);
                printRecordN = RawData.Int32sFromData(rawData, 8);
            }

            // In this method the local names do not match the fields: bytes 4..7 hold the
            // print-time record number and bytes 8..11 the record count. The position therefore
            // spans print records start..start+count-1; for start 20 and count 5 that is 20..24.
            return new SubtotallerPosition(i, firstRecordN, firstRecordN + printRecordN - 1);
        }


        SummaryCursor findSubtotaller(int internalN)
        {
            final int idx = getSubtotallerIndex(internalN);
            return getNthSubtotaller(idx);
        }

        SummaryCursor findSubtotaller(int internalN, int min, int max)
        {
            // The caller passes an inclusive upper index, so one is added to turn it into the
            // exclusive bound the search expects.
            final int idx = getSubtotallerIndexInRange(internalN, min, max+1);
            return getNthSubtotaller(idx);
        }

    }


}
