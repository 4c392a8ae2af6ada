/*
 * Holds one level of a summary document: a table of fixed-size group records, an optional table of
 * detail records for groups split into details, an optional per-group index of depth and value
 * entries, and a section of group label text, which writeData produces only at level 1. A block is
 * bound to its document by attach, then either filled from a SummarySource by build and written
 * with writeData and writeHeader, or loaded with readHeader followed by readData, which relies on
 * the offsets the header set. Lookups map a record number to the group containing it and mark row
 * flags at group boundaries. Record readers hand back shared cached objects that the next call on
 * the same table overwrites.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.Bytes;
import com.dranetor.reports.common.io.DataFile;
import com.dranetor.reports.common.io.RecordInput;
import com.dranetor.reports.common.io.TextCodec;
import com.dranetor.reports.totaller.GridCells;
import com.dranetor.reports.totaller.SummaryNode;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.field.GroupField;
import com.dranetor.reports.totaller.field.SummaryField;
import com.dranetor.reports.totaller.field.SummaryFieldInfo;
import com.dranetor.reports.totaller.summary.OffsetTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SummaryBlock {
	private SummaryDocument document = null;

	private int level = 0;

	private boolean lastLevel = false;

	private SummaryField field = null;

	private RecordTable groups = new RecordTable();

	private RecordTable details = new RecordTable();

	/**
	 * Section offsets are relative to the document base offset; -1 marks a section that is absent.
	 */
	private int groupsOffset = -1;

	private int detailsOffset = -1;

	private int indexOffset = -1;

	private int textOffset = -1;

	private static final int HEADER_SIZE = 44;

	/**
	 * The defaults match the 16-byte layout RecordTable decodes; readHeader replaces both record
	 * sizes with those stored in the file.
	 */
	private int groupRecordSize = 16;

	private int detailRecordSize = 16;

	private LevelIndex index = new LevelIndex();

	private int indexRecordSize = 6;

	/**
	 * One TextLocation per group, filled by build, readTextLocations or writeTextData; null until
	 * build or readHeader creates the list.
	 */
	private List textLocations = null;

	/**
	 * Scratch state reused by build and addNode for every record; its values are serialized into
	 * recordBuffer before each append.
	 */
	SummaryState currentState = null;

	byte[] recordBuffer = new byte[16];

	private SummaryBlock() {
	}

	SummaryBlock(int level) {
		this.level = level;
	}

	/**
	 * Must precede the other methods, since it sets the field and the record sizes. Level 0 holds
	 * the grand total, so its group table starts with a count of one; the last level is the one
	 * equal to the level count minus one, e.g. level 2 of 3 levels.
	 */
	void attach(SummaryDocument document) {
		CrystalAssert.assertTrue(document != null);
		this.document = document;
		this.groups.setRecordSize(this.groupRecordSize);
		this.details.setRecordSize(this.detailRecordSize);
		this.index.setRecordSize(this.indexRecordSize);
		if (this.level == 0) {
			this.field = document.getFields().getGrandTotalField();
			this.groups.setCount(1);
		} else {
			this.field = document.getFields().getGroupField(this.level);
		}
		this.lastLevel = getLevel() == document.getFields().getLevelCount() - 1;
	}

	int getLevel() {
		return this.level;
	}

	SummaryField getField() {
		return this.field;
	}

	SummaryFieldInfo getFieldInfo() {
		return this.field.getInfo();
	}

	SummaryDocument getDocument() {
		return this.document;
	}

	/**
	 * Index entries are added one per group in group order, so the group index doubles as the
	 * entry position; null when this level has no index.
	 */
	IndexNode getIndexNode(int groupIndex) {
		if (this.index.getCount() == 0)
			return null;
		return this.index.getNode(groupIndex);
	}

	OffsetTable getOffsetTable() {
		return getDocument().getOffsetTable();
	}

	int getGroupCount() {
		return this.groups.getCount();
	}

	SummaryState getGroup(int groupIndex) {
		return this.groups.getRecord(groupIndex);
	}

	int getDetailCount() {
		return this.details.getCount();
	}

	SummaryState getDetailRecord(int detailIndex) {
		return this.details.getRecord(detailIndex);
	}

	boolean isLastLevel() {
		return this.lastLevel;
	}

	/**
	 * Returns the group record whose range holds the given record number, not the record at that
	 * position.
	 */
	SummaryState getSummaryRecord(int recordNumber) {
		return this.groups.getRecordAt(recordNumber);
	}

	SummaryState findDetail(int recordNumber, int first, int last) {
		return this.details.findRecordInRange(recordNumber, first, last);
	}

	/**
	 * A group split into details keeps its first and last detail positions in its flags and row
	 * value (see addNode), so the search is limited to that group's details.
	 */
	SummaryState findDetail(SummaryState group, int recordNumber) {
		CrystalAssert.assertTrue(group.isFirstFlagSet());
		return findDetail(recordNumber, group.getFlags(), group.getRowValue());
	}

	int findGroupIndex(int recordNumber) {
		return this.groups.findIndex(recordNumber);
	}

	int getGroupStart(int groupIndex) {
		return this.groups.getRecordStart(groupIndex);
	}

	int getGroupRecordCount(int groupIndex) {
		return this.groups.getRecordCount(groupIndex);
	}

	/**
	 * Counts the groups touched by count records starting at recordNumber; with groups starting at
	 * 0, 3 and 5 of sizes 3, 2 and 4, records 2 to 5 span groups 0 to 2, giving 3.
	 */
	int getGroupSpan(int recordNumber, int count) {
		int first = findGroupIndex(recordNumber);
		int last = findGroupIndex(recordNumber + count - 1);
		return last - first + 1;
	}

	/**
	 * Finds the group by the last record and asserts the first record lies in the same group.
	 * Start and end marks are set only when the range touches the group's first or last record,
	 * e.g. a group starting at 10 with count 5 gets an end mark for lastRecord 14.
	 */
	void applyFlags(int firstRecord, int lastRecord, RowFlags flags) throws TotallerException {
		int groupIndex = findGroupIndex(lastRecord);
		SummaryState group = getGroup(groupIndex);
		if (group == null)
			throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
		int count = group.getCount();
		int start = group.getStart();
		CrystalAssert.assertTrue(firstRecord >= start && firstRecord <= start + count - 1);
		CrystalAssert.assertTrue(lastRecord >= start && lastRecord <= start + count - 1);
		if (firstRecord == start)
			flags.markGroupStart(getLevel());
		if (lastRecord == start + count - 1)
			flags.markGroupEnd(getLevel());
		IndexNode node = getIndexNode(groupIndex);
		if (node != null)
			flags.setIndexOffset(getLevel(), node.getOffset());
		// A flagged group sets the flag for the level above this one.
		if (group.isSecondFlagSet())
			flags.setFlag(getLevel() - 1, true);
	}

	/**
	 * Level 0 has no label and yields an empty string. Stored labels are read at baseOffset plus
	 * textOffset plus the location offset, decoded with the file's encoding and trimmed; groups
	 * without stored text, or levels without a text section, fall back to the grid cell text.
	 */
	String getSummaryText(int groupIndex) throws TotallerException {
		String text = "";
		if (getLevel() == 0)
			return (text);
		String text2;
		if (this.textOffset != -1) {
			DataFile file = this.document.getFile();
			long baseOffset = getDocument().getBaseOffset();
			TextLocation location = (SummaryBlock.TextLocation) this.textLocations.get(groupIndex);
			if (location.offset != -1) {
				long position = baseOffset + this.textOffset + ((long) (location.offset));
				byte[] byteArray;
				try {
					// Negative lengths or positions and ranges running past the end of the file
					// are refused before the buffer is allocated.
					if (location.length < 0 || position < 0 || position + location.length > file.length())
						throw new TotallerException(TotallerResources.getFactory(), "Invalid summary text location");
					byteArray = new byte[location.length];
					file.seek(position);
					file.readFully(byteArray, 0, location.length);
				} catch (IOException ioe) {
					throw new TotallerException(TotallerResources.getFactory(), "Failed to SpillSummaries", (Throwable) (ioe));
				}
				text2 = file.getEncoding().decode(byteArray, 0, location.length).trim();
			} else {
				text2 = getGroupLabel(groupIndex);
			}
		} else {
			text2 = getGroupLabel(groupIndex);
		}
		return (text2);
	}

	/**
	 * Takes the value text of the group field at the group's first record from the document's grid
	 * cells; level 0 has no group field and is refused.
	 */
	private String getGroupLabel(int groupIndex) throws TotallerException {
		if (this.level == 0) {
			throw (new IllegalStateException());
		}
		GridCells cells = getDocument().getGridCells();
		SummaryState state = getGroup(groupIndex);
		GroupField groupField = (GroupField) (state.getField());
		int start = state.getStart();
		return cells.getValueText(groupField.getFieldId(), start);
	}

	/**
	 * Needs attach first, because it uses the field and the document. The first int is the header
	 * size, and the optional trailing slots are read only while the bytes consumed stay below it:
	 * 32 bytes give no index and no text, 36 add the index offset, 40 take the text offset from
	 * the second slot, and 44 read it from the third. Bytes past the known slots are skipped.
	 */
	void readHeader(RecordInput input) throws IOException {
		int headerSize = input.readInt();
		int bytesRead = 0;
		bytesRead += 4;
		this.groupRecordSize = input.readShort();
		bytesRead += 2;
		this.detailRecordSize = input.readShort();
		bytesRead += 2;
		int groupCount = input.readInt();
		bytesRead += 4;
		this.groupsOffset = input.readInt();
		bytesRead += 4;
		int detailCount = input.readInt();
		bytesRead += 4;
		this.detailsOffset = input.readInt();
		bytesRead += 4;
		int summaryOffset = input.readInt();
		bytesRead += 4;
		int levelValue = input.readInt();
		bytesRead += 4;
		// Negative counts are rejected before the tables are given their counts.
		if (groupCount < 0 || detailCount < 0)
			throw new IOException("Invalid summary record count");
		// The stored summary offset is relative to the document base, so the base is added before
		// it enters the offset table; writeHeader subtracts it again.
		this.setSummaryOffset(this.level, ((int) (summaryOffset + this.getDocument().getBaseOffset())));
		this.getOffsetTable().setLevelValue(this.level, levelValue);
		if (bytesRead < headerSize) {
			this.indexOffset = input.readInt();
			bytesRead += 4;
			// An index offset is dropped when the field has no index, so the index table stays
			// empty.
			if (!this.field.hasIndex()) {
				this.indexOffset = -1;
			}
		}
		int previousSlot = -1;
		if (bytesRead < headerSize) {
			previousSlot = input.readInt();
			bytesRead += 4;
		}
		// A header without the last slot keeps the text offset in the slot before it.
		if (bytesRead < headerSize) {
			this.textOffset = input.readInt();
			bytesRead += 4;
		} else {
			this.textOffset = previousSlot;
		}
		this.groups.setRecordSize(this.groupRecordSize);
		this.details.setRecordSize(this.detailRecordSize);
		this.index.setRecordSize(this.indexRecordSize);
		this.groups.setCount(groupCount);
		this.details.setCount(detailCount);
		// The index holds one entry per group only when an index section is present.
		this.index.setCount(this.indexOffset != -1 ? groupCount : 0);
		// The list must exist before readData calls readTextLocations.
		if (this.textOffset != -1) {
			this.textLocations = new ArrayList();
		}
		input.skip(headerSize - bytesRead);
	}

	/**
	 * Writes the full 44-byte layout readHeader understands, using the section offsets currently
	 * held, which writeData or readHeader set and which stay -1 for a section neither has set.
	 */
	void writeHeader() throws IOException {
		byte[] byteArray = new byte[44];
		int offset = 0;
		Bytes.putUInt32(44, byteArray, offset);
		offset += 4;
		Bytes.putInt16(this.groupRecordSize, byteArray, offset);
		offset += 2;
		Bytes.putInt16(this.detailRecordSize, byteArray, offset);
		offset += 2;
		Bytes.putUInt32(this.groups.getCount(), byteArray, offset);
		offset += 4;
		Bytes.putUInt32(this.groupsOffset, byteArray, offset);
		offset += 4;
		Bytes.putUInt32(this.details.getCount(), byteArray, offset);
		offset += 4;
		Bytes.putUInt32(this.detailsOffset, byteArray, offset);
		offset += 4;
		Bytes.putUInt32((int) (this.getSummaryOffset(this.level) - this.getDocument().getBaseOffset()), byteArray, offset);
		offset += 4;
		Bytes.putUInt32(this.getOffsetTable().getLevelValue(this.level), byteArray, offset);
		offset += 4;
		Bytes.putUInt32(this.indexOffset, byteArray, offset);
		offset += 4;
		// The second optional slot is written as -1; a 44-byte header takes its text offset from
		// the slot after it.
		Bytes.putUInt32((long) (-1), byteArray, offset);
		offset += 4;
		Bytes.putUInt32(this.textOffset, byteArray, offset);
		offset += 4;
		CrystalAssert.assertTrue(offset == 44);
		this.document.getFile().write(byteArray);
	}

	int getSummaryOffset(int fieldLevel) {
		return this.getOffsetTable().getStartOffset(fieldLevel);
	}

	/**
	 * Stores the offset against the field of the given level, taken from this block's field info.
	 */
	void setSummaryOffset(int fieldLevel, int offset) {
		SummaryField levelField = this.getFieldInfo().getField(fieldLevel);
		this.getOffsetTable().setStartOffset(levelField, offset);
	}

	/**
	 * Reads sections in the order writeData writes them: groups, then details and index when their
	 * offsets are set, then the per-group text locations followed by the label bytes. readHeader
	 * must run first to set counts and offsets.
	 */
	void readData(RecordInput input) throws IOException, TotallerException {
		this.groups.readFrom(input);
		if (this.detailsOffset != -1)
			this.details.readFrom(input);
		if (this.indexOffset != -1)
			this.index.readFrom(input);
		if (this.textOffset != -1) {
			this.readTextLocations(input);
			this.readTextData(input);
		}
	}

	/**
	 * Each group has two ints, offset then length, matching what writeTextLocations writes.
	 */
	private void readTextLocations(RecordInput input) throws IOException {
		CrystalAssert.assertTrue(this.textOffset != -1);
		this.textLocations.clear();
		int groupCount = this.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			TextLocation location = new TextLocation();
			location.offset = input.readInt();
			location.length = input.readInt();
			this.textLocations.add(location);
		}
	}

	/**
	 * Copies the label bytes to the end of the document file and points textOffset at the copy,
	 * while the location table stays in memory. Stored offsets counted the 8-byte-per-group table
	 * in front of the labels, so it is subtracted: with 3 groups the table is 24 bytes and a label
	 * stored at 24 moves to 0.
	 */
	private void readTextData(RecordInput input) throws IOException {
		DataFile file = this.document.getFile();
		long end = file.length();
		file.seek(end);
		this.textOffset = ((int) (end - this.getDocument().getBaseOffset()));
		int count = this.textLocations.size();
		int tableSize = 8 * count;
		long textSize = 0;
		for (int i = 0; i < count; i++) {
			TextLocation location = (SummaryBlock.TextLocation) this.textLocations.get(i);
			if (location.offset != -1) {
				if (location.length < 0)
					throw new IOException("Invalid summary text length");
				textSize += location.length;
				location.offset -= tableSize;
			}
		}
		// The total is kept in a long so the sum of lengths can be checked against the int range
		// before the cast.
		if (textSize > Integer.MAX_VALUE)
			throw new IOException("Invalid summary text size");
		// Copies in chunks of at most 8192 bytes; 10000 bytes go as one chunk of 8192, then a new
		// 1808-byte buffer for the rest.
		byte[] byteArray = new byte[(int) Math.min(textSize, 8192L)];
		long remaining = textSize;
		while (remaining > 0) {
			int chunk = (int) Math.min(remaining, (long) byteArray.length);
			if (chunk < byteArray.length)
				byteArray = new byte[chunk];
			input.readFully(byteArray);
			file.write(byteArray, 0, chunk);
			remaining -= chunk;
		}
	}

	/**
	 * The source is asked for the first node under a path of level zeros, and each node in its
	 * chain becomes a group record through addNode. After the tables are completed, the text
	 * locations are reset to one empty entry per group, ready for writeTextData.
	 */
	void build(long size, SummarySource source) throws IOException, TotallerException {
		int[] key = new int[this.level];
		SummaryNode node = source.getFirstNode(new GroupPath(key));
		this.currentState = new SummaryState(0, 0, 0, 0, (SummaryField) (null));
		while (node != null) {
			this.addNode(node);
			node = node.next();
		}
		this.groups.complete();
		this.details.complete();
		this.index.complete();
		if (this.textLocations != null)
			this.textLocations.removeAll(this.textLocations);
		else
			this.textLocations = new ArrayList(this.groups.getCount());
		for (int i = this.getGroupCount(); i > 0; i--) {
			TextLocation location = new TextLocation();
			this.textLocations.add(location);
		}
	}

	/**
	 * Each section's offset is the file length before it is appended, less the base offset.
	 * Details and index are written only when non-empty, so their offsets otherwise keep earlier
	 * values; only level 1 gets a text section.
	 */
	void writeData(SummarySource source) throws IOException, TotallerException {
		DataFile file = this.document.getFile();
		int baseOffset = (int) this.getDocument().getBaseOffset();
		this.groupsOffset = ((int) file.length()) - baseOffset;
		this.groups.writeTo(file);
		if (this.details.getCount() != 0) {
			this.detailsOffset = ((int) file.length()) - baseOffset;
			this.details.writeTo(file);
		}
		if (this.index.getCount() != 0) {
			this.indexOffset = ((int) file.length()) - baseOffset;
			this.index.writeTo(file);
		}
		if (this.getLevel() == 1) {
			this.textOffset = (int) (file.length() - baseOffset);
			this.writeTextData(source);
		}
	}

	/**
	 * Seeks to the start of the text section and writes 8 bytes per group, offset then length;
	 * nothing is written when no location list exists.
	 */
	private void writeTextLocations(SummarySource source) throws IOException {
		CrystalAssert.assertTrue(this.textOffset != -1);
		DataFile file = this.document.getFile();
		file.seek(this.document.getBaseOffset() + ((long) (this.textOffset)));
		if (this.textLocations == null)
			return;
		int count = this.textLocations.size();
		byte[] byteArray = new byte[count * 8];
		int offset = 0;
		for (int i = 0; i < count; i++) {
			TextLocation location = (SummaryBlock.TextLocation) this.textLocations.get(i);
			Bytes.putUInt32(location.offset, byteArray, offset);
			offset += 4;
			Bytes.putUInt32(location.length, byteArray, offset);
			offset += 4;
		}
		file.write(byteArray);
	}

	/**
	 * Writes the location table once as a placeholder so the labels land after it, writes the
	 * labels for groups in reverse order, then rewrites the table with the final values and
	 * returns to the end of the labels. Offsets are measured from the text section start and so
	 * include the table: with 2 groups the first label written sits at 16.
	 */
	private void writeTextData(SummarySource source) throws IOException, TotallerException {
		CrystalAssert.assertTrue(this.textOffset != -1);
		CrystalAssert.assertTrue(this.getLevel() == 1);
		DataFile file = this.document.getFile();
		file.length();
		this.writeTextLocations(source);
		long baseOffset = this.document.getBaseOffset();
		byte[] byteArray = new byte[100];
		for (int i = this.getGroupCount() - 1; i >= 0; i--) {
			String label = source.getGroupName(i);
			long textPosition = (file.getPosition() - baseOffset) - ((long) (this.textOffset));
			// Each label takes two bytes per character plus a two-byte zero terminator: "East"
			// needs 10 bytes, so labels of up to 49 characters fit the 100-byte buffer.
			int length = (label.length() + 1) * 2;
			TextLocation location = (SummaryBlock.TextLocation) this.textLocations.get(i);
			// Labels that do not fit the buffer are looked up again when read.
			if (length <= 100) {
				TextCodec.putString(label, byteArray, 0);
				byteArray[length - 1] = 0;
				byteArray[length - 2] = 0;
				file.write(byteArray, 0, length);
				location.offset = ((int) textPosition);
				location.length = length;
			} else {
				location.offset = -1;
				location.length = 0;
			}
		}
		long endPosition = file.getPosition();
		writeTextLocations(source);
		file.seek(endPosition);
	}

	/**
	 * A node with details adds one detail record per detail, with starts advancing by each
	 * detail's size, then a group record whose flags and row value hold the first and last detail
	 * positions: with 5 details stored and sizes 2, 4, 1 from start 100, details 5 to 7 start at
	 * 100, 102 and 106 and the group stores 5 and 7. Other nodes add one group record. Indexed
	 * fields add one entry per node.
	 */
	void addNode(SummaryNode node) throws TotallerException {
		SummaryField summaryField = this.getField();
		CrystalAssert.assertTrue(node instanceof GroupSummaryNode);
		GroupSummaryNode groupNode = (GroupSummaryNode) (node);
		if (groupNode.hasDetails()) {
			int detailCount = groupNode.getDetailCount();
			int firstDetail = this.details.getCount();
			int lastDetail = firstDetail + detailCount - 1;
			int start = groupNode.getStart(false);
			for (int i = 0; i < detailCount; i++) {
				int detailKey = groupNode.getDetailKey(i);
				int detailSize = groupNode.getDetailSize(i);
				this.currentState.set(detailKey, start, detailSize, groupNode.getRowValue());
				this.details.addRecord(this.currentState);
				start += detailSize;
			}
			this.currentState.set(firstDetail, node.getStart(false), node.getCount(), lastDetail);
			this.currentState.setFirstFlag(true);
			if (node.isFlagged())
				this.currentState.setSecondFlag(true);
			this.groups.addRecord(this.currentState);
		} else {
			this.currentState.set(groupNode.getFlags(), node.getStart(false), node.getCount(), groupNode.getRowValue());
			this.groups.addRecord(this.currentState);
		}
		if (summaryField.hasIndex()) {
			IndexEntry entry = new IndexEntry(node.getDepth(), node.getIndexValue());
			this.index.addEntry(entry);
		}
	}

	/**
	 * Index entries stored as 6-byte records, with a lazily built tree of parents and descendant
	 * counts that addEntry marks stale.
	 */
	static class LevelIndex extends RecordArray {
		private IndexEntry entryCache = null;

		private IndexNode nodeCache = null;

		private ArrayList nodes = null;

		private boolean built = false;

		/**
		 * Places value at position, padding a shorter list with nulls; with size 1 and position 3,
		 * two nulls are added before the value.
		 */
		private static void putAt(ArrayList list, int position, Object value) {
			int size = list.size();
			if (position >= size) {
				list.ensureCapacity(position + 1);
				for (int i = 0; i < position - size; i++)
					list.add((Object) (null));
				list.add(value);
			} else
				list.set(position, value);
		}

		// Derives each entry's parent and descendant count from the stored depths.
		void buildTree() {
			if (this.built)
				return;
			int count = this.getCount();
			if (count <= 0) {
				this.built = true;
				return;
			}
			this.nodes = new ArrayList();
			this.nodes.ensureCapacity(count);
			for (int i = 0; i < count; i++)
				this.nodes.add(new LevelNode());
			// list keeps, per depth, the position of the entry that is parent at that depth, with
			// -1 at depth 0 for top-level entries.
			int depth = 0;
			ArrayList list = new ArrayList();
			putAt(list, depth, new Integer(-1));
			int parent = -1;
			// One extra pass with a step of minus the depth closes every open level, so the last
			// subtrees roll their counts up.
			for (int i = 0; i < count + 1; i++) {
				IndexEntry entry = null;
				int step;
				if (i < count) {
					entry = this.getEntry(i);
					step = entry.getOffset() - depth;
				} else {
					step = -depth;
				}
				// Depth may rise by only one per entry, and not on the first entry; the previous
				// entry becomes the parent.
				if (step > 0) {
					CrystalAssert.assertTrue(step == 1 && i >= 1);
					parent = i - 1;
					depth += step;
					putAt(list, depth, new Integer(parent));
				} else if (step < 0) {
					for (int j = 0; j > step; j--) {
						LevelNode node = (LevelNode) (this.nodes.get(parent));
						depth--;
						parent = (Integer) (list.get(depth));
						if (parent >= 0) {
							LevelNode node2 = (LevelNode) (this.nodes.get(parent));
							node2.setCount(node2.getCount() + node.getCount());
						}
					}
				}
				// Each entry adds one to its direct parent.
				if (parent >= 0) {
					LevelNode node = (LevelNode) (this.nodes.get(parent));
					node.setCount(node.getCount() + 1);
				}
				if (entry != null) {
					LevelNode node = (LevelNode) (this.nodes.get(i));
					node.setValue(parent);
				}
			}
			this.built = true;
		}

		/**
		 * Decodes the 16-bit field at byte 0 and the 32-bit field at byte 2 into one cached
		 * IndexEntry, so each call overwrites the previous result.
		 */
		private IndexEntry getEntry(int position) {
			byte[] byteArray = this.getBytes(position);
			int offset = Bytes.getInt16(byteArray, 0);
			int length = Bytes.getInt32(byteArray, 2);
			if (this.entryCache == null)
				this.entryCache = new IndexEntry(offset, length);
			else {
				this.entryCache.setOffset(offset);
				this.entryCache.setLength(length);
			}
			return (this.entryCache);
		}

		/**
		 * Builds the tree when stale and returns one cached IndexNode filled with the stored
		 * fields, the parent position (-1 at top level) and the descendant count; callers must
		 * read it before the next call.
		 */
		IndexNode getNode(int position) {
			if (!this.built)
				this.buildTree();
			byte[] byteArray = this.getBytes(position);
			int offset = Bytes.getInt16(byteArray, 0);
			int length = Bytes.getInt32(byteArray, 2);
			LevelNode node = (LevelNode) (this.nodes.get(position));
			if (this.nodeCache == null)
				this.nodeCache = new IndexNode(offset, length, node.getValue(), node.getCount());
			else
				this.nodeCache.set(offset, length, node.getValue(), node.getCount());
			return (this.nodeCache);
		}

		/**
		 * Appending marks the tree stale so the next getNode rebuilds it.
		 */
		void addEntry(IndexEntry entry) throws TotallerException {
			this.append(entry.toBytes());
			this.built = false;
		}
	}

	static class IndexNode {
		private int offset;

		private int length;

		private int parent;

		private int childCount;

		IndexNode(int offset, int length, int parent, int childCount) {
			this.offset = offset;
			this.length = length;
			this.parent = parent;
			this.childCount = childCount;
		}

		void set(int offset, int length, int parent, int childCount) {
			this.offset = offset;
			this.length = length;
			this.parent = parent;
			this.childCount = childCount;
		}

		int getOffset() {
			return this.offset;
		}

		int getLength() {
			return this.length;
		}

		int getParent() {
			return this.parent;
		}

		int getChildCount() {
			return this.childCount;
		}
	}

	/**
	 * value holds the parent position, -1 for top-level entries, and count the descendant total
	 * buildTree accumulates.
	 */
	static class LevelNode {
		private int count = 0;

		private int value = -1;

		int getValue() {
			return this.value;
		}

		void setValue(int value) {
			this.value = value;
		}

		int getCount() {
			return this.count;
		}

		void setCount(int count) {
			this.count = count;
		}
	}

	/**
	 * Serialized as 6 bytes, a 16-bit offset then a 32-bit length, matching the index record size.
	 */
	private static class IndexEntry {
		static final int SIZE = 6;

		private int offset;

		private int length;

		IndexEntry(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		int getOffset() {
			return this.offset;
		}

		int getLength() {
			return this.length;
		}

		void setOffset(int offset) {
			this.offset = offset;
		}

		void setLength(int length) {
			this.length = length;
		}

		byte[] toBytes() {
			byte[] bytes = new byte[6];
			Bytes.putInt16(this.offset, bytes, 0);
			Bytes.putInt32(this.length, bytes, 2);
			return (bytes);
		}
	}

	/**
	 * Records of 16 bytes holding four ints: flags, start, count and row value.
	 */
	private class RecordTable extends RecordArray {
		private SummaryState recordCache = null;

		RecordTable() {
		}

		/**
		 * Returns one cached SummaryState per table, overwritten by the next call on the same
		 * table; its field is this block's field.
		 */
		SummaryState getRecord(int index) {
			byte[] bytes = this.getBytes(index);
			int flags = Bytes.getInt32(bytes, 0);
			int span = Bytes.getInt32(bytes, 4);
			int count = Bytes.getInt32(bytes, 8);
			int row = Bytes.getInt32(bytes, 12);
			if (this.recordCache == null) {
				this.recordCache = new SummaryState(flags, span, count, row, SummaryBlock.this.field);
			} else {
				this.recordCache.setFlags(flags);
				this.recordCache.setStart(span);
				this.recordCache.setCount(count);
				this.recordCache.setRowValue(row);
			}
			return this.recordCache;
		}

		int getRecordStart(int index) {
			byte[] bytes = this.getBytes(index);
			return Bytes.getInt32(bytes, 4);
		}

		/**
		 * Positions past the end count as zero records.
		 */
		int getRecordCount(int index) {
			if (index >= this.getCount())
				return 0;
			byte[] bytes = this.getBytes(index);
			return Bytes.getInt32(bytes, 8);
		}

		/**
		 * The state is serialized into the block's shared buffer before being appended.
		 */
		void addRecord(SummaryState record) throws TotallerException {
			record.writeTo(SummaryBlock.this.recordBuffer);
			this.append(SummaryBlock.this.recordBuffer);
		}

		int findIndex(int recordNumber) {
			return this.findIndexInRange(recordNumber, 0, this.getCount());
		}

		// Tries the last found index and its successor before a binary search.
		private int findIndexInRange(int recordNumber, int low, int high) {
			int position;
			CrystalAssert.assertTrue(low <= high && high <= this.getCount());
			// A record one past the cached group's end moves to the next group, which serves
			// sequential scans: with groups starting at 0, 3 and 5, a cached index of 1 and record
			// 5 return 2 without searching.
			if (this.lastIndex < high && this.lastIndex >= low) {
				position = this.lastIndex;
				byte[] bytes = this.getBytes(position);
				int start = Bytes.getInt32(bytes, 4);
				int end = start + Bytes.getInt32(bytes, 8) - 1;
				if (recordNumber >= start && recordNumber <= end + 1) {
					if (recordNumber == end + 1) {
						if (position + 1 >= high)
							throw (new IndexOutOfBoundsException());
						position++;
						this.lastIndex = position;
					}
					return this.lastIndex;
				}
				// A miss narrows the search to the side of the cached group that can hold the
				// record.
				if (recordNumber < start) {
					high = position;
				} else if (recordNumber > end) {
					low = position + 1;
				}
			} else {
				position = (low + high) / 2;
			}
			// Binary search over group starts; 0 is returned when no group in the range holds the
			// record.
			while (low < high) {
				byte[] bytes = this.getBytes(position);
				int start = Bytes.getInt32(bytes, 4);
				int end = start + Bytes.getInt32(bytes, 8) - 1;
				if (recordNumber < start) {
					high = position;
				} else {
					if (recordNumber <= end) {
						this.lastIndex = position;
						return this.lastIndex;
					}
					low = position + 1;
				}
				position = (low + high) / 2;
			}
			return 0;
		}

		SummaryState getRecordAt(int index) {
			int position = this.findIndex(index);
			return this.getRecord(position);
		}

		SummaryState findRecordInRange(int recordNumber, int first, int last) {
			// last is inclusive, so the exclusive upper bound is last + 1.
			int position = this.findIndexInRange(recordNumber, first, last + 1);
			return this.getRecord(position);
		}
	}

	/**
	 * offset is measured from the start of the text section, with -1 meaning the label was not
	 * stored; length is the stored byte count.
	 */
	private class TextLocation {
		public int offset = 0;

		public int length = 0;

		public TextLocation() {
		}
	}
}
