/*
 * Converts rich text in RTF or HTML into Paragraph objects and formatted text runs added to a
 * TextDefinition, measuring sizes, indents and tab positions in twips. detectTextInterpretation
 * picks the format from an RTF header prefix or an html tag anywhere in the string. The RTF path
 * first rewrites the source: it removes ignorable groups around tab-stop controls, escapes
 * reading-order and table control words, and rewrites exact line spacing. It then loads the source
 * with Swing's RTFEditorKit and walks the element tree, creating one paragraph per paragraph
 * element and appending one run per content element. The HTML path feeds Swing's parser into
 * HtmlCallback, where each start tag saves the current font and paragraph format on two stacks and
 * edits copies, each end tag restores them, block tags open paragraphs and text is appended with
 * the current font. Both paths share the mutable fields for the current paragraph, font and
 * format, which every append reads.
 */
package com.jalrolor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.ReadingOrderType;

import java.awt.Color;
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
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Per-parse state lives in the fields: the paragraph being filled, the current font and the
 * current format, all replaced as parsing advances. Only document and rightToLeft are reset, and
 * only by parseRtf.
 */
class HtmlTextParser
{
    private TextDefinition textDefinition;
    private ReportDefinition context;
    private Paragraph paragraph;
    /**
     * Holds saved FontColourProperties: openTag pushes one for each start tag inside the body, and
     * handleEndTag pops it for the matching end tag. It is a raw Stack, so popFont casts.
     */
    private Stack fontStack;
    /**
     * Holds saved ParagraphFormat objects, pushed and popped in step with fontStack.
     */
    private Stack formatStack;
    /**
     * Font and colour for the next appended run; changes go to a fresh copy made just before them
     * in applyTextRun or openTag, so objects saved on fontStack keep their values.
     */
    private FontColourProperties fontProperties = null;
    /**
     * Format given to each new paragraph; the RTF path rebuilds it per paragraph element, while
     * the HTML path copies it on each start tag and restores it on the end tag.
     */
    private ParagraphFormat paragraphFormat = null;
    /**
     * Swing document filled by the RTF kit; applyContentAttributes reads run text from it, so it
     * must be set before walkElements runs.
     */
    private DefaultStyledDocument document = null;
    /**
     * Represents 1.0 as a fixed-point multiple with 16 fractional bits; applyParagraphAttributes
     * passes the same value, 65536, as single line spacing.
     */
    private static final int SINGLE_SPACING_MULTIPLE = 0x10000;
    /**
     * Twips are the length unit throughout: point sizes, indents and tab positions from Swing are
     * multiplied by 20, so 12pt becomes 240.
     */
    private static final int TWIPS_PER_POINT = 20;
    /**
     * Attribute key that applyTextRun reads for strike-through, written there as a literal.
     */
    private static final String STRIKE_ATTRIBUTE = "strike";
    /**
     * Attribute key that applyContentAttributes checks for Boolean.TRUE to send a run through
     * applyMarkedText.
     */
    private static final String BOOLEAN_MARKER_ATTRIBUTE = "v";
    private boolean rightToLeft;
    /**
     * Prefix that detectTextInterpretation requires for RTF.
     */
    private static final String RTF_HEADER = "{\\rtf";
    private static final String HTML_TAG = "<html>";
    /**
     * Opening of an ignorable RTF destination group, looked for just before each tab-stop control
     * in stripIgnorableGroups.
     */
    private static final String RTF_IGNORABLE_GROUP = "{\\*";
    private static final String TAB_STOP_CONTROL = "\\ts";
    /**
     * Reading-order and table control words that stripIgnorableGroups escapes and applyRtfControls
     * later acts on.
     */
    private static final String LTR_PARAGRAPH_CONTROL = "\\ltrpar";
    private static final String RTL_PARAGRAPH_CONTROL = "\\rtlpar";
    private static final String RTL_DOCUMENT_CONTROL = "\\rtldoc";
    private static final String CELL_CONTROL = "\\cell";
    private static final String ROW_CONTROL = "\\row";
    /**
     * Characters after which replaceControlWord treats a preceding space as a delimiter to drop.
     */
    private static final String RTF_BREAK_CHARS = "{}\r\n\\";
    
    private HtmlTextParser()  {
    }
    
    /**
     * The font and format given here are the starting state for the first paragraph and run;
     * paragraph stays null until a parse starts one.
     */
    HtmlTextParser(final TextDefinition textDefinition, final FontColourProperties fontProperties, final ParagraphFormat paragraphFormat, final ReportDefinition context) {
        this.context = context;
        this.textDefinition = textDefinition;
        this.paragraph = null;
        this.fontStack = new Stack();
        this.fontProperties = fontProperties;
        this.formatStack = new Stack();
        this.paragraphFormat = paragraphFormat;
    }
    
    public static StringFieldProperties.TextInterpretationType detectTextInterpretation(final String s) {
        // The string must be longer than the five-character header, so the bare string {\rtf falls
        // through to the HTML and plain checks.
        if (s.length() > RTF_HEADER.length() && s.startsWith(RTF_HEADER)) {
            return StringFieldProperties.TextInterpretationType.rtf;
        }
        if (s.length() > HTML_TAG.length()) {
            // Scans every position case-insensitively for the six-character tag, so it may appear
            // anywhere. For x<HTML> (length 7), i runs from 0 to 1 and matches at 1. Strings of
            // six characters or fewer, including exactly <html>, stay uninterpreted.
            for (int i = 0, length = s.length() - HTML_TAG.length(); i <= length; ++i) {
                if (s.substring(i, i + HTML_TAG.length()).compareToIgnoreCase(HTML_TAG) == 0) {
                    return StringFieldProperties.TextInterpretationType.html;
                }
            }
        }
        return StringFieldProperties.TextInterpretationType.uninterpreted;
    }
    
