package com.dranetor.MetafileRenderer;

import java.awt.Color;
import java.io.IOException;

/**
 * Record containing a color value parameter.
 */
class ColorRecord2 extends EMFRecord {
  // The parameter value.
  private Color color;

  /**
   * Parse the parameter value for this object.
   * 
   * @param metafile the metafile being parsed, for reference if necessary.
   * @return true for success.
   */
  @Override
  boolean parse( Metafile metafile ) {
    try {
      // The color is decoded by the base class reader.
      this.color = this.readColor();
    } catch (IOException e) {
      return false;
    }
      return true;
  }

  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile.
   * @return false for end of page, true for continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // A false result from the device context ends the page.
    return devCtx.setForegroundColor( this.color );
  }

  /**
   * Return a string description of this object.
   * 
   * @return A string describing the contents of this object.
   */
  @Override
  public String describe() {
    StringBuffer sb = new StringBuffer();
    sb.append( this.color );
    return sb.toString();
  }
    
}
