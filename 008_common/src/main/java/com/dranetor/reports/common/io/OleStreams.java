/*
 * Reads, copies, writes and deletes streams inside a POIFS compound document directory. On the
 * read side, openStream finds a document entry and positions it at an offset. It then stacks
 * optional legacy decryption, optional inflation and buffering, in that order, and openReader and
 * loadLittleEndian build on that chain. readRecord first reads encryption settings from a
 * compressed record's header, then wraps the rest of the same stream in the same way for
 * RecordReader2. The write paths stack the layers the other way round, deflating before
 * encrypting, while hasEntryWithIndex, hasEntry2 and deleteRecursively remove entry trees.
 */
package com.dranetor.reports.common.io;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Entry;
import com.dranetor.jakarta.rpoifs.RandomAccessPOIFSDocument;
import com.dranetor.reports.common.CommonException;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;
import com.dranetor.reports.common.io2.TempRecordFile;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Holds only static members and no shared state, so each call builds and owns its own stream
 * chain.
 */
public class OleStreams
{
    /**
     * Longest name buildEntryName will return; a longer generated name makes it return null.
     */
    private static final short MAX_NAME_LENGTH = 31;

    /**
     * Chunk size for loadLittleEndian's copy buffer and for readRecord's inflater buffer;
     * copyDocument and writeStreamRange use their own 4096-byte buffers.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Defaults: compressed, with a freshly constructed EncryptionInfo. Callers overwrite the
     * fields they need.
     */
    public static class StreamOptions
    {
        /**
         * When true, the read paths wrap the stream in an InflaterInputStream and the write paths
         * wrap it in a DeflaterOutputStream.
         */
        public boolean compressed = true;
        /**
         * openStream, writeStreamData and writeStreamRange read legacyFlag, defaultKey and salt
         * from this without a null check, so it must be non-null for them; readRecord tolerates
         * null.
         */
        public com.dranetor.reports.common.encryption.EncryptionInfo encryption = new com.dranetor.reports.common.encryption.EncryptionInfo();
    }

    public static InputStream openStream (DirectoryEntry dir, String name, int offset,
                                          StreamOptions options) throws IOException
    {
        DocumentEntry streamEntry = (DocumentEntry)dir.getEntry(name);
        InputStream inStream = new DocumentInputStream(streamEntry);

        // The cast through Object is needed because the declared type of document is a class
        // unrelated to RandomAccessPOIFSDocument, and Java rejects a direct instanceof or cast
        // between such types.
        com.dranetor.jakarta.poi.poifs.filesystem.POIFSDocument document = ((DocumentNode)streamEntry).getDocument();
        if (((Object) document) instanceof RandomAccessPOIFSDocument)
        {
            RandomAccessPOIFSDocument randomDocument = (RandomAccessPOIFSDocument)(Object)document;
            randomDocument.setStreamOffset(offset);
        }
        else
        {
            // skip may move fewer bytes than asked; any short skip throws, so reading never starts
            // at the wrong position.
            if (inStream.skip(offset) != offset)
            {
                throw new IOException("Failed to skip forward to desired offset.");
            }
        }

        // Decryption sits directly on the raw entry bytes and below inflation, so bytes are
        // decrypted first and then decompressed.
        if (options.encryption.legacyFlag)
        {
            inStream = new com.dranetor.reports.common.encryption.DecryptingInputStream(inStream,
                                                                               options.encryption.defaultKey,
                                                                               options.encryption.salt);
        }

        if (options.compressed)
        {
            // The anonymous subclass ends the Inflater created here when the stream closes.
            // InflaterInputStream.close only ends an inflater it made itself, so without this
            // override the native inflater memory would stay held until garbage collection.
            inStream = new InflaterInputStream(inStream, new java.util.zip.Inflater(), 2048)
            {
                public void close () throws IOException
                {
                    super.close();
                    inf.end();
                }
            };
        }

        // Buffering is the outermost layer, so small reads by callers do not each go through
        // decryption and inflation.
        return new BufferedInputStream(inStream);
    }

    public static LittleEndianReader openReader (DirectoryEntry dir, String name, int offset,
                                                 StreamOptions options) throws IOException
    {
        InputStream inStream = openStream(dir, name, offset, options);
        return new LittleEndianReader(inStream);
    }

