/*
 * Writes two records by hand with a DataOutputStream and checks that TSLVStream.readRecord decodes
 * them into one reused TSLVRecord: tag, flags, schema, the four-hex-digit toString and the UTF-8
 * text read back without its trailing zero byte. A third read past the last byte returns false.
 */
package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class TSLVStreamTest {

    @Test
    void readsRecordsOfTheStreamAndTheirUtf8Text() throws Exception {
        byte[] text = "Gr\u00fc\u00dfe".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // one-byte length, tag 5
        out.writeShort(0x4005);
        // The length counts the text and its terminating zero byte: "Grüße" is 7 UTF-8 bytes, so 8
        // is written.
        out.writeByte(text.length + 1);
        out.write(text);
        out.writeByte(0);
        // tag in its own short after the flags 0x0003, two-byte length
        out.writeShort(0x8403);
        out.writeShort(0x1234);
        // A length of 1 covers only the zero byte, which reads back as an empty string.
        out.writeShort(1);
        out.writeByte(0);

        TSLVStream stream = new TSLVStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The same record object is filled again by each readRecord call, so each record's fields
        // are checked before the next read.
        TSLVRecord record = new TSLVRecord();

        assertTrue(stream.readRecord(record));
        assertEquals(5, record.tag);
        assertEquals(-1, record.schema);
        // toString shows the tag as four hex digits, zero-padded for tag 5.
        assertEquals("0005", record.toString());
        assertEquals("Gr\u00fc\u00dfe", record.readUTF8String());

        assertTrue(stream.readRecord(record));
        assertEquals(0x1234, record.tag);
        assertEquals(3, record.otherFlags);
        assertEquals("1234", record.toString());
        assertEquals("", record.readUTF8String());

        assertFalse(stream.readRecord(record));
    }
}
