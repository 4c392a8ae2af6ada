/*
 * Reads back an archive of nested records and typed values from a stream, wrapped in a buffered
 * EscapedDataInputStream. loadAnyRecord or loadCollection opens a level by reading a marker and
 * header and raising recordDepth. The caller then pulls each field with the load methods in the
 * same order the writer stored them, because keys are ignored and nothing in the stream names a
 * field. skipRestOfRecord or skipRestOfCollection closes the level by skipping to the end marker.
 * The default schema and the extendedHeaders flag are shared state that must match how
 * TsvOutputRecordArchive was set up when writing.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CrystalValue;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Implements IInputRecordArchive, reading records from a buffered
 * EscapedDataInputStream wrapped around the given stream.
 */
public class TsvInputRecordArchive implements IInputRecordArchive
{
  /**
   * Set by the constructor; every load reads through it, and markers are read through it too.
   */
  EscapedDataInputStream reader = null;
  /**
   * Schema version given to records whose header lacks the 0x20 flag. It must equal the writer's
   * default, since the writer leaves out versions equal to its own default.
   */
  int defaultSchema = 0;
  /**
   * When true, each record header is followed by a 32-bit object id. This must match the writer's
   * withRecordIds setting, or every later field is read four bytes out of place.
   */
  boolean extendedHeaders = false;
  /**
   * Count of open records and collections. loadAnyRecord and loadCollection raise it,
   * skipRestOfRecord lowers it, and skipRestOfRecord refuses to run at zero.
   */
  int recordDepth = 0;

  public TsvInputRecordArchive(InputStream in, int versionNum)
  {
    this.defaultSchema = versionNum;

    // The buffer sits under the escaped reader so the many one-byte reads of headers and
    // compressed values don't each reach the caller's stream.
    BufferedInputStream bufIn = new BufferedInputStream(in);
    reader = new EscapedDataInputStream(bufIn);
  }

  public boolean getExtendedHeaders()
  {
    return this.extendedHeaders;
  }

  public void setExtendedHeaders(boolean extendedHeaders)
  {
    this.extendedHeaders = extendedHeaders;
  }

  /**
   * @see IInputRecordArchive#getDefaultSchema
   */
  @Override
  public int getDefaultSchema()
  {
    return this.defaultSchema;
  }

