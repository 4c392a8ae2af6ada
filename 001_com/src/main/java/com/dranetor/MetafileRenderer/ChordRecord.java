/*
 * Renders a chord by passing the inherited bounds and angles to the device context, never stopping
 * playback.
 */
package com.dranetor.MetafileRenderer;

/**
 * ChordRecord class.
 * 
 * 
 */
class ChordRecord extends DrawPairBase {
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex )
    {
    devCtx.drawArcChord( bounds, startAngle, sweepAngle, true, false );
    return true;
    }
}
