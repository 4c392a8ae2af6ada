package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * Holds an export tag.
 *
 */
public class ExportTag {
   public static final int TAG_LENGTH = 8;
   private byte[] tag;
   private int flags;
   private byte[] data;

   /**
    * Creates an export tag.
    *
    * @param tagBytes  tag bytes.
    * @param i         flags for matching tag.
    * @param dataBytes data for this tag.
    */
   public ExportTag(byte[] tagBytes, int i, byte[] dataBytes) {
      // Both arrays are copied, so later changes to the caller's arrays do not reach this tag.
      tag = new byte[tagBytes.length];
      System.arraycopy(tagBytes, 0, tag, 0, tagBytes.length);
      flags = i;
      data = new byte[dataBytes.length];
      System.arraycopy(dataBytes, 0, data, 0, dataBytes.length);
   }

   /**
    * Creates an empty export tag (for loading).
    */
   private ExportTag() {
      tag = null;
      flags = -1;
      data = null;
   }

   /**
    * Sets the data for this tag. The data can optionally be zero terminated.
    *
    * @param bytes    data.
    */
   public void setData(byte[] bytes) {
      // A null or empty array is stored as null, and getData then returns an empty array.
      if (null == bytes || 0 == bytes.length) {
         data = null;
      } else {
         data = new byte[bytes.length];
         System.arraycopy(bytes, 0, data, 0, bytes.length);
      }
   }

   /**
    * Retrieves the data for this tag.
    *
    * @return data.
    */
   public byte[] getData() {
      if (null == data) {
         return new byte[0];
      }
      byte[] bytes = new byte[data.length];
      System.arraycopy(data, 0, bytes, 0, data.length);
      return bytes;
   }

   /**
    * Determines the length of the bytes up to their zero terminator.
    */
   private int findTerminator(byte[] bytes) {
      // A zero first byte counts as an empty value, the same as null or an empty array.
      if (null == bytes || 0 == bytes.length || 0 == bytes[0]) {
         return 0;
      }
      for (int i = 0; i < bytes.length; i++) {
         if (0 == bytes[i]) {
            return i;
         }
      }
      return bytes.length;
   }

   /**
    * Compares 2 tags.
    *
    * @param first     first tag to match.
    * @param second    second tag to match.
    * @return 0 if the tags are identical, negative if first is less (lexicographically) than second or positive
    * otherwise.
    */
   private int compareTags(byte[] first, byte[] second) {
      // Only the shorter length is scanned; a zero byte in both at the same place ends the
      // comparison as equal, so bytes after the terminator are ignored.
      int i = first.length <= second.length ? first.length : second.length;
      for (int index = 0; index < i; index++) {
         if (first[index] < second[index]) {
            return -1;
         }
         if (first[index] > second[index]) {
            return 1;
         }
         if (first[index] == 0 && second[index] == 0) {
            return 0;
         }
      }
      // When one array is a prefix of the other and no shared terminator came first, the shorter
      // one sorts first.
      if (first.length < second.length) {
         return -1;
      }
      if (first.length > second.length) {
         return 1;
      }
      return 0;
   }

   /**
    * Decodes the specified tag.
    *
    * @param bytes    tag to decode.  The tag must be zero terminated.
    * @return a decoded tag.
    */
   static String decodeTag(byte[] bytes) {
      // The assertion is followed by a length test as well, so with assertions disabled a wrong
      // length still returns null.
      CrystalAssert.check(bytes.length == 8);
      if (bytes.length != 8) {
         return null;
      }
      StringBuffer stringbuffer = new StringBuffer();


      for (int i = 0; i < bytes.length; i++) {
         if (bytes[i] == 0) {
            return stringbuffer.toString();
         }
         stringbuffer.append((char) bytes[i]);
      }
      // The assertion is only reached when all 8 bytes are non-zero, which means the tag has no
      // terminator.
      CrystalAssert.check(false, new StringBuffer()
            .append("Invalid export tag: ").append(stringbuffer.toString())
            .toString());
      return null;
   }

