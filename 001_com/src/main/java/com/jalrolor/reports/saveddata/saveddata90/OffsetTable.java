package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A batch whose records can spill string and binary values into a separate spill storage.
 */
abstract class OffsetTable extends Batch {
	/**
	 * Caches each item's computed location, keyed by FieldOffsetItem. Entries are never cleared,
	 * so the header's compact infos must not change after the first lookup.
	 */
	private Map fieldLocations = new HashMap();

	/**
	 * Long.MAX_VALUE means nothing has been spilled yet, and isSpilled tests for exactly this
	 * value.
	 */
	private long spillStart = Long.MAX_VALUE; // the beginning of the spill
	private long spillLength = 0; // the length of the spill
	
	public OffsetTable(RecordBatchManager layout, int batchNumber, boolean batchIsPersistent, String streamName, DirectoryEntry recordsFolder, BatchHeader header) {
		super(layout, batchNumber, batchIsPersistent, streamName, recordsFolder, header);
	}

	/**
	 * Return the LabeledIndex associated with this batch
	 * 
	 * @return the associated LabeledIndex
	 */
	LabeledIndex getLabeledIndex() {
		// This cast only holds when the layout passed to the constructor is a LabeledIndex.
		return (LabeledIndex) getLayout();
	}

	/**
	 * Use the compact information within this batch to return the info on where this field
	 * is located within the item.
	 * 
	 * @param item the FieldOffsetItem to return the location of
	 * @param defaultEnd the end of the copied post-compact data if no compact info ends
	 * the field
	 * 
	 * @return the location of the field within the item
	 */
	SavedFieldRecord.SlotInfo getFieldLocation(FieldOffsetItem item, int defaultEnd) {
		// get the cached field location
		SavedFieldRecord.SlotInfo location = (SavedFieldRecord.SlotInfo) this.fieldLocations.get(item);
		if (location != null)
			return location;

		// get the compact info for this layout
		List compactInfos = getHeader().getCompactInfos();

		// get the field definition associated with this item
		FieldDefinition fieldDef = item.getDefinition();

		// the pre-compact size of the field
		int preCompactSize = fieldDef.getSize();

		// the pre-compact offset of the field
		int preCompactOffset = item.getOffset();

		// set the default locations
		SavedFieldRecord.SlotInfo slotInfo = new SavedFieldRecord.SlotInfo();

		if (compactInfos != null) {
			// keep track of how much we have shifted until now
			int offsetAdjust = 0;

			// keep track of how much post compact data we have copied
			int postCompactDataCopied = defaultEnd;

			// the length removed by the compact that ends this field
			int lengthAdjust = 0;

			// Compact infos are walked in order. Each one before the field shifts it left by the
			// bytes it removed, and the first one starting 2 or more bytes past the field ends it.
			// Example: offset 20 with compacts (pre 10, post 6) and (pre 40, post 30) gives a
			// shift of 4, so the offset is 16. The second compact ends the field at 34 with 10
			// bytes removed, so a 30-byte string gets length 20.
			for (Iterator i = compactInfos.iterator(); i.hasNext();) {
				BatchHeader.CompactInfo currentInfo = (BatchHeader.CompactInfo) i.next();
				int preStart = currentInfo.getPreCompactOffset() + offsetAdjust;
				int postStart = currentInfo.getPostCompactOffset() + offsetAdjust;

				if (preStart - 2 >= preCompactOffset) {
					// this is where the field ends, get the amount of post compact data
					// copied
					postCompactDataCopied = postStart;

					// keep track of the length we removed from the current data
					lengthAdjust = preStart - postStart;
					break;
				} else
					offsetAdjust += preStart - postStart;
			}

			// set the offset to be preCompactOffset totalAdjust
			slotInfo.offset = preCompactOffset - offsetAdjust;

			// keep track of the length of the actual field in the stream
			slotInfo.length = preCompactSize;

			// a string field that reaches past the copied data was shrunk by the compact
			if (fieldDef.getValueType() == ValueType.stringType && slotInfo.offset + preCompactSize + offsetAdjust > postCompactDataCopied) {
				// Only string fields shrink. Other types keep their pre-compact size.
				slotInfo.length -= lengthAdjust;
			}
		} else {
			// set the offset to be the old offset
			slotInfo.offset = preCompactOffset;

			// set the length equal to the old size
			slotInfo.length = preCompactSize;
		}

		// cache the field location
		this.fieldLocations.put(item, slotInfo);

		return slotInfo;
	}

