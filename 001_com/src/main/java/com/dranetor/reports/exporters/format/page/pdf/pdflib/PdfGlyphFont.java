package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

/**
 * This is the base class of all the glyph based fonts that
 * Type0 fonts can use.
 */
abstract class PdfGlyphFont extends PdfDictionary
{
    /**
     * This is the context used to calculate the font metrics.
     */
    FontRenderContext renderContext;
    /**
     * This is the name of the font.
     */
    PdfName fontName;
    /**
     * This is the base font name for the Cid font.
     */
    PdfName baseFontName;
    /**
     * This is the metrics for the font that we are representing
     * with this font object.
     */
    FontMetrics metrics;
    /**
     * This is the font descriptor.
     */
    FontDescriptor fontDescriptor;
    /**
     * This is the system information needed for the font.
     */
    PdfCidSystemInfo systemInfo;
    /**
     * This is an optional stream that tells us the mapping from
     * CIDs to glyph indexes.
     */
    PdfStream cidToGidMap;

    /**
     *  These describe the glyph table. The table contains 256 blocks
     * of 256 elements for a total of 65536 possible chars.
     */
    private static final int BLOCK_COUNT = 256; /* 256 blocks */
    private static final int BLOCK_SIZE = 256; /* 256 chars per block */

    /**
         * This is a table of widths. If the widthTable[] entry is not null,
         * each element in the array has a width.
         */
    private short[][] widthTable; /* [BLOCK_COUNT][BLOCK_SIZE] */

    /**
         * This is presentTable[256][256] elements of boolean.
         * presentTable[c] is a boolean that tells us if that char
         * is present in the font yet.
         */
    private boolean[][] presentTable; /* [BLOCK_COUNT][BLOCK_SIZE] */

    /**
     * This is a count of the glyphs registered in the tables.
     */
    private int glyphCount;

    /**
     * This is the /Type key for this dictionary.
     */
    private static final String TYPE_KEY = "/Type";
    /**
     * This is the /Font value for this dictionary.
     */
    private static final String FONT_VALUE = "/Font";
    /**
     * This is the /BaseFont key for this dictionary.
     */
    private static final String BASE_FONT_KEY = "/BaseFont";
    /**
     * This is the /DW key - this specifies the default width.
     */
    private static final String DEFAULT_WIDTH_KEY = "/DW";
    /**
     * This is the /W key. It contains a collection of records indicating
     * glyph values to use for particular CIDs.
     */
    private static final String WIDTHS_KEY = "/W";

    /**
     * Construct a Font Dictionary
     *
     * @param fontName		the name of the font which will be used inside the
     *				page description.
     * @param baseFontName	the font name inside the PDF file itself.
     */
    protected PdfGlyphFont(PdfName fontName, PdfName baseFontName, FontMetrics metrics,
			   FontRenderContext renderContext)
    {
	int i;

	this.put(TYPE_KEY, FONT_VALUE);
	this.baseFontName = baseFontName;

	if (null == this.baseFontName) {
	    throw new IllegalArgumentException();
	}
	this.putWrapped(BASE_FONT_KEY, this.baseFontName);

	this.fontName = fontName;
	this.baseFontName = null;

	this.renderContext = renderContext;
	this.metrics  = metrics;

	// Blocks are allocated lazily, the first time any char in them is registered. A font that only
	// uses chars from one block therefore holds one block of each table instead of 65536 entries.
	this.presentTable = new boolean[BLOCK_COUNT][];
	this.widthTable  = new short[BLOCK_COUNT][];
	for (i=0;i<BLOCK_COUNT; ++i) {
	    this.presentTable[i] = null;
	    this.widthTable[i] = null;
	}
	this.glyphCount = 0;
    }

    /**
     * This maps a char to the code written in the /W array. Here the mapping is the identity, and
     * subclasses may override it. Range detection in writeContent compares consecutive mapped
     * codes.
     */
    protected int mapCharCode(char c)
    {
	return((int)c);
    }

    FontMetrics getMetrics() {
	return(this.metrics);
    }
    void setCidToGidMap(PdfStream stream) {
	this.cidToGidMap = stream;
    }
    void setSystemInfo(PdfCidSystemInfo systemInfo) {
	this.systemInfo = systemInfo;
    }
    void setFontDescriptor(FontDescriptor fontDescriptor) {
	this.fontDescriptor = fontDescriptor;
    }

    public float getFontSize()
    {
	return(this.metrics.getFont().getSize2D());
    }

    public Rectangle2D getStringBounds(String s) {
	return(	this.metrics.getFont().getStringBounds(s, this.renderContext));
    }

