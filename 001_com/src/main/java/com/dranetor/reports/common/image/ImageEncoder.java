/*
 * Holds a byte array set through setData; each subclass decides what getData returns.
 */
package com.dranetor.reports.common.image;

public abstract class ImageEncoder {

  protected byte[] data = null;

  public void setData( byte[] data) {
    // Keeps the caller's array reference itself, so later changes to it show through.
    this.data = data;
  }

  public abstract byte[] getData();
}
