package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import com.jalrolor.reports.common.Twip;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFColorTable;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont.RTFFontFamily;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFontTable;

import java.awt.Color;
import java.io.IOException;

/**
 * Tracks the current character formatting and writes RTF control words only for values that
 * change. When not emitting, values are still tracked, so later comparisons stay correct. init()
 * must be called before fonts or colours are set, because those calls use the writer and tables.
 */
public class RTFTextFormatState implements Comparable<RTFTextFormatState> {

	// flags for style
	private static final int BOLD_FLAG = 0x00000001;
	private static final int ITALIC_FLAG = 0x00000002;
	private static final int UNDERLINE_FLAG = 0x00000004;
	private static final int STRIKE_FLAG = 0x00000008;

	// font information
	private String fontName;
	private RTFFontFamily fontFamily;
	private int charSet;
	private int pitch;
	private float fontSize;

	// colour information
	private Color foregroundColour;
	private Color backgroundColour;

	// embedded text characteristics
	private boolean rtl;
	/**
	 * Bitmask of BOLD_FLAG, ITALIC_FLAG, UNDERLINE_FLAG and STRIKE_FLAG.
	 */
	private int styleFlags;
	private int characterSpacing; // character spacing (in twips)

	// hyperlink information
	private String hyperlink;

	/**
	 * Whether hyperlinks should be underlined
	 */
	private boolean underlineHyperlinks;
	/**
	 * The colour that hyperlinks should be displayed in
	 */
	private Color hyperlinkColour;

	// state to commit changes to
	private IRTFWriter writer;
	private RTFColorTable colorTable;
	private RTFFontTable fontTable;

	// the owning document
	private RTFDocument document = null;

	// for building up buffers of RTF elements
	private StringBuilder buffer;

	// when not emitting, changes are tracked internally only
	private boolean emitting;

	// RTF tokens
	private static final String BOLD_ON = "\\b"; //$NON-NLS-1$
	private static final String BOLD_OFF = "\\b0"; //$NON-NLS-1$
	private static final String ITALIC_ON = "\\i"; //$NON-NLS-1$
	private static final String ITALIC_OFF = "\\i0"; //$NON-NLS-1$
	private static final String UNDERLINE_ON = "\\ul"; //$NON-NLS-1$
	private static final String UNDERLINE_OFF = "\\ul0"; //$NON-NLS-1$
	private static final String STRIKE_ON = "\\strike"; //$NON-NLS-1$
	private static final String STRIKE_OFF = "\\strike0"; //$NON-NLS-1$
	private static final String FONT_PREFIX = "\\f"; //$NON-NLS-1$
	private static final String FONT_SIZE_PREFIX = "\\fs"; //$NON-NLS-1$
	private static final String COLOUR_PREFIX = "\\cf"; //$NON-NLS-1$
	private static final String CHAR_BACKGROUND_PREFIX = "\\chcbpat"; //$NON-NLS-1$
	private static final String RTL_ON = "\\rtlch";//$NON-NLS-1$
	private static final String RTL_OFF = "\\ltrch";//$NON-NLS-1$

	public RTFTextFormatState() {
		foregroundColour = RTFDefaults.defaultForeground;
		backgroundColour = RTFDefaults.defaultBackground;
		fontFamily = RTFDefaults.DEFAULT_FONT_FAMILY;
		charSet = 0;
		pitch = 0;
		// Default size of 10 points, which is written as \fs20.
		fontSize = 10.0f;
		fontName = "Arial"; //$NON-NLS-1$
		styleFlags = 0;
		characterSpacing = 0;
		hyperlink = null;
		// hyperlinks are underlined and blue by default
		underlineHyperlinks = true;
		// Pure blue in 0xRRGGBB form: red 0, green 0, blue 255.
		final int blue = 0x000000FF;
		hyperlinkColour = new Color(blue);
		writer = null;
		colorTable = null;
		fontTable = null;
		// New states write changes straight away until setEmitting(false) is called.
		emitting = true;
		this.rtl = false;
		buffer = new StringBuilder();
	}