    /**
     * The source is preprocessed, then loaded into a fresh Swing document through RTFEditorKit,
     * then walked. rightToLeft is cleared before the walk because \rtldoc text met during it sets
     * the flag for later paragraphs.
     */
    public void parseRtf(final String s) throws BadLocationException, IOException {
        final String stripped = this.stripIgnorableGroups(s);
        final StringReader reader = new StringReader(stripped);
        this.document = new DefaultStyledDocument();
        final RTFEditorKit kit = new RTFEditorKit();
        kit.read(reader, this.document, 0);
        this.rightToLeft = false;
        if (this.document.getLength() != 0) {
            this.walkElements(this.document.getDefaultRootElement());
            // drop the trailing empty paragraph the RTF kit appends
            if (this.paragraph.isEmpty() && this.textDefinition.getParagraphCount() > 1) {
                // The count check keeps at least one paragraph; this.paragraph here is the last
                // one made by applyParagraphAttributes.
                this.textDefinition.removeParagraph(this.paragraph);
            }
        }
        else {
            // When the kit produces no text, the preprocessed source is kept verbatim as one plain
            // run in a single paragraph with the current format.
            this.paragraph = new Paragraph(this.context);
            this.paragraph.applyFormat(this.paragraphFormat);
            this.textDefinition.addParagraph(this.paragraph);
            this.textDefinition.appendText(stripped, this.fontProperties, 0, true);
        }
    }
    
    /**
     * Parsing is synchronous: HtmlCallback receives the events and writes paragraphs into
     * textDefinition, ignoring everything outside the body. The third argument makes the parser
     * ignore any charset declaration in the markup.
     */
    public void parseHtml(final String s) throws IOException, BadLocationException {
        final ParserDelegator parserDelegator = new ParserDelegator();
        parserDelegator.parse(new BufferedReader(new StringReader(s)), new HtmlCallback(), true);
    }
    
    /**
     * Removes ignorable "{\*...}" groups that contain a "\ts" control word and escapes the
     * reading order and table control words so that they survive the RTF kit as plain text.
     */
    private String stripIgnorableGroups(String s) {
        // The loop searches s, which is reassigned to the edited text after each removal, so
        // positions refer to the current string and sb matches s at the top of each pass.
        final StringBuilder sb = new StringBuilder(s);
        int beginIndex = 0;
        int index = 0;
        // For each \ts found, the group opener may sit directly before it or with one or two
        // characters between; this is checked at 3, 4 and 5 characters back, and any other
        // occurrence is left alone.
        while ((index = s.indexOf("\\ts", beginIndex)) != -1) {
            beginIndex = index + 1;
            final String substring = s.substring(index - 3, index);
            final String substring2 = s.substring(index - 4, index - 1);
            final String substring3 = s.substring(index - 5, index - 2);
            int depth;
            if (substring.equals("{\\*")) {
                depth = 1;
                index -= 3;
            }
            else if (substring2.equals("{\\*")) {
                index -= 4;
                depth = 1;
            }
            else {
                if (!substring3.equals("{\\*")) {
                    continue;
                }
                depth = 1;
                index -= 5;
            }
            // find the closing brace of the group
            while (depth != 0) {
                // Matches braces from just after the control word: an earlier { deepens nesting,
                // otherwise the next } closes one level, until the opener's brace is closed. In
                // {\*\ts{a}b}{x} the \ts is at 3, so index becomes 0, beginIndex steps to 7, 9 and
                // 11, and delete(0, 11) leaves {x}.
                if (s.indexOf("{", beginIndex) < s.indexOf("}", beginIndex)) {
                    ++depth;
                    beginIndex = s.indexOf("{", beginIndex) + 1;
                }
                else {
                    --depth;
                    beginIndex = s.indexOf("}", beginIndex) + 1;
                }
            }
            sb.delete(index, beginIndex);
            s = sb.toString();
            // Sets beginIndex to index + 1, so the next search starts one past where the removed
            // group began.
            beginIndex -= beginIndex - index - 1;
        }
        // Doubling the backslash makes the RTF kit read an escaped backslash followed by plain
        // letters. The word therefore reaches the content text as \ltrpar and is handled by
        // applyRtfControls rather than consumed by the kit.
        String s2 = this.replaceControlWord(s, "\\ltrpar", "\\\\ltrpar", null, false);
        s2 = this.replaceControlWord(s2, "\\rtlpar", "\\\\rtlpar", null, false);
        s2 = this.replaceControlWord(s2, "\\rtldoc", "\\\\rtldoc", null, false);
        // \cellx also starts with \cell, so it is excluded and stays a control word for the kit.
        s2 = this.replaceControlWord(s2, "\\cell", "\\\\cell", "\\cellx", false);
        s2 = this.replaceControlWord(s2, "\\row", "\\\\row", null, false);
        // The line-spacing rewrite runs last, on the already escaped text.
        return this.removeLineSpacingMultiplier(s2);
    }
    
