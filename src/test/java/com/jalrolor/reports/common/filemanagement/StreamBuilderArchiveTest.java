/*
 * Writes a record, with fields of every width and a TwipRect, to an encrypted archive stream in a
 * POI directory. It reads the record back through readArchive, which fills a second EncryptionInfo
 * from the stream. A second test stores deflated bytes as a document and checks that
 * copyToRandomAccessFile yields the original bytes in a temporary file.
 */
package com.jalrolor.reports.common.filemanagement;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class StreamBuilderArchiveTest {

    @Test
    void encryptedArchiveStreamReadsBackThroughItsHeader() throws Exception {
        DirectoryEntry root = new POIFSFileSystem().getRoot();
        EncryptionInfo written = new EncryptionInfo();
        // The stream is named Contents with the value 1792, and readArchive below is given the
        // same name and value.
        ITslvOutputRecordArchive out = StreamBuilder.createArchive(root, "Contents", 1792, written);
        out.writeRecordInfo(517, 1792, 2);
        out.writeString("Sales by region");
        out.writeTag(123456789);
        out.writeCount(40000);
        out.writeInt(-2);
        out.writeBoolean(true);
        out.writeId(70000);
        out.writeLength(300);
        out.writeShort(-5);
        out.writeByte(200);
        new TwipRect(10, 20, 40000, 50).writeRecord(out);
        out.endRecord();
        out.reset();

        EncryptionInfo read = new EncryptionInfo();
        // readArchive fills this EncryptionInfo from the stored stream, so its integrity flag and
        // key must match what the writer used.
        ITslvInputRecordArchive in = StreamBuilder.readArchive(root, "Contents", 1792, read);
        assertTrue(read.useIntegrity);
        assertArrayEquals(written.key, read.key);
        RecordInfo info = new RecordInfo();
        assertEquals(new RecordType(517), in.readRecordType(info));
        assertEquals(1792, info.size);
        // The readers pair with the writers by width, as the first callers use them.
        assertEquals("Sales by region", in.readString());
        // For example, the tag 123456789 is read with readLength, the count 40000 with
        // readUnsignedShort, and the int -2 with readByte.
        assertEquals(123456789, in.readLength());
        assertEquals(40000, in.readUnsignedShort());
        assertEquals(-2, in.readByte());
        assertTrue(in.readBoolean());
        assertEquals(70000, in.readTag());
        assertEquals(300, in.readCount());
        assertEquals(-5, in.readInt());
        assertEquals(200, in.readShort());
        assertEquals(new TwipRect(10, 20, 40000, 50), TwipRect.readRecord(in));
        // Once every field of the record has been read, readRecordSize returns 0, just before
        // endRecord.
        assertEquals(0, in.readRecordSize());
        in.endRecord();
    }

    @Test
    void compressedDocumentCopiesWholeToTemporaryFile() throws Exception {
        // 3000 bytes cycling through 0 to 6 are deflated before they are stored, so the copy must
        // inflate them back byte for byte.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i % 7);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(packed)) {
            deflate.write(data);
        }
        DirectoryEntry root = new POIFSFileSystem().getRoot();
        root.createDocument("Blob", new ByteArrayInputStream(packed.toByteArray()));

        // The finally block closes and deletes the temporary file even when the copy or the
        // comparison fails.
        TemporaryFile temp = new TemporaryFile("StreamBuilderTest", null);
        try {
            LEBufferedRandomAccessFile copy = StreamBuilder.copyToRandomAccessFile(
                root, "Blob", 0, new StreamBuilder.StreamOptions(), temp);
            byte[] back = new byte[data.length];
            // The copy is read from its start, and readFully needs all 3000 bytes to be there.
            copy.readFully(back);
            assertArrayEquals(data, back);
        } finally {
            temp.closeAndDelete();
        }
    }
}