    public static LittleEndianStream loadLittleEndian (DirectoryEntry dir, String name, int offset,
                                                       StreamOptions options,
                                                       TemporaryFile temporaryFile) throws IOException
    {
        InputStream inStream = openStream(dir, name, offset, options);

        // The entry is looked up a second time to get its stored size; openStream does not return
        // it.
        int streamSize = ((DocumentEntry)dir.getEntry(name)).getSize();
        int bytesRemaining = streamSize;

        byte[] buffer = new byte[BUFFER_SIZE];
        // Bytes are appended at the store's current position. The assertion below compares against
        // that position, so the store must start at zero for the check to pass.
        BufferedRandomAccessFile tmpStream = temporaryFile.getStore();
        int bytesRead = 0;

        try
        {
            // Copies at most streamSize bytes, counted after decryption and inflation, in chunks
            // of up to BUFFER_SIZE. For example, 2500 remaining bytes are asked for as 1024, 1024
            // and then 452, though each read may return fewer.
            while (bytesRemaining > 0)
            {
                int bytesToRead = Math.min(bytesRemaining, buffer.length);

                bytesRead = inStream.read(buffer, 0, bytesToRead);
                // A negative count means the decoded stream ended before streamSize bytes were
                // copied; the loop stops and the remaining count stays above zero.
                if (bytesRead < 0)
                {
                    break;
                }

                tmpStream.writeBytes(buffer, 0, bytesRead);

                bytesRemaining -= bytesRead;
            }
        }
        finally
        {
            // Closing in finally runs even when a write fails, which also ends the inflater
            // through the close override in openStream.
            inStream.close();
        }

        // streamSize minus bytesRemaining is the number of bytes actually copied, even when the
        // loop stopped early.
        Assert.assertTrue((streamSize - bytesRemaining) == (int) tmpStream.getPosition(),
                          "number of bytes written not equal to number of bytes read");

        // Rewinds the store so the returned LittleEndianStream reads from the first copied byte.
        tmpStream.seekTo(0);
          
        LittleEndianStream ls = new LittleEndianStream(tmpStream);
        return ls;
    }

    public static ByteReader openRecord (DirectoryEntry dir, String name, int offset,
                                         com.dranetor.reports.common.encryption.EncryptionInfo encryption) throws IOException, ReaderException, CommonException
    {
        DocumentEntry streamEntry = (DocumentEntry)dir.getEntry(name);
        DocumentInputStream inStream = new DocumentInputStream(streamEntry);

        // Keeps the default compressed setting and swaps in the caller's EncryptionInfo, which
        // readRecord then fills from the record header.
        StreamOptions options = new StreamOptions();
        options.encryption = encryption;

        return readRecord(inStream, offset, 1792, options);
    }

    public static ByteReader readRecord (InputStream inStream, int offset, int expectedTags,
                                         StreamOptions options) throws IOException,
            ReaderException, CommonException
    {
        // A null options value means compressed, with no settings copied back to the caller.
        boolean compressed = (options == null) ? true : options.compressed;

        // For an uncompressed stream no header is read, so this freshly constructed EncryptionInfo
        // alone decides whether decryption is added below.
        com.dranetor.reports.common.encryption.EncryptionInfo encryptionSettings = new com.dranetor.reports.common.encryption.EncryptionInfo();

        if (compressed)
        {

            // The header reader and the decoding chain built afterwards read the same stream
            // object one after the other. The payload therefore starts right after the bytes the
            // header reader consumed.
            if (!(inStream instanceof BufferedInputStream))
            {
                inStream = new BufferedInputStream(inStream);
            }

            com.dranetor.reports.common.io2.RecordReader2 propagatorReader = new com.dranetor.reports.common.io2.RecordReader2(inStream,
                                                                              offset);

            encryptionSettings = propagatorReader.readEncryptionInfo(expectedTags);

            // Copies the settings found in the header into the caller's options, so the caller
            // sees them after this returns.
            if ((options != null) && (options.encryption != null))
            {
                options.encryption.copyFrom(encryptionSettings);
            }
        }

        InputStream newInStream = inStream;
        // Same layer order as openStream: decrypt the raw bytes, then inflate them.
        if (encryptionSettings.legacyFlag)
        {
            newInStream = new com.dranetor.reports.common.encryption.DecryptingInputStream(newInStream,
                                                                              encryptionSettings.defaultKey,
                                                                              encryptionSettings.salt);
        }

        if (compressed)
        {
            newInStream = new InflaterInputStream(newInStream,
                                                  new java.util.zip.Inflater(),
                                                  BUFFER_SIZE);
        }

        // The final RecordReader2 reads through buffering over the decoded chain, with the same
        // offset given to the header reader.
        BufferedInputStream bufIn = new BufferedInputStream(newInStream);
        return new com.dranetor.reports.common.io2.RecordReader2(bufIn, offset);
    }