    /**
     * Makes the "\sl" value before each "\slmult0" negative and removes the "\slmult0".
     */
    private String removeLineSpacingMultiplier(final String s) {
        // For \sl240\slmult0, the scan starts at the 4, two characters before the match, and walks
        // back over digits to the l. It inserts - after the l and deletes \slmult0, giving
        // \sl-240; a value that is already negative gets no second sign. applyTextRun reads
        // negative spacing as exact spacing.
        final StringBuilder sb = new StringBuilder(s);
        final String s2 = "\\slmult0";
        int first = -1;
        int n = -1;
        final int length = s2.length();
        // n2 tracks how far positions in sb lag positions in s. Each inserted - moves later text
        // right by one and each deleted \slmult0 moves it left by its eight characters, so first -
        // n2 locates the match in sb.
        int n2 = 0;
        int n3 = -1;
        while ((first = s.indexOf(s2, first + 1)) >= 0) {
            int n4;
            for (n4 = first - 2; Character.isDigit(s.charAt(n4)); --n4) {}
            if (s.charAt(n4) != '-') {
                sb.insert(n4 + 1, '-');
                --n2;
            }
            final int n5 = first - n2;
            sb.substring(n5 - 10, n5 + length);
            sb.delete(n5, n5 + length);
            n2 += length;
        }
        return sb.toString();
    }
    
    /**
     * Replaces each occurrence of s2 by s3, skipping occurrences that start with s4; when b is set,
     * a delimiting space after the replaced word is removed as well.
     */
    private String replaceControlWord(final String s, final String s2, final String s3, final String s4, final boolean b) {
        // n6 maps an index in s to the same place in sb: each earlier replacement shifted later
        // text by n5, the length difference, and each dropped space shifted it back by one.
        // Replacing \cell with \\cell gives n5 = 1, so after one replacement a match at 20 in s is
        // edited at 21 in sb.
        final StringBuilder sb = new StringBuilder(s);
        int first = -1;
        int n = -1;
        final int length = s.length();
        int n2 = 0;
        int n3 = 0;
        final int length2 = s2.length();
        final int n4 = (s4 == null) ? 0 : s4.length();
        final int n5 = s3.length() - length2;
        // Each search restarts one past the previous match in the unedited s.
        while ((first = s.indexOf(s2, first + 1)) >= 0) {
            final int n6 = first + n2 * n5 - n3;
            // Occurrences starting with s4 are skipped before n2 is counted, so they do not
            // disturb the offset. The prefix test needs more than s4.length() characters from the
            // match to the end of s.
            if (s4 != null && s.length() > n4 + first && s.substring(first, first + n4).equals(s4)) {
                continue;
            }
            sb.replace(n6, n6 + length2, s3);
            // The space is dropped only when it is the last character or is followed by a brace,
            // CR, LF or backslash. With s3 empty, "\rtlpar }" becomes "}", while in "\rtlpar x"
            // the space stays.
            if (b && length > first + length2 && s.charAt(first + length2) == ' ' && (length <= first + length2 + 1 || "{}\r\n\\".indexOf(s.charAt(first + length2 + 1)) >= 0)) {
                sb.delete(n6, n6 + 1);
                ++n3;
            }
            ++n2;
        }
        return sb.toString();
    }
    
    /**
     * Applies the control words escaped by stripIgnorableGroups that reach the text as literals.
     */
    private String applyRtfControls(final String s) {
        // Runs on each text run's string from the RTF document and needs this.paragraph set, which
        // walkElements provides by visiting each paragraph element before its content.
        String text = s;
        if (text.indexOf("\\ltrpar") >= 0) {
            // Reading order goes to both the current format and the paragraph already being
            // filled, since the marker arrives inside that paragraph's text.
            this.paragraphFormat.setReadingOrder(ReadingOrderType.leftToRightOrder);
            this.paragraph.setReadingOrder(ReadingOrderType.leftToRightOrder);
            text = this.replaceControlWord(text, "\\ltrpar", "", null, true);
        }
        if (text.indexOf("\\rtlpar") >= 0) {
            this.paragraphFormat.setReadingOrder(ReadingOrderType.rightToLeftOrder);
            this.paragraph.setReadingOrder(ReadingOrderType.rightToLeftOrder);
            text = this.replaceControlWord(text, "\\rtlpar", "", null, true);
        }
        if (text.indexOf("\\rtldoc") >= 0) {
            // Document direction affects only paragraphs that applyParagraphAttributes creates
            // after this point.
            this.rightToLeft = true;
            text = this.replaceControlWord(text, "\\rtldoc", "", null, true);
        }
        if (text.indexOf("\\row") >= 0) {
            // Table rows become line breaks and cells become tabs, so a table reads as
            // tab-separated lines.
            text = this.replaceControlWord(text, "\\row", "\n", null, true);
        }
        if (text.indexOf("\\cell") >= 0) {
            text = this.replaceControlWord(text, "\\cell", "\t", null, true);
        }
        return text;
    }
    
    /**
     * Maps Swing TabStop alignment codes as 0 left, 1 right, 2 centre and 4 decimal; any other
     * code gives null.
     */
    private AlignmentType toAlignmentType(final javax.swing.text.TabStop tabStop) {
        AlignmentType alignment = null;
        switch (tabStop.getAlignment()) {
            case 0: {
                alignment = AlignmentType.left;
                break;
            }
            case 1: {
                alignment = AlignmentType.right;
                break;
            }
            case 2: {
                alignment = AlignmentType.centred;
                break;
            }
            case 4: {
                alignment = AlignmentType.decimal;
                break;
            }
        }
        return alignment;
    }
    
