/*
 * Opens a named document in a POIFS directory as a stream that is positioned, decrypted and
 * inflated as the options ask, then builds readers and records on it. openReader and
 * openRandomAccess consume the stream that openStream layers up. readDocument and
 * readDocumentFlagged hand the raw document stream to readDocumentStream. That method may first
 * read a header record to learn the cipher settings, then adds decryption, inflation and buffering
 * before parsing the main record.
 */
package com.dranetor.reports.common.encoding;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.dranetor.jakarta.poi.poifs.filesystem.POIFSDocument;
import com.dranetor.jakarta.rpoifs.RandomAccessPOIFSDocument;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.encryption.CipherOptions;
import com.dranetor.reports.common.encryption.DecryptingInputStream;
import com.dranetor.reports.common.records.Record;
import com.dranetor.reports.common.records.RecordException;
import com.dranetor.reports.common.records.StreamRecord;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DocumentStreamOpener
{
    /**
     * Per-call settings: inflate turns on decompression, and decryption holds the cipher settings.
     * readDocumentStream may also copy the settings it detects back into decryption.
     */
    static public class StreamOptions
    {
        public boolean inflate = true;
        public CipherOptions decryption = new CipherOptions();
    }

    /**
     * The offset counts bytes of the stored document, because it is applied before any decrypting
     * or inflating layer is added.
     */
    static public InputStream openStream(DirectoryEntry directory, String documentName, int offset, StreamOptions options) throws IOException
    {
        // open underlying document stream
        DocumentEntry document = (DocumentEntry)directory.getEntry(documentName);

        InputStream in = new DocumentInputStream(document);
        POIFSDocument internalDocument = ((DocumentNode)document).getDocument();
        if (internalDocument instanceof RandomAccessPOIFSDocument)
        {
            // accelerated lookup
            RandomAccessPOIFSDocument random = (RandomAccessPOIFSDocument)internalDocument;
            random.setStreamOffset(offset);
        }
        else if (in.skip(offset) != offset)
        {
            // skip may stop short, so any shortfall is treated as a failure instead of leaving the
            // stream at an unexpected position.
            throw new IOException("Failed to skip forward to desired offset.");
        }

        if (options.decryption.encrypted)
        {
            // ensure that file is decrypted on the fly and not as a separate copy in the memory.
            in = new DecryptingInputStream(in, options.decryption.defaultKey, options.decryption.key);
        }

        // Inflation wraps the decrypting layer, so data is decrypted first and decompressed after.
        // Swapping the order would inflate still-encrypted bytes.
        if (options.inflate)
        {
            // inflate the raw stream
            in = new InflaterInputStream(in);
        }

        return in;
    }

    static public StreamDataInput openReader(DirectoryEntry directory, String documentName, int offset, StreamOptions options) throws IOException
    {
        InputStream in = DocumentStreamOpener.openStream(directory, documentName, offset, options);

        return new StreamDataInput(in);
    }

    /**
     * Reads the processed stream into one array the size of the stored document, writes it to a
     * temporary file, and returns a ValueStream over that storage positioned at zero. Inflated
     * output longer than the stored size is not read.
     */
    static public ValueStream openRandomAccess(DirectoryEntry directory, String documentName, int offset, StreamOptions options) throws IOException
    {
        InputStream openStream = DocumentStreamOpener.openStream(directory, documentName, offset, options);
        try
        {
            final DocumentEntry document = (DocumentEntry)directory.getEntry(documentName);

            // copy the document into a buffered temporary file sized to hold the whole document
            final int BUFFER_SIZE = document.getSize();
            // The temporary file's prefix is the document name without its first character, and
            // its buffer size equals the document size.
            TemporaryFile writeBack = new TemporaryFile("CRPE" + documentName.substring(1), ".tmp", BUFFER_SIZE);
            BufferedRandomAccessFile storage = writeBack.getStorage();

            byte[] bytes = new byte[BUFFER_SIZE];
            // Reads repeat until the buffer is full or the stream ends; any unread tail stays
            // zero.
            int total = 0;
            int count;
            while ((total < BUFFER_SIZE) && ((count = openStream.read(bytes, total, BUFFER_SIZE - total)) > 0))
            {
                total += count;
            }
            // write out the stream and then close it
            storage.write(bytes);
            writeBack.delete();

            storage.seek(0);
            return new ValueStream(storage);
        }
        finally
        {
            // The source stream is closed whether the copy succeeds or throws.
            openStream.close();
        }
    }

    public static Record readDocument(DirectoryEntry parent,
                                       String streamName,
                                       int recordAlignment,
                                       CipherOptions decryption) throws IOException, RecordException, ReportException
    {
        // open the document and call on the abstract that does the actual work
        DocumentEntry document = (DocumentEntry)parent.getEntry(streamName);
        InputStream in = new DocumentInputStream(document);

        StreamOptions options = new StreamOptions();
        options.decryption = decryption;
        return DocumentStreamOpener.readDocumentStream(in, recordAlignment, 1792, options);
    }

    public static Record readDocumentStream(InputStream in,
                                            int recordAlignment,
                                            int documentVersion,
                                            StreamOptions options) throws IOException, RecordException, ReportException
    {
        // A null options object counts as inflate on. With inflate off no header is read, and
        // decryption stays a freshly constructed CipherOptions.
        boolean runBasedOnCompromisingTransferCoding = (options == null) ? true : options.inflate;

        CipherOptions decryption = new CipherOptions();
        if (runBasedOnCompromisingTransferCoding)
        {
            // read the stream header to determine the decryption options
            StreamRecord fixedLengthHeader = new StreamRecord(in, recordAlignment);
            // The header is read from the raw stream before any layer is added, and the cipher
            // settings for the rest of the stream come from it.
            decryption = fixedLengthHeader.readCipherOptions(documentVersion);
            if ((options != null) && (options.decryption != null))
            {
                // make decision known on outside
                options.decryption.copyFrom(decryption);
            }
        }

        InputStream pipedIn = in;
        // decrypt stream first
        if (decryption.encrypted)
        {
            pipedIn = new DecryptingInputStream(pipedIn, decryption.defaultKey, decryption.key);
        }
        // expand stream
        if (runBasedOnCompromisingTransferCoding)
        {
            InflaterInputStream test = new InflaterInputStream(pipedIn, new Inflater(), 1024);
            pipedIn = test;
        }
        // Buffering is added last, over the decrypting and inflating layers, before the main
        // record is parsed.
        pipedIn = new BufferedInputStream(pipedIn);
        return new StreamRecord(pipedIn, recordAlignment);
    }

    public static Record readDocumentFlagged(DirectoryEntry parent,
                                       String streamName,
                                       int recordAlignment,
                                       boolean inflate) throws IOException, RecordException, ReportException
    {
        // open the document and call on the abstract that does the actual work
        DocumentEntry document = (DocumentEntry)parent.getEntry(streamName);
        InputStream in = new DocumentInputStream(document);

        StreamOptions options = new StreamOptions();
        options.inflate = inflate;
        // With null decryption, readDocumentStream does not copy its detected cipher settings out
        // to the caller.
        options.decryption = null;
        return DocumentStreamOpener.readDocumentStream(in, recordAlignment, 1792, options);
    }
}
