package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import javax.swing.text.html.parser.ParserDelegator;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.rtf.RTFEditorKit;

class RichTextImporter {
	
	// members
	private TextDefinition			definition;
	private ReportDefinitionModel			context;
	private Paragraph				paragraph;
	private Stack<FontColourProperties>			fontStack;
	private Stack<ParagraphFormat>				formatStack;
	private FontColourProperties	font;
	private int						maxWidth;
	private ParagraphFormat			paragraphFormat;
	private DefaultStyledDocument	document;
	
	private static final int LINE_SPACING_SCALE = 65536;
	private static final int TWIPS_PER_POINT = 20;
	private static final String STRIKE_KEY = "strike";
	private static final String VISIBLE_KEY = "v";
	
	/** Whether or not we're processing a right to left text */
	private boolean rightToLeft;
	
	/** RTF header signature */
	private static final String RTF_HEADER = "{\\rtf"; // $NON-NLS-1$
	
	/** Start of HTML document signature */
	private static final String HTML_ROOT_TAG = "<html>"; // $NON-NLS-1$
	/** Start of optional RTF destination */
	private static final String RTF_DESTINATION = "{\\*"; // $NON-NLS-1$
	/** RTF control prefix of table style */
	private static final String RTF_TABLE_STYLE = "\\ts"; // $NON-NLS-1$
	
	/** RTF control prefix identifying left to right paragraph direction */
	private static final String RTF_LTR_PARAGRAPH = "\\ltrpar";	// $NON-NLS-1$
	/** RTF control prefix identifying right to left paragraph direction */
	private static final String RTF_RTL_PARAGRAPH = "\\rtlpar";	// $NON-NLS-1$
	/** RTF control prefix identifying right to left document */
	private static final String RTF_RTL_DOCUMENT = "\\rtldoc";	// $NON-NLS-1$
	/** Cell delimiter */
	private static final String RTF_CELL = "\\cell";	// $NON-NLS-1$
	/** Row delimiter */
	private static final String RTF_ROW = "\\row";	// $NON-NLS-1$
	/** RTF tag delimiters */
	private static final String RTF_DELIMITERS = "{}\r\n\\"; // $NON-NLS-1$
	
	/** CSS property and its value */
	private class CssDeclaration {
		private String property = "";
		private String value = "";
		private int end = 0;
	}
	
	RichTextImporter(TextDefinition definition, FontColourProperties font, int maxWidth, ParagraphFormat format, ReportDefinitionModel context) {
		this.context = context;
		this.definition = definition;
		this.paragraph = null;
		this.fontStack = new Stack<FontColourProperties>();
		this.font = font;
		this.maxWidth = maxWidth;
		this.formatStack = new Stack<ParagraphFormat>();
		this.paragraphFormat = format;
	}
	
	public static TextInterpretationType detectInterpretation(String text) {
		if (text.length() > RTF_HEADER.length() && text.startsWith(RTF_HEADER)) {
			return TextInterpretationType.rtf;
		}
		
		if (text.length() > HTML_ROOT_TAG.length()) {
			int last = text.length() - HTML_ROOT_TAG.length();
			for (int i=0; i <= last; ++i) {
				if (text.substring(i, i + HTML_ROOT_TAG.length()).compareToIgnoreCase(HTML_ROOT_TAG) == 0) {
					return TextInterpretationType.html;
				}
			}
		}
		return TextInterpretationType.uninterpreted;
	}
	
	public void loadRtf(String text) throws BadLocationException, IOException {
	    String rtf = stripDestinations(text);
		
		// read the RTF text into a default styled document
		StringReader stream = new StringReader(rtf);
		document = new DefaultStyledDocument();
		RTFEditorKit rtfEditorKit = new RTFEditorKit();
		rtfEditorKit.read(stream, document, 0);
		rightToLeft = false;
		
		if (0 != document.getLength()) {
			// walk the elements, building paragraphs and runs
			walkElements(document.getDefaultRootElement());
			
			if (paragraph.isEmpty() && definition.paragraphCount() > 1) {
				definition.removeParagraph(paragraph);
			}
		} else {
			// RTFEditorKit produced no text, so import the text into the definition as it is
	    	paragraph = new Paragraph(context);
	        paragraph.applyFormat(paragraphFormat);
	    	definition.appendParagraph(paragraph);
	    	definition.appendText(rtf, font, maxWidth, true);
		}
	}
	
	public void loadHtml(String text) throws IOException, BadLocationException {
		String html = replaceXmlDeclaration(text);
	    ParserDelegator parser = new ParserDelegator();
	    BufferedReader scanner = new BufferedReader(new StringReader(html));
	    parser.parse(scanner, new HtmlStyleCallback(), true);
	}
	
	private String replaceXmlDeclaration(String html) {
		// turn '<?xml' declarations into plain '<xml' tags
		return html.replaceAll("<\\?xml", "<xml");	// $NON-NLS-1$  $NON-NLS-2$
	}