	/** Get writer value
	 * @return writer
	 */
	public final IRTFWriter getWriter() {
		return writer;
	}

	/** Get colourTable value
	 * @return colorTable
	 */
	public final RTFColorTable getColorTable() {
		return colorTable;
	}

	/** Get fontTable value
	 * @return fontTable
	 */
	public final RTFFontTable getFontTable() {
		return fontTable;
	}

	/**
	 * Switches whether changes are written
	 * @param emit true to emit changes, false to not emit changes
	 */
	public final void setEmitting(boolean emit) {
		emitting = emit;
	}

	/**
	 * Gets emitting value
	 * @return true if currently emitting changes to text format
	 */
	public final boolean isEmitting() {
		return emitting;
	}

	/** query whether the current style is bold
	 * @return bold value
	 */
	public final boolean isBold() {
		return 0 != (styleFlags & BOLD_FLAG);
	}

	/** query whether the current style is italic
	 * @return italic value
	 */
	public final boolean isItalic() {
		return 0 != (styleFlags & ITALIC_FLAG);
	}

	/** query whether the current style is underline 
	 * @return underline value
	 */
	public final boolean isUnderline() {
		return 0 != (styleFlags & UNDERLINE_FLAG);
	}

	/** query whether the current style is strike
	 * @return strike value
	 */
	public final boolean isStrike() {
		return 0 != (styleFlags & STRIKE_FLAG);
	}
	
	/** query whether the current style is Right to Left reading order
	 * @return rtl value
	 */
	public final boolean isRtl() {
		return rtl;
	}

	/** Returns the current font name
	 * @return font name
	 */
	public final String getFontName() {
		return fontName;
	}

	/** Returns the current font size
	 * @return font size
	 */
	public final float getFontSize() {
		return fontSize;
	}

	/** Returns the current character spacing
	 * @return character spacing
	 */
	public final int getCharacterSpacing() {
		return characterSpacing;
	}

	/** Returns the current foreground colour
	 * @return colour
	 */
	public final Color getForegroundColour() {
		return foregroundColour;
	}

	/** Returns the current background colour
	 * @return colour
	 */
	public final Color getBackgroundColour() {
		return backgroundColour;
	}

	/** Returns the current hyperlink
	 * @return hyperlink
	 */
	public final String getHyperlink() {
		return hyperlink;
	}
	
	/**
	 * Initialise the object ready to make changes to the document
	 * @param writer IRTFWriter that formatting changes should be written to
	 * @param colorTable ColourTable, that colours used can be added 
	 * @param fontTable FontTable, that fonts used, can be added
	 * @param document The document that changes are to be emitted to
	 */
	public void init(IRTFWriter writer, RTFColorTable colorTable, RTFFontTable fontTable,
			RTFDocument document) {
		this.writer = writer;
		this.colorTable = colorTable;
		this.fontTable = fontTable;
		this.document = document;
	}

	/**
	 * Emit the appropriate token to switch bold on
	 * @param bold turn bold on if true, turn bold off if false
	 * @exception IOException Error writing to stream.
	 */
	public void setBold(boolean bold) throws IOException {
		// No token is written when the value is unchanged. The flag is updated even when not
		// emitting, so later calls compare against the tracked value.
		if (isBold() == bold)
			return;
		if (emitting)
			writer.writeControlWord(bold ? BOLD_ON : BOLD_OFF);
		if (bold)
			styleFlags |= BOLD_FLAG;
		else
			styleFlags &= ~BOLD_FLAG;
	}

	/**
	 * Emit the appropriate token to switch italic on
	 * @param italic turn italic on if true, turn italic off if false
	 * @exception IOException Error writing to stream.
	 */
	public void setItalic(boolean italic) throws IOException {
		if (isItalic() == italic)
			return;
		if (emitting)
			writer.writeControlWord(italic ? ITALIC_ON : ITALIC_OFF);
		if (italic)
			styleFlags |= ITALIC_FLAG;
		else
			styleFlags &= ~ITALIC_FLAG;
	}

