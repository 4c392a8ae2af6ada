package com.dranetor.reports.common.filemanagement;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ReportFileTslvOutputRecordArchive;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInputStream;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.encryption.RijndaelDecryptionInputStream;
import com.dranetor.reports.common.encryption.RijndaelEncryptionOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Provides helper methods for opening streams with various filters on top of a base DataInputStream, WriteStream
 * or RandomAccessFile.
 */
public class StreamBuilder
{
   /**
    * buildStreamName returns null for names longer than this.
    */
   private static final short MAX_NAME_LENGTH = 31;
   private static final int BUFFER_SIZE = 1024;

   /**
    * options.encryption must not be null here. Compression defaults to true, so plain data needs
    * compress set to false.
    */
   private static InputStream wrapInputStream(InputStream is, StreamOptions options)
   {
      // Decrypt before inflating. Writers compress first and then encrypt the compressed bytes, so
      // reading undoes the steps in reverse.
      if (options.encryption.legacyFlag)
      {
         is = new RijndaelDecryptionInputStream(is, options.encryption.defaultKey, options.encryption.salt);
      }

      if (options.compress)
      {
         is = new InflaterInputStream(is, new Inflater(), 8192)
         {
            public void close() throws IOException
            {
               super.close();
               inf.end();
            }
         };
      }
      // we also buffer the input 
      return new BufferedInputStream(is );
   }

   public static InputStream openDocumentStream(DirectoryEntry dir, String identifier, int offset, StreamOptions options)
      throws IOException
   {
      DocumentEntry document = (DocumentEntry) dir.getEntry(identifier);
      DocumentInputStream dis = new DocumentInputStream(document);

      // The document is skipped forward to the offset, and a short skip throws rather than
      // reading from the wrong place.
      long skipped = dis.skip(offset);

      if (skipped != offset)
      {
         throw new IOException("Failed to skip forward to desired offset.");
      }

      return wrapInputStream(dis, options);
   }

   public static InputStream openPmtStream(BDPPmtFileHolder dir, long offset, StreamOptions options)
      throws IOException
   {
      InputStream is = dir.openInputStream(offset);

      return wrapInputStream(is, options);
   }

   public static ExtendedDataInputStream openPmtDataStream(BDPPmtFileHolder dir, long offset, StreamOptions options)
      throws IOException
   {
      InputStream is = StreamBuilder.openPmtStream(dir, offset, options);
      return new ExtendedDataInputStream(is);
   }


   public static BufferedRandomAccessFile openDocumentFile(DirectoryEntry dir, String identifier, int offset,
      StreamOptions options, TemporaryFile temp)
      throws IOException
   {
      // open a stream of source data
      InputStream is = StreamBuilder.openDocumentStream(dir, identifier, offset, options);

      // allocate and open a temporary data storage
      BufferedRandomAccessFile tempFile = temp.getRandomAccessFile();

      // copy the uncompressed data after the offset into the temporary file, up to the end of the
      // stream
      int size;
      try
      {
         size = (int) DataPump.pump(DataPump.createSource(is), DataPump.createSink(tempFile));
      }
      finally
      {
         is.close();
      }

      // ensure that the right number of bytes are copied
      CrystalAssert.ASSERT(size == (int) tempFile.getFilePointer(), "number of bytes written not equal to number of bytes read");
      // Rewinds so the caller reads the copy from its first byte.
      tempFile.seek(0);

      return tempFile;
   }

   public static LEBufferedRandomAccessFile openDocumentLEFile(DirectoryEntry dir, String identifier, int offset,
      StreamOptions options, TemporaryFile temp)
      throws IOException
   {
      BufferedRandomAccessFile file = StreamBuilder.openDocumentFile(dir, identifier, offset, options, temp);

      return new LEBufferedRandomAccessFile(file);
   }