    public static ByteReader openRecord (DirectoryEntry dir, String name, int offset,
                                         boolean compressed) throws IOException,
            ReaderException, CommonException
    {
        DocumentEntry streamEntry = (DocumentEntry)dir.getEntry(name);
        DocumentInputStream inStream = new DocumentInputStream(streamEntry);

        StreamOptions options = new StreamOptions();
        options.compressed = compressed;
        // A null encryption makes readRecord skip copying the header's settings back.
        options.encryption = null;

        return readRecord(inStream, offset, 1792, options);
    }

        public static ObjectWriter openDocument (DirectoryEntry dir, String name, int offset,
                                             com.dranetor.reports.common.encryption.EncryptionInfo encryption)
            throws IOException, ReaderException
    {
         // Delegates with isModified true, which selects the TempRecordFile constructor without an
         // explicit memory store.
         return openDocument(dir, name, offset, encryption,true);
    }


    public static ObjectWriter openDocument (DirectoryEntry dir, String name, int offset,
                                                   com.dranetor.reports.common.encryption.EncryptionInfo encryption,
                                             boolean isModified )
				throws IOException, ReaderException
		{
		    TempRecordFile writer;
		    // When isModified is false, the TempRecordFile is given a MemoryRandomAccessStream;
		    // otherwise the three-argument constructor is used.
		    if(isModified)
		    {
		        writer = new TempRecordFile (offset, dir, name);

		    } else
		    {
		        writer = new TempRecordFile(offset,dir,name,new MemoryRandomAccessStream());

		    }

			// Only a non-null result is copied into the caller's EncryptionInfo. When copying
			// happens, encryption must be non-null.
			EncryptionInfo newEnc = writer.startEncryptedOutput ();
			if(newEnc !=null)
			{
				encryption.copyFrom(newEnc);
			}

		    return writer;
		}


    public static ObjectWriter openDocument (DirectoryEntry dir, String name, int offset,
                                             boolean compressed,
                                             boolean writeVersion) throws IOException, ReaderException
    {
        StreamOptions options = new StreamOptions();
        options.compressed = compressed;

        // The options here carry only the compression flag; encryption keeps its freshly
        // constructed default.
        TempRecordFile writer = new TempRecordFile(offset, dir, name, options);
        writer.setWriteVersion(writeVersion);

        return writer;
    }

    public static long copyDocument (PmtKey pmtKey, DirectoryEntry source, PmtKey newPmtKey,
                                     SeekableFile os) throws FileNotFoundException, IOException
    {
        // Uses the key's full name as the entry name, its index as the source offset and its extra
        // value as the byte count. For example, index 512 and extra 100 copy 100 bytes starting at
        // byte 512.
        long destOffset = copyDocument(pmtKey.getFullName(),
                                               pmtKey.getIndex(),
                                               pmtKey.getExtra(),
                                               source,
                                               os);

        // Records where the copy starts in the destination. The long is narrowed to int, so
        // positions above Integer.MAX_VALUE would wrap.
        newPmtKey.setIndex((int)destOffset);

        return destOffset;
    }

