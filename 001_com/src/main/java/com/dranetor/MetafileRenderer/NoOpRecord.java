package com.dranetor.MetafileRenderer;

/**
 * No operation record.
 */
class NoOpRecord extends BaseRecord {
  /**
   * Don't check the record parameters at all.
   *
   * @param metafile the metafile to which this record belongs.
   * @return true (always succeeds).
   */
  @Override
  boolean prepare( Metafile metafile )
  {
    // No parameters are read, so any body content is accepted.
    return true;
  }

  /**
   * Do nothing.
   * @param devCtx device context to render in (ignored).
   * @param recordIndex index of this record within its metafile (ignored).
   * @return true (always continue).
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // Rendering has no effect on the device context.
    return true;
  }
}
