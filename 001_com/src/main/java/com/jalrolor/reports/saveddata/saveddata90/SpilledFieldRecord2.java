/*
 * Reads field values that a batch stored out of line, and passes new string or binary values to
 * the batch to store. readSpilledBytes picks the source by directoryEntry. With one, the batch's
 * encrypted, compressed stream is read from the directory, decrypted, inflated past a header and
 * appended to the batch's storage file while the batch is not yet marked spilled; each value is
 * then read at the recorded spill offset plus its own offset. Without one, values are read
 * straight from the storage file. readString cuts the bytes at a two-byte zero terminator before
 * decoding.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.RijndaelDecryptionInputStream;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

abstract class SpilledFieldRecord2 extends Record {
   private static final Logger logger = Logger.getLogger("com.jalrolor.reports.saveddata.saveddata90");
   /**
    * Names the stream opened in the directory, and appears in the error raised when a permanent
    * read fails.
    */
   private String streamName;
   /**
    * When null, readSpilledBytes reads from temporary storage and nothing is copied from a
    * directory.
    */
   private DirectoryEntry directoryEntry;

   public SpilledFieldRecord2(byte[] recordData, int recordNumber, AbstractBatch batch, String streamName, DirectoryEntry directoryEntry) {
      super(recordData, recordNumber, batch);
      this.streamName = streamName;
      this.directoryEntry = directoryEntry;
   }

   /**
    * Reuses this object for another record: the base state is reset and both spill sources are
    * replaced, so the previous stream name and directory do not carry over.
    */
   void reinitialize(byte[] recordData, int recordNumber, Batch batch, String streamName, DirectoryEntry directoryEntry) {
      super.reset(recordData, recordNumber, batch);
      this.streamName = streamName;
      this.directoryEntry = directoryEntry;
   }

   AbstractBatch getBatch2() {
      return (AbstractBatch)this.getBatch();
   }

   // Returns the even byte length up to a two-byte zero terminator.
   protected static int findRecordEnd(byte[] buffer, int start) throws SavedDataException {
      int evenSize = 0;
      int bytesSize = buffer.length;

      boolean foundEnd;
      // Only even offsets are tested, so a zero pair that straddles an odd boundary does not end
      // the record. Example: 41 00 42 00 00 00 stops at evenSize 4 and returns 4; a buffer with no
      // aligned zero pair, including an empty one, throws InvalidRecordFound.
      for(foundEnd = false; start + evenSize + 1 < bytesSize; evenSize += 2) {
         if (buffer[start + evenSize] == 0 && buffer[start + evenSize + 1] == 0) {
            foundEnd = true;
            break;
         }
      }

      if (!foundEnd) {
         throw new SavedDataException(SavedDataResources.getFactory(), "InvalidRecordFound");
      } else {
         return evenSize;
      }
   }

   String readString(int spillIndex, int spillOffset, int zipOffset, int byteSize, byte[] key, byte[] iv) throws SavedDataException {
      byte[] stringData = this.readSpilledBytes(spillIndex, spillOffset, zipOffset, byteSize, key, iv);
      // The decoder gets only the bytes before the terminator, so any bytes after it are ignored.
      int evenSize = findRecordEnd(stringData, 0);
      return this.getBatch().getStringEncoder().decode(stringData, 0, evenSize);
   }

   byte[] readSpilledBytes(int spillIndex, int spillOffset, int zipOffset, int byteSize, byte[] key, byte[] iv) throws SavedDataException {
      return this.directoryEntry != null ? this.readPermanentSpilled(spillIndex, spillOffset, zipOffset, byteSize, key, iv) : this.readTemporarySpilled(spillIndex, spillOffset, zipOffset, byteSize);
   }

   byte[] readPermanentSpilled(int spillIndex, int spillOffset, int zipOffset, int blobBytes, byte[] key, byte[] iv) throws SavedDataException {
      try {
         byte[] rawBytes = null;
         AbstractBatch batch = this.getBatch2();
         TempStorage storage = batch.getStorage();
         BufferedRandomAccessFile permanentRaf = storage.getFile(storage.getFileId());
         // the spilled stream is copied into the file once, on first access
         if (!batch.isSpilled()) {
            // The file position before the copy becomes the base that every later read adds its
            // own spillOffset to, so it has to be taken before copying moves the position.
            batch.setSpillOffset(permanentRaf.getPosition());
            this.copySpilledStream(spillIndex, batch.getSpillLength(), zipOffset, key, iv, permanentRaf);
         }

         rawBytes = new byte[blobBytes];
         long spillOffset2 = batch.getSpillOffset();
         CrystalAssert.assertTrue(spillOffset2 != Long.MAX_VALUE);
         // zipOffset is not added here because copySpilledStream already dropped that many
         // inflated bytes before writing to the file.
         permanentRaf.seek(spillOffset2 + (long)spillOffset);
         permanentRaf.readFully(rawBytes);
         return rawBytes;
      } catch (IOException e) {
         logger.error("Failed to retrieve spilled fields from permanent storage.");
         throw new SavedDataException(SavedDataResources.getFactory(), "SpilledStorageInvalid", this.streamName, e);
      }
   }

   /**
    * compressedOffset serves as the number of compressed bytes to read and as the size of the
    * write buffer; readPermanentSpilled passes the batch's spill length.
    */
   private void copySpilledStream(int spillIndex, int compressedOffset, int zipOffset, byte[] key, byte[] iv, BufferedRandomAccessFile destRaf) throws IOException {
      StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
      streamOptions.buffered = false;
      streamOptions.limits.enabled = false;
      InputStream zipStream = StreamBuilder.open(this.directoryEntry, this.streamName, spillIndex, streamOptions);

      try {
         byte[] compressedBytes = new byte[compressedOffset];

         int byteCount;
         // Reads until the full length is in memory or the stream reports nothing available; the
         // assertion below then catches a short read.
         for(byteCount = 0; byteCount < compressedOffset && zipStream.available() > 0; byteCount += zipStream.read(compressedBytes, byteCount, compressedOffset - byteCount)) {
         }

         CrystalAssert.assertTrue(byteCount == compressedOffset, "End of stream ended before expected.");
         // decrypt, then inflate
         zipStream.close();
         zipStream = new ByteArrayInputStream(compressedBytes);
         zipStream = new RijndaelDecryptionInputStream(zipStream, key, iv);
         zipStream = new InflaterInputStream(zipStream);
         // The first zipOffset inflated bytes are dropped, so the data written to the file starts
         // right after them.
         CrystalAssert.assertTrue(zipStream.skip((long)zipOffset) == (long)zipOffset, "The number of bytes skipped != headerBlockSize.");
         destRaf.seek(destRaf.getPosition());
         byte[] buffer = new byte[compressedOffset];

         while(zipStream.available() > 0) {
            int readLength = zipStream.read(buffer);
            if (readLength != -1) {
               destRaf.write(buffer, 0, readLength);
            }
         }
      } finally {
         zipStream.close();
      }

   }

   static SpilledFieldInfo spillString(AbstractBatch batch, StringValue value) throws SavedDataException {
      return spillBytes(batch, LEStringEncoder.encode(value.getString()));
   }

   static SpilledFieldInfo spillBinary(AbstractBatch batch, BinaryValue value) throws SavedDataException {
      return spillBytes(batch, value.toByteArray());
   }

   static SpilledFieldInfo spillBytes(AbstractBatch batch, byte[] rawBytes) throws SavedDataException {
      return batch.spill(rawBytes);
   }

   /**
    * zipOffset is added to the seek because this data is read as stored, without the skip done on
    * the permanent path. Example: spill offset 1000, spillOffset 40 and zipOffset 8 read blobBytes
    * starting at position 1048.
    */
   byte[] readTemporarySpilled(int spillIndex, int spillOffset, int zipOffset, int blobBytes) throws SavedDataException {
      byte[] rawBytes = null;

      try {
         rawBytes = new byte[blobBytes];
         TempStorage storage = this.getBatch2().getStorage();
         BufferedRandomAccessFile temporaryRaf = storage.getFile(storage.getFileId());
         temporaryRaf.seek(this.getBatch2().getSpillOffset() + (long)spillOffset + (long)zipOffset);
         temporaryRaf.readFully(rawBytes);
         return rawBytes;
      } catch (IOException e) {
         logger.error("Failed to retrieve spilled fields from temporary storage.");
         throw new SavedDataException(SavedDataResources.getFactory(), "FailedToReadSpilledValue", e);
      }
   }
}
