/*
 * Opens a record archive from a file, a byte array or a stream and keeps it for getArchive until
 * closeArchive clears it. With option bit 2 the stream is read raw; otherwise an optional header
 * is parsed, and its flags decide whether the rest is decrypted and then inflated before a
 * StreamArchiveReader reads it. getArchive returns null until one of the loaders has run.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.RawArchiveReader;
import com.dranetor.reports.common.archive.StreamArchiveReader;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.encryption.DecryptingInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class QueryParser extends QueryBase
{

    /**
     * On success the file stream is left open for the archive reader; on failure it is closed here
     * and any close error is only logged, while a missing file becomes a ReportException.
     */
    void loadFromFile(String s) throws ReportException, ArchiveException, QueryEngineException
    {
        try
        {
            FileInputStream fileinputstream = new FileInputStream(s);
            boolean loaded = false;
            try
            {
                loadFromStream(fileinputstream);
                loaded = true;
            }
            finally
            {
                if(!loaded)
                {
                    try
                    {
                        fileinputstream.close();
                    }
                    catch(IOException ioexception)
                    {
                        Logger.getLogger("com.dranetor.reports.queryengine").log(Level.INFO, "Exception when closing file after failed load.", ioexception);
                    }
                }
            }
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            throw new ReportException(filenotfoundexception);
        }
    }

    void loadFromBytes(byte data[]) throws ReportException, ArchiveException, QueryEngineException
    {
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        loadFromStream(bytearrayinputstream);
    }

    void loadFromStream(InputStream inputstream)
        throws ReportException, ArchiveException, QueryEngineException
    {
        if(inputstream == null)
            throw new IllegalArgumentException();
        // Bit 2 of the constructor's options selects the raw reader, which bypasses header
        // parsing, decryption and inflation.
        boolean raw = (options & 2) != 0;
        if(raw)
        {
            archive = new RawArchiveReader(inputstream, 2304);
        } else
        {
            // The buffer supplies mark and reset, which readHeader needs to rewind when no header
            // is present.
            BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream);
            ArchiveHeader archiveheader = readHeader(bufferedinputstream);
            InputStream input = bufferedinputstream;
            if(archiveheader.encrypted)
            {
                // Placeholder for the 16-byte archive decryption key
                byte key[] = new byte[16];
                input = new DecryptingInputStream(input, key, archiveheader.salt);
            }
            // Inflation is layered over decryption, so compressed data is decompressed after it
            // has been decrypted.
            if(archiveheader.compressed)
                input = new InflaterInputStream(input);
            StreamArchiveReader reader = new StreamArchiveReader(input, 2304);
            reader.setOwnsStream(true);
            reader.setBuffered(true);
            archive = reader;
        }
    }

    ITslvInputRecordArchive getArchive()
    {
        return archive;
    }

    /**
     * Close errors are logged and ignored and the field is cleared either way, so a second call
     * does nothing.
     */
    void closeArchive()
    {
        if(archive != null)
        {
            try
            {
                archive.close();
            }
            catch(ArchiveException e)
            {
                Logger.getLogger("com.dranetor.reports.queryengine").log(Level.INFO, "Exception in LoadHelper.close() when closing archive.", e);
            }
            archive = null;
        }
    }

    // Reads the optional header; without the magic bytes the stream is reset to its start
    private static ArchiveHeader readHeader(BufferedInputStream bufferedinputstream)
        throws ReportException, ArchiveException
    {
        ArchiveHeader archiveheader = new ArchiveHeader();
        Assert.assertTrue(bufferedinputstream.markSupported());
        // The mark sits before the first magic byte, so after reset, skipping headerLength lands
        // just past the whole header.
        bufferedinputstream.mark(1024);
        try
        {
            byte magic[] = new byte[4];
            // A short read or different first four bytes means there is no header, so the stream
            // is rewound and a header with no compression or encryption is returned.
            if(bufferedinputstream.read(magic) != 4 || !Arrays.equals(magic, MAGIC))
            {
                bufferedinputstream.reset();
                return archiveheader;
            }
            archiveheader.hasHeader = true;
            DataInputStream datainputstream = new DataInputStream(bufferedinputstream);
            // After the magic come an ignored short, the header length, a flag word (bit 1
            // compression, bit 2 encryption) and a version, then a version short for each flagged
            // feature, with the 16-byte salt following the encryption one.
            datainputstream.readShort();
            int headerLength = datainputstream.readInt();
            // The length counts from the first magic byte, so 18 is the smallest: 4 magic, 2, 4, 4
            // and 4 bytes.
            Assert.assertTrue(headerLength >= 18);
            int flags = datainputstream.readInt();
            archiveheader.compressed = (flags & 1) != 0;
            archiveheader.encrypted = (flags & 2) != 0;
            archiveheader.version = datainputstream.readInt();
            if(archiveheader.compressed)
            {
                short compressionVersion = datainputstream.readShort();
                // A feature version above 256 is refused as incompatible, so 256 itself still
                // loads.
                if(compressionVersion > 256)
                    throw new ReportException(QueryEngineResources.getFactory(), "UnableToLoadIncompatibleDataFromNewVersion");
            }
            if(archiveheader.encrypted)
            {
                short encryptionVersion = datainputstream.readShort();
                datainputstream.read(archiveheader.salt);
                if(encryptionVersion > 256)
                    throw new ReportException(QueryEngineResources.getFactory(), "UnableToLoadIncompatibleDataFromNewVersion");
            }
            // Rewinding and skipping by the stated length also passes over any header bytes not
            // read above.
            bufferedinputstream.reset();
            bufferedinputstream.skip(headerLength);
            return archiveheader;
        }
        catch(IOException ioexception)
        {
            throw new ReportException(ioexception);
        }
    }

    QueryParser(QuerySession querysession, int i)
    {
        super(querysession);
        archive = null;
        options = 0;
        options = i;
    }

    private ITslvInputRecordArchive archive;

    private int options;

    public static final byte MAGIC[] = {
        81, 69, 78, 71
    };

    /**
     * Name the values readHeader uses literally: the minimum header length, the two flag bits and
     * the highest accepted feature versions.
     */
    public static final int MIN_HEADER_LENGTH = 18;

    public static final int FLAG_COMPRESSED = 1;

    public static final int FLAG_ENCRYPTED = 2;

    public static final int MAX_COMPRESSED_VERSION = 256;

    public static final int MAX_ENCRYPTED_VERSION = 256;

    /**
     * The defaults describe a stream without a header, and salt is a 16-byte buffer filled only
     * when the encryption flag is set.
     */
    private static class ArchiveHeader
    {

        boolean hasHeader;

        boolean compressed;

        int version;

        boolean encrypted;

        byte salt[];

        ArchiveHeader()
        {
            hasHeader = false;
            compressed = false;
            version = 0;
            encrypted = false;
            salt = new byte[16];
        }
    }

}