	/**
	 * Emit the appropriate token to switch underline on
	 * @param underline turn underline on if true, turn underline off if false
	 * @exception IOException Error writing to stream.
	 */
	public void setUnderline(boolean underline) throws IOException {
		if (isUnderline() == underline)
			return;
		if (emitting)
			writer.writeControlWord(underline ? UNDERLINE_ON : UNDERLINE_OFF);
		if (underline)
			styleFlags |= UNDERLINE_FLAG;
		else
			styleFlags &= ~UNDERLINE_FLAG;
	}

	/**
	 * Emit the appropriate token to switch strike on
	 * @param strike turn strike on if true, turn strike off if false
	 * @exception IOException Error writing to stream.
	 */
	public void setStrike(boolean strike) throws IOException {
		if (isStrike() == strike)
			return;
		if (emitting)
			writer.writeControlWord(strike ? STRIKE_ON : STRIKE_OFF);
		if (strike)
			styleFlags |= STRIKE_FLAG;
		else
			styleFlags &= ~STRIKE_FLAG;
	}

	/** Emit the appropriate tokens to apply style attributes from the document's state object
	 * @exception IOException Error writing to stream.
	 */
	public void applyStyleFromDocument() throws IOException {
		// Requires init() to have set the document, whose own state supplies the values.
		RTFTextFormatState rtf = document.getDefaultTextFormat();
		setBold(rtf.isBold());
		setItalic(rtf.isItalic());
		setUnderline(rtf.isUnderline());
		setStrike(rtf.isStrike());
	}

	/**
	 * Set the current font
	 * @param fontName the name of the font to use
	 * @param fontFamily the logical font family to use
	 * @param charSet the character set to use
	 * @param pitch the pitch to use
	 * @exception IOException Error writing to stream.
	 */
	public void setFont(String fontName, RTFFontFamily fontFamily, int charSet,
			int pitch) throws IOException {
		// do nothing, if no change
		if (0 == fontName.compareToIgnoreCase(this.fontName) && this.fontFamily == fontFamily
				&& this.charSet == charSet && this.pitch == pitch)
			return;
		// The font is added to the table even when not emitting, so the index stays stable for
		// later writes. Names that differ only in case count as the same font and add nothing.
		int index = fontTable.addFont(new RTFFont(fontFamily, charSet, pitch, fontName));
		if (emitting) {
			buffer.delete(0, buffer.length());
			buffer.append(FONT_PREFIX);
			buffer.append(index);
			writer.writeControlWord(buffer.toString());
		}
		// update values
		this.fontName = fontName;
		this.fontFamily = fontFamily;
		this.pitch = pitch;
		this.charSet = charSet;
	}

	/**
	 * Set the current font size
	 * @param fontSize the fontSize to use
	 * @exception IOException Error writing to stream.
	 */
	public void setFontSize(float fontSize) throws IOException {
		// do nothing, if no change
		if (fontSize == this.fontSize)
			return;
		if (emitting) {
			buffer.delete(0, buffer.length());
			buffer.append(FONT_SIZE_PREFIX);
			// fontsize is set to half points
			buffer.append((int) (fontSize * 2));
			writer.writeControlWord(buffer.toString());
		}
		// update values
		this.fontSize = fontSize;
	}

	/** Emit the appropriate tokens to apply font attributes from the document object to the writer
	 * @exception IOException Error writing to stream.
	 */
	public void applyFontFromDocument() throws IOException {
		RTFTextFormatState rtf = document.getDefaultTextFormat();
		setFont(rtf.fontName, rtf.fontFamily, rtf.charSet, rtf.pitch);
		setFontSize(rtf.getFontSize());
	}

