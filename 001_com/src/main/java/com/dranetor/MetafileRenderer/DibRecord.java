package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;

import java.awt.Paint;
import java.io.IOException;

// Brush record backed by a device-independent bitmap.
class DibRecord extends PaintRecord {

    private DeviceIndependentBitmap bitmap;

    boolean read(Metafile metafile) {
        try {
            this.x = this.readInt32s();
            // Style 1 stays in effect when no usable bitmap is read, so the brush falls back to
            // the default paint.
            this.mode = 1;	// only set to 0 if a bitmap is created
    
            int usage = this.readInt32s();
            // A usage of 1 is still read through but flagged as unimplemented on the metafile.
            if (usage == 1)
                metafile.markUnimplemented();

            int bitmapInfoOffset = this.readOffset();
            int bitmapInfoSize = this.readInt32s();
            int bitsOffset = this.readOffset();
            int bitsSize = this.readInt32s();
            // A bitmap is read only when both the header and the bits have a positive size.
            if (bitmapInfoSize > 0 && bitsSize > 0) {
                this.bitmap = this.readBitmap(bitmapInfoOffset, bitsOffset);
                if (this.bitmap != null)
                    this.mode = 0;
            }
        }
        catch (IOException exception) {
            return false;
        } 

        // Runs even when no bitmap was read, after all fields were read successfully.
        this.checkBitmap(this.bitmap, metafile);
        return true;
    } 

    // Falls back to the default paint when no bitmap was read.
    Paint getPaint(DeviceContext deviceContext) {
        if (this.bitmap == null) {
            return this.paint;
        } 

        return deviceContext.createBitmapPaint(this.bitmap);
    } //createPaint
}
