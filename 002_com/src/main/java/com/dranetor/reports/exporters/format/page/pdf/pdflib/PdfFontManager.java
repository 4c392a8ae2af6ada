package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.FontNotEmbeddableException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.EncodingSchema;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.FontEmbeddingSession;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.TranslatedGlyphs;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.OpenTypeFontManager;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.FontHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.HorizontalHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.VerticalHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.PdfAbstractAdobeCMapLookup;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.PdfAdobeUniCNSToUCS2HLookup;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.PdfAdobeUniGBToUCS2HLookup;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.PdfAdobeUniJISToUCS2HLookup;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe.PdfAdobeUniKSToUCS2HLookup;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

/**
 * Manager that converts java fonts into PDF fonts, either as embedded font subsets
 * or as reference fonts, and splits text into PDF text runs.
 */
class PdfFontManager
{

    private static final Logger logger = Logger.getLogger(com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfFontManager.class);

    /**
     * Per family, holds one 1000-point reference font for each of the four style slots. The first
     * font seen for a slot fills it, and later fonts of that family and slot get that same
     * instance whatever their size.
     */
    private class ReferenceFontEntry
    {

        private Font _regular, _italic, _bold, _boldItalic;

        ReferenceFontEntry(Font f)
        {
            _regular = _italic = _bold = _boldItalic = null;
            // Fills the slot for f now; the outer lookup's following call returns this same cached
            // font.
            lookupReferenceFont(f);
        }

        /**
         * Style comes from the flags or from the English font name, so a PLAIN font whose name
         * contains "bold" lands in the bold slot. Bold italic is tested first; testing bold alone
         * first would file bold italic fonts as bold.
         */
        Font lookupReferenceFont(Font f)
        {
            //check for bold and italic styling
            String lcName = f.getFontName(java.util.Locale.ENGLISH)
                    .toLowerCase(java.util.Locale.ENGLISH);
            boolean italic = f.isItalic() || lcName.indexOf("italic") != -1
                    || lcName.indexOf("oblique") != -1;
            boolean bold = f.isBold() || lcName.indexOf("bold") != -1;

            //check for bold italic
            if (bold && italic)
            {
                if (_boldItalic == null)
                {
                    _boldItalic = f.deriveFont((float) 1000.0);
                }
                return _boldItalic;
            }
            //check for bold
            else if (bold)
            {
                if (_bold == null)
                {
                    _bold = f.deriveFont((float) 1000.0);
                }
                return _bold;
            }
            //check for italic
            else if (italic)
            {
                if (_italic == null)
                {
                    _italic = f.deriveFont((float) 1000.0);
                }
                return _italic;
            }

            //regular font
            else
            {
                if (null == _regular)
                {
                    _regular = f.deriveFont((float) 1000.0); //give the regular style
                }
                return _regular;
            }

        }
    }

    /**
     * Keyed by the English family name. Always returns a font derived at size 1000, so the pools
     * below share one PDF font across all sizes of a face and style.
     */
    public Font lookupReferenceFont(Font f)
    {

        Font retValue = null;

        //check if we have the font family in our pool
        String lcFamily = f.getFamily(java.util.Locale.ENGLISH);
        Object ref = _referenceFontPool.get(lcFamily);

        if (null != ref && ref instanceof ReferenceFontEntry)
        {
            //we have the font family
            retValue = ((ReferenceFontEntry) ref).lookupReferenceFont(f);
        }
        else
        {
            //we need to create the family entry on the fly
            ReferenceFontEntry entry = new ReferenceFontEntry(f);
            retValue = entry.lookupReferenceFont(f);

            //put it in the reference list
            _referenceFontPool.put(lcFamily, entry);
        }

        return retValue;
    }

    /**
     * Reuses released runs from the end of the cache, so removal shifts nothing. A reused run is
     * reinitialised with the same arguments the constructor would get.
     */
    private PdfTextRun buildTextRun(String text, String origText, LineMetrics lm, PdfFont f, Font srcFont)
    {
        PdfTextRun retValue = null;
        int freePoolSize = _pdfTextRunCache.size();
        if (0 == freePoolSize)
        {
            retValue = new PdfTextRun(text, origText, lm, f, srcFont, this);
        }
        else
        {
            //retrieve the free object
            retValue = _pdfTextRunCache.remove(freePoolSize - 1);

            //re-init the object
            retValue.initialize(text, origText, lm, f, srcFont, this);
        }

        return retValue;
    }

    /**
     * Null is ignored. A run released twice sits in the cache twice and can be handed to two
     * callers, so release each run once and stop using it afterwards.
     */
    void release(PdfTextRun tr)
    {
        if (null != tr)
        {
            _pdfTextRunCache.add(tr);
        }
    }

    /**
     * Maps a family name and style to the PDF font already created for it. Style here comes only
     * from Font.getStyle(), not from the font name.
     */
    private class PdfFontPool
    {

        private class FontEntry
        {

            private PdfFont _converted;

            FontEntry(PdfFont f)
            {
                _converted = f;
            }
        }

        private class FontFamily
        {

            //the four font types
            FontEntry _regular, _bold, _italic, _boldItalic;

            FontFamily()
            {
                _regular = null;
                _bold = null;
                _italic = null;
                _boldItalic = null;
            }
        }

        private HashMap<String, FontFamily> _map;

        PdfFontPool(int approximateSize)
        {
            // Sized so the expected count stays under the default 0.75 load factor: 20 gives 28,
            // which HashMap rounds up to 32 buckets with room for 24 entries.
            _map = new HashMap<String, FontFamily>((int) (approximateSize * 1.4));
        }

        PdfFont lookup(Font f)
        {

            //find out if the font is in the pool
            FontFamily family = _map.get(f.getFamily(java.util.Locale.ENGLISH));
            //return if the family doesn't exist in the pool
            if (family == null)
            {
                return null;
            }

            FontEntry entry = null;
            // PLAIN is tested first, then bold italic before bold or italic alone. addUnique uses
            // the same order, so a font is stored and found in the same slot.
            int fontStyle = f.getStyle();
            //regular font
            if (fontStyle == Font.PLAIN)
            {
                entry = family._regular;
            }
            //bold italic font
            else if ((fontStyle & Font.BOLD) != 0
                    && (fontStyle & Font.ITALIC) != 0)
            {
                entry = family._boldItalic;
            }
            //bold font
            else if ((fontStyle & Font.BOLD) != 0)
            {
                entry = family._bold;
            }
            //italic font
            else if ((fontStyle & Font.ITALIC) != 0)
            {
                entry = family._italic;
            }

            //return if the style doesn't exist in the pool
            if (entry == null)
            {
                return null;
            }

            //else we have the font already
            return entry._converted;
        }

        /**
         * Returns false when the font is already pooled or its style bits match no slot, and the
         * caller then gets null. An existing family is changed in place, so only a new family has
         * to be put in the map.
         */
        boolean addUnique(Font f, PdfFont newFont)
        {
            if (null != lookup(f))
            {
                return false;
            }

            String fontFamily = f.getFamily(java.util.Locale.ENGLISH);
            FontFamily family = _map.get(fontFamily);
            int fontStyle = f.getStyle();
            boolean isFamilyNew = false;

            //first check if the font family exists
            if (family == null)
            {
                family = new FontFamily();
                isFamilyNew = true;
            }

            //then check if the font style exists
            if (fontStyle == Font.PLAIN)
            {
                family._regular = new FontEntry(newFont);
            }
            else if ((fontStyle & Font.BOLD) != 0
                    && (fontStyle & Font.ITALIC) != 0)
            {
                family._boldItalic = new FontEntry(newFont);
            }
            else if ((fontStyle & Font.BOLD) != 0)
            {
                family._bold = new FontEntry(newFont);
            }
            else if ((fontStyle & Font.ITALIC) != 0)
            {
                family._italic = new FontEntry(newFont);
            }
            else
            {
                return false;
            }

            if (isFamilyNew)
            {
                _map.put(fontFamily, family);
            }

            return true;
        }

        void clear()
        {
            _map.clear();
        }
    }

