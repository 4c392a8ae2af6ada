/*
 * Reads spilled field values back for a batch and turns values into spilled bytes. readSpilled
 * picks one of two paths. With a file holder, the first read in a batch decrypts and inflates the
 * batch's stored block onto the end of the temporary storage and records that point as the spill
 * start; later reads seek from there. Without one, values are read straight from temporary
 * storage. Both paths depend on the spill start kept in SavedRecordContext, and spilling itself is
 * delegated to SavedRecordContext.spill.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutputStream;
import com.dranetor.reports.common.encryption.RijndaelDecryptionInputStream;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.DataBuffer;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.SpilledFieldInfo;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

/**
 * Methods specific to fields that potentially have spilled values.
 */
abstract class SavedFieldAccessor extends Record
{
  private static final Logger LOG;
  /**
   * When non-null, readSpilled uses the permanent path and copyDecrypted reads this holder's
   * stream; null selects the temporary path.
   */
  private BDPPmtFileHolder fileHolder;

  public SavedFieldAccessor( IDataBuffer idb, int offset, SavedRecordContext ctx,
                             BDPPmtFileHolder outputFile )
  {
    super(idb, offset, ctx);
    this.fileHolder = outputFile;
  }

  /**
   * Rebinds a reused accessor, so the holder must be reset here too. Spill reads cast the batch to
   * SavedRecordContext, so it must be one.
   */
  void init( IDataBuffer idb, int offset, Batch ctx, BDPPmtFileHolder outputFile )
  {
    super.initialize(idb, offset, ctx);

    this.fileHolder = outputFile;
  }

  SavedRecordContext getSpillBatch()
  {
    return (SavedRecordContext) getBatch();
  }

  /**
   * startPos is used only on the permanent path, where it is the position of the batch's stored
   * block in the holder.
   */
  IDataBuffer readSpilled( long startPos, long spillOffset, int valueOffset, int valueLength, byte[] key, byte[] iv )
      throws SavedDataException
  {
    IDataBuffer idb;
    if (fileHolder != null) {
      idb = readPermanent(startPos, spillOffset, valueOffset, valueLength, key, iv);
    }
    else {
      idb = readTemporary(spillOffset, valueOffset, valueLength);
    }

    return idb;
  }

  IDataBuffer readPermanent( long copyOffset, long spillOffset, int valueOffset, int valueLength, byte[] key,
                             byte[] iv )
      throws SavedDataException
  {
    IDataBuffer idb;
    try {
      SavedRecordContext srctx = getSpillBatch();
      FileBackedBatch saveCtx = srctx.getFileBatch();
      RandomAccessStorage permStorage = saveCtx.openStorage(saveCtx.getTempStorage());

      // Only the first permanent read in a batch copies the block; the spill start it records
      // stops later reads from copying it again.
      if (!srctx.isSpilled()) {
        long spillOriginalOffset = permStorage.length();
        srctx.setSpillStart(spillOriginalOffset);

        // getCaseCount gives the number of raw bytes taken from the holder for this block.
        copyDecrypted(copyOffset, srctx.getCaseCount(), valueOffset, key, iv, permStorage);
      }

      idb = DataBuffer.createBuffer(valueLength);

      long reportBlockSize = srctx.isVariableSized();
      // The sentinel would mean no spill start was ever recorded, so the seek below would be
      // meaningless.
      CrystalAssert.ASSERT(reportBlockSize != Long.MAX_VALUE);

      // valueOffset is not added here because copyDecrypted already skipped those bytes before
      // appending.
      permStorage.seek(reportBlockSize + spillOffset);

      RandomAccessStorages.readFully(permStorage, idb.getByteArray());
    }
    catch (IOException e) {
      LOG.error("Failed to retrieve spilled fields from permanent storage.");

      throw new SavedDataException(
          "JRC00002066",
          "",
          SavedDataResources.getFactory(),
          "SpilledStorageInvalid",
          null,
          e);
    }
    return idb;
  }

  /**
   * Pumps blockSize raw bytes into memory, then decrypts with key and iv and inflates them. It
   * drops the first valueOffset inflated bytes and appends the rest to the end of permStorage.
   */
  private void copyDecrypted( long copyOffset, int blockSize,
                              int valueOffset, byte[] key, byte[] iv,
                              RandomAccessStorage permStorage )
      throws IOException
  {
    InputStream permStream = null;
    try {
      StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();

      // Read the raw bytes; decryption and inflation are done below.
      options.compress = false;
      options.encryption.legacyFlag = false;

      permStream = StreamBuilder.openPmtStream(fileHolder, copyOffset, options);

      byte[] currentHeader = new byte[blockSize];

      DataPump.pump(permStream, currentHeader, blockSize);
      // The raw stream is closed before permStream is reassigned, because the finally block only
      // closes whatever permStream refers to last.
      permStream.close();

      permStream = new ByteArrayInputStream(currentHeader);
      permStream = new RijndaelDecryptionInputStream(permStream, key, iv);
      permStream = new InflaterInputStream(permStream);

      // A short skip means the inflated data is shorter than valueOffset, which the assertion
      // reports.
      long skipCount = permStream.skip(valueOffset);
      CrystalAssert.ASSERT(skipCount == valueOffset, "The number of bytes skipped != headerBlockSize.");

      // Appending at the current length keeps the copied data starting at the spill start that
      // readPermanent recorded just before this call.
      permStorage.seek(permStorage.length());
      DataPump.pump(DataPump.createSource(permStream), DataPump.createSink(permStorage));
    }
    finally {
      if (permStream != null) {
        permStream.close();
      }
    }
  }

  /**
   * Serializes the value with its own type into a vrowLen-byte buffer, then spills that buffer's
   * byte array as one block.
   */
  static SpilledFieldInfo spillValue( SavedRecordContext sortContext, CrystalValue value, int vrowLen )
      throws SavedDataException
  {
    IDataBuffer spilledBuffer = DataBuffer.createBuffer(vrowLen);
    try {
      value.store(value.getValueType(), new ExtendedDataOutputStream(RandomAccessStorages.asOutputStream(spilledBuffer)));
    }
    catch (IOException e) {
      throw new SavedDataException("JRC00003584", null, SavedDataResources.getFactory(), "FailedToSpillValue", e);
    }
    return spillBytes(sortContext, spilledBuffer.getByteArray());
  }

  static SpilledFieldInfo spillBytes( SavedRecordContext sortContext, byte[] bytes )
      throws SavedDataException
  {
    return sortContext.spill(bytes);
  }

  IDataBuffer readTemporary( long spillOffset, int valueOffset, int valueLength )
      throws SavedDataException
  {
    IDataBuffer idb = DataBuffer.createBuffer(valueLength);
    try {
      FileBackedBatch saveCtx = getSpillBatch().getFileBatch();
      RandomAccessStorage ixStorage = saveCtx.openStorage(saveCtx.getTempStorage());
      // Unlike readPermanent, the stored data here still holds the leading valueOffset bytes. So
      // the seek adds it: spill start 1000, spillOffset 40 and valueOffset 8 read from position
      // 1048.
      ixStorage.seek(getSpillBatch().isVariableSized() + spillOffset + valueOffset);
      RandomAccessStorages.readFully(ixStorage, idb.getByteArray());
    }
    catch (IOException e) {
      LOG.error("Failed to retrieve spilled fields from temporary storage.");

      throw new SavedDataException("JRC00002067", "", SavedDataResources.getFactory(), "FailedToReadSpilledValue", e);
    }
    return idb;
  }

  static
  {
    LOG = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");
  }
}
