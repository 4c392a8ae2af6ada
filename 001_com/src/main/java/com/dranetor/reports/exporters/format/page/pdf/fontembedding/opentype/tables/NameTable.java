/*
 * Parses, holds and writes back a font's name table and decodes its strings. parse reads a
 * three-field header and count twelve-byte name records, then copies everything from stringOffset
 * to the end into storage, which the record offsets index. getString finds the first record
 * matching all four IDs, checks that its slice fits in storage, picks a Java charset from the
 * platform and encoding IDs and decodes the slice, returning null on any failure. The public ID
 * constants are the plain numbers callers pass to getString, and write and getSize cover header,
 * records and storage.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NameTable extends Table2 {
    public static final int TAG = 1851878757;

    public int format;

    /**
     * write loops over count while getSize uses records.size(); after the constructor's single
     * parse the two agree.
     */
    public int count;

    /**
     * Byte offset, from the start of the table, where string storage begins.
     */
    public int stringOffset;

    /**
     * Filled by parse in table order; getString scans it front to back.
     */
    public ArrayList<NameRecord> records = new ArrayList<>();

    /**
     * String bytes from stringOffset to the end of the table; record offsets index into this
     * array, not into the whole table.
     */
    public byte[] storage;

    /**
     * Platform IDs compared with NameRecord.platformId; getCharsetName decodes only
     * PLATFORM_UNICODE, PLATFORM_MACINTOSH and PLATFORM_WINDOWS.
     */
    public static final int PLATFORM_UNICODE = 0;

    public static final int PLATFORM_MACINTOSH = 1;

    public static final int PLATFORM_ISO = 2;

    public static final int PLATFORM_WINDOWS = 3;

    public static final int PLATFORM_CUSTOM = 4;

    /**
     * Name IDs 0 to 32 under their own numbers, for the nameID argument of getString and
     * getEnglishName.
     */
    public static final int NAME_ID_0 = 0;

    public static final int NAME_ID_1 = 1;

    public static final int NAME_ID_2 = 2;

    public static final int NAME_ID_3 = 3;

    public static final int NAME_ID_4 = 4;

    public static final int NAME_ID_5 = 5;

    public static final int NAME_ID_6 = 6;

    public static final int NAME_ID_7 = 7;

    public static final int NAME_ID_8 = 8;

    public static final int NAME_ID_9 = 9;

    public static final int NAME_ID_10 = 10;

    public static final int NAME_ID_11 = 11;

    public static final int NAME_ID_12 = 12;

    public static final int NAME_ID_13 = 13;

    public static final int NAME_ID_14 = 14;

    public static final int NAME_ID_15 = 15;

    public static final int NAME_ID_16 = 16;

    public static final int NAME_ID_17 = 17;

    public static final int NAME_ID_18 = 18;

    public static final int NAME_ID_19 = 19;

    public static final int NAME_ID_20 = 20;

    public static final int NAME_ID_21 = 21;

    public static final int NAME_ID_22 = 22;

    public static final int NAME_ID_23 = 23;

    public static final int NAME_ID_24 = 24;

    public static final int NAME_ID_25 = 25;

    public static final int NAME_ID_26 = 26;

    public static final int NAME_ID_27 = 27;

    public static final int NAME_ID_28 = 28;

    public static final int NAME_ID_29 = 29;

    public static final int NAME_ID_30 = 30;

    public static final int NAME_ID_31 = 31;

    public static final int NAME_ID_32 = 32;

    /**
     * Encoding IDs for platform 3 records, matched exactly against encodingId.
     */
    public static final int WINDOWS_ENCODING_0 = 0;

    public static final int WINDOWS_ENCODING_1 = 1;

    public static final int WINDOWS_ENCODING_2 = 2;

    public static final int WINDOWS_ENCODING_3 = 3;

    public static final int WINDOWS_ENCODING_4 = 4;

    public static final int WINDOWS_ENCODING_5 = 5;

    public static final int WINDOWS_ENCODING_6 = 6;

    public static final int WINDOWS_ENCODING_10 = 10;

    /**
     * Language IDs matched exactly against languageId for platform 3 records; getEnglishName
     * passes 1033.
     */
    public static final int WINDOWS_LANGUAGE_ID_1052 = 1052;

    public static final int WINDOWS_LANGUAGE_ID_1069 = 1069;

    public static final int WINDOWS_LANGUAGE_ID_1059 = 1059;

    public static final int WINDOWS_LANGUAGE_ID_1026 = 1026;

    public static final int WINDOWS_LANGUAGE_ID_1027 = 1027;

    public static final int WINDOWS_LANGUAGE_ID_1050 = 1050;

    public static final int WINDOWS_LANGUAGE_ID_1029 = 1029;

    public static final int WINDOWS_LANGUAGE_ID_1030 = 1030;

    public static final int WINDOWS_LANGUAGE_ID_1043 = 1043;

    public static final int WINDOWS_LANGUAGE_ID_2067 = 2067;

    public static final int WINDOWS_LANGUAGE_ID_1033 = 1033;

    public static final int WINDOWS_LANGUAGE_ID_2057 = 2057;

    public static final int WINDOWS_LANGUAGE_ID_3081 = 3081;

    public static final int WINDOWS_LANGUAGE_ID_4105 = 4105;

    public static final int WINDOWS_LANGUAGE_ID_1409 = 1409;

    public static final int WINDOWS_LANGUAGE_ID_6153 = 6153;

    public static final int WINDOWS_LANGUAGE_ID_1061 = 1061;

    public static final int WINDOWS_LANGUAGE_ID_1035 = 1035;

    public static final int WINDOWS_LANGUAGE_ID_1036 = 1036;

    public static final int WINDOWS_LANGUAGE_ID_2060 = 2060;

    public static final int WINDOWS_LANGUAGE_ID_3084 = 3084;

    public static final int WINDOWS_LANGUAGE_ID_4108 = 4108;

    public static final int WINDOWS_LANGUAGE_ID_5132 = 5132;

    public static final int WINDOWS_LANGUAGE_ID_1031 = 1031;

    public static final int WINDOWS_LANGUAGE_ID_2055 = 2055;

    public static final int WINDOWS_LANGUAGE_ID_3079 = 3079;

    public static final int WINDOWS_LANGUAGE_ID_4103 = 4103;

    public static final int WINDOWS_LANGUAGE_ID_5127 = 5127;

    public static final int WINDOWS_LANGUAGE_ID_1032 = 1032;

    public static final int WINDOWS_LANGUAGE_ID_1038 = 1038;

    public static final int WINDOWS_LANGUAGE_ID_1039 = 1039;

    public static final int WINDOWS_LANGUAGE_ID_1040 = 1040;

    public static final int WINDOWS_LANGUAGE_ID_2064 = 2064;

    public static final int WINDOWS_LANGUAGE_ID_1062 = 1062;

    public static final int WINDOWS_LANGUAGE_ID_1063 = 1063;

    public static final int WINDOWS_LANGUAGE_ID_1044 = 1044;

    public static final int WINDOWS_LANGUAGE_ID_2068 = 2068;

    public static final int WINDOWS_LANGUAGE_ID_1045 = 1045;

    public static final int WINDOWS_LANGUAGE_ID_1046 = 1046;

    public static final int WINDOWS_LANGUAGE_ID_2070 = 2070;

    public static final int WINDOWS_LANGUAGE_ID_1048 = 1048;

    public static final int WINDOWS_LANGUAGE_ID_1049 = 1049;

    public static final int WINDOWS_LANGUAGE_ID_1051 = 1051;

    public static final int WINDOWS_LANGUAGE_ID_1060 = 1060;

    public static final int WINDOWS_LANGUAGE_ID_1034 = 1034;

    public static final int WINDOWS_LANGUAGE_ID_2058 = 2058;

    public static final int WINDOWS_LANGUAGE_ID_3082 = 3082;

    public static final int WINDOWS_LANGUAGE_ID_1053 = 1053;

    public static final int WINDOWS_LANGUAGE_ID_1055 = 1055;

    public static final int WINDOWS_LANGUAGE_ID_1058 = 1058;

    /**
     * Language IDs for platform 1 records; the Mac charset is picked by the encoding ID alone,
     * never by the language.
     */
    public static final int MAC_LANGUAGE_ID_0 = 0;

    public static final int MAC_LANGUAGE_ID_1 = 1;

    public static final int MAC_LANGUAGE_ID_2 = 2;

    public static final int MAC_LANGUAGE_ID_3 = 3;

    public static final int MAC_LANGUAGE_ID_4 = 4;

    public static final int MAC_LANGUAGE_ID_5 = 5;

    public static final int MAC_LANGUAGE_ID_6 = 6;

    public static final int MAC_LANGUAGE_ID_7 = 7;

    public static final int MAC_LANGUAGE_ID_8 = 8;

    public static final int MAC_LANGUAGE_ID_9 = 9;

    public static final int MAC_LANGUAGE_ID_10 = 10;

    public static final int MAC_LANGUAGE_ID_11 = 11;

    public static final int MAC_LANGUAGE_ID_12 = 12;

    public static final int MAC_LANGUAGE_ID_13 = 13;

    public static final int MAC_LANGUAGE_ID_14 = 14;

    public static final int MAC_LANGUAGE_ID_15 = 15;

    public static final int MAC_LANGUAGE_ID_16 = 16;

    public static final int MAC_LANGUAGE_ID_17 = 17;

    public static final int MAC_LANGUAGE_ID_18 = 18;

    public static final int MAC_LANGUAGE_ID_19 = 19;

    public static final int MAC_LANGUAGE_ID_20 = 20;

    @Override
    public int getTag() {
        return TAG;
    }

    /**
     * Missing table data becomes a FontFormatException before parse sees it.
     */
    public NameTable(OpenType font) throws FontFormatException {
        byte[] data = font.getFontTable(TAG);
        if (data == null) {
            throw new FontFormatException("Cannot read name table.");
        }
        parse(data);
    }

    public void parse(byte[] data) throws FontFormatException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            format = UnsignedShort.toInt(UnsignedShort.read(bais));
            count = UnsignedShort.toInt(UnsignedShort.read(bais));
            stringOffset = UnsignedShort.toInt(UnsignedShort.read(bais));
            // Records follow the six-byte header one after another, twelve bytes each.
            for (int i = 0; i < count; i++) {
                NameRecord r = new NameRecord(bais);
                records.add(r);
            }
            // everything from the string offset to the end is string storage
            if (stringOffset > data.length) {
                throw new FontFormatException("Cannot read name table.");
            }
            int strLength = data.length - stringOffset;
            storage = new byte[strLength];
            System.arraycopy(data, stringOffset, storage, 0, strLength);
        } catch (IOException e) {
            // Stream failures while reading the header or records get the same message as a bad
            // string offset.
            throw new FontFormatException("Cannot read name table.");
        }
    }

    public void write(OutputStream os) throws IOException {
        UnsignedShort.write(UnsignedShort.fromInt(format), os);
        UnsignedShort.write(UnsignedShort.fromInt(count), os);
        UnsignedShort.write(UnsignedShort.fromInt(stringOffset), os);
        for (int i = 0; i < count; i++) {
            records.get(i).write(os);
        }
        os.write(storage);
    }

    public int getSize() {
        // Two records and 40 bytes of storage give 6 + 2 * 12 + 40 = 70.
        return HEADER_SIZE + records.size() * NameRecord.RECORD_SIZE + storage.length;
    }

    /**
     * Format, count and stringOffset, two bytes each.
     */
    static final int HEADER_SIZE = 6;

    static class NameRecord {
        public static final int RECORD_SIZE = 12;

        public int platformId;

        public int encodingId;

        public int languageId;

        public int nameId;

        /**
         * The byte length and start of the string within storage, not within the whole table.
         */
        public int length;

        public int offset;

        /**
         * Consumes exactly RECORD_SIZE bytes as six unsigned shorts in field order, and write
         * emits them in the same order.
         */
        public NameRecord(InputStream i) throws IOException {
            platformId = UnsignedShort.toInt(UnsignedShort.read(i));
            encodingId = UnsignedShort.toInt(UnsignedShort.read(i));
            languageId = UnsignedShort.toInt(UnsignedShort.read(i));
            nameId = UnsignedShort.toInt(UnsignedShort.read(i));
            length = UnsignedShort.toInt(UnsignedShort.read(i));
            offset = UnsignedShort.toInt(UnsignedShort.read(i));
        }

        public void write(OutputStream o) throws IOException {
            UnsignedShort.write(UnsignedShort.fromInt(platformId), o);
            UnsignedShort.write(UnsignedShort.fromInt(encodingId), o);
            UnsignedShort.write(UnsignedShort.fromInt(languageId), o);
            UnsignedShort.write(UnsignedShort.fromInt(nameId), o);
            UnsignedShort.write(UnsignedShort.fromInt(length), o);
            UnsignedShort.write(UnsignedShort.fromInt(offset), o);
        }

        public int getSize() {
            return RECORD_SIZE;
        }
    }

    /**
     * Platforms 3 and 1 defer to per-encoding mappings and platform 0 always decodes as UTF-16;
     * any other platform, 2 and 4 among them, gives null, so getString returns null.
     */
    String getCharsetName(int platformID, int encodingID) {
        switch (platformID) {
            case 3:
                return getWindowsCharsetName(encodingID);
            case 0:
                return "UTF-16";
            case 1:
                return getMacCharsetName(encodingID);
        }
        return null;
    }

    /**
     * Mac encoding IDs 0, 4, 5, 6, 7 and 21 map to Java charset names and all others give null; if
     * the runtime lacks one of these charsets, getString ends with null.
     */
    String getMacCharsetName(int encodingID) {
        switch (encodingID) {
            case 0:
                return "MacRoman";
            case 21:
                return "MacThai";
            case 4:
                return "MacArabic";
            case 5:
                return "MacHebrew";
            case 6:
                return "MacGreek";
            case 7:
                return "MacCyrillic";
        }
        return null;
    }

    /**
     * Encodings 0, 1 and 10 all decode as UTF-16, and 2, 3, 4 and 6 map to CJK charsets; 5 and
     * unknown IDs give null.
     */
    String getWindowsCharsetName(int encodingID) {
        switch (encodingID) {
            case 10:
                return "UTF-16";
            case 0:
            case 1:
                return "UTF-16";
            case 2:
                return "JISAutoDetect";
            case 3:
                return "GB18030";
            case 4:
                return "Big5";
            case 6:
                return "x-Johab";
        }
        return null;
    }

    public String getString(int platformID, int encodingID, int languageID, int nameID) {
        try {
            int l = records.size();
            for (int i = 0; i < l; i++) {
                NameRecord r = records.get(i);
                // Only the first record matching all four IDs is tried; a later duplicate is never
                // reached, even when the first one fails.
                if (r.platformId == platformID && r.encodingId == encodingID && r.languageId == languageID && r.nameId == nameID) {
                    // Rejects slices that fall outside storage, with the sum taken in long so it
                    // cannot wrap; offset 10 with length 8 in 16 bytes of storage gives 18 > 16,
                    // so null.
                    if (r.offset < 0 || r.length < 0 || (long) r.offset + r.length > storage.length) {
                        return null;
                    }
                    String charsetName = getCharsetName(r.platformId, r.encodingId);
                    if (charsetName == null) {
                        return null;
                    }
                    // Throws UnsupportedEncodingException when the runtime lacks the charset, and
                    // the catch below turns that into null.
                    return new String(storage, r.offset, r.length, charsetName);
                }
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return null;
    }

    // Windows platform, Unicode BMP encoding, US English
    public String getEnglishName(int nameId) {
        // Only an exact match counts: a font that names itself only under platform 1, or only in
        // another language, yields null.
        return getString(3, 1, 1033, nameId);
    }
}
