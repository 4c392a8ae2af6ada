/*
 * Converts RTF or HTML strings into Paragraph objects with formatted text runs, appended to a
 * ParagraphList. For RTF, loadRtf first pre-processes the text. It removes ignorable tab-stop
 * groups, turns \slmult0 spacing into negative \sl values, and doubles the backslash of
 * reading-order, row and cell words so they survive as literal text. It then parses the text with
 * Swing's RTFEditorKit and walks the element tree: each paragraph element starts a Paragraph and
 * each content element becomes a run. For HTML, parseHtml drives a ParserDelegator into
 * BodyCallback, which saves the font and paragraph formats on two stacks at start tags inside BODY
 * and restores them at end tags. Both paths share the mutable fontState, paragraphState and
 * paragraph fields: runs are appended with the current fontState, and paragraph settings go to
 * whichever Paragraph is current.
 */
package com.dranetor.reports.reportdefinition;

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
import javax.swing.text.TabStop;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.rtf.RTFEditorKit;

import com.dranetor.reports.common.DimensionUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.Alignment;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.formatting.ReadingOrder;

class RtfHtmlImporter
{
    /**
     * Font and colour for the next run. Each RTF run works on a fresh copy of it. In HTML, each
     * start tag inside BODY saves it on fontStack and works on a copy until the matching end tag
     * restores it.
     */
    private FontColourProperties fontState;
    /**
     * Paragraph format for the next Paragraph created. RTF paragraph elements build a new one from
     * their attributes; HTML tags copy it and restore it from paragraphStack.
     */
    private ParagraphFormatSource paragraphState;
    /**
     * The Paragraph that text currently flows into. In the HTML path, null means the next text or
     * BR starts a new paragraph. The RTF walk sets it at each paragraph element, before that
     * element's content is reached.
     */
    private Paragraph paragraph;
    private ParagraphList builder;
    /**
     * Raw stack of FontColourProperties pushed by handleTag and popped by end tags and empty
     * elements; popping more than was pushed throws EmptyStackException.
     */
    private Stack fontStack;
    private Stack paragraphStack;
    private DefaultStyledDocument document;
    private ReportDocument2 context;
    private static final String STRIKE_KEY = "strike";
    private static final String TEXT_FLAG_KEY = "v";
    /**
     * Set when a run contains \rtldoc. applyParagraphAttributes reads it, so only paragraphs
     * created after that run become right-to-left.
     */
    private boolean rtlDocument;
    private static final String RTF_HEADER = "{\\rtf";
    private static final String HTML_TAG = "<html>";
    private static final String RTF_IGNORE_GROUP = "{\\*";
    private static final String RTF_TAB_STOP = "\\ts";
    private static final String LTR_PARAGRAPH = "\\ltrpar";
    private static final String RTL_PARAGRAPH = "\\rtlpar";
    private static final String RTL_DOCUMENT = "\\rtldoc";
    private static final String RTF_CELL = "\\cell";
    private static final String RTF_ROW = "\\row";
    private static final String RTF_DELIMITERS = "{}\r\n\\";
    
    private RtfHtmlImporter() {
        this.fontState = null;
        this.paragraphState = null;
        this.document = null;
    }
    
    /**
     * The given fontState and paragraphState are the formats for text until a tag or RTF paragraph
     * overrides them; both stacks start empty.
     */
    RtfHtmlImporter(final ParagraphList builder, final FontColourProperties fontState, final ParagraphFormatSource paragraphState, final ReportDocument2 context) {
        this.fontState = null;
        this.paragraphState = null;
        this.document = null;
        this.context = context;
        this.builder = builder;
        this.paragraph = null;
        this.fontStack = new Stack();
        this.fontState = fontState;
        this.paragraphStack = new Stack();
        this.paragraphState = paragraphState;
    }
    
    /**
     * RTF is chosen only when the text starts with "{\rtf" and is longer than that prefix.
     * Otherwise "<html>" in any letter case, anywhere, makes it HTML: the scan tries every start
     * index from 0 to length-6 inclusive, so "x<HTML>" is found. Because the length tests are
     * strict, a string that is exactly "<html>" is PLAIN_TEXT.
     */
    public static TextFormat.Kind detectFormat(final String s) {
        if (s.length() > "{\\rtf".length() && s.startsWith("{\\rtf")) {
            return TextFormat.Kind.RTF;
        }
        if (s.length() > "<html>".length()) {
            for (int i = 0, n = s.length() - "<html>".length(); i <= n; ++i) {
                if (s.substring(i, i + "<html>".length()).compareToIgnoreCase("<html>") == 0) {
                    return TextFormat.Kind.HTML;
                }
            }
        }
        return TextFormat.Kind.PLAIN_TEXT;
    }
    