    /**
     * Called for every paragraph element, including the empty trailing one that parseRtf may
     * remove. Each call creates and registers a new Paragraph that later runs append into.
     */
    private void applyParagraphAttributes(final AttributeSet attributeSet) {
        final float leftIndent = StyleConstants.getLeftIndent(attributeSet);
        final float rightIndent = StyleConstants.getRightIndent(attributeSet);
        final float firstLineIndent = StyleConstants.getFirstLineIndent(attributeSet);
        final ReadingOrderType readingOrder = this.rightToLeft ? ReadingOrderType.rightToLeftOrder : ReadingOrderType.leftToRightOrder;
        // Tab stops are read from the "tabs" attribute as a TabStop array, which may be absent.
        final javax.swing.text.TabStop[] array = (javax.swing.text.TabStop[])attributeSet.getAttribute("tabs");
        // Swing gives indents in points as floats; they are truncated to whole points, and
        // setIndents at once replaces the constructor's values with twips. A 36.7pt left indent
        // therefore becomes 720 twips. Spacing starts as single and may be changed per run in
        // applyTextRun.
        this.paragraphFormat = new ParagraphFormat(AlignmentType.fromAttributeSet(attributeSet), LineSpacingType.multiple, 65536, (int)firstLineIndent, (int)leftIndent, (int)rightIndent, readingOrder);
        this.paragraphFormat.setIndents(20 * (int)firstLineIndent, 20 * (int)leftIndent, 20 * (int)rightIndent);
        this.paragraph = new Paragraph(this.context);
        if (null != array) {
            for (int i = 0; i < array.length; ++i) {
                // bar tabs are not supported
                if (array[i].getAlignment() != 5) {
                    // Positions are in points and are scaled before truncation, so 72.5pt gives
                    // 1450 twips.
                    this.paragraph.addTabStop(this.toAlignmentType(array[i]), (int)(20.0f * array[i].getPosition()));
                }
            }
        }
        this.paragraph.applyFormat(this.paragraphFormat);
        this.textDefinition.addParagraph(this.paragraph);
    }
    
    private void applyContentAttributes(final AttributeSet attributeSet, final Element element) throws BadLocationException {
        // The run text is the element's span of the document, from its start to its end offset.
        final String text = this.document.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
        // Boolean.TRUE under "v" sends the run to applyMarkedText, which treats it the same way as
        // applyTextRun.
        if ((Boolean)attributeSet.getAttribute("v") == Boolean.TRUE) {
            this.applyMarkedText(text, attributeSet);
        }
        else {
            this.applyTextRun(text, attributeSet);
        }
    }
    
    private void applyTextRun(final String s, final AttributeSet set) {
        // A fresh copy per run leaves the objects passed to earlier appendText calls unchanged.
        // Every attribute below is set from this run, so bold, italic and the rest do not carry
        // over from the previous run.
        this.fontProperties = new FontColourProperties(this.fontProperties);
        this.fontProperties.setColour(StyleConstants.getForeground(set));
        this.fontProperties.setFontStyle(this.applyFontWeight(StyleConstants.isBold(set) ? "bold" : "normal", this.fontProperties.getFontStyle()));
        this.fontProperties.setFontStyle(this.applyFontStyle(StyleConstants.isItalic(set) ? "italic" : "normal", this.fontProperties.getFontStyle()));
        this.fontProperties.setFontStrikeOut(Boolean.TRUE.equals(set.getAttribute("strike")));
        this.fontProperties.setFontUnderline(StyleConstants.isUnderline(set));
        this.fontProperties.setFontName(StyleConstants.getFontFamily(set));
        // Converts point size to twips: 12 becomes 240.
        this.fontProperties.setFontSize(20 * StyleConstants.getFontSize(set));
        // Control-word literals become formatting, newlines or tabs before the text is appended.
        final String rtfControls = this.applyRtfControls(s);
        // The cast truncates, and zero leaves the paragraph's spacing as it is. Spacing is set on
        // the paragraph, so the last run with a non-zero value decides it. For -14 the result is
        // exact spacing of 280 twips; for 18 it is a multiple of 1.5.
        final int lineSpacing = (int)StyleConstants.getLineSpacing(set);
        // negative values are exact spacing in points, positive ones multiples of 12
        if (lineSpacing < 0) {
            this.paragraph.setLineSpacing(LineSpacingType.exact, -lineSpacing * 20);
        }
        else if (lineSpacing > 0) {
            this.paragraph.setLineSpacing(LineSpacingType.multiple, Paragraph.toFixedPoint(lineSpacing / 12.0));
        }
        this.textDefinition.appendText(rtfControls, this.fontProperties, 0, true);
    }
    
    private void applyMarkedText(final String s, final AttributeSet set) {
        this.applyTextRun(s, set);
    }
    
    /**
     * Preorder walk: a paragraph element is handled before its children, so each content element
     * appends into the paragraph just created. Elements with other names, such as the root, only
     * pass the walk on to their children.
     */
    private void walkElements(final Element element) throws BadLocationException {
        final AttributeSet attributes = element.getAttributes();
        if (element.getName().equals("paragraph")) {
            this.applyParagraphAttributes(attributes);
        }
        else if (element.getName().equals("content")) {
            this.applyContentAttributes(attributes, element);
        }
        for (int i = 0; i < element.getElementCount(); ++i) {
            this.walkElements(element.getElement(i));
        }
    }
    
    /**
     * TD is not a block, so the cells of one row share a paragraph; TR always is, so each row
     * starts one. Other tags follow Swing's breaksFlow.
     */
    private boolean isBlockTag(final HTML.Tag tag) {
        if (HTML.Tag.TD == tag) {
            return false;
        }
        if (HTML.Tag.TR == tag) {
            return true;
        }
        return tag.breaksFlow();
    }
    