	/**
	 * Set the current chracter spacing
	 * @param chSpacing the character spacing to use, in twips
	 * @exception IOException Error writing to stream.
	 */
	public void setCharacterSpacing(int chSpacing) throws IOException {
		// do nothing, if no change
		if (chSpacing == this.characterSpacing)
			return;
		
		if (emitting) {
			buffer.delete(0, buffer.length());
			buffer.append("\\expnd");  // expansion in quarter points
			
			// \expnd takes quarter points and \expndtw takes twips. For example, 40 twips is 2
			// points, written as \expnd8\expndtw40.
			buffer.append(4 * Twip.TwipsToPointsInt(chSpacing));
			
			buffer.append("\\expndtw"); // spacing between chars in twips
			buffer.append(chSpacing);
			writer.writeControlWord(buffer.toString());
		}
		// update value
		this.characterSpacing = chSpacing;
		
	}

	/**
	 * Reset character spacing to 0 for this state
	 * @exception IOException Error writing to stream.
	 */
	public void resetCharacterSpacing() throws IOException {
		setCharacterSpacing(0);
	}

	/**
	 * Set the current foreground colour
	 * @param colour the colour to use
	 * @exception IOException Error writing to stream.
	 */
	public void setForegroundColour(Color colour) throws IOException {
		// Create color index
		buffer.delete(0, buffer.length());
		// This is a reference comparison: only the default constant itself maps to index 0. An
		// equal colour from elsewhere goes through the table. There is no no-change check, so a
		// token is written on every call while emitting.
		if (colour == RTFDefaults.defaultForeground) {
			
			// In default case, use colour index zero
			buffer.append(COLOUR_PREFIX);
			buffer.append(0);

		} else {
			// First look for exact match
			int index = colorTable.indexOf(colour);
			// A colour not yet in the table is added, even when not emitting, so later indices
			// stay consistent.
			if(index < 0){
				// Add the color to the table and get new index and use it.
				index = colorTable.addColor(colour);
			}
			// Index 0 is reserved for the default colour, so table index n is written as n+1. For
			// example, table index 0 gives \cf1.
			buffer.append(COLOUR_PREFIX);
			// compensate for default colour
			buffer.append(index+1);
		}

		if (emitting) { // write to result stream
			writer.writeControlWord(buffer.toString());
		}

		foregroundColour = colour;
	}

	/**
	 * Set the current background colour
	 * @param colour the colour to use
	 * @exception IOException Error writing to stream.
	 */
	public void setBackgroundColour(Color colour) throws IOException {
		// do nothing if colors are equal
		if (colour == null || backgroundColour.equals(colour))
			return;

		// Create color index
		buffer.delete(0, buffer.length());
		if (colour == RTFDefaults.defaultBackground) {

			// In default case, use colour index zero
			buffer.append(CHAR_BACKGROUND_PREFIX);
			buffer.append(0);

		} else {

			// First look for exact match
			int index = colorTable.indexOf(colour);
			if (index < 0) {
				// Add the color to the table and get new index and use it.
				index = colorTable.addColor(colour);
			}
			buffer.append(CHAR_BACKGROUND_PREFIX);
			// compensate for default colour
			buffer.append(index + 1);
		}
		
		if (emitting) { // write to result stream
			writer.writeControlWord(buffer.toString());
		}

		backgroundColour = colour;
	}

	/**
	 * Revert to the default foreground colour
	 * @exception IOException Error writing to stream.
	 */
	public void resetForegroundColour() throws IOException {
		// do nothing, if no change
		if (foregroundColour == RTFDefaults.defaultForeground)
			return;
		
		if (emitting) {
			buffer.delete(0, buffer.length());
			buffer.append(COLOUR_PREFIX);
			buffer.append(0);
			writer.writeControlWord(buffer.toString());
		}
		foregroundColour = RTFDefaults.defaultForeground;
	}

	/**
	 * Revert to the default background colour
	 * @exception IOException Error writing to stream.
	 */
	public void resetBackgroundColour() throws IOException {
		// do nothing, if no change
		if (backgroundColour == RTFDefaults.defaultBackground)
			return;
		
		if (emitting) {
			buffer.delete(0, buffer.length());
			buffer.append(CHAR_BACKGROUND_PREFIX);
			buffer.append(0);
			writer.writeControlWord(buffer.toString());
		}
		backgroundColour = RTFDefaults.defaultBackground;
	}
	