    /**
     * Pre-processing must come before the parse so the escaped control words reach content
     * elements as literal text. When the parse yields an empty document, the pre-processed string
     * is instead appended as one plain-text paragraph with the starting formats.
     */
    public void loadRtf(final String s) throws BadLocationException, IOException {
        final String stripIgnoredGroups = this.stripIgnoredGroups(s);
        final StringReader stringReader = new StringReader(stripIgnoredGroups);
        this.document = new DefaultStyledDocument();
        final RTFEditorKit rtfEditorKit = new RTFEditorKit();
        rtfEditorKit.read(stringReader, this.document, 0);
        // Cleared before the walk so an earlier document's \rtldoc does not carry into this one.
        this.rtlDocument = false;
        if (this.document.getLength() != 0) {
            this.walkElement(this.document.getDefaultRootElement());
            // The walk leaves its last paragraph in this.paragraph; if that one received no text
            // it is removed, unless it is the builder's only paragraph.
            if (this.paragraph.isEmpty() && this.builder.getParagraphCount() > 1) {
                this.builder.removeParagraphObject(this.paragraph);
            }
        }
        else {
            this.paragraph = new Paragraph(this.context);
            this.paragraph.applyFormatting(this.paragraphState);
            this.builder.addParagraph(this.paragraph);
            this.builder.appendTextLines(stripIgnoredGroups, this.fontState, 0, true);
        }
    }
    
    /**
     * The Swing HTML parser calls back into BodyCallback tag by tag; the true argument makes it
     * ignore any charset declaration in the markup.
     */
    public void parseHtml(final String s) throws IOException, BadLocationException {
        new ParserDelegator().parse(new BufferedReader(new StringReader(s)), new BodyCallback(this), true);
    }
    
    // Removes "{\*...\ts...}" groups and escapes the control words that are handled after parsing.
    private String stripIgnoredGroups(String replaceToken) {
        StringBuffer sb = new StringBuffer(replaceToken);
        String string = null;
        int from = 0;
        int n = 0;
        while (true) {
            // Each pass searches for the next "\ts" from position from. A hit not opened by "{\*"
            // is passed over by the continue below, with from already beyond it.
            n = replaceToken.indexOf("\\ts", from);
            if (n == -1) {
                break;
            }
            from = n + 1;
            // The "{\*" opener may end right at the match or one or two characters before it, and
            // n is moved back to its "{". Example: in "{\*\ts5...}" the opener ends at the match,
            // so n -= 3.
            string = replaceToken.substring(n - 3, n);
            final String substring = replaceToken.substring(n - 4, n - 1);
            final String substring2 = replaceToken.substring(n - 5, n - 2);
            if (string.equals("{\\*")) {
                n -= 3;
            }
            else if (substring.equals("{\\*")) {
                n -= 4;
            }
            else {
                if (!substring2.equals("{\\*")) {
                    continue;
                }
                n -= 5;
            }
            // Counts brace depth from 1 for the opener. A "{" before the next "}" deepens it;
            // otherwise that "}" closes a level. from ends just past the closing brace, e.g.
            // "{\*\ts1{x}}" goes 1, 2, 1, 0.
            int n2 = 1;
            while (n2 != 0) {
                final int open = replaceToken.indexOf("{", from);
                if (open >= 0 && open < replaceToken.indexOf("}", from)) {
                    ++n2;
                    from = open + 1;
                }
                else {
                    --n2;
                    from = replaceToken.indexOf("}", from) + 1;
                }
            }
            // Deletes the group from opener to closing brace, and keeps replaceToken equal to the
            // buffer for the next search.
            sb.delete(n, from);
            replaceToken = sb.toString();
            // from is moved back by the removed length less one, to n + 1, so the search resumes
            // just after where the group was in the shortened text.
            final int n3 = from - n;
            from -= n3 - 1;
        }
        // A doubled backslash is an escaped backslash in RTF, so RTFEditorKit keeps e.g. "\rtlpar"
        // as run text for normalizeControlWords. "\cellx" is excluded so cell boundary definitions
        // stay control words.
        replaceToken = this.stripLineMultiplier(this.replaceToken(this.replaceToken(this.replaceToken(this.replaceToken(this.replaceToken(replaceToken, "\\ltrpar", "\\\\ltrpar", null, false), "\\rtlpar", "\\\\rtlpar", null, false), "\\rtldoc", "\\\\rtldoc", null, false), "\\cell", "\\\\cell", "\\cellx", false), "\\row", "\\\\row", null, false));
        return replaceToken;
    }
    
    // Turns "\slN\slmult0" into "\sl-N", which marks the line spacing as exact.
    private String stripLineMultiplier(final String replaceToken) {
        final StringBuffer sb = new StringBuffer(replaceToken);
        final String string = "\\slmult0";
        final int length = string.length();
        // shift is how much shorter the buffer is than replaceToken so far; a position i in
        // replaceToken maps to i - shift in the buffer.
        int shift = 0;
        int i = -1;
        while ((i = replaceToken.indexOf(string, i + 1)) >= 0) {
            int n2;
            // Walks back over the \sl value's digits, starting one before the digit next to
            // "\slmult0". For "\sl360\slmult0", n2 stops on the "l" of "\sl".
            for (n2 = i - 2; Character.isDigit(replaceToken.charAt(n2)); --n2) {}
            // The minus sign goes in only if absent; the buffer then grows by one, hence the
            // decrement.
            if (replaceToken.charAt(n2) != '-') {
                sb.insert(n2 + 1 - shift, '-');
                --shift;
            }
            final int n = i - shift;
            sb.substring(n - 10, n + length);
            // Removes "\slmult0"; applyTextRun reads a negative line spacing as
            // LineSpacingType.EXACT.
            sb.delete(n, n + length);
            shift += length;
        }
        return sb.toString();
    }
    