   public static ITslvInputRecordArchive openEncryptedRecordArchive(DirectoryEntry report, String identifier, int id, EncryptionInfo encryption)
      throws IOException, ArchiveException, SaveLoadException
   {
      DocumentEntry document = (DocumentEntry) report.getEntry(identifier);
      DocumentInputStream dis = new DocumentInputStream(document);
      StreamOptions options = new StreamOptions();

      options.encryption = encryption;

      // options.compress keeps its default of true, so the stream header is read and decides the
      // decryption.
      return readRecordArchive(dis, id, 1792, options);
   }

   public static ITslvInputRecordArchive readRecordArchive(InputStream is, int id, int informationId, StreamOptions options)
      throws ArchiveException, SaveLoadException
   {
      // Null options means the archive is treated as compressed.
      boolean compress = options == null ? true : options.compress;
      EncryptionInfo encryption = new EncryptionInfo();

      // The stream header is read only for compressed archives; otherwise encryption keeps a fresh
      // EncryptionInfo's settings.
      if (compress)
      {
         // is must be buffered for this to work!
         if (!(is instanceof BufferedInputStream))
         {
            is = new BufferedInputStream(is);
         }

         // The header reader and the later archive take bytes from the same stream, header first.
         TslvInputRecordArchive header = new TslvInputRecordArchive(is, id);

         encryption = header.loadStreamHeader(informationId);
         if (options != null
            && options.encryption != null)
         {
            // Hands the keys found in the header back to the caller through options.
            options.encryption.copyFrom(encryption);
         }
      }

      if (encryption.legacyFlag)
      {
         is = new RijndaelDecryptionInputStream(is, encryption.defaultKey, encryption.salt);
      }

      if (compress)
      {
         is = new InflaterInputStream(is);
      }

      BufferedInputStream bis = new BufferedInputStream(is);
      TslvInputRecordArchive archive = new TslvInputRecordArchive(bis, id);

      return archive;
   }

   public static ITslvInputRecordArchive openCompressedRecordArchive(DirectoryEntry report, String pathComponent, int id, boolean compress)
      throws IOException, ArchiveException, SaveLoadException
   {
      DocumentEntry document = (DocumentEntry) report.getEntry(pathComponent);
      DocumentInputStream dis = new DocumentInputStream(document);
      StreamOptions options = new StreamOptions();

      options.compress = compress;
      // With encryption null, keys read from the header are not copied back to the caller.
      options.encryption = null;

      return readRecordArchive(dis, id, 1792, options);
   }

   public static ITslvOutputRecordArchive createEncryptedRecordArchive(DirectoryEntry report, String identifier, int id, EncryptionInfo encryption)
      throws IOException, ArchiveException
   {
      return createRecordArchive(report, identifier, id, encryption, true);
   }

   public static ITslvOutputRecordArchive createRecordArchive(DirectoryEntry report, String identifier, int id, EncryptionInfo encryption, boolean encrypt)
      throws IOException, ArchiveException
   {
      ReportFileTslvOutputRecordArchive archive = null;
      if (encrypt)
      {
         // Without encryption, the archive is built on an in-memory RandomAccessMemoryFile.
         archive = new ReportFileTslvOutputRecordArchive(id, report, identifier);
      }
      else
      {
         archive = new ReportFileTslvOutputRecordArchive(id, report, identifier, new RandomAccessMemoryFile());
      }

      EncryptionInfo e = archive.storeStreamHeader();

      // propagate the encryption keys back out if caller wants them
      if (e != null)
      {
         // If the header returns keys, the caller's encryption must be non-null or this throws
         // NullPointerException.
         encryption.copyFrom(e);
      }

      return archive;
   }

   public static ITslvOutputRecordArchive createCompressedRecordArchive(DirectoryEntry report, String identifier, int id, boolean compress, boolean encrypt)
      throws IOException
   {
      StreamOptions options = new StreamOptions();

      options.compress = compress;
      ReportFileTslvOutputRecordArchive rep = null;
      rep = new ReportFileTslvOutputRecordArchive(id, report, identifier, options);
      rep.setUseSimpleEncryption(encrypt);

      return rep;
   }

