/*
 * Encodes field values into a fixed-layout record byte array and decodes them back into typed
 * values, one record at a time. writeField sets a per-field null bit, then either spills a string
 * that does not fit its slot through a StringSpillWriter or writes the value at the field's
 * offset, choosing the encoding from the field's value type code. getValue reverses this: it tests
 * the null bit, asks the OffsetTable batch for the field's slot, follows a spilled-string marker
 * to read the string back, or bounds-checks and decodes the slot in place. Decoded values are
 * cached on the FieldOffsetItem and reused while the stored raw value still matches.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialDatabaseFieldDefinition;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.util.List;

class SavedFieldRecord extends SavedRecordBase
{
	private List<BatchHeader.CompactInfo> compactInfos = null;
	/**
	 * Position of this record; stays -1 until a constructor or initialize supplies one, and
	 * getRecordIndex returns it unchanged.
	 */
	private int recordIndex = -1;
    /* package */ NumberValue numberValue;
	
	
	/**
	 * Takes the batch as an OffsetTable, which getSlotInfo later needs in order to locate field
	 * slots.
	 */
	public SavedFieldRecord( byte[] record, int recordStart, OffsetTable batch, List compactInfos, String sessionCode, DirectoryEntry overrideEntry, int recordIndex )
	{
		super(record, recordStart, batch, sessionCode, overrideEntry);
		this.compactInfos = compactInfos;
		this.recordIndex = recordIndex;
	}
	
	
	/**
	 * Rebinds this instance to another record buffer and batch without creating a new object;
	 * getSlotInfo still casts the batch to OffsetTable, so the Batch passed here must be one.
	 */
	void initialize( byte[] record, int recordStart, final Batch batch, List<BatchHeader.CompactInfo> compactInfos, String sessionCode, DirectoryEntry overrideEntry, int recordIndex )
	{
		super.initialize(record, recordStart, batch, sessionCode, overrideEntry);
		this.compactInfos = compactInfos;
        this.recordIndex = recordIndex;
	}

	
	
	// Bit masks for the null flags of the record
    private static final byte[] bitMasks = new byte[] { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, (byte) 0x80 };

	
    /** Check if a field is null */
	private boolean isNull(int fieldIndex)
	{
		// One bit per field, eight fields per byte, counted from data[0]: field 10 is in data[1]
		// under mask 0x04. A clear bit means null, so an all-zero flag area reads every field as
		// null.
		return (data[fieldIndex >> 3] & bitMasks[fieldIndex & 0x07]) == 0;
	}
	

	
	/** Set or clear the null flag of a field (a cleared bit means null) */
	private static void setNullBit(byte[] bytes, int offset, int fieldIndex, boolean nullState)
	{
		// The flag bytes start at offset within bytes, so callers must pass the same record start
		// they use for the field data; clearing the bit marks null and setting it marks present.
		if (nullState)
			bytes[offset + (fieldIndex >> 3)] &= ~bitMasks[fieldIndex & 0x07];
		else
			bytes[offset + (fieldIndex >> 3)] |= bitMasks[fieldIndex & 0x07];
	}
		
	
	
	/**
	 * Write a field value into the record data, spilling long strings.
	 */
	static void writeField( StringSpillWriter stringWriter, byte[] dataArray, int dataStart, FieldOffsetItem fieldInfo, CrystalValue value )
		throws SavedDataException
	{
		// A null value only clears its flag bit; the slot bytes are left as they were.
		if (value == null)
		{
			setNullBit( dataArray, dataStart, fieldInfo.getIndex(), true );
			return;
		}
		
		// The field is marked present before any encoding, including the spilled-string path
		// below.
		setNullBit( dataArray, dataStart, fieldInfo.getIndex(), false );
		int fieldStart = dataStart + fieldInfo.getOffset();
		
		// If this is a long string, or one its slot cannot hold with its terminator, then spill it and exit
		if (fieldInfo.getDefinition().getValueType() == ValueType.stringType && (((StringValue)value).getLength()*2) + 2 > Math.min(fieldInfo.getDefinition().getSize(), 512))
		{
			// An inline string needs two bytes per character plus a two-byte terminator, and it is
			// capped at 512 bytes even in larger slots. With size 100, a 50-character string needs
			// 102 bytes and spills, while 49 characters (100 bytes) stays inline; any string of
			// 256 or more characters spills whatever the size. The slot then holds the
			// SpilledFieldInfo written by info.write instead of text.
			SpilledFieldInfo info = spillString( stringWriter, (StringValue)value );
			info.write( dataArray, fieldStart );
			return;
		}
		
		
		// The value type code picks the encoding, and each case casts value to the class that code
		// implies, so a value of another class raises ClassCastException. Codes with no case throw
		// IndexOutOfBoundsException.
		switch (fieldInfo.getDefinition().getValueType().getCode())
		{
			case 0:
				LERawData.putByte(((NumberValue)value).getInt(), dataArray, fieldStart);
				break;
		
			case 1:
				LERawData.putUnsignedByte(((NumberValue)value).getInt(), dataArray, fieldStart);
				break;
				
			case 2:
				LERawData.putShort(((NumberValue)value).getInt(), dataArray, fieldStart);
				break;
				
			case 3:
				LERawData.putUnsignedShort(((NumberValue)value).getInt(), dataArray, fieldStart);
				break;
				
			case 4:
				LERawData.putInt(((NumberValue)value).getInt(), dataArray, fieldStart);
				break;

			case 5:
				// Stores the long through putLongAsInt into the slot that getValue reads back with
				// getUnsignedInt.
				LERawData.putLongAsInt(((NumberValue)value).getLong(), dataArray, fieldStart);
				break;
		
			case 6:
			case 7:
				// Codes 6 and 7 both store the scaled double, which getValue hands straight back
				// to fromScaledDouble.
				LERawData.putDouble(((NumericValue)value).getScaledDouble(), dataArray, fieldStart);
				break;
			
			case 8:
				// A boolean takes a two-byte short, 1 or 0; getValue treats any non-zero short as
				// true.
				if (((BooleanValue)value).getBoolean())
					LERawData.putShort(1, dataArray, fieldStart);
				else
					LERawData.putShort(0, dataArray, fieldStart);
				break;

			case 9:
				// A date slot accepts a DateValue or the date part of a DateTimeValue; a value of
				// any other class leaves the slot bytes untouched even though the field is already
				// marked present.
				if (value instanceof DateValue)
					LERawData.putInt(DateValue.getCRDate((DateValue)value), dataArray, fieldStart);
				else if (value instanceof DateTimeValue)
					LERawData.putInt(DateValue.getCRDate(((DateTimeValue)value).getDateValue()), dataArray, fieldStart);
				break;

			case 10:
				// Same rule as dates: a TimeValue or the time part of a DateTimeValue.
				if (value instanceof TimeValue)
					LERawData.putInt(TimeValue.getCRTime((TimeValue)value), dataArray, fieldStart);
				else if (value instanceof DateTimeValue)
					LERawData.putInt(TimeValue.getCRTime(((DateTimeValue)value).getTimeValue()), dataArray, fieldStart);
				break;
			
			case 11:
				// Strings that reach this case passed the spill test, so two bytes per character
				// plus the terminator fit the slot.
				LEStringEncoder.encodeInto(((StringValue)value).getString(), dataArray, fieldStart);
				break;
		
			case 15:
				// A date-time takes eight bytes: the date int at fieldStart and the time int four
				// bytes later, matching the two getInt calls in getValue.
				LERawData.putInt(DateValue.getCRDate(((DateTimeValue)value).getDateValue()), dataArray, fieldStart);
				LERawData.putInt(TimeValue.getCRTime(((DateTimeValue)value).getTimeValue()), dataArray, fieldStart + 4);
				break;
			
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	
	
	

	/**
	 * Offset and length of a field within the record.
	 */
	static class SlotInfo
	{
		/**
		 * Byte offset of the slot within the record data; getValue uses it directly as an index
		 * into data.
		 */
		int offset;
		int length;
	}
	
			
	/**
	 * Compute the slot for a given field.
	 * This provides an offset and field length into the data record.
	 * 
	 * @param fieldInfo	Information about the field.
	 * @return
	 */
	private SlotInfo getSlotInfo( FieldOffsetItem fieldInfo )
	{
		// The slot comes from the batch's offset table for this record's start, so getBatch must
		// return an OffsetTable here.
		OffsetTable table = (OffsetTable)getBatch();
		return table.getFieldLocation( fieldInfo, this.offset);
	}

	
	
	
	/**
	 * Read a single field
	 *
	 * @param fieldInfo
	 * @throws SavedDataException
	 */
	@Override
	CrystalValue getValue( FieldOffsetItem fieldInfo )
		throws SavedDataException
	{
		// Special database fields skip the null-bit test and are decoded from their slot even when
		// their flag bit is clear.
		FieldDefinition fd = fieldInfo.getDefinition();
		if (!(fd instanceof SpecialDatabaseFieldDefinition))
		{
			if (isNull(fieldInfo.getIndex()))
				return null;
		}


		ValueType valueType = fd.getValueType();
		SlotInfo range = getSlotInfo(fieldInfo);
		int fieldLength = fd.getSize();

		
		//============================================================
		// Check for a spilled string
		//============================================================

		SpilledFieldInfo memInfo = null;
		// Spilled strings are looked for only in compressed batches; in any other batch the slot
		// bytes are read as inline text.
		if (getBatch().getHeader().isCompressed() && valueType == ValueType.stringType)
		{
			if (SpilledFieldInfo.isSpilledBlock(data, range.offset))
			{
				memInfo = new SpilledFieldInfo(data, range.offset);
			}
		}
		
		
		
		// For a spilled string the slot holds an offset and a length into a separate stream, which
		// readString reads using the batch's post count, stream key and IV.
		if (memInfo != null && memInfo.spilled)
		{
			//============================================================
			// Read from disk file
			//============================================================
			
			BatchHeader headerInfo = getBatch().getHeader();
			CrystalAssert.assertTrue(valueType == ValueType.stringType, "The base field type is NOT a string.");

			return StringValue.fromString(readString(headerInfo.getPostCount(), memInfo.offset, 0, memInfo.length, getBatch().getStreamKey(), getBatch().buildIv() ));
		}


		// Guards every inline case: a slot starting at or past the end of the record is reported
		// as an invalid record instead of being read.
		if (range.offset >= data.length)
			throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
		
		switch (valueType.getCode())
		{
			case 0:
			{
				// Each integer case checks that the declared size fits in the record, then scales
				// the raw integer by 100 for fromScaledDouble, so a stored byte of 5 becomes
				// 500.0. The NumberValue cached on fieldInfo is returned when its scaled double
				// already equals that result; otherwise a new one replaces it, and repeated reads
				// of equal values create no new objects.
				if (((range.offset) + fieldLength) > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 1, "The raw data size of the field data (int8s) is NOT 1.");
                double doubleValue = LERawData.getByte(data, range.offset) * 100.0;
				
				NumberValue numVal = (NumberValue)fieldInfo.getValue();
				if ((numVal == null) || (numVal.getScaledDouble() != doubleValue))
				{
					numVal = NumberValue.fromScaledDouble( doubleValue );
					fieldInfo.setValue(numVal);
				}
				
				return numVal;
			}
			

			case 1:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 1, "The raw data size of the field data (int8u) is NOT 1.");
                double doubleValue = LERawData.getUnsignedByte(data, range.offset) * 100.0;
				
				NumberValue numVal = (NumberValue)fieldInfo.getValue();
				if ((numVal == null) || (numVal.getScaledDouble() != doubleValue))
				{
					numVal = NumberValue.fromScaledDouble( doubleValue );
					fieldInfo.setValue(numVal);
				}
				
				return numVal;
			}
			

			case 2:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 2 || fieldLength == 5, "The raw data size of the field data (int16s) is NOT 2.");
                double doubleValue = LERawData.getShort(data, range.offset) * 100.0;
				
				NumberValue numVal = (NumberValue)fieldInfo.getValue();
				if ((numVal == null) || (numVal.getScaledDouble() != doubleValue))
				{
					numVal = NumberValue.fromScaledDouble( doubleValue );
					fieldInfo.setValue(numVal);
				}
				
				return numVal;
			}
			

			case 3:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 2, "The raw data size of the field data (int16u) is NOT 2.");
                double doubleValue = LERawData.getUnsignedShort(data, range.offset) * 100.0;
				
				NumberValue numVal = (NumberValue)fieldInfo.getValue();
				if ((numVal == null) || (numVal.getScaledDouble() != doubleValue))
				{
					numVal = NumberValue.fromScaledDouble( doubleValue );
					fieldInfo.setValue(numVal);
				}
				
				return numVal;
			}
			
			

			case 4:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 4 || fieldLength == 20, "The raw data size of the field data (int32s) is NOT 4.");
                double doubleValue = LERawData.getInt(data, range.offset) * 100.0;
				
				NumberValue numVal = (NumberValue)fieldInfo.getValue();
				if ((numVal == null) || (numVal.getScaledDouble() != doubleValue))
				{
					numVal = NumberValue.fromScaledDouble( doubleValue );
					fieldInfo.setValue(numVal);
				}
				
				return numVal;
			}


			case 5:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 4, "The raw data size of the field data (int32u) is NOT 4.");
                double doubleValue = LERawData.getUnsignedInt(data, range.offset) * 100.0;
				
				NumberValue numVal = (NumberValue)fieldInfo.getValue();
				if ((numVal == null) || (numVal.getScaledDouble() != doubleValue))
				{
					numVal = NumberValue.fromScaledDouble( doubleValue );
					fieldInfo.setValue(numVal);
				}
				
				return numVal;
			}


			case 6:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );

				CrystalAssert.assertTrue(fieldLength == 8 || fieldLength == 20 || fieldLength == 19, "The raw data size of the field data (number) is NOT 8.");
                // Number fields store the scaled double itself, so unlike the integer codes
                // nothing is multiplied by 100.
                double doubleValue = LERawData.getDouble(data, range.offset);
				
				NumberValue numVal = (NumberValue)fieldInfo.getValue();
				if ((numVal == null) || (numVal.getScaledDouble() != doubleValue))
				{
					numVal = NumberValue.fromScaledDouble( doubleValue );
					fieldInfo.setValue(numVal);
				}
				
				return numVal;
			}
				
				
			case 7:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 8, "The raw data size of the field data (currency) is NOT 8.");
                // Currency uses the same eight-byte scaled double but caches a CurrencyValue, so
                // the field item's cached value must be a CurrencyValue or null for this cast to
                // succeed.
                double doubleValue = LERawData.getDouble(data, range.offset);
				
				CurrencyValue curVal = (CurrencyValue)fieldInfo.getValue();
				if ((curVal == null) || (curVal.getScaledDouble() != doubleValue))
				{
					curVal = CurrencyValue.fromScaledDouble( doubleValue );
					fieldInfo.setValue(curVal);
				}
				
				return curVal;
			}
			

			case 8:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				// Booleans are not cached; the shared TRUE and FALSE constants are returned.
				if (LERawData.getShort(data, range.offset) != 0)
					return BooleanValue.TRUE;
				
				return BooleanValue.FALSE;
			}

			case 9:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 4 || fieldLength == 8 || fieldLength == 23, "The raw data size of the field data (date) is NOT 4 or 8 or 23");
				// The cached DateValue is reused only when its getCRDate equals the stored int.
				int dateValue = LERawData.getInt(data, range.offset);
				
				DateValue dateVal = (DateValue)fieldInfo.getValue();
				if ((dateVal == null) || (dateVal.getCRDate() != dateValue))
				{
					dateVal = DateValue.fromCRDate( dateValue );
					fieldInfo.setValue(dateVal);
				}
				
				return dateVal;
			}

			case 10:
			{
				if (range.offset + fieldLength > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 4, "The raw data size of the field data (time) is NOT 4.");
				int dateValue = LERawData.getInt(data, range.offset);
				
				TimeValue timeVal = (TimeValue)fieldInfo.getValue();
				if ((timeVal == null) || (timeVal.getCRTime() != dateValue))
				{
					timeVal = TimeValue.fromCRTime( dateValue );
					fieldInfo.setValue(timeVal);
				}
				
				return timeVal;
			}
			
			case 11:
			{
				//============================================================
				// Read Normal
				//============================================================
				
				int length = findTerminator(data, range.offset);
				// The string ends where findTerminator finds the terminator, counting from the
				// slot start, and the batch's own string encoder decodes that range.
				return StringValue.fromString(getBatch().getStringEncoder().decodeRange(data, range.offset, length));
			}
		
			case 15:
			{
				if (range.offset + fieldLength  > data.length)
					throw new SavedDataException( SavedDataResources.getFactory(), "InvalidRecordFound" );
				
				CrystalAssert.assertTrue(fieldLength == 8, "The raw data size of the field data (datetime) is NOT 8.");
				int dateValue = LERawData.getInt(data, range.offset);
				int timeValue = LERawData.getInt(data, range.offset + 4);
				
				DateTimeValue dateTimeValue = (DateTimeValue)fieldInfo.getValue();
				if (dateTimeValue != null)
				{
					DateValue currentDateValue = dateTimeValue.getDateValue();
					TimeValue currentTimeValue = dateTimeValue.getTimeValue();

					// The cached date-time is kept only if both halves match, and a missing date
					// or time part matches only the raw value -1. For example, a cache with a null
					// time and stored ints (45000, -1) is kept when its date's getCRDate is 45000.
					if ( ! (((currentDateValue != null) && (currentDateValue.getCRDate() == dateValue)) || ((currentDateValue == null) && (dateValue == -1))) ||
					     ! (((currentTimeValue != null) && (currentTimeValue.getCRTime() == timeValue)) || ((currentTimeValue == null) && (timeValue == -1))) )
					{
						dateTimeValue = null;
					}
				}

				if (dateTimeValue == null)
				{
					// Rebuilt from both raw ints and stored on fieldInfo for the next read.
					dateTimeValue = DateTimeValue.fromDateAndTimeValues( DateValue.fromCRDate(dateValue), TimeValue.fromCRTime(timeValue) );
					fieldInfo.setValue(dateTimeValue);
				}

				return dateTimeValue;
			}
		}		
		
		
		// Reached for type codes with no case above, such as 12 to 14 or anything above 15.
		throw new IndexOutOfBoundsException();
	}

	
	
	int getRecordIndex()
	{
		return this.recordIndex;
	}
}//endclass SavedFieldRecord