    /**
     * Creates a font manager for the given document manager.
     *
     * @param docManager the document manager to use.
     */
    public PdfFontManager(PdfDocumentManager docManager)
    {
        //record the doc manager
        _docManager = docManager;

        //initialize the font counter
        _fontCounter = 0;

        //enable embedding
        _embed = true;

        //instantiate the maps
        _latin1FontList = new PdfFontPool(20);
        _jpFontList = new PdfFontPool(5);
        _koFontList = new PdfFontPool(5);
        _simpleChFontList = new PdfFontPool(5);
        _tradChFontList = new PdfFontPool(5);
        _embeddedFontPool = new HashMap<Font, List<PdfTrueTypeFont>>();

        //instantiate the text run buffer
        _runBuffer = new StringBuilder(100);

        //initialize default CJK locale
        _defaultCJKLocale = getClassifiedCJKLocale(docManager.getLocale());

        //initialize local locale
        _defaultLocale = getClassifiedLocale(docManager.getLocale());

        //initialize cached pdf text run objects
        _pdfTextRunCache = new ArrayList<PdfTextRun>(5);

        //initialize our reference font pool
        _referenceFontPool = new HashMap<String, ReferenceFontEntry>(10);
    }

    /**
     * Must run before convertToPdfFont, hasUnEncodedCustomChar or finishFontEmbedding. Text
     * conversion reads the emulation flags from the session even when embedding is disabled.
     */
    public void initFontEmbeddingSession(boolean encodingSchemaDefined)
    {
        EncodingSchema schema = null;

        //build the encoding schema
        if (encodingSchemaDefined)
        {
            schema = new EncodingSchema(cp1252Unicodes, cp1252CodePoints);
        }
        else
        {
            schema = new EncodingSchema();
        }
        //one segment of symbol font code points
        schema.segmentCount = 1;

        // One segment of 0xE0 code points from 0xF020, that is 0xF020 to 0xF0FF.
        schema.startCodes = new int[]{0xf020};
        schema.segmentSizes = new int[]{0xe0};

        _fontEmbeddingSession = new FontEmbeddingSession(schema, _docManager.getGraphics().getFontRenderContext());
    }

    /**
     * Pairs by index with cp1252Unicodes: each code point is 0xF000 plus its Unicode value, e.g.
     * 0x41 to 0xF041. Both tables hold 96 entries for 0x20 to 0x7F and must keep the same length
     * and order.
     */
    static final int[] cp1252CodePoints = {0xf020, 0xf021, 0xf022,
        0xf023, 0xf024, 0xf025, 0xf026, 0xf027, 0xf028, 0xf029, 0xf02a, 0xf02b, 0xf02c,
        0xf02d, 0xf02e, 0xf02f, 0xf030, 0xf031, 0xf032, 0xf033, 0xf034, 0xf035, 0xf036,
        0xf037, 0xf038, 0xf039, 0xf03a, 0xf03b, 0xf03c, 0xf03d, 0xf03e, 0xf03f, 0xf040,
        0xf041, 0xf042, 0xf043, 0xf044, 0xf045, 0xf046, 0xf047, 0xf048, 0xf049, 0xf04a, 0xf04b, 0xf04c, 0xf04d, 0xf04e,
        0xf04f, 0xf050, 0xf051, 0xf052, 0xf053, 0xf054, 0xf055, 0xf056, 0xf057, 0xf058, 0xf059, 0xf05a, 0xf05b, 0xf05c, 0xf05d, 0xf05e, 0xf05f,
        0xf060, 0xf061, 0xf062, 0xf063, 0xf064, 0xf065, 0xf066, 0xf067, 0xf068, 0xf069, 0xf06a, 0xf06b, 0xf06c, 0xf06d,
        0xf06e, 0xf06f, 0xf070, 0xf071, 0xf072, 0xf073, 0xf074, 0xf075, 0xf076, 0xf077, 0xf078, 0xf079,
        0xf07a, 0xf07b, 0xf07c, 0xf07d, 0xf07e, 0xf07f};

    static final int[] cp1252Unicodes = {0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27,
        0x28, 0x29, 0x2a, 0x2b, 0x2c, 0x2d, 0x2e, 0x2f, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
        0x3a, 0x3b, 0x3c, 0x3d, 0x3e, 0x3f, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x4b,
        0x4c, 0x4d, 0x4e, 0x4f, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x5b, 0x5c, 0x5d,
        0x5e, 0x5f, 0x60, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x6b, 0x6c, 0x6d, 0x6e, 0x6f,
        0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x7b, 0x7c, 0x7d, 0x7e, 0x7f};

    private PdfDocumentManager _docManager;
    /**
     * Shared by every font name built here under the ttf, t0_ and CIDt2_ prefixes. It is only ever
     * incremented, so each conversion gets names no other conversion uses.
     */
    private int _fontCounter;
    private boolean _embed;

    //reuseable pdf textrun buffer
    private StringBuilder _runBuffer;

    //text run cache manager
    private List<PdfTextRun> _pdfTextRunCache;

    //locale used to identify the CJK text runs in the CJK neutral string
    private java.util.Locale _defaultCJKLocale;

    //locale used to identify the neutral string
    private java.util.Locale _defaultLocale;

    private PdfFontPool _latin1FontList, _jpFontList, _simpleChFontList,
            _tradChFontList, _koFontList;

    /**
     * Keyed by the face derived at size 1000. Each list is indexed by subset index and may contain
     * null gaps.
     */
    private Map<Font, List<PdfTrueTypeFont>> _embeddedFontPool;

    //reference font pool
    private HashMap<String, ReferenceFontEntry> _referenceFontPool;
    
    //embedding session
    FontEmbeddingSession _fontEmbeddingSession;

