package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StreamFormat;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.FileArchiveWriter;
import com.dranetor.reports.common.archive.StreamArchiveWriter;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.encryption.EncryptedOutputStream;
import com.dranetor.reports.common.file.RandomFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.zip.DeflaterOutputStream;

/**
 * Base class for objects that save their contents to a file or an output stream,
 * optionally compressed and/or encrypted.
 */
public abstract class DataExporter extends QueryBase {

    public final static int formatVersion = 0x0100;

    private static final SecureRandom random = new SecureRandom();

    // ----------------------------- Constructor -------------------------------

    /**
     * Constructs an instance of this class.
     */
    public DataExporter(QuerySession session) {
        super(session);
    }

    // ---------------------------- Abstract Methods -----------------------------------

    /**
     * Writes the contents of this object to the given archive.
     */
    abstract void writeContents(ITslvOutputRecordArchive stream) throws ReportException, ArchiveException, QueryEngineException;

    // --------------------------- Implementation of Saving ----------------------------

    /**
     * Main method that saves to an output stream.
     * If the file name is not empty, the data goes to that file; otherwise it goes to
     * the OutputStream passed in. The format flags select binary output, compression,
     * a magic signature and encryption.
     */
    void exportTo(int formatFlags, String fileName, OutputStream dst) throws ReportException, ArchiveException, QueryEngineException {

        boolean isBinary = (formatFlags & 0x2) != 0;
        boolean isCompressed = ((formatFlags & 0x10000) != 0) && (! isBinary);
        boolean hasSignature = ((formatFlags & 0x40000) != 0) && (! isBinary);
        boolean isEncrypted = ((formatFlags & 0x20000) != 0) && (! isBinary);
        boolean hasFileName = fileName != null && fileName.length() > 0;

        // Easiest case first: no extra processing and a file name to store in.
        if (hasFileName && (! isCompressed) && (! hasSignature) && (! isEncrypted)) {
            StreamFormat writeFlags;
            if (isBinary)
                writeFlags = StreamFormat.BINARY;
            else
                writeFlags = StreamFormat.STANDARD;
            writeToFile(new File(fileName), writeFlags);
            return;
        }

        // Otherwise write into a temporary file first, then copy the data out
        // with the requested compression, signature and encryption.
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("cqe", null);
        }
        catch (IOException anyerror) {
            throw new ReportException(anyerror);
        }

        FileOutputStream realdst = null;
        try {
            StreamFormat writeFlags;
            if (isBinary)
                writeFlags = StreamFormat.BINARY;
            else
                writeFlags = StreamFormat.STANDARD;
            long length = writeToFile(tmpFile, writeFlags);
            Assert.assertTrue(length < Integer.MAX_VALUE);

            // Open temp file we had written to, as an input stream.
            try {
                FileInputStream src = new FileInputStream(tmpFile);
                try {
                    // With a file name, the file replaces the stream the caller gave us.
                    if (hasFileName) {
                        Assert.assertTrue(dst == null);
                        try {
                            realdst = new FileOutputStream(fileName);
                            dst = realdst;
                        }
                        catch (FileNotFoundException badone) {
                            throw new ReportException(badone);
                        }
                    }
                    copyData(src, dst, isCompressed, hasSignature, isEncrypted, (int)length);
                }
                finally {
                    src.close();
                }
            }
            catch (IOException anyerror) {
                throw new ReportException(anyerror);
            }
        }

