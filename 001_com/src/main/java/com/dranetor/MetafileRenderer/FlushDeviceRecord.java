package com.dranetor.MetafileRenderer;

/**
 * Device level flush record.
 */
class FlushDeviceRecord extends EMFRecord {
  /**
   * Parse the parameter block of this object.
   *
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
  @Override
  boolean parse( Metafile metafile ) {
    // We don't need to do anything here.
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
    public boolean render( DeviceContext devCtx, int recordIndex )
    {
        // Unlike a plain flush, this targets the device itself.
        devCtx.flushPendingLine();
        return true;
    }
}