	private String stripDestinations(String text) {
		// drop optional destinations holding a table style from the RTF text.
		// Destinations begin with the string {\*, and can be nested, e.g.
		// \par {\*\ts11 some destination {nested}} main content
		
		String rtf = text;
		StringBuilder sb = new StringBuilder(rtf);
		int index = 0;
		while (true) {
			int startIndex = rtf.indexOf(RTF_TABLE_STYLE, index);

			if (-1 == startIndex)
				break;

			index = startIndex + 1;
			// "\ts" must be preceded by "{\*" directly or with one or two characters between, as
			// in "{\*\ts11" or "{\* \ts11"; otherwise this match is kept and the search resumes
			// one character further on.
			String prevStr3 = rtf.substring(startIndex - 3, startIndex);
			String prevStr4 = rtf.substring(startIndex - 4, startIndex - 1);
			String prevStr5 = rtf.substring(startIndex - 5, startIndex - 2);

			// is the previous substring the RTF_DESTINATION substring
			if (prevStr3.equals(RTF_DESTINATION)) {
				startIndex -= 3;
			}
			// is the previous substring the RTF_DESTINATION substring
			else if (prevStr4.equals(RTF_DESTINATION)) {
				startIndex -= 4;
			}
			else if (prevStr5.equals(RTF_DESTINATION)) {
				startIndex -= 5;
			}
			// no substring detected, continue looking for more
			else {
				continue;
			}

			// nesting level
			int level = 1;
	
	        // loop through open {, and close } curly braces, until we reach the top level
			while (0 != level) {
				// Brace counting starts just after the "\ts" match at level 1, so the loop stops
				// after the "}" that closes the destination, including any nested groups inside
				// it.
				if (-1 != rtf.indexOf("{", index) && rtf.indexOf("{", index) < rtf.indexOf("}", index)) {
					level++;
					index = rtf.indexOf("{", index) + 1;
				} else {
					level--;
					index = rtf.indexOf("}", index) + 1;
				}
			}
	
			// remove the destination, from the RTF_DESTINATION substring to the last closing }
			sb.delete(startIndex, index);
			
			rtf = sb.toString();
			// This makes index equal startIndex + 1. The text after the removed destination now
			// starts at startIndex, so the next search begins just past that point.
			index -= (index - startIndex) - 1;
		}
		
		// escape the direction and table controls so they reach the text, where they are processed
        rtf = replaceControlWord(rtf, RTF_LTR_PARAGRAPH, "\\\\ltrpar", null, false); // $NON-NLS-1$
        rtf = replaceControlWord(rtf, RTF_RTL_PARAGRAPH, "\\\\rtlpar", null, false); // $NON-NLS-1$
        rtf = replaceControlWord(rtf, RTF_RTL_DOCUMENT, "\\\\rtldoc", null, false); // $NON-NLS-1$
        // "\cellx" also begins with "\cell", so it is passed as followStr and left untouched as a
        // real RTF control.
        rtf = replaceControlWord(rtf, RTF_CELL, "\\\\cell", "\\cellx", false);   // $NON-NLS-1$ $NON-NLS-2$
        rtf = replaceControlWord(rtf, RTF_ROW, "\\\\row", null, false);     // $NON-NLS-1$
		
		// replace the control word "line" with "par"
		rtf = replaceRtfControl(rtf, "line", "par");
		// This runs last so the spacing controls have their final form before RTFEditorKit reads
		// them.
		return fixSlMult0(rtf);
	}
	
    private String replaceRtfControl(String input, String control, String newControl) {
        String escapes = "\\\\"; // $NON-NLS-1$
        // The match needs one non-backslash character, then an even number of backslash pairs,
        // then the backslash that starts the control. This separates a real control from an
        // escaped one. Groups 1 and 2 are put back unchanged.
        String regex = "([^\\\\])((\\\\\\\\)*?)\\\\"         + // $NON-NLS-1$
                       control;
        String replacement = "$1" + "$2" + "\\\\"         +     // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                             newControl;
        return input.replaceAll(regex, replacement);
    }
	
	// Remove every "\slmult0" and make the number in front of it negative.
	// ex. "\sl240\slmult0" is translated to "\sl-240"
	private String fixSlMult0(String rtf) {
		StringBuilder sb = new StringBuilder(rtf);
		String ctrlSlMult0 = "\\slmult0";	// $NON-NLS-1$

		int startIndex = -1;
		int endIndex = -1;
		int ctrlWordLen = ctrlSlMult0.length();
		int offset = 0;

		startIndex = -1;
		while(true) {
			startIndex = rtf.indexOf(ctrlSlMult0, startIndex + 1);

			if (-1 == startIndex)
				break;

			// The number is expected to end just before the "\slmult0" match, at startIndex - 1.
			// trace walks back over its digits.
			int trace = startIndex - 2;
			
			while (Character.isDigit(rtf.charAt(trace))) { --trace; }
			if (rtf.charAt(trace) != '-') {
				// Each inserted '-' shifts every later position in sb one place to the right, and
				// offset records that shift.
				sb.insert(trace + 1, '-');
				--offset;
			}

			// Worked example: in "\sl240\slmult0" the match is at 6. The '-' goes in at 3 and
			// offset becomes -1, so realIndex is 7. Deleting 7..15 leaves "\sl-240".
			int realIndex = startIndex - offset;
			sb.substring(realIndex - 10, realIndex + ctrlWordLen);
			sb.delete(realIndex, realIndex + ctrlWordLen);
			// The deleted control word shifts later positions left by its length.
			offset += ctrlWordLen;
		}

		return sb.toString();
	}
	