    /**
     * Given an awt font, this finds the appropriate pdf font(s) and splits the text
     * into text runs that can be used on the page.
     *
     * @param text            the text to render
     * @param f               the font to use
     * @param isRightToLeft  draw the text from right to left
     * @return an array containing references to the PdfFont(s) that handle the text, null if a font conversion fails
     */
    public PdfTextRun[] convertToPdfFont(String text, Font f, boolean isRightToLeft)
    {

        //if embeddding is enabled
        if (_embed)
        {
            try
            {
                return convertToPdfFontEmbedded(text, f, isRightToLeft);
            }
            catch (FontNotEmbeddableException e)
            {
                // Only FontNotEmbeddableException falls back to reference fonts; any other
                // exception from embedding propagates.
                logger.error("[JLin]", e);
            }
        }

        //retVal hosts temporary result
        List<PdfTextRun> retVal = new ArrayList<PdfTextRun>();

        int remaining = text.length();
        int start = 0;

        //parse text
        LineMetrics lm;
        Locale resultLocale;
        // Each pass consumes lm.getNumChars() characters, the stretch the line metrics cover from
        // start.
        while (start < remaining)
        {
            // With Asian support disabled the chunk stays English and is rendered with the Latin-1
            // reference font.
            resultLocale = Locale.ENGLISH;
            //have to get the result locale here to analyze the line metrics
            lm = f.getLineMetrics(text, start, remaining, _docManager.getGraphics().getFontRenderContext());

            //retrieve the text
            String currString = text.substring(start, start + lm.getNumChars());

            //unless Asian support is disabled
            if (!PdfOptions.GetDisableAsianSupport())
            {
                //check with different locales to see if the string contains the same locale
                resultLocale = checkSingleLanguage(currString, _defaultLocale != Locale.ENGLISH);
               
            }

            //if checkSingleLanguage returns a valid Locale
            if (resultLocale != null)
            {
                // The locale here is always ENGLISH or one of the four CJK locales; any other
                // locale would make the lookup throw.
                PdfFont pf = convertToPdfFont(f, resultLocale);
                if (null == pf)
                {
                    // A failed conversion aborts the whole text with null.
                    return null;
                }
                //do character substitution
                currString = pf.mapStringWithLogger(currString, _docManager.getLogger());
                //call addChars to render the text instead of drawString since the encoding of 
                //char doesn't work on some client devices
                pf.encodeText(currString);
                //build a text run
                PdfTextRun run = buildTextRun(currString, currString, lm, pf, f);
                retVal.add(run);
            }

            else
            {
                // Mixed text is split into runs by getCharLocale. lastLocale is set by the first
                // non-space character of a run; a run begun with shared ideographs takes the first
                // specific CJK locale that follows. For U+6F22 followed by U+3042, the run is
                // rendered as Japanese.
                int len1 = currString.length();

                if (len1 == 1)
                {
                    //it is believed not reachable
                    assert (false);
                }

                else
                {
                    //iterate to find out the text run
                    Locale lastLocale = null, currLocale;

                    for (int i = 0; i < len1;)
                    {
                        //process every text run
                        while (i < len1)
                        {
                            //deal with space characters
                            char ch = currString.charAt(i);
                            // Spaces always join the open run and never set its locale, so a run
                            // is never broken at a space. Only spaces at the very start of the
                            // chunk can open a run, and they leave lastLocale null.
                            if (ch == ' ')
                            {
                                _runBuffer.append(ch);
                                i++;
                                continue;
                            }
                            //try to get the locale for current ch
                            currLocale = getCharLocale(ch);

                            // The first non-space character of a run fixes the run's locale.
                            if (_runBuffer.length() == 0) //buffer is empty
                            {
                                lastLocale = currLocale;
                                _runBuffer.append(ch);
                                i++;
                                continue;
                            }

                            //LastLocale may not be the real one for the text run
                            //but it is the proper one for handling its font attribute

                            //if the locale of last char is the same with currLocale
                            //combine them
                            if (lastLocale == currLocale
                                    || (lastLocale != null && lastLocale.equals(currLocale)))
                            {
                                _runBuffer.append(ch);
                                i++;
                            }
                            //a CJK char without a specific locale joins a non-English run
                            else if (lastLocale != null
                                    && !lastLocale.equals(Locale.ENGLISH)
                                    && currLocale == null)
                            {
                                // null stands for an ideograph with no specific locale. It joins
                                // any non-English run and the reverse also holds, but it never
                                // joins an English run.
                                _runBuffer.append(ch);
                                i++;
                            }
                            //vice versa
                            else if (currLocale != null
                                    && !currLocale.equals(Locale.ENGLISH)
                                    && lastLocale == null)
                            {
                                lastLocale = currLocale;
                                _runBuffer.append(ch);
                                i++;
                            }
                            //otherwise a string has been collected, apply the lastlocale to it and end the loop
                            else
                            {
                                // The current character is not consumed. The outer loop flushes
                                // the run, and this character then opens the next one.
                                break;
                            }
                        }

                        //allocate respective PdfFont to handle the text run
                        if (_runBuffer.length() > 0)
                        {
                            //if only space is recoganized as a run, a null lastLocale is reasonable
                            if (null == lastLocale)
                            {
                                // Spaces skip getCharLocale, so leading spaces, alone or followed
                                // by generic CJK characters, are rendered with the report's CJK
                                // locale.
                                lastLocale = _defaultCJKLocale;
                            }
                            PdfFont pf = convertToPdfFont(f, lastLocale);
                            if (null == pf)
                            {
                                return null;
                            }
                            //do character code substitution
                            String textInRun = pf.mapStringWithLogger(_runBuffer.toString(), _docManager.getLogger());

                            //call addChars to render the text instead of drawString since the encoding of 
                            //char doesn't work on some client devices
                            pf.encodeText(textInRun);
                            PdfTextRun run = buildTextRun(textInRun, textInRun, lm, pf, f);
                            retVal.add(run);

                            // The buffer is a field reused across runs and calls, and it must be
                            // empty when the next run starts.
                            _runBuffer.delete(0, _runBuffer.length());
                        }
                    }
                }
            }

            //set start
            start += lm.getNumChars();
        }

        //retrieving result
        Object[] array = retVal.toArray();
        PdfTextRun[] pdfTextRunArr = new PdfTextRun[array.length];

        //check whether bold and italic have to be emulated
        boolean embedItalic = _fontEmbeddingSession.isItalicFont(f);
        boolean boldEmulate = _fontEmbeddingSession.isBoldFont(f);

        for (int i = 0; i < array.length; i++)
        {
            pdfTextRunArr[i] = (PdfTextRun) array[i];
            pdfTextRunArr[i].setDrawBold(boldEmulate);
            pdfTextRunArr[i].setDrawItalic(embedItalic);
        }

        return pdfTextRunArr;
    }

    /**
     * Embeds subsets of f and returns one run per stretch of glyphs that share a subset font. A
     * font named with a leading '@' is replaced by the face without it, and the vertical flag
     * travels separately to the session and to breakVerticalTextRun. Returns an empty array when
     * translation yields no glyphs.
     */
    private PdfTextRun[] convertToPdfFontEmbedded(String text, Font f, boolean isRightToLeft) throws FontNotEmbeddableException
    {
        //create array for pdftextruns
        List<PdfTextRun> pdfTextRuns = new ArrayList<PdfTextRun>();

        //check if f is vertical
        boolean isVertical = isVerticalFont(f);

        //if the font is vertical
        if (isVertical)
        {
            //change font to non-vertical
            f = createVerticalFont(f);
        }

        //create the subset font segment
        int embeddedFontIndex = _fontEmbeddingSession.addFont(f);

        //check if the font is embeddable
        if (embeddedFontIndex == -1)
        {
            throw new FontNotEmbeddableException(f);
        }
        //add the font and text to the font embedding session, which builds subset fonts later
        double[] glyphWidths = _fontEmbeddingSession.getAdvances(text, embeddedFontIndex, isVertical, isRightToLeft);

        //translate the text into subset font characters
        TranslatedGlyphs trans = _fontEmbeddingSession.translateText(text, embeddedFontIndex, isVertical, isRightToLeft);

        //retrieve indexes of embedded font from subset font characters
        int[] subsetIndexes = trans.subsetIndexes;

        //length
        int len = subsetIndexes.length;

        if (0 == len)
        {
            return new PdfTextRun[0];
        }

        //char buffer
        StringBuilder chCache;
        //embedded font index
        int subsetFontIndex;
        //current run start
        int startIdx = 0;
        //current run end
        int idx = 0;

        double[] glyphWidthsImm=null;

        /*
         * loops across the glyph array, one text run per subset font
         */

        while (true)
        {
            //break the running when it reaches the end
            while (idx < len - 1 && subsetIndexes[idx] == subsetIndexes[idx + 1])
            {
                // Extends the run while the next glyph belongs to the same subset, so each run
                // maps to exactly one subset font. For subsetIndexes {0,0,1,1,1,0} the runs are 0
                // to 1, 2 to 4 and 5 to 5; a return to subset 0 starts a new run.
                idx++;
            }

            //allocate temp arrays
            chCache = new StringBuilder(len);
            // Each subset font is addressed with single-byte codes, so only the low byte of each
            // code point is kept below; 0x0141 becomes 0x41. The widths copied alongside rely on
            // glyphWidths having an entry for every position in subsetIndexes.
            glyphWidthsImm = new double[(idx-startIdx)+1];

            //iterate to build the string representaion of the glyph
            for (int i = startIdx; i <= idx; i++)
            {
                //convert it into char and store it into buffer
                chCache.append((char) (0xff & trans.charCodes[i]));
                //put glyph width into temp array
                glyphWidthsImm[i-startIdx] = glyphWidths[i];
            }

            String currStr = chCache.toString();

            //we need the actual line metrics instead of dummy metrics
            LineMetrics lm = f.getLineMetrics(text, startIdx, idx + 1, _docManager.getGraphics().getFontRenderContext());

            //get the portable document font
            subsetFontIndex = trans.subsetIndexes[startIdx];
            PdfFont pf = convertEmbeddedTrueTypeFont(f, embeddedFontIndex, subsetFontIndex);

            // Vertical runs are split further by character orientation. This path passes the text
            // range unmirrored and sets no glyph widths.
            if (isVertical)
            {
                //break vertical text runs
                List<PdfTextRun> breakedRuns = breakVerticalTextRun(text.substring(startIdx, idx + 1),
                        currStr,
                        lm,
                        pf,
                        f);
                pdfTextRuns.addAll(breakedRuns);
            }
            else
            {
                //build the text run, honouring the reading order
                String actualstr = null;
                if (isRightToLeft)
                {
                    // For right-to-left text the glyphs come in visual order, so glyph positions
                    // are mirrored onto the text. With 5 characters, glyphs 0 to 1 map to
                    // substring(3, 5), the last two characters.
                    actualstr = text.substring(text.length() - idx - 1, text.length() - startIdx);
                }
                else
                {
                    // Glyph position i is taken to be character position i here and in the line
                    // metrics above, so this relies on translateText yielding exactly one glyph
                    // per character.
                    actualstr = text.substring(startIdx, idx + 1);
                }
                PdfTextRun run = buildTextRun(currStr, actualstr, lm, pf, f);
                //horizontal text run
                run.setVertical(false);
                run.setReadingOrder(isRightToLeft);

                //package glyph width array from global container into every text run
                run.setGlyphWidth(glyphWidthsImm);
                pdfTextRuns.add(run);
            }
            //increment idx
            idx++;
            startIdx = idx;
            
            //check if this run is at the end
            if(idx>= len)
            {
                // len is at least 1 here because of the early return, so the loop always emits at
                // least one run.
                break;
            }
        } //end of while loop

        //retrieving result
        Object[] array = pdfTextRuns.toArray();
        PdfTextRun[] pdfTextRunArr = new PdfTextRun[array.length];

        //check whether bold and italic have to be emulated
        boolean embedItalic = _fontEmbeddingSession.isItalicFont(f);
        boolean boldEmulate = _fontEmbeddingSession.isBoldFont(f);

        for (int i = 0; i < array.length; i++)
        {
            pdfTextRunArr[i] = (PdfTextRun) array[i];
            pdfTextRunArr[i].setDrawBold(boldEmulate);
            pdfTextRunArr[i].setDrawItalic(embedItalic);
        }

        return pdfTextRunArr;
    }

