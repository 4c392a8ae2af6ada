package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.io.IOException;
import java.util.Comparator;

/**
 * This is a simple class which encodes the rowcursor in an opaque way.
 * It is only 32bit. It supports up to 65536 batches with up to 65536 rows
 * in each batch.
 */
//Inherit from CrystalValue to get its functionality.
final class PackedRowCursor extends CrystalValue
{
  //the 32Bit data value which contains the row cursor
  //in a bitwise encoded fashion.
  private final int packedValue;

  //encoded size in bytes.
  static final int ENCODED_SIZE = 4;

	/**
	 * The batchNumber is stored in the upper 16 bits of the rowCursor
	 * @param packedCursor >= 0
   */
	PackedRowCursor(final int packedCursor)
	{
    // The int is kept as given, with no range split; getHigh and getLow decode it.
    assert packedCursor >= 0;
		this.packedValue = packedCursor;
	}

	/**
   * The batchNumber is stored in the upper 16 bits of the rowCursor
	 * @param batchNumber between 0 and 65535, inclusive
   * @param rowIndex between 0 and 65535, inclusive
   */
	PackedRowCursor(final int batchNumber, final int rowIndex)
	{
    assert 0 <= batchNumber && batchNumber <= 65535;
    assert 0 <= rowIndex && rowIndex <= 65535;
    // Example: batch 2, row 5 gives (2 << 16) + 5 = 131077; getHigh returns 2 and getLow returns
    // 5.
    this.packedValue = (batchNumber << 16) + rowIndex;
  }
	int getPackedValue()
  {
    return this.packedValue;
  }

  int getHigh()
  {
    // The unsigned shift keeps the result in 0..65535 even when bit 31 is set.
    return this.packedValue >>> 16;
  }

  int getLow()
  {
    return this.packedValue & 0xFFFF;
  }

  //
  // CrystalValue interface
  //
  @Override
  public ValueType getValueType()
  {
    // Reported as a 32-bit integer, matching the 4 bytes written by store.
    return ValueType.int32s;
  }
  @Override
  public void store(final ValueType vt, final ExtendedDataOutput dataOut)
  throws IOException
  {
    // Writes exactly ENCODED_SIZE bytes; this must stay in step with getEncodedSize.
    dataOut.writeInt( this.packedValue);
  }
  public void storeToArchive(ValueType vt, IOutputArchive Archive)
  throws ArchiveException
  {

    // Archive form also uses 4 bytes, matching getEncodedSizeForArchive.
    Archive.storeInt32( this.packedValue);
  }
  @Override
  public int getEncodedSize(final ValueType vt)
  {
    //The next two must always return the same constant value.
    return PackedRowCursor.ENCODED_SIZE;
  }
  public int getEncodedSizeForArchive(final ValueType vt)
  {
    return PackedRowCursor.ENCODED_SIZE;
  }
  @Override
  public int compareTo(final Object other, final Comparator comparator)
  {
    final PackedRowCursor cursor = (PackedRowCursor)other;
    // Both halves lie in 0..65535, so the subtraction cannot overflow. The batch decides first,
    // then the row. The comparator is ignored, and a non-cursor argument fails the cast.
    int diff = this.getHigh() - cursor.getHigh();
    if ( diff == 0) {
      diff = this.getLow() - cursor.getLow();
    }
    return diff;
  }

  @Override
  public boolean equals(Object other, boolean compareValuesOnly)
  {
    if (this == other) {
      return true;
    }

    if (other instanceof PackedRowCursor)
    {
      final PackedRowCursor packedRowCursor = (PackedRowCursor)other;
      // Equal packed values mean the same batch and row; compareValuesOnly has no effect.
      return this.packedValue == packedRowCursor.packedValue;
    }

    return false;
  }
  @Override
  public int hashCode(boolean compareValuesOnly)
  {
    // Consistent with equals, which compares only packedValue.
    return this.packedValue;
  }

  @Override
  public String toString()
  {
    return "[B="+getHigh()+";R="+getLow()+"]";
  }

}
