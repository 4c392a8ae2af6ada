/*
 * Holds up to 256 characters for one font variant, where the slot a character sits in is its
 * index. tryAddChar appends a character only while the cache has room and the font matches the
 * metrics font by name, style and integer size. findCharIndex returns that slot, or 65535 when the
 * font differs or the character is absent. The text-showing methods do nothing.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public class GlyphCacheFont
  extends PdfFontBase
{
  private char[] cache = new char[CACHE_SIZE];
  private int cachedCount = 0;
  private static int CACHE_SIZE = 256;
  private Object fontRef;
  
  public GlyphCacheFont(PdfName encodingName, PdfName baseFontName, FontMetrics metrics, FontRenderContext context)
    throws PdfExportError
  {
    super(encodingName, baseFontName, metrics, context);
    for (int i = 0; i < CACHE_SIZE; i++) {
      // Unused slots hold 65535, the same value that lookups return for "not found".
      cache[i] = 65535;
    }
  }
  
  void release()
  {
    cache = null;
    fontRef = null;
    super.release();
  }
  
  private static boolean isSameFontVariant(Font first, Font second)
  {
    // Size is compared as an integer, so fonts whose sizes differ only by a fraction count as the
    // same variant.
    return (0 == first.getName().compareTo(second.getName())) && (first.getStyle() == second.getStyle()) && (first.getSize() == second.getSize());
  }
  
  boolean isFull()
  {
    return cachedCount == CACHE_SIZE;
  }
  
  public char findCharIndex(Font font, char ch)
  {
    if (null == font) {
      return 65535;
    }
    if (!isSameFontVariant(font, metrics.getFont())) {
      return 65535;
    }
    return indexOfChar(ch);
  }
  
  private char indexOfChar(char ch)
  {
    // Scans all 256 slots, unused ones included; if a character was added twice, its first slot is
    // returned.
    for (int i = 0; i < CACHE_SIZE; i++) {
      if (cache[i] == ch) {
        return (char)i;
      }
    }
    return 65535;
  }
  
  boolean tryAddChar(Font font, char ch)
  {
    if (!isSameFontVariant(font, metrics.getFont())) {
      return false;
    }
    if (isFull()) {
      return false;
    }
    // Slots fill in order, so a character's index is the count of characters added before it.
    cache[cachedCount] = ch;
    cachedCount += 1;
    return true;
  }
  
  public void showText(String text) {}
  
  public void showGlyphVector(GlyphVector glyphs) {}
  
  public void showGlyphIndices(short[] indices) {}
}