    /**
     * Overridden to write the default width and the width records.
     */
    @Override
    protected void writeContent(PdfPrintStream s, PdfObject source)
	throws PdfException
    {
	int lastCode, i, blockIndex, charCount, charIndex, startCode, endCode;
	int maxWidth, minWidth, maxFreqWidthIndex, defaultWidth;
	char[] reverseCharTable; /* [charCount] */
	int[] reverseWidthTable; /* [charCount] */
	char[] reverseCharTable2; /* [charCount] */
	int[] reverseWidthTable2; /* [charCount] */
	int[] widthCountArray;
	boolean nonDefaultWidthsPresent;
	boolean inRange, inChain;
	PdfArray wField;

	/*
	 * First thing - run through the char table and flatten the values.
	 */
	charCount = this.glyphCount;
	reverseCharTable = new char[charCount];
	reverseWidthTable = new int[charCount];

	lastCode = 0;
	charIndex = 0;

	// Blocks are walked in order, so reverseCharTable comes out sorted by ascending char code, and
	// the range detection below relies on that order. lastCode tracks the char value of the
	// current slot and jumps a whole block when a block was never allocated.
	for (blockIndex = 0;blockIndex < BLOCK_COUNT; ++blockIndex) {
	    if (null != this.presentTable[blockIndex]) {
		for (i=0;i<BLOCK_SIZE;++i) {
		    if (this.presentTable[blockIndex][i]) {
			reverseWidthTable[charIndex] =
				    this.widthTable[blockIndex][i];
			reverseCharTable[charIndex] = (char)lastCode;
			++charIndex;
		    }
		    ++lastCode;
		}
	    }
	    else {
		lastCode += BLOCK_SIZE;
	    }
	}

	// glyphCount is incremented once per newly present char, so the flattened count has to match
	// it.
	if (charIndex != this.glyphCount) {
	    throw new IllegalStateException();
	}

        /*
	 * Now run through and calculate the maximum width.
	 */
	maxWidth = 0;
	minWidth = this.glyphCount > 0 ? 1000 : 0;
	for (charIndex = 0; charIndex < this.glyphCount; ++charIndex) {
	    if (reverseWidthTable[charIndex] > maxWidth) {
		maxWidth = reverseWidthTable[charIndex];
	    }
	    if (reverseWidthTable[charIndex] < minWidth) {
		minWidth = reverseWidthTable[charIndex];
	    }
	}

	/*
	 * Now build up a width table and get the minimum width.
	 * Find which width occurs most frequently and make that the
	 * default width.
	 */
	widthCountArray = new int[maxWidth-minWidth+1];
	for (i=0; i<widthCountArray.length; i++) {
	    widthCountArray[i] = 0;
	}

	for (charIndex=0; charIndex<this.glyphCount; charIndex++) {
	    // The counts are indexed by width minus minWidth. For example, widths 250, 500 and 500
	    // give minWidth 250, a 251-slot array, and a count of 2 at index 250.
	    ++widthCountArray[reverseWidthTable[charIndex]-minWidth];
	}

	/*
	 * First search for the highest count. Then adjust the index
	 * so that it corresponds to the amount to be subtracted from
	 * the minWidth.
	 */
	maxFreqWidthIndex = 0;
	// Only a strictly greater count moves the index, so on a tie the smaller width wins. Counts of
	// 3 for width 500 and 3 for width 600 pick 500.
	for (i=0; i<widthCountArray.length; i++) {
	    if (widthCountArray[i] > 0) {
		if (widthCountArray[i] > widthCountArray[maxFreqWidthIndex]) {
		    maxFreqWidthIndex = i;
		}
	    }
	}
	// /DW is the most frequent width, so only chars with some other width need entries in /W.
	defaultWidth = maxFreqWidthIndex + minWidth;
	put(DEFAULT_WIDTH_KEY, new Integer(defaultWidth));

	/*
	 * Now run through the table again to figure out which lengths
	 * have differences. Then we may have to write them all out.
	 * charCount is the character number and charIndex is the index
	 * in the reverse tables.
	 */
	nonDefaultWidthsPresent = (this.glyphCount-widthCountArray[maxFreqWidthIndex])>0;
	// If every char has the default width, no /W entry is written.
	if (nonDefaultWidthsPresent) {
	    reverseCharTable2 = new char[this.glyphCount-widthCountArray[maxFreqWidthIndex]];
	    reverseWidthTable2 = new int[this.glyphCount-widthCountArray[maxFreqWidthIndex]];
	    charIndex = 0;
	    // Only non-default widths are copied, keeping the ascending char order. charIndex ends as
	    // the number of copied entries.
	    for (charCount = 0; charCount < this.glyphCount; ++charCount) {
		if (reverseWidthTable[charCount] != defaultWidth) {
		    reverseCharTable2[charIndex] = reverseCharTable[charCount];
		    reverseWidthTable2[charIndex] = reverseWidthTable[charCount];
		    ++charIndex;
		}
	    }

	    wField = new PdfArray();

	    /*
	     * Create the W field. We run through the reverse table
	     * searching for ranges. When there is a break in the range
	     * we write out the range and continue. A range is written
	     * either with a single width or with an explicit array of widths.
	     */
	    inRange = true;
	    startCode = 0;
	    endCode = charIndex-1;
	    // Each pass emits one /W record starting at startCode. It is either "first last width" for
	    // a run of equal widths, or "first [w1 w2 ...]" for a run of differing ones.
	    while (!(inRange == false || startCode >= charIndex)) {
		/*
		 * Run forward to terminate the range.
		 */
		for (i = startCode + 1; i < charIndex; ++i) {
		    // A gap in the mapped codes always closes the run, because both record forms assume
		    // consecutive codes.
		    if (mapCharCode(reverseCharTable2[i])
			!= (mapCharCode(reverseCharTable2[i-1]) + 1)) {
			endCode = i - 1;
			break; /* Range is broken */
		    }
		    else {
			if (i == 1) {
			    /*
			     * The first range. in range if first two are equal.
			     */
			    inRange = reverseWidthTable2[startCode] == reverseWidthTable2[i];
			}
			else {
			    inChain = reverseWidthTable2[startCode] != reverseWidthTable2[i];
			    if ((true == inRange && true == inChain) ||
				(false == inRange && false == inChain)) {
				endCode = i - 1;
				break;
			    }
			}
		    }
		}

		// For example, codes 65 to 67 that all have width 600 give "65 67 600". Codes 70 and 71
		// with widths 300 and 400 give "70 [300 400]".
		if (inRange) {
		    wField.addInt(mapCharCode(reverseCharTable2[startCode]));
		    wField.addInt(mapCharCode(reverseCharTable2[endCode]));
		    wField.addInt(reverseWidthTable2[startCode]);
		}
		else {
		    /*
		     * We had different widths each time.
		     */
		    wField.addInt(mapCharCode(reverseCharTable2[startCode]));
		    PdfArray a = new PdfArray();
		    for (i=startCode; i<=endCode; ++i) {
			a.addInt(reverseWidthTable2[i]);
		    }
		    wField.addDirect(a);
		}
		// Each run starts out assuming equal widths. endCode defaults to the last entry, so a run
		// that reaches the end without a break covers the rest.
		inRange = true;
		startCode = endCode+1;
		endCode = charIndex - 1;
	    }

	    putChecked(WIDTHS_KEY, wField);
	}

	// The base class writes the dictionary after /DW and /W have been put.
	super.writeContent(s, source);
    }