	private String replaceControlWord(String rtf, String ctrlWord, String replacement, String followStr, boolean checkForSpace) {
		StringBuilder sb = new StringBuilder(rtf);

		int startIndex = -1;
		int endIndex = -1;
		int rtfLen = rtf.length();
		int replCount = 0;
		int offset = 0;

		int ctrlWordLen = ctrlWord.length();
		int followStrLen = (null == followStr) ? 0 : followStr.length();
		int numExtraRepCharacters = replacement.length() - ctrlWord.length();

		startIndex = -1;
		while(true) {
			startIndex = rtf.indexOf(ctrlWord, startIndex + 1);

			if (-1 == startIndex)
				break;

			// Positions are found in the original rtf but edited in sb. Each earlier replacement
			// moved later text by numExtraRepCharacters, and each removed space moved it back by
			// one. For example, replacing "\cell" (5 chars) with "\\cell" (6 chars) puts the third
			// match 2 places further right in sb.
			int realIndex = startIndex + (replCount * numExtraRepCharacters) - offset;

			// Check if ctrlWord followed by followStr
			if ((followStr != null) && (rtfLen > startIndex + followStrLen)) {
				// A match that starts followStr is skipped before replCount is increased, so
				// skipped matches do not change the offset.
				if (rtf.substring(startIndex, startIndex + followStrLen).equals(followStr)) {
					continue;
				}
			}
			
			sb.replace(realIndex, realIndex + ctrlWordLen, replacement);

			// drop the space delimiter after the control word when it ends the text or precedes another delimiter
			if (checkForSpace && rtfLen > startIndex + ctrlWordLen && rtf.charAt(startIndex + ctrlWordLen) == ' ') {
				// The space is removed only when it is the last character or is followed by an RTF
				// delimiter. A space before ordinary text is kept.
				if (rtfLen <= startIndex + ctrlWordLen + 1 || RTF_DELIMITERS.indexOf(rtf.charAt(startIndex + ctrlWordLen + 1)) >= 0) {
					sb.delete(realIndex, realIndex + 1);
					offset++;
				}
			}

			replCount++;
		}

		return sb.toString();
	}

	/**
	 * Each control is removed from the run text after it takes effect, so only the converted
	 * newline or tab characters reach the definition.
	 */
	private String processControlWords(String text) {
		String s = text;

		// A '\ltrpar' sets the paragraph to left to right
		if (s.indexOf(RTF_LTR_PARAGRAPH) >= 0) {
			paragraphFormat.setReadingOrder(ReadingOrderType.leftToRightOrder);
			paragraph.setReadingOrder(ReadingOrderType.leftToRightOrder);
			s = replaceControlWord(s, RTF_LTR_PARAGRAPH, "", null, true);
		}

		// A '\rtlpar' sets the paragraph to right to left
		if (s.indexOf(RTF_RTL_PARAGRAPH) >= 0) {
			paragraphFormat.setReadingOrder(ReadingOrderType.rightToLeftOrder);
			paragraph.setReadingOrder(ReadingOrderType.rightToLeftOrder);
			s = replaceControlWord(s, RTF_RTL_PARAGRAPH, "", null, true);
		}

		if (s.indexOf(RTF_RTL_DOCUMENT) >= 0) {
			// This affects only paragraphs that addParagraph creates later; the current one keeps
			// its reading order.
			rightToLeft = true;
			// Get rid of the '\rtldoc' so it won't end up in the text
			s = replaceControlWord(s, RTF_RTL_DOCUMENT, "", null, true);
		}
		
		// table rows become new lines
		if (s.indexOf(RTF_ROW) >= 0) {
			s = replaceControlWord(s, RTF_ROW, "\n", null, true);
		}
		
		// table cells become tabs
		if (s.indexOf(RTF_CELL) >= 0) {
			s = replaceControlWord(s, RTF_CELL, "\t", null, true);
		}

		return s;
	}
	
	private AlignmentType toAlignment(javax.swing.text.TabStop stop) {
		switch (stop.getAlignment()) {
		case javax.swing.text.TabStop.ALIGN_DECIMAL:
			return AlignmentType.decimal;
		case javax.swing.text.TabStop.ALIGN_LEFT:
			return AlignmentType.left;
		case javax.swing.text.TabStop.ALIGN_RIGHT:
			return AlignmentType.right;
		case javax.swing.text.TabStop.ALIGN_CENTER:
			return AlignmentType.centred;
		}
		// TabStop.ALIGN_BAR and any other unlisted alignment give null. The caller filters out bar
		// stops before calling this.
		return null;
	}
	
