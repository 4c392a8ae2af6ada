package com.dranetor.reports.common.quantizer;

/**
 * Holder for a raw byte array of pixel data.
 */
public abstract class PixelBuffer
{

    protected byte[] data = null;

    /**
     * Load up the byte array...
     *
     * @param data  the raw pixel data
     */
    public void setData(byte[] data)
    {
        // The array is stored as given, without being copied.
        this.data = data;
    }

    /**
     * @return the raw pixel data
     */
    abstract public byte[] getData();
}
