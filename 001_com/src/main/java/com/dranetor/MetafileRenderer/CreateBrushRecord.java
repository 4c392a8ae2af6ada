/*
 * Playing sets the view's brush state with a fixed green colour and ignores the record data.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Color;

class CreateBrushRecord extends WMFRecord {

  @Override
  public boolean play( DeviceContext view, int dx) {
    Color col = Color.green;
    view.setBrushState( -1, 0, col, 0);
    return true;
  }

}
