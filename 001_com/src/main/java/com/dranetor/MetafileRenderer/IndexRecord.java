package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Object with index parameter.
 */
class IndexRecord extends WMFRecord {
  // The parameter value.
  int index;

  /**
   * Parse the parameter block of this object.
   * 
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
  @Override
  boolean parse( Metafile metafile ) {
    try {
      // Read as unsigned, so the index lies between 0 and 65535.
      this.index = this.readInt16u();
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * Draw in the specified device context, using the parameters carried by
   * this object.
   * 
   * @param devCtx The device context in which to draw.
   * @param recordIndex The index of this record within the metafile.
   * @return false to indicate end of page, true for continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // The false flag is passed with the index; the device context's result may end the page.
    return devCtx.setStateFromSlot(false, this.index );
  }

  /**
   * Return a string description of this object.
   * 
   * @return A string describing the contents of this object.
   */
  @Override
  public String describe() {
    StringBuffer sb = new StringBuffer();
    sb.append( this.index );
    return sb.toString();
  }
}
