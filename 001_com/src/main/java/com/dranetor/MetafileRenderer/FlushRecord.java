package com.dranetor.MetafileRenderer;

/**
 * Flush out all pending buffered rendering operations.
 */
class FlushRecord extends WMFRecord {
  /**
   * Record parse.
   * @param metafile The metafile data to parse.
   * @return True to indicate success.
   */
  @Override
  boolean parse( Metafile metafile )
  {
    // The record carries no parameters, so parsing cannot fail.
    return true;
  }

  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile.
   * @return true to continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // Pending drawing operations are pushed out before later records are rendered.
    devCtx.flushPendingLine();
    return true;
  }
}
