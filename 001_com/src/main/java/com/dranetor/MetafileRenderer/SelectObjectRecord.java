package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * SelectObjectRecord class. A single int param which indicates an object to
 * select.
 * 
 */
class SelectObjectRecord extends EMFRecord {
  // The parameter value.
  private int objectIndex;

  /**
   * Parse the parameter block of this object.
   * 
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
    @Override
    boolean parse( Metafile metafile ){
    try {
	    // Signed 32-bit, so indexes with the top bit set come out negative.
	    objectIndex = this.readInt32s();
    } catch (IOException e) {
	    return false;
    }
      return true;
  }

  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile (not
   *          used).
   * @return false for end of page, true for continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // The device context's result may end the page.
    boolean ok = devCtx.selectObject( this.objectIndex );
    return ok;
  }

  /**
   * Return a string description of this object.
   * 
   * @return A string describing the contents of this object.
   */
    @Override
    public String describe()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( this.objectIndex );
        return sb.toString();
    }
}
