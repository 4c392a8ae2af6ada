/*
 * Writes the record archive that TsvInputRecordArchive reads, through a buffered
 * EscapedDataOutputStream. startRecord or startCollection writes a marker and header and raises
 * recordDepth. The store methods append values in call order and ignore keys. endRecord or
 * endCollection writes the end marker and lowers the depth, so calls must nest and pair up. The
 * default schema, extendedHeaders and withRecordIds decide which header parts are written. The
 * reader therefore needs the same default schema, and its extendedHeaders setting must equal
 * withRecordIds here.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.value.ColourValue;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class TsvOutputRecordArchive implements IOutputRecordArchive
{
  EscapedDataOutputStream stream = null;
  /**
   * Schema versions equal to this are left out of record headers unless extendedHeaders is set.
   */
  int defaultSchema = 0;
  /**
   * When true, every record header carries its schema version, even the default one.
   */
  boolean extendedHeaders = false;
  boolean withRecordIds = false;
  /**
   * Count of open records and collections; endRecord refuses to write an end marker when it is
   * zero.
   */
  int recordDepth = 0;

  public TsvOutputRecordArchive(OutputStream out, int versionNum)
  {
    this.defaultSchema = versionNum;
    // Buffered so that the many single-byte header writes don't each reach the caller's stream.
    BufferedOutputStream bufOut = new BufferedOutputStream(out);
    stream = new EscapedDataOutputStream(bufOut);
  }

  public void setExtendedHeaders(boolean yes)
  {
    this.extendedHeaders = yes;
  }

  public boolean getExtendedHeaders()
  {
    return this.extendedHeaders;
  }

  /**
   *  When set, each record header is followed by its record id.
   */
  public boolean getWithRecordIds()
  {
    return this.withRecordIds;
  }

  /**
   *  When set, each record header is followed by its record id.
   */
  public void setWithRecordIds(boolean yes)
  {
    this.withRecordIds = yes;
  }

  /**
   * @see IOutputRecordArchive#getDefaultSchema
   */
  @Override
  public int getDefaultSchema()
  {
    return this.defaultSchema;
  }

  /**
   * @see IOutputRecordArchive#close
   */
  @Override
  public void close() throws ArchiveException
  {
    try
    {
      if (this.stream != null)
      {
        this.stream.close();
      }
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001587", "", ioe);
    }

  }

  /**
   * @see IOutputRecordArchive#startRecord
   */
  @Override
  public void startRecord(RecordType type, int schemaVer, int options, int recordId) throws ArchiveException
  {
    // With assertions enabled, record type 0 is rejected.
    assert(type.id!=0);
    // Note that we do not yet support storeValue()

    boolean extendedRecordMarker = false;
    // Ids above 1023 don't fit the 10 bits of the short header (two low bits of the first byte
    // plus the whole second byte), so they take the extended form.
    if (type.id>1023)
    {
      extendedRecordMarker=true;
    }

    // Only the low 16 bits of the id are written.
    int recordIdLow = 0xFF & type.id;
    int recordIdHigh = 0xFF & (type.id>>8);
    int flags = 0;
    int versionNumTwoByte = 0;
    // We write the version if it's not the default,
    // or if we're using extended headers.
    boolean writeVersion = ( (schemaVer != getDefaultSchema()) || this.getExtendedHeaders());
    if (writeVersion)
    {
      flags = flags | 0x20;
    }

    if (extendedRecordMarker)
    {
      flags = flags | 0x04;
    }
    else
    {
      // In the short form the flags share the first byte with the id's top two bits. For ids up to
      // 1023 that top part is at most 3, so it never overlaps 0x20. Example: id 261 with a
      // non-default schema gives 0x21, then 0x05.
      recordIdHigh = recordIdHigh | flags;
    }

    try
    {
      // The schema marker goes first so that loadAnyRecord's readSchemaMarker finds the start of
      // the record.
      this.stream.writeSchemaMarker();
    }
    catch (IOException ioerror)
    {
      throw new ArchiveException("JRC00001588", "", ioerror);
    }

    if (extendedRecordMarker)
    {
      // Extended form: a flags byte and a zero byte, then the id's high byte and low byte, which
      // the reader takes as one unsigned short.
      storeInt8u(null, flags);
      storeInt8u(null, 0x00);
    }
    storeInt8u(null, recordIdHigh);
    storeInt8u(null, recordIdLow);

    if (writeVersion)
    {
      storeInt16u(null, schemaVer);
    }
    // The optional id follows the header and the version, which is where loadAnyRecord reads it
    // when its extendedHeaders is set.
    this.recordDepth++;

    if (this.withRecordIds)
    {
      storeInt32(null, recordId);
    }
  }

  /**
   * @see IOutputRecordArchive#endRecord
   */
  @Override
  public void endRecord() throws ArchiveException
  {
    if (this.recordDepth==0)
    {
      assert(false);
      // With nothing open, an enabled assertion fails; with assertions off, this throws without
      // writing anything.
      throw new ArchiveException("JRC00001589", "", CommonResources.getFactory(), "NoCurrentRecord");
    }
    try
    {
      this.stream.writeEndMarker();
    }
    catch ( IOException ioe)
    {
      throw new ArchiveException("JRC00001590", "", ioe);
    }
    this.recordDepth--;
  }

  /**
   * @see IOutputRecordArchive#startCollection
   */
  @Override
  public void startCollection(RecordType type, int schemaVer, int options)	throws ArchiveException
  {
    try
    {
      // type and options are ignored. The count is a plain 32-bit int right after the marker, and
      // loadCollection returns it.
      this.stream.writeCollectionMarker();
      // This int is actually the number of elements, so we pass in null for the key
      storeInt32(null, schemaVer);
      // Raised only if both the marker and the count were written.
      this.recordDepth++;
    }
    catch( IOException ioe)
    {
      throw new ArchiveException("JRC00001591", "", ioe);
    }
  }

  /**
   * @see IOutputRecordArchive#endCollection
   */
  @Override
  public void endCollection() throws ArchiveException
  {
    // A collection closes with the same end marker as a record.
    endRecord();
  }

  /**
   * @see IOutputRecordArchive#storeString
   */
  @Override
  public void storeString(String key, String val) throws ArchiveException
  {
    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001592", "", CommonResources.getFactory(), "InvalidOutputStream");
    }
    try
    {
      // An indicator byte of 0x80 marks null with nothing after it; 0 is followed by the writeUTF
      // form of the string.
      int strIndicator = 0;
      if (val==null)
      {
        strIndicator = strIndicator | 0x80;
      }
      this.stream.writeByte(strIndicator);
      if (val!=null)
      {
        this.stream.writeUTF(val);
      }
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001593", "", ioe);
    }

  }

  /**
   * @see IOutputRecordArchive#storeInt8s
   */
  @Override
  public void storeInt8s(String key, int valueToWrite) throws ArchiveException
  {
    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001594", "", CommonResources.getFactory(), "InvalidOutputStream");
    }

    try
    {
      this.stream.writeByte(valueToWrite);
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001595", "", ioe);
    }
  }

  /**
   * @see IOutputRecordArchive#storeInt8u
   */
  @Override
  public void storeInt8u(String key, int valueToWrite) throws ArchiveException
  {
    // Basically identical to storeInt8s.  Neither has a check of the range
    // of the int passed in, and writes out the int as an int8.

    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001596", "", CommonResources.getFactory(), "InvalidOutputStream");
    }

    try
    {
      this.stream.writeByte(valueToWrite);
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001597", "", ioe);
    }
  }

  /**
   * @see IOutputRecordArchive#storeInt16s
   */
  @Override
  public void storeInt16s(String key, int valueToWrite) throws ArchiveException
  {
    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001598", "", CommonResources.getFactory(), "InvalidOutputStream");
    }

    try
    {
      this.stream.writeShort(valueToWrite);
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001599", "", ioe);
    }
  }

  /**
   * @see IOutputRecordArchive#storeInt16u
   */
  @Override
  public void storeInt16u(String key, int valueToWrite) throws ArchiveException
  {
    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001600", "", CommonResources.getFactory(), "InvalidOutputStream");
    }

    try
    {
      this.stream.writeShort(valueToWrite);
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001601", "", ioe);
    }
  }

  /**
   * @see IOutputRecordArchive#storeInt32
   */
  @Override
  public void storeInt32(String key, int valueToWrite) throws ArchiveException
  {
    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001602", "", CommonResources.getFactory(), "InvalidOutputStream");
    }

    try
    {
      this.stream.writeInt(valueToWrite);
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001603", "", ioe);
    }
  }

  /**
   * @see IOutputRecordArchive#storeInt64(String, long)
   */
  @Override
  public void storeInt64(String key, long valueToWrite) throws ArchiveException
  {
    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001604", "", CommonResources.getFactory(), "InvalidOutputStream");
    }

    try
    {
      this.stream.writeLong(valueToWrite);
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001605", "", ioe);
    }
  }

  /**
   * @see IOutputRecordArchive#storeDouble
   */
  @Override
  public void storeDouble(String key, double valueToWrite) throws ArchiveException
  {
    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001606", "", CommonResources.getFactory(), "InvalidOutputStream");
    }

    try
    {
      this.stream.writeDouble(valueToWrite);
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001607", "", ioe);
    }
  }

    /**
   * @see IOutputRecordArchive#storeBoolean
   */
  @Override
  public void storeBoolean(String key, boolean val) throws ArchiveException
  {
    // Booleans take two bytes, matching the unsigned 16-bit read in loadBoolean.
    int intVal = val?1:0;
    storeInt16u(null, intVal);
  }

  /**
   * @see IOutputRecordArchive#storeBinary
   */
  @Override
  public void storeBinary(String key, byte[] byteArray) throws ArchiveException
  {
    if (this.stream == null)
    {
      throw new ArchiveException("JRC00001608", "", CommonResources.getFactory(), "InvalidOutputStream");
    }

    try
    {
      // A null array is written as length 0 with no data, so it reads back as an empty array.
      int nLen = 0;
      if (byteArray != null)
      {
        nLen = byteArray.length;
      }
      stream.writeInt(nLen);
      if (nLen > 0)
      {
        stream.write(byteArray);
      }
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001609", "", ioe);
    }
  }

  /**
   * @see IOutputRecordArchive#storeEnum
   */
  @Override
  public void storeEnum(String key, int valueToWrite, Map description) throws ArchiveException
  {
    // The description map is not written; only the compressed 16-bit value goes out.
    storeInt16Compressed(null, valueToWrite);
  }

  /**
   * @see IOutputRecordArchive#storeValue
   */
  @Override
  public void storeValue(String key, Object val, IGetIdForObject storedObjectIdFinder) throws ArchiveException
  {
    // Values are not stored by this archive.
  }

  /**
   * @see IOutputRecordArchive#storeInt16Compressed
   */
  @Override
  public void storeInt16Compressed(String key, int valToWrite) throws ArchiveException
  {
    if (valToWrite<0)
    {
      // A negative value fails an enabled assertion; with assertions off, it is written as 0.
      assert(false);
      // Negative values are not expected here.
      valToWrite = 0;
    }
    // Values up to 0x7f fit one byte with the top bit clear. Larger values take two bytes with bit
    // 15 set as the marker, leaving 15 bits. Example: 300 (0x012C) is written as 0x812C, which
    // loadInt16Compressed rebuilds as 300.
    if (valToWrite>0x007f)
    {
      valToWrite = valToWrite | 0x8000;
      storeInt16u(null, valToWrite);
    }
    else
    {
      storeInt8u(null, valToWrite);
    }
  }

  /**
   * @see IOutputRecordArchive#storeInt32Compressed
   */
  @Override
  public void storeInt32Compressed(String key, int valToWrite) throws ArchiveException
  {
    if (valToWrite<0)
    {
      assert(false);
      // Negative values are not expected here.
      valToWrite = 0;
    }
    // Values up to 0x7fff fit one short with bit 15 clear. Larger values take four bytes with bit
    // 31 set. Example: 70000 (0x11170) is written as 0x80011170, which loadInt32Compressed splits
    // into 0x8001 and 0x1170 and rebuilds as 70000.
    if (valToWrite>0x00007fff)
    {
      valToWrite = valToWrite | 0x80000000;
      storeInt32(null, valToWrite);
    }
    else
    {
      storeInt16u(null, valToWrite);
    }
  }

  /**
   * Calls enableCompression on the stream and wraps any I/O failure in an ArchiveException.
   */
  public void flush() throws ArchiveException
  {
    try
    {
      this.stream.enableCompression();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001610", "", ioe);
    }
  }

  /**
   * Calls enableEncryption on the stream and wraps any I/O failure in an ArchiveException.
   */
  public void reset() throws ArchiveException
  {
    try
    {
      this.stream.enableEncryption();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001611", "", ioe);
    }
  }

  @Override
  public void storeColour(String key, Color valToWrite) throws ArchiveException
  {
    // The colour goes out as a 32-bit colour reference from ColourValue, the form that loadColour
    // reads back.
    int intColour = ColourValue.getColorRefFromColor(valToWrite);
    storeInt32(key, intColour);
  }

}
