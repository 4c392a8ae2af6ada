/*
 * Pooled adapter that answers font and colour queries from a bound FontColourProperties;
 * FontInfoPool creates and recycles instances, and release clears the binding before putting the
 * object back.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMFontInfo;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.awt.Color;
import java.awt.Font;

/**
 * Pooled read-only view over an FontColourProperties; every accessor reads through to the bound
 * definition, so it must be bound before use.
 */
final class FontInfo extends PooledObject implements IRCMFontInfo {
  protected FontColourProperties definition = null;
  private final FontInfoPool pool;
  
  /**
   * Private so creation goes through FontInfoPool; the pool reference comes from the ModelFactory
   * singleton and is kept for release.
   */
  private FontInfo() {
    pool = ModelFactory.instance().fontInfoPool();
  }
  
  FontInfo bind(FontColourProperties objFormat) {
    this.definition = objFormat;
    return this;
  }
  
  public String fontName() {
    return definition.getFontName();
  }

  public int fontSize() {
    return definition.getFontSize();
  }

  public int fontStyle() {
    return definition.getFontStyle();
  }
  
  public boolean underline() {
    return definition.getFontUnderline();
  }

  public boolean strikeout() {
    return definition.getFontStrikeOut();
  }

  public Color colour() {
    return definition.getColour();
  }
  
  /**
   * Converts the definition's font holder to a java.awt.Font on every call; nothing is cached
   * here.
   */
  public Font javaFont() {
    return definition.getFontHolder().toJavaFont();
  }
  
  /**
   * Nulling the definition first means a pooled instance keeps no reference to the last report's
   * font properties.
   */
  protected void release() {
    definition = null;
    pool.recycle(this);
  }
  
  public static class FontInfoPool extends ObjectPool {
    protected PooledObject create() {
      return new FontInfo();
    }
    
    public FontInfo borrow() {
      return (FontInfo) super.acquire();
    }
    
    public void recycle(FontInfo item) {
      super.release(item);
    }
  }
}