    public static long copyDocument (String name, int index, int size, DirectoryEntry source,
                                     SeekableFile os) throws FileNotFoundException, IOException
    {
        DocumentEntry streamEntry = (DocumentEntry)source.getEntry(name);
        InputStream in = new DocumentInputStream(streamEntry);


        com.dranetor.jakarta.poi.poifs.filesystem.POIFSDocument document = ((DocumentNode)streamEntry).getDocument();
        // Positions the source exactly as openStream does, but without any decryption or
        // inflation: the bytes are copied as stored.
        if (((Object) document) instanceof RandomAccessPOIFSDocument)
        {
            RandomAccessPOIFSDocument randomDocument = (RandomAccessPOIFSDocument)(Object)document;
            randomDocument.setStreamOffset(index);
        }
        else
        {
            if (in.skip(index) != index)
            {
                throw new IOException("Failed to skip forward to desired offset.");
            }
        }

         // Taken before any write and returned, so callers learn where the copied block starts in
         // os.
         long writePos = os.getFilePointer();

        byte[] buffer = new byte[4096];
        int bytesRemaining = size;
        int buffSize;
        int bytesRead = 0;

        while (bytesRemaining > 0)
        {
            buffSize = Math.min(bytesRemaining, buffer.length);

            bytesRead = in.read(buffer, 0, buffSize);

            // Reads may return fewer bytes than asked. The assertion requires a count from zero up
            // to the chunk size, so an end of stream before size bytes fails here.
            Assert.assertTrue((bytesRead >= 0) && (bytesRead <= buffSize));

            os.write(buffer, 0, bytesRead);

            bytesRemaining -= bytesRead;
        }

         // Compares the file pointer's advance with the requested size; any mismatch throws
         // instead of returning a position for a partial copy.
         if (size != (int)(os.getFilePointer() - writePos))
        {
            throw new IOException("number of bytes written not equal to number of bytes read");
        }


        return writePos;
    }




    public static int writeStreamData (byte[] bytes, StreamOptions options,
                                       SeekableFile os) throws IOException
    {
        // The return value is the file-pointer advance, which counts stored bytes after
        // compression and encryption, not the length of the bytes array.
        long startPos = os.getFilePointer();

        OutputStream out = os.openOutputStream();

        // Encryption wraps the raw output first and deflation goes on top, so data is compressed
        // and then encrypted. This is the reverse of openStream's read order.
        if (options.encryption.legacyFlag)
        {
            out = new com.dranetor.reports.common.encryption.EncryptingOutputStream(out, options.encryption.defaultKey,
                                                                       options.encryption.salt);
        }

        DeflaterOutputStream zout = null;
        if (options.compressed)
        {
            zout = new DeflaterOutputStream(out);
            out = zout;
        }

        out.write(bytes);

        if (zout != null)
        {
            // finish writes the remaining compressed data without closing the stream from
            // os.openOutputStream.
            zout.finish();
        }
        // Flushes through every layer so the file pointer read next reflects all written bytes.
        out.flush();

        long endPos = os.getFilePointer();
        return (int)(endPos - startPos);
    }

    public static int writeStreamRange (TemporaryFile store, long offset, long length,
                                        StreamOptions options,
                                        SeekableFile os) throws IOException
    {
        // Delegates using the temporary file's backing store.
        return writeStreamRange(store.getStore(), offset, length, options, os);
    }




    /**
     * Returns the number of bytes written to os.
     */
    public static int writeStreamRange (BufferedRandomAccessFile store, long offset, long length,
                                        StreamOptions options,
                                        SeekableFile os) throws IOException
    {
        // Leaves the store positioned at offset plus length afterwards, since the loop reads
        // sequentially from here.
        store.seekTo(offset);

        long startPos = os.getFilePointer();

        OutputStream out = os.openOutputStream();

        if (options.encryption.legacyFlag)
        {
            out = new com.dranetor.reports.common.encryption.EncryptingOutputStream(out, options.encryption.defaultKey,
                                                                       options.encryption.salt);
        }

        DeflaterOutputStream zout = null;
        // Same layer order as writeStreamData: deflate, then encrypt, then the raw output.
        if (options.compressed)
        {
            zout = new DeflaterOutputStream(out);
            out = zout;
        }

        byte[] buffer = new byte[4096];
        long bytesRemaining = length;
        int buffSize;
        int bytesRead = 0;

        // Copies length bytes in chunks of up to 4096. For example, length 10000 is read and
        // written as 4096, 4096 and 1808.
        while (bytesRemaining > 0)
        {
            buffSize = (int)((bytesRemaining > buffer.length) ? buffer.length : bytesRemaining);

            store.readBytes(buffer, 0, buffSize);
            out.write(buffer, 0, buffSize);

            bytesRemaining -= buffSize;
        }

        if (zout != null)
        {
            zout.finish();
        }
        out.flush();

        long endPos = os.getFilePointer();
        // The result is the number of stored bytes, after compression and encryption. It is
        // narrowed from long to int.
        return (int)(endPos - startPos);
    }