    /**
     * Headings are listed for their size change; they also break flow, so they start a paragraph
     * as well.
     */
    private boolean isInlineFormatTag(final HTML.Tag tag) {
        return tag == HTML.Tag.FONT || tag == HTML.Tag.BASEFONT || tag == HTML.Tag.TT || tag == HTML.Tag.I || tag == HTML.Tag.B || tag == HTML.Tag.BIG || tag == HTML.Tag.SMALL || tag == HTML.Tag.STRIKE || tag == HTML.Tag.S || tag == HTML.Tag.U || tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3 || tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6;
    }
    
    /**
     * Scales a font size for an HTML font size of 1 to 7, where 3 is the unscaled size.
     */
    private int scaleFontSize(final int n, final int n2) {
        // Sizes 1 to 7 use the factors 5/8, 5/6, 1, 9/8, 3/2, 2 and 3, with the added constants
        // rounding to nearest. For 240 twips, size 1 gives 150 and size 5 gives 360. Any value
        // outside 1 to 7 returns the size unchanged.
        switch (n) {
            case 1: {
                return (5 * n2 + 4) / 8;
            }
            case 2: {
                return (5 * n2 + 3) / 6;
            }
            case 4: {
                return (9 * n2 + 4) / 8;
            }
            case 5: {
                return (3 * n2 + 1) / 2;
            }
            case 6: {
                return 2 * n2;
            }
            case 7: {
                return 3 * n2;
            }
            default: {
                return n2;
            }
        }
    }
    
    /**
     * fontSize is read before any change, and an intValue of 3 means no scaling. Each branch edits
     * this.fontProperties, the copy openTag has just made, so the changes end when the tag closes.
     */
    private void applyFontTag(final HTML.Tag tag, MutableAttributeSet set) {
        final int fontSize = this.fontProperties.getFontSize();
        int intValue = 3;
        boolean b = true;
        if (tag == HTML.Tag.FONT || tag == HTML.Tag.BASEFONT) {
            // turn the font attributes into an inline style
            String str = "";
            // COLOR and FACE are gathered into a style string such as color:red;family:Arial,
            // which applyStyleAttribute below parses through applyInlineCss. FACE is keyed by
            // Swing's family constant, which applyInlineCss accepts.
            final Object attribute = set.getAttribute(HTML.Attribute.COLOR);
            if (attribute != null) {
                str = HTML.Attribute.COLOR + ":" + attribute;
            }
            final Object attribute2 = set.getAttribute(HTML.Attribute.FACE);
            if (attribute2 != null) {
                str = str + ((str.length() > 0) ? ";" : str) + StyleConstants.FontConstants.Family + ":" + attribute2;
            }
            final Object attribute3 = set.getAttribute(HTML.Attribute.SIZE);
            if (attribute3 != null) {
                final String string = attribute3.toString();
                // A signed SIZE is applied at once as a point offset, so +2 on 240 twips gives
                // 280; an unsigned value such as 5 is kept for scaling below. A value that is not
                // a number throws NumberFormatException here.
                if (string.charAt(0) == '+') {
                    this.fontProperties.setFontSize(fontSize + 20 * Integer.valueOf(string.substring(1)));
                    b = true;
                }
                else if (string.charAt(0) == '-') {
                    this.fontProperties.setFontSize(fontSize - 20 * Integer.valueOf(string.substring(1)));
                    b = true;
                }
                else {
                    intValue = Integer.valueOf(attribute3.toString());
                }
            }
            if (str.length() > 0) {
                final SimpleAttributeSet set2 = new SimpleAttributeSet();
                set2.addAttribute(HTML.Attribute.STYLE, str);
                // When a style string was built, it replaces the tag's attribute set for the call
                // at the end of this method.
                set = set2;
            }
        }
        if (tag == HTML.Tag.I) {
            b = true;
            this.fontProperties.setFontStyle(this.applyFontStyle("italic", this.fontProperties.getFontStyle()));
        }
        else if (tag == HTML.Tag.B) {
            b = true;
            this.fontProperties.setFontStyle(this.applyFontWeight("bold", this.fontProperties.getFontStyle()));
        }
        else if (tag == HTML.Tag.BIG) {
            b = true;
            // BIG adds 2 points. SMALL subtracts 2 points only above 7 points, so 150 twips
            // becomes 110 but 140 is left alone.
            this.fontProperties.setFontSize(this.fontProperties.getFontSize() + 40);
        }
        else if (tag == HTML.Tag.SMALL) {
            b = true;
            final int fontSize2 = this.fontProperties.getFontSize();
            if (fontSize2 > 140) {
                this.fontProperties.setFontSize(fontSize2 - 40);
            }
        }
        else if (tag == HTML.Tag.STRIKE || tag == HTML.Tag.S) {
            b = true;
            this.fontProperties.setFontStrikeOut(true);
        }
        else if (tag == HTML.Tag.U) {
            b = true;
            this.fontProperties.setFontUnderline(true);
        }
        else if (tag == HTML.Tag.TT) {
            // TT changes nothing, and H4 matches no branch, so both keep intValue 3 and the
            // current size.
            b = true;
        }
        else if (tag == HTML.Tag.H1) {
            intValue = 6;
            b = true;
        }
        else if (tag == HTML.Tag.H2) {
            intValue = 5;
            b = true;
        }
        else if (tag == HTML.Tag.H3) {
            intValue = 4;
            b = true;
        }
        else if (tag == HTML.Tag.H5) {
            intValue = 2;
            b = true;
        }
        else if (tag == HTML.Tag.H6) {
            intValue = 1;
            b = true;
        }
        if (b) {
            // Scaling starts from the size read on entry, so it overrides a signed SIZE change
            // made above. The style becomes 1, the bold bit alone, which also clears italic.
            if (intValue != 3) {
                final int scaleFontSize = this.scaleFontSize(intValue, fontSize);
                this.fontProperties.setFontSize(scaleFontSize);
                this.fontProperties.setFontStyle(1);
            }
        }
        // Style attributes are applied after the tag's own effect, so they win where both set the
        // same property.
        this.applyStyleAttribute(tag, set);
    }
    