    /**
     * Splits one subset run into maximal stretches with the same isHorizontalChar result. code is
     * the original text and outCode the subset characters; both are walked by the same index, so
     * they must be the same length. For "AB" followed by U+6F22, 'A' and 'B' form a horizontal run
     * and the ideograph a vertical one. Empty input gives an empty list.
     */
    private List<PdfTextRun> breakVerticalTextRun(String code, String outCode, LineMetrics lm, PdfFont pf, Font f)
    {
        List<PdfTextRun> result = new ArrayList<PdfTextRun>();

        //retrieve embedding session index of the font
        int embeddedFontIndex = _fontEmbeddingSession.addFont(f);

        //get the length
        int len = outCode.length();

        //check empty case
        if (len == 0)
        {
            return result;
        }

        //define a flag to check if previous character is horizontal
        boolean isHorizontalNow = isHorizontalChar(code.charAt(0));

        //define stringbuilder to hold adjoint text run
        StringBuilder outputTR = new StringBuilder();
        StringBuilder inputTR = new StringBuilder();

        //store the first character
        outputTR.append(outCode.charAt(0));
        inputTR.append(code.charAt(0));

        //iterate
        for (int i = 1; i < len; i++)
        {
            //check if characters are different at this moment
            //if horizontal is different from vertical
            if (isHorizontalNow != isHorizontalChar(code.charAt(i)))
            {

                //create a vertical text run
                PdfTextRun run = buildTextRun(outputTR.toString(), inputTR.toString(), lm, pf, f);
                //use the non-horizontal character to determine
                //vertical orientation of the text run
                run.setVertical(!isHorizontalNow);

                //vertical advance of the original text
                run.setVerticalAdvance(_fontEmbeddingSession.measureHeight(inputTR.toString(), embeddedFontIndex));
                // Orientation is 270 for runs of both kinds; setVertical and setHorizontal carry
                // the difference.
                run.setOrientation(getOrientation(true));
                //determine if this text run is horizontal
                //this must be the opposite of the vertical
                run.setHorizontal(isHorizontalNow);

                //add this textrun into the array
                result.add(run);

                //clear the containers
                outputTR.delete(0, outputTR.length());
                inputTR.delete(0, inputTR.length());
            }

            //append the char
            outputTR.append(outCode.charAt(i));
            //store the original text
            inputTR.append(code.charAt(i));

            //test the new upcoming char
            isHorizontalNow = isHorizontalChar(code.charAt(i));
        }

        //create a vertical text run
        PdfTextRun run = buildTextRun(outputTR.toString(), inputTR.toString(), lm, pf, f);
        //use the non-horizontal character to determine
        //vertical orientation of the text run
        run.setVertical(!isHorizontalNow);

        //vertical advance of the original text
        run.setVerticalAdvance(_fontEmbeddingSession.measureHeight(inputTR.toString(), embeddedFontIndex));
        run.setOrientation(getOrientation(true));
        //determine if this text run is horizontal
        //this must be the opposite of the vertical
        run.setHorizontal(isHorizontalNow);
        // The last stretch is flushed here because the loop flushes only on a change of
        // orientation.
        result.add(run);

        //clear the container
        outputTR.delete(0, outputTR.length());

        return result;
    }

    private Font createVerticalFont(Font f)
    {
        //get the name of the vertical font
        String name = f.getName();
        //assert name starts with @
        assert (name.startsWith("@"));
        //get the name of the non-vertical font
        String nonVName = name.substring(1);
        //create a non-vertical font
        return new Font(nonVName, f.getStyle(), f.getSize());
    }

    private boolean isVerticalFont(Font f)
    {
        //get the name of the vertical font
        String name = f.getName();
        //vertical font names start with @
        return name.startsWith("@") ? true : false;
    }

    private int getOrientation(boolean vertical)
    {
        int result = 0;
        if (vertical)
        {
            result = 270;
        }
        return result;
    }

    /**
     * Returns the PDF font for one subset of f, creating and registering it on first use. The pool
     * key is f at size 1000, so 9pt and 12pt text in the same face share subset fonts. Font data,
     * widths and CMap are filled in later by finishFontEmbedding.
     */
    private PdfFont convertEmbeddedTrueTypeFont(Font f, int embeddedFontIndex, int subsetFontIndex)
    {
        //reference size of the embedded font
        float fontSize = (float) 1000.0;

        //derive the font to have the 1000 font size
        Font testFont = f.deriveFont(fontSize);

        PdfTrueTypeFont fontRef = null;

        if (!_embeddedFontPool.containsKey(testFont))
        {
            _embeddedFontPool.put(testFont, new ArrayList<PdfTrueTypeFont>());
        }
        List<PdfTrueTypeFont> fontList = _embeddedFontPool.get(testFont);

        if (fontList.size() > subsetFontIndex)
        {
            fontRef = fontList.get(subsetFontIndex);
        }

        //return if the font has already converted
        if (fontRef != null)
        {
            return fontRef;
        }
        //create an embedded ttf
        PdfName resourceName = new PdfName("ttf" + _fontCounter);
        // The subset name is built from the same counter value as this resource name. The counter
        // is bumped only after both, so both names stay unique.
        _docManager.addObject(resourceName);

        FontMetrics fm = _docManager.getGraphics().getFontMetrics(testFont);

        //get the subset font name
        String newFontName = _fontEmbeddingSession.buildSubsetName(testFont, _fontCounter);

        //increment counter lest they have the same font name
        _fontCounter++;

        //create pdf name of the subset font
        PdfName fontName = new PdfName(newFontName);
        _docManager.addObject(fontName);

        PdfTrueTypeFont trueTypeFont = new PdfTrueTypeFont(resourceName, fontName, fm, _docManager.getGraphics().getFontRenderContext(), testFont, _fontEmbeddingSession);
        _docManager.addObject(trueTypeFont);

        //insert the embedded font into the list
        while (fontList.size() < subsetFontIndex + 1)
        {
            // Pads with null so the list index equals the subset index; creating subset 3 first
            // gives [null, null, null, font]. finishFontEmbedding skips the nulls.
            fontList.add(null);
        }

        fontList.set(subsetFontIndex, trueTypeFont);

        //create font bounding box
        Rectangle2D fontBounds = testFont.getMaxCharBounds(_docManager.getGraphics().getFontRenderContext());
        PdfRectangle bounds = new PdfRectangle(fontBounds);
        _docManager.addObject(bounds);

        //create font descriptor
        FontDescriptor fd = new FontDescriptor(fontName);
        _docManager.addObject(fd);

        //set the font metrics of the font descriptor
        fd.setAscent(fm.getAscent());
        // FontMetrics reports descent as a positive distance, while the descriptor takes it below
        // the baseline, hence the sign flip.
        fd.setDescent(-fm.getDescent());
        fd.setStemV(0);
        fd.setItalicAngle(testFont.getItalicAngle());
        fd.setCapHeight(fm.getHeight());
        fd.setFontBBox(bounds);
        //set the missing width
        fd.setMissingWidth(_fontEmbeddingSession.getDefaultWidth(embeddedFontIndex));

        //set flags
        fd.setFlags(4);
        trueTypeFont.embedFontDescriptor(fd);

        //retrieve vertical metrics
        retriveVerticalMetrics(f, trueTypeFont);

        return trueTypeFont;
    }

