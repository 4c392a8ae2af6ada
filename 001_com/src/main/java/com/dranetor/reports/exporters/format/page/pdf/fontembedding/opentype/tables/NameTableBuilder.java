package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * This class generates a name table.
 */
public class NameTableBuilder {
    /**
     * Get the OpenType tag for this table.
     */
    public int getTableTag() {
        // No spaces to pad: the four ASCII bytes of 'name' packed big-endian into one int.
        return 0x6E616D65; // 'name' encoded as if in big-endian, as is usual for OpenType
    }

    /**
     * One name record. Its text is held as a Java string and only encoded to bytes when the table
     * is written.
     */
    private static class NameItem {
        private final int platformId;
        private final int encodingId;
        private final int languageId;
        private final int nameId;
        private final String text;

        public NameItem(int platformId, int encodingId, int languageId, int nameId, String text) {
            this.platformId = platformId;
            this.encodingId = encodingId;
            this.languageId = languageId;
            this.nameId = nameId;
            this.text = text;
        }

        public byte[] encode() {
            byte[] encodedBytes;
            try {
                // Platform 0, and platform 3 with encoding 0, 1 or 10, store names as big-endian
                // UTF-16. Every other platform/encoding pair gets UTF-8 here, whatever that platform
                // actually expects.
                if ((platformId == 0)
                        || ((platformId == 3) && (encodingId == 0 || encodingId == 1 || encodingId == 10))) {
                    encodedBytes = text.getBytes("UTF-16BE");
                } else {
                    encodedBytes = text.getBytes("UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                // Fallback uses the platform default charset, so the bytes then depend on the JVM.
                encodedBytes = text.getBytes();
            }
            return encodedBytes;
        }
    }

    /**
     * Records are written in exactly this insertion order, and nothing here sorts them. Adding the
     * same name twice produces two records.
     */
    public ArrayList<NameItem> nameItems;

    /**
     * Sole constructor
     */
    public NameTableBuilder() {
    	nameItems = new ArrayList<NameItem>();
    }

    /**
     * Add a name record.
     * @param platformId Platform ID
     * @param encodingId Encoding ID
     * @param languageId Language ID
     * @param nameId Name ID
     * @param value Name value
     */
    public void addName(int platformId, int encodingId, int languageId, int nameId, String value) {
        nameItems.add(new NameItem(platformId, encodingId, languageId, nameId, value));
    }

    /**
     * Write the name table to the given output
     * @param out Output to receive results
     * @throws IOException
     */
    public void write(OutputStream out) throws IOException {
        // Format 0: the header has no language-tag records, so string storage follows the name
        // records directly.
        int version = 0;
        int count = nameItems.size();
        // Header is three ushorts (6 bytes) and each record is six ushorts (12 bytes). For
        // example, 3 records give 6 + 36 = 42.
        int storageOffset = 6 + 12 * count;

        UnsignedShort.write(UnsignedShort.fromInt(version), out); // version
        UnsignedShort.write(UnsignedShort.fromInt(count), out); // count
        UnsignedShort.write(UnsignedShort.fromInt(storageOffset), out); // storageOffset

        // Strings are encoded first so that each record's length and offset are known before the
        // records are written. The records must precede storage in the output.
        ByteArrayOutputStream storage = new ByteArrayOutputStream();
        int[] writtenLengths = new int[count];
        int[] writtenOffsets = new int[count];
        for (int i = 0; i < count; ++i) {
            byte[] encodedValue = nameItems.get(i).encode();
            writtenLengths[i] = encodedValue.length;
            // Offsets are relative to the start of storage, so the first string is at 0. Identical
            // strings are stored again rather than shared.
            writtenOffsets[i] = storage.size();
            storage.write(encodedValue);
        }

        for (int i = 0; i < count; ++i) {
            UnsignedShort.write(UnsignedShort.fromInt(nameItems.get(i).platformId), out); // PlatformId
            UnsignedShort.write(UnsignedShort.fromInt(nameItems.get(i).encodingId), out); // EncodingId
            UnsignedShort.write(UnsignedShort.fromInt(nameItems.get(i).languageId), out); // LanguageId
            UnsignedShort.write(UnsignedShort.fromInt(nameItems.get(i).nameId), out); // NameId
            UnsignedShort.write(UnsignedShort.fromInt(writtenLengths[i]), out); // Length
            UnsignedShort.write(UnsignedShort.fromInt(writtenOffsets[i]), out); // Offset
        }

        out.write(storage.toByteArray());
    }

}
