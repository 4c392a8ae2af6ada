/*
 * Holds small record components that write their fields through an IEndianWriter. The base
 * component writes options and then type as two shorts. EndRecord is that base with both values
 * zero. ShapeComponent appends a type, an id, flags and 12 zero bytes. ShapeOption appends one
 * short value. The outer class only groups them and cannot be instantiated.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;
import java.util.Arrays;

final class ExcelShapeRecords {
    private ExcelShapeRecords() {
    }

    static class RecordComponent {



        /**
         * Each constant holds the number in its name; RECORD_BYTE_4 is the byte 4.
         */
        public static final byte RECORD_BYTE_4 = (byte) 0x00000004;
        public static final short RECORD_0 = (short) 0;
        public static final short RECORD_4 = (short) 4;
        public static final short RECORD_5 = (short) 5;
        public static final short RECORD_6 = (short) 6;
        public static final short RECORD_7 = (short) 7;
        public static final short RECORD_8 = (short) 8;
        public static final short RECORD_9 = (short) 9;
        public static final short RECORD_10 = (short) 10;
        public static final short RECORD_11 = (short) 11;
        public static final short RECORD_12 = (short) 12;
        public static final short RECORD_13 = (short) 13;
        public static final short RECORD_14 = (short) 14;
        public static final short RECORD_15 = (short) 15;
        public static final short RECORD_16 = (short) 16;
        public static final short RECORD_17 = (short) 17;
        public static final short RECORD_18 = (short) 18;
        public static final short RECORD_19 = (short) 19;
        public static final short RECORD_20 = (short) 20;
        public static final short RECORD_21 = (short) 21;

        /**
         * Public fields, written options first and then type, matching the order of the
         * two-argument constructor.
         */
        public short recordType;
        public short recordOptions;

        public RecordComponent() {
            recordType = 0;
            recordOptions = 0;
        }

        public RecordComponent(short options, short type) {
            recordOptions = options;
            recordType = type;
        }

        /**
         * Writes 4 bytes: options, then type.
         */
        public void writeHeader(IEndianWriter writer) throws IOException {
            writer.writeShort(recordOptions);
            writer.writeShort(recordType);
        }
    }

    static final class EndRecord extends RecordComponent {
        /**
         * Both values zero, so this component writes four zero bytes.
         */
        public EndRecord() {
            super((short) 0, (short) 0);
        }
    }

    static final class ShapeComponent extends RecordComponent {
        /**
         * Flag values small enough that each fits in a positive short.
         */
        public static final short FLAG_0X1 = (short) 1;
        public static final short FLAG_0X10 = (short) 0x10;
        public static final short FLAG_0X2000 = (short) 0x00002000;
        public static final short FLAG_0X4000 = (short) 0x00004000;

        /**
         * Each TYPE constant holds the number in its name.
         */
        public static final short TYPE_0 = (short) 0;

        public static final short TYPE_1 = (short) 1;
        public static final short TYPE_2 = (short) 2;
        public static final short TYPE_3 = (short) 3;
        public static final short TYPE_4 = (short) 4;
        public static final short TYPE_5 = (short) 5;
        public static final short TYPE_6 = (short) 6;
        public static final short TYPE_7 = (short) 7;
        public static final short TYPE_8 = (short) 8;
        public static final short TYPE_9 = (short) 9;
        public static final short TYPE_11 = (short) 11;
        public static final short TYPE_12 = (short) 12;
        public static final short TYPE_13 = (short) 13;
        public static final short TYPE_14 = (short) 14;
        public static final short TYPE_15 = (short) 15;
        public static final short TYPE_16 = (short) 16;

        public static final short TYPE_17 = (short) 17;
        public static final short TYPE_18 = (short) 18;
        public static final short TYPE_19 = (short) 19;
        public static final short TYPE_20 = (short) 20;
        public static final short TYPE_25 = (short) 25;
        public static final short TYPE_30 = (short) 30;

        public short shapeType;
        public short shapeId;
        public short shapeFlags;
        /**
         * Trailing reserved area, written after the flags.
         */
        private final byte[] reserved = new byte[12];

          public ShapeComponent() {
            // Fixed options 21 and type 18; the shape fields start at zero.
            super((short) 21, (short) 18);
        }


        public ShapeComponent(short type, short id, short options) {
            super((short) 21, (short) 18);
            shapeType = type;
            shapeId = id;
            shapeFlags = options;
        }

        @Override
        public void writeHeader(IEndianWriter writer) throws IOException {
            // Writes 4 header bytes, 6 bytes of type, id and flags, and 12 reserved bytes: 22
            // bytes in all.
            super.writeHeader(writer);
            writer.writeShort(shapeType);
            writer.writeShort(shapeId);
            writer.writeShort(shapeFlags);
            // Cleared on every write, so the reserved bytes go out as zeros.
            Arrays.fill(reserved,(byte)0);
            writer.writeBytes(reserved);
        }
    }


    static final class ShapeOption extends RecordComponent {
        public ShapeOption(short options) {
            // The value defaults to 0.
            this(options, (short) 0);
        }

        public ShapeOption(short options, short value) {
            // Option components always use type 2 and write 6 bytes: the header plus the value.
            super(options, (short) 2);
            this.value = value;
        }

        @Override
        public void writeHeader(IEndianWriter writer) throws IOException {
            super.writeHeader(writer);
            writer.writeShort(value);
        }

        public short value;
    }

}
