package com.dranetor.MetafileRenderer;

import java.io.IOException;

class StretchDibRecord extends BitmapBltRecord {

  // Overrides MetafileRecordBase.
  @Override
  boolean prepare(Metafile meta) {
    int sx, sy; // source point
    int sw, sh; // source size
    int dx, dy;
    int dw, dh;

    try {
      // The first three words are skipped.
      readInt16u();
      readInt16u();
      readInt16u();

      // The *source* is the rectangle of the bitmap to copy.
      sh = readInt16s();
      sw = readInt16s();
      sy = readInt16s();
      sx = readInt16s();
      this.srcRect = makeRectangle( sx, sy, sw, sh, false);
      // The *destination* is the rectangle on the playback surface.
      dh = readInt16s();
      dw = readInt16s();
      dy = readInt16s();
      dx = readInt16s();
      this.destRect = makeRectangle( dx, dy, dw, dh, false);
      this.flipX = signsDiffer( sw, dw);
      this.flipY = signsDiffer( sh, dh);
      this.bitmap = readBitmap( -1, -1);
    }
    catch ( java.io.IOException e) {
      return false;
    }
    checkBitmap( this.bitmap, meta);
    if (this.bitmap != null) {
      DeviceContext.applyBitmapTransparency( this.bitmap, this.rasterOp);
      // Adjust for bottom-up images.
       if ( !this.bitmap.isTopDownDIB() )
         this.srcRect.y = this.bitmap.getHeight() - (this.srcRect.y + this.srcRect.height);
    }
    return true;
  }

  // Overrides MetafileRecordBase.
  @Override
  public String getExtraInfo() {
    StringBuffer buf = new StringBuffer();
    buf.append( this.bitmap).append(", ");
    buf.append( this.srcRect).append(", ");
    buf.append( this.destRect).append(", ");
    buf.append( this.flipX).append(", ");
    buf.append( this.flipY);
    return buf.toString();
  }

}
