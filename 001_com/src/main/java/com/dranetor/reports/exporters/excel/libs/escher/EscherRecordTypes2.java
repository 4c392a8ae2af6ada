/*
 * Groups small drawing-api records that serialize themselves through an IEndianWriter.
 * RecordHeader writes a 4-byte prefix: the versionInstance short followed by the recordType short.
 * Each subclass fixes its record type in its constructor. When a subclass adds a body, it calls
 * super.write first so its fields land after that prefix. The sizes follow from the writes: an
 * EndRecord is 4 bytes, a ShortValueRecord 6 bytes and a ShapeOptionsRecord 22 bytes.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;
import java.util.Arrays;

/**
 * These are the records used by the drawing api.
 *
 */
final class EscherRecordTypes2
{
    /**
     * private constructor
     */
    private EscherRecordTypes2()
    {
    }

    /**
     * Base for the nested records; it holds two public shorts that callers may change directly
     * before writing, and its own write emits only those two.
     */
    static class RecordHeader
    {
    	/**
    	 * Short constants for record types; TYPE_ZERO is the value the no-argument constructor
    	 * uses.
    	 */
    	public static final short TYPE_ZERO = (short)0;
    	public static final short TYPE_FOUR = (short)4;
    	public static final short TYPE_FIVE = (short)5;
    	public static final short TYPE_SIX = (short)6;
    	public static final short TYPE_SEVEN = (short)7;
    	public static final short TYPE_EIGHT = (short)8;
    	public static final short TYPE_NINE = (short)9;
    	public static final short TYPE_TEN = (short)10;
    	public static final short TYPE_ELEVEN = (short)11;
    	public static final short TYPE_TWELVE = (short)12;
    	public static final short TYPE_THIRTEEN = (short)13;
    	public static final short TYPE_FOURTEEN = (short)14;
    	public static final short TYPE_FIFTEEN = (short)15;
    	public static final short TYPE_SIXTEEN = (short)16;
    	public static final short TYPE_SEVENTEEN = (short)17;
    	public static final short TYPE_EIGHTEEN = (short)18;
    	public static final short TYPE_NINETEEN = (short)19;
    	public static final short TYPE_TWENTY = (short)20;
    	public static final short TYPE_TWENTY_ONE = (short)21;

    	public static final byte VERSION = (byte)4;

        // Initialize to defaults.
        public short versionInstance;
        public short recordType;

        /**
         * Constructor.
         */
        public RecordHeader()
        {
            // Both fields are zero, so writing a default header yields four zero bytes.
            recordType = TYPE_ZERO;
            versionInstance = 0;
        }

        /**
         * Constructor.
         * @param versionInstance versionInstance
         * @param rt rt
         */
        public RecordHeader(short versionInstance, short rt)
        {
            this.versionInstance = versionInstance;
            this.recordType = rt;
        }

        /**
         * Write method used.
         * @param writer The EndianWriter to output to.
         * @throws IOException If writing fails
         */
        public void write(IEndianWriter writer) throws IOException
        {
        	// versionInstance must precede recordType; subclasses rely on this 4-byte prefix being
        	// complete before they append their own fields.
        	writer.writeShort(versionInstance);
            writer.writeShort(recordType);
        }
    }

    /**
     * Record with flags, an instance count and extra flags, followed by 12 reserved bytes.
     */
    final static class ShapeOptionsRecord extends RecordHeader
    {
        /**
         * Flag and value constants for filling the flags, instanceCount and extraFlags shorts; the
         * class itself writes whatever values are stored.
         */
        public static final short FLAG_1 = (short)1;
        public static final short FLAG_16 = (short)16;
		public static final short FLAG_8192 = (short)8192;
        public static final short FLAG_16384 = (short)16384;

        public static final short FLAG_0 = (short)0;

        public static final short VALUE_1 = (short)1;
        public static final short VALUE_2 = (short)2;
        public static final short VALUE_3 = (short)3;
        public static final short VALUE_4 = (short)4;
        public static final short VALUE_5 = (short)5;
    	public static final short VALUE_6 = (short)6;
        public static final short VALUE_7 = (short)7;
        public static final short VALUE_8 = (short)8;
        public static final short VALUE_9 = (short)9;
        public static final short VALUE_11 = (short)11;
        public static final short VALUE_12 = (short)12;
        public static final short VALUE_13 = (short)13;
        public static final short VALUE_14 = (short)14;
        public static final short VALUE_15 = (short)15;
        public static final short VALUE_16 = (short)16;
        public static final short VALUE_17 = (short)17;
        public static final short VALUE_18 = (short)18;
        public static final short VALUE_19 = (short)19;
        public static final short VALUE_20 = (short)20;
        public static final short VALUE_25 = (short)25;
        public static final short VALUE_30 = (short)30;

        /**
         * Written in declaration order after the header (flags, instanceCount, extraFlags), each
         * as a short.
         */
        public short flags;
        public short instanceCount;
        public short extraFlags;

        /** Reserved bytes, always written as zeros. */
        private final byte[] reserved = new byte[12];

        /**
         * Constructor.
         */
        public ShapeOptionsRecord()
        {
            // versionInstance 21 and recordType 18 are fixed here; the three shorts stay zero
            // until they are set.
            super((short)21, (short)18);
        }

        /**
         * Constructor.
         * @param flags Flags.
         * @param instanceCount Instance count.
         * @param extraFlags Extra Flags.
         */
        public ShapeOptionsRecord(short flags, short instanceCount, short extraFlags)
        {
            // Same fixed header as the no-argument constructor, so both constructors produce the
            // same record type.
            super((short)21, (short)18);
            this.flags = flags;
            this.instanceCount = instanceCount;
            this.extraFlags = extraFlags;
        }

        /**
         *
         * @param writer writer
         * @throws IOException If writing fails
         */
        @Override
        public void write(IEndianWriter writer) throws IOException
        {
            // Header first; for example, flags=1, instanceCount=2 and extraFlags=0 then produce 4
            // + 6 + 12 = 22 bytes in all.
            super.write(writer);

            writer.writeShort(flags);
            writer.writeShort(instanceCount);
            writer.writeShort(extraFlags);

            // Write the 12 reserved bytes.
            Arrays.fill(reserved, (byte)0);
            // The array is refilled with zeros just before each write, so the 12 trailing bytes
            // are zero on every call.
            writer.writeBytes(reserved);
        }
    }

    /**
     * Record whose version and type are both zero.
     */
    final static class EndRecord extends RecordHeader
    {
        /**
         * Constructor.
         */
        public EndRecord()
        {
            // Written as four zero bytes; EndRecord adds no body because it does not override
            // write.
            super((short)0, (short)0);
        }
    }

    /**
     * Short Value Record.
     */
    final static class ShortValueRecord extends RecordHeader
    {
        /**
         * Value.
         */
        public short value;

        /**
         * Constructor.
         * @param versionInstance versionInstance
         */
        public ShortValueRecord(short versionInstance)
        {
            // Delegates with a value of 0.
            this(versionInstance, (short)0);
        }

        /**
         * Constructor.
         * @param versionInstance versionInstance
         * @param value value
         */
        public ShortValueRecord(short versionInstance, short value)
        {
            // recordType is always 2 for this class; only versionInstance varies from one instance
            // to another.
            super(versionInstance, (short)2);
            this.value = value;
        }

        /**
         *
         * @param writer writer
         * @throws IOException If writing fails
         */
        @Override
        public void write(IEndianWriter writer) throws IOException
        {
        	super.write(writer);
            // The single short value follows the 4-byte header, making 6 bytes in all.
            writer.writeShort(value);
        }
    }
}