   /**
    * Checks that a tag matches.
    *
    * @param bytes     tag to check.  The tag must be zero terminated.
    * @param i         flags to be matched.
    * @return true if the tag matches, otherwise false.
    */
   public boolean matches(byte[] bytes, int i) {
      // Index 7 is read without checking the length, so the argument must have at least 8 bytes
      // and its last tag byte must be zero.
      if (bytes[7] != 0) {
         return false;
      }
      if (0 == compareTags(bytes, tag) && i == flags) {
         return true;
      }
      return false;
   }

   /**
    * Loads an export tag.
    *
    * @param binaryreader   reader to use to load the export tag.
    * @return loaded tag, or null if it could not be loaded or has no data.
    */
   public static ExportTag load(ITslvInputRecordArchive binaryreader) {
      ExportTag exporttag = null;
      boolean loaded = false;
      try {
         exporttag = new ExportTag();
         loaded = exporttag.readFields(binaryreader);
         // A tag that loads without data counts as absent, so callers receive null and never an
         // empty tag.
         if ((exporttag.data == null) || (exporttag.data.length == 0)) {
            exporttag = null;
         }
      } catch (ArchiveException serializationexception) {
         exporttag = null;
      }
      // If readFields caught a read error it returns false, and the tag is dropped even though no
      // exception reached this method.
      if (!loaded) {
         exporttag = null;
      }
      return exporttag;
   }

   /**
    * Reads the tag fields.
    *
    * @param binaryreader    reader to use to read the fields.
    * @return true if the load was a success otherwise false.
    * @exception ArchiveException     a recoverable persistence exception.
    */
   private boolean readFields(ITslvInputRecordArchive binaryreader)
         throws ArchiveException {
      CrystalAssert.check(true, "Unexpected definition of export tag length: 8");
      boolean loaded = true;
      // The reader record is opened with a different last argument (375) than the writer uses (4);
      // the two values must not be made to match blindly.
      binaryreader.loadRecord(374, 1792, 375);


      try {
         int tagLength = binaryreader.loadInt32();
         CrystalAssert.check(tagLength == 8, new StringBuffer()
               .append("Loaded unexpected export tag length of ").append(tagLength)
               .toString());
         tag = binaryreader.loadBlock(tagLength);
         flags = binaryreader.loadInt32();
         int dataLength = binaryreader.loadInt32();
         data = binaryreader.loadBlock(dataLength);
         // One trailing zero terminator is removed, which mirrors write, where the data is cut at
         // its first zero.
         if (dataLength > 0 && data[data.length - 1] == 0) {
            byte[] bytes = new byte[data.length - 1];
            System.arraycopy(data, 0, bytes, 0, data.length - 1);
            data = bytes;
         }
      } catch (ArchiveException serializationexception) {
         loaded = false;
      }
      // The record is closed even after a failed read, which keeps the reader positioned at the
      // end of the record.
      binaryreader.skipRestOfRecord();


      return loaded;
   }

   /**
    * Writes an export tag.
    *
    * @param binarywriter   writer to use to write the contents.
    * @exception ArchiveException     a recoverable persistence exception.
    */
   public void write(ITslvOutputRecordArchive binarywriter) throws ArchiveException {
      CrystalAssert.check(true, "Unexpected definition of export tag length: 8");
      CrystalAssert.check(tag.length == 8, new StringBuffer()
            .append("Export tag length of ").append(tag.length)
            .append(" doesn't match definition of ").append(8).toString());
      // Data that starts with a zero byte is written as empty, matching findTerminator.
      boolean noData = data == null || 0 == data.length || 0 == data[0];
      binarywriter.startRecord(374, 1792, 4);
      binarywriter.storeInt32(tag.length);
      binarywriter.storeBlock(tag);
      binarywriter.storeInt32(flags);
      int dataLength = 0;
      byte[] bytes = null;
      if (noData) {
         bytes = new byte[0];
      } else {
         // Only the bytes before the first zero are written. For data {65, 66, 0, 67} the written
         // length is 2 and the bytes are {65, 66}.
         dataLength = findTerminator(data);
         bytes = data;
         if (dataLength < data.length) {
            bytes = new byte[dataLength];
            System.arraycopy(data, 0, bytes, 0, dataLength);
         }
      }
      binarywriter.storeInt32(dataLength);
      binarywriter.storeBlock(bytes);
      binarywriter.endRecord();
   }
}
