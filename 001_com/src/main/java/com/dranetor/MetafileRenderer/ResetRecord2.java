package com.dranetor.MetafileRenderer;

/**
 * Reset the device to a blank page.
 */
class ResetRecord2 extends WMFRecord {
  /**
   * Reset the device.
   * 
   * @param devCtx the device to reset.
   * @param recordIndex the index of this record within the metafile.
   * @return true to continue.
   */
  @Override
  public boolean render(DeviceContext devCtx, int recordIndex) {
    // The -1 argument is passed through as given; this record reads no parameters of its own.
    devCtx.setEmptyState(-1);
    return true;
  }
}