   public static ITslvOutputRecordArchive createStorageRecordArchive(RandomAccessStorage ras, int id, EncryptionInfo encryption)
      throws ArchiveException
   {
      RandomAccessStorageSeekableDataOutput so = new RandomAccessStorageSeekableDataOutput(ras);
      TslvOutputRecordArchive archive = new TslvOutputRecordArchive(so, id);

      EncryptionInfo e = archive.storeStreamHeader();

      // Unlike createRecordArchive, a null encryption is allowed here.
      if (encryption != null)
      {
         // propagate the encryption keys back out if caller wants them
         encryption.copyFrom(e);
      }

      return archive;
   }

   /**
    * Copy a PMT stream from a directory into a physical file, setting the new location in the record information.
    *
    * @param identifier - describes the source stream
    * @param dir - directory holding the source stream
    * @param record - receives the position of the copied data
    * @param output - file to receive stream
    */
   public static long copyPmtStream(PmtStreamInfo identifier, DirectoryEntry dir, PmtStreamInfo record,
                                 RandomAccessPhysicalFile output)
                              throws FileNotFoundException, IOException
   {
      // The source's index is the start offset and its flags value is the number of bytes copied.
      long filePosition = copyDocumentToFile(identifier.formatWithPrefix(), identifier.getIndex(),
         identifier.getFlags(), dir, output);

      // The file position is narrowed to int, so it must stay below 2^31.
      record.setIndex((int) filePosition);

      return filePosition;
   }

   public static long copyDocumentToFile(String identifier, int offset, int length, DirectoryEntry dir,
                                 RandomAccessPhysicalFile output )
                              throws FileNotFoundException, IOException
   {
      DocumentEntry document = (DocumentEntry) dir.getEntry(identifier);

      InputStream is = new DocumentInputStream(document);
      try
      {
      long skipped = is.skip(offset);

      if (skipped != offset)
      {
         throw new IOException("Failed to skip forward to desired offset.");
      }

      // Where the copy begins in output; this value is returned.
      long pos = output.getFilePointer();

      DataPump.pump(is, output, length);

      // Compares how far the file pointer moved with length, so a copy that ended early throws.
      if (length != (int) (output.getFilePointer() - pos))
      {
         throw new IOException("number of bytes written not equal to number of bytes read");
      }

      return pos;
      }
      finally
      {
         is.close();
      }
   }

   /**
    * Writes a chunk of bytes to the output.
    */
   public static int writeBytesToFile(byte[] b, StreamOptions options, RandomAccessPhysicalFile output)
      throws IOException
   {
      long start = output.getFilePointer();

      // The stream shares the file's descriptor, so bytes land at the current file pointer and the
      // pointer difference below counts them.
      OutputStream writeTo = output.openOutputStream();
      if (options.encryption.legacyFlag)
      {
         writeTo = new RijndaelEncryptionOutputStream(writeTo, options.encryption.defaultKey, options.encryption.salt);
      }

      Deflater cmp = null;
      DeflaterOutputStream cmpStream = null;

      // The deflater wraps the encryption stream, so data is compressed first and then encrypted,
      // the order wrapInputStream undoes.
      if (options.compress)
      {
         cmp = new Deflater();
         cmpStream = new DeflaterOutputStream(writeTo, cmp);
         writeTo = cmpStream;
      }

      try
      {
         //write to the output stream.
         writeTo.write(b);
      }
      finally
      {
         try
         {
            if (cmpStream != null)
            {
               // finish writes the remaining compressed data and trailer; without it the stored
               // stream would be cut short.
               cmpStream.finish();
            }

            writeTo.flush(); // not closing as close also closes file
         }
         finally
         {
            // Runs even if finish or flush throws, so the Deflater's native memory is always
            // released.
            if (cmp != null)
            {
               //destroys native memory not GC'd from Deflater, note that whe
               //cmpStream.close() is called underlying Deflater is closed so
               //end() should not be called on same instance.
               cmp.end();
            }
         }
      }

      long end = output.getFilePointer();

      // Counts stored bytes after compression and encryption, not the length of b, narrowed to
      // int.
      return (int) (end - start);
   }

