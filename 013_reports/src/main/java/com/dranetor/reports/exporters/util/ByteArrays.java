package com.dranetor.reports.exporters.util;

/**
 * Helpers for byte arrays shared by the binary readers and writers.
 */
public final class ByteArrays
{
    private ByteArrays()
    {
    }

    /**
     * Holds a byte array so that a method can work on it in place.
     */
    public static final class Holder
    {
        private final byte[] bytes;

        public Holder(byte[] bytes)
        {
            this.bytes = bytes;
        }

        public byte[] getBytes()
        {
            return bytes;
        }
    }
}
