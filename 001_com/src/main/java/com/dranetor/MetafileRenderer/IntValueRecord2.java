package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Record containing a single int value parameter.
 * 
 * 
 */
class IntValueRecord2 extends EMFRecord {
  // The parameter value.
  private int value;

  /**
   * Parse the parameter value for this object.
   * 
   * @param metafile the metafile being parsed, for reference if necessary.
   * @return true for success.
   */
  @Override
  boolean parse(Metafile metafile) {
    try {
      // A single signed 32-bit value; a short record fails here and parse returns false.
      this.value = this.readInt32s();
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
  public boolean render(DeviceContext devCtx, int recordIndex) {
    // The device context decides whether this value ends the page, so its result is returned
    // unchanged.
    boolean ok = devCtx.applyIntValue(this.value);
    return ok;
  }

  /**
   * Return a string description of this object.
   * 
   * @return A string describing the contents of this object.
   */
  @Override
  public String describe() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.value);
    return sb.toString();
  }
}
