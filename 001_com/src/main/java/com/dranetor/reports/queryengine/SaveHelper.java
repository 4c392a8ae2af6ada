/*
 * Saves a query-engine object's records to a stream, as XML or as a binary TSLV archive, depending
 * on the save flags. Subclasses supply writeRecords, and both paths close their archive even when
 * writing fails. The TSLV path first buffers the records in temporary random-access storage and
 * then copies them out through writeData. writeData calls itself, dropping one option on each
 * call, so the layers go out in a fixed order: outer marker, header, encryption, compression, and
 * then the raw bytes.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.archive.XmlOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.RijndaelEncryptionOutputStream;
import com.dranetor.reports.common.filemanagement.RandomAccessStorageSeekableDataOutput;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public abstract class SaveHelper extends QEBase {
    /**
     * Written as the header's format version, and again as the compression and encryption version
     * fields when those options are set.
     */
    public static final int VERSION = 256;

    public SaveHelper(Session session) {
        super(session);
    }

    /** Write this object's records to the given archive
     *
     * @param archive either a TSLV or an XML archive
     */
    abstract void writeRecords(IOutputRecordArchive archive)
            throws SaveLoadException, ArchiveException, QueryEngineException;

    private void writeXml(int saveFlags, OutputStream os)
            throws SaveLoadException, ArchiveException, QueryEngineException {
        // The caller must pass saveFlags with bit 2 set; save only routes here in that case.
        CrystalAssert.ASSERT((saveFlags & 2) != 0);

        XmlOutputRecordArchive archive = new XmlOutputRecordArchive(os, 2304);
        try {
            // The finally closes the archive even if writeRecords throws.
            writeRecords(archive);
        } finally {
            // close it
            archive.close();
        }
    }

    private void writeTslv(int saveFlags, OutputStream os)
            throws SaveLoadException, ArchiveException, QueryEngineException {
        CrystalAssert.ASSERT((saveFlags & 1) != 0);

        // Bit 0x10000 selects deflate compression, 0x40000 the outer marker, and 0x20000
        // encryption.
        boolean zipped = (saveFlags & 0x10000) != 0;
        boolean includeMagic = (saveFlags & 0x40000) != 0;
        boolean encrypted = (saveFlags & 0x20000) != 0;

        // Records are buffered first so their full byte count is known before the header, which
        // carries that length, is written.
        TempRandomAccessStorage ras = new TempRandomAccessStorage();
        RandomAccessStorageSeekableDataOutput raso = new RandomAccessStorageSeekableDataOutput(
                ras);
        TslvOutputRecordArchive archive = new TslvOutputRecordArchive(raso, 2304);

        try {
            // tslv always uses 32-bit enums
            archive.setWriteObjectIDs(true);
            archive.set32bitEnums(true);

            writeRecords(archive);

            InputStream is = raso.openInputStream();
            int dataLength = (int) raso.length();

            // dataLength is the uncompressed size of the buffered records.
            writeData(is, os, zipped, includeMagic, encrypted, dataLength);
        } catch (IOException ioe) {
            // Wraps I/O failures from reading back the buffer or writing the output.
            throw new SaveLoadException("JRC00000836", "", ioe); //$NON-NLS-1$ 
        } finally {
            // close it
            archive.close();
        }
    }

    /** Save to an output stream
     *
     * @param saveFlags format and option flags
     * @param os the target stream
     */
    void save(int saveFlags, OutputStream os) throws SaveLoadException,
            ArchiveException, QueryEngineException {
        // write records
        if ((saveFlags & 2) != 0) {
            // xml
            writeXml(saveFlags, os);
        } else if ((saveFlags & 1) != 0) {
            // binary
            writeTslv(saveFlags, os);
        }
    }

    /** Write data to an output stream, optionally compressing and encrypting the data
     */
    private void writeData(InputStream is, OutputStream os, boolean zipped,
            boolean includeMagic, boolean encrypted, int dataLength)
            throws SaveLoadException, ArchiveException {
        // The same key bytes are passed on every save; only the IV differs between saves.
        byte[] keyAndSalt = {
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };

        // The marker goes out first; the recursive call keeps the zip and encryption choices but
        // must not write the marker again.
        if (includeMagic) {
            writeMagic(os);
            // write magic, then fall through to write data
            writeData(is, os, zipped, false, encrypted, dataLength);
        } else if (zipped) {
            // <header><zipped stream>
            // write the header then change os so that it zips the data
            byte[] iv = encrypted ? generateIv() : null;
            // The header goes to the unwrapped stream, so it is neither encrypted nor compressed.
            writeHeader(os, true, dataLength, encrypted, iv);
            if (encrypted) {
                // Encryption wraps the stream before the deflater does, so the data is compressed
                // first and the compressed bytes are then encrypted.
                os = new RijndaelEncryptionOutputStream(os, keyAndSalt, iv);
            }

            // zip it
            Deflater zipper = new Deflater();
            DeflaterOutputStream gos = new DeflaterOutputStream(os, zipper);
            os = gos;

            // recursive call, but with zipping now turned off
            try {
                // With every option off, this call takes the plain-copy branch.
                writeData(is, os, false, false, false, dataLength);
            } finally {
                try {
                    // finish() writes the remaining compressed data and trailer through to the
                    // encryption or target stream without closing it.
                    if (os != null) {
                        // make sure it's all flushed out
                        gos.finish();
                    }
                } catch (IOException ioe) {
                    throw new SaveLoadException("JRC00000837", "", ioe);
                } finally {
                    // don't forget to clean up deflater resources
                    zipper.end();
                }
            }
        } else if (encrypted) {
            byte[] iv = generateIv();
            // The encrypted-only header records a data length of 0 and has no compression version.
            writeHeader(os, false, 0, true, iv);
            os = new RijndaelEncryptionOutputStream(os, keyAndSalt, iv);
            writeData(is, os, false, false, false, dataLength);
        } else {
            try {
                // done with headers - just read bytes from is and write to os
                // work in chunks
                int bufSize = 1024;
                byte[] chunk = new byte[bufSize];
                while (true) {
                    // read returns -1 only at end of stream; a short read writes just the bytes it
                    // got.
                    int cParts = is.read(chunk);
                    if (cParts == -1) {
                        break;
                    }
                    os.write(chunk, 0, cParts);
                }
            } catch (IOException ioe) {
                throw new SaveLoadException("JRC00000838", "", ioe);
            }
        }

        // os may by now be a wrapper created at this level, so flushing pushes its buffered bytes
        // through to the caller's stream.
        try {
            // done!
            os.flush();
        } catch (IOException ioe) {
            throw new SaveLoadException("JRC00000839", "", ioe);
        }
    }

    private static byte[] generateIv() {
        // Each encrypted save gets 16 fresh random bytes, which are written into the header for
        // the reader.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    /** Write outer magic
     */
    private static void writeMagic(OutputStream os) throws SaveLoadException {
        // Eight ASCII bytes that come before the inner header when the marker option is set.
        byte[] magic = { (byte) 'B', (byte) 'A', (byte) 'S', (byte) 'E',
                (byte) '6', (byte) '4', (byte) '+', (byte) '+' };
        try {
            os.write(magic);
        } catch (IOException ioe) {
            throw new SaveLoadException("JRC00000840", "", ioe);
        }
    }

    /** Write header
     */
    private static void writeHeader(OutputStream os, boolean zipped,
            int dataLength, boolean encrypted, byte[] iv)
            throws SaveLoadException {
        try {
            // Encryption requires an IV; without encryption, iv may be null.
            CrystalAssert.ASSERT(!encrypted || iv != null);

            // DataOutputStream writes big-endian and is not closed, so the caller's stream stays
            // open.
            DataOutputStream dos = new DataOutputStream(os);
            // magic
            dos.write(LoadHelper.MAGIC);
            // version
            dos.writeShort(VERSION);
            // length of header
            int headerLength = 18 + (zipped ? 2 : 0)
                    + (encrypted ? 2 + 16 : 0);
            // Example: zipped only gives 18 + 2 = 20; encrypted only gives 18 + 18 = 36; both give
            // 38.
            dos.writeInt(headerLength);

            // zipped or encrypted
            int flags = 0;
            // Flag bit 1 means zipped and bit 2 means encrypted, so a header for both holds 3.
            if (zipped) {
                flags |= 1;
            }
            if (encrypted) {
                flags |= 2;
            }
            dos.writeInt(flags);

            // data length
            dos.writeInt(dataLength);            

            // The optional fields follow in the same order headerLength counted them: the
            // compression version, then the encryption version and IV.
            if (zipped) {
                // compression version
                dos.writeShort(VERSION);
            }

            if (encrypted) {
                // encryption version
                dos.writeShort(VERSION);
                // the IV
                CrystalAssert.ASSERT(iv != null && iv.length == 16);
                // The IV is stored unencrypted so that the reader can set up decryption.
                dos.write(iv);
            }
        } catch (IOException ioe) {
            // Any write failure in the header is reported under one error code.
            throw new SaveLoadException("JRC00000841", "", ioe);
        }
    }
}