	int getBlockSize() {
		return getHeader().getPreCount();
	}

	/**
	 * Check whether data has been spilled.
	 * 
	 * @return true if data has been spilled; else false.
	 */
	boolean isSpilled() {
		return this.spillStart != Long.MAX_VALUE;
	}

	/**
	 * Set the start of the spill.
	 * 
	 * @param l The start of the spill -- hence where to start writing.
	 */
	void setSpillStart(long l) {
		this.spillStart = l;
	}

	/**
	 * Find the position where the spill starts.
	 * 
	 * @return the position where the spill starts.
	 * 
	 */
	long getSpillStart() {
		return this.spillStart;
	}

	/**
	 * Add to the spill length.
	 * 
	 * @param l the number of bytes to add to the spill length
	 */
	void addSpilledLength(long l) {
		this.spillLength += l;
	}

	/**
	 * Spill the data specified.
	 * 
	 * @param data The value to write out to the spill file
	 * @return a field creator object which has been populated with the result of the
	 * spill.
	 * @throws SavedDataException If there is an error writing the spill.
	 */
	SpilledFieldInfo spillValue(byte[] data) throws SavedDataException {
		// The returned location is relative to spillStart, so readers add spillStart back. For
		// example, a spill starting at 1000 and written at 1200 gives location 200.
		try {
			// grab our file
			RecordBatchManager layout = this.getLayout();
			BatchHeader header = getHeader();
			BufferedRandomAccessFile spillFile = layout.openFile(layout.getSpillStorage());

			// get the current file pointer
			long currentFilePointer = spillFile.getFilePointer();

			// On the first spill the current file position becomes spillStart and the header is
			// marked compressed. Later spills just append. The compressed flag is what
			// writeSpilled checks to see whether anything was spilled.
			if (!header.isCompressed()) {
				// grab the position of the existing spill
				this.setSpillStart(currentFilePointer);

				// note that the layout now contains long batches
				layout.setContainsLongBatches(true);

				header.setCompressed(true);
			}

			// move to the file pointer
			spillFile.seek(currentFilePointer);

			// write out the data
			spillFile.write(data);

			// the position of the data gets returned as the position of the current
			// pointer minus the spillStart (file offset ready for reading)
			currentFilePointer -= this.getSpillStart();

			// the spill runs to the end of this value, past any other batch's spills in between
			this.spillLength = currentFilePointer + data.length;

			// return the position and length of the data
			return new SpilledFieldInfo(true, (int) currentFilePointer, data.length);

		} catch (IOException e) {
			throw new SavedDataException(SavedDataResources.getFactory(), "FailedToSpillValue", e);
		}
	}

	/**
	 * Write the spilled data compressed and encrypted into the temporary file of the
	 * holder.
	 */
	int writeSpilled(PmtFileHolder pmtFileHolder, BufferedRandomAccessFile in, byte[] encryptionKey, byte[] encryptionIV) throws IOException, SavedDataException {
		// An uncompressed header means nothing was spilled, so no bytes are written.
		if (!this.getHeader().isCompressed())
			return 0;

		CrystalAssert.assertTrue(isSpilled());

		StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
		options.compressed = true;
		options.encryption.useIntegrity = true;
		options.encryption.key = encryptionKey;
		options.encryption.initVector = encryptionIV;
		// Copies exactly spillLength bytes from spillStart into the holder's temporary file,
		// always compressed and encrypted.
		return StreamBuilder.writeEncodedRange(in, this.spillStart, this.spillLength, options, pmtFileHolder.getFile());
	}
}
