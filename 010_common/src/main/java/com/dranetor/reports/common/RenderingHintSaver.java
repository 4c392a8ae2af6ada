/*
 * Saves one Graphics2D rendering hint when constructed, using the given default if the context
 * reports none. Callers can change the hint with setHint and later put the saved value back with
 * restore.
 */
package com.dranetor.reports.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class RenderingHintSaver
{
  private final Graphics2D graphics;
  private final RenderingHints.Key key;
  private Object value;

  public RenderingHintSaver( Graphics2D g, RenderingHints.Key k, Object defaultVal )
  {
    this.graphics = g;
    this.key = k;
    this.value = this.graphics.getRenderingHint( this.key );

    if( this.value == null )
    {
      this.value = defaultVal;
    }
  }

  public RenderingHintSaver( Graphics2D g, RenderingHints.Key k, Object defaultVal, Object val )
  {
    // The delegated constructor reads the current hint before the new value is applied, so restore
    // returns to the setting that was in place before this object existed.
    this( g, k, defaultVal );
    this.setHint( val );
  }

  public void setHint( Object value )
  {
    this.graphics.setRenderingHint( this.key, value );
  }

  public void restore()
  {
    this.setHint( this.value );
  }
}
