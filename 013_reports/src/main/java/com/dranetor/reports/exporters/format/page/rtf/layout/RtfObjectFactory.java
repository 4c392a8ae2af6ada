/*
 * Keeps one reusable layout object of each kind for a page. Each getter creates its object through
 * the page on first use, then resets and returns that same instance on every call, so a caller
 * must finish with an object before calling the same getter again.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

final class RtfObjectFactory
{
  private RtfBoxObject boxObject;
  private RtfLineObject lineObject;
  private PictureWriter pictureWriter;
  private RtfTextObject textObject;
  private RtfGridObject gridObject;
  private final RtfPage page;
  
  RtfObjectFactory(final RtfPage page) {
    this.boxObject = null;
    this.lineObject = null;
    this.pictureWriter = null;
    this.textObject = null;
    this.gridObject = null;
    this.page = page;
    // A null page is rejected, since every getter creates its object through it.
    if (null == page) {
      throw new IllegalArgumentException();
    }
  }
  
  RtfBoxObject getTextPart() {
    if (null == this.boxObject) {
      this.boxObject = this.page.createBoxObject();
    }
    this.boxObject.reset();
    return this.boxObject;
  }
  
  RtfLineObject getLinePart() {
    if (null == this.lineObject) {
      this.lineObject = this.page.createLineObject();
    }
    this.lineObject.reset();
    return this.lineObject;
  }
  
  PictureWriter getFramePart() {
    if (null == this.pictureWriter) {
      this.pictureWriter = this.page.createGraphicObject();
    }
    this.pictureWriter.reset();
    return this.pictureWriter;
  }
  
  RtfTextObject getBoxPart() {
    if (null == this.textObject) {
      this.textObject = this.page.createTextObject();
    }
    this.textObject.reset();
    return this.textObject;
  }
  
  RtfGridObject getTablePart() {
    if (null == this.gridObject) {
      this.gridObject = this.page.createGridObject();
    }
    this.gridObject.reset();
    return this.gridObject;
  }
}
