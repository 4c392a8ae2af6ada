package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Pseudo-record class representing the item in a BMP bitmap which contains the
 * image size, position it in the buffer and sanity check it.
 */
class BitmapHeaderRecord extends BMPRecord {
    // The remaining file size, used for some sanity checks
    private int fileSize;

    /**
     * Return the remaining file size after this record.
     * 
     * @return The remaining file size.
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * "Parse" the header, which checks the magic value and the reserved
     * values and reads the remaining file size.
     * 
     * @param metafile the parent metafile to which this record belongs.
     * @return true for success.
     */
    @Override
    boolean parse(Metafile metafile) {
        try {
            // Read the magic value ("BM").
            int u = this.readInt16u();
            // The first two bytes must be "B" then "M"; read as a little-endian unsigned 16-bit
            // value they give 0x4D42.
            if (u != 0x4D42) {
                return false;
            }
            // Fetch the remaining file size. The BMP headers are 14 bytes,
            // so we subtract that for the value we return.
            this.fileSize = this.readInt32s() - 14;

            // Check the reserved values.
            int u1 = this.readInt16u();
            int u2 = this.readInt16u();
            // Both reserved fields must be zero or the bitmap is rejected.
            if (u1 != 0 || u2 != 0) {
                return false;
            }
            // Skip the last header field.
            this.readInt32s();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Nothing to draw for this record.
     * 
     * @param devCtx The device context to draw in.
     * @param recordIndex The index of this record within its metafile.
     * @return true to continue.
     */
    @Override
    public boolean render(DeviceContext devCtx, int recordIndex) {
        return true;
    }
}