    /**
     * Reads ascent and descent from the vertical header table, falling back to the horizontal one,
     * and divides them by units per em. An ascent of 1802 in a 2048-unit font gives about 0.88.
     * Any failure leaves the font without vertical metrics.
     */
    private void retriveVerticalMetrics(Font f, PdfFont pdfFont)
    {
        try
        {
            //get reader
            OpenTypeReader reader = OpenTypeFontManager.getReader(f);
            //retrieve head table
            FontHeaderTable head = new FontHeaderTable(reader);
            //retrieve ems
            double em_size = head.unitsPerEm;
            //get the vertical ascent
            double ascent = 0;
            double descent = 0;
            //get vertical font information
            try
            {
                VerticalHeaderTable verticalHeader = new VerticalHeaderTable(reader);
                ascent = verticalHeader.ascender;
                descent = verticalHeader.descender;
            }
            catch (Exception ex)
            {
                //cannot find vertical information use horizontal information
                HorizontalHeaderTable horizontalHeader = new HorizontalHeaderTable(reader);
                ascent = horizontalHeader.ascender;
                descent = horizontalHeader.descender;
            }
            //set vertical ascent
            pdfFont.setAscent(ascent / em_size);
            //set vertical descent
            pdfFont.setDescent(descent / em_size);

        }
        catch (Exception ex)
        {
            //no vertical metrics available, the font is rendered without them
        }
    }

    public void enableEmbedding()
    {
        _embed = true;
    }

    public void disableEmbedding()
    {
        _embed = false;
    }

    /**
     * Looks up the PDF font for the given font and language in the pools,
     * and creates and pools a new one if it is not there yet.
     */
    private PdfFont convertToPdfFont(Font f, Locale language)
    {
        //retrieve the pdf font from the pool
        Font converted = lookupReferenceFont(f);

        // Pools are keyed by the size-1000 reference font, so one PDF font serves every size of a
        // face and style per language.
        Object ref = null;

        if (language.equals(Locale.ENGLISH))
        {
            ref = _latin1FontList.lookup(converted);
        }
        else if (language.equals(Locale.JAPANESE))
        {
            ref = _jpFontList.lookup(converted);
        }
        else if (language.equals(Locale.SIMPLIFIED_CHINESE))
        {
            ref = _simpleChFontList.lookup(converted);
        }
        else if (language.equals(Locale.TRADITIONAL_CHINESE))
        {
            ref = _tradChFontList.lookup(converted);
        }
        else if (language.equals(Locale.KOREAN))
        {
            ref = _koFontList.lookup(converted);
        }
        else
        {
            // Only ENGLISH and the four CJK locales are pooled.
            throw new CrystalIllegalArgumentException("JRC00005183");
        }

        //if the font has not already been send to the PDF doc
        if (null == ref)
        {
            PdfFont pdfFont = null;
            if (language.equals(Locale.ENGLISH))
            {
                pdfFont = convertTrueTypeFont(converted);
            }
            else //asian fonts
            {
                pdfFont = convertTrueTypeCIDFont(converted, language);
            }

            boolean succeeded = false;
            //insert pdf font into the correct hashmap
            if (language.equals(Locale.ENGLISH))
            {
                succeeded = _latin1FontList.addUnique(converted, pdfFont);
            }
            else if (language.equals(Locale.JAPANESE))
            {
                succeeded = _jpFontList.addUnique(converted, pdfFont);
            }
            else if (language.equals(Locale.SIMPLIFIED_CHINESE))
            {
                succeeded = _simpleChFontList.addUnique(converted, pdfFont);
            }
            else if (language.equals(Locale.TRADITIONAL_CHINESE))
            {
                succeeded = _tradChFontList.addUnique(converted, pdfFont);
            }
            else if (language.equals(Locale.KOREAN))
            {
                succeeded = _koFontList.addUnique(converted, pdfFont);
            }
            else
            {
                throw new CrystalIllegalArgumentException("JRC00005184");
            }
            // A refused add yields null, which makes the text conversion abort.
            ref = succeeded ? pdfFont : null;

        }

        //if conversion fails, return null
        return (ref == null) ? null : (PdfFont) ref;
    }

    /**
     * Builds a Type 0 font with one CIDFontType2 descendant, using the registry, ordering,
     * supplement, CMap name and lookup table for the language. One counter value names both the
     * Type 0 and the CID font.
     */
    private PdfFont convertTrueTypeCIDFont(Font f, Locale language)
    {
        //create a type 0
        PdfName type0Name = new PdfName("t0_" + _fontCounter);
        _docManager.addObject(type0Name);

        PdfName cidFontName = new PdfName("CIDt2_" + _fontCounter);
        _docManager.addObject(cidFontName);

        _fontCounter++;

        FontMetrics fm = _docManager.getGraphics().getFontMetrics(f);

        //possible synthesized styles
        String checkName = null;
        // A style counts as synthesized when its flag is set but the English font name lacks the
        // word, e.g. a bold-flagged font whose name has no "bold". Synthesized styles go into the
        // name suffix, and real ones go into the descriptor flags.
        boolean bold = false;
        boolean italic = false;

        //check if the font style is synthesized
        if (f.isBold())
        {
            checkName = f.getFontName(java.util.Locale.ENGLISH).toLowerCase(java.util.Locale.ENGLISH);
            if (checkName.indexOf("bold") == -1)
            {
                bold = true;
            }
        }

        if (f.isItalic())
        {
            if (null == checkName)
            {
                checkName = f.getFontName(java.util.Locale.ENGLISH).toLowerCase(java.util.Locale.ENGLISH);
            }
            if (checkName.indexOf("italic") == -1
                    && checkName.indexOf("oblique") == -1)
            {
                italic = true;
            }
        }

        //create name of the trut type font
        String fontName = f.getFontName(java.util.Locale.ENGLISH);
        //if the font name is availale, remove any spaces from it
        if (null != fontName)
        {
            fontName = PdfFont.removeSpaces(fontName);
        }
        else
        {
            fontName = PdfFont.createPdfFontNameFromFont(f);
        }

        //attach synthetic styles
        if (italic && bold)
        {
            fontName += ",BoldItalic";
        }
        else if (bold)
        {
            fontName += ",Bold";
        }
        else if (italic)
        {
            fontName += ",Italic";
        }

        PdfName fontPdfName = new PdfName(fontName);
        _docManager.addObject(fontPdfName);

        //create CID font
        //create pdf cidinfo
        //registry and ordering depend on the encoding
        String registry = "Adobe";
        String ordering = null;
        String encoding = null;
        int supplement = 0;

        PdfAbstractAdobeCMapLookup lookupTable = null;

        // Ordering, supplement, CMap name and lookup table go together per language and must be
        // changed together.
        if (language.equals(Locale.JAPANESE))
        {
            ordering = "Japan1";
            supplement = 4;
            encoding = "UniJIS-UCS2-H";
            lookupTable = PdfAdobeUniJISToUCS2HLookup.getInstance();
        }
        else if (language.equals(Locale.SIMPLIFIED_CHINESE))
        {
            ordering = "GB1";
            supplement = 4;
            encoding = "UniGB-UCS2-H";
            lookupTable = PdfAdobeUniGBToUCS2HLookup.getInstance();
        }
        else if (language.equals(Locale.TRADITIONAL_CHINESE))
        {
            ordering = "CNS1";
            supplement = 3;
            encoding = "UniCNS-UCS2-H";
            lookupTable = PdfAdobeUniCNSToUCS2HLookup.getInstance();
        }
        else if (language.equals(Locale.KOREAN))
        {
            ordering = "Korea1";
            supplement = 1;
            encoding = "UniKS-UCS2-H";
            lookupTable = PdfAdobeUniKSToUCS2HLookup.getInstance();
        }
        else
        {
            throw new CrystalIllegalArgumentException("JRC00005185");
        }

        PdfCidSystemInfo cdSys = new PdfCidSystemInfo(registry, ordering, supplement);
        _docManager.addObject(cdSys);

        //create font bounding box
        Rectangle2D fontBounds = f.getMaxCharBounds(_docManager.getGraphics().getFontRenderContext());
        PdfRectangle bounds = new PdfRectangle(fontBounds);
        _docManager.addObject(bounds);

        //create font descriptor
        FontDescriptor fd = new FontDescriptor(fontPdfName);
        _docManager.addObject(fd);
        //set the font metrics of the font descriptor
        fd.setAscent(fm.getAscent());
        fd.setDescent(-fm.getDescent());
        fd.setStemV(0);
        fd.setItalicAngle(f.getItalicAngle());
        fd.setCapHeight(fm.getHeight());
        fd.setFontBBox(bounds);
        // Both Chinese variants get the same /zh tag; they differ in ordering and CMap.
        if (language.equals(Locale.JAPANESE))
        {
            fd.put("/Lang", "/ja");
        }
        else if (language.equals(Locale.KOREAN))
        {
            fd.put("/Lang", "/ko");
        }
        else if (language.equals(Locale.SIMPLIFIED_CHINESE))
        {
            fd.put("/Lang", "/zh");
        }
        else if (language.equals(Locale.TRADITIONAL_CHINESE))
        {
            fd.put("/Lang", "/zh");
        }

        //set flags for styles that are not synthesized
        int flag = 0;
        if (f.isItalic() && !italic)
        {
            // Bit 7 of the PDF font flags, Italic, value 64, set only when the face itself is
            // italic.
            flag |= 1 << 6;
        }

        if (f.isBold() && !bold)
        {
            // Bit 19 of the PDF font flags, ForceBold, value 262144, set only when the face itself
            // is bold.
            flag |= 1 << 18;
        }

        fd.setFlags(flag);

        PdfCidFontType2 fontRef = new PdfCidFontType2(cidFontName, fontPdfName, fm, _docManager.getGraphics().getFontRenderContext(),
                lookupTable);
        _docManager.addObject(fontRef);

        //set the font descriptor and CID sys info
        fontRef.setFontDescriptor(fd);
        fontRef.setSystemInfo(cdSys);

        // Every locale that gets here has set an encoding, because any other locale threw above.
        assert (encoding != null);
        PdfType0Font type0 = new PdfType0Font(type0Name, fontPdfName, encoding);
        _docManager.addObject(type0);
        type0.setDescendantFont(fontRef);

        return type0;
    }