    /**
     * Parses the first "property:value" declaration of an inline style.
     */
    private StyleDeclaration parseCssDeclaration(final String s) {
        // 59 is ';' and 58 is ':'. end is the semicolon's index, or length + 1 when there is none,
        // which applyInlineCss reads as the last declaration; for color:red;size:12pt the result
        // is color, red and end 9. No trimming is done, so "color: red" gives the value " red",
        // and a declaration without ':' returns null.
        int index = s.indexOf(59);
        String substring;
        if (index == -1) {
            substring = s;
            index = s.length() + 1;
        }
        else {
            substring = s.substring(0, index);
        }
        final int index2 = substring.indexOf(58);
        if (index2 == -1) {
            return null;
        }
        final StyleDeclaration declaration = new StyleDeclaration();
        declaration.property = substring.substring(0, index2);
        declaration.value = substring.substring(index2 + 1);
        declaration.end = index;
        return declaration;
    }
    
    /**
     * 44 is ','. Only the first family of a list is kept, and surrounding double quotes are
     * stripped by dropping the first and last characters, so "Times New Roman", serif gives Times
     * New Roman. Single quotes are left in place.
     */
    private String parseCssFontFamily(final String s) {
        String substring = s;
        final int index = substring.indexOf(44);
        if (index != -1) {
            substring = substring.substring(0, index);
        }
        if (substring.length() > 1 && substring.charAt(0) == '\"') {
            substring = substring.substring(1, substring.length() - 1);
        }
        return substring;
    }
    
    /**
     * Converts a CSS length to twips; n is the current size, used for relative units and
     * returned when the value cannot be parsed.
     */
    private int parseCssLength(final String s, int n) {
        // Units are tried in the order shown, and each needs at least one character before it.
        // With n = 240, 1.5em gives 360, 12pt gives 240, 1in gives 1440, 2cm gives 1134, 10mm
        // gives 567, 1pc gives 240 and 50% gives 120. A bare number or an unknown unit returns n
        // unchanged.
        try {
            int n2;
            if ((n2 = s.indexOf("em")) > 0) {
                n = (int)(Double.valueOf(s.substring(0, n2)) * n);
            }
            else if ((n2 = s.indexOf("ex")) > 0) {
                // ex uses the height of the current font's line metrics for x under an identity
                // transform, converted from pixels to twips; px values are truncated to whole
                // pixels before conversion.
                final char[] glyphVector = { 'x' };
                final FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
                final LineMetrics lineMetrics = this.fontProperties.getFont().getFont().getLineMetrics(glyphVector, 0, 1, fontRenderContext);
                n = (int)(Double.valueOf(s.substring(0, n2)) * lineMetrics.getHeight());
                n = CrystalGraphicsUtil.PixelsToTwipsInt(n);
            }
            else if ((n2 = s.indexOf("px")) > 0) {
                n = CrystalGraphicsUtil.PixelsToTwipsInt(Double.valueOf(s.substring(0, n2)).intValue());
            }
            else if ((n2 = s.indexOf("in")) > 0) {
                n = (int)(Double.valueOf(s.substring(0, n2)) * 1440.0);
            }
            else if ((n2 = s.indexOf("cm")) > 0) {
                n = (int)(Double.valueOf(s.substring(0, n2)) * 567.0);
            }
            else if ((n2 = s.indexOf("mm")) > 0) {
                n = (int)(Double.valueOf(s.substring(0, n2)) * 567.0 / 10.0);
            }
            else if ((n2 = s.indexOf("pt")) > 0) {
                n = (int)(Double.valueOf(s.substring(0, n2)) * 20.0);
            }
            else if ((n2 = s.indexOf("pc")) > 0) {
                n = (int)(Double.valueOf(s.substring(0, n2)) * 20.0 * 12.0);
            }
            else if ((n2 = s.indexOf("%")) > 0) {
                n = (int)(Double.valueOf(s.substring(0, n2)) * n / 100.0);
            }
        }
        catch (NumberFormatException ex) {}
        return n;
    }
    
    /**
     * The bit with value 2 is italic: normal clears it and italic or oblique sets it, ignoring
     * case, while other values leave n unchanged. Style 3 with normal gives 1.
     */
    private int applyFontStyle(final String str, int n) {
        if (str.equalsIgnoreCase("normal")) {
            n &= 0xFFFFFFFD;
        }
        else if (str.equalsIgnoreCase("italic") || str.equalsIgnoreCase("oblique")) {
            n |= 0x2;
        }
        return n;
    }
    
    /**
     * The bit with value 1 is bold: normal or lighter clears it and bold or bolder sets it, while
     * numeric weights such as 700 leave n unchanged.
     */
    private int applyFontWeight(final String str, int n) {
        if (str.equalsIgnoreCase("normal") || str.equalsIgnoreCase("lighter")) {
            n &= 0xFFFFFFFE;
        }
        else if (str.equalsIgnoreCase("bold") || str.equalsIgnoreCase("bolder")) {
            n |= 0x1;
        }
        return n;
    }
    
