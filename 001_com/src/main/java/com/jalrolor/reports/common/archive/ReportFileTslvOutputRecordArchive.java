package com.jalrolor.reports.common.archive;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.encryption.RijndaelEncryptionOutputStream;
import com.jalrolor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.jalrolor.reports.common.filemanagement.SeekableDataOutput;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder.StreamOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * RPT StructuredStorage File based output archive. This is a TSLV archive compressed and encrypted into a storage
 * stream.
 */
public class ReportFileTslvOutputRecordArchive extends TslvOutputRecordArchive {
    private String reportName = null;
    private DirectoryEntry directory = null;
    private StreamOptions streamOptions = null;
    private long length = 0;
    private java.io.File tempFile = null;

    /**
     * Open the archive with an existing output stream.
     *
     * @param fileVersion the Rpt file version.
     * @param directory   the target directory.
     * @param reportName  the target document name.
     * @param output      the output stream.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public ReportFileTslvOutputRecordArchive(
            int fileVersion,
            DirectoryEntry directory,
            String reportName,
            SeekableDataOutput output)
            throws IOException, FileNotFoundException {
        // With a caller-supplied output no temp file is made, so reset deletes nothing, though
        // compressAndStore still closes that stream.
        this(
                fileVersion,
                directory,
                reportName,
                new StreamOptions(),
                output);
    }

    /**
     * Open the archive with default options.
     *
     * @param fileVersion the Rpt file version.
     * @param directory   the target directory.
     * @param reportName  the target document name.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public ReportFileTslvOutputRecordArchive(
            int fileVersion,
            DirectoryEntry directory,
            String reportName)
            throws IOException, FileNotFoundException {
        this(
                fileVersion,
                directory,
                reportName,
                new StreamOptions(),
                null);
    }

    /**
     * Open the archive with the specified options.
     *
     * @param fileVersion   the Rpt file version.
     * @param directory     the target directory.
     * @param reportName    the target document name.
     * @param streamOptions Special options to control the document in the storage.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public ReportFileTslvOutputRecordArchive(
            int fileVersion,
            DirectoryEntry directory,
            String reportName,
            StreamOptions streamOptions)
            throws IOException, FileNotFoundException {
        this(
                fileVersion,
                directory,
                reportName,
                streamOptions,
                null);
    }

    /**
     * Open the archive with the specified options and output stream.
     *
     * @param fileVersion   the Rpt file version.
     * @param directory     the target directory.
     * @param reportName    the target document name.
     * @param streamOptions Special options to control the document in the storage.
     * @param output		The output stream to write to.
     * @throws IOException
     * @throws FileNotFoundException
     */
    private ReportFileTslvOutputRecordArchive(
            int fileVersion,
            DirectoryEntry directory,
            String reportName,
            StreamOptions streamOptions,
            SeekableDataOutput output)
            throws IOException, FileNotFoundException {
        // The parent gets no output; the field is set afterwards, and createTempStore has to run
        // last because it fills output only when it is still null.
        super(null, fileVersion);
        this.directory = directory;
        this.reportName = reportName;
        this.streamOptions = streamOptions;
        this.output = output;

        createTempStore();
    }

    private void createTempStore()
            throws IOException, FileNotFoundException {
        // Prevent the compaction of records since we will be compressing the document before it is streamed
        setCompactRecords(false);

        // A null suffix gives a ".tmp" file; reset deletes it.
        if (output == null) {
            // Check if a temporary stream is required
            tempFile = java.io.File.createTempFile("JRCTslv", null);
            output = new RandomAccessPhysicalFile(tempFile, "rw");
        }
    }

    /**
     * Reset the Archive, releasing any resources associated with it.
     */
    @Override
    public void reset()
            throws ArchiveException {
        try {
            // Runs first and closes output, and the temp file is deleted only after that. If it
            // throws, the IOException is wrapped and neither super.reset nor the delete runs.
            compressAndStore();
        } catch (IOException e) {
            throw new ArchiveException(e);
        }

        super.reset();

        if (tempFile != null) {
            if (!tempFile.delete()) {
                // A failed delete only raises an assertion; reset still completes.
                CrystalAssert.assertTrue(false);
            }
        }
    }