    /**
     * Builds a non-embedded TrueType reference font named after the English family name. Unlike
     * the CID path, any bold or italic flag adds the style suffix.
     */
    private PdfFont convertTrueTypeFont(Font f)
    {
        //create a reference ttf
        PdfName resourceName = new PdfName("ttf" + _fontCounter);
        _docManager.addObject(resourceName);

        //increment the font counter
        _fontCounter++;

        FontMetrics fm = _docManager.getGraphics().getFontMetrics(f);

        //create name of the trut type font
        String fontName = f.getFamily(java.util.Locale.ENGLISH);
        //if the font name is availale, remove any spaces from it
        if (null != fontName)
        {
            fontName = PdfFont.removeSpaces(fontName);
        }
        else
        {
            fontName = PdfFont.createPdfFontNameFromFont(f);
        }

        //attach synthetic styles
        if (f.isBold() && f.isItalic())
        {
            fontName += ",BoldItalic";
        }
        else if (f.isBold())
        {
            fontName += ",Bold";
        }
        else if (f.isItalic())
        {
            fontName += ",Italic";
        }

        PdfName fontPdfName = new PdfName(fontName);
        _docManager.addObject(fontPdfName);

        //create
        WinAnsiFont trueTypeFont = new WinAnsiFont(resourceName, fontPdfName,
                fm, _docManager.getGraphics().getFontRenderContext());
        _docManager.addObject(trueTypeFont);

        //create font bounding box
        Rectangle2D fontBounds = f.getMaxCharBounds(_docManager.getGraphics().getFontRenderContext());
        PdfRectangle bounds = new PdfRectangle(fontBounds);
        _docManager.addObject(bounds);

        //create font descriptor
        FontDescriptor fd = new FontDescriptor(fontPdfName);
        _docManager.addObject(fd);
        //set the font metrics of the font descriptor
        fd.setAscent(fm.getAscent());
        // Negated for the same reason as in the embedded path.
        fd.setDescent(-fm.getDescent());
        fd.setStemV(0);
        fd.setItalicAngle(f.getItalicAngle());
        fd.setCapHeight(fm.getHeight());
        fd.setFontBBox(bounds);

        //mark the font as nonsymbolic
        fd.setFlags(32);
        trueTypeFont.setFontDescriptor(fd);
           
        return trueTypeFont;
    }

    /**
     * Clears the latin PdfFont pool and releases the document manager.
     */
    /**
     * True when the named font family is installed: a font made from the name resolves to that
     * family rather than to the default one.
     */
    public boolean isFontAvailable(String fontName)
    {
        if (null == fontName)
            return false;
        Font f = new Font(fontName, Font.PLAIN, 1);
        return fontName.equalsIgnoreCase(f.getFamily(java.util.Locale.ENGLISH))
            || fontName.equalsIgnoreCase(f.getFontName(java.util.Locale.ENGLISH));
    }

    void cleanup()
    {
        // After this the manager cannot convert text, because the document manager and the Latin-1
        // pool are gone; the CJK pools are left as they are.
        _docManager = null;
        _latin1FontList.clear();
        _latin1FontList = null;
        //cleanup the font manager
        OpenTypeFontManager.getInstance().warmUp();
    }

    /**
     * Given a font info interface, this constructs and returns an awt font.
     *
     * @param fontInfo     the font information to use.
     * @return an awt font matching the specified font properties.
     */
    static Font constructFont(IFCMFontInfo fontInfo)
    {
        int fontStyle = 0;

        if (fontInfo.isBold() && fontInfo.isItalic())
        {
            fontStyle = Font.BOLD | Font.ITALIC;
        }
        else if (fontInfo.isBold())
        {
            fontStyle = Font.BOLD;
        }
        else if (fontInfo.isItalic())
        {
            fontStyle = Font.ITALIC;
        }

        //check if the font size has a fractional part
        boolean isOddFont = 0.1 < (Twip.TwipsToPoints(fontInfo.getFontSize()) - (int) (Twip.TwipsToPoints(fontInfo.getFontSize())));

        // new Font takes an integer size, so fractional sizes are truncated here and restored
        // through TextAttribute.SIZE below. Only a fractional part above 0.1 counts: 10.5pt gets
        // the float size, while 10.05pt stays 10.
        Font f = new Font(fontInfo.getFontName(), fontStyle, (int) Twip.TwipsToPoints(fontInfo.getFontSize()));

        //apply all strike through and underline attributes
        if (fontInfo.isStruckOut() || fontInfo.isUnderlined() || isOddFont)
        {
            Map<TextAttribute, Object> fontAttributes = new HashMap<TextAttribute, Object>();
            if (fontInfo.isStruckOut())
            {
                fontAttributes.put(TextAttribute.STRIKETHROUGH, new Boolean(fontInfo.isStruckOut()));
            }
            if (fontInfo.isUnderlined())
            {
                fontAttributes.put(TextAttribute.UNDERLINE, new Boolean(fontInfo.isUnderlined()));
            }
            if (isOddFont)
            {
                fontAttributes.put(TextAttribute.SIZE, new Float(Twip.TwipsToPoints(fontInfo.getFontSize())));
            }
            f = f.deriveFont(fontAttributes);
        }

        return f;
    }