    /**
     * Walks the declarations one at a time, cutting each off the front of s. It stops at the end
     * of the string or at the first piece with no ':', which drops everything after that piece.
     * Font family accepts Swing's family or CSS font-family, and size accepts size or font-size;
     * any other property is ignored.
     */
    private void applyInlineCss(String s, final MutableAttributeSet set) {
        while (s != null) {
            final StyleDeclaration cssDeclaration = this.parseCssDeclaration(s);
            if (cssDeclaration == null) {
                return;
            }
            boolean b = false;
            if (cssDeclaration.property.equalsIgnoreCase(StyleConstants.FontConstants.Family.toString()) || cssDeclaration.property.equalsIgnoreCase(CSS.Attribute.FONT_FAMILY.toString())) {
                final String cssFontFamily = this.parseCssFontFamily(cssDeclaration.value);
                if (cssFontFamily.length() > 0) {
                    this.fontProperties.setFontName(cssFontFamily);
                    b = true;
                }
            }
            else if (cssDeclaration.property.equalsIgnoreCase(StyleConstants.FontConstants.Size.toString()) || cssDeclaration.property.equalsIgnoreCase(CSS.Attribute.FONT_SIZE.toString())) {
                // Relative units are taken against the current size, so 150% on 240 twips gives
                // 360.
                final int cssLength = this.parseCssLength(cssDeclaration.value, this.fontProperties.getFontSize());
                this.fontProperties.setFontSize(cssLength);
                b = true;
            }
            else if (cssDeclaration.property.equalsIgnoreCase(CSS.Attribute.FONT_STYLE.toString())) {
                this.fontProperties.setFontStyle(this.applyFontStyle(cssDeclaration.value, this.fontProperties.getFontStyle()));
                b = true;
            }
            else if (cssDeclaration.property.equalsIgnoreCase(CSS.Attribute.FONT_WEIGHT.toString())) {
                this.fontProperties.setFontStyle(this.applyFontWeight(cssDeclaration.value, this.fontProperties.getFontStyle()));
                b = true;
            }
            else if (cssDeclaration.property.equalsIgnoreCase(CSS.Attribute.COLOR.toString())) {
                // Colour names and hex values are parsed by Swing's StyleSheet.
                final Color stringToColor = new StyleSheet().stringToColor(cssDeclaration.value);
                this.fontProperties.setColour(stringToColor);
                b = true;
            }
            // An end past the string marks the last declaration; otherwise parsing resumes after
            // the semicolon.
            if (cssDeclaration.end > s.length()) {
                s = null;
            }
            else {
                s = s.substring(cssDeclaration.end + 1);
            }
        }
    }
    
    private void applyStyleAttribute(final HTML.Tag tag, final MutableAttributeSet set) {
        final String s;
        if ((s = (String)set.getAttribute(HTML.Attribute.STYLE)) != null) {
            this.applyInlineCss(s, set);
        }
    }
    
    /**
     * Acts only for tags Swing marks as block and only on the align values left, center, right and
     * justify, ignoring case. The change goes into this.paragraphFormat, which openTag has just
     * copied, so the alignment lasts until the tag closes.
     */
    private void applyBlockAlignment(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
        if (tag.isBlock()) {
            if (set != null) {
                final String attribute;
                if ((attribute = (String)set.getAttribute(HTML.Attribute.ALIGN)) != null) {
                    if (attribute.equalsIgnoreCase("left")) {
                        this.paragraphFormat.setAlignment(AlignmentType.left);
                    }
                    else if (attribute.equalsIgnoreCase("center")) {
                        this.paragraphFormat.setAlignment(AlignmentType.centred);
                    }
                    else if (attribute.equalsIgnoreCase("right")) {
                        this.paragraphFormat.setAlignment(AlignmentType.right);
                    }
                    else if (attribute.equalsIgnoreCase("justify")) {
                        this.paragraphFormat.setAlignment(AlignmentType.justified);
                    }
                }
            }
        }
    }
    
    private void pushFont(final FontColourProperties fontColourProperties, final String s) {
        this.fontStack.push(fontColourProperties);
    }
    
    /**
     * Requires an earlier matching push, because Stack.pop on an empty stack throws
     * EmptyStackException.
     */
    private FontColourProperties popFont(final String s) {
        return (FontColourProperties)this.fontStack.pop();
    }
    
    private void pushFormat(final ParagraphFormat paragraphFormat, final String s) {
        this.formatStack.push(paragraphFormat);
    }
    
    /**
     * Requires an earlier matching pushFormat, for the same reason as popFont.
     */
    private ParagraphFormat popFormat(final String s) {
        return (ParagraphFormat)this.formatStack.pop();
    }
    
    /**
     * Event handler for the Swing HTML parser. inBody gates all the work, so tags and text before
     * BODY opens or after it closes are ignored.
     */
    private class HtmlCallback extends HTMLEditorKit.ParserCallback {
        boolean inBody;
        
        public HtmlCallback() {
            super();
            this.inBody = false;
        }
        
        /**
         * Creates, formats and registers a new paragraph, setting alignment on the current format
         * first so the paragraph picks it up. CENTER is handled as a DIV with align=center.
         */
        private void startParagraph(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
            HtmlTextParser.this.paragraph = new Paragraph(HtmlTextParser.this.context);
            if (tag == HTML.Tag.CENTER) {
                final SimpleAttributeSet set2 = new SimpleAttributeSet();
                set2.addAttribute(HTML.Attribute.ALIGN, "center");
                HtmlTextParser.this.applyBlockAlignment(HTML.Tag.DIV, set2, n);
            }
            else {
                HtmlTextParser.this.applyBlockAlignment(tag, set, n);
            }
            HtmlTextParser.this.paragraph.applyFormat(HtmlTextParser.this.paragraphFormat);
            HtmlTextParser.this.textDefinition.addParagraph(HtmlTextParser.this.paragraph);
        }
        