    /**
     * Replaces each occurrence of s2 with s3, except where s continues with substring when that is
     * non-null. Matches are found in the unchanged s and mapped into the buffer: each of n3
     * earlier replacements changed the length by n6, and n4 spaces were removed. Example:
     * replacing "\row" with "\\row" (n6 = 1), a match at 20 after one earlier replacement is
     * edited at 21. With b true, one space after the word is also dropped when it ends the text or
     * precedes one of "{}\r\n\\".
     */
    private String replaceToken(String s, final String s2, final String s3, String substring, final boolean b) {
        final StringBuffer sb = new StringBuffer(s);
        int n = -1;
        int n2 = -1;
        final int length = s.length();
        int n3 = 0;
        int n4 = 0;
        final int length2 = s2.length();
        final int n5 = (substring == null) ? 0 : substring.length();
        final int n6 = s3.length() - length2;
        while ((n = s.indexOf(s2, n + 1)) >= 0) {
            n2 = n + n3 * n6 - n4;
            // When s does not extend past n + substring.length(), the exclusion is not compared
            // and the occurrence is replaced.
            if (substring == null || s.length() <= n5 + n || !s.substring(n, n + n5).equals(substring)) {
                sb.replace(n2, n2 + length2, s3);
                if (b && length > n + length2 && s.charAt(n + length2) == ' ' && (length <= n + length2 + 1 || "{}\r\n\\".indexOf(s.charAt(n + length2 + 1)) >= 0)) {
                    sb.delete(n2 + s3.length(), n2 + s3.length() + 1);
                    ++n4;
                }
                ++n3;
            }
        }
        s = sb.toString();
        return s;
    }
    
    /**
     * Handles the literal words left in run text by stripIgnoredGroups and returns the text
     * without them. \ltrpar and \rtlpar set the reading order on paragraphState and on the current
     * paragraph's line rule. \rtldoc only sets rtlDocument. \row becomes a newline and \cell a
     * tab, so "a\cell \row" becomes "a\t\n", because the space before the newline is dropped.
     */
    private String normalizeControlWords(String s) {
        if (s.indexOf("\\ltrpar") >= 0) {
            this.paragraphState.setReadingOrder(ReadingOrder.LEFT_TO_RIGHT);
            this.paragraph.setLineRule(ReadingOrder.LEFT_TO_RIGHT);
            s = this.replaceToken(s, "\\ltrpar", "", null, true);
        }
        if (s.indexOf("\\rtlpar") >= 0) {
            this.paragraphState.setReadingOrder(ReadingOrder.RIGHT_TO_LEFT);
            this.paragraph.setLineRule(ReadingOrder.RIGHT_TO_LEFT);
            s = this.replaceToken(s, "\\rtlpar", "", null, true);
        }
        if (s.indexOf("\\rtldoc") >= 0) {
            this.rtlDocument = true;
            s = this.replaceToken(s, "\\rtldoc", "", null, true);
        }
        if (s.indexOf("\\row") >= 0) {
            s = this.replaceToken(s, "\\row", "\n", null, true);
        }
        if (s.indexOf("\\cell") >= 0) {
            s = this.replaceToken(s, "\\cell", "\t", null, true);
        }
        return s;
    }
    