    /**
     * This function is designed to check the language of the input string.
     * This function is the more strict check than getCharLocale.
     * @param text          the input string
     * @param defaultCJK    whether neutral text defaults to the CJK locale
     * @return a locale that represents the language of the input string, null if the string mixes languages
     */
   private Locale checkSingleLanguage(String text, boolean defaultCJK)
    {
        // Returns the single language of text, or null when languages mix. The test order decides
        // overlapping ranges: Latin-1, then Japanese, Korean, Traditional and Simplified Chinese,
        // neutral, generic CJK, and anything else counts as English. U+6F22 then U+3042 gives
        // JAPANESE, while "A" then U+6F22 gives null.
        int len = text.length();
        boolean hasNonEnChar = false;
         Locale retValue = null;
        Locale cjkRetValue = null;
    for(int i=0;i<len;i++)
         {
            char c = text.charAt(i);

            if(isLatin1Char(c))
            {
                //if retValue is empty
                if (retValue == null)
                {
                    //if hasNonEnChar is true
                    if(hasNonEnChar)
                    {
                        //English string and CJK string can not be together 
                        return null;
                    }
                    retValue = Locale.ENGLISH;
                }

                else if (!retValue.equals(Locale.ENGLISH))
                {
                    return null;
                }
 
            }
            else if(isJPChar(c))
                {
                    if(retValue == null)
                    {
                        retValue = Locale.JAPANESE;
                    }
                    else if(!retValue.equals(Locale.JAPANESE))
                    {
                        return null;
                    }
                }
            else if(isKOChar(c))
                {
                    if(retValue == null)
                    {
                        retValue = Locale.KOREAN;
                    }
                    else if(!retValue.equals(Locale.KOREAN))
                    {
                         return null;
                    }
                }
            else if(isTCChar(c))
                {
                    if(retValue == null)
                    {
                         retValue = Locale.TRADITIONAL_CHINESE;
                    }
                    else if(!retValue.equals(Locale.TRADITIONAL_CHINESE))
                    {
                        return null;
                    }
                }
            
        
            else if(isSCChar(c))
                {
                    if(retValue == null)
                    {
                        retValue = Locale.SIMPLIFIED_CHINESE;
                    }
                    else if(!retValue.equals(Locale.SIMPLIFIED_CHINESE))
                    {
                        return null;
                    }
                }
           
            //if the char is neutral
            else if (isNeutralChar(c))
            {
                // Neutral characters never fix the language; they only set the fallback used when
                // nothing else does.
                if(cjkRetValue == null)
                {
                    if(defaultCJK)
                    {
                        cjkRetValue = _defaultCJKLocale;
                    }
                    else 
                    {
                        cjkRetValue = Locale.ENGLISH;
                    }
                }
            }
            else if(isCJKChar(c))
            {
                if(retValue == null)
                {
                    // A generic CJK character before any specific language rules out English later
                    // but still allows a CJK language.
                    hasNonEnChar = true;
                    cjkRetValue = _defaultCJKLocale;
                }
                else if (retValue.equals(Locale.ENGLISH))
                {
                    // Generic CJK after English is a mix; after a CJK language it is accepted.
                    return null;
                }
            }  
            
            //if above misses, latin-1 it is then.
            else
            {
                // Characters in no listed range count as English. They make the text mixed after a
                // generic CJK character, or when a non-English language is already set.
                if(retValue != null)
                {
                    if(hasNonEnChar )
                    {
                        //is has cjk chars, multiple languages.
                        return null;
                    }
                    if(i>0)  //not first char, try to accept all en.
                    {
                        if(!retValue.equals(Locale.ENGLISH))
                        {
                         return null;
                        }
                    }
                }
                retValue = Locale.ENGLISH; 
            }
        }//end of for
         
        //no specific language found, use the neutral or CJK result
        if(null == retValue)
            {
                // Empty text, or text with only neutral or generic CJK characters, takes the
                // fallback. That is _defaultCJKLocale when CJK characters were seen or defaultCJK
                // is set, otherwise ENGLISH.
                if(null == cjkRetValue)
                {
                    retValue = (defaultCJK) ? _defaultCJKLocale : Locale.ENGLISH;
                }
                else
                {
                    retValue = cjkRetValue;
                }
            }
         
        return retValue; 
    }

    /**
     * Picks the CJK locale for neutral and generic CJK text from the report locale, with null
     * meaning the JVM default. Chinese with country CHN or SGP is simplified; any other country,
     * including none, is traditional. Non-CJK languages such as English give JAPANESE, as does a
     * locale whose ISO3 codes cannot be found even for the default.
     */
    Locale getClassifiedCJKLocale (Locale locale) {
        
        if(null == locale)
        {
            locale = Locale.getDefault();
        }
        //default is JP
        Locale retValue = Locale.JAPANESE;
        String language = null;
        String country = null;
        
        try
        {
            language = locale.getISO3Language().toLowerCase(java.util.Locale.ENGLISH);
            country = locale.getISO3Country().toLowerCase(java.util.Locale.ENGLISH);
        }
        catch (MissingResourceException e)
        {
            logger.error("[JLin]", e);
        }
        // A missing ISO3 code leaves language or country null, and the JVM default locale is tried
        // next.
        if (null == language || null == country)
        {
            //fall back to the default locale
            locale = Locale.getDefault();
            try
            {
           
            language = locale.getISO3Language().toLowerCase(java.util.Locale.ENGLISH);
            country = locale.getISO3Country().toLowerCase(java.util.Locale.ENGLISH);
            }
            catch (MissingResourceException e)
            {
                logger.error("[JLin]", e);
            }
        }
        if (null != language && null != country)
        {
            if (language.equals("chi") || language.equals("zho") || language.equals("zh"))
            {
                if (country.equals("chn") || country.equals("sgp"))
                {
                    retValue = Locale.SIMPLIFIED_CHINESE;
                }
                else
                {
                    retValue = Locale.TRADITIONAL_CHINESE;
                }
            }
            if (language.equals("jpn"))
            {
                retValue = Locale.JAPANESE;
            }
            if (language.equals("kor"))
            {
                retValue = Locale.KOREAN;
            }
            return retValue;
            
        }
        //when all else fails
        else
        {
            return Locale.JAPANESE;
            
        }
    }
    
     /**
      * Same classification, but non-CJK languages give ENGLISH. Only Locale constants are
      * returned, so the constructor's reference comparison with Locale.ENGLISH holds.
      */
     private Locale getClassifiedLocale (Locale locale) {
        
       
         if(null == locale)
        {
            locale = Locale.getDefault();
        }
        //default is English
        Locale retValue = Locale.ENGLISH;
        String language = null;
        String country = null;
        
         try
        {
         language = locale.getISO3Language().toLowerCase(java.util.Locale.ENGLISH);
         country = locale.getISO3Country().toLowerCase(java.util.Locale.ENGLISH);
        }
        catch (java.util.MissingResourceException e)
        {
            logger.error("[JLin]", e);
        }
        
         
         // Here a lookup failure for the default locale is not caught, so MissingResourceException
         // leaves the constructor.
         if (null == language || null == country)
        {
            locale = Locale.getDefault();
            language = locale.getISO3Language().toLowerCase(java.util.Locale.ENGLISH);
            country = locale.getISO3Country().toLowerCase(java.util.Locale.ENGLISH);
        }
         
        if(null == locale) 
        {
           return Locale.ENGLISH;    
        }

        if (language.equals("chi") || language.equals("zho") || language.equals("zh"))
            {
                if (country.equals("chn") || country.equals("sgp"))
                {
                    retValue = Locale.SIMPLIFIED_CHINESE;
                }
                else
                {
                    retValue = Locale.TRADITIONAL_CHINESE;
                }
            }
        
        if (language.equals("jpn"))
            {
                retValue = Locale.JAPANESE;
            }
        if (language.equals("kor"))
            {
                retValue = Locale.KOREAN;
            }
            return retValue;
    }
     
     //CJK character detection
     private boolean isCJKChar(char ch){
         if(      ch >= 0x4e00  && ch <= 0x9fff
               || ch >= 0x3400  && ch <= 0x4db5
               || ch >= 0x3300  && ch <= 0x33ff
               || ch >= 0xfe30  && ch <= 0xfe4f
               || ch >= 0xf900  && ch <= 0xfaff
               || ch >= 0x3200  && ch <= 0x32ff
               || ch >= 0x2e80  && ch <= 0x2eff
               || ch >= 0x3000  && ch <= 0x303f
               || ch >= 0x20000 && ch <= 0x2a6d6
               || ch >= 0x2f00  && ch <= 0x2fdf
               || ch >= 0x2f800 && ch <= 0x2fa1f
               || ch >= 0xff61  && ch <= 0xff64
               || ch == 0xffe5 || ch == 0xffe6){
               return true;
         }
         else{
               return false;
         }
    }

    
     private boolean isNeutralChar(char ch){
         if(    ch >= 0x0250 && ch <= 0x02af
            || ch >= 0x02b0 && ch <= 0x02ff
            || ch >= 0x0300 && ch <= 0x036f
            || ch >= 0x0370 && ch <= 0x03ff
            || ch >= 0x0400 && ch <= 0x04ff
            || ch >= 0x0e80 && ch <= 0x0eff
            || ch >= 0x2000 && ch <= 0x206f
            || ch >= 0x20a0 && ch <= 0x20cf
            || ch >= 0x20d0 && ch <= 0x20ff
            || ch >= 0x2100 && ch <= 0x214f
            || ch >= 0x2150 && ch <= 0x218f
            || ch >= 0x2190 && ch <= 0x21ff
            || ch >= 0x2200 && ch <= 0x22ff
            || ch >= 0x2300 && ch <= 0x23ff
            || ch >= 0x2440 && ch <= 0x245f
            || ch >= 0x2460 && ch <= 0x24ff
            || ch >= 0x2500 && ch <= 0x257f
            || ch >= 0x2580 && ch <= 0x259f
            || ch >= 0x25a0 && ch <= 0x25ff
            || ch >= 0x2600 && ch <= 0x26ff
            || ch >= 0x2700 && ch <= 0x27bf 
            || ch >= 0xfb00 && ch <= 0xfb4f
            || ch >= 0xff5f && ch <= 0xff60  
            || ch >= 0xffe8 && ch <= 0xffee){
            return true;
         }
         else{
             return false;
         }

     }
     //Japanese Character detection
     private boolean isJPChar(char ch){
         if(         ch >= 0x30a0  && ch <= 0x30ff
                  ||  ch >= 0x3040  && ch <= 0x309f
                  ||  ch >= 0x31f0  && ch <= 0x31ff
                  ||  ch >= 0xff65  && ch <= 0xff9f){
             return true;
         }
         else{
             return false;
         }
     }
              