   public static long writeTempStream(TempOutputStream source, StreamOptions options, RandomAccessStorage output)
      throws IOException
   {
      long start = output.getFilePointer();



      // This buffer must be flushed before the end position is read, or buffered bytes would be
      // missing from the count.
      OutputStream writeTo = new BufferedOutputStream(RandomAccessStorages.asOutputStream(output));
      if (options.encryption.legacyFlag)
      {
         writeTo = new RijndaelEncryptionOutputStream(writeTo, options.encryption.defaultKey, options.encryption.salt);
      }

      Deflater cmp = null;
      DeflaterOutputStream cmpStream = null;
      if (options.compress)
      {
         cmp = new Deflater();
         cmpStream = new DeflaterOutputStream(writeTo, cmp);
         writeTo = cmpStream;
      }

      try
      {
         // The result counts stored bytes, which differs from the source size when compressing or
         // encrypting.
         source.writeTo(writeTo);
      }
      finally
      {
         try
         {
            if (cmpStream != null)
            {
               cmpStream.finish();
            }

            writeTo.flush(); // not closing as close also closes file
         }
         finally
         {
            if (cmp != null)
            {
               //destroys native memory not GC'd from Deflater, note that whe
               //cmpStream.close() is called underlying Deflater is closed so
               //end() should not be called on same instance.
               cmp.end();
            }
         }
      }

      long end = output.getFilePointer();

      return end - start;
   }

   public static int copyStorageRange(RandomAccessStorage input, long offset, long length, StreamOptions options,
                                      RandomAccessStorage output)
                              throws IOException
   {
      // Input is read from offset, while output receives bytes at its own current pointer.
      input.seek(offset);

      long start = output.getFilePointer();

      OutputStream writeTo = new BufferedOutputStream(RandomAccessStorages.asOutputStream(output));
      if (options.encryption.legacyFlag)
      {
         writeTo = new RijndaelEncryptionOutputStream(writeTo, options.encryption.defaultKey, options.encryption.salt);
      }

      Deflater cmp = null;
      DeflaterOutputStream cmpStream = null;

      if (options.compress)
      {
         cmp = new Deflater();
         cmpStream = new DeflaterOutputStream(writeTo, cmp);
         writeTo = cmpStream;
      }

      try
      {
         // length counts raw input bytes; the returned value counts stored bytes after compression
         // and encryption.
         DataPump.pump(DataPump.createSource(input), DataPump.createSink(writeTo), length);
      }
      finally
      {
         try
         {
            if (cmpStream != null)
            {
               cmpStream.finish();
            }

            writeTo.flush(); // not closing as close also closes file
         }
         finally
         {
            if (cmp != null)
            {
               //destroys native memory not GC'd from Deflater, note that whe
               //cmpStream.close() is called underlying Deflater is closed so
               //end() should not be called on same instance.
               cmp.end();
            }
         }
      }

      long end = output.getFilePointer();

      return (int) (end - start);
   }

   public static DocumentEntry addDocument(DirectoryEntry dir, String filename, InputStream source)
      throws IOException
   {
      return dir.createDocument(filename, source);
   }

   public static DocumentEntry addDocumentFromOutput(DirectoryEntry dir, String filename, SeekableDataOutput source)
      throws IOException
   {
      // The document holds whatever openInputStream yields: for RandomAccessMemoryFile every
      // byte written, for RandomAccessPhysicalFile the file from offset 0.
      return dir.createDocument(filename, source.openInputStream());
   }

