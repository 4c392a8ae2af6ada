/*
 * Splits a string into runs that each use one PDF font, choosing the font by the script of the
 * characters and creating PDF font objects in the document on demand. layoutRuns measures the text
 * in segments and asks detectLocale whether a segment is in one locale; if not, it splits the
 * segment with localeOf. Each run's locale and the 1000-point variant from resolveFont go to
 * fontFor, which checks one of five per-locale FamilyFontCache instances and, on a miss, builds a
 * TrueType font for English or a Type 0/CID font for the four CJK locales. Runs are PdfFont
 * objects taken from a pool that releaseRun refills. The shared fontCounter keeps generated PDF
 * names distinct, and close drops the document, so no layout may follow it.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.debug.Assert;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.NotImplementedError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.AdobeCns1;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.AdobeGb1;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.AdobeJapan1;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.AdobeKorea1;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.CharacterCollection;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FontFallbackLayout
{
    /**
     * Maps an English family name to up to four fonts, one per style slot, so each family and
     * style yields at most one PdfFontBase per cache; the outer class keeps one instance per
     * supported locale.
     */
    private class FamilyFontCache
    {
        /**
         * One slot per style combination; a null slot means that style of the family has not been
         * registered yet.
         */
        private class FamilyStyles {
            StyledFontEntry plain = null;
            StyledFontEntry bold = null;
            StyledFontEntry italic = null;
            StyledFontEntry boldItalic = null;

            FamilyStyles() {
                super();
            }
        }

        /**
         * Pairs the AWT font that was registered with the PDF font object built for it.
         */
        private class StyledFontEntry
        {
            private Font font;
            private PdfFontBase fontBase;

            StyledFontEntry(Font font, PdfFontBase fontBase) {
                super();
                this.fontBase = fontBase;
                this.font = font;
            }

            /**
             * @return Returns the fontBase.
             */
            public PdfFontBase getFontBase() {
                return fontBase;
            }

            /**
             * @return Returns the font.
             */
            public Font getFont() {
                return font;
            }

            /**
             * Equal only when italic angle, style bits and font name all match; neither family nor
             * size is compared.
             */
            public boolean matches( Font f ) {
                if ( f.getItalicAngle() != font.getItalicAngle() ) {
                    return false;
                }

                if ( f.getStyle() != font.getStyle() ) {
                    return false;
                }

                if ( 0 != font.getName().compareTo( f.getName() ) ) {
                    return false;
                }

                return true;
            }
        }

        /**
         * Keyed by the family name from getFamily(Locale.ENGLISH), valued with FamilyStyles; the
         * raw HashMap is why lookup and register cast.
         */
        private HashMap families;

        FamilyFontCache( int numImplementedFamilies ) {
            super();
            // Sizes the table from the expected family count, e.g. 20 families give an initial
            // capacity of 28.
            families = new HashMap( (int)( numImplementedFamilies * 1.4 ) );
        }

        /**
         * Returns the PdfFontBase in the family's slot for the font's style, or null when the
         * family is unknown or the slot is empty; the font name and size play no part.
         */
        PdfFontBase lookup( Font font ) {
            FamilyStyles familyStyles = (FamilyStyles)families.get( font.getFamily( Locale.ENGLISH ) );
            if ( familyStyles == null ) {
                return null;
            }

            // Both bits set picks boldItalic before the single-bit tests, so a bold italic font
            // never lands in the bold or italic slot.
            int style = font.getStyle();
            StyledFontEntry matchEntry = null;
            if ( style == Font.PLAIN ) {
                matchEntry = familyStyles.plain;
            } else if ( ( style & Font.BOLD ) != 0 && ( style & Font.ITALIC ) != 0 ) {
                matchEntry = familyStyles.boldItalic;
            } else if ( ( style & Font.BOLD ) != 0 ) {
                matchEntry = familyStyles.bold;
            } else if ( ( style & Font.ITALIC ) != 0 ) {
                matchEntry = familyStyles.italic;
            }

            if ( matchEntry == null ) {
                return null;
            }

            return matchEntry.getFontBase();
        }

        /**
         * Stores fontBase in the family's slot for the font's style and returns true; returns
         * false when that slot is already filled, or when the style is not plain yet has neither
         * the bold nor the italic bit.
         */
        boolean register( Font font, PdfFontBase fontBase ) {
            // check if this font is already in - if so, return false
            if ( null != lookup( font ) ) {
                return false;
            }

            // we always register fonts and work with them as if the name is reliable and
            // the family comparisons are done in English
            String family = font.getFamily( Locale.ENGLISH );
            FamilyStyles step1 = (FamilyStyles)families.get( family );
            int style = font.getStyle();

            boolean createdNew = false;

            // A new FamilyStyles is put into the map only after a slot was filled, so the return
            // false below never leaves an empty family entry behind.
            if ( step1 == null ) {
                /* the first time we initialize the per-family-and-style structures */
                createdNew = true;
                step1 = new FamilyStyles();
            }

            if ( style == Font.PLAIN ) {
                step1.plain = new StyledFontEntry( font, fontBase );
            } else if ( ( style & Font.BOLD ) != 0 && ( style & Font.ITALIC ) != 0 ) {
                step1.boldItalic = new StyledFontEntry( font, fontBase );
            } else if ( ( style & Font.BOLD ) != 0 ) {
                step1.bold = new StyledFontEntry( font, fontBase );
            } else if ( ( style & Font.ITALIC ) != 0 ) {
                step1.italic = new StyledFontEntry( font, fontBase );
            } else {
                return false;
            }

            if ( createdNew ) {
                families.put( family, step1 );
            }

            return true;
        }

        void clear() {
            families.clear();
        }
    }

    /**
     * Holds, per family, the first font seen for each of the four style combinations, rederived at
     * 1000 points; resolveFont keeps one instance per family.
     */
    private class FontVariants
    {
        private Font plain = null;
        private Font italic = null;
        private Font bold = null;
        private Font boldItalic = null;

        /**
         * Fills the slot for the given font, so a cached instance always has at least one variant.
         */
        FontVariants( Font font ) {
            super();
            variantFor( font );
        }

        /**
         * Picks the slot from the style bits or, failing those, from the lowercase English font
         * name, so a plain-styled font named "X Bold" lands in the bold slot. The first font
         * stored in a slot is kept; later fonts for that slot get it back even if their other
         * attributes differ.
         */
        Font variantFor( Font font ) {
            String name = font.getFontName( Locale.ENGLISH ).toLowerCase();
            boolean italic = font.isItalic() || name.indexOf( "italic" ) != -1 || name.indexOf( "oblique" ) != -1;
            boolean bold = font.isBold() || name.indexOf( "bold" ) != -1;

            if ( bold && italic ) {
                if ( boldItalic == null ) {
                    // deriveFont(float) changes only the size, so every cached variant measures at
                    // 1000 points.
                    boldItalic = font.deriveFont( (float)1000.0 );
                }
                return boldItalic;
            }
            if ( bold ) {
                if ( this.bold == null ) {
                    this.bold = font.deriveFont( (float)1000.0 );
                }
                return this.bold;
            }
            if ( italic ) {
                if ( this.italic == null ) {
                    this.italic = font.deriveFont( (float)1000.0 );
                }
                return this.italic;
            }
            if ( null == plain ) {
                plain = font.deriveFont( (float)1000.0 );
            }
            return plain;
        }
    }

    /**
     * Target PDF document; every created PDF object is added to it, and its graphics supply the
     * render context and font metrics.
     */
    private PdfDocument2 document;
    /**
     * Shared by createCidFont and createTrueTypeFont and incremented once per font, so the t0_N,
     * CIDt2_N and ttfN names do not repeat within one instance.
     */
    private int fontCounter;
    private boolean disabled;
    /**
     * One cache per locale handled by fontFor; the same AWT font gets a separate PDF font in each
     * locale it is drawn in.
     */
    private FamilyFontCache englishCache;
    private FamilyFontCache japaneseCache;
    private FamilyFontCache koreanCache;
    private FamilyFontCache simplifiedCache;
    private FamilyFontCache traditionalCache;
    /**
     * English family name to FontVariants, filled by resolveFont.
     */
    private HashMap fontCache;
    /**
     * Scratch buffer for the run being gathered in layoutRuns; it is emptied after each emitted
     * run.
     */
    private StringBuffer runBuffer;
    /**
     * Released PdfFont objects, reused last-in first-out by createRun.
     */
    private ArrayList pool;
    /**
     * Locale for a segment or split run that has no specific locale of its own, fixed at
     * construction from the system default through mapLocale.
     */
    private Locale defaultLocale;

    public FontFallbackLayout( PdfDocument2 document ) {
        super();
        this.document = document;
        this.fontCounter = 0;
        this.disabled = false;

        englishCache = new FamilyFontCache( 20 );
        japaneseCache = new FamilyFontCache( 5 );
        koreanCache = new FamilyFontCache( 5 );
        simplifiedCache = new FamilyFontCache( 5 );
        traditionalCache = new FamilyFontCache( 5 );
        runBuffer = new StringBuffer( 100 );
        defaultLocale = systemLocale();
        pool = new ArrayList( 5 );
        fontCache = new HashMap( 10 );
    }

    /**
     * Returns the runs covering text in order, each one PdfFont of a single locale, or null as
     * soon as fontFor cannot register a font. For example, a segment holding a shared ideograph
     * followed by "ab" fails detectLocale, then splits into a run of the ideograph in
     * defaultLocale and an English run "ab".
     */
    public PdfFont[] layoutRuns( String text, Font font ) throws PdfExportError {
        ArrayList runs = new ArrayList();
        LineMetrics metrics;
        Locale detected;
        int textLength = text.length();
        for ( int index = 0; index < textLength; index += metrics.getNumChars() ) {
            // Measures from index through the end of the text; the loop header then advances index
            // by the number of characters this measurement covers.
            metrics = font.getLineMetrics( text, index, textLength, document.getGraphics().getFontRenderContext() );
            // detectLocale below returns a locale only when every character of this segment
            // agrees, including defaultLocale for text of shared ideographs only, and the segment
            // then becomes one run.
            String segment = text.substring( index, index + metrics.getNumChars() );

            // The whole segment is in one locale.
            if ( ( detected = detectLocale( segment ) ) != null ) {

                // fontFor returns null only when registration fails, and the whole layout then
                // yields null.
                PdfFontBase fontBase = fontFor( font, detected );
                if ( fontBase == null ) {
                    return null;
                }
                fontBase.showText( segment );
                runs.add( createRun( segment, metrics, fontBase, font ) );

                // Mixed segment: split it into runs of a single locale each.
            } else if ( detected == null ) {
                int runLength = segment.length();

                // A single character always has a detected locale.
                if ( runLength == 1 ) {
                    // Trips the debug assertion and skips the character; the for header still
                    // advances index past it.
                    Assert.check( false );
                    continue;
                }

                // prev holds the locale of the run being gathered and current that of the latest
                // character; a null from localeOf marks a shared ideograph.
                char ch;
                Locale current = null;
                Locale prev = null;
                int subIdx = 0;
                while ( subIdx < runLength ) {
                    // Gathers one run and stops with subIdx on the first character of the next run
                    // without consuming it, so the next pass of the outer loop starts a new run
                    // with that character.
                    for ( ; subIdx < runLength; subIdx++ ) {
                        ch = segment.charAt( subIdx );
                        // Spaces never end a run and join whichever run is open; at the start of a
                        // segment, though, a leading space followed by Latin text goes out alone,
                        // because prev is still null when the Latin character arrives and the
                        // English test below breaks.
                        if ( ch == ' ' ) {
                            runBuffer.append( ch );
                            continue;
                        }
                        current = localeOf( ch );
                        if ( runBuffer.length() == 0 ) {
                            // The first character that is not a space sets the run's locale in
                            // prev; a run begun with shared ideographs takes the first specific
                            // CJK locale that follows.
                            prev = current;
                            runBuffer.append( ch );
                            continue;
                        }
                        // Identity first, then equals, so equal locales from separate instances
                        // still continue the same run.
                        if ( prev == current ) {
                            runBuffer.append( ch );
                            continue;
                        } else if ( prev != null ) {
                            if ( prev.equals( current ) ) {
                                runBuffer.append( ch );
                                continue;
                            }
                        }
                        // Exactly one of prev and current is null here, since both null already
                        // matched prev == current. A shared ideograph next to a CJK run joins it;
                        // two different non-null locales take the else and end the run.
                        if ( prev == null || current == null ) {
                            // shared ideographs only split away from Latin text
                            if ( Locale.ENGLISH.equals( prev ) || Locale.ENGLISH.equals( current ) ) {
                                break;
                            }
                            if ( prev == null ) {
                                prev = current;
                            }
                        } else {
                            break;
                        }
                        runBuffer.append( ch );
                    }
                    // Reached only when the inner loop hit the end with nothing buffered, which
                    // also ends the outer loop.
                    if ( runBuffer.length() <= 0 ) {
                        continue;
                    }
                    // A run of only shared ideographs or only spaces has no locale and uses the
                    // system-derived default.
                    if ( null == prev ) {
                        prev = defaultLocale;
                    }
                    PdfFontBase fontBase = fontFor( font, prev );
                    if ( fontBase == null ) {
                        return null;
                    }
                    String label = runBuffer.toString();
                    fontBase.showText( label );
                    runs.add( createRun( label, metrics, fontBase, font ) );
                    // Emptying the buffer keeps it ready for the next run and for the next call.
                    runBuffer.delete( 0, runBuffer.length() );
                }
            }
        }

        // Copies into a typed array because the raw ArrayList only yields Object[].
        Object[] objs = runs.toArray();
        PdfFont[] fonts = new PdfFont[ objs.length ];
        for ( int i = 0; i < objs.length; i++ ) {
            fonts[i] = (PdfFont)objs[i];
        }
        return fonts;
    }

    /**
     * Sets the disabled flag.
     */
    public void suspend() {
        disabled = true;
    }

    /**
     * Clears the disabled flag.
     */
    public void resume() {
        disabled = false;
    }

    /**
     * Get or create a PdfFontBase given a logical font in a specified locale.
     *
     * @return the font, or null if it could not be registered
     */
    private PdfFontBase fontFor( Font font, Locale locale ) throws PdfExportError {
        // Lookups and registration both use the 1000-point variant, so all sizes of one family and
        // style share one PDF font per locale.
        font = resolveFont( font );
        PdfFontBase fontBase = null;
        // Only English and the four CJK locales are accepted, which covers everything
        // detectLocale, localeOf and mapLocale produce; any other locale throws ProgrammerError.
        if ( locale.equals( Locale.ENGLISH ) ) {
            fontBase = englishCache.lookup( font );
        } else if ( locale.equals( Locale.JAPANESE ) ) {
            fontBase = japaneseCache.lookup( font );
        } else if ( locale.equals( Locale.SIMPLIFIED_CHINESE ) ) {
            fontBase = simplifiedCache.lookup( font );
        } else if ( locale.equals( Locale.TRADITIONAL_CHINESE ) ) {
            fontBase = traditionalCache.lookup( font );
        } else if ( locale.equals( Locale.KOREAN ) ) {
            fontBase = koreanCache.lookup( font );
        } else {
            throw new ProgrammerError();
        }
        if ( null != fontBase ) {
            return fontBase;
        }
        // A miss builds a new PDF font, adding its objects to the document, before it is
        // registered.
        if ( locale.equals( Locale.ENGLISH ) ) {
            // create a true type font
            fontBase = createTrueTypeFont( font );
        } else {
            // create a CID font
            fontBase = createCidFont( font, locale );
        }

        // register the new font
        boolean registered = true;
        if ( locale.equals( Locale.ENGLISH ) ) {
            registered = englishCache.register( font, fontBase );
        } else if ( locale.equals( Locale.JAPANESE ) ) {
            registered = japaneseCache.register( font, fontBase );
        } else if ( locale.equals( Locale.SIMPLIFIED_CHINESE ) ) {
            registered = simplifiedCache.register( font, fontBase );
        } else if ( locale.equals( Locale.TRADITIONAL_CHINESE ) ) {
            registered = traditionalCache.register( font, fontBase );
        } else if ( locale.equals( Locale.KOREAN ) ) {
            registered = koreanCache.register( font, fontBase );
        } else {
            throw new ProgrammerError();
        }

        // register refuses a style that is not plain yet has neither bit; the caller then receives
        // null and layoutRuns returns null.
        if ( !registered ) {
            // font was not registered
            fontBase = null;
        }

        return fontBase;
    }

    /**
     * Builds the Type 0 chain for one CJK locale: the CmapFont refers to a CIDFontType2 whose
     * descriptor and CIDSystemInfo are set below, and every object is added to the document. For
     * example, a bold Japanese font named "Foo Sans" gets the stripSpaces form of its name plus
     * ",Bold", registry Adobe, ordering Japan1, supplement 4 and CMap UniJIS-UCS2-H.
     */
    private PdfFontBase createCidFont( Font font, Locale locale ) throws PdfExportError {

        // Both names use the counter value before its single increment, so they share a number,
        // e.g. t0_3 and CIDt2_3.
        PdfName typeZeroName = new PdfName( new StringBuffer().append( "t0_" ).append( fontCounter ).toString() );
        document.addObject( typeZeroName );

        PdfName cidFontName = new PdfName( new StringBuffer().append( "CIDt2_" ).append( fontCounter ).toString() );
        document.addObject( cidFontName );
        ++fontCounter;

        FontMetrics fontMetrics = document.getGraphics().getFontMetrics( font );

        // Get a PDFLib-friendly set of characteristics for this font
        boolean italic = false;
        boolean bold = false;

        // bold and italic become true only when the style bit is set and the lowercase name lacks
        // the word, so a bold font named "X Bold" gets no ",Bold" suffix while a bold font named
        // "X" does.
        String fontName = null;
        if ( font.isBold() ) {
            fontName = font.getFontName( Locale.ENGLISH ).toLowerCase();
            bold = fontName.indexOf( "bold" ) == -1;
        }
        if ( font.isItalic() ) {
            fontName = fontName == null ? font.getFontName( Locale.ENGLISH ).toLowerCase() : fontName;
            italic = fontName.indexOf( "italic" ) == -1 && fontName.indexOf( "oblique" ) == -1;
        }

        // Use only the characteristics that have not already been included into the
        // font name.

        fontName = font.getFontName( Locale.ENGLISH );
        // When the English name is null, describeFont supplies the base name instead.
        fontName = null != fontName ? PdfFontBase.stripSpaces( fontName ) : PdfFontBase.describeFont( font );

        if ( italic && bold ) {
            fontName = new StringBuffer().append( fontName ).append( ",BoldItalic" ).toString();
        } else if ( bold ) {
            fontName = new StringBuffer().append( fontName ).append( ",Bold" ).toString();
        } else if ( italic ) {
            fontName = new StringBuffer().append( fontName ).append( ",Italic" ).toString();
        }

        // Construct the object
        PdfName baseFontName = new PdfName( fontName );
        document.addObject( baseFontName );

        // Each CJK locale selects one Adobe character collection with its ordering, supplement and
        // CMap name; the collection goes to PdfCidFontType2 and the CMap name to the CmapFont.
        String registry = "Adobe";
        String ordering = null;
        String cmapName = null;
        CharacterCollection cCollection = null;
        int supplement = 0;

        if ( locale.equals( Locale.JAPANESE ) ) {
            ordering = "Japan1";
            supplement = 4;
            cmapName = "UniJIS-UCS2-H";
            cCollection = AdobeJapan1.instance();
        } else if ( locale.equals( Locale.SIMPLIFIED_CHINESE ) ) {
            ordering = "GB1";
            supplement = 4;
            cmapName = "UniGB-UCS2-H";
            cCollection = AdobeGb1.instance();
        } else if ( locale.equals( Locale.TRADITIONAL_CHINESE ) ) {
            ordering = "CNS1";
            supplement = 3;
            cmapName = "UniCNS-UCS2-H";
            cCollection = AdobeCns1.instance();
        } else if ( locale.equals( Locale.KOREAN ) ) {
            ordering = "Korea1";
            supplement = 1;
            cmapName = "UniKS-UCS2-H";
            cCollection = AdobeKorea1.instance();
        } else {
            throw new ProgrammerError();
        }

        CidSystemInfo cidSystemInfo = new CidSystemInfo( registry, ordering, supplement );
        document.addObject( (PdfObject)cidSystemInfo );

        // The bounding box and the metrics above come from the resolved font, so they are at 1000
        // points.
        Rectangle2D rect = font.getMaxCharBounds( document.getGraphics().getFontRenderContext() );
        PdfRectangleArray boundingBox = new PdfRectangleArray( rect );
        document.addObject( boundingBox );

        FontDescriptor fontDescriptor = new FontDescriptor( baseFontName );
        document.addObject( (PdfObject)fontDescriptor );
        fontDescriptor.setAscent( fontMetrics.getAscent() );
        fontDescriptor.setDescent( fontMetrics.getDescent() );
        fontDescriptor.setCapHeight( 0 );
        fontDescriptor.setItalicAngle( font.getItalicAngle() );
        fontDescriptor.setHeight( fontMetrics.getHeight() );
        fontDescriptor.setBoundingBox( boundingBox );
        // Both Chinese locales share the zh language tag.
        if ( locale.equals( Locale.JAPANESE ) ) {
            fontDescriptor.putName( "/Lang", "/ja" );
        } else if ( locale.equals( Locale.KOREAN ) ) {
            fontDescriptor.putName( "/Lang", "/ko" );
        } else if ( locale.equals( Locale.SIMPLIFIED_CHINESE ) ) {
            fontDescriptor.putName( "/Lang", "/zh" );
        } else if ( locale.equals( Locale.TRADITIONAL_CHINESE ) ) {
            fontDescriptor.putName( "/Lang", "/zh" );
        }
        // font descriptor flag bits for the style
        int fontFlags = 0;
        // In the PDF font descriptor Flags, 1 << 6 is the Italic bit and 1 << 18 the ForceBold
        // bit.
        if ( font.isItalic() ) {
            fontFlags |= 1 << 6;
        }
        if ( font.isBold() ) {
            fontFlags |= 1 << 18;
        }
        fontDescriptor.setFlags( fontFlags );

        // Construct CIDFontType2 object

        PdfCidFontType2 cidFont = new PdfCidFontType2( cidFontName, baseFontName, fontMetrics, document.getGraphics()
            .getFontRenderContext(), cCollection );

        // The CID font already holds the metrics and character collection; it gets the descriptor
        // and system info after being added to the document.
        document.addObject( (PdfObject)cidFont );
        cidFont.setFontDescriptor( fontDescriptor );
        cidFont.setCidSystemInfo( cidSystemInfo );

        // Construct the CMapFont object

        CmapFont fontBase = new CmapFont( typeZeroName, baseFontName );
        // The returned CmapFont is the Type 0 font that runs draw with; its CMap name was chosen
        // above by locale.
        document.addObject( (PdfObject)fontBase );
        fontBase.setCidFont( cidFont );
        fontBase.setCMapName( cmapName );

        return fontBase;
    }

    /**
     * Builds a simple TrueType font for Latin text: the ttfN name, a base font name formed as in
     * createCidFont, widths from charCode through widths.length - 1, a descriptor, and an encoding
     * dictionary based on WinAnsiEncoding.
     */
    private PdfFontBase createTrueTypeFont( Font font ) throws PdfExportError {
        int charCode = 0;
        PdfName truetype__name = new PdfName( new StringBuffer().append( "ttf" ).append( fontCounter ).toString() );
        document.addObject( truetype__name );
        ++fontCounter;

        FontMetrics fontMetrics = document.getGraphics().getFontMetrics( font );

        // Get a PDFLib-friendly set of characteristics for this font
        boolean italic = false;
        boolean bold = false;

        String fontName = null;
        if ( font.isBold() ) {
            fontName = font.getFontName( Locale.ENGLISH ).toLowerCase();
            bold = fontName.indexOf( "bold" ) == -1;
        }
        if ( font.isItalic() ) {
            fontName = fontName == null ? font.getFontName( Locale.ENGLISH ).toLowerCase() : fontName;
            italic = fontName.indexOf( "italic" ) == -1 && fontName.indexOf( "oblique" ) == -1;
        }

        // Use only the characteristics that have not already been included into the
        // font name.

        fontName = font.getFontName( Locale.ENGLISH );
        fontName = null != fontName ? PdfFontBase.stripSpaces( fontName ) : PdfFontBase.describeFont( font );

        if ( italic && bold ) {
            fontName = new StringBuffer().append( fontName ).append( ",BoldItalic" ).toString();
        } else if ( bold ) {
            fontName = new StringBuffer().append( fontName ).append( ",Bold" ).toString();
        } else if ( italic ) {
            fontName = new StringBuffer().append( fontName ).append( ",Italic" ).toString();
        }

        // Construct the object
        PdfName baseFontName = new PdfName( fontName );
        document.addObject( baseFontName );

        TrueTypeFont trueTypeFont = new TrueTypeFont( truetype__name, baseFontName, fontMetrics, document.getGraphics()
            .getFontRenderContext() );
        document.addObject( (PdfObject)trueTypeFont );

        // FontMetrics.getWidths gives the advances of the first 256 characters, so the widths
        // cover codes 0 to 255.
        int[] widths = fontMetrics.getWidths();
        FontEncoding fontEncoding = new FontEncoding( widths );
        document.addObject( fontEncoding );
        trueTypeFont.setWidths( fontEncoding, charCode, widths.length - 1 );

        Rectangle2D rect = font.getMaxCharBounds( document.getGraphics().getFontRenderContext() );
        PdfRectangleArray boundingBox = new PdfRectangleArray( rect );
        document.addObject( boundingBox );

        FontDescriptor fontDescriptor = new FontDescriptor( baseFontName );
        document.addObject( (PdfObject)fontDescriptor );
        fontDescriptor.setAscent( fontMetrics.getAscent() );
        fontDescriptor.setDescent( fontMetrics.getDescent() );
        fontDescriptor.setCapHeight( 0 );
        fontDescriptor.setItalicAngle( font.getItalicAngle() );
        fontDescriptor.setHeight( fontMetrics.getHeight() );
        fontDescriptor.setBoundingBox( boundingBox );

        // font descriptor flag bits for the style
        int fontFlags = 0;
        if ( font.isItalic() ) {
            fontFlags |= 1 << 6;
        }
        if ( font.isBold() ) {
            fontFlags |= 1 << 18;
        }
        fontDescriptor.setFlags( fontFlags );
        trueTypeFont.setDescriptor( fontDescriptor );

        // The encoding dictionary is added to the document before it is attached to the font.
        PdfDictionary encoding = new PdfDictionary();
        document.addObject( (PdfObject)encoding );
        encoding.putObject( "/BaseEncoding", "/WinAnsiEncoding" );
        encoding.putObject( "/Type", "/Encoding" );
        trueTypeFont.setEncoding( encoding );
        return trueTypeFont;
    }

    private PdfFont[] layoutUnsupported( String str, Font font ) throws PdfExportError {

        throw new NotImplementedError();

    }

    /**
     * Drops the document and the English cache only; the other locale caches, fontCache and pool
     * stay filled. layoutRuns reads document, so no layout may follow close.
     */
    void close() {
        document = null;
        englishCache.clear();
        englishCache = null;
    }

    /**
     * Maps any font to the cached 1000-point variant for its English family and style, creating
     * the family's FontVariants on first use. For example, 10-point and 12-point bold fonts of one
     * family both return the same 1000-point bold font.
     */
    public Font resolveFont( Font f ) {
        FontVariants fv = null;
        String family = f.getFamily( Locale.ENGLISH );
        Object temp = fontCache.get( family );

        if ( null != temp && temp instanceof FontVariants ) {
            fv = (FontVariants)temp;
            return fv.variantFor( f );
        } else {
            // The constructor already filled the slot, so this variantFor call returns that same
            // font.
            fv = new FontVariants( f );
            f = fv.variantFor( f );
            fontCache.put( family, fv );
            return f;
        }

    }

    /**
     * Reuses the most recently released PdfFont when the pool has one, resetting it with the new
     * text, metrics and fonts; otherwise builds a new one. Either way the run keeps a reference to
     * this layout.
     */
    private PdfFont createRun( String text, LineMetrics metrics, PdfFontBase fontBase, Font font ) {
        PdfFont run = null;

        int index = pool.size();
        Object rval = null;
        if ( index == 0 ) {
            run = new PdfFont( text, metrics, fontBase, font, this );
        } else {
            rval = pool.remove( index - 1 );
            run = (PdfFont)rval;
            run.reset( text, metrics, fontBase, font, this );
        }

        return run;
    }

    /**
     * Returns a run to the pool and ignores null; the next createRun may hand it out again, so
     * callers must stop using a run once released.
     */
    void releaseRun( PdfFont run ) {
        if ( null != run ) {
            pool.add( run );
        }
    }

    /**
     * Converts report font info to an AWT font: style bits from bold and italic, an integer point
     * size, and a TextAttribute map only when strikethrough, underline or a fractional size needs
     * one.
     */
    static Font toAwtFont( IFCMFontInfo fontInfo ) {
        // figure out the awt style integer for the font
        int style = Font.PLAIN;
        if ( fontInfo.isBold() && fontInfo.isItalic() ) {
            style = Font.BOLD | Font.ITALIC;
        } else if ( fontInfo.isBold() ) {
            style = Font.BOLD;
        } else if ( fontInfo.isItalic() ) {
            style = Font.ITALIC;
        }

        HashMap attributes = null;
        boolean attrsRequired = false;
        // a fractional point size needs the SIZE attribute
        attrsRequired = ( 0.1 < ( TwipConverter.twipsToPoints( fontInfo.getFontSize() ) - (int)TwipConverter.twipsToPoints( fontInfo.getFontSize() ) ) );
        // The Font constructor takes the truncated size; a fraction above 0.1 point is restored
        // through the SIZE attribute. E.g. 11.5 points leaves 0.5, so SIZE 11.5 is set, while
        // 10.05 points stays at 10.
        Font font = new Font( fontInfo.getFontName(), style, (int)TwipConverter.twipsToPoints( fontInfo.getFontSize() ) );

        if ( fontInfo.isStruckOut() || fontInfo.isUnderlined() || attrsRequired ) {
            attributes = new HashMap();
            if ( fontInfo.isStruckOut() ) {
                attributes.put( TextAttribute.STRIKETHROUGH, new Boolean( fontInfo.isStruckOut() ) );
            }

            if ( fontInfo.isUnderlined() ) {
                attributes.put( TextAttribute.UNDERLINE, new Boolean( fontInfo.isUnderlined() ) );
            }

            if ( attrsRequired ) {
                attributes.put( TextAttribute.SIZE, new Float( TwipConverter.twipsToPoints( fontInfo.getFontSize() ) ) );
            }

            // deriveFont(Map) keeps the name and style of the base font and applies the attributes
            // on top.
            font = font.deriveFont( attributes );
        }

        return font;
    }

    /**
     * Detect the language of a run, or null if it mixes languages
     */
    private Locale detectLocale( String text ) {
        // Walks the text once, keeps the first specific locale in docLocale and returns null at
        // the first character that conflicts. Shared ideographs agree with any CJK locale but set
        // mixedRuns, so a later Latin character returns null; empty text or text of only shared
        // ideographs takes defaultLocale. E.g. a shared ideograph followed by kana gives JAPANESE,
        // while Latin followed by a shared ideograph gives null.
        char ch = 0;
        Locale docLocale = null;
        boolean inheritDefaultOnExit = true;

        int index = 0;
        int runLength = text.length();
        boolean mixedRuns = false;
        for ( ; index < runLength; index++ ) {
            ch = text.charAt( index );

            // isLatin covers char values 0 to 255, spaces and digits included, so they always
            // count as English.
            if ( isLatin( ch ) ) {
                if ( docLocale == null ) {
                    if ( mixedRuns ) {
                        return null;
                    }
                    docLocale = Locale.ENGLISH;
                } else {
                    if ( !docLocale.equals( Locale.ENGLISH ) ) {
                        return null;
                    }
                }
            } else if ( isKana( ch ) ) {
                if ( docLocale == null ) {
                    inheritDefaultOnExit = false;
                    docLocale = Locale.JAPANESE;
                } else {
                    if ( !docLocale.equals( Locale.JAPANESE ) ) {
                        return null;
                    }
                }
            } else if ( isHangul( ch ) ) {
                if ( docLocale == null ) {
                    inheritDefaultOnExit = false;
                    docLocale = Locale.KOREAN;
                } else {
                    if ( !docLocale.equals( Locale.KOREAN ) ) {
                        return null;
                    }
                }
            } else if ( isBopomofo( ch ) ) {
                if ( docLocale == null ) {
                    inheritDefaultOnExit = false;
                    docLocale = Locale.TRADITIONAL_CHINESE;
                } else {
                    if ( !docLocale.equals( Locale.TRADITIONAL_CHINESE ) ) {
                        return null;
                    }
                }
            } else if ( isKanbun( ch ) ) {
                if ( docLocale == null ) {
                    inheritDefaultOnExit = false;
                    docLocale = Locale.SIMPLIFIED_CHINESE;
                } else {
                    if ( !docLocale.equals( Locale.SIMPLIFIED_CHINESE ) ) {
                        return null;
                    }
                }
            } else if ( isCjk( ch ) ) {

                if ( docLocale == null ) {
                    mixedRuns = true;
                    inheritDefaultOnExit = ( docLocale == null ) ? true : false;
                } else {
                    if ( docLocale.equals( Locale.ENGLISH ) ) {
                        return null;
                    }
                }

            } else {
                // Characters in no category count as English only at index 0 or after English.
                // docLocale can be null past index 0 only after a shared ideograph, and mixedRuns
                // then returns null before docLocale is read.
                if ( mixedRuns || ( index > 0 && !docLocale.equals( Locale.ENGLISH ) ) ) {
                    return null;
                } else {
                    docLocale = Locale.ENGLISH;
                }
            }
        }

        // inheritDefaultOnExit is false only once a specific CJK locale was set, so a null
        // docLocale here always takes defaultLocale.
        if ( ( docLocale == null ) && inheritDefaultOnExit ) {
            docLocale = defaultLocale;
        }

        return docLocale;
    }

    /**
     * Map a locale to a supported locale constant
     */
    Locale mapLocale( Locale locale ) {
        // Starts from JAPANESE, so any language other than Chinese or Korean, English included,
        // maps to JAPANESE. Chinese maps to SIMPLIFIED_CHINESE only with country CHN; zh_TW, or
        // Chinese with no country, maps to TRADITIONAL_CHINESE.
        Locale outLocale = Locale.JAPANESE;

        String iso3Language = locale.getISO3Language();
        String iso3Country = locale.getISO3Country();

        if ( iso3Language.equalsIgnoreCase( "CHI" ) || iso3Language.equalsIgnoreCase( "ZHO" ) ) {
            if ( iso3Country.equals( "CHN" ) ) {
                outLocale = Locale.SIMPLIFIED_CHINESE;
            } else {
                outLocale = Locale.TRADITIONAL_CHINESE;
            }
        }

        if ( iso3Language.equalsIgnoreCase( "JPN" ) ) {
            outLocale = Locale.JAPANESE;
        }

        if ( iso3Language.equalsIgnoreCase( "KOR" ) ) {
            outLocale = Locale.KOREAN;
        }

        return outLocale;
    }

    private Locale systemLocale() {
        // Called once from the constructor to fix defaultLocale.
        Locale out = null;
        Locale system = Locale.getDefault();

        out = mapLocale( system );

        return out;
    }

    private boolean isCjk( char ch ) {
        // Everything isSymbol accepts counts here too, so those characters behave as shared
        // ideographs in detectLocale and localeOf.
        boolean status = false;

        if ( ( 19968 <= ch && ch <= 40959 ) || ( 13312 <= ch && ch <= 19893 ) ||
            ( 13056 <= ch && ch <= 13311 ) || ( 65072 <= ch && ch <= 65103 ) ||
            ( 63744 <= ch && ch <= 64255 ) || ( 12800 <= ch && ch <= 13055 ) ||
            ( 11904 <= ch && ch <= 12031 ) || ( 12288 <= ch && ch <= 12351 ) ||
            ( 131072 <= ch && ch <= 173782 ) || ( 12032 <= ch && ch <= 12255 ) ||
            ( 194560 <= ch && ch <= 195103 ) || isSymbol( ch ) ) {
            status = true;
        }

        return status;
    }

    private boolean isSymbol( char ch ) {
        // Its ranges all start at 256 or above and so never overlap isLatin; it is consulted only
        // through isCjk and isLatinExtended.
        boolean status = false;

        if ( ( 65280 <= ch && ch <= 65519 ) || ( 256 <= ch && ch <= 383 ) ||
            ( 592 <= ch && ch <= 687 ) || ( 688 <= ch && ch <= 767 ) ||
            ( 768 <= ch && ch <= 879 ) || ( 880 <= ch && ch <= 1023 ) ||
            ( 1024 <= ch && ch <= 1279 ) || ( 3712 <= ch && ch <= 3839 ) ||
            ( 8192 <= ch && ch <= 8303 ) || ( 8352 <= ch && ch <= 8399 ) ||
            ( 8400 <= ch && ch <= 8447 ) || ( 8448 <= ch && ch <= 8527 ) ||
            ( 8528 <= ch && ch <= 8591 ) || ( 8592 <= ch && ch <= 8703 ) ||
            ( 8704 <= ch && ch <= 8959 ) || ( 8960 <= ch && ch <= 9215 ) ||
            ( 9280 <= ch && ch <= 9311 ) || ( 9312 <= ch && ch <= 9471 ) ||
            ( 9472 <= ch && ch <= 9599 ) || ( 9600 <= ch && ch <= 9631 ) ||
            ( 9632 <= ch && ch <= 9727 ) || ( 9728 <= ch && ch <= 9983 ) ||
            ( 9984 <= ch && ch <= 10175 ) || ( 64256 <= ch && ch <= 64335 ) ) {
            status = true;
        }

        return status;
    }

    private boolean isKana( char ch ) {
        boolean status = false;

        if ( ( 12448 <= ch && ch <= 12543 ) || ( 12352 <= ch && ch <= 12447 ) ||
            ( 12784 <= ch && ch <= 12799 ) ) {
            status = true;
        }

        return status;
    }

    private boolean isBopomofo( char ch ) {
        // Characters in 12688 to 12703 match both this and isKanbun; detectLocale and localeOf
        // test isBopomofo first, so those characters yield TRADITIONAL_CHINESE.
        boolean status = false;

        if ( ( 12544 <= ch && ch <= 12591 ) || ( 12704 <= ch && ch <= 12735 ) ||
            ( 12688 <= ch && ch <= 12703 ) ) {
            status = true;
        }

        return status;
    }

    private boolean isHangul( char ch ) {
        boolean status = false;

        if ( ( 12592 <= ch && ch <= 12672 ) || ( 44032 <= ch && ch <= 55215 ) ||
            ( 4352 <= ch && ch <= 4607 ) ) {
            status = true;
        }

        return status;
    }

    private boolean isKanbun( char ch ) {
        boolean status = false;

        if ( 12688 <= ch && ch <= 12703 ) {
            status = true;
        }

        return status;
    }

    private boolean isLatin( char ch ) {
        boolean status = false;

        if ( ( 0 <= ch && ch <= 255 ) ) {
            status = true;
        }

        return status;
    }

    private boolean isLatinExtended( char ch ) {
        // True for char values 0 to 255 and for anything isSymbol accepts.
        boolean status = false;

        if ( ( 0 <= ch && ch <= 127 ) || ( 128 <= ch && ch <= 255 ) || isSymbol( ch ) ) {
            status = true;
        }

        return status;
    }

    /**
     * Classifies one character for the splitting loop in layoutRuns: null marks a shared
     * ideograph, and characters in no category fall back to ENGLISH. Latin and kana are tested
     * before isCjk; Bopomofo, Kanbun and Hangul are tested after it.
     */
    private Locale localeOf( char ch ) {

        if ( isLatin( ch ) ) {
            return Locale.ENGLISH;
        }
        if ( isKana( ch ) ) {
            return Locale.JAPANESE;
        }
        if ( isCjk( ch ) ) {
            return null;
        }

        if ( isBopomofo( ch ) ) {
            return Locale.TRADITIONAL_CHINESE;
        }
        if ( isKanbun( ch ) ) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if ( isHangul( ch ) ) {
            return Locale.KOREAN;
        }

        return Locale.ENGLISH;
    }

}
