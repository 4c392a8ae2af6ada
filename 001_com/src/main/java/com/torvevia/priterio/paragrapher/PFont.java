package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.FontFactory;
import com.dranetor.Utilities.Twips;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

    /** <p>A PFont, or PGR font, is a TrueType (or similar) font definition that
     *  knows how to configure itself for rendering.
     *  Most notably, it caches the AWT version of the font and requests this
     *  from its FontFactory only when needed.</p>
     *
     */
public final class                  PFont
  {
  private final String              faceName;
  private final int                 size; // Twips
  private final int                 weight;
  private final boolean             italic, underlined, struckOut, rotateCJKGlyphs;
  private final FontFactory         fontFactory;

  // the following two fields maintain the AWT Font cache
  private Font                      font;
  /**
   * This is the size, as returned by getScaledSize, that the cached Font was created for; 0 until
   * the first getFont call.
   */
  private float                     cachedSize;

//
// Methods - static
//
/**
*   Tells whether the font is fixed-pitched or not
*
*   @param      f The font to be tested.
*   @return     Whether or not the font is fix-pitched.
*/
public static boolean isFontFixPitch ( Font     f )
  {
  // The identity transform with antialiasing and fractional metrics on gives unrounded widths, so
  // the comparison below uses exact advances.
  FontRenderContext  fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
  Rectangle2D  iExtent = f.getStringBounds("i", fontRenderContext);
  Rectangle2D  wExtent = f.getStringBounds("W", fontRenderContext);
  // If the narrow 'i' and the wide 'W' have exactly the same width, the font is taken as fixed
  // pitch; floats are compared without tolerance.
  if ( iExtent.getWidth() == wExtent.getWidth() )
    return ( true );

  return ( false );
  }                                                             //...isFontFixPitch()


/** Count the number of characters that can be displayed with the given font.
 */
public static int                   canDisplayCharacters ( final char[] aString, final int start, final int end,
                                                           Font fromFont )
  {
  // A null font covers nothing, so a search treats it as the worst candidate rather than failing.
  if (null == fromFont)
    return 0; // 0 if font is null

  // test for the common case that the font can display all characters in the string
  int charIndex = fromFont.canDisplayUpTo(aString, start, end);
  // canDisplayUpTo returns -1 when every char in [start, end) is displayable.
  if (charIndex == -1)
    return end - start;

  // count the characters that can be displayed
  int totalCount = 0;
  // len stays equal to end; it is the upper limit for every rescan below.
  int offset = start, len = end;
  while (offset < end)
    {
    switch (charIndex)
      {
      case -1:
        totalCount += len - offset;
        offset = end;
        break;

      default :
        int delta = charIndex - offset;
        totalCount += delta;
        // Step past the undisplayable char and count on from there. Example: 5 chars where chars 1
        // and 3 are undisplayable gives 1, then 1 more, then the final 1, for a total of 3.
        offset += delta+1; // advance one position past cannot display position
        break;
      } // end switch

    // This also runs when offset has reached end; the loop condition then ends the scan.
    charIndex = fromFont.canDisplayUpTo(aString, offset, len);
    } // end while

  return totalCount;
  } // end of canDisplayCharacters()


/**
 * Splits s[start, end) into runs of chars whose parallel s1 char is displayable; undisplayable
 * chars end a run and are dropped. Both arrays must hold at least end chars, and an empty range
 * gives an empty list.
 */
public static List       canDisplay(   char[] s,
                                             char[] s1,
                                             int start,
                                             int end,
                                             Font fromFont
                                         )
{
  // Only checked when assertions are enabled; otherwise a null font fails at the first canDisplay
  // call.
  assert fromFont != null;
  List result = new ArrayList();
  StringBuffer sb = new StringBuffer();
  for (int n = start; n < end; n++)
    {
      if (fromFont.canDisplay(s1[n]))
    {
      sb = sb.append(s[n]);
      // The last char ends the final run, so it is flushed here. If the last char is
      // undisplayable, the run was already flushed when that char was reached.
      if (n == end-1) {
        result.add(sb.toString());
        return result;
      }
    }
      else
    {
      if (sb.length() > 0)
        {
          result.add(sb.toString());
          sb.setLength(0);
        }
    }
    }
  return result;
}


/**
*   Get the AWT Font that can display the largest number of characters of the
*   given text (in the subset specified by start and end). This version of
*   substituteFontIfNecessary should be used to substitute a more precise font
*   based on the presence of more exotic characters in the text.
*/
public static Font                  substituteFontIfNecessary ( final char[] aString, final int start, final int end,
                                                         final String      inFaceName,
                                                         final int         flags )
{
  // Only checked with assertions enabled; without them, an unavailable face skips straight to the
  // physical font search.
  assert(FontFactory.isFontAvailable(inFaceName));
  Font                              bestFontFound = null;
  int                               bestCoverage = 0;
  int                               nrPhysicalFonts;
  boolean                           isFixPitch;
  Font                              f;
  int                               coverage;
  
  isFixPitch = FontFactory.isFixedPitch(flags, inFaceName);
  
  if (FontFactory.isFontAvailable(inFaceName))
  {
  // Try the requested font.
    bestFontFound = FontFactory.getExistingFont(inFaceName);
  assert( bestFontFound != null);
  bestCoverage = canDisplayCharacters(aString, start, end, bestFontFound);
  
  // An empty range (end == start) also counts as full coverage and returns the requested font.
  if (bestCoverage == (end - start))
    // This is for speed. If the requested font can cover the subset of the
    // string, there is no reason to search any further.
    return bestFontFound;
  }
  // Otherwise, search for a more precise match.
  
  List                              physicalFonts;

  physicalFonts = FontFactory.getAvailablePhysicalFonts();
  nrPhysicalFonts = physicalFonts.size();

  // The first complete font with the requested pitch wins at once. A later complete font of the
  // other pitch replaces an earlier one. Partial fonts must beat the best coverage so far,
  // including the requested font's.
  for ( int j = 0;  j < nrPhysicalFonts;  j++ )
  {
  f = (Font)physicalFonts.get( j );

  coverage = canDisplayCharacters( aString, start, end, f );
  if (coverage == (end - start))
  {
    // complete coverage

    boolean fontIsFixPitch = isFontFixPitch(f);

    if (isFixPitch == fontIsFixPitch)
    {
    // same pitch as the original font
    return f;
    }

    // there may be another font that matches better, but we remember this font
    // because it is complete (all the characters would be rendered)
    bestFontFound = f;
    bestCoverage = coverage;
  } // end if coverage is complete
  // Uses a strict comparison, so on equal coverage the earlier font is kept.
  if (coverage > bestCoverage)
  {
    bestFontFound = f;
    bestCoverage = coverage;
  }
  }
  // With assertions off, null is returned when no candidate covers even one character.
  assert( bestFontFound != null);
  return bestFontFound;
}                                               //...substituteFontIfNecessary


/**
*    Returns the face name of a physical font with best coverage between
*    the inFaceName parameter and the given string. This method calls the other
*    substituteFontIfNecessary(), and add the rotate method on top of it
*/
public static String                 getBestFontName ( final String      aString,
                                                       final String      inFaceName,
                                                       final int         flags,
                                                       final int         charsetIndex
                                                     )
  {
  Font newFont = substituteFontIfNecessary(aString, inFaceName, flags);

  String newFaceName = newFont.getName();

  // The chosen physical face is passed to rotateFaceName together with the requested face.
  return FontFactory.rotateFaceName( inFaceName, newFaceName );
  }                                             // End of getBestFontName()


/**
*   Get the AWT Font that can display the largest number of characters of the
*   given text. This convenient version of substituteFontIfNecessary should be
*   used to obtain a precise font based on the characters present in the text.
*/
public static Font                  substituteFontIfNecessary ( final String    aString,
                                                                final String    inFaceName,
                                                                final int       flags )
  {
  // Covers the whole string: start 0, end length.
  char[] aStringContent = aString.toCharArray();
  return substituteFontIfNecessary(aStringContent, 0, aStringContent.length,
                                   inFaceName, flags);
  } // end of substituteFontIfNecessary


//
// Methods - non-static (constructor)
//
/** Construct a PFont.
 */
public                              PFont ( final String  inFaceName,
                                            final int     size,
                                            final int     weight,
                                            final boolean italic,
                                            final boolean underlined,
                                            final boolean struckOut,
                                            final boolean rotateCJKGlyphs)
  {
  // Defaults: fontFaceType 0, charsetIndex 0, locale 1.
  this( inFaceName, 0, 0, 1, size, weight, italic,
                       underlined, struckOut, rotateCJKGlyphs );
  }                                                         //...PFont()


/** Construct a PFont of arbitrary weight.
 */
public                              PFont ( final String  inFaceName,
                                            final int     fontFaceType,
                                            final int     charsetIndex,
                                            final int     locale,
                                            final int     size,
                                            final int     weight,
                                            final boolean italic,
                                            final boolean underlined,
                                            final boolean struckOut,
                                            final boolean rotateCJKGlyphs)
  {
  faceName = inFaceName;
  this.size = size;
  this.weight = weight;
  this.italic = italic;
  this.underlined = underlined;
  this.struckOut = struckOut;
  this.rotateCJKGlyphs = rotateCJKGlyphs;

  // create a FontFactory for this PFont
  fontFactory = new FontFactory( faceName, fontFaceType, charsetIndex, locale );
  }                                                        //....PFont()


/**
 * <p>
 * Create a dynamic PFont.
 * </p>
 * <p>
 *  It's the same thing as ordinary PFont except that the face name is
 *  physical and the size, weight and style are taken from the supplied
 *  source PFont.
 *<p/>
 */
public                              PFont ( final String  physicalFaceName,
                                            final PFont   source,
                                            final int     fontFaceType,
                                            final int     charsetIndex,
                                            final int     locale
                                          )
  {
  // Only the face name and factory parameters differ; size, weight and style are copied from
  // source at construction.
  this( physicalFaceName, fontFaceType, charsetIndex, locale, source.size,
                         source.weight, source.italic, source.underlined,
                         source.struckOut, source.rotateCJKGlyphs );
  }                                               //...PFont()


/** Get the AWT Font corresponding to this PFont. This returns the cached value
 *  if possible or requests an AWT Font otherwise.
 */
public Font                         getFont ( final Twips twips )
  {
  float targetSize = getScaledSize(twips);
  // Only one size is cached, so alternating between two Twips scales recreates the Font on every
  // call. Sizes are compared as exact floats.
  if (font == null || cachedSize != targetSize)
    {
    font = fontFactory.createFont(targetSize, weight, italic);
    cachedSize = targetSize;
    }

  return font;
  }                     //...getFont()


public String                       getFaceName ()
  { return faceName; }


public int                          getSize ()
  { return size; }


/**
 * size is in Twips. With no converter, 240 Twips becomes 12.0 points.
 */
public float                        getScaledSize ( Twips twips )
  {
//  without a Twips converter, the size is returned in points (20 Twips per point)
  if ( twips == null )
    return size / 20.0f;

  return twips.toNPixelsF( size );

  }                      //...getScaledSize()


public boolean                      isUnderlined ()
  { return underlined; }


public boolean                      isStruckOut ()
  { return struckOut; }


/**
 * Special rotation needs to be done for CJK font
 */
public boolean                      rotateCJKGlyphs ()
  { return rotateCJKGlyphs; }

  }                       //...class PFont