	private void addParagraph(AttributeSet set) {
		float l = StyleConstants.getLeftIndent(set);
		float r = StyleConstants.getRightIndent(set);
		float first = StyleConstants.getFirstLineIndent(set);
		ReadingOrderType readingOrder = rightToLeft ? ReadingOrderType.rightToLeftOrder : ReadingOrderType.leftToRightOrder;
		// tab stops are stored as an array under the "tabs" key
		javax.swing.text.TabStop[] tabStops = (javax.swing.text.TabStop[]) set.getAttribute("tabs");
		// The constructor gets indents in points, and setIndents then replaces them with twips.
		// For example, a 36pt left indent becomes 720.
		paragraphFormat = 
			new ParagraphFormat(AlignmentType.fromStyleConstants(set), LineSpacingType.multiple, LINE_SPACING_SCALE,
					(int) first, (int) l, (int) r, readingOrder);
		paragraphFormat.setIndents(
				TWIPS_PER_POINT * (int) first, 		// scale first line indent to twips (20 twips equal 1 point)
				TWIPS_PER_POINT * (int) l,			// scale left indent to twips (20 twips equal 1 point)
				TWIPS_PER_POINT * (int) r);			// scale right indent to twips (20 twips equal 1 point)
 		
		// A new paragraph is created for every RTF paragraph element. The current font carries
		// over because it is not reset here.
		paragraph = new Paragraph(context);
		
		if (null != tabStops) {
			for (javax.swing.text.TabStop stop : tabStops) {
				if (stop.getAlignment() != javax.swing.text.TabStop.ALIGN_BAR) {
					// Tab positions are in points and become twips here: 72pt gives 1440.
					paragraph.addTabStop(
						toAlignment(stop),
						(int)(TWIPS_PER_POINT * stop.getPosition()));
				}
			}
		}

		paragraph.applyFormat(paragraphFormat);
		
		definition.appendParagraph(paragraph);
	}
	
	private void addContent(AttributeSet set, Element elem) throws BadLocationException {
		// The end offset is exclusive, so the length is end minus start.
		String text = document.getText(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset());

		// check if this text is invisible
		if ((Boolean) set.getAttribute(VISIBLE_KEY) == Boolean.TRUE) {
			addVisibleRun (text, set);
		} else {
			addRun (text, set);
		}
	}
	
	private void addRun(String text, AttributeSet set) {
		String s = text;
		
		// copy the current font
		font = new FontColourProperties(font);
		
		// apply styles from the AttributeSet
		font.setColour(StyleConstants.getForeground(set));
		font.setFontStyle(applyBold(StyleConstants.isBold(set) ? "bold" : "normal", font.getFontStyle()));
		font.setFontStyle(applyItalic(StyleConstants.isItalic(set) ? "italic" : "normal", font.getFontStyle()));
		font.setFontStrikeOut(Boolean.TRUE.equals(set.getAttribute(STRIKE_KEY)));
		font.setFontUnderline(StyleConstants.isUnderline(set));
		font.setFontName(StyleConstants.getFontFamily(set));
		// Point sizes become twips: 12pt gives 240.
		font.setFontSize(TWIPS_PER_POINT * StyleConstants.getFontSize(set));
		s = processControlWords(s);

	    // fixSlMult0 made exact spacing negative ("\sl-240"). Positive values are multiples in
	    // twelfths, so 12 means single spacing and 24 means double. Zero leaves the paragraph
	    // spacing as it is.
	    int ls = (int) StyleConstants.getLineSpacing(set);
	    // negative values give exact spacing, positive values a multiple
	    if (ls < 0) {
	    	paragraph.setLineSpacing(LineSpacingType.exact, -ls * TWIPS_PER_POINT);
		} else if (ls > 0) {
		    paragraph.setLineSpacing(LineSpacingType.multiple, Paragraph.doubleToFixed(ls/12.0d));
		}
	    
		definition.appendText(s, font, maxWidth, true);
	}
	
	private void addVisibleRun (String text, AttributeSet set) {
		addRun (text, set);
	}
	
	/**
	 * This is a depth-first walk. A paragraph element is added before its content children, so
	 * each run goes into the paragraph that was created last.
	 */
	private void walkElements(Element elem) throws BadLocationException {
		AttributeSet set = elem.getAttributes();
		
		if (elem.getName().equals("paragraph")) {
	    	addParagraph(set);
	    } else if (elem.getName().equals("content")) {
	    	addContent(set, elem);
	    }
		
		for (int i=0; i < elem.getElementCount(); ++i) {
	    	walkElements(elem.getElement(i));
	    }
	}
	
	private boolean breaksFlow(HTML.Tag tag) {
		boolean breaks = false;
		
		// table cells do not break the flow, table rows do
		if (HTML.Tag.TD == tag) {
			breaks = false;
		} else if (HTML.Tag.TR == tag) {
			breaks = true;
		} else {
			breaks = tag.breaksFlow();
		}
		return breaks;
	}
	
	private boolean isFontTag(HTML.Tag tag) {
		// font tags include h1, h2, h3, h4, h5, h6, font, basefont, tt, i, b, big, small, s, strike and u
		return (tag == HTML.Tag.FONT ||
				tag == HTML.Tag.BASEFONT ||
				tag == HTML.Tag.TT ||
				tag == HTML.Tag.I ||
				tag == HTML.Tag.B ||
				tag == HTML.Tag.BIG ||
				tag == HTML.Tag.SMALL ||
				tag == HTML.Tag.STRIKE ||
				tag == HTML.Tag.S ||
				tag == HTML.Tag.U ||
				tag == HTML.Tag.H1 ||
				tag == HTML.Tag.H2 ||
				tag == HTML.Tag.H3 ||
				tag == HTML.Tag.H4 ||
				tag == HTML.Tag.H5 ||
				tag == HTML.Tag.H6);
	}
	
