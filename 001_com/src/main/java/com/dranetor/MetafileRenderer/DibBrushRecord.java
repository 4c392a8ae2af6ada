package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;

import java.awt.Paint;
import java.io.IOException;

/**
 * A brush created from a DIB.
 * 
 * 
 */
class DibBrushRecord extends PaintRecord {
  // Paint pattern.
  private DeviceIndependentBitmap dib;

  /**
   * Read this object from the metafile object stream.
   * 
   * @param metafile the metafile to which this record belongs.
   * @return true for success.
   */
    @Override
    boolean read(Metafile metafile)
    {
    try
    {
        //Read the fields of the record which apply especially to this class
      super.x = this.readInt32s();
      // y starts at 1 and is reset to 0 only when a bitmap is actually read.
      super.y=1;
        //Check the implementation features
        int r = this.readInt32s();
        // A value of 1 marks the metafile as unimplemented but parsing continues.
        if( r == 1 )
            metafile.markUnimplemented();
        int headerOffset = this.readOffset();
        int headerSize = this.readInt32s();
        int bitsOffset = this.readOffset();
        int bitsSize = this.readInt32s();
        // Empty header or bits sizes skip the bitmap, leaving dib null and y at 1.
        if( headerSize > 0 && bitsSize > 0 ) {
            this.dib = this.readBitmap(headerOffset, bitsOffset);
            if(this.dib != null)
                super.y=0;
        }
    } catch (IOException e) {
	    return false;
    }
    // The bitmap is stored even when it is null.
    this.checkBitmap(this.dib, metafile);
      return true;
    }

    /**
     * Obtain a paint appropriate to this kind of paint record.
     *
     * @param devCtx the device context asking.
     * @return A paint object to be used when drawing.
     */
    @Override
    Paint getPaint( DeviceContext devCtx )
    {
        Paint p;
        // Without a bitmap, the paint already held by the base class is used.
        if ( this.dib == null ) {
            p = this.paint;
        } else {
            p = devCtx.createBitmapPaint( this.dib );
        }
        return p;
    }
}