    /**
     * Maps Swing TabStop constants: ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER and ALIGN_DECIMAL have
     * equivalents, and any other value, such as ALIGN_CHARACTER, yields null.
     */
    private Alignment toTabAlignment(final TabStop tabStop) {
        switch (tabStop.getAlignment()) {
            case 0: {
                return Alignment.LEFT;
            }
            case 1: {
                return Alignment.RIGHT;
            }
            case 2: {
                return Alignment.CENTER;
            }
            case 4: {
                return Alignment.DECIMAL;
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Creates the Paragraph for an RTF paragraph element and appends it to builder before its
     * content is walked. Indents arrive in points and are multiplied by 20, so a 36 pt left indent
     * is stored as 720; tab positions are scaled the same way. Reading order comes from
     * rtlDocument as it stands at this moment.
     */
    private void applyParagraphAttributes(final AttributeSet set) {
        final float leftIndent = StyleConstants.getLeftIndent(set);
        final float rightIndent = StyleConstants.getRightIndent(set);
        final float firstLineIndent = StyleConstants.getFirstLineIndent(set);
        final ReadingOrder readingOrder = this.rtlDocument ? ReadingOrder.RIGHT_TO_LEFT : ReadingOrder.LEFT_TO_RIGHT;
        // Tab stops sit under the plain string key "tabs"; when absent, no tab stops are added.
        final TabStop[] tabs = (TabStop[])set.getAttribute("tabs");
        this.paragraphState = new ParagraphFormatSource(Alignment.fromAttributes(set), LineSpacingType.MULTIPLE, 65536, (int)firstLineIndent, (int)leftIndent, (int)rightIndent, readingOrder);
        this.paragraphState.setIndents(20 * (int)firstLineIndent, 20 * (int)leftIndent, 20 * (int)rightIndent);
        this.paragraph = new Paragraph(this.context);
        if (null != tabs) {
            for (int i = 0; i < tabs.length; ++i) {
                // Bar tabs (TabStop.ALIGN_BAR, 5) are skipped.
                if (tabs[i].getAlignment() != 5) {
                    this.paragraph.addTabStop(this.toTabAlignment(tabs[i]), (int)(20.0f * tabs[i].getPosition()));
                }
            }
        }
        this.paragraph.applyFormatting(this.paragraphState);
        this.builder.addParagraph(this.paragraph);
    }
    
    private void processContent(final AttributeSet set, final Element element) throws BadLocationException {
        // End offsets are exclusive, so the run length is end minus start.
        final String text = this.document.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
        // When "v" is Boolean.TRUE, the run goes through applyRawText, which ends in the same
        // applyTextRun call.
        if ((Boolean)set.getAttribute("v") == Boolean.TRUE) {
            this.applyRawText(text, set);
        }
        else {
            this.applyTextRun(text, set);
        }
    }
    
    /**
     * The run's colour, bold, italic, strike-out, underline, family and size override the copied
     * font state, with the size scaled by 20 (12 pt becomes 240). Control words are normalized
     * before the text is appended. The run's line spacing goes to the current paragraph, so across
     * several runs the last non-zero value wins.
     */
    private void applyTextRun(String normalizeControlWords, final AttributeSet set) {
        // A new FontColourProperties for each run, so each appended run gets its own properties
        // object.
        this.fontState = new FontColourProperties(this.fontState);
        this.fontState.setColour(StyleConstants.getForeground(set));
        this.fontState.setFontFlags(this.applyFontWeight(StyleConstants.isBold(set) ? "bold" : "normal", this.fontState.getFontFlags()));
        this.fontState.setFontFlags(this.applyFontStyle(StyleConstants.isItalic(set) ? "italic" : "normal", this.fontState.getFontFlags()));
        this.fontState.setFontStrikeOut(Boolean.TRUE.equals(set.getAttribute("strike")));
        this.fontState.setFontUnderline(StyleConstants.isUnderline(set));
        this.fontState.setFontName(StyleConstants.getFontFamily(set));
        this.fontState.setFontSize(20 * StyleConstants.getFontSize(set));
        normalizeControlWords = this.normalizeControlWords(normalizeControlWords);
        final int lineSpacing = (int)StyleConstants.getLineSpacing(set);
        // Negative spacing is exact: -18 is stored as 360 with EXACT. A positive value counts in
        // twelfths, so 18 becomes 1.5 through doubleToFixed. Zero leaves the paragraph as it was.
        if (lineSpacing < 0) {
            this.paragraph.setLineSpacingAndType(LineSpacingType.EXACT, -lineSpacing * 20);
        }
        else if (lineSpacing > 0) {
            this.paragraph.setLineSpacingAndType(LineSpacingType.MULTIPLE, Paragraph.doubleToFixed(lineSpacing / 12.0));
        }
        this.builder.appendTextLines(normalizeControlWords, this.fontState, 0, true);
    }
    
    private void applyRawText(final String s, final AttributeSet set) {
        this.applyTextRun(s, set);
    }
    
    /**
     * Depth-first, pre-order walk, so each run lands in the paragraph created for its parent
     * element; elements with other names only pass the walk on.
     */
    private void walkElement(final Element element) throws BadLocationException {
        final AttributeSet attributes = element.getAttributes();
        if (element.getName().equals("paragraph")) {
            this.applyParagraphAttributes(attributes);
        }
        else if (element.getName().equals("content")) {
            this.processContent(attributes, element);
        }
        for (int i = 0; i < element.getElementCount(); ++i) {
            this.walkElement(element.getElement(i));
        }
    }
    
    /**
     * TD never breaks, so the cells of a row share a paragraph and are separated by the tab
     * handleEndTag adds. TR always breaks, and other tags follow HTML.Tag.breaksFlow.
     */
    private boolean isLineBreakTag(final HTML.Tag tag) {
        if (HTML.Tag.TD == tag) {
            return false;
        }
        if (HTML.Tag.TR == tag) {
            return true;
        }
        return tag.breaksFlow();
    }
    
    private boolean isFontStyleTag(final HTML.Tag tag) {
        return tag == HTML.Tag.FONT || tag == HTML.Tag.BASEFONT || tag == HTML.Tag.TT || tag == HTML.Tag.I || tag == HTML.Tag.B || tag == HTML.Tag.BIG || tag == HTML.Tag.SMALL || tag == HTML.Tag.STRIKE || tag == HTML.Tag.S || tag == HTML.Tag.U || tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3 || tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6;
    }
    
    /**
     * Scales n2, the current size in twips, for HTML size level n, where 3 is unchanged. Levels 1,
     * 2, 4, 5, 6 and 7 use 5/8, 5/6, 9/8, 3/2, 2 and 3, with fractions rounded to nearest. Example
     * with 240: level 5 gives (720 + 1) / 2 = 360, and level 1 gives (1200 + 4) / 8 = 150. Levels
     * outside 1 to 7 return n2.
     */
    private int convertFontSize(final int n, final int n2) {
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
     * n is an HTML size level, where 3 means no change. H1, H2, H3, H5 and H6 set it to 6, 5, 4, 2
     * and 1, and an unsigned FONT SIZE sets it directly. Scaling uses fontSize, which is read
     * before this method changes anything.
     */
    private void applyHtmlTagStyle(final HTML.Tag tag, final MutableAttributeSet set) {
        SimpleAttributeSet set2 = null;
        final int fontSize = this.fontState.getFontSize();
        int n = 3;
        if (tag == HTML.Tag.FONT || tag == HTML.Tag.BASEFONT) {
            // FONT color and face are rewritten into a style string. When either is present, that
            // string is passed to applyStyleAttribute; the tag's own style is applied by handleTag.
            String string = "";
            final Object attribute = set.getAttribute(HTML.Attribute.COLOR);
            if (attribute != null) {
                string = HTML.Attribute.COLOR + ":" + attribute;
            }
            final Object attribute2 = set.getAttribute(HTML.Attribute.FACE);
            if (attribute2 != null) {
                string += ((string.length() > 0) ? ";" : string);
                string += StyleConstants.FontConstants.Family + ":" + attribute2;
            }
            final Object attribute3 = set.getAttribute(HTML.Attribute.SIZE);
            if (attribute3 != null) {
                final String string2 = attribute3.toString();
                // A signed SIZE counts whole points applied at once in twips, so "+2" on 240 gives
                // 280 and "-1" gives 220; n stays 3.
                if (string2.charAt(0) == '+') {
                    final int fontSize2 = fontSize + 20 * Integer.valueOf(string2.substring(1));
                    this.fontState.setFontSize(fontSize2);
                }
                else if (string2.charAt(0) == '-') {
                    final int fontSize3 = fontSize - 20 * Integer.valueOf(string2.substring(1));
                    this.fontState.setFontSize(fontSize3);
                }
                else {
                    n = Integer.valueOf(attribute3.toString());
                }
            }
            if (string.length() > 0) {
                set2 = new SimpleAttributeSet();
                set2.addAttribute(HTML.Attribute.STYLE, string);
            }
        }
        if (tag == HTML.Tag.I) {
            this.fontState.setFontFlags(this.applyFontStyle("italic", this.fontState.getFontFlags()));
        }
        else if (tag == HTML.Tag.B) {
            this.fontState.setFontFlags(this.applyFontWeight("bold", this.fontState.getFontFlags()));
        }
        else if (tag == HTML.Tag.BIG) {
            // BIG adds 40 twips, i.e. 2 pt.
            this.fontState.setFontSize(this.fontState.getFontSize() + 40);
        }
        else if (tag == HTML.Tag.SMALL) {
            final int fontSize4 = this.fontState.getFontSize();
            // SMALL subtracts 40 only above 140, so 160 becomes 120 but 140 stays.
            if (fontSize4 > 140) {
                this.fontState.setFontSize(fontSize4 - 40);
            }
        }
        else if (tag == HTML.Tag.STRIKE || tag == HTML.Tag.S) {
            this.fontState.setFontStrikeOut(true);
        }
        else if (tag == HTML.Tag.U) {
            this.fontState.setFontUnderline(true);
        }
        else if (tag == HTML.Tag.TT) {
            final int n2 = 0;
        }
        else if (tag == HTML.Tag.H1) {
            n = 6;
        }
        else if (tag == HTML.Tag.H2) {
            n = 5;
        }
        else if (tag == HTML.Tag.H3) {
            n = 4;
        }
        else if (tag == HTML.Tag.H5) {
            n = 2;
        }
        else if (tag == HTML.Tag.H6) {
            n = 1;
        }
        // H1 on 240 becomes 480. H4 has no branch above, so it keeps level 3 and its inherited
        // size and flags.
        if (n != 3) {
            final int convertFontSize = this.convertFontSize(n, fontSize);
            this.fontState.setFontSize(convertFontSize);
            // For headings the flags become exactly 1, the bold bit used by applyFontWeight, so
            // italic from an enclosing tag is cleared.
            if (tag != HTML.Tag.FONT && tag != HTML.Tag.BASEFONT) {
                this.fontState.setFontFlags(1);
            }
        }
        if (set2 != null) {
            this.applyStyleAttribute(tag, set2);
        }
    }
    
    /**
     * Parses the first declaration of a "name:value;..." string; 59 and 58 are the character codes
     * of ';' and ':'. end is the index of the ';', or length + 1 when there is none, which signals
     * the last declaration. Name and value are not trimmed. Missing ':' gives null.
     */
    private StyleEntry parseStyleDeclaration(final String s) {
        int length = s.indexOf(59);
        String new1;
        if (length == -1) {
            new1 = s;
            length = s.length() + 1;
        }
        else {
            new1 = s.substring(0, length);
        }
        final int index = new1.indexOf(58);
        if (index == -1) {
            return null;
        }
        final StyleEntry styleEntry = new StyleEntry();
        styleEntry.name = new String(new1.substring(0, index));
        styleEntry.value = new String(new1.substring(index + 1));
        styleEntry.end = length;
        return styleEntry;
    }
    
    /**
     * Keeps the first family of a comma list and strips the surrounding double quotes if the value
     * starts with one, so a quoted Times New Roman followed by ",serif" gives Times New Roman.
     */
    private String extractFontFamily(String substring) {
        final int index = substring.indexOf(44);
        if (index != -1) {
            substring = substring.substring(0, index);
        }
        if (substring.charAt(0) == '\"') {
            substring = substring.substring(1, substring.length() - 1);
        }
        return substring;
    }
    
    /**
     * Converts a CSS length to twips, with n the current font size in twips, which em and % are
     * relative to. The first unit found in the order em, ex, px, in, cm, mm, pt, pc, % decides,
     * and it needs at least one character before it. With n = 240: "1.5em" and "150%" give 360,
     * "12pt" 240, "1in" 1440, "1cm" 567, "2pc" 480. An unknown unit or unparsable number returns
     * n.
     */
    private int parseCssLength(final String s, final int n) {
        int n2 = n;
        try {
            int index;
            if ((index = s.indexOf("em")) > 0) {
                n2 = (int)(Double.valueOf(s.substring(0, index)) * n);
            }
            else if ((index = s.indexOf("ex")) > 0) {
                // ex uses the line height Java2D reports for 'x' in the current font, taken as
                // pixels and converted to twips.
                final LineMetrics lineMetrics = this.fontState.getFontContext().getFont().getLineMetrics(new char[] { 'x' }, 0, 1, new FontRenderContext(new AffineTransform(), true, true));
                n2 = (int)(Double.valueOf(s.substring(0, index)) * lineMetrics.getHeight());
                n2 = DimensionUtil.pixelsToTwips(n2);
            }
            else if ((index = s.indexOf("px")) > 0) {
                n2 = DimensionUtil.pixelsToTwips(Double.valueOf(s.substring(0, index)).intValue());
            }
            else if ((index = s.indexOf("in")) > 0) {
                n2 = (int)(Double.valueOf(s.substring(0, index)) * 1440.0);
            }
            else if ((index = s.indexOf("cm")) > 0) {
                n2 = (int)(Double.valueOf(s.substring(0, index)) * 567.0);
            }
            else if ((index = s.indexOf("mm")) > 0) {
                n2 = (int)(Double.valueOf(s.substring(0, index)) * 567.0 / 10.0);
            }
            else if ((index = s.indexOf("pt")) > 0) {
                n2 = (int)(Double.valueOf(s.substring(0, index)) * 20.0);
            }
            else if ((index = s.indexOf("pc")) > 0) {
                n2 = (int)(Double.valueOf(s.substring(0, index)) * 20.0 * 12.0);
            }
            else if ((index = s.indexOf("%")) > 0) {
                n2 = (int)(Double.valueOf(s.substring(0, index)) * n / 100.0);
            }
        }
        catch (NumberFormatException ex) {}
        return n2;
    }
    
    /**
     * Italic is bit 0x2: "normal" clears it and "italic" or "oblique" sets it, ignoring case; any
     * other value leaves the flags unchanged.
     */
    private int applyFontStyle(final String s, int n) {
        if (s.equalsIgnoreCase("normal")) {
            n &= 0xFFFFFFFD;
        }
        else if (s.equalsIgnoreCase("italic") || s.equalsIgnoreCase("oblique")) {
            n |= 0x2;
        }
        return n;
    }
    
    /**
     * Bold is bit 0x1: "normal" or "lighter" clears it, and "bold" or "bolder" sets it; numeric
     * weights such as 700 change nothing.
     */
    private int applyFontWeight(final String s, int n) {
        if (s.equalsIgnoreCase("normal") || s.equalsIgnoreCase("lighter")) {
            n &= 0xFFFFFFFE;
        }
        else if (s.equalsIgnoreCase("bold") || s.equalsIgnoreCase("bolder")) {
            n |= 0x1;
        }
        return n;
    }
    
    /**
     * Applies each declaration to fontState in order, so a later one overrides an earlier one.
     * Family is accepted as "family" or "font-family" and size as "size" or "font-size"; names
     * other than these, font-style, font-weight and color are skipped. Example:
     * "color:red;font-weight:bold" first ends at 9, then "font-weight:bold" has end 17, past its
     * length 16, so the loop stops.
     */
    private void applyInlineStyle(String substring, final MutableAttributeSet set) {
        StyleEntry parseStyleDeclaration = null;
        int n = 0;
        while (substring != null && (parseStyleDeclaration = this.parseStyleDeclaration(substring)) != null) {
            if (parseStyleDeclaration.name.equalsIgnoreCase(StyleConstants.FontConstants.Family.toString()) || parseStyleDeclaration.name.equalsIgnoreCase(CSS.Attribute.FONT_FAMILY.toString())) {
                final String extractFontFamily = this.extractFontFamily(parseStyleDeclaration.value);
                // An empty family keeps the previous font name.
                if (extractFontFamily.length() > 0) {
                    this.fontState.setFontName(extractFontFamily);
                    n = 1;
                }
            }
            else if (parseStyleDeclaration.name.equalsIgnoreCase(StyleConstants.FontConstants.Size.toString()) || parseStyleDeclaration.name.equalsIgnoreCase(CSS.Attribute.FONT_SIZE.toString())) {
                final int parseCssLength = this.parseCssLength(parseStyleDeclaration.value, this.fontState.getFontSize());
                this.fontState.setFontSize(parseCssLength);
                n = 1;
            }
            else if (parseStyleDeclaration.name.equalsIgnoreCase(CSS.Attribute.FONT_STYLE.toString())) {
                this.fontState.setFontFlags(this.applyFontStyle(parseStyleDeclaration.value, this.fontState.getFontFlags()));
                n = 1;
            }
            else if (parseStyleDeclaration.name.equalsIgnoreCase(CSS.Attribute.FONT_WEIGHT.toString())) {
                this.fontState.setFontFlags(this.applyFontWeight(parseStyleDeclaration.value, this.fontState.getFontFlags()));
                n = 1;
            }
            else if (parseStyleDeclaration.name.equalsIgnoreCase(CSS.Attribute.COLOR.toString())) {
                final Color stringToColor = new StyleSheet().stringToColor(parseStyleDeclaration.value);
                this.fontState.setColour(stringToColor);
                n = 1;
            }
            // A trailing ';' leaves an empty remainder, which parses to null and ends the loop.
            if (parseStyleDeclaration.end > substring.length()) {
                substring = null;
            }
            else {
                substring = substring.substring(parseStyleDeclaration.end + 1);
            }
        }
    }
    
    private void applyStyleAttribute(final HTML.Tag tag, final MutableAttributeSet set) {
        final String s = (String)set.getAttribute(HTML.Attribute.STYLE);
        if (s != null) {
            this.applyInlineStyle(s, set);
        }
    }
    
    /**
     * Only block tags with ALIGN left, center, right or justify, in any case, change alignment,
     * and only on paragraphState; startParagraph then copies it into the new Paragraph.
     */
    private void applyAlignment(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
        if (tag.isBlock() && set != null) {
            final String s = (String)set.getAttribute(HTML.Attribute.ALIGN);
            if (s != null) {
                if (s.equalsIgnoreCase("left")) {
                    this.paragraphState.setAlignment(Alignment.LEFT);
                }
                else if (s.equalsIgnoreCase("center")) {
                    this.paragraphState.setAlignment(Alignment.CENTER);
                }
                else if (s.equalsIgnoreCase("right")) {
                    this.paragraphState.setAlignment(Alignment.RIGHT);
                }
                else if (s.equalsIgnoreCase("justify")) {
                    this.paragraphState.setAlignment(Alignment.JUSTIFIED);
                }
            }
        }
    }
    
    private void pushFontState(final FontColourProperties o, final String message) {
        this.fontStack.push(o);
    }
    
    private FontColourProperties popFontState(final String message) {
        return (FontColourProperties)this.fontStack.pop();
    }
    
    private void pushParagraphState(final ParagraphFormatSource o, final String message) {
        this.paragraphStack.push(o);
    }
    
    private ParagraphFormatSource popParagraphState(final String message) {
        return (ParagraphFormatSource)this.paragraphStack.pop();
    }
    
    private class StyleEntry
    {
        private String name;
        private String value;
        private int end;
        
        private StyleEntry() {
            super();
            this.name = "";
            this.value = "";
            this.end = 0;
        }
    }
    
    /**
     * Events before the BODY start tag and after its end tag are ignored, so head content such as
     * the title produces no text. Inside BODY, each start tag reaching handleTag pushes both
     * formats, and each end tag other than BODY pops them.
     */
    private static class BodyCallback extends HTMLEditorKit.ParserCallback
    {
        private final RtfHtmlImporter importer;
        /**
         * BODY itself is never pushed, because its start arrives while this is still false.
         */
        boolean inBody;
        
        public BodyCallback(final RtfHtmlImporter importer) {
            this.importer = importer;
            this.inBody = false;
        }
        
        /**
         * The new Paragraph becomes current and is appended at once. CENTER has no ALIGN
         * attribute, so a synthetic align=center set is passed with DIV, a block tag. For a start
         * tag, paragraphState is already the copy handleTag made.
         */
        private void startParagraph(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
            this.importer.paragraph = new Paragraph(this.importer.context);
            if (tag == HTML.Tag.CENTER) {
                final SimpleAttributeSet set2 = new SimpleAttributeSet();
                set2.addAttribute(HTML.Attribute.ALIGN, "center");
                this.importer.applyAlignment(HTML.Tag.DIV, set2, n);
            }
            else {
                this.importer.applyAlignment(tag, set, n);
            }
            this.importer.paragraph.applyFormatting(this.importer.paragraphState);
            this.importer.builder.addParagraph(this.importer.paragraph);
        }
        
        /**
         * A block with no text still gets a CR LF so it shows as an empty line. Only P and H1 to
         * H6 clear the current paragraph; after other line-break tags, such as TR or DIV, text
         * keeps flowing into the same paragraph.
         */
        private void handleParagraphEnd(final HTML.Tag tag, final int n) {
            if (this.importer.paragraph != null && this.importer.paragraph.isEmpty()) {
                this.handleText(new char[] { '\r', '\n' }, n);
            }
            if (tag == HTML.Tag.P || tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3 || tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6) {
                this.importer.paragraph = null;
            }
        }
        
        /**
         * The formats are pushed and replaced by copies first, so this tag's changes are undone
         * when its end tag pops them. A line-break tag starts a paragraph only if none is current
         * or the current one has text, so a P inside a DIV yields one paragraph. STYLE is applied
         * after the tag's own style and so wins: B with font-weight:normal ends up not bold.
         */
        public void handleTag(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
            if (this.inBody) {
                this.importer.pushFontState(this.importer.fontState, new StringBuffer().append("current: ").append(tag.toString()).toString());
                this.importer.fontState = new FontColourProperties(this.importer.fontState);
                this.importer.pushParagraphState(this.importer.paragraphState, new StringBuffer().append("current: ").append(tag.toString()).toString());
                this.importer.paragraphState = new ParagraphFormatSource(this.importer.paragraphState.getAlignment(), this.importer.paragraphState.getLineSpacingType(), this.importer.paragraphState.getLineSpacing(), this.importer.paragraphState.getLeftIndent(), this.importer.paragraphState.getRightIndent(), this.importer.paragraphState.getFirstLineIndent(), this.importer.paragraphState.getReadingOrder());
                if (this.importer.isLineBreakTag(tag) && (this.importer.paragraph == null || !this.importer.paragraph.isEmpty())) {
                    this.startParagraph(tag, set, n);
                }
                if (this.importer.isFontStyleTag(tag)) {
                    this.importer.applyHtmlTagStyle(tag, set);
                }
                this.importer.applyStyleAttribute(tag, set);
            }
            else if (tag == HTML.Tag.BODY) {
                CrystalAssert.check(this.importer.paragraph == null);
                this.inBody = true;
            }
        }
        
        @Override
        public void handleText(final char[] array, final int n) {
            if (!this.inBody) {
                return;
            }
            final String s = new String(array);
            // With no current paragraph, e.g. right after a closed P, text opens one as a P
            // without ALIGN would.
            if (this.importer.paragraph == null) {
                this.startParagraph(HTML.Tag.P, null, n);
            }
            this.importer.builder.appendTextLines(s, this.importer.fontState, 0, true);
        }
        
        @Override
        public void handleSimpleTag(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
            // BR ensures a paragraph exists, gives an empty one a CR LF, then clears it, so
            // "a<br>b" yields two paragraphs.
            if (tag == HTML.Tag.BR) {
                if (this.importer.paragraph == null) {
                    this.startParagraph(HTML.Tag.P, set, n);
                }
                if (this.importer.paragraph.isEmpty()) {
                    this.handleText(new char[] { '\r', '\n' }, n);
                }
                this.importer.paragraph = null;
            }
            else if (set.getAttribute(HTML.Attribute.ENDTAG) != null) {
                this.handleEndTag(tag, n);
            }
            else {
                // handleTag pushes only inside BODY. Unknown tags keep their pushed states until
                // an ENDTAG-flagged simple tag for them pops them through handleEndTag.
                final boolean pushed = this.inBody;
                this.handleStartTag(tag, set, n);
                // An empty element has no end tag, so its saved states are restored here.
                if (pushed && !(tag instanceof HTML.UnknownTag)) {
                    this.importer.fontState = this.importer.popFontState(tag.toString());
                    this.importer.paragraphState = this.importer.popParagraphState(tag.toString());
                }
            }
        }
        
        @Override
        public void handleStartTag(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
            this.handleTag(tag, set, n);
        }
        
        @Override
        public void handleEndTag(final HTML.Tag tag, final int n) {
            if (this.inBody) {
                if (tag == HTML.Tag.BODY) {
                    this.inBody = false;
                }
                else {
                    // TD adds a tab as the cell separator only when the current paragraph already
                    // has text; every in-body end tag then pops the formats pushed at its start.
                    if (this.importer.isLineBreakTag(tag)) {
                        this.handleParagraphEnd(tag, n);
                    }
                    else if (tag == HTML.Tag.TD && this.importer.paragraph != null && !this.importer.paragraph.isEmpty()) {
                        this.handleText(new char[] { '\t' }, n);
                    }
                    this.importer.fontState = this.importer.popFontState(tag.toString());
                    this.importer.paragraphState = this.importer.popParagraphState(tag.toString());
                }
            }
        }
    }
}