     //Traditional Chinese Character detection
    private boolean isTCChar(char ch){
         if(         ch >= 0x3100 && ch <= 0x312f
               ||  ch >= 0x31a0 && ch <= 0x31bf
               ||  ch >= 0x3190 && ch <= 0x319f){
             return true;
         }
         else{
             return false;
         }
     }
         
     //Korean Character Detection
     private boolean isKOChar(char ch){
         // U+FFE6 is also a generic CJK character. checkSingleLanguage tests Korean first and
         // counts it as Korean, while getCharLocale tests CJK first and returns null for it.
         if(      ch >= 0x3130 && ch <= 0x3180
                || ch >= 0xac00 && ch <= 0xd7af
                || ch >= 0x1100 && ch <= 0x11ff
                || 0xffe6 == (int)ch 
                || 0x20a9 == (int)ch 
                || ch >= 0xffa0 && ch <= 0xffdc
                ){
             return true;
         }else{
             return false;
         }
     }
     
     //Simplified Chinese Character Detection
     private boolean isSCChar(char ch){
         if(ch >= 0x3190 && ch <= 0x319f){
                 return true;
         }else{
                 return false;
         }
         
     }
    //Latin character detection
     private boolean isLatin1Char(char ch) {
         // Includes fullwidth ASCII, U+FF01 to U+FF5E, which therefore counts as English wherever
         // Latin-1 is tested first.
         if(     ch >= 0x0000 && ch <= 0x007f
                 || ch >= 0x0080 && ch <= 0x00ff
                 || ch >= 0x0100 && ch <= 0x017f
                 || ch >= 0x0180 && ch <= 0x024f
                 || ch >= 0x1e00 && ch <= 0x1eff
                 || ch >= 0xfb00 && ch <= 0xfb06
                 || ch >= 0xff01 && ch <= 0xff5e){
             return true;
         }
         else{
             return false;
         }
     } 


   /**
     * This function is designed to return the java.util.Locale Object based on the char.
     * @param ch the character code
     * @return a locale that represents the locale of the character, null for a CJK character without a specific locale
     */
    private Locale getCharLocale(char ch){
            // null means an ideograph usable with any CJK locale. Latin-1 is tested before the CJK
            // ranges, and characters in no range are English.
            if(isLatin1Char(ch)){
                return Locale.ENGLISH;
            }else if(isJPChar(ch)){
                return Locale.JAPANESE;
            }    //if the ch is a character of CJK
            //group
            else if(isCJKChar(ch)){
                return null;
            }else if(isTCChar(ch)){
                return Locale.TRADITIONAL_CHINESE;
           }
            else if(isSCChar(ch)){
                return Locale.SIMPLIFIED_CHINESE;
            }else if(isKOChar(ch)){
                return Locale.KOREAN;
            }else{
                return Locale.ENGLISH;
            }
       }
    
    
    /**
     * Builds the subsets and copies font data, widths and CMap into each PDF font created during
     * conversion. It returns at once when embedding is disabled at this point.
     */
    public void finishFontEmbedding() throws PdfException
    {
        //do not do anything if embedding is not enabled
        if (!_embed)
        {
            return;
        }

        try
        {
            //build fonts
            _fontEmbeddingSession.embedAll();
        }
        catch (FontFormatException e)
        {
            // A font format failure is only logged, and the loop below still runs for every pooled
            // font.
            logger.error("[JLin]", e);
        }

        //put subsets of fonts
        for (Font parentFont : _embeddedFontPool.keySet())
        {
            List<PdfTrueTypeFont> subsetFonts = _embeddedFontPool.get(parentFont);
            //retrieve font id
            int fontId = _fontEmbeddingSession.addFont(parentFont);

            //iterate through the embedded fonts
            int len = subsetFonts.size();
            for (int i = 0; i < len; i++)
            {
                PdfTrueTypeFont embeddedFont = subsetFonts.get(i);
                //check if the embedded font isn't there;
                if (embeddedFont == null)
                {
                    continue;
                }
                else
                {
                    int subsetIndex = i;

                    //retrieve font data
                    byte[] fontData = _fontEmbeddingSession.readSubsetBytes(fontId, subsetIndex);
                    // Subsets without built data are skipped and keep no font data.
                    if (fontData != null)
                    {
                        //set the data in the stream object
                        embeddedFont.writeFontFile(fontData);
                        //set width array
                        embeddedFont.setWidthArray(_fontEmbeddingSession.getGlyphWidths(fontId, subsetIndex, embeddedFont.fontMetrics),
                                _fontEmbeddingSession.getMinGlyphCode(fontId, subsetIndex));

                        embeddedFont.writeToUnicodeCMap(
                                _fontEmbeddingSession.buildSubsetName(parentFont, subsetIndex),
                                _fontEmbeddingSession.getGlyphCodes(fontId, subsetIndex),
                                _fontEmbeddingSession.getGlyphOffsets(fontId, subsetIndex));

                        //delete the temp file
                        if (!PdfOptions.GetDontDeleteFontSubsetFiles())
                        {
                            _fontEmbeddingSession.deleteSubsetFile(fontId, subsetIndex);
                        }
                    }
                }
            }
        }
    }

    class RegionInfo
    {

        int firstCode;
        boolean isHorizontal;

        RegionInfo(int aFirstCode, boolean aIsHorizontal)
        {
            firstCode = aFirstCode;
            isHorizontal = aIsHorizontal;
        }
    }
    /**
     * Entries must stay sorted by ascending firstCode, because isHorizontalChar returns the flag
     * of the last entry whose firstCode is not above the char. Each entry runs up to the next
     * entry's firstCode minus one. For example, 0x2190 to 0x2193 is not horizontal, while 0x2194
     * to 0x21FF is.
     */
    final RegionInfo[] regionInfo = {
        new RegionInfo(0x0000, true), //latin
        new RegionInfo(0x1100, false), //hangul jamo
        new RegionInfo(0x1200, true), //ethiopic
        new RegionInfo(0x2000, false), //punctuation
        new RegionInfo(0x2070, true), //superscripts and subscripts
        new RegionInfo(0x2100, false), //letterlike symbols
        new RegionInfo(0x2150, true), //number forms
        new RegionInfo(0x2190, false), //arrows
        new RegionInfo(0x2194, true), //arrows
        new RegionInfo(0x2200, true), //mathematical operators
        new RegionInfo(0x2225, false), //mathematical operators
        new RegionInfo(0x2226, true), //mathematical operators
        new RegionInfo(0x2300, true), //miscellaneous technical
        new RegionInfo(0x2400, true), //control pictures
        new RegionInfo(0x2440, false), //optical character recognition
        new RegionInfo(0x2460, false), //enclosed alphanumerics
        new RegionInfo(0x2580, true), //block elements
        new RegionInfo(0x25A0, false), //geometric shapes
        new RegionInfo(0xFB00, true),
        new RegionInfo(0xFE30, false),
        new RegionInfo(0xFE70, true),
        new RegionInfo(0xFF00, false), //halfwidth and fullwidth
        new RegionInfo(0xFF61, true), //halfwidth forms
        new RegionInfo(0xFFE0, false), //currency symbols
        new RegionInfo(0xFFE8, false),//half-width forms
        new RegionInfo(0xFFF0, true),//specials
    };
    
    boolean isHorizontalChar(char ch)
    {
        //get the number o region
        final int noRegion = regionInfo.length;
        // Starting at 1 is enough because the first entry begins at 0x0000, so every char is at or
        // above it. An ideograph such as U+6F22 passes every boundary up to 0x25A0 and stops at
        // 0xFB00, so it takes the 0x25A0 entry and is not horizontal.
        for (int i = 1; i < noRegion; i++)
        {
            if (ch < regionInfo[i].firstCode)
            {
                return regionInfo[i - 1].isHorizontal;
            }
        }
        //the char is in the last region
        return regionInfo[noRegion - 1].isHorizontal;
    }

    /**
     * Requires initFontEmbeddingSession to have run.
     */
    boolean hasUnEncodedCustomChar(String actualText)
    {
        return _fontEmbeddingSession.containsUnmappedChars(actualText);
    }
}