	/**
	 * Sets the current rtl status
	 * @param rtl indicates whether the text should be laid out RTL or LTR
	 * @exception IOException Error writing to stream.
	 */
	public void setRtl(boolean rtl) throws IOException {
		if(this.rtl == rtl)
			return;
		
		if(emitting) {
			if(rtl)
				writer.writeControlWord(RTL_ON);
			else 
				writer.writeControlWord(RTL_OFF);			
		}
		this.rtl = rtl;
	}


	/**
	 * Sets the current rtl status - turn RTL off
	 * @exception IOException Error writing to stream.
	 */
	public void setLeftToRight() throws IOException {
		this.setRtl(false);	
	}

	/**
	 * Turn on hyperlinks 
	 * @param hyperlink Text of the hyperlink
	 * @exception IOException 
	 */
	public void setHyperlink(String hyperlink) throws IOException {
		// Check whether this hyperlink is already set
		if (null != this.hyperlink
				&& 0 == this.hyperlink.compareToIgnoreCase(hyperlink)) {
			CrystalAssert.ASSERT(false);
			return;
		}

		if (emitting) {
			// Turn on hyperlink
			writer.writeControlWord("{\\field{\\*\\fldinst{HYPERLINK"); //$NON-NLS-1$
			writer.writeText("\"");			//$NON-NLS-1$
			writer.writeEscaped(hyperlink, false, false);
			writer.writeControlWord("\"}}{\\fldrslt"); //$NON-NLS-1$
			// format link to appear as hyperlink
			if (underlineHyperlinks) {
				writer.writeControlWord(UNDERLINE_ON);
			}
			// turn on hyperlink colour
			if (hyperlinkColour != RTFDefaults.defaultForeground) {
				int index = colorTable.indexOf(hyperlinkColour);
				if (index < 0) {
					index = colorTable.addColor(hyperlinkColour);
				}
				buffer.delete(0, buffer.length());
				buffer.append(COLOUR_PREFIX);
				// compensate for default colour
				buffer.append(index + 1);
				writer.writeControlWord(buffer.toString());
			}
		}
		// Update values
		this.hyperlink = hyperlink;
	}

	/**
	 * Turn off hyperlink
	 * @exception IOException 
	 */
	public void endHyperlink() throws IOException {
		if (emitting)
			// close the field and start a new line
			writer.writeControlWord("}}\r\n");

		// Update values
		hyperlink = null;
	}

	/**
	 * Reset style and font to those of the document, and spacing, colours and reading order to the defaults
	 * @exception IOException 
	 */
	public void reset() throws IOException {
		// Style and font come from the document's state, while spacing, colours and reading order
		// return to their defaults. Each step writes only if its value differs.
		applyStyleFromDocument();
		applyFontFromDocument();
		resetCharacterSpacing();
		resetForegroundColour();
		resetBackgroundColour();
		setLeftToRight();
	}

	/**
	 * Emit enough info to set fonts, styles and colour to those that are held in the rtf state param
	 * if the 'this' rtf values are not the same as 'rtf' parameter's values
	 * @param rtf format state to match ...
	 * @exception IOException Error writing to stream.
	 */
	public void emitChangesFrom(RTFTextFormatState rtf) throws IOException {

		// These methods will only output data if needed 
		setBold(rtf.isBold());
		setItalic(rtf.isItalic());
		setUnderline(rtf.isUnderline());
		setStrike(rtf.isStrike());
		// The whole font (name, family, character set, pitch) is taken from the other state
		setFont(rtf.getFontName(), rtf.fontFamily, rtf.charSet, rtf.pitch);
		setFontSize(rtf.getFontSize());
		setCharacterSpacing(rtf.getCharacterSpacing());
		setForegroundColour(rtf.getForegroundColour());
		setBackgroundColour(rtf.getBackgroundColour());
		setRtl(rtf.isRtl());
	}