	/**
	 * Scales the font size as specified in the HTML font tag
	 */
	private int scaleFontSize(int size, int scale) {
		switch (size) {
		// ordinal size scales from x-small to xx-large
		case 1: return (5 * scale + 4) / 8;
		case 2: return (5 * scale + 3) / 6;
		case 3: return scale;
		case 4: return (9 * scale + 4) / 8;
		case 5: return (3 * scale + 1) / 2;
		case 6: return 2 * scale;
		case 7: return 3 * scale;
		default: return scale;
		}
	}
	
	private void applyHtmlTag(HTML.Tag tag, MutableAttributeSet set) {
	    // HTML font sizes are given as 1 through to 7, with 3 as the normal size
		
		MutableAttributeSet attrib = set;
		// size is in twips, so each relative step of "+n" or "-n" below moves it by n points. For
		// example, 240 with "+2" gives 280.
		int size = font.getFontSize();
		int relSize = 3;
		
		if (tag == HTML.Tag.FONT || tag == HTML.Tag.BASEFONT) {
	        // the colour and face attributes of font tags get built as a font style
		    String fontStyle = "";	// $NON-NLS-1$
			
			// colour string is <color name> or "#" <rgb value>
		    Object attrValue = attrib.getAttribute(HTML.Attribute.COLOR);
			if (attrValue != null ) {
	            fontStyle = HTML.Attribute.COLOR + ":" + attrValue;
	        }
			
		    // family string is <family name> or <generic font name>
		    attrValue = attrib.getAttribute(HTML.Attribute.FACE);
			if (attrValue != null) {
			    fontStyle = fontStyle + (fontStyle.length() > 0 ? ";" : fontStyle); 	// $NON-NLS-1$
	            fontStyle = fontStyle + StyleConstants.Family + ":" + attrValue;		// $NON-NLS-1$
	        }
			
			// font size from 1 to 7 or "+" or "-" number like "+1" or "-2"
			attrValue = attrib.getAttribute(HTML.Attribute.SIZE);
			if (attrValue != null) {
				String sizeStr = attrValue.toString();
	            // sizeStr is "+" or "-"
	            if (sizeStr.charAt(0) == '+') {
	                // A value that is not a number throws NumberFormatException out of this
	                // method.
	                int i = Integer.valueOf(sizeStr.substring(1)).intValue();
	                size = size + TWIPS_PER_POINT * i;
	                font.setFontSize(size);
	            } else if (sizeStr.charAt(0) == '-') {
	            	int i = Integer.valueOf(sizeStr.substring(1)).intValue();
	            	size = size - TWIPS_PER_POINT * i;
	                font.setFontSize(size);
	            } else {
	                relSize = Integer.valueOf(attrValue.toString()).intValue();
	            }
	        }
			
			// construct a style for the new attribute
	        if (fontStyle.length() > 0) {
	            // The colour and face values are repackaged as a STYLE attribute. The
	            // applyStyleAttribute call at the end of this method then parses them like CSS,
	            // and that replaces any STYLE the tag itself carried.
	            attrib = new SimpleAttributeSet();
	            attrib.addAttribute(HTML.Attribute.STYLE, fontStyle);
	        }
	    }

	    // i, b, big, small, strike, u, tt
		if (tag == HTML.Tag.I) {
			font.setFontStyle(applyItalic("italic", font.getFontStyle()));
		} else if (tag == HTML.Tag.B) {
			font.setFontStyle(applyBold("bold", font.getFontStyle()));
		} else if (tag == HTML.Tag.BIG) {
			font.setFontSize(font.getFontSize() + 2 * TWIPS_PER_POINT);
	    } else if (tag == HTML.Tag.SMALL) {
	        int def = font.getFontSize();
	        // The font never goes below 7pt (140 twips). If it is 7pt or smaller, SMALL leaves it
	        // unchanged.
	        if (def > 7 * TWIPS_PER_POINT) {
	            font.setFontSize(def - 2 * TWIPS_PER_POINT);
	        }
		} else if (tag == HTML.Tag.STRIKE || tag == HTML.Tag.S) {
			font.setFontStrikeOut(true);
		} else if (tag == HTML.Tag.U) {
			font.setFontUnderline(true);
		} else if (tag == HTML.Tag.TT) {
	        // teletype text keeps the current font
	    }
		// H1 through to H6 are sized 6, 5, 4, 3, 2, 1
	    else if (tag == HTML.Tag.H1) {
	    	// H4 keeps relSize 3, so it changes neither size nor weight here.
	    	relSize = 6;
	    } else if (tag == HTML.Tag.H2) {
	    	relSize = 5;
	    } else if (tag == HTML.Tag.H3) {
	    	relSize = 4;
	    } else if (tag == HTML.Tag.H5) {
	    	relSize = 2;
	    } else if (tag == HTML.Tag.H6) {
	    	relSize = 1;
	    }
	    
		// a size other than the normal one is scaled and set in bold
		if (relSize != 3) {
	        // recalculate the font size, and set bold
	        int newSize = scaleFontSize(relSize, size);
	        font.setFontSize(newSize);
	        font.setFontStyle(Font.BOLD);
	    }
	    
		applyStyleAttribute(tag, attrib);
	}
	