        finally {
            if (realdst != null) {
                try {
                    realdst.close();
                }
                catch (IOException shouldntfail) {
                    Assert.assertTrue(false);
                }
            }

            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

    /**
     * The data forwarding routine - called recursively.
     * If the magic flag is set, this routine writes the plain text string BASE64++,
     * and then calls itself to perform the rest of the work.
     * If neither magic, nor compression, nor encryption have been requested by the caller,
     * then we forward the data exactly.
     * Else if compression has been requested, we write the header, wrap the stream
     * (encrypting first if requested) and recurse with the flags turned off.
     * Otherwise encryption was requested: we write the header, wrap the stream in the
     * encryption stream and recurse to forward the data.
     * In all cases, the stream is flushed and closed at the end.
     */
    private void copyData(InputStream src, OutputStream dst, boolean isCompressed, boolean magicflag,
                        boolean isEncrypted, int inputlen) throws ReportException, ArchiveException {
        byte[] privateKey = {
                   0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };

        if (magicflag) {
            writeMagic(dst);
            copyData(src, dst, isCompressed, false, isEncrypted, inputlen);
        }
        else if (isCompressed) {
            byte[] salt;
            if (isEncrypted) {
                salt = randomBytes();
            }
            else {
                salt = null;
            }
            writeHeader(dst, true, inputlen, isEncrypted, salt);
            if (isEncrypted) {
                dst = new EncryptedOutputStream(dst, privateKey, salt);
            }
            dst = new DeflaterOutputStream(dst);
            copyData(src, dst, false, false, false, inputlen);
        }
        else if (! isEncrypted) {
            try {
                byte[] buffer = new byte[1024];
                for (;;) {
                    int bread = src.read(buffer);
                    if (bread == -1)
                        break;
                    dst.write(buffer, 0, bread);
                }
            }
            catch (IOException cannotpossiblyhappen) {
                throw new ReportException(cannotpossiblyhappen);
            }
        }
        else {
            byte[] salt = randomBytes();
            writeHeader(dst, false, 0, true, salt);
            dst = new EncryptedOutputStream(dst, privateKey, salt);
            copyData(src, dst, false, false, false, inputlen);
        }

        try {
            dst.flush();
            dst.close();
        }
        catch (IOException cannotpossiblyhappen) {
            throw new ReportException(cannotpossiblyhappen);
        }
    }

    /**
     * Returns 16 random bytes.
     */
    private static byte[] randomBytes() {
        byte[] result = new byte[16];
        for (int inx = 0; inx < result.length; inx++) {
            int number = random.nextInt(256);
            number -= 128;
            Assert.assertTrue(number >= -128 && number <= 127);
            result[inx] = (byte) (number);
        }

        return result;
    }

    /**
     * Writes the "magic signature" BASE64++ to the beginning of the output stream.
     */
    private static void writeMagic(OutputStream dst) throws ReportException {
        byte[] magicdata = {
                   0x42, 0x41, 0x53, 0x45, 0x36, 0x34, 0x2b, 0x2b
        };
        try {
            dst.write(magicdata);
        }
        catch (IOException cannotpossiblyhappen) {
            throw new ReportException(cannotpossiblyhappen);
        }
    }

    /**
     * Write the stream header before we write any data. The header holds:
     * <PRE>
     *   magic
     *   version                      (2 bytes)
     *   header length                (4 bytes)
     *   bit flags                    (4 bytes)
     *   original stream size         (4 bytes)
     *   compressed stream version    (2 bytes, only if compressed is set)
     *   encrypted stream version     (2 bytes, only if encrypted is set)
     *   salt                         (16 bytes, only if encrypted is set)
     *
     * Bit flags are as follows:
     *   0x01   compressed
     *   0x02   encrypted
     * </PRE>
     *
     * @throws ReportException in case anything fails
     */
    private static void writeHeader(OutputStream dst, boolean compressed, int inputlen,
                                            boolean encrypted, byte[] salt) throws ReportException {
        try {
            Assert.assertTrue(! encrypted || salt != null);
            DataOutputStream tmp = new DataOutputStream(dst);
            tmp.write(QueryParser.MAGIC);
            tmp.writeShort(formatVersion);

            int headlen = 18 + (compressed ? 2 : 0) + (encrypted ? 2 + 16 : 0);
            tmp.writeInt(headlen);

            int bitflags = 0;
            if (compressed)
                bitflags |= 0x01;

            if (encrypted)
                bitflags |= 0x02;

            tmp.writeInt(bitflags);
            tmp.writeInt(inputlen);

            if (compressed) {
                tmp.writeShort(formatVersion);
            }

            if (encrypted) {
                tmp.writeShort(formatVersion);
                Assert.assertTrue(salt != null && salt.length == 16);
                tmp.write(salt);
            }
        }
        catch (IOException cannotpossiblyhappen) {
            throw new ReportException(cannotpossiblyhappen);
        }
    }

    /**
     * Unconditionally save data to a file.
     *
     * @param file the file to write to, any previous contents are overwritten.
     *
     * @return total length of the file.
     *
     * @throws QueryEngineException if writing the contents fails.
     */
    private long writeToFile(File file, StreamFormat format) throws QueryEngineException, ReportException, ArchiveException {

        try {
            // Create the output archive and serialize us into it.
            long length;

            switch (format.getValue()) {
            case 2:
                {
                    FileOutputStream fileOut = new FileOutputStream(file);
                    int chunkSize = 2304;
                    StreamArchiveWriter arbos = new StreamArchiveWriter(fileOut, chunkSize);
                    try {
                        writeContents(arbos);
                    }
                    finally {
                        arbos.close();
                    }
                    length = (int) file.length();
                    break;
                }

            default:
                {
                    RandomFile raf = new RandomFile(file, "rw");
                    FileArchiveWriter arbos = new FileArchiveWriter(raf, 2304);
                    try {
                        arbos.setCacheEnabled(true);
                        arbos.setAsyncEnabled(true);
                        writeContents(arbos);
                    }
                    finally {
                        arbos.close();
                    }
                    length = file.length();
                    break;
                }
            }

            return length;
        }
        catch (IOException e) {
            throw new ReportException(e);
        }
    }
}