	/**
	 * Copy values from argument to 'this'
	 * @param rtf instance of 'RTFTextFormatState' where 'this' pulls data from to then update 'this'
	 */
	public void copyValuesFrom(RTFTextFormatState rtf) {
		// Copies formatting values only. The writer, tables, document, emitting flag and hyperlink
		// are left as they are.
		this.fontName = rtf.fontName;
		this.fontFamily = rtf.fontFamily;
		this.charSet = rtf.charSet;
		this.pitch = rtf.pitch;
		this.fontSize = rtf.fontSize;
		this.foregroundColour = rtf.foregroundColour;
		this.backgroundColour = rtf.backgroundColour;
		this.styleFlags = rtf.styleFlags;
		this.characterSpacing = rtf.characterSpacing;
		this.underlineHyperlinks = rtf.underlineHyperlinks;
		this.hyperlinkColour = rtf.hyperlinkColour;
		this.rtl = rtf.rtl;
	}
	
	/**
	 * Copy values, writer, tables and document from argument to 'this'
	 * @param rtf instance of 'RTFTextFormatState' where 'this' pulls data from to then update 'this'
	 */
	public void copyFrom(RTFTextFormatState rtf) {
		copyValuesFrom(rtf);
		this.writer = rtf.writer;
		this.colorTable = rtf.colorTable;
		this.fontTable = rtf.fontTable;
		this.document = rtf.document;
	}

	/**
	 * Sorts null colours first, then compares red, blue and green in that order, with higher
	 * values first. For example, red 255 sorts before red 0.
	 */
	private int compareColours(Color a, Color b) {
		final int less = -1;
		final int equal = 0;
		final int greater = 1;
		//
		// check for null colours. The null colours come first
		if (a == null) {
			if (b == null)
				return equal;
			return less;
		}
		if (b == null)
			return greater;
		//
		// compare individual channels, higher values first
		if (a.getRed() != b.getRed()) {
			if (a.getRed() > b.getRed())
				return less;
			return greater;
		}
		if (a.getBlue() != b.getBlue()) {
			if (a.getBlue() > b.getBlue())
				return less;
			return greater;
		}
		if (a.getGreen() != b.getGreen()) {
			if (a.getGreen() > b.getGreen())
				return less;
			return greater;
		}
		return equal;
	}

	public int compareTo(RTFTextFormatState that) {
		// the comparison will put 'smaller' font sizes first
		final int less = -1;
		final int equal = 0;
		final int greater = 1;
		// comparison of text properties is done in the following order
		// font name, font family, characterset, pitch, font size, foreground colour, background colour,
		// style flags, character spacing, reading order
		int result = this.fontName.compareToIgnoreCase(that.fontName);
		if(result != equal){
			return result;
		}
		
		// Families are ordered by their numeric value.
		if(this.fontFamily != that.fontFamily){
			return (this.fontFamily.getCode() < that.fontFamily.getCode()) ? less : greater;
		}
		
		if(this.charSet != that.charSet){
			return (this.charSet < that.charSet) ? less : greater;
		}
		
		if(this.pitch != that.pitch){
			return (this.pitch < that.pitch) ? less : greater;
		}
				
		if (this.fontSize != that.fontSize) {
			return (this.fontSize < that.fontSize) ? less : greater;
		}
		result = compareColours(this.foregroundColour, that.foregroundColour);
		if (result != equal)
			return result;
		
		result = compareColours(this.backgroundColour, that.backgroundColour);
		if (result != equal)
			return result;

		if (this.styleFlags != that.styleFlags) {
			return (this.styleFlags < that.styleFlags) ? less : greater;
		}
		if (this.characterSpacing != that.characterSpacing) {
			return (this.characterSpacing < that.characterSpacing) ? less : greater;
		}
		if (this.rtl != that.rtl) {
			// left-to-right reading order comes before right-to-left
			return this.rtl ? greater : less;
		}

		return equal;
	}

