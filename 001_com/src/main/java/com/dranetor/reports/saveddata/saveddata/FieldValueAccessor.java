/*
 * Reads and writes single field values of a saved record held in a byte buffer. Each field has a
 * null bit, packed low-order first, where a set bit means a value is present and a cleared bit
 * means null, plus a slot at a fixed offset. storeValue writes the bit and then either the encoded
 * value in place or, for large types that are too big, a spill marker pointing at data stored
 * elsewhere. readValue reverses this: it checks the bit, locates the slot through the record
 * context, loads from the spill file when a marker is found, and caches the result on the item.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.filemanagement.SpilledFieldInfo;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;

/**
 * Access a field in a record.
 *
 */
class FieldValueAccessor extends SavedFieldAccessor
{
	/**
	 * @param aData Byte buffer that contains the data.
	 * @param recordStart Offset to the start of the field's record.
	 * @param recordContext Common information about this record.
	 * @param aFile optional BDP file that stores buffers to be read.
	 */
	public FieldValueAccessor(IDataBuffer aData, int recordStart, SavedRecordContext recordContext, BDPPmtFileHolder aFile)
	{
		super(aData, recordStart, recordContext, aFile);
	}

	@Override
	void loadFromBatch(IDataBuffer aData, int recordStart, Batch aBatch, BDPPmtFileHolder aFile)
	{
		super.loadFromBatch(aData, recordStart, aBatch, aFile);
	}

	/**
	 * Indexed by bit position within a byte, so that bitMasks[n] has only bit n set.
	 */
	private static final byte[] bitMasks = { 1, 2, 4, 8, 16, 32, 64, (byte)128 };

	/**
	 * The byte index is bitOffset >> 3 and the bit is bitOffset & 7; for example, offset 10 reads
	 * byte 1 with mask 4. A cleared bit means null.
	 */
	private boolean isNullAt(int bitOffset)
	{
		// Bits are packed starting from low order.
		return (data.getByteArray()[bitOffset >> 3] & bitMasks[bitOffset & 0x7]) == 0; 
	}

	/**
	 * The bit offset is relative to recordStart, and the other bits in the same byte are
	 * preserved.
	 */
	private static void setNullBit(IDataBuffer aData,  int recordStart, int nullBitOffset, boolean isNull)
	{
		byte[] buffer = aData.getByteArray();
		if (isNull)
		{
			// Clear the bit.
			buffer[recordStart + (nullBitOffset >> 3)] &= ~bitMasks[nullBitOffset & 0x7];
		}
		else
		{
			// Set the bit.
			buffer[recordStart + (nullBitOffset >> 3)] |= bitMasks[nullBitOffset & 0x7];
		}
	}

	/**
	 * Return true if a field with the given ValueType type may be large enough to spill.
	 * These types have the potential to be large.
	 * @param type ValueType to check
	 */
	private static boolean isLargeType(ValueType type)
	{
		// Only type codes 11, 13 and 14 are candidates for spilling, both when storing and when
		// reading.
		switch (type.value())
		{
			case 11:
			case 13:
			case 14:
				return true;

			default:
				return false;
		}
	}

	static void storeValue(DataStoreContext ctx, IDataBuffer aData, int scratchOffset, FieldOffsetItem item,
		CrystalValue aValue)
		throws SavedDataException
	{
		if (aValue == null)
		{
			// A null value only clears its bit, and the slot bytes are left unchanged.
			setNullBit(aData, scratchOffset, item.getNullBitOffset(), true);
			return;
		}
		setNullBit(aData, scratchOffset, item.getNullBitOffset(), false);

		int recordOffset = scratchOffset + item.getOffset();
		final ValueType type = item.getField().getValueType();
		if (isLargeType(type))
		{
			int requiredSize = aValue.getEncodedSize(type);
			// A large value spills if it exceeds the column or 512 bytes. For example, 600 encoded
			// bytes in a 1000-byte column still spill.
			if (requiredSize > item.getSize() || requiredSize > 512)
			{
				// Columns under 18 bytes are rejected before spilling, because the marker is
				// written into the column itself.
				if (item.getSize() < 18)
				{
					throw new SavedDataException("JRC00003514", null, SavedDataResources.getFactory(),
						"SpilledFieldMarkerTooLargeForColumn", new Object[]{
							new Integer(18), new Integer(item.getSize())});
				}

				// The value goes to spill storage through ctx, and only the marker information is
				// written at recordOffset.
				SpilledFieldInfo spilledFieldInfo = FieldValueAccessor.spillValue(ctx, aValue, requiredSize);
				try
				{
					spilledFieldInfo.writeTo(aData, recordOffset);
					return;
				}
				catch (IOException e)
				{
					throw new SavedDataException("JRC00003515", null, SavedDataResources.getFactory(),
						"InvalidRecordFound", e);
				}
			}
		}

		// Values that are not spilled, including large types that fit, must pass the column size
		// check.
		if (!aValue.canStoreValue(type, item.getSize()))
		{
			throw new SavedDataException("JRC00003516", null, SavedDataResources.getFactory(),
				"FieldValueTooLargeForColumn", new Object[]{aValue, new Integer(item.getSize())});
		}

		try
		{
			// The seek is required because store writes at the buffer's current position.
			aData.seek(recordOffset);
			aValue.store(type, aData);
		}
		catch (IOException e)
		{
			throw new SavedDataException("JRC00003517", null, SavedDataResources.getFactory(),
				"FailedToStoreValue", e);
		}
	}

	static class FieldSlot
	{
		int offset;
		int slotIndex;
	}

	private FieldSlot getFieldSlot(FieldOffsetItem item)
	{
		return ((SavedRecordContext) getRecordContext()).getFieldSlot(item, recordStart);
	}

	@Override
	CrystalValue readValue(FieldOffsetItem item) throws SavedDataException
	{
		Field field = item.getField();
		if (!(field instanceof SpecialDatabaseField))
		{
			// SpecialDatabaseFields are not checked for a null bit.
			if (isNullAt(item.getNullBitOffset()))
			{
				return null;
			}
		}
		final ValueType type = field.getValueType();
		FieldSlot fieldSlot = getFieldSlot(item);
		CrystalValue result;
		SpilledFieldInfo spilledFieldInfo = null;
		try
		{
			// The marker test runs only when the storage reports spilled fields. Otherwise the
			// slot bytes are always decoded as the value itself.
			if (getRecordContext().getStorage().hasSpilledFields() && isLargeType(type)
				&& SpilledFieldInfo.isSpilledFieldMarker(data, fieldSlot.offset))
			{
				spilledFieldInfo = new SpilledFieldInfo(data, fieldSlot.offset);
			}
			// A marker whose isSpilled is false falls back to reading in place.
			if (spilledFieldInfo != null && spilledFieldInfo.isSpilled())
			{
				result = CrystalValue.Load(type, openSpilledValue(getRecordContext().getStorage().getSpillFile(),
							spilledFieldInfo.getSpillOffset(), 0, spilledFieldInfo.getSpillLength(),
							getRecordContext().getBufferSize(), getRecordContext().getBufferCount()));
			}
			else
			{
				int offsetToField = fieldSlot.offset;
				data.seek(offsetToField);
				result = CrystalValue.Load(type, data);
			}
		}
		catch (IOException e)
		{
			throw new SavedDataException("JRC00003518", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
		}
		// The decoded value, or null from a special field, is cached on the item before it is
		// returned.
		item.setCachedValue(result);  // set cache
		return result;
	}
}