        /**
         * An empty paragraph gets CR LF so it keeps a blank line. Only P and headings clear the
         * paragraph so that the next text opens a new one; other blocks such as DIV or TR leave it
         * open for the text that follows.
         */
        private void endBlock(final HTML.Tag tag, final int n) {
            if (HtmlTextParser.this.paragraph != null && HtmlTextParser.this.paragraph.isEmpty()) {
                this.handleText(new char[] { '\r', '\n' }, n);
            }
            if (tag == HTML.Tag.P || tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3 || tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6 || tag == HTML.Tag.H6) {
                HtmlTextParser.this.paragraph = null;
            }
        }
        
        /**
         * Every start tag inside the body pushes one font and one format, matched by the pops in
         * handleEndTag, and works on copies so its effects end with the tag.
         */
        public void openTag(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
            if (this.inBody) {
                // save the current state, restored by handleEndTag
                HtmlTextParser.this.pushFont(HtmlTextParser.this.fontProperties, "current: " + tag.toString());
                HtmlTextParser.this.fontProperties = new FontColourProperties(HtmlTextParser.this.fontProperties);
                HtmlTextParser.this.pushFormat(HtmlTextParser.this.paragraphFormat, "current: " + tag.toString());
                HtmlTextParser.this.paragraphFormat = new ParagraphFormat(HtmlTextParser.this.paragraphFormat.getAlignment(), HtmlTextParser.this.paragraphFormat.getLineSpacing(), HtmlTextParser.this.paragraphFormat.getLineSpacingValue(), HtmlTextParser.this.paragraphFormat.getFirstLineIndent(), HtmlTextParser.this.paragraphFormat.getLeftIndent(), HtmlTextParser.this.paragraphFormat.getRightIndent(), HtmlTextParser.this.paragraphFormat.getReadingOrder());
                if (HtmlTextParser.this.isBlockTag(tag)) {
                    // An empty current paragraph is reused rather than followed by another, so
                    // nested block openers leave no blank paragraphs; the reused paragraph keeps
                    // the format it already has.
                    if (HtmlTextParser.this.paragraph == null || !HtmlTextParser.this.paragraph.isEmpty()) {
                        this.startParagraph(tag, set, n);
                    }
                }
                if (HtmlTextParser.this.isInlineFormatTag(tag)) {
                    HtmlTextParser.this.applyFontTag(tag, set);
                }
                // Every tag's inline style is applied last, so it overrides the tag's own effect.
                HtmlTextParser.this.applyStyleAttribute(tag, set);
            }
            else if (tag == HTML.Tag.BODY) {
                // The body must open before any paragraph exists.
                CrystalAssert.assertTrue(HtmlTextParser.this.paragraph == null);
                this.inBody = true;
            }
        }
        
        @Override
        public void handleText(final char[] chars, final int n) {
            // Text outside the body is dropped.
            if (!this.inBody) {
                return;
            }
            final String s = new String(chars);
            // Text with no open paragraph starts a plain P paragraph without attributes, which
            // keeps the current format's alignment.
            final boolean b = HtmlTextParser.this.paragraph == null;
            if (b) {
                this.startParagraph(HTML.Tag.P, null, n);
            }
            HtmlTextParser.this.textDefinition.appendText(s, HtmlTextParser.this.fontProperties, 0, true);
        }
        
        @Override
        public void handleSimpleTag(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
            // BR makes sure a paragraph exists and gives an empty one CR LF so the break shows as
            // a blank line. It then clears paragraph so the next text begins a new one.
            if (tag == HTML.Tag.BR) {
                if (HtmlTextParser.this.paragraph == null) {
                    this.startParagraph(HTML.Tag.P, set, n);
                }
                if (HtmlTextParser.this.paragraph.isEmpty()) {
                    this.handleText(new char[] { '\r', '\n' }, n);
                }
                HtmlTextParser.this.paragraph = null;
            }
            else {
                final Object attribute;
                // A simple tag carrying the ENDTAG attribute is an end tag reported this way and
                // is closed; any other simple tag is opened.
                if ((attribute = set.getAttribute(HTML.Attribute.ENDTAG)) != null) {
                    this.handleEndTag(tag, n);
                }
                else {
                    this.handleStartTag(tag, set, n);
                }
            }
        }
        
        @Override
        public void handleStartTag(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
            this.openTag(tag, set, n);
        }
        
        @Override
        public void handleEndTag(final HTML.Tag tag, final int n) {
            if (this.inBody) {
                // Closing BODY only clears inBody: its start tag pushed nothing, so nothing is
                // popped.
                if (tag == HTML.Tag.BODY) {
                    this.inBody = false;
                }
                else {
                    if (HtmlTextParser.this.isBlockTag(tag)) {
                        this.endBlock(tag, n);
                    }
                    else if (tag == HTML.Tag.TD && HtmlTextParser.this.paragraph != null && !HtmlTextParser.this.paragraph.isEmpty()) {
                        this.handleText(new char[] { '\t' }, n);
                    }
                    // Restores the font and format saved when the tag opened, undoing its changes.
                    HtmlTextParser.this.fontProperties = HtmlTextParser.this.popFont(tag.toString());
                    HtmlTextParser.this.paragraphFormat = HtmlTextParser.this.popFormat(tag.toString());
                }
            }
        }
    }
    
    /**
     * Holds one parsed property and value pair, plus end: the index of the separating semicolon,
     * or length + 1 after the last declaration.
     */
    private class StyleDeclaration
    {
        private String property;
        private String value;
        private int end;
        
        private StyleDeclaration() {
            super();
            this.property = "";
            this.value = "";
            this.end = 0;
        }
    }
}