	/**
	 * Writes every style token, plus font, size and colours, whatever was written before. A null
	 * colour writes index 0.
	 */
	public void writeAll(IRTFWriter writer) throws IOException {
		CrystalAssert.ASSERT(this.emitting);
		writer.writeControlWord(isBold() ? BOLD_ON : BOLD_OFF);
		writer.writeControlWord(isItalic() ? ITALIC_ON : ITALIC_OFF);
		writer.writeControlWord(isStrike() ? STRIKE_ON : STRIKE_OFF);
		writer.writeControlWord(isUnderline() ? UNDERLINE_ON : UNDERLINE_OFF);
		buffer.delete(0, buffer.length());
		// Looks up the index of the full font (family, character set, pitch and name) in the font
		// table.
		int index = this.fontTable.getFontNumber(new RTFFont(this.fontFamily, this.charSet, this.pitch, this.fontName));
		buffer.append(FONT_PREFIX);
		buffer.append(index);
		buffer.append(FONT_SIZE_PREFIX);
		// fontsize is set to half points
		buffer.append((int) (this.fontSize * 2));
		if (this.foregroundColour == null) {
			buffer.append(COLOUR_PREFIX);
			buffer.append(0);
		} else {
			index = this.colorTable.indexOf(this.foregroundColour);
			if (index >= 0) {
				buffer.append(COLOUR_PREFIX);
				// compensate for default index
				buffer.append(index + 1);
			}
		}
		if (this.backgroundColour == null) {
			buffer.append(CHAR_BACKGROUND_PREFIX);
			buffer.append(0);
		} else {
			index = this.colorTable.addColor(this.backgroundColour);
			if (index >= 0) {
				buffer.append(CHAR_BACKGROUND_PREFIX);
				// compensate for default index
				buffer.append(index + 1);
			}
		}
		writer.writeControlWord(buffer.toString());
	}

	/**
	 * Fonts are compared by name only, ignoring case. Colours are written only if already present
	 * in the table.
	 */
	public void writeChanges(RTFTextFormatState previous, IRTFWriter writer) throws IOException {
		// emits only the differences from the previous state
		CrystalAssert.ASSERT(this.emitting);
		if (this.isBold() != previous.isBold()) {
			writer.writeControlWord(this.isBold() ? BOLD_ON : BOLD_OFF);
		}
		if (this.isItalic() != previous.isItalic()) {
			writer.writeControlWord(this.isItalic() ? ITALIC_ON : ITALIC_OFF);
		}
		if (this.isStrike() != previous.isStrike()) {
			writer.writeControlWord(this.isStrike() ? STRIKE_ON : STRIKE_OFF);
		}
		if (this.isUnderline() != previous.isUnderline()) {
			writer.writeControlWord(this.isUnderline() ? UNDERLINE_ON : UNDERLINE_OFF);
		}
		buffer.delete(0, buffer.length());
		if (this.fontName.compareToIgnoreCase(previous.fontName) != 0) {
			int index = this.fontTable.getFontNumber(new RTFFont(this.fontFamily, this.charSet, this.pitch, this.fontName));
			buffer.append(FONT_PREFIX);
			buffer.append(index);
		}
		if (this.fontSize != previous.fontSize) {
			buffer.append(FONT_SIZE_PREFIX);
			// fontsize is set to half points
			buffer.append((int) (this.fontSize * 2));
		}
		if (this.foregroundColour != null && !this.foregroundColour.equals(previous.foregroundColour)) {
			final int index = this.colorTable.indexOf(this.foregroundColour);
			if (index >= 0) {
				buffer.append(COLOUR_PREFIX);
				// compensate for default index
				buffer.append(index + 1);
			}
		}
		if (this.backgroundColour != null && !this.backgroundColour.equals(previous.backgroundColour)) {
			final int index = this.colorTable.indexOf(this.backgroundColour);
			if (index >= 0) {
				buffer.append(CHAR_BACKGROUND_PREFIX);
				// compensate for default index
				buffer.append(index + 1);
			}
		}
		writer.writeControlWord(buffer.toString());
	}
}