    /**
     * Create and close the Tag with the EncryptionOptions and return it.
     */
    public EncryptionInfo finishArchive()
            throws ArchiveException {
        // Body order: integrity flag, key size, compression flag, 16 key bytes, key-generated
        // flag.
        writeRecordInfo(
                65535,
                1792,
                1);

        // Override saved options
        streamOptions.encryption.useIntegrity = true;
        streamOptions.encryption.keyGenerated = true;
        streamOptions.encryption.keySize = 256;
        // The caller's settings are replaced; with useIntegrity forced true, compressAndStore
        // always encrypts after this.
        streamOptions.encryption.generateKey();

        writeBoolean(streamOptions.encryption.useIntegrity);
        writeInt(streamOptions.encryption.keySize);
        writeBoolean(streamOptions.encryption.useCompression);
        // Exactly 16 key bytes are written whatever keySize is, so key must hold at least 16
        // entries.
        for (int index = 0; index < 16;
                index++) {
            writeByte(streamOptions.encryption.key[index]);
        }
        writeBoolean(streamOptions.encryption.keyGenerated);
        endRecord();

        try {
            // The position after the closing record is how many bytes compressAndStore copies in
            // its first pass.
            length = output.getFilePointer();
        } catch (IOException e) {
            throw new ArchiveException(e);
        }

        return streamOptions.encryption;
    }

    /**
     * Compress and store the archive into the Storage.
     */
    protected void compressAndStore()
            throws IOException {
        //Create the output file into which the compressed file will be written.
        File outputFile = File.createTempFile("JRCTslv", null);
        RandomAccessPhysicalFile finalOutput = null;
        InputStream input = null;
        try {
            finalOutput = new RandomAccessPhysicalFile(outputFile, "rw");

            //Get the output stream that contains the uncompressed TSLV archive
            input = output.toInputStream();

            byte[] buffer = new byte[1024];
            // The first length bytes are copied unchanged in chunks of at most 1024, e.g. length 2500
            // reads 1024, 1024 and 452. With length 0 the read asks for 0 bytes, gets 0, and the loop
            // stops at once.
            long remaining = length;
            for (int read = input.read(buffer, 0, (length > buffer.length ? buffer.length : (int) length));
                    read != -1; ) {
                //Writing to the output file stream
                finalOutput.write(buffer, 0, read);

                //Keep track of how much has been read
                remaining -= read;
                if (remaining <= 0) {
                    break;
                }

                //Read the next segment
                read = input.read(buffer, 0, (remaining > buffer.length ? buffer.length : (int) remaining));
            }

            //Get the output stream to write to the temp file
            OutputStream output = finalOutput.getOutputStream();
            // Encryption wraps the file stream first and deflate wraps that, so data is compressed
            // before it is encrypted.
            if (streamOptions.encryption.useIntegrity) {
                output =
                        new RijndaelEncryptionOutputStream(
                                output,
                                streamOptions.encryption.initVector,
                                streamOptions.encryption.key);
            }
            Deflater deflater = null;
            DeflaterOutputStream ouputStream = null;
            if (streamOptions.compressed) {
                deflater = new Deflater();
                ouputStream = new DeflaterOutputStream(output, deflater);
                output = ouputStream;
            }

            try {
                // Whatever the first pass left unread goes through the compression and encryption
                // chain.
                int read = input.read(buffer);
                while (read != -1) {
                    //Stream back with compression
                    output.write(buffer, 0, read);
                    read = input.read(buffer);
                }
            } finally {
                if (ouputStream != null) {
                    // finish writes the pending deflate data; the Deflater is ended below because the
                    // stream does not end one that was passed in.
                    ouputStream.finish();
                }
                output.flush();
                if (deflater != null) {
                    deflater.end();
                }
            }

            //Add the document to the storage
            StreamBuilder.addDocument(directory, reportName, finalOutput);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                try {
                    if (finalOutput != null) {
                        finalOutput.close();
                    }
                } finally {
                    outputFile.delete();
                }
            }
        }
        // The local output shadows the field, so this.output names the uncompressed archive
        // stream, closed only after the document is stored.
        this.output.close();
    }
}
