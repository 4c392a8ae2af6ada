package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.Utilities.Extent;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.IOException;

// Draws a single device-independent bitmap; its size becomes the metafile frame.
class BitmapRecord2 extends BMPRecord {

    private DeviceIndependentBitmap bitmap;
    private Rectangle bounds;

    boolean validate(Metafile metafile) {

        try {
            // Offsets of -1 are passed for both the bitmap header and the bits. A null result
            // means the bitmap could not be decoded, which is reported as a failure.
            this.bitmap = this.readBitmap( -1,  -1);
            if (this.bitmap == null)
                return false;
            this.bounds = new Rectangle( 0,0, this.bitmap.getWidth(), this.bitmap.getHeight());
            // The frame is always replaced by the bitmap size.
            metafile.setFrame(this.bounds);

            // Set the resolution
            Dimension resolution = this.bitmap.getResolution();
            // The resolution is changed only when the bitmap reports one.
            if (resolution != null)
                metafile.setResolution(new Extent(resolution));
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    /**
     * Does the same as validate, but reads the bitmap from the given stream rather than from the
     * record data.
     */
    boolean readDIBRecords(DataInput stream, Metafile metafile) {
        try {
            this.bitmap = new DeviceIndependentBitmap(stream);
            this.bounds = new Rectangle( 0,0, this.bitmap.getWidth(), this.bitmap.getHeight());
            metafile.setFrame(this.bounds);

            // Set the resolution
            Dimension resolution = this.bitmap.getResolution();
            if (resolution != null)
                metafile.setResolution(new Extent(resolution));
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    public boolean play(DeviceContext deviceContext, int playState) {
        // The bounds serve as both the source and the destination, so the image is drawn at its
        // own size without flipping.
        return deviceContext.drawBitmap(this.bitmap, null, this.bounds, null, this.bounds, false, false, 13369376);


    } 

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(bitmap).append(", ");
        buffer.append(bounds);
        return buffer.toString();
    } //describe

}
