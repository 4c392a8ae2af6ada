/*
 * Saves group-level summaries and their cross-tab grids as one block in a scratch stream, restores
 * them, and maps print-record numbers to group paths and back. One SpilledLevel per group level is
 * kept in records, and initialize must run before writing or loading because both index into it.
 * writeData lays down a 38-byte header with level headers, then the grid bytes, the stored
 * summaries and each level's data; on the first write only, it also writes level blocks and
 * rewrites the header with final cross-tab offsets. loadData reads the same header, copies grid
 * bytes into the scratch stream, and lets the store, each level and the cross-tab store read their
 * parts. Header offsets are stored relative to startOffset, which is the stream length when the
 * block began.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ByteConverter;
import com.dranetor.reports.common.io.ScratchReader;
import com.dranetor.reports.common.io.ScratchStream;
import com.dranetor.reports.common.io.StreamCursor;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.TextFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.definition.GridFactory;
import com.dranetor.reports.totaller.definition.LevelDescriptor;
import com.dranetor.reports.totaller.context.ReportContext;
import com.dranetor.reports.totaller.definition.SummaryField;
import com.dranetor.reports.totaller.definition.SummaryId;
import com.dranetor.reports.totaller.definition.TotallerDefinition;
import com.dranetor.reports.totaller.storage.SummaryStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
class SpillableSummaries extends SummaryBase {
	public static final int NONE = -1;

	/**
	 * Highest schema version this code accepts: readHeader rejects larger versions, and new
	 * headers carry it as both version and flags.
	 */
	private static final int MAX_SCHEMA_VERSION=3*768+1;
	/**
	 * First level visited by the path walks, so level 0 is skipped; BASE_LEVEL-1 names level 0
	 * when reading the last print record.
	 */
	static final int BASE_LEVEL=1;
	static final int BLOCK_SIZE = 100;
	/**
	 * One SpilledLevel per group level, filled by initialize in level order so records.get(i) is
	 * level i; it is a raw list, so reads cast back.
	 */
	List records = new ArrayList();
	
	// SpillInfo variables
	private ScratchStream stream = null;
	/**
	 * Stream length at the moment this block began; the header is written here, and its cross-tab
	 * offsets are stored relative to it.
	 */
	private long startOffset = 0;
	/**
	 * Stays null unless the definition has cross-tabs (writing) or the read header lists some
	 * (loading); uses either test it for null or are reached only after such a test.
	 */
	CrossTabStore crossTabs=null;

	/**
	 * Set after the level blocks and final header are written, or after a load, so writeData
	 * writes that block information only once.
	 */
	boolean headerWritten = false;
	private Header header = new Header();

	// Last print record number, NONE until data has been written or loaded.
    int lastPrintRecord = SpillableSummaries.NONE;

	/**
	 * In-memory copy of the block header, laid out in the same order writeHeader and readHeader
	 * use: four shorts, six ints, a short and a trailing zero int, which gives 8+24+2+4 = 38
	 * bytes.
	 */
	private class Header {
		final static int HEADER_SIZE=38;

		int version=MAX_SCHEMA_VERSION;
		int headerSize=38;//size of this block, must at least be 38 bytes.
		int spilledLevelCount=0;//the number of levels spilled
		int crossTabEntrySize=0;//size in bytes of one cross-tab map entry
		int crossTabCount=0;   //number of crossTabs saved
		/**
		 * Read back from files, but writeHeader always stores 0 for this field and for reserved.
		 */
		int spillIndex=0;
		int reserved=0;
		int crossTabDataLength=0;   //length of the cross-tab data
		int crossTabOffset=-1; //-1 when unset
		int crossTabEndOffset=-1; //-1 when unset
		/**
		 * Written as the short just before the header's trailing zero int.
		 */
		int crossTabFlags=MAX_SCHEMA_VERSION;
	};

	/**
     * @param factory
     * @param formatter
     * @param storage
     */
	SpillableSummaries(TotallerDefinition factory, TextFormatter formatter, SummaryStore storage) {
        // The scratch stream is not known yet; writeData or loadData sets it.
        super(factory, formatter, null, storage);
    }

	/**
     * @param destructiveDoesNothing
     * @param groupSlots
     */
	public void initialize(boolean destructiveDoesNothing, IntPath groupSlots) {
        // Creates one SpilledLevel per group level, each attached back to this object; this must
        // happen before writeData or loadData.
        super.initialize(destructiveDoesNothing, groupSlots);
        int groupLevelCount = getDefinition().getGroupLevelCount();
        for (int iLevel = 0; iLevel < groupLevelCount; ++iLevel) {
            SpilledLevel slp = new SpilledLevel(iLevel);
            slp.attach(this);
            records.add(slp);
        }
    }

	/**
     * @param stream
     */
    private void bindStream(ScratchStream stream) {
        // Besides storing the stream, this registers every group level's descriptor with the store
        // against it.
        this.stream = stream;
        // Get descriptors for each group level.
        int nSummaryCount = definition.getGroupLevelCount();
        for (int nSummary = 0; nSummary < nSummaryCount; ++nSummary) {
            LevelDescriptor descriptor = definition.getLevel(nSummary);
            getStore().register(descriptor, stream);
        }
    }

	/**
     * @return
     */
    int getRecordCount() {
        return this.records.size();
    }

    /**
     * @param nRecord
     * @return
     */
    SpilledLevel getRecord(int nRecord) {
        return (SpilledLevel) records.get(nRecord);
    }

    long getStartOffset() {
        return startOffset;
    }

    ScratchStream getStream() {
        return stream;
    }

	public void setDefinition(FieldKey definition) {
	}

	public void reset() throws TotallerException {
	}

    public int getPrintRecordNumber() {
        return lastPrintRecord;
    }

    void writeRecord(int printRecord, RecordOutput out) throws TotallerException {
        out.setStart(-1);
        out.setEnd(-1);

        // The path to the deepest group level is built first, so a printRecord past the last one
        // fails there with IllegalArgumentException.
        out.setGroupPath(getGroupSlots(definition.getGroupLevelCount()-1, printRecord));
        int levels = records.size();
        SpilledLevel rec = getRecord(levels-1);
        // Only the deepest level holds the descriptor for a print record; a continued descriptor
        // is replaced by what resolve returns for this record.
        TotalDescriptor slp = rec.findRecord(printRecord);
        if (slp==null) throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
        if (slp.isContinued()) { slp = rec.resolve(slp, printRecord); }
        
        int suppressFlags = slp.getFlagsValue();
        int reset = slp.getCount();
        int start = slp.getStart();
        // The range is inclusive: start 10 and count 3 give last 12.
        int last = start + reset - 1;

        out.setRange(start, suppressFlags, reset);

        // Levels are written from deepest to level 0, and each gets the same inclusive range.
        for (int i = levels; i > 0; i--) {
            rec = getRecord(i-1);
            rec.writeRecord(start, last, out);
        }
    }

    /**
     * Every record reports as supported, whatever the arguments.
     */
    public boolean supportsRecord(int record, int nBackTrackable) {
        return true;
    }

    public CellFormat getSummaryView(int iGroupLevel, int printRecord) {
        // Both checks guard the walk below: the level must be a real group level, and printRecord
        // must be no later than the last one written or loaded.
        if (iGroupLevel > (definition.getGroupLevelCount()-1)) { throw new IllegalArgumentException("Invalid group level specified"); }
        if (printRecord > getPrintRecordNumber()) { throw new IllegalArgumentException("Invalid print time record number"); }
        int[] pathList = new int[iGroupLevel];

        int accumul = 0, sum = 0, count = 0;
        // For each level from 1 to iGroupLevel, the path entry is the gap between where
        // printRecord falls in this level and where the previous level's record falls; for
        // example, indexOf(sum)=4 and indexOf(printRecord)=6 give entry 2, and the first step
        // starts from 0.
        for (int level = SpillableSummaries.BASE_LEVEL; level <= iGroupLevel; level++) {
            SpilledLevel rec = getRecord(level);
            accumul = (sum==0) ? 0 : rec.indexOf(sum);
            count = rec.indexOf(printRecord);
            // A negative gap is rejected rather than stored in the path.
            if (count < accumul) { throw new IndexOutOfBoundsException(); }
            pathList[level-1] = count - accumul;
            sum = rec.recordAt(count);
        }
        CrossTabManager crossTab = null;
        // The walked path is followed by the base group path, and the view gets the deepest index
        // reached as its offset (0 when iGroupLevel is 0 and the loop never runs).
        IntPath paths = new IntPath(pathList).concat(getGroupPath());
        return new SpilledSummaryView(this, count, paths);
    }

    public CellFormat getSummaryViewFor(IntPath paths) {
        // Unlike getSummaryView, this rebuilds the offset from the path itself rather than from a
        // print record.
        int offset = computeOffset(paths);
        return new SpilledSummaryView(this, offset, paths);
    }

    /**
     * Reverses the getGroupSlots walk: at each level the start is where the previous level's
     * record falls, the path entry is added, and recordAt of that index feeds the next level. For
     * path [2,1], level 1 gives index 2; if recordAt(2) falls at index 5 in level 2, the result is
     * 6. An empty path returns 0.
     */
    private int computeOffset(IntPath paths) {
        int i=0,max=0,prev=0, start=0, count=0;

        max = paths.length();

        for (i=BASE_LEVEL; i <= max; i++) {
            SpilledLevel rec = getRecord(i);
            start = (prev==0)?0:rec.indexOf(prev);
            count = paths.get(i-1);
            prev = rec.recordAt(start+count);
        }
        return start+count;
    }

    /**
     * Same walk as getSummaryView, but it returns only the relative indexes, one per level from 1
     * to iGroupLevel, so an iGroupLevel of 0 gives an empty path.
     */
    public IntPath getGroupSlots(int iGroupLevel, int printRecord) {
        if (iGroupLevel > (definition.getGroupLevelCount()-1)) { throw new IllegalArgumentException("Invalid group level specified"); }
        if (printRecord > getPrintRecordNumber()) { throw new IllegalArgumentException("Invalid print time record number"); }
        int[] pathList = new int[iGroupLevel];

        int accum = 0, startRecord = 0, count = 0;
        int sum = 0;
        for (int level = SpillableSummaries.BASE_LEVEL; level <= iGroupLevel; level++) {
            SpilledLevel rec = getRecord(level);
            accum = (sum==0) ? 0 : rec.indexOf(sum);
            startRecord = rec.indexOf(printRecord);
            if (startRecord < accum) { throw new IndexOutOfBoundsException(); }
            pathList[level-1] = startRecord - accum;
            sum = rec.recordAt(startRecord);
        }
        return new IntPath(pathList);
    }

    public CrossTabGrid createCrossTab(int iGroupLevel, int iBlockNumber, CrossTabDefinition section) throws TotallerException {
        CrossTabGrid manager = null;
        // Without a cross-tab store there are no grids, so callers get null.
        if (crossTabs==null) {
            return null;
        }
        
        // No grid is built here; find decides the result for a key with no stored grid.
        CrossTabMap.Key key = new CrossTabMap.Key(iGroupLevel, iBlockNumber, section);        
        return crossTabs.find(key);
    }

    /**
     * @param paths
     * @param sink
     */
    public void writeSummary(IntPath paths, ColorSink sink) throws TotallerException {

    	// The path length selects the level, so a two-entry path reads from level 2 at the index
    	// computeOffset reached.
    	int offset = computeOffset(paths);
        SpilledLevel rec = getRecord(paths.length());
        TotalDescriptor slp = rec.getDescriptor(offset);
        // A continued descriptor is resolved with its own start as the record number before the
        // store renders it.
        if (slp.isContinued()) { slp = rec.resolve(slp, slp.getStart()); }

        getStore().render(slp, sink);
    }

    /**
     * Creates the cross-tab store if the definition has cross-tabs.
     */
    private void ensureCrossTabs() {
        // Builds the store at most once, and only when the definition has cross-tabs; its cursor
        // wraps getStream(), so the stream must already be set, which writeData does first.
        if (crossTabs==null) {
            if (getDefinition().hasCrossTabs()) {
                CrossTabMap builder = new CrossTabMap();
                SummaryFactory factory = new SummaryFactory(getDefinition(), getStore());
                crossTabs = new CrossTabStore(builder, factory, getDefinition().getGridFactory());    
                crossTabs.setStream(new StreamCursor(getStream()));
            }
        }
    }

    void writeData(GroupTree tree, ScratchStream stream) throws IOException, TotallerException {
        this.stream = stream;
        //Need to write out spilled summaries.
        startOffset = stream.length();
        // Appends after any existing content: the block starts at the current end of the stream.
        stream.seek(startOffset);

        ensureCrossTabs();

        //Write the header block
        writeHeader();
        // The first writeHeader call lays down the header and level headers with provisional
        // values, so cross-tab data starts at the stream end just after them.
        long crossTabsBegin = stream.length();
        
        if (crossTabs!=null) {
            // Grids are tagged with the highest schema version this code reads.
            crossTabs.setVersion(MAX_SCHEMA_VERSION);
            writeCrossTabData(crossTabsBegin, tree);
            // Level data goes past the grid bytes; with startOffset 1000, headers ending at 1038
            // and 200 grid bytes, it starts at 1238, passed to the levels as 238.
            crossTabsBegin += crossTabs.getGridByteCount();
        }

        //Loop through all the levels in reverse order (from lowest to highest) and write the summaries.
        int nRecords = records.size();
        
        // Stored summaries are written with the block start as their base, before any level data.
        getStore().writeSummaries(startOffset, stream);
        // Levels are written from deepest to level 0, each told where level data starts relative
        // to startOffset.
        for (int i=nRecords-1; i>=0; i--) {
            ((SpilledLevel)records.get(i)).write(crossTabsBegin-startOffset, tree);
        }

        //Write the block information only once.
        if (!headerWritten) {
            // First write only: each level writes its block information, the grid map is flushed,
            // and the header is rewritten now that the store holds its entries and offsets.
            int recordCount = records.size();
            for (int crosstab = 0; crosstab < recordCount; crosstab++) {
                SpilledLevel slp = (SpilledLevel) records.get(crosstab);
                slp.writeBlocks(tree);
            }
            if (crossTabs!=null) {
                crossTabs.flush();
            }
            writeHeader();
            headerWritten = true;
        }
        //seek to the end of the written data
        long endOfBlock = stream.length();
        // writeHeader seeks back to startOffset, so the position is returned to the end of the
        // stream.
        stream.seek(endOfBlock);
        // Level 0's last print record becomes the bound used by later printRecord checks.
        lastPrintRecord = getRecord(SpillableSummaries.BASE_LEVEL-1).getLastPrintRecord(0);
    }

    void loadData(ScratchReader file, ScratchStream stream) throws IOException, TotallerException {
        // Descriptors are registered and the base offset is taken before any bytes are read,
        // because readHeader rebases stored offsets on startOffset.
        bindStream(stream);
        startOffset = stream.length();
        readHeader(file);
        // Reads from the file in this order: header and level headers, grid bytes, stored
        // summaries, each level's data, then the cross-tab map when the header lists entries.
        loadSpilledData(file);
        int recordCount = records.size();
        for (int crosstab = 0; crosstab < recordCount; crosstab++) {
            SpilledLevel slp = (SpilledLevel) records.get(crosstab);
            slp.load(file);
        }
       
        if (crossTabs!=null && header.crossTabCount>0) crossTabs.load(file);
        // Marks the block information as present, so a later writeData does not write it again.
        headerWritten=true;
        lastPrintRecord = getRecord(SpillableSummaries.BASE_LEVEL-1).getLastPrintRecord(0);
    }

    private void readHeader(ScratchReader file) throws IOException, TotallerException {
        header.version = file.readShort();
        // Files from a newer schema are refused before any other field is used.
        if (header.version > MAX_SCHEMA_VERSION) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
        }
        header.headerSize = file.readShort();
        // Shorter headers are invalid; longer ones are accepted, and their extra bytes are skipped
        // below.
        CrystalAssert.check(header.headerSize  >= Header.HEADER_SIZE);

        header.spilledLevelCount = file.readShort();        

        header.crossTabEntrySize = file.readShort();        
        header.crossTabCount = file.readInt();
        
        header.spillIndex = file.readInt();
        header.reserved = file.readInt();

        header.crossTabDataLength = file.readInt();
        header.crossTabOffset = file.readInt();
        header.crossTabEndOffset = file.readInt();
        header.crossTabFlags = file.readShort();
        // The 38-byte layout ends with an int that must be zero.
        CrystalAssert.check(file.readInt()==0);

        //Should always be the same.
        int levelCount = records.size();
        // The saved level count must match the levels created by initialize, since each level
        // reads its own header next.
        if (header.spilledLevelCount != levelCount) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }

        // A 42-byte header, for example, has 4 trailing bytes skipped here.
        file.skip(header.headerSize - Header.HEADER_SIZE);

        for (int n=0; n < levelCount; n++) {
            SpilledLevel slp = (SpilledLevel) records.get(n);
            slp.readHeader(file);
        }
        
        //Load the CrossTabs.
        if (header.crossTabCount!=0) {
            // A non-zero entry count needs a non-zero entry size to parse the entries.
            if (header.crossTabEntrySize == 0) {
                throw new TotallerException(TotallerResources.getFactory(), "headerBlock.nCrossTabMapEntries != 0 while headerBlock.sizeOfCrossTabMapEntry == 0");
            }
            // The map is sized by the saved entry size, not by the 16 used when writing.
            CrossTabMap builder = new CrossTabMap(header.crossTabEntrySize);
            SummaryFactory factory = new SummaryFactory(getDefinition(), getStore());
            GridFactory factoryUsedForConstructor = getDefinition().getGridFactory();            
            crossTabs = new CrossTabStore(builder, factory, factoryUsedForConstructor);
        
   			int startInt = 0;
   			int endInt = 0;
		
            // Guards the int narrowing below: the rebased offset must fit in an int.
            CrystalAssert.check(header.crossTabOffset + startOffset < Integer.MAX_VALUE);
            
			// Relative offsets become absolute by adding startOffset, while -1 stays -1 to mean
			// unset; offset 40 with startOffset 1000 gives 1040.
			if (header.crossTabOffset!=-1) startInt = header.crossTabOffset + (int)startOffset;
			else startInt = header.crossTabOffset;
            if (header.crossTabEndOffset!=-1) endInt = header.crossTabEndOffset + (int)startOffset;
			else endInt = header.crossTabEndOffset;

			crossTabs.setLayout(startInt, header.crossTabCount, endInt, header.crossTabDataLength, header.crossTabFlags);
        }
    }

    private void writeHeader() throws IOException, TotallerException {
    	// The level count always comes from records, so the check against records.size() further
    	// down holds.
    	header.spilledLevelCount=records.size();
    	
    	// With a non-empty store, entry size 16 is recorded and the map and data offsets are
    	// stored relative to startOffset; otherwise only the count is zeroed, and the other
    	// cross-tab fields keep their earlier values.
    	if (crossTabs!=null && crossTabs.getCount()!=0) {
    		header.crossTabEntrySize=16;
    		header.crossTabCount=crossTabs.getCount();
    		long aCrossTabOffset = crossTabs.getMapOffset();
    		int aCrossTabEndOffset = (int)crossTabs.getDataOffset();
    		// Grid data must lie at or after the block start, so the relative end offset is not
    		// negative.
    		CrystalAssert.check(aCrossTabEndOffset >= startOffset);

   			header.crossTabOffset = (int) (aCrossTabOffset - startOffset);
   			header.crossTabEndOffset = (int)aCrossTabEndOffset - (int)startOffset;
    		header.crossTabDataLength = crossTabs.getGridByteCount();
    	} else {
    		header.crossTabCount=0;
    	}

        // The buffer is sized from headerSize, and the final check requires the fields laid out
        // below to fill it exactly.
        byte[] bytes = new byte[header.headerSize];
        int pos = 0;

        ByteConverter.putShort(header.version, bytes, pos);
        pos+=2;

        ByteConverter.putShort(header.headerSize, bytes, pos);
        pos+=2;

        ByteConverter.putShort(header.spilledLevelCount, bytes, pos);
        pos+=2;
        
        ByteConverter.putShort(header.crossTabEntrySize, bytes, pos);
        pos+=2;
        
        ByteConverter.putInt((long)header.crossTabCount, bytes, pos);
        pos+=4;
        
        // The spillIndex and reserved slots are always written as zero.
        ByteConverter.putInt(0L, bytes, pos);
        pos+=4;
        
        ByteConverter.putInt(0L, bytes, pos);
        pos+=4;
        
        ByteConverter.putInt((long)header.crossTabDataLength, bytes, pos);
        pos+=4;
        
        ByteConverter.putInt((long)header.crossTabOffset, bytes, pos);
        pos+=4;
        
        ByteConverter.putInt((long)header.crossTabEndOffset, bytes, pos);
        pos+=4;

		ByteConverter.putShort(header.crossTabFlags,bytes,pos);
		pos+=2;

		// Trailing zero int that readHeader asserts on.
		ByteConverter.putInt(0L,bytes,pos);
		pos+=4;

		CrystalAssert.check(pos == header.headerSize);
        
        // Always writes at the block start, replacing any earlier header; then each level writes
        // its own header.
        stream.seek(startOffset);
        stream.write(bytes);
        int shouldBe = records.size();
        if (header.spilledLevelCount != shouldBe) throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        for(int crosstab=0; crosstab<shouldBe; crosstab++) {
            SpilledLevel slp = (SpilledLevel) records.get(crosstab);
            slp.writeHeader();
        }
    }

	/**
	 * Copies the spilled cross-tab data from the file into the scratch stream.
	 * @throws IOException
	 */
	private void loadSpilledData(ScratchReader file) throws IOException {
        CrystalAssert.check(file!=null);
        // Grid bytes are appended at the current end of the scratch stream, and that position
        // becomes the new block base.
        startOffset = stream.length();
        stream.seek(startOffset);
        // Runs only when a store exists with a data offset other than -1: the grid bytes are
        // copied from the file, the store is rebased to where they now sit, and its cursor is
        // pointed at the scratch stream.
        if (crossTabs!=null && crossTabs.getDataOffset()!=-1) {
            crossTabs.setDataOffset(startOffset);
            byte[] data = new byte[crossTabs.getGridByteCount()];
            //Read all the data in
            file.read(data);
            //write out the data to the scratch file.
            getStream().write(data);
            crossTabs.setStream(new StreamCursor(getStream()));
        }
        
        // The store's summaries follow, and they are read whether or not grid bytes were present.
        getStore().load(file);        
    }


	/**
	 * @param start
	 * @param tree
	 * @throws TotallerException
	 */
    private void writeCrossTabData(long start, GroupTree tree) throws TotallerException {
		// Grid positions are measured from start, the stream end just after the headers.
		crossTabs.setDataOffset(start);

		int groupLevels;
		GroupNode node = null;
		
		groupLevels = tree.getDefinition().getGroupLevelCount();

        for (int n=0; n<groupLevels; n++) {
            LevelDescriptor descriptor = definition.getLevel(n);
   			// Levels without contexts have nothing to write and are skipped.
   			if (descriptor.getContextCount()==0) { continue; }
   			writeDefinitions(descriptor);
			//First group node at this level.
            node = (GroupNode)tree.find(new IntPath(new int[n]));
            //Now loop through all the group nodes at this level.
            while (node!=null) {
				// Nodes at this level are reached from the first one, found by an all-zero path of
				// length n, and followed through getNext until null.
				writeSpilledSummaries(node);
                node = (GroupNode)node.getNext();
			}
		}
		try {
			// Total grid bytes is everything written since start; an IOException from length() is
			// wrapped.
			crossTabs.setGridByteCount((int)(this.getStream().length()-start));
		} catch (IOException e) {
			throw new TotallerException(TotallerResources.getFactory(), "Failed to setNBytesInGrids for firstPassCrossTabManager", e);
		}
		crossTabs.endGrids();
	}

    private void writeSpilledSummaries(GroupNode on) throws TotallerException {
        
		CrossTabDefinition csect;		
		// Cross-tabs are fetched with the boolean argument true; null ones are skipped, and
		// IOExceptions are wrapped as TotallerException.
		int summaries = on.getCrossTabCount();
		
		for (int i=0; i<summaries; i++) {
			CrossTabManager crossTab = (CrossTabManager)on.getCrossTab(i, true);			
			if (crossTab==null) continue;
			
			csect = (CrossTabDefinition)crossTab.getSection();
			try {
				writeSpilledCrossTab(on.getGroupSlot(), on.getPrintRecord(false), on.getSummarySlot(), csect, crossTab);
			} catch (IOException e) {
				throw new TotallerException(TotallerResources.getFactory(), "Failed to createSpilledCrossTabs", e);
			}
		}
	}

	/**
	 * @param nGroupSlot
	 * @param printRecord
	 * @param nSummarySlot
	 * @param crossTabSect
	 * @param crossTab
	 * @throws IOException
	 */
	private void writeSpilledCrossTab(
		int nGroupSlot,
		int printRecord, 
		int nSummarySlot,
		CrossTabDefinition crossTabSect,
		CrossTabManager crossTab)
		throws IOException, TotallerException {
			
		CrystalAssert.check(crossTabSect.isValid());

		// The section check runs before this test, so even a null crossTab needs a valid section.
		if (crossTab == null) { return; }

		long offset = crossTabs.getDataOffset();
		CrystalAssert.check(offset != -1);

		// n is this grid's position relative to the data offset; offset 1040 and stream length
		// 1140 give 100.
		int n = (int)(this.getStream().length() - offset);
		crossTabs.beginGrid(crossTab);

        CrossTabMap.Key key = new CrossTabMap.Key(nGroupSlot, printRecord, crossTabSect);        
        // The entry is keyed by group slot, print record and section, and it records the summary
        // slot and relative position.
        crossTabs.addEntry(key, crossTab, nSummarySlot, n);

		// The byte count is refreshed after each grid, so it always covers everything written so
		// far.
		crossTabs.setGridByteCount((int)(this.getStream().length()-offset));
	}

	/**
	 * @param boundedDescriptor
	 */
	private void writeDefinitions(LevelDescriptor boundedDescriptor) {
		// Registers with the stream the summary id and every summary field of each context that
		// has summaries; contexts without summaries are skipped.
		int printRecs = boundedDescriptor.getContextCount();

		for (int i = 0; i < printRecs; i++) {
			ReportContext printRecord = boundedDescriptor.getContext(i);
			if(printRecord.hasSummaries()) {
				//Register the summary Id with the stream.
				SummaryId id = printRecord.getSummaryId();

                getStore().register(id, stream);
                
				//How many summary are we talking about
				int summaries = printRecord.getSummaryCount();
				for (int j = 0; j < summaries; j++) {
					SummaryField summary = printRecord.getSummary(j);
                    getStore().register(summary, stream);                                            
				}
			}
		}
	}
}