	private CssDeclaration parseCssDeclaration(String str) {
		String s = str;
		
		// terminates on a ";" or the string end
		int end = s.indexOf(';');
		if (end == -1) {
			s = str;
			// With no ';' the end is set past the string length, which tells applyCssStyle that
			// this was the last declaration.
			end = s.length() + 1;
		} else {
			s = s.substring(0, end);
		}
		
		// property and value are separated by ":"
		int set = s.indexOf(':');
		if (set == -1) {
			return null;
		}
		
		CssDeclaration decl = new CssDeclaration();
		// Property and value are not trimmed. A name with a space before or after it will not
		// match any property that applyCssStyle checks.
		decl.property = s.substring(0, set);
		decl.value = s.substring(set + 1);
		decl.end = end;
		return decl;
	}
	
	/**
	 * Extracts the css font family property value. Ignores any trailing font families.
	 */
	private String parseFontFamily(String str) {
		String s = str;
		
		// terminates on end of string or ","
		int end = s.indexOf(',');
		if (end != -1) {
			s = s.substring(0, end);
		} 
		
		// A name in double quotes has its first and last characters removed. For example,
		// "\"Arial\", serif" gives Arial.
		if (s.charAt(0) == '"') {
			s = s.substring(1, s.length() - 1);
		}
		
		return s;
	}
	
	private int parseFontSize(String value, int oldSize) {
		// supports lengths given by a number followed by a length unit, or a percentage
		// relative lengths are em, ex and pixel units
		// absolute lengths are inches, centimeters, millimeters, points and picas
		int s = oldSize;
		int len = 0;
    	
		try {
    		// The units are tested in this order, and each needs at least one character before the
    		// unit. Examples with an old size of 240 twips: 1.5em gives 360, 2cm gives 1134, 12pt
    		// gives 240, 1pc gives 240 and 150% gives 360.
    		if ((len = value.indexOf("em")) > 0) {
    			// em is the calculated size of font in current font
    			s = (int)(Double.valueOf(value.substring(0,len)) * oldSize);
    		} else if ((len = value.indexOf("ex")) > 0) {
    			// ex is the height of lower case letters
    			// use the height of the character x
	            char chars[] = { 'x' };
    			Font theFont = font.getFont().getFont();
	    		FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
	    		LineMetrics metrics = theFont.getLineMetrics(chars, 0, chars.length, fontRenderContext);
    			// The line height of 'x' in the current font is used as the ex height. It is
    			// treated as pixels and converted to twips.
    			float xHeight = metrics.getHeight();
    			// value * height then calculate size of font in twips
    			s = (int)(Double.valueOf(value.substring(0,len)) * xHeight);
    			s = CrystalGraphicsUtil.PixelsToTwipsInt(s);
    		} else if ((len = value.indexOf("px")) > 0) {
    			// pixel is relative to viewing device
    			s = CrystalGraphicsUtil.PixelsToTwipsInt(Double.valueOf(value.substring(0,len)).intValue());
    		} else if ((len = value.indexOf("in")) > 0) {
    			// inch
    			s = (int)(Double.valueOf(value.substring(0,len)) * 1440.0);
    		} else if ((len = value.indexOf("cm")) > 0) {
    			// centimeter
    			s = (int)(Double.valueOf(value.substring(0,len)) * 567.0);
    		} else if ((len = value.indexOf("mm")) > 0) {
    			// millimeter
    			s = (int)(Double.valueOf(value.substring(0,len)) * 567.0 / 10.0);
    		} else if ((len = value.indexOf("pt")) > 0) {
    			// point (1/72 inches)
    			s = (int)(Double.valueOf(value.substring(0,len)) * 20d);
    		} else if ((len = value.indexOf("pc")) > 0) {
    			// twelve points	1 pc == 12 pt
    			s = (int)(Double.valueOf(value.substring(0,len)) * 20d * 12);
    		} else if ((len = value.indexOf("%")) > 0) {
    			// If no known unit is found, the old size is returned unchanged.
    			s = (int)(Double.valueOf(value.substring(0,len)) * oldSize / 100.0);
    		}
    	} catch (NumberFormatException nfe) {
    		// if the number can't be parsed, keep current size
    	}
		
		return s;
	}
	
	private int applyItalic(String italic, int oldStyle) {
		int style = oldStyle;
		
		if (italic.equalsIgnoreCase("normal")) {
			style = style & ~Font.ITALIC;
		} else if (italic.equalsIgnoreCase("italic")) {
			style = style | Font.ITALIC;
		} else if (italic.equalsIgnoreCase("oblique")) {
			style = style | Font.ITALIC;
		}
		
		return style;
	}
	
