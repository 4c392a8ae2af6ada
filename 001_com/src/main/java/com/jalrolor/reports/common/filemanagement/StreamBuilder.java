/*
 * Moves report data between POIFS documents and files. Reading opens a document at an offset and
 * layers optional Rijndael decryption, then inflation, then buffering. Writing goes through
 * deflation and then encryption onto a physical file, so encryption is applied closest to the
 * stored bytes in both directions. Archive readers of compressed data first read an uncompressed
 * header holding the encryption info and then decode the rest with it. Other helpers copy raw
 * document ranges into files, build stream names, test whether entries exist, and delete entries
 * recursively.
 */
package com.jalrolor.reports.common.filemanagement;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.ReportFileTslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.encryption.RijndaelDecryptionInputStream;
import com.jalrolor.reports.common.encryption.RijndaelEncryptionOutputStream;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class StreamBuilder
{
    /**
     * Matches the 31-character limit that buildStreamName checks.
     */
    private static final short MAX_NAME_LENGTH = 31;
    private static final int BUFFER_SIZE = 1024;

    /**
     * Defaults to compressed with a fresh EncryptionInfo; the readers and writers check compressed
     * and encryption.useIntegrity to decide which layers to add.
     */
    public static class StreamOptions
    {
        public boolean compressed = true;
        public EncryptionInfo encryption = new EncryptionInfo();
    }

    public static DocumentInputStream openDocumentStream(DirectoryEntry directory, String name) throws IOException
    {
        // A missing name makes getEntry throw FileNotFoundException, and a name that refers to a
        // directory fails the cast with ClassCastException.
        DocumentEntry document = (DocumentEntry)directory.getEntry(name);
        return new DocumentInputStream(document);
    }

    public static InputStream openStreamAt(DirectoryEntry directory, String name, int offset, StreamOptions options) throws IOException
    {
        DocumentEntry document = (DocumentEntry)directory.getEntry(name);
        InputStream stream = new DocumentInputStream(document);
        // The stream must skip exactly offset bytes, or an IOException is thrown.
        if (stream.skip(offset) != offset) {
            throw new IOException("Failed to skip forward to desired offset.");
        }
        // Decryption wraps the raw document bytes, so offset counts stored, encrypted bytes.
        if (options.encryption.useIntegrity) {
            stream = new RijndaelDecryptionInputStream(stream, options.encryption.initVector, options.encryption.key);
        }
        // Inflation sits above decryption: bytes are decrypted first and decompressed after.
        if (options.compressed) {
            stream = new InflaterInputStream(stream);
        }
        return new BufferedInputStream(stream);
    }

    public static LEDataInputStream openLittleEndianStream(DirectoryEntry directory, String name, int offset, StreamOptions options) throws IOException
    {
        InputStream stream = openStreamAt(directory, name, offset, options);
        return new LEDataInputStream(stream);
    }

    /**
     * Copies the decoded stream into the temporary file from its current pointer, then rewinds to
     * 0 for the returned reader. The assertion compares the byte count with the absolute pointer,
     * so it holds only if the file started at position 0.
     */
    public static LEBufferedRandomAccessFile copyToRandomAccessFile(DirectoryEntry directory, String name, int offset, StreamOptions options, TemporaryFile temporaryFile) throws IOException
    {
        InputStream stream = openStreamAt(directory, name, offset, options);
        int size = 0;
        BufferedRandomAccessFile file = temporaryFile.getStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = stream.read(buffer, 0, buffer.length)) != -1) {
            file.write(buffer, 0, read);
            size += read;
        }
        CrystalAssert.assertWithMessage(size == (int)file.getFilePointer(), "number of bytes written not equal to number of bytes read");
        file.seek(0L);
        return new LEBufferedRandomAccessFile(file);
    }

    public static ITslvInputRecordArchive readArchive(DirectoryEntry directory, String name, int archiveVersion, EncryptionInfo encryption) throws IOException, ArchiveException, SaveLoadException
    {
        DocumentInputStream stream = openDocumentStream(directory, name);
        StreamOptions options = new StreamOptions();
        options.encryption = encryption;
        // 1792 is the encryption-info version passed by every convenience reader here.
        return readArchiveFromStream(stream, archiveVersion, 1792, options);
    }

    // When compressed, the stream starts with an uncompressed header carrying the encryption info.
    public static ITslvInputRecordArchive readArchiveFromStream(InputStream stream, int archiveVersion, int infoVersion, StreamOptions options) throws IOException, ArchiveException, SaveLoadException
    {
        // A null options means compressed, with no encryption info copied back to the caller.
        boolean compressed = options == null ? true : options.compressed;
        EncryptionInfo info = new EncryptionInfo();
        if (compressed) {
            // The header archive and the body decoder below both read this same stream object, so
            // the body starts where the header reading stopped.
            if (!(stream instanceof BufferedInputStream)) {
                stream = new BufferedInputStream(stream);
            }
            TslvInputRecordArchive headerArchive = new TslvInputRecordArchive(stream, archiveVersion);
            info = headerArchive.readEncryptionInfo(infoVersion);
            // Copies the header's encryption info into the caller's options so the caller learns
            // the flags and key that were used.
            if (options != null && options.encryption != null) {
                options.encryption.copyFrom(info);
            }
        }
        InputStream decoded = stream;
        // When the stream is not compressed, no header is read and info stays a fresh
        // EncryptionInfo, so the caller's options.encryption plays no part in decryption.
        if (info.useIntegrity) {
            decoded = new RijndaelDecryptionInputStream(decoded, info.initVector, info.key);
        }
        if (compressed) {
            decoded = new InflaterInputStream(decoded);
        }
        BufferedInputStream buffered = new BufferedInputStream(decoded);
        return new TslvInputRecordArchive(buffered, archiveVersion);
    }

    public static ITslvInputRecordArchive readArchive(DirectoryEntry directory, String name, int archiveVersion, boolean compressed) throws IOException, ArchiveException, SaveLoadException
    {
        DocumentInputStream stream = openDocumentStream(directory, name);
        StreamOptions options = new StreamOptions();
        options.compressed = compressed;
        // A null encryption makes readArchiveFromStream skip copying the header info back.
        options.encryption = null;
        return readArchiveFromStream(stream, archiveVersion, 1792, options);
    }

    public static ITslvInputRecordArchive readArchiveFromStream(InputStream stream, int archiveVersion, EncryptionInfo encryption) throws IOException, ArchiveException, SaveLoadException
    {
        StreamOptions options = new StreamOptions();
        options.encryption = encryption;
        return readArchiveFromStream(stream, archiveVersion, 1792, options);
    }

    public static ITslvOutputRecordArchive createArchive(DirectoryEntry directory, String name, int archiveVersion, EncryptionInfo encryption) throws IOException, ArchiveException
    {
        return createArchive(directory, name, archiveVersion, encryption, true);
    }

    /**
     * With writeDirectly false the archive gets a RandomAccessMemoryFile; otherwise it is built on
     * the directory and name alone. A non-null EncryptionInfo from finishArchive is copied into
     * encryption, which must then be non-null.
     */
    public static ITslvOutputRecordArchive createArchive(DirectoryEntry directory, String name, int archiveVersion, EncryptionInfo encryption, boolean writeDirectly) throws IOException, ArchiveException
    {
        ReportFileTslvOutputRecordArchive archive = writeDirectly ? new ReportFileTslvOutputRecordArchive(archiveVersion, directory, name) : new ReportFileTslvOutputRecordArchive(archiveVersion, directory, name, new RandomAccessMemoryFile());
        EncryptionInfo archiveEncryption = archive.finishArchive();
        if (archiveEncryption != null) {
            encryption.copyFrom(archiveEncryption);
        }
        return archive;
    }

    /**
     * compressed is passed straight through, so this can also create an uncompressed archive;
     * encryption stays the StreamOptions default.
     */
    public static ITslvOutputRecordArchive createCompressedArchive(DirectoryEntry directory, String name, int archiveVersion, boolean compressed, boolean checksumEnabled) throws IOException, ArchiveException
    {
        StreamOptions options = new StreamOptions();
        options.compressed = compressed;
        ReportFileTslvOutputRecordArchive archive = new ReportFileTslvOutputRecordArchive(archiveVersion, directory, name, options);
        archive.setChecksumEnabled(checksumEnabled);
        return archive;
    }

    public static long copyStream(PmtStreamInfo source, DirectoryEntry directory, PmtStreamInfo target, RandomAccessPhysicalFile file) throws FileNotFoundException, IOException
    {
        // Passes source.getLength() as the offset and source.getFlags() as the length, then stores
        // the returned start position, cast to int, as target's length.
        long position = copyDocumentTo(source.toKey(), source.getLength(), source.getFlags(), directory, file);
        target.setLength((int)position);
        return position;
    }

    // Copies part of a document into the file and returns the file position the copy starts at.
    public static long copyDocumentTo(String name, int offset, int length, DirectoryEntry directory, RandomAccessPhysicalFile file) throws FileNotFoundException, IOException
    {
        DocumentEntry document = (DocumentEntry)directory.getEntry(name);
        InputStream stream = new DocumentInputStream(document);
        try {
            // A skip that falls short of offset is treated as failure.
            if (stream.skip(offset) != offset) {
                throw new IOException("Failed to skip forward to desired offset.");
            }
            long startPosition = file.getFilePointer();
            byte[] buffer = new byte[4096];
            int written;
            // Each pass writes what one read returned and subtracts that amount, so short reads
            // only take more passes; a read of -1 fails the assertion.
            for (int remaining = length; remaining > 0; remaining -= written) {
                int chunk = Math.min(remaining, buffer.length);
                int read = stream.read(buffer, 0, chunk);
                CrystalAssert.assertTrue(read >= 0 && read <= chunk);
                file.write(buffer, 0, read);
                written = read;
            }
            // Checks that the file pointer advanced by exactly length bytes.
            if (length != (int)(file.getFilePointer() - startPosition)) {
                throw new IOException("number of bytes written not equal to number of bytes read");
            }
            return startPosition;
        }
        finally {
            // The document stream is closed even when skipping or copying throws; the file stays
            // open for the caller.
            stream.close();
        }
    }

    /**
     * Encodes data at the file's current pointer and returns how far the pointer moved. That is
     * the encoded size, which differs from data.length whenever compression or encryption is on.
     */
    public static int writeEncoded(byte[] data, StreamOptions options, RandomAccessPhysicalFile file) throws IOException
    {
        long startPosition = file.getFilePointer();
        OutputStream stream = file.getOutputStream();
        if (options.encryption.useIntegrity) {
            stream = new RijndaelEncryptionOutputStream(stream, options.encryption.initVector, options.encryption.key);
        }
        Deflater deflater = null;
        DeflaterOutputStream deflaterStream = null;
        if (options.compressed) {
            deflater = new Deflater();
            deflaterStream = new DeflaterOutputStream(stream, deflater);
            stream = deflaterStream;
        }
        try {
            stream.write(data);
        }
        finally {
            // finish emits the remaining deflated bytes and trailer even if write threw, and flush
            // passes them down to the file. The stream is flushed, not closed, so the file's own
            // output stream stays open.
            try {
                if (deflaterStream != null) {
                    deflaterStream.finish();
                }
                stream.flush();
            }
            finally {
                // end frees the Deflater's native memory whether finish or flush succeeded or not.
                if (deflater != null) {
                    deflater.end();
                }
            }
        }
        return (int)(file.getFilePointer() - startPosition);
    }

    public static int writeEncodedRange(TemporaryFile source, long start, long length, StreamOptions options, RandomAccessPhysicalFile file) throws IOException
    {
        return writeEncodedRange(source.getStream(), start, length, options, file);
    }

    /**
     * Seeks source to start and encodes exactly length bytes from it in chunks of at most 4096;
     * readFully throws if source ends first. Example: length 10000 is read as 4096, 4096 and 1808.
     * The return value is the encoded size, as in writeEncoded.
     */
    public static int writeEncodedRange(BufferedRandomAccessFile source, long start, long length, StreamOptions options, RandomAccessPhysicalFile file) throws IOException
    {
        source.seek(start);
        long startPosition = file.getFilePointer();
        OutputStream stream = file.getOutputStream();
        if (options.encryption.useIntegrity) {
            stream = new RijndaelEncryptionOutputStream(stream, options.encryption.initVector, options.encryption.key);
        }
        Deflater deflater = null;
        DeflaterOutputStream deflaterStream = null;
        if (options.compressed) {
            deflater = new Deflater();
            deflaterStream = new DeflaterOutputStream(stream, deflater);
            stream = deflaterStream;
        }
        byte[] buffer = new byte[4096];
        try {
            long remaining;
            int chunk;
            for (remaining = length; remaining > 0L; remaining -= (long) chunk) {
                chunk = remaining > (long)buffer.length ? buffer.length : (int)remaining;
                source.readFully(buffer, 0, chunk);
                stream.write(buffer, 0, chunk);
            }
        }
        finally {
            try {
                if (deflaterStream != null) {
                    deflaterStream.finish();
                }
                stream.flush();
            }
            finally {
                if (deflater != null) {
                    deflater.end();
                }
            }
        }
        return (int)(file.getFilePointer() - startPosition);
    }

    public static DocumentEntry addDocument(DirectoryEntry directory, String name, InputStream stream) throws IOException
    {
        return directory.createDocument(name, stream);
    }

    public static DocumentEntry addDocument(DirectoryEntry directory, String name, SeekableDataOutput output) throws IOException
    {
        return directory.createDocument(name, output.toInputStream());
    }

    // Builds "<prefix> <id>l"; returns null for a negative id or a name longer than 31 characters.
    public static String buildStreamName(long id, String prefix)
    {
        if (id < 0L) {
            return null;
        }
        String namePrefix = prefix;
        // A null prefix becomes "Binary Data". Example: id 42 then gives "Binary Data 42l", 15
        // characters.
        if (namePrefix == null) {
            namePrefix = "Binary Data";
        }
        String idText = Long.toString(id);
        String name = namePrefix + ' ' + idText + 'l';
        // With the default prefix, this limit allows ids of up to 18 digits.
        if (name.length() > 31) {
            return null;
        }
        return name;
    }

    public static boolean hasDocument(DirectoryEntry directory, String name)
    {
        // Returns false for a null argument or when getEntry throws FileNotFoundException; other
        // exceptions are not caught.
        if (directory == null || name == null) {
            return false;
        }
        try {
            directory.getEntry(name);
            return true;
        }
        catch (FileNotFoundException e) {
            return false;
        }
    }

    public static boolean hasDocument(DirectoryEntry directory, long id, String prefix) throws IOException
    {
        // A name that buildStreamName rejects, from a negative id or excess length, counts as
        // absent.
        String name = buildStreamName(id, prefix);
        if (name == null) {
            return false;
        }
        return hasDocument(directory, name);
    }

    public static boolean isDocumentIntact(DirectoryEntry directory, String name) throws IOException
    {
        if (directory == null) {
            return false;
        }
        // The entry is handed to isEntryIntact, which deletes it; a missing name throws
        // FileNotFoundException from getEntry.
        Entry entry = directory.getEntry(name);
        return isEntryIntact(entry);
    }

    // Deletes the entry; a non-empty directory has its children deleted first. Returns whether every deletion succeeded.
    public static boolean isEntryIntact(Entry entry) throws IOException
    {
        boolean result = true;
        if (entry.isDocumentEntry()) {
            result = ((DocumentEntry)entry).delete();
        }
        else if (entry.isDirectoryEntry()) {
            DirectoryEntry directory = (DirectoryEntry)entry;
            if (!directory.isEmpty()) {
                // Names are collected first so that deleting children does not change the
                // directory while its iterator is still in use.
                ArrayList names = new ArrayList();
                Iterator iterator = directory.getEntries();
                while (iterator.hasNext()) {
                    names.add(((Entry)iterator.next()).getName());
                }
                iterator = names.iterator();
                // Stops at the first child deletion that fails and then leaves the directory
                // itself in place.
                while (iterator.hasNext() && result) {
                    result = isEntryIntact(directory.getEntry((String)iterator.next()));
                }
            }
            if (result) {
                result = directory.delete();
            }
        }
        return result;
    }
}