    /**
     * This registers glyphs in the string with the font.
     */
    public void registerGlyphs(String s) {
	int len, i;
	int blockIndex, elementIndex;

	len = s.length();

	for (i=0; i < len; ++i) {
	    char c = s.charAt(i);
	    /*
	     * Next determine of this char is already present.
	     */
	    blockIndex = c / BLOCK_SIZE;
	    elementIndex = c % BLOCK_SIZE;
	    if (null == this.presentTable[blockIndex]) {
		this.presentTable[blockIndex] = new boolean[BLOCK_SIZE];
		this.widthTable[blockIndex] = new short[BLOCK_SIZE];
		for (int j =0;j<BLOCK_SIZE;++j) {
		    this.presentTable[blockIndex][j] = false;
		    this.widthTable[blockIndex][j] = 0;
		}
	    }

	    // Repeated occurrences of a char leave glyphCount and the stored width unchanged.
	    if (!this.presentTable[blockIndex][elementIndex]) {
		int w = metrics.charWidth((int) c);
		// Widths are stored as short, so the cast would truncate any value outside the short
		// range.
		CrystalAssert.ASSERT(w <= 32767 && w >= -32768);
		this.widthTable[blockIndex][elementIndex] = (short)(w);
		this.presentTable[blockIndex][elementIndex] = true;
		++this.glyphCount;
	    }
	}
    }

    /**
     * This returns the width of the char and registers the char.
     */
    public int getGlyphWidth(char c) {
	int blockIndex, elementIndex;
	int w;

	/*
	 * Next determine of this char is already present.
	 */
	blockIndex = c / BLOCK_SIZE;
	elementIndex = c % BLOCK_SIZE;
	if (null == this.presentTable[blockIndex]) {
	    this.presentTable[blockIndex] = new boolean[BLOCK_SIZE];
	    this.widthTable[blockIndex] = new short[BLOCK_SIZE];
	    for (int j =0;j<BLOCK_SIZE;++j) {
		this.presentTable[blockIndex][j] = false;
		this.widthTable[blockIndex][j] = 0;
	    }
	}

	if (!this.presentTable[blockIndex][elementIndex]) {
	    w = metrics.charWidth(c);
	    CrystalAssert.ASSERT(w <= 32767 && w >= -32768);
	    this.widthTable[blockIndex][elementIndex] = (short)(w);
	    this.presentTable[blockIndex][elementIndex] = true;
	    ++this.glyphCount;
	}
	else {
	    // An already registered char returns its cached width instead of querying the metrics
	    // again.
	    w = this.widthTable[blockIndex][elementIndex];
	}

	return(w);
    }

    /**
     * This sets up the glyph widths from an array.
     */
    public void setGlyphWidths(short[] glyphWidths) {
    }

    /**
     * This treats the Glyph vector as a string
     */
    public void setGlyphVector(GlyphVector glyphVector) {
    }

}