	private int applyBold(String bold, int oldStyle) {
		int style = oldStyle;
		
		if (bold.equalsIgnoreCase("normal")) {
			style = style & ~Font.BOLD;
		} else if (bold.equalsIgnoreCase("lighter")) {
			style = style & ~Font.BOLD;
		} else if (bold.equalsIgnoreCase("bold")) {
			style = style | Font.BOLD;
		} else if (bold.equalsIgnoreCase("bolder")) {
			// treated as bold
			style = style | Font.BOLD;
		}
		
		return style;
	}
	
	/**
	 * Apply the style to the new font.
	 */
	private void applyCssStyle(String style, MutableAttributeSet set) {
		// Crystal Reports font styles used to replace the current font.
		String s = style;
		
		// The string is consumed one declaration at a time. For "color:red;font-size:12pt" the
		// first end is 9, so the next pass starts at index 10.
		while (s != null) {
			CssDeclaration decl = parseCssDeclaration(s);
			
			if (decl == null) {
				break;
			}
			
			if (decl.property.equalsIgnoreCase(StyleConstants.Family.toString()) ||
					decl.property.equalsIgnoreCase(CSS.Attribute.FONT_FAMILY.toString())) {
				String familyName = parseFontFamily(decl.value);
				if (familyName.length() > 0) {
					font.setFontName(familyName);
				}
			} else if (decl.property.equalsIgnoreCase(StyleConstants.Size.toString()) ||
					decl.property.equalsIgnoreCase(CSS.Attribute.FONT_SIZE.toString())) {
				int fontSize = parseFontSize(decl.value, font.getFontSize());
				font.setFontSize(fontSize);
	    	} else if (decl.property.equalsIgnoreCase(CSS.Attribute.FONT_STYLE.toString())) {
	    		// normal, italic or oblique
	    		font.setFontStyle(applyItalic(decl.value, font.getFontStyle()));
	    	} else if (decl.property.equalsIgnoreCase(CSS.Attribute.FONT_WEIGHT.toString())) {
	    		// normal, bold, bolder or lighter
	    		font.setFontStyle(applyBold(decl.value, font.getFontStyle()));
	    	} else if (decl.property.equalsIgnoreCase(CSS.Attribute.COLOR.toString())) {
	    		// Colour names and "#rrggbb" values are resolved with the Swing style sheet.
	    		StyleSheet sheet = new StyleSheet();
	    		Color colour = sheet.stringToColor(decl.value);
	    		font.setColour(colour);
	    	}
	    		    	
			if (decl.end > s.length()) {
				s = null;
			} else {
				s = s.substring(decl.end + 1);
			}
		}
	}
	
	/**
	 * Parses a CSS style attribute in the current tag
	 */
	private void applyStyleAttribute(HTML.Tag tag, MutableAttributeSet set) {
	    String attrValue = (String) set.getAttribute(HTML.Attribute.STYLE);
	    if (attrValue != null) {
	      applyCssStyle(attrValue, set);
	    }
	}
	
	/**
	 * Parses an ALIGN attribute in the current tag
	 */
	private void applyAlignAttribute(HTML.Tag tag, MutableAttributeSet set, int start) {
		// ALIGN attribute is read for block elements
		if (tag.isBlock() && null != set) {
	        String alignStr = (String) set.getAttribute(HTML.Attribute.ALIGN);
	        if (alignStr != null) {
	            if (alignStr.equalsIgnoreCase( "left" )) {
	            	paragraphFormat.setAlignment(AlignmentType.left);
	            } else if (alignStr.equalsIgnoreCase("center" )) {
	            	paragraphFormat.setAlignment(AlignmentType.centred);
	            } else if (alignStr.equalsIgnoreCase("right" )) {
	            	paragraphFormat.setAlignment(AlignmentType.right);
		        } else if (alignStr.equalsIgnoreCase( "justify" )) {
	            	paragraphFormat.setAlignment(AlignmentType.justified);
	            }
	        }
	    }
	}
	
	@SuppressWarnings("unused")
	private void pushFont(FontColourProperties fontProperties, String note) {
		fontStack.push(fontProperties);
	}
	
	@SuppressWarnings("unused")
	private FontColourProperties popFont(String note) {
		return fontStack.pop();
	}
	
	@SuppressWarnings("unused")
	private void pushFormat(ParagraphFormat format, String note) {
		formatStack.push(format);
	}
	
	@SuppressWarnings("unused")
	private ParagraphFormat popFormat(String note) {
		return formatStack.pop();
	}
	
	private class HtmlStyleCallback extends HTMLEditorKit.ParserCallback {
		
		boolean bodyOpen = false;
		
		public HtmlStyleCallback() {
			super();
		}
		
		/**
		 * Starts a new paragraph for tag elements that are paragraphs
		 */
		private void startParagraph(HTML.Tag tag, MutableAttributeSet set, int pos) {
	    	paragraph = new Paragraph(context);
	        // A CENTER tag is treated as a DIV with align="center", so it goes through the same
	        // alignment path as block tags.
	        if (tag == HTML.Tag.CENTER) {
	            SimpleAttributeSet center = new SimpleAttributeSet();
	            center.addAttribute( HTML.Attribute.ALIGN, "center" );

	            applyAlignAttribute(HTML.Tag.DIV, center, pos);
	        } else {
	            applyAlignAttribute(tag, set, pos);
	        }
	        paragraph.applyFormat(paragraphFormat);
        	definition.appendParagraph(paragraph);
	    }
		