    public static DocumentEntry createDocument (DirectoryEntry dir, String name,
                                                InputStream inStream) throws IOException
    {
        return dir.createDocument(name, inStream);
    }

    public static DocumentEntry createDocument (DirectoryEntry dir, String name,
                                                StreamProvider streamProvider) throws IOException
    {
        // The stream from the provider is handed straight to DirectoryEntry.createDocument, which
        // reads it to build the entry; it is not closed here.
        return dir.createDocument(name, streamProvider.openInputStream());
    }

    /**
     * Returns null for a negative index or for a result longer than MAX_NAME_LENGTH, and uses
     * "Binary Data" as the base when none is given. For example, index 7 with a null base gives
     * "Binary Data 7l", which is 14 characters. A 25-character base with index 12345 gives 25 + 1
     * + 5 + 1 = 32 characters, so the result is null.
     */
    public static String buildEntryName (long index, String baseName)
    {
        if (index < 0)
        {
            return null;
        }

        if (baseName == null)
        {
            baseName = "Binary Data";
        }

        String indexString = Long.toString(index);
        String entryName = baseName + ' ' + indexString + 'l';

        if (entryName.length() > MAX_NAME_LENGTH)
        {
            return null;
        }
        return entryName;
    }

    public static boolean hasEntry (DirectoryEntry dir, String entryName)
    {
        // A null directory or name counts as absent rather than failing.
        if ((dir == null) || (entryName == null))
        {
            return false;
        }
        try
        {
            dir.getEntry(entryName);
            return true;
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
    }


    /**
     * Deletes the entry named by index and baseName and everything below it.
     */
    public static boolean hasEntryWithIndex (DirectoryEntry dir, long index,
                                                   String baseName) throws IOException
    {
        // An index or base name that gives no valid name returns false without touching the
        // directory.
        String entryName = buildEntryName(index, baseName);
        if (entryName == null)
        {
            return false;
        }
        return hasEntry2(dir, entryName);
    }

    /**
     * Deletes the named entry and everything below it.
     */
    public static boolean hasEntry2 (DirectoryEntry dir, String entryName) throws IOException
    {
        if (dir == null)
        {
            return false;
        }

        // Unlike hasEntry, a missing name is not caught here: getEntry's FileNotFoundException
        // propagates to the caller.
        Entry entry = dir.getEntry(entryName);
        return deleteRecursively(entry);
    }

    /**
     * Deletes depth-first. It returns true for an entry that is neither a document nor a
     * directory, and false as soon as any delete fails.
     */
    public static boolean deleteRecursively (Entry dir) throws IOException
    {
        boolean bDeleted = true;

        if (dir.isDocumentEntry())
        {
            bDeleted = ((DocumentEntry)dir).delete();
        }
        else if (dir.isDirectoryEntry())
        {
            DirectoryEntry subDir = (DirectoryEntry)dir;

            // if it's not empty, delete all its contents

            if (!subDir.isEmpty())
            {

                // Names are collected first so that entries are deleted only after iteration over
                // the directory has finished, never while its iterator is live.
                ArrayList namesToDelete = new ArrayList();
                Iterator entries = subDir.getEntries();
                while (entries.hasNext())
                {
                    namesToDelete.add(((Entry)entries.next()).getName());
                }

                Iterator namesToDel = namesToDelete.iterator();
                // Stops at the first child that fails to delete. Children already removed stay
                // removed, and the directory itself is kept.
                while (namesToDel.hasNext() && bDeleted)
                {
                    String nameToDelete = (String)namesToDel.next();
                    Entry entryToDelete = subDir.getEntry(nameToDelete);
                    bDeleted = deleteRecursively(entryToDelete);

                }
            }

            // If the above section did not occur, or it completed successfully,
            // then we can delete this subDir too.

            if (bDeleted)
            {
                // A POIFS directory can only be deleted once it is empty, which is why its
                // contents are removed first.
                bDeleted = subDir.delete();
            }
        }

        return bDeleted;
    }

}
