/*
 * Saves and restores the subtotal layout of one group level for a spillable totaller. It keeps
 * three indexes: one 16-byte entry per group in groupIndex, sub-range entries for merged groups in
 * rangeIndex, and, when the subtotal supports pushdown, 6-byte hierarchy entries in summaryIndex.
 * At level 1 it also spills group-name strings. Groups come either from totaller nodes
 * (buildGroups and addNode) or from a record provider (addProvider). writeState appends the
 * indexes to the context's file and records their offsets relative to the block offset, and
 * writeHeader stores those offsets. readHeader and then readState restore them in the same order.
 * attach must run first, since it sets element sizes and subtotalInfo and most methods reach the
 * file and summary manager through the context.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.totaller.IFetchGroupConditionFieldValue;
import com.jalrolor.reports.totaller.IFetchGroupName;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class SubtotalSavedData
{
	private static final Logger logger;
	private SpillableTotaller context;
	/**
	 * Level 0 selects the report-level subtotal, which attach limits to a single group; levels
	 * from 1 use the group subtotal of that level.
	 */
	private int groupLevel;
	/**
	 * Set by attach when this level equals the subtotal count minus one, that is, the last
	 * subtotal level.
	 */
	private boolean isLastGroup;
	private SubtotalInfo subtotalInfo;
	/**
	 * Holds one 16-byte entry per group; searchIndex reads the second and third words of each
	 * entry as the first record number and the record count.
	 */
	private RangeIndex groupIndex;
	/**
	 * Holds the record sub-ranges of groups flagged with flagOne; each such group entry names the
	 * run of entries here that belongs to it.
	 */
	private RangeIndex rangeIndex;
	/**
	 * These offsets are byte positions of stored sections, relative to the context's block offset,
	 * with -1 meaning the section is absent. summaryOffset marks where groupIndex was written.
	 */
	private int summaryOffset;
	private int detailOffset;
	private int auxOffset;
	private int spillOffset;
	/**
	 * Equals the 32 bytes of fixed header fields plus three trailing ints: auxOffset, a reserved
	 * slot and spillOffset.
	 */
	private static final int HEADER_SIZE = 44;
	/**
	 * Element sizes in bytes of the two range indexes; readHeader replaces them with the stored
	 * values.
	 */
	private int pageSize;
	private int rangePageSize;
	private HierarchyIndex summaryIndex;
	/**
	 * Six bytes per hierarchy entry, matching the short plus int that RecordRange.toBytes writes.
	 */
	private int summaryPageSize;
	/**
	 * Stays null until readHeader finds spill data or buildGroups creates it; it holds one entry
	 * per group, in group order.
	 */
	private List spillEntries;
    /**
     * Scratch RecordGroup reused by addNode and addProvider; each written entry is copied into a
     * new byte array, so reusing it is harmless.
     */
    RecordGroup currentRange;
	
	private SubtotalSavedData()
	{
        this.context = null;
        this.groupLevel = 0;
        this.isLastGroup = false;
        this.subtotalInfo = null;
        this.groupIndex = new RangeIndex();
        this.rangeIndex = new RangeIndex();
        this.summaryOffset = -1;
        this.detailOffset = -1;
        this.auxOffset = -1;
        this.spillOffset = -1;
        this.pageSize = 16;
        this.rangePageSize = 16;
        this.summaryIndex = new HierarchyIndex();
        this.summaryPageSize = 6;
        this.spillEntries = null;
        this.currentRange = null;
	}
	
	/**
	 * Fields hold the same defaults as the private constructor; nothing that needs the context is
	 * set up until attach.
	 */
	SubtotalSavedData(final int groupLevel) {
        this.context = null;
        this.groupLevel = 0;
        this.isLastGroup = false;
        this.subtotalInfo = null;
        this.groupIndex = new RangeIndex();
        this.rangeIndex = new RangeIndex();
        this.summaryOffset = -1;
        this.detailOffset = -1;
        this.auxOffset = -1;
        this.spillOffset = -1;
        this.pageSize = 16;
        this.rangePageSize = 16;
        this.summaryIndex = new HierarchyIndex();
        this.summaryPageSize = 6;
        this.spillEntries = null;
        this.currentRange = null;
		this.groupLevel = groupLevel;
	}
	
	/**
	 * Must precede every call that touches the file, summary manager or subtotal info. It also
	 * applies the default element sizes, which readHeader may later override.
	 */
	void attach(final SpillableTotaller context) {
		CrystalAssert.assertTrue(context != null);
		this.context = context;
		this.groupIndex.setElementSize(this.pageSize);
		this.rangeIndex.setElementSize(this.rangePageSize);
		this.summaryIndex.setElementSize(this.summaryPageSize);
		if (this.groupLevel == 0) {
			this.subtotalInfo = context.getInfo().getReportSubtotal();
			this.groupIndex.setMaxElements(1);
		}
		else {
			this.subtotalInfo = context.getInfo().getGroupSubtotal(this.groupLevel);
		}
		this.isLastGroup = (this.getGroupLevel() == context.getInfo().getSubtotalCount() - 1);
	}
	
	int getGroupLevel() {
		return this.groupLevel;
	}
	
	SubtotalInfo getSubtotalInfo() {
		return this.subtotalInfo;
	}
	
	TotallerInfo getTotallerInfo() {
		return this.subtotalInfo.getTotallerInfo();
	}
	
	SpillableTotaller getContext() {
		return this.context;
	}
	
	/**
	 * Returns null when no hierarchy entries were stored, so callers can treat pushdown as absent;
	 * otherwise the result is a shared RangeInfo that the next call overwrites.
	 */
	RangeInfo getSummaryNode(final int index) {
		if (this.summaryIndex.getCount() == 0) {
			return null;
		}
		return this.summaryIndex.getRangeInfo(index);
	}
	
	SummaryManager getSummaryManager() {
		return this.getContext().getSummaryManager();
	}
	
	int getGroupCount() {
		return this.groupIndex.getCount();
	}
	
	/**
	 * The returned RecordGroup is one cached instance per index, so its fields change on the next
	 * lookup in the same index; copy the values before looking up again.
	 */
	RecordGroup getGroupRange(final int index) {
		return this.groupIndex.getRange(index);
	}
	
	int getRangeCount() {
		return this.rangeIndex.getCount();
	}
	
	RecordGroup getRangeAt(final int index) {
		return this.rangeIndex.getRange(index);
	}
	
	boolean isLastGroupFlag() {
		return this.isLastGroup;
	}
	
	/**
	 * Maps a record number to its group via the binary search in RangeIndex; an unmatched record
	 * number yields group 0 instead of failing.
	 */
	RecordGroup findGroupRange(final int recordN) {
		return this.groupIndex.getRangeFor(recordN);
	}
	
	RecordGroup getRangeForRecords(final int recordN, final int firstRange, final int lastRange) {
		return this.rangeIndex.getRangeForSpan(recordN, firstRange, lastRange);
	}
	
	/**
	 * Only valid for merged groups: the group's flag bits and index bound the inclusive run of
	 * rangeIndex entries searched for recordN.
	 */
	RecordGroup findRangeFor(final RecordGroup recordGroup, final int recordN) {
		CrystalAssert.assertTrue(recordGroup.isFlagOne());
		return this.getRangeForRecords(recordN, recordGroup.getFlagBits(), recordGroup.getIndex());
	}
	
	int getGroupStart(final int recordN) {
		return this.groupIndex.findGroupIndex(recordN);
	}
	
	/**
	 * Returns the second stored word of the group entry, the field getRange exposes as the start.
	 */
	int getRangeSize(final int index) {
		return this.groupIndex.getRangeSize(index);
	}
	
	/**
	 * Returns the third stored word of the group entry, or 0 when index is past the last entry.
	 */
	int getRangeLevel(final int index) {
		return this.groupIndex.getRangeLevel(index);
	}

	/**
	 * Counts the groups touched by a run of records. For example, if recordN falls in group 3 and
	 * recordN+recordCount-1 falls in group 5, the result is 5-3+1 = 3.
	 */
	int getRecordSpan(final int recordN, final int recordCount) {
		final int groupStart = this.getGroupStart(recordN);
		return this.getGroupStart(recordN + recordCount - 1) - groupStart + 1;
	}
	
	/**
	 * The group is found from lastRecordN, and both ends are asserted to lie inside it, so callers
	 * must split visits at group boundaries.
	 */
	void visitRecords(final int firstRecordN, final int lastRecordN, final RangeRecordFiller groupLevelMap) throws TotallerException {
		final int groupStart = this.getGroupStart(lastRecordN);
		final RecordGroup groupRange = this.getGroupRange(groupStart);
		if (groupRange == null) {
			throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
		}
		final int recordCount = groupRange.getCount();
		final int firstRecord = groupRange.getStart();
		CrystalAssert.assertTrue(firstRecordN >= firstRecord && firstRecordN <= firstRecord + recordCount - 1);
		CrystalAssert.assertTrue(lastRecordN >= firstRecord && lastRecordN <= firstRecord + recordCount - 1);
		// For a group starting at 10 with 5 records (10..14), visiting 10..12 marks the start
		// only, and visiting 12..14 marks the end only.
		if (firstRecordN == firstRecord) {
			groupLevelMap.setStartValue(this.getGroupLevel());
		}
		if (lastRecordN == firstRecord + recordCount - 1) {
			groupLevelMap.setEndValue(this.getGroupLevel());
		}
		final RangeInfo summaryNode = this.getSummaryNode(groupStart);
		if (summaryNode != null) {
			groupLevelMap.addLevel(this.getGroupLevel(), summaryNode.getFirst());
		}
		// Groups carrying flagTwo set the bit one below this level in the filler.
		if (groupRange.isFlagTwo()) {
			groupLevelMap.setBit(this.getGroupLevel() - 1, true);
		}
	}
	
	/**
	 * The report level has no name, so level 0 returns the empty string. Otherwise a spilled name
	 * is read back from the file, and an entry with offset -1 falls back to formatting the name
	 * from the group's first record.
	 */
	String getSummaryText(final int index) throws TotallerException {
		String s = "";
		if (this.getGroupLevel() == 0) {
			return s;
		}
		if (this.spillOffset != -1) {
			final BufferedRandomAccessFile file = this.context.getFile();
			final long blockOffset = this.getContext().getBlockOffset();
			final SpillEntry spillEntry = (SpillEntry)this.spillEntries.get(index);
			if (spillEntry.offset != -1) {
				// Spill entry offsets are relative to spillOffset, which is itself relative to the
				// block offset, so all three are added to get the absolute file position.
				final long position = blockOffset + this.spillOffset + spillEntry.offset;
				final byte[] array = new byte[spillEntry.length];
				try {
					file.seek(position);
					file.readFully(array, 0, spillEntry.length);
				}
				catch (IOException cause) {
					throw new TotallerException(TotallerResources.getFactory(), "Failed to SpillSummaries", cause);
				}
				// Trimming removes trailing whitespace, but the two-byte terminator written by
				// writeSpillStrings is still inside the decoded range.
				s = file.getStringEncoder().decodeRange(array, 0, spillEntry.length).trim();
			}
			else {
				s = this.formatGroupName(index);
			}
		}
		else {
			s = this.formatGroupName(index);
		}
		return s;
	}
	
	/**
	 * The group's RecordGroup carries the subtotal info it was read with, which must be a
	 * GroupSubtotalInfo; the name is fetched for the first record of the group.
	 */
	private String formatGroupName(final int index) throws TotallerException {
		if (this.groupLevel == 0) {
			throw new IllegalStateException();
		}
		final IFetchGroupName groupNameFetcher = this.getContext().getGroupNameFetcher();
		final RecordGroup groupRange = this.getGroupRange(index);
		final GroupSubtotalInfo groupSubtotalInfo = (GroupSubtotalInfo)groupRange.getSubtotalInfo();
		final int firstRecord = groupRange.getStart();
		return groupNameFetcher.getGroupName(groupSubtotalInfo.getGroupNameField(), firstRecord);
	}
	
	/**
	 * Returns the primary field value at the group's first record. Merged groups, flagTwo groups
	 * and specified-order groups yield null instead.
	 */
	CrystalValue getConditionValue(final int index) throws TotallerException {
		if (this.groupLevel == 0) {
			throw new IllegalStateException();
		}
		final SpillableTotaller context = this.getContext();
		CrystalAssert.assertTrue(context != null);
		final IFetchGroupConditionFieldValue conditionFetcher = context.getConditionFetcher();
		CrystalAssert.assertTrue(conditionFetcher != null);
		final RecordGroup groupRange = this.getGroupRange(index);
		if (groupRange.isFlagOne() || groupRange.isFlagTwo()) {
			return null;
		}
		final GroupSubtotalInfo groupSubtotalInfo = (GroupSubtotalInfo)groupRange.getSubtotalInfo();
		CrystalAssert.assertTrue(groupSubtotalInfo != null);
		final IGroupOptions groupOptions = groupSubtotalInfo.getGroupOptions();
		CrystalAssert.assertTrue(groupOptions != null);
		if (groupOptions.getSortDirection() == SortDirection.specifiedOrder) {
			return null;
		}
		final int firstRecord = groupRange.getStart();
		return conditionFetcher.getConditionFieldValue(groupSubtotalInfo.getPrimaryField(), firstRecord);
	}
	
	/**
	 * Header layout in little-endian order: size, two shorts for element sizes, group count,
	 * group-index offset, range count, range-index offset, record offset and summary length make
	 * 32 bytes, optionally followed by auxOffset, a reserved int and spillOffset.
	 */
	void readHeader(final LEDataInputStream stream) throws IOException {
		int n = 0;
		final int headerSize = stream.readInt();
		n += 4;
		this.pageSize = stream.readShort();
		n += 2;
		this.rangePageSize = stream.readShort();
		n += 2;
		final int groupCount = stream.readInt();
		n += 4;
		this.summaryOffset = stream.readInt();
		n += 4;
		final int rangeCount = stream.readInt();
		n += 4;
		this.detailOffset = stream.readInt();
		n += 4;
		final int recordOffset = stream.readInt();
		n += 4;
		final int summaryLength = stream.readInt();
		n += 4;
		// Counts are checked before they size the indexes, so a corrupt header fails here.
		if (groupCount < 0 || rangeCount < 0) {
			throw new IOException("Invalid record count");
		}
		// The stored record offset is relative to the block, so the block offset is added back
		// before it reaches the summary manager.
		this.setSummaryValue(this.groupLevel, (int)(recordOffset + this.getContext().getBlockOffset()));
		this.getSummaryManager().setResultValue(this.groupLevel, summaryLength);
		// The trailing fields are read only when the stored header is long enough to hold them.
		if (n < headerSize) {
			this.auxOffset = stream.readInt();
			n += 4;
			// Without pushdown support the hierarchy section is ignored, and readState then skips
			// reading it.
			if (!this.subtotalInfo.supportsPushdown()) {
				this.auxOffset = -1;
			}
		}
		int reserved = -1;
		if (n < headerSize) {
			reserved = stream.readInt();
			n += 4;
		}
		// When the header ends before the last field, spillOffset takes the value read into
		// reserved, which is -1 if that slot was absent too.
		if (n < headerSize) {
			this.spillOffset = stream.readInt();
			n += 4;
		}
		else {
			this.spillOffset = reserved;
		}
		this.groupIndex.setElementSize(this.pageSize);
		this.rangeIndex.setElementSize(this.rangePageSize);
		this.summaryIndex.setElementSize(this.summaryPageSize);
		this.groupIndex.setMaxElements(groupCount);
		this.rangeIndex.setMaxElements(rangeCount);
		this.summaryIndex.setMaxElements(groupCount);
		// The list is only created here; readSpillEntries fills it later in readState.
		if (this.spillOffset != -1) {
			this.spillEntries = new ArrayList<SpillEntry>();
		}
		// Skips any bytes beyond the fields this code knows, so a longer header still leaves the
		// stream at the first index.
		stream.skipBytes(headerSize - n);
	}
	
	/**
	 * Writes the header at the file's current pointer, so the caller must position the file first.
	 * Offsets are the ones writeState recorded, or -1 for absent sections.
	 */
	void writeHeader() throws IOException {
		final byte[] array = new byte[44];
		int n = 0;
		LERawData.putLongAsInt(44L, array, n);
		n += 4;
		LERawData.putShort(this.pageSize, array, n);
		n += 2;
		LERawData.putShort(this.rangePageSize, array, n);
		n += 2;
		LERawData.putLongAsInt((long)this.groupIndex.getCount(), array, n);
		n += 4;
		LERawData.putLongAsInt((long)this.summaryOffset, array, n);
		n += 4;
		LERawData.putLongAsInt((long)this.rangeIndex.getCount(), array, n);
		n += 4;
		LERawData.putLongAsInt((long)this.detailOffset, array, n);
		n += 4;
		// The summary manager's result count for this level is stored relative to the block
		// offset; readHeader adds the block offset back on load.
		LERawData.putLongAsInt((long)(int)(this.getRecordOffset(this.groupLevel) - this.getContext().getBlockOffset()), array, n);
		n += 4;
		LERawData.putLongAsInt((long)this.getSummaryManager().getCurrentValue(this.groupLevel), array, n);
		n += 4;
		LERawData.putLongAsInt((long)this.auxOffset, array, n);
		n += 4;
		// The reserved slot is always written as -1.
		LERawData.putLongAsInt(-1L, array, n);
		n += 4;
		LERawData.putLongAsInt((long)this.spillOffset, array, n);
		n += 4;
		CrystalAssert.assertTrue(n == 44);
		this.context.getFile().write(array);
	}
	
	/**
	 * Reads the summary manager's result count for the given level; writeHeader uses it as the
	 * stored record offset.
	 */
	int getRecordOffset(final int level) {
		return this.getSummaryManager().getResultCount(level);
	}
	
	/**
	 * Registers the offset with the summary manager under the subtotal of the given level, which
	 * need not be this object's own level.
	 */
	void setSummaryValue(final int level, final int offset) {
		final SubtotalInfo subtotalInfo = this.getTotallerInfo().getSubtotal(level);
		this.getSummaryManager().setSummaryGroup(subtotalInfo, offset);
	}
	
	/**
	 * Sections are read sequentially in the order writeState appends them, and each is read only
	 * when its header offset is not -1, so the stream must contain exactly those sections.
	 */
	void readState(final LEDataInputStream stream) throws IOException, TotallerException {
		this.groupIndex.readFrom(stream);
		if (this.detailOffset != -1) {
			this.rangeIndex.readFrom(stream);
		}
		if (this.auxOffset != -1) {
			this.summaryIndex.readFrom(stream);
		}
		if (this.spillOffset != -1) {
			this.readSpillEntries(stream);
			this.readSpillData(stream);
		}
	}
	
	/**
	 * Reads one 8-byte offset and length pair per group, using the group count that
	 * groupIndex.readFrom has just set; a negative length rejects the data.
	 */
	private void readSpillEntries(final LEDataInputStream stream) throws IOException {
		CrystalAssert.assertTrue(this.spillOffset != -1);
		this.spillEntries.clear();
		for (int groupCount = this.getGroupCount(), i = 0; i < groupCount; ++i) {
			final SpillEntry spillEntry = new SpillEntry();
			spillEntry.offset = stream.readInt();
			spillEntry.length = stream.readInt();
			if (spillEntry.length < 0) {
				throw new IOException("Invalid spill entry length");
			}
			this.spillEntries.add(spillEntry);
		}
	}
	
	/**
	 * Copies the spilled string bytes to the end of this file and repoints spillOffset there; the
	 * entry table itself is not copied.
	 */
	private void readSpillData(final LEDataInputStream stream) throws IOException {
		final BufferedRandomAccessFile file = this.context.getFile();
		final long end = file.length();
		file.seek(end);
		// Relative to the block offset, like the other section offsets.
		this.spillOffset = (int)(end - this.getContext().getBlockOffset());
		long dataLength = 0;
		final int size = this.spillEntries.size();
		final int tableLength = 8 * size;
		for (int i = 0; i < size; ++i) {
			final SpillEntry spillEntry = (SpillEntry)this.spillEntries.get(i);
			if (spillEntry.offset != -1) {
				dataLength += spillEntry.length;
				// Offsets were measured from the start of the table, and strings followed the
				// table, so they shift back by its length. With 3 groups the table is 24 bytes,
				// and a string at 24 moves to 0.
				spillEntry.offset -= tableLength;
			}
		}
		// Copies in chunks of at most 8192 bytes, and the last chunk shrinks to the bytes that
		// remain; no loop runs when no name was spilled.
		byte[] array = new byte[(int)Math.min(dataLength, 8192L)];
		long remaining = dataLength;
		while (remaining > 0) {
			if (remaining < array.length) {
				array = new byte[(int)remaining];
			}
			stream.readFully(array);
			file.write(array);
			remaining -= array.length;
		}
	}
	
	/**
	 * Called by buildGroups after all nodes are added and before the spill entries are rebuilt.
	 */
	void reset() {
        this.groupIndex.trimLastChunk();
		this.rangeIndex.trimLastChunk();
		this.summaryIndex.trimLastChunk();
	}
	
	/**
	 * Rebuilds this level from the totaller tree, then prepares one blank spill entry per group
	 * for writeSpillStrings to fill.
	 */
	void buildGroups(final RootSubtotaller rootSubtotaller) throws IOException, TotallerException {
        // A path of groupLevel zeros; for level 0 it is empty.
        final int[] array = new int[this.groupLevel];
		ITotallerNode node = rootSubtotaller.findNode(new GroupPath(array));
		// A fresh scratch range with null subtotal info replaces any left from an earlier build.
		this.currentRange = new RecordGroup(0, 0, 0, 0, null);
		for (; node != null; node = node.getNextSibling()) {
			this.addNode(node);
		}
		this.reset();
		if (this.spillEntries != null) {
			// Removing all of the list's own elements empties it while keeping the same list
			// object.
			this.spillEntries.removeAll(this.spillEntries);
		}
		else {
			this.spillEntries = new ArrayList<SpillEntry>(this.groupIndex.getCount());
		}
		// Each new entry starts with offset 0 and length 0.
		for (int i = this.getGroupCount(); i > 0; --i) {
			final SpillEntry spillEntry = new SpillEntry();
			this.spillEntries.add(spillEntry);
		}
	}
	
	/**
	 * Appends each section at the current end of the file and records its offset relative to the
	 * block offset. Empty range and hierarchy indexes leave their offsets unchanged, so a fresh
	 * object keeps -1 for them.
	 */
	void writeState(final RootSubtotaller rootSubtotaller) throws IOException, TotallerException {
		final BufferedRandomAccessFile file = this.context.getFile();
		final int blockOffset = (int)this.getContext().getBlockOffset();
		this.summaryOffset = (int)file.length() - blockOffset;
		this.groupIndex.writeTo(file);
		if (this.rangeIndex.getCount() != 0) {
			this.detailOffset = (int)file.length() - blockOffset;
			this.rangeIndex.writeTo(file);
		}
		if (this.summaryIndex.getCount() != 0) {
			this.auxOffset = (int)file.length() - blockOffset;
			this.summaryIndex.writeTo(file);
		}
		// Only level 1 spills group names, and only when a root subtotaller is supplied to fetch
		// them.
		if (this.getGroupLevel() == 1 && rootSubtotaller != null) {
			this.spillOffset = (int)(file.length() - blockOffset);
			this.writeSpillStrings(rootSubtotaller);
		}
	}
	
	/**
	 * Seeks to the table position before the null check, so the file pointer moves even when there
	 * is nothing to write.
	 */
	private void writeSpillEntries(final RootSubtotaller rootSubtotaller) throws IOException {
		CrystalAssert.assertTrue(this.spillOffset != -1);
		final BufferedRandomAccessFile file = this.context.getFile();
		file.seek(this.context.getBlockOffset() + this.spillOffset);
		if (this.spillEntries == null) {
			return;
		}
		final int size = this.spillEntries.size();
		final byte[] array = new byte[size * 8];
		int n = 0;
		for (int i = 0; i < size; ++i) {
			final SpillEntry spillEntry = (SpillEntry)this.spillEntries.get(i);
			LERawData.putLongAsInt((long)spillEntry.offset, array, n);
			n += 4;
			LERawData.putLongAsInt((long)spillEntry.length, array, n);
			n += 4;
		}
		file.write(array);
	}
	
	/**
	 * Writes the table first to reserve its space, then the strings, then rewrites the table with
	 * the final offsets. It leaves the file pointer after the last string.
	 */
	private void writeSpillStrings(final RootSubtotaller rootSubtotaller) throws IOException, TotallerException {
		CrystalAssert.assertTrue(this.spillOffset != -1);
		CrystalAssert.assertTrue(this.getGroupLevel() == 1);
		final BufferedRandomAccessFile file = this.context.getFile();
		this.writeSpillEntries(rootSubtotaller);
		final long blockOffset = this.context.getBlockOffset();
		final byte[] array = new byte[100];
		// Names are taken from the last group to the first, so the strings appear in the file in
		// reverse group order.
		for (int i = this.getGroupCount() - 1; i >= 0; --i) {
			final String groupName = rootSubtotaller.getGroupName(i);
			// Offsets are measured from the start of the table. With 4 groups the table is 32
			// bytes, so the first string written lands at offset 32.
			final long position = file.getFilePointer() - blockOffset - this.spillOffset;
			// Allows two bytes per character plus a two-byte terminator; a 49-character name needs
			// exactly 100 bytes and fits, while 50 characters need 102 and do not.
			final int byteCount = (groupName.length() + 1) * 2;
			final SpillEntry spillEntry = (SpillEntry)this.spillEntries.get(i);
			// Names that do not fit the buffer are not spilled and are formatted on demand instead.
			if (byteCount <= 100) {
				LEStringEncoder.encodeInto(groupName, array, 0);
				// The buffer is reused across names, so the terminator bytes are cleared
				// explicitly rather than relying on a fresh array.
				array[byteCount - 1] = 0;
				array[byteCount - 2] = 0;
				file.write(array, 0, byteCount);
				spillEntry.offset = (int)position;
				spillEntry.length = byteCount;
			}
			else {
				spillEntry.offset = -1;
				spillEntry.length = 0;
			}
		}
		// The pointer after the last string is saved because rewriting the table seeks back to
		// spillOffset.
		final long position = file.getFilePointer();
		this.writeSpillEntries(rootSubtotaller);
		file.seek(position);
	}
	
	/**
	 * Adds one group entry for a totaller node, which must be an ExtendedTotallerNode. A merged
	 * (isFirst) node first writes its sub-ranges to rangeIndex, and its group entry then records
	 * the first and last of those range indexes.
	 */
	void addNode(final ITotallerNode node) throws TotallerException {
		final SubtotalInfo subtotalInfo = this.getSubtotalInfo();
		CrystalAssert.assertTrue(node instanceof ExtendedTotallerNode);
		final ExtendedTotallerNode groupNode = (ExtendedTotallerNode)node;
		if (groupNode.isFirst()) {
			final int rangeCount = groupNode.getLength();
			final int rangeStart = this.rangeIndex.getCount();
			final int rangeEnd = rangeStart + (rangeCount - 1);
			// Print-time record numbers accumulate over the sub-ranges. Starting at 10 with
			// sub-ranges of 3 and 4 records, the entries get 10 and 13.
			int printTimeRecordN = groupNode.getCount(false);
			for (int i = 0; i < rangeCount; ++i) {
				final int firstRecordN = groupNode.getNodeIndex(i);
				final int recordCount = groupNode.getIndexAt(i);
				this.currentRange.set(firstRecordN, printTimeRecordN, recordCount, groupNode.getRecordOffset());
				this.rangeIndex.writeRange(this.currentRange);
				printTimeRecordN += recordCount;
			}
			// rangeEnd is computed before the loop, so an empty rangeCount gives rangeEnd =
			// rangeStart - 1.
			this.currentRange.set(rangeStart, node.getCount(false), node.getLevel(), rangeEnd);
			this.currentRange.setFlagOne(true);
			if (node.isTopLevel()) {
				this.currentRange.setFlagTwo(true);
			}
		}
		else {
			this.currentRange.set(groupNode.getEndIndex(), node.getCount(false), node.getLevel(), groupNode.getRecordOffset());
		}
		this.groupIndex.writeRange(this.currentRange);
		// Hierarchy entries are added only with pushdown, one per group, so summaryIndex indexes
		// match groupIndex indexes.
		if (subtotalInfo.supportsPushdown()) {
			final RecordRange recordRange = new RecordRange(node.getGroupIndex(), node.getRecordIndex());
			this.summaryIndex.addRange(recordRange);
		}
	}
	
	/**
	 * Adds one group entry from a record provider, mirroring addNode, and also loads the
	 * provider's summary values into the summary manager for that group.
	 */
	void addProvider(final IRecordProvider.ITotallerNodeProvider nodeProvider) throws TotallerException {
		// Created lazily with this level's subtotal info, and unlike buildGroups it keeps the same
		// scratch range across calls.
		if (this.currentRange == null) {
			this.currentRange = new RecordGroup(0, 0, 0, 0, this.subtotalInfo);
		}
		if (nodeProvider.isNewNode()) {
			this.currentRange.set(0, nodeProvider.getLevel(), nodeProvider.getNodeIndex(), 0);
			this.currentRange.setFlagOne(true);
			if (nodeProvider.hasChildren()) {
				this.currentRange.setFlagTwo(true);
			}
			if (SubtotalSavedData.logger.isDebugEnabled()) {
				SubtotalSavedData.logger.debug("GroupLevel: " + nodeProvider.getTotalCount() + ", MergedGroup: true" + ", OthersGroup: " + nodeProvider.hasChildren() + ", PrintTimeRecordN: " + nodeProvider.getLevel() + ", NRecords: " + nodeProvider.getNodeIndex());
			}
		}
		else {
			this.currentRange.set(nodeProvider.getStartIndex(), nodeProvider.getLevel(), nodeProvider.getNodeIndex(), 0);
			if (SubtotalSavedData.logger.isDebugEnabled()) {
				SubtotalSavedData.logger.debug("GroupLevel: " + nodeProvider.getTotalCount() + ", MergedGroup: false" + ", SortOrderRecordN: " + nodeProvider.getStartIndex() + ", PrintTimeRecordN: " + nodeProvider.getLevel() + ", NRecords: " + nodeProvider.getNodeIndex());
			}
		}
		// Summaries are loaded while currentRange still describes the whole group, before the loop
		// below overwrites it with sub-range values.
		this.addSummaries(this.currentRange, nodeProvider);
		if (this.currentRange.isFlagOne()) {
			int rangeCount = nodeProvider.getEndIndex();
			int printTimeRecordN = nodeProvider.getLevel();
			final int rangeStart = this.rangeIndex.getCount();
			final int rangeEnd = rangeStart + (rangeCount - 1);
			// The group's index field is captured before the loop, because every sub-range entry
			// reuses currentRange and carries this value.
			final int currentRangeEnd = this.currentRange.getIndex();
			if (SubtotalSavedData.logger.isDebugEnabled()) {
				SubtotalSavedData.logger.debug("NRanges: " + rangeCount + ", BasePrintTimeRecordN: " + printTimeRecordN + ", RangeStart: " + rangeStart);
			}
			for (int i = 0; i < rangeCount; ++i) {
				final int firstRecordN = nodeProvider.getCountAt(i);
				final int recordCount = nodeProvider.getValueAt(i);
				this.currentRange.set(firstRecordN, printTimeRecordN, recordCount, currentRangeEnd);
				this.rangeIndex.writeRange(this.currentRange);
				printTimeRecordN += recordCount;
				if (SubtotalSavedData.logger.isDebugEnabled()) {
					SubtotalSavedData.logger.debug("Range " + i + ", firstRecordN: " + firstRecordN + ", nRecords: " + recordCount);
				}
			}
			// After the loop, currentRange is reset to describe the group again, now pointing at
			// its run of range entries.
			this.currentRange.set(rangeStart, nodeProvider.getLevel(), nodeProvider.getNodeIndex(), rangeEnd);
			this.currentRange.setFlagOne(true);
			if (nodeProvider.hasChildren()) {
				this.currentRange.setFlagTwo(true);
			}
		}
		// Every provider call writes exactly one group entry, whether or not the group is merged.
		this.groupIndex.writeRange(this.currentRange);
		if (this.subtotalInfo.supportsPushdown()) {
			final RecordRange recordRange = new RecordRange(nodeProvider.getChildCount(), nodeProvider.getParentIndex());
			this.summaryIndex.addRange(recordRange);
			if (SubtotalSavedData.logger.isDebugEnabled()) {
				SubtotalSavedData.logger.debug("HierarchyLevel: " + nodeProvider.getChildCount() + ", NChildrenInHierarchy: " + nodeProvider.getParentIndex());
			}
		}
	}
	
	/**
	 * Collects the current value of every unfinished summary from the provider and hands them to
	 * the summary manager in one call for the given group.
	 */
	private void addSummaries(final RecordGroup recordGroup, final IRecordProvider.ITotallerNodeProvider nodeProvider) throws TotallerException {
		final int summaryCount = this.subtotalInfo.getSummaryCount();
		// Keys are matched by identity, so two distinct definitions that compare equal still get
		// separate values.
		final Map<SummaryFieldDefinitionBase, CrystalValue> summaryValues = new IdentityHashMap<SummaryFieldDefinitionBase, CrystalValue>(summaryCount);
		SummaryFieldDefinitionBase summaryField = null;
		CrystalValue value = null;
		for (int i = 0; i < summaryCount; ++i) {
			final SummaryInfo summary = this.subtotalInfo.getSummary(i);
			// Finished summaries are skipped and get no entry in the map.
			if (!summary.isFinished()) {
				summaryField = summary.getSummaryField();
				value = nodeProvider.getSummaryValue(summaryField);
				summaryValues.put(summaryField, value);
				if (SubtotalSavedData.logger.isDebugEnabled()) {
					SubtotalSavedData.logger.debug("Summary Field: " + summaryField.getFormulaForm() + ", Value:" + ((value != null) ? value.toString() : "<null>"));
				}
			}
		}
		this.getSummaryManager().loadValues(recordGroup, summaryValues);
	}
	
	static {
		logger = Logger.getLogger("com.jalrolor.reports.reportsaving.saveddata");
	}
	
	/**
	 * Offset is relative to the spill table start, or to the spilled string data after
	 * readSpillData; -1 means the name was not spilled and length is 0.
	 */
	private class SpillEntry
	{
		public int offset;
		public int length;
		
		public SpillEntry() {
            this.offset = 0;
            this.length = 0;
		}
	}
	
	/**
	 * A SpillableByteList of fixed-size range entries that can look up the entry holding a given
	 * record number.
	 */
	private class RangeIndex extends SpillableByteList
	{
		/**
		 * getRange refills and returns this single instance, so every result from one index
		 * aliases the previous one.
		 */
		private RecordGroup cachedRange;
		/** Index of the last hit of searchIndex, tried first by the next search. */
		private int cachedIndex;
		
		RangeIndex() {
            this.cachedRange = null;
		}
		
		RecordGroup getRange(final int index) {
			final byte[] record = this.getElement(index);
			final int rangeStart = LERawData.getInt(record, 0);
			final int firstRecord = LERawData.getInt(record, 4);
			final int recordCount = LERawData.getInt(record, 8);
			final int rangeEnd = LERawData.getInt(record, 12);
			if (this.cachedRange == null) {
				this.cachedRange = new RecordGroup(rangeStart, firstRecord, recordCount, rangeEnd, SubtotalSavedData.this.subtotalInfo);
			}
			else {
				this.cachedRange.setFlags(rangeStart);
				this.cachedRange.setStart(firstRecord);
				this.cachedRange.setCount(recordCount);
				this.cachedRange.setIndex(rangeEnd);
			}
			return this.cachedRange;
		}
		
		int getRangeSize(final int index) {
			final byte[] record = this.getElement(index);
			return LERawData.getInt(record, 4);
		}
		
		int getRangeLevel(final int index) {
			if (index >= this.getCount()) {
				return 0;
			}
			final byte[] record = this.getElement(index);
			return LERawData.getInt(record, 8);
		}
		
		/**
		 * Serializes the group into a fresh 16-byte array, so later changes to the RecordGroup do
		 * not affect the stored entry.
		 */
		void writeRange(final RecordGroup recordGroup) throws TotallerException {
			final byte[] array = new byte[16];
			recordGroup.writeTo(array);
			this.addElement(array);
		}
		
		int findGroupIndex(final int recordN) {
			return this.searchIndex(recordN, 0, this.getCount());
		}
		
		// Binary search over [low, high) that first tries the last hit and its successor.
		private int searchIndex(final int recordN, int low, int high) {
			CrystalAssert.assertTrue(low <= high && high <= this.getCount());
			int mid;
			if (this.cachedIndex >= high || this.cachedIndex < low) {
				mid = (low + high) / 2;
			}
			else {
				mid = this.cachedIndex;
				final byte[] record = this.getElement(mid);
				final int first = LERawData.getInt(record, 4);
				final int last = first + LERawData.getInt(record, 8) - 1;
				// A record one past the cached range is taken as sequential access and answered
				// with the next element. This relies on the next element starting right after the
				// cached one. Cached {0,5} then {5,3}: recordN 5 returns index 1.
				if (recordN >= first && recordN <= last + 1) {
					if (recordN == last + 1) {
						// Stepping past the search bound is an error rather than a miss.
						if (mid + 1 >= high) {
							throw new IndexOutOfBoundsException();
						}
						this.cachedIndex = ++mid;
					}
					return this.cachedIndex;
				}
				// A cache miss only narrows the bounds; the loop below then searches what remains.
				if (recordN < first) {
					high = mid;
				}
				else if (recordN > last) {
					low = mid + 1;
				}
			}
			while (low < high) {
				final byte[] record = this.getElement(mid);
				final int first = LERawData.getInt(record, 4);
				final int last = first + LERawData.getInt(record, 8) - 1;
				if (recordN < first) {
					high = mid;
				}
				else {
					if (recordN <= last) {
						this.cachedIndex = mid;
						return this.cachedIndex;
					}
					low = mid + 1;
				}
				mid = (low + high) / 2;
			}
			// A record number that no element holds yields 0.
			return 0;
		}
		
		RecordGroup getRangeFor(final int recordN) {
			return this.getRange(this.findGroupIndex(recordN));
		}
		
		/**
		 * lastRange is inclusive, hence the +1 for the exclusive bound of searchIndex.
		 */
		RecordGroup getRangeForSpan(final int recordN, final int firstRange, final int lastRange) {
			return this.getRange(this.searchIndex(recordN, firstRange, lastRange + 1));
		}
	}
	
	/**
	 * A hierarchy entry: the first value is the depth used by computeParents, and the second is
	 * stored alongside it.
	 */
	private static class RecordRange
	{
		static final int SIZE = 6;
		private int first;
		private int count;
		
		RecordRange(final int first, final int count) {
			this.first = first;
			this.count = count;
		}
		
		int getFirst() {
			return this.first;
		}
		
		int getCount() {
			return this.count;
		}
		
		void setFirst(final int first) {
			this.first = first;
		}
		
		void setCount(final int count) {
			this.count = count;
		}
		
		/**
		 * The first value is written as a short, so it must fit 16 bits; readers use getShort to
		 * match.
		 */
		byte[] toBytes() {
			final byte[] array = new byte[6];
			LERawData.putShort(this.first, array, 0);
			LERawData.putInt(this.count, array, 2);
			return array;
		}
	}
	
	/**
	 * The decoded view of one hierarchy entry plus its computed parent index (-1 at top level) and
	 * descendant count.
	 */
	static class RangeInfo
	{
		private int first;
		private int count;
		private int parentIndex;
		private int childCount;
		
		RangeInfo(final int first, final int count, final int parentIndex, final int childCount) {
			this.first = first;
			this.count = count;
			this.parentIndex = parentIndex;
			this.childCount = childCount;
		}
		
		void update(final int first, final int count, final int parentIndex, final int childCount) {
			this.first = first;
			this.count = count;
			this.parentIndex = parentIndex;
			this.childCount = childCount;
		}
		
		int getFirst() {
			return this.first;
		}
		
		int getCount() {
			return this.count;
		}
		
		int getParentIndex() {
			return this.parentIndex;
		}
		
		int getChildCount() {
			return this.childCount;
		}
	}
	
	/**
	 * Per-entry working state for computeParents: parent -1 means no parent, and count accumulates
	 * descendants.
	 */
	static class NodeCounter
	{
		private int parent;
		private int count;
		
		NodeCounter() {
            this.parent = -1;
            this.count = 0;
		}
		
		int getParent() {
			return this.parent;
		}
		
		void setParent(final int parent) {
			this.parent = parent;
		}
		
		int getCount() {
			return this.count;
		}
		
		void setCount(final int count) {
			this.count = count;
		}
	}
	
	/**
	 * A SpillableByteList of 6-byte hierarchy entries that derives each entry's parent and
	 * descendant count on first lookup and caches them until the next addRange.
	 */
	static class HierarchyIndex extends SpillableByteList
	{
		private RecordRange reusableRange;
		private RangeInfo reusableInfo;
		private ArrayList counters;
		private boolean computed;
		
		HierarchyIndex() {
            this.reusableRange = null;
            this.reusableInfo = null;
            this.counters = null;
            this.computed = false;
		}
		
		/**
		 * Grows the list with nulls up to the index when needed. With size 2 and index 4, nulls go
		 * at 2 and 3 and o at 4.
		 */
		private static void setAt(final ArrayList list, final int index, final Object o) {
			final int size = list.size();
			if (index < size) {
				list.set(index, o);
			}
			else {
				list.ensureCapacity(index + 1);
				for (int i = 0; i < index - size; ++i) {
					list.add(null);
				}
				list.add(o);
			}
		}
		
		// Walks the stored hierarchy levels with a stack of parent indices to find each node's parent and descendant count.
		void computeParents() {
			if (this.computed) {
				return;
			}
			// An empty index is marked computed without creating counters; getRangeInfo must not
			// be called then, since counters stays null.
			final int recordCount = this.getCount();
			if (recordCount <= 0) {
				this.computed = true;
				return;
			}
			(this.counters = new ArrayList()).ensureCapacity(recordCount);
			for (int i = 0; i < recordCount; ++i) {
				this.counters.add(new NodeCounter());
			}
			final ArrayList<Integer> list = new ArrayList<Integer>();
			// list[d] holds the parent index for nodes at depth d, with -1 at depth 0. Depth may
			// rise by only one per entry, and the first entry must be at depth 0.
			int depth = 0;
			setAt(list, depth, new Integer(-1));
			int parent = -1;
			int delta = 0;
			for (int index = 0; index < recordCount + 1; ++index) {
				RecordRange range = null;
				if (index < recordCount) {
					range = this.readRangeAt(index);
					delta = range.getFirst() - depth;
				}
				else {
					delta = -depth;
				}
				if (delta > 0) {
					CrystalAssert.assertTrue(delta == 1 && index >= 1);
					parent = index - 1;
					depth += delta;
					setAt(list, depth, new Integer(parent));
				}
				else if (delta < 0) {
					for (int j = 0; j > delta; --j) {
						final NodeCounter nodeCounter = (NodeCounter)this.counters.get(parent);
						--depth;
						parent = list.get(depth);
						if (parent >= 0) {
							final NodeCounter parentCounter = (NodeCounter)this.counters.get(parent);
							parentCounter.setCount(parentCounter.getCount() + nodeCounter.getCount());
						}
					}
				}
				// Each entry adds one to its direct parent. For depths [0,1,1,0], node 0 gets
				// count 2 and parent -1, nodes 1 and 2 get parent 0, and node 3 gets parent -1.
				if (parent >= 0) {
					final NodeCounter parentCounter = (NodeCounter)this.counters.get(parent);
					parentCounter.setCount(parentCounter.getCount() + 1);
				}
				if (range != null) {
					((NodeCounter)this.counters.get(index)).setParent(parent);
				}
			}
			this.computed = true;
		}
		
		/**
		 * Returns the shared reusableRange, overwritten on each read.
		 */
		private RecordRange readRangeAt(final int index) {
			final byte[] record = this.getElement(index);
			final int first = LERawData.getShort(record, 0);
			final int count = LERawData.getInt(record, 2);
			if (this.reusableRange == null) {
				this.reusableRange = new RecordRange(first, count);
			}
			else {
				this.reusableRange.setFirst(first);
				this.reusableRange.setCount(count);
			}
			return this.reusableRange;
		}
		
		/**
		 * Computes parents on first use; the returned RangeInfo is one shared instance that the
		 * next call overwrites.
		 */
		RangeInfo getRangeInfo(final int index) {
			if (!this.computed) {
				this.computeParents();
			}
			final byte[] record = this.getElement(index);
			final int first = LERawData.getShort(record, 0);
			final int count = LERawData.getInt(record, 2);
			final NodeCounter nodeCounter = (NodeCounter)this.counters.get(index);
			if (this.reusableInfo == null) {
				this.reusableInfo = new RangeInfo(first, count, nodeCounter.getParent(), nodeCounter.getCount());
			}
			else {
				this.reusableInfo.update(first, count, nodeCounter.getParent(), nodeCounter.getCount());
			}
			return this.reusableInfo;
		}
		
		/**
		 * Invalidates the computed parents, because a new entry changes the counts of its
		 * ancestors.
		 */
		void addRange(final RecordRange recordRange) throws TotallerException {
			this.addElement(recordRange.toBytes());
			this.computed = false;
		}
	}
}