		/**
		 * Ends a paragraph for tag elements that are paragraphs
		 */
		private void endParagraph(HTML.Tag tag, int pos) {
	    	// A block that closes while still empty gets a CRLF, so blank paragraphs still take up
	    	// a line.
	    	if (paragraph != null && paragraph.isEmpty()) {
	    		this.handleText(new char[] { '\r', '\n' }, pos);
	    	}
	
	    	// paragraph is set to null only for P and heading tags. After other flow-breaking
	    	// tags, text continues in the same paragraph.
	    	if (tag == HTML.Tag.P ||
	    		tag == HTML.Tag.H1 ||
	    		tag == HTML.Tag.H2 ||
	    		tag == HTML.Tag.H3 ||
	    		tag == HTML.Tag.H4 ||
	    		tag == HTML.Tag.H5 ||
	    		tag == HTML.Tag.H6 ||
	    		tag == HTML.Tag.H6) {
	    		paragraph = null;
	    	}
	    }
		
		public void handleTag(HTML.Tag tag, MutableAttributeSet set, int pos) {
			// Content before the BODY tag is ignored. Inside the body, each tag works on a copy of
			// the font and format, and the matching end tag restores the saved ones.
			if (bodyOpen) {
				pushFont(font, "current: " + tag.toString());
				font = new FontColourProperties(font);
				pushFormat(paragraphFormat, "current: " + tag.toString());
				paragraphFormat = new ParagraphFormat(paragraphFormat.getAlignment(), paragraphFormat.getLineSpacing(), paragraphFormat.getLineSpacingValue(), 
						paragraphFormat.getFirstLineIndent(), paragraphFormat.getLeftIndent(), paragraphFormat.getRightIndent(), paragraphFormat.getReadingOrder());
				
				if (breaksFlow(tag)) {
					// start a new paragraph unless the current one is still empty
					if (paragraph == null || !paragraph.isEmpty()) {
						startParagraph(tag, set, pos);
					}
				}

				if (isFontTag(tag)) {
					applyHtmlTag(tag, set);
				}
				
				applyStyleAttribute(tag, set);
			} else {
				if (tag == HTML.Tag.BODY) {
					// No paragraph may exist before the body opens, because text outside the body
					// never creates one.
					CrystalAssert.ASSERT(paragraph == null);
					bodyOpen = true;
				}
			}
		}
		
		@Override
		public void handleText(char[] data, int pos) {
			if (!bodyOpen) {
				return;
			}
		    
		    String str = new String(data);
		    boolean strip = paragraph == null ? true : false;
		    // Text with no open paragraph, such as text after a closed P, starts a new plain
		    // paragraph.
		    if (strip) {
		    	startParagraph(HTML.Tag.P, null, pos);
		    }
		    
		    definition.appendText(str, font, maxWidth, true);
		}
		
		@Override
		public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet set, int pos) {
	    	// br has no end tag, so handle it here
	    	if (tag == HTML.Tag.BR) {
	    		// A BR always ends the current paragraph. If that paragraph is empty, it first
	    		// gets a CRLF so the break shows as a blank line.
	    		if (paragraph == null) {
	    			startParagraph(HTML.Tag.P, set, pos);
	    		}
	    		if ( paragraph.isEmpty() ) {
	    			this.handleText(new char[] {'\r','\n'}, pos);
	    		}
	    		paragraph = null;
	    	} else {
	    		// The parser marks some end tags as simple tags with an ENDTAG attribute. These
	    		// are routed to handleEndTag so the font and format stacks stay balanced.
	    		if (set.getAttribute( HTML.Attribute.ENDTAG) != null) {
	    			handleEndTag(tag, pos);
	    		} else {
	    			handleStartTag(tag, set, pos);
	    		}
	    	}
	    }
		
		@Override
		public void handleStartTag(HTML.Tag tag, MutableAttributeSet set, int pos) {
			handleTag(tag, set, pos);
		}
		
		@Override
		public void handleEndTag(HTML.Tag tag, int pos) {
			if (bodyOpen) {
				if (tag == HTML.Tag.BODY) {
					bodyOpen = false;
				} else {
			    	if (breaksFlow(tag)) {
			    		endParagraph(tag, pos);
			    	}
	
			    	// table cell
			    	else if (tag == HTML.Tag.TD) {
			    		// A closing table cell adds a tab only after non-empty content. TR breaks
			    		// the flow and ends the row instead.
			    		if (paragraph != null && !paragraph.isEmpty()) {
			    			this.handleText(new char[] {'\t'}, pos);
			    		}
			    	}
			    	
			    	// restore the previous font and paragraph format
			    	font = popFont(tag.toString());
			    	paragraphFormat = popFormat(tag.toString());
				}
			}
		}
		
	}
}