  /**
   * @see IInputRecordArchive#close
   */
  @Override
  public void close() throws ArchiveException
  {
    try
    {
      if (this.reader != null)
      {
        this.reader.close();
      }
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001557", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadRecord
   */
  @Override
  public RecordInfo loadRecord(RecordType type) throws ArchiveException
  {
    // Reads whatever record comes next, whatever its type.
    RecordInfo recordInfo = new RecordInfo();
    RecordType actualType = loadAnyRecord(recordInfo);

    if (!actualType.equals(type))
    {
      // On a type mismatch the rest of that record is skipped before throwing, so the stream is
      // left at a record boundary and recordDepth is back to its earlier value.
      skipRestOfRecord();
      throw new ArchiveException("JRC00001558", "", CommonResources.getFactory(), "UnexpectedRecordFound");
    }
    return recordInfo;
  }

  /**
   * @see IInputRecordArchive#loadAnyRecord
   */
  @Override
  public RecordType loadAnyRecord(RecordInfo recordInfo) throws ArchiveException
  {
    try
    {
      if (!this.reader.readSchemaMarker())
      {
        throw new ArchiveException("JRC00001559", "", CommonResources.getFactory(), "StartOfRecordNotFound");
      }

      // b1 carries the flags 0x20 (a schema version follows) and 0x04 (extended header), and in
      // its low two bits the top of a 10-bit record number; b2 holds the low eight bits.
      int b1 = this.reader.readUnsignedByte();
      int b2 = this.reader.readUnsignedByte();

      boolean hasSchema = (b1 & 0x20) != 0x00;
      boolean hasExtendedRecordHeader = (b1 & 0x04) != 0x00;

      int recordNum=0;
      if (hasExtendedRecordHeader)
      {
        // The extended form takes the record number from the next unsigned short, and b2 is
        // ignored; the writer uses this form for ids above 1023.
        recordNum = this.reader.readUnsignedShort();
      }
      else
      {
        // the low two bits of b1 hold the high part of the record number
        recordNum = ((b1 & 0x03) << 8);
        // Example: b1 0x21 and b2 0x05 give (0x01 << 8) + 5 = 261, and the 0x20 bit in b1 means a
        // schema short follows.
        recordNum+=b2;
      }

      // Without the 0x20 flag the archive default applies.
      int versionNum = getDefaultSchema();
      if (hasSchema)
      {
        versionNum = this.reader.readUnsignedShort();
      }

      // Raised here so that a later skipRestOfRecord has an open record to close.
      this.recordDepth++;

      int recordId = 0;
      if (this.extendedHeaders)
      {
        // The object id comes right after the header, and only when extendedHeaders is set.
        recordId=loadInt32(null);
      }

      // recordInfo may be null when only the type is wanted; the header bytes are consumed either
      // way.
      if (recordInfo!=null)
      {
        recordInfo.schemaVersion = versionNum;
        recordInfo.objectId = recordId;
      }
      return new RecordType(recordNum);
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001560", "", ioe);
    }

  }

  /**
   * @see IInputRecordArchive#skipRestOfRecord
   */
  @Override
  public void skipRestOfRecord() throws ArchiveException
  {
    if (this.recordDepth==0)
    {
      // With no open record, an enabled assertion fails here; with assertions off, an
      // ArchiveException is thrown and nothing is read.
      assert(false);
      throw new ArchiveException("JRC00001561", "", CommonResources.getFactory(), "NoCurrentRecord");
    }
    try
    {
      this.reader.skipToEndMarker();
    }
    catch ( IOException ioe)
    {
      throw new ArchiveException("JRC00001562", "", ioe);
    }
    // Lowered only after a successful skip, so a failed skip leaves the level counted as open.
    this.recordDepth--;
  }

  /**
   * @see IInputRecordArchive#loadCollection
   */
  @Override
  public int loadCollection(RecordType type) throws ArchiveException
  {
    try
    {
      // The type argument is not checked; only the collection marker is required.
      boolean foundStartCollection = this.reader.readCollectionMarker();
      if (!foundStartCollection)
      {
        throw new ArchiveException("JRC00001563", "", CommonResources.getFactory(), "StartOfRecordNotFound");
      }

      // The 32-bit element count written by startCollection follows the marker. The caller loops
      // that many times, then calls skipRestOfCollection.
      int numElements = loadInt32(null);
      this.recordDepth++;
      return numElements;
    }
    catch( IOException ioe)
    {
      throw new ArchiveException("JRC00001564", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#skipRestOfCollection
   */
  @Override
  public void skipRestOfCollection() throws ArchiveException
  {
    // A collection ends with the same end marker as a record and shares recordDepth with records.
    skipRestOfRecord();
  }

  /**
   * @see IInputRecordArchive#loadString
   */
  @Override
  public String loadString(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001565", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      // 1 byte for string indicator
      int strIndicator = this.reader.readUnsignedByte();
      // A set 0x80 bit in the indicator byte marks a stored null, and no string data follows.
      // Otherwise the string is read by readUTF.
      if ( (strIndicator & 0x80) != 0x00)
      {
        return null;
      }
      else
      {
        return reader.readUTF();
      }
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001566", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadInt8s
   */
  @Override
  public int loadInt8s(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001567", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      return reader.readByte();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001568", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadInt8u
   */
  @Override
  public int loadInt8u(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001569", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      return reader.readUnsignedByte();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001570", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadInt16s
   */
  @Override
  public int loadInt16s(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001571", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      return this.reader.readShort();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001572", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadInt16u
   */
  @Override
  public int loadInt16u(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001573", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      return this.reader.readUnsignedShort();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001574", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadInt32
   */
  @Override
  public int loadInt32(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001575", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      return this.reader.readInt();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001576", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadInt64
   */
  @Override
  public long loadInt64(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001577", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      return this.reader.readLong();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001578", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadDouble
   */
  @Override
  public double loadDouble(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001579", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      return this.reader.readDouble();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001580", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadBoolean
   */
  @Override
  public boolean loadBoolean(String key) throws ArchiveException
  {
    int intVal = loadInt16u(null);
    // The writer stores booleans as an unsigned 16-bit 0 or 1; with assertions off, any nonzero
    // value reads as true.
    assert( (intVal==0) || (intVal==1) );
    return intVal!=0;
  }

  /**
   * @see IInputRecordArchive#loadBinary
   */
  @Override
  public byte[] loadBinary(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001581", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      int nSize = reader.readInt();
      // A negative length is rejected before anything is allocated.
      if (nSize < 0)
      {
        throw new IOException("Invalid binary length: " + nSize);
      }
      // The starting capacity is capped at 8192 bytes, so a large declared length grows the buffer
      // only as bytes actually arrive. A null array from the writer was stored as length 0 and
      // comes back as an empty array.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(nSize, 8192));
      for (int i = 0; i < nSize; i++)
      {
        bytes.write(reader.readByte());
      }
      return bytes.toByteArray();
    }
    catch (IOException ioe)
    {
      throw new ArchiveException("JRC00001582", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadEnum
   */
  @Override
  public int loadEnum(String key, Map description) throws ArchiveException
  {
    // Enums use the compressed 16-bit form, and the description map is not consulted.
    return loadInt16Compressed(null);
  }

  /**
   * Not supported by this class
   */
  @Override
  public CrystalValue loadValue(String key, IGetObjectForId storedObjectIdFinder) throws ArchiveException
  {
    // This pairs with the writer, whose storeValue writes nothing.
    throw new UnsupportedOperationException();
  }

  /**
   * @see IInputRecordArchive#loadInt16Compressed
   */
  @Override
  public int loadInt16Compressed(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001583", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      int loadedVal = this.reader.readUnsignedByte();
      // If the top bit of the first byte is clear, that byte is the value (0 to 0x7f). If it is
      // set, its low seven bits are the high byte. Example: 0x81 then 0x2C gives (0x01 << 8) +
      // 0x2C = 300.
      if ( (loadedVal & 0x80) != 0x00)
      {
        // two byte case
        int low = this.reader.readUnsignedByte();
        loadedVal = (loadedVal & 0x7f);
        loadedVal = (loadedVal << 8);
        loadedVal = (loadedVal + low);
      }
      return loadedVal;
    }
    catch(IOException ioe)
    {
      throw new ArchiveException("JRC00001584", "", ioe);
    }
  }

  /**
   * @see IInputRecordArchive#loadInt32Compressed
   */
  @Override
  public int loadInt32Compressed(String key) throws ArchiveException
  {
    if (this.reader == null)
    {
      throw new ArchiveException("JRC00001585", "", CommonResources.getFactory(), "InvalidInputStream");
    }

    try
    {
      int loadedVal = this.reader.readUnsignedShort();
      // If bit 15 of the first short is clear, that short is the value (0 to 0x7fff). If it is
      // set, its low 15 bits are the high half. Example: 0x8001 then 0x1170 gives (0x0001 << 16) +
      // 0x1170 = 70000.
      if ( (loadedVal & 0x8000) != 0x00)
      {
        // two short case
        int low = this.reader.readUnsignedShort();
        loadedVal = (loadedVal & 0x7fff);
        loadedVal = (loadedVal << 16);
        loadedVal = (loadedVal + low);
      }
      return loadedVal;
    }
    catch(IOException ioe)
    {
      throw new ArchiveException("JRC00001586", "", ioe);
    }
  }

  @Override
  public Color loadColour(String key) throws ArchiveException
  {
    // The stored 32-bit colour reference is turned into a Color by ColourValue.
    return ColourValue.getColorFromColorRef(loadInt32(key));
  }

}