   /**
    * Build a unique PMT stream name with length embedded into it.
    *
    * @param length        length of an object that will be written into a spot of the stream.
    * @param prefixNoSuffix     prefix of the stream.
    * @return new stream name, or null if the length is negative or the name is too long.
    */
   public static String buildStreamName(long length, String prefixNoSuffix)
   {
      // For example, length 1234 with a null prefix gives "Binary Data 1234l", 17 characters, the
      // same form PmtStreamInfo.formatWithPrefix builds.
      if (length < 0)
      {
         return null;
      }

      String prefix = prefixNoSuffix;
      if (prefix == null)
      {
         prefix = "Binary Data";
      }

      String lenStr = Long.toString(length);
      String name = prefix + ' ' + lenStr + 'l';

      // With the default prefix, 13 characters are fixed, so a length of more than 18 digits makes
      // the name too long.
      if (name.length() > MAX_NAME_LENGTH)
      {
         return null;
      }

      return name;
   }



   /**
    * Determine whether a document exists in a directory.
    *
    * @param dir -  directory to search for document.
    * @param docName -  name of document to look for.
    * @return true if document exists.
    */
   public static boolean hasDocument(DirectoryEntry dir, String docName )
   {
      if (dir == null || docName == null)
      {
         return false;
      }

      boolean result = true;

      // A FileNotFoundException from the lookup means the document is absent.
      try
      {
         dir.getEntry(docName);
      }
      catch (FileNotFoundException exc)
      {
         result = false;
      }

      return result;
   }

   /**
    * Determine whether the PMT stream with the given prefix and length exists in the dir.
    *
    * @param dir -  directory holding the document.
    * @param length - length of document.
    * @param prefix - prefix of the document.
    * @return true if the stream exists.
    * @throws IOException
    */
   public static boolean hasPmtDocument(DirectoryEntry dir, long length, String prefix) throws IOException
   {
      // A negative length or an over-long name returns false without touching dir.
      String streamName = buildStreamName(length, prefix);

      if (streamName == null)
      {
         return false;
      }

      return hasDocument(dir, streamName);
   }

   /**
    * Delete the named entry from the dir.
    *
    * @param dir -  directory holding the document.
    * @param docName - name of document.
    * @return true if the entry was deleted.
    * @throws IOException
    */
   public static boolean removeStream(DirectoryEntry dir, String docName)
      throws IOException
   {
      if (dir == null)
      {
         return false;
      }

      // The found entry is deleted. A name missing from dir fails in getEntry rather than
      // returning false.
      Entry found = dir.getEntry(docName);

      return removeStorage(found);
   }

   /**
    * Delete this entry, and for a directory all of its children first.
    *
    * @param entry - entry to delete.
    * @return true if everything was deleted.
    * @throws IOException
    */
   public static boolean  removeStorage(Entry entry)
      throws IOException

   {
      boolean isIntact = true;

      // Entries that are neither documents nor directories are left in place and count as deleted.
      if (entry.isDocumentEntry())
      {
         isIntact = ((DocumentEntry)entry).delete();
      }
      else if (entry.isDirectoryEntry())
      {
         DirectoryEntry dir = (DirectoryEntry) entry;

         if (!dir.isEmpty())
         {
            // collect the child names first, then delete the children one by one
            ArrayList entryNames = new ArrayList();
            // Names are gathered before any deletion, so the iterator never walks entries that are
            // being removed.
            Iterator children = dir.getEntries();

            while (children.hasNext())
            {
               Entry child = (Entry) children.next();
               entryNames.add(child.getName());
            }

            Iterator<String> childIt = entryNames.iterator();

            // Stops at the first child that fails to delete, leaving the remaining children in
            // place.
            while (childIt.hasNext() && isIntact)
            {
               String childName = childIt.next();
               Entry child = dir.getEntry(childName);

               isIntact = removeStorage(child);
            }

         }

         if (isIntact)
         {
            // The directory itself is deleted only once every child is gone.
            isIntact = dir.delete();
         }
      }

      return isIntact;
   }

   public static class StreamOptions
   {
      /**
       * Defaults to compressed, with a fresh EncryptionInfo that the stream methods read without a
       * null check.
       */
      public boolean compress = true;
      public EncryptionInfo encryption = new EncryptionInfo();
   }
}
