/*
 * Holds the ordered paragraphs of a text object and maps flat character positions onto them, with
 * each paragraph contributing its total length in turn. Content comes from parsing RTF or HTML,
 * from plain text split into one paragraph per line, or from archive reads. Edits insert an
 * element at a flat position, copy a position range from another list, or merge a paragraph's
 * successor into it. Every paragraph is added through insertParagraph, which makes this list its
 * parent, and PROPAGATED events from children are re-fired to this list's listeners.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.HtmlTextParser;

import com.dranetor.reports.common.EventSource;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ParagraphList extends EventSource implements ReportSerializable
{
    /**
     * Paragraph objects in display order; the list is raw-typed and every read casts to Paragraph.
     */
    private List paragraphs;
    private static final String NEWLINE = "\n";
    /**
     * Set only by markModified and read by isModified; nothing in this class clears it again.
     */
    protected boolean dirty;
    /**
     * States of the tag scan in withSequenceNumber: idle outside a tagged section, in-section
     * after a type 1 tag, done once the number has been written.
     */
    private static int STATE_IDLE = 0;
    
    private static int STATE_IN_SECTION = 1;
    
    private static int STATE_DONE = 2;
    
    public ParagraphList() {
        this.paragraphs = new ArrayList();
        this.dirty = false;
    }
    
    /**
     * Parses the text, then inserts a new field element for the definition at flat position index,
     * with the text's font and colour properties and fresh field properties.
     */
    public static ParagraphList create(final String s, final FieldDefinition2 fieldDefinition2, final int index, final FontColourProperties objectProperties, final int elementIndex, final com.jalrolor.reports.reportdefinition.ParagraphFormat paraformat, final com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2, final TextContent.Format format) {
        final ParagraphList fromText = parseOrCreate(s, objectProperties, elementIndex, paraformat, reportDocument2, format);
        fromText.insertElementAt(new com.jalrolor.reports.reportdefinition.FieldElement(fieldDefinition2, objectProperties, new com.jalrolor.reports.reportdefinition.FieldProperties()), index);
        return fromText;
    }
    
    /**
     * RTF and HTML both go through HtmlTextParser, which fills the new list directly. If parsing
     * throws, the partly filled list is discarded and the input is treated as plain text, so
     * malformed markup never fails the call. Plain text starts one paragraph with the given
     * paragraph format and lets appendTextLines split the string into further paragraphs, trimming
     * one final newline. A format other than RTF, HTML or PLAIN returns an empty list.
     */
    public static ParagraphList parseOrCreate(final String s, final FontColourProperties objectProperties, final int elementIndex, final com.jalrolor.reports.reportdefinition.ParagraphFormat paraformat, final com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2, TextContent.Format format) {
        com.dranetor.reports.common.diagnostics.Assertions.check(s != null);
        ParagraphList paragraphList = new ParagraphList();
        try {
            if (format == TextContent.Format.RTF) {
                final HtmlTextParser rtfImporter = new HtmlTextParser(paragraphList, objectProperties, paraformat, reportDocument2);
                rtfImporter.loadRtf(s);
            }
            else if (format == TextContent.Format.HTML) {
                final HtmlTextParser htmlImporter = new HtmlTextParser(paragraphList, objectProperties, paraformat, reportDocument2);
                htmlImporter.parseHtml(s);
            }
        }
        catch (Exception ex) {
            // unparsable input is taken as plain text
            paragraphList = new ParagraphList();
            format = TextContent.Format.PLAIN;
        }
        if (format == TextContent.Format.PLAIN) {
            final Paragraph paragraph = new Paragraph(reportDocument2);
            paragraph.applyFormatting(paraformat);
            paragraphList.addParagraph(paragraph);
            paragraphList.appendTextLines(s, objectProperties, elementIndex, true);
        }
        return paragraphList;
    }
    
    /**
     * Only PROPAGATED events are passed on; any other key from a child is ignored.
     */
    public void onEvent(final Object source, final ObjectKey objectKey, final Object value) {
        if (objectKey == ObjectKey.PROPAGATED) {
            this.fireEvent(objectKey, value);
        }
    }
    
    public int getParagraphCount() {
        return this.paragraphs.size();
    }
    
    public Paragraph getParagraph(final int index) {
        return (Paragraph)this.paragraphs.get(index);
    }
    
    /**
     * True when any paragraph holds at least one field element; false for an empty list.
     */
    public boolean hasFlaggedParagraph() {
        for (final Paragraph paragraph : (List<Paragraph>)this.paragraphs) {
            if (paragraph.hasFieldElements()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only paragraphs with field elements are asked for their data sources, which are added to the
     * caller's set.
     */
    public void collectReferences(final Set set) {
        for (final Paragraph next : (List<Paragraph>)this.paragraphs) {
            if (next.hasFieldElements()) {
                next.collectDataSources(set);
            }
        }
    }
    
    boolean addParagraph(final Paragraph paragraph) {
        return this.insertParagraph(paragraph, -1);
    }
    
    /**
     * An index outside 0..size-1, including the -1 from addParagraph, appends at the end. The
     * parent is set in both cases, and the result is always true.
     */
    protected boolean insertParagraph(final Paragraph paragraph, final int i) {
        paragraph.setParent(this);
        if (i >= 0 && i < this.paragraphs.size()) {
            this.paragraphs.add(i, paragraph);
        }
        else {
            this.paragraphs.add(paragraph);
        }
        return true;
    }
    
    /**
     * Subtracts each paragraph's total length until the remaining offset fits, then delegates with
     * the offset local to that paragraph. Example: lengths 5 and 7, position 8: 5 < 8, so
     * remaining becomes 3 and the element goes at offset 3 of the second paragraph. Position 5
     * stays in the first paragraph, at its end. Index 0 is read unconditionally, so the list needs
     * at least one paragraph.
     */
    boolean insertElementAt(final ParagraphElement paragraphElement, final int position) {
        int remaining = position;
        final int size = this.paragraphs.size();
        int index = 0;
        while (true) {
            final Paragraph paragraph = (Paragraph)this.paragraphs.get(index);
            com.dranetor.reports.common.diagnostics.Assertions.check(paragraph != null);
            final int totalLength = paragraph.getTotalLength();
            // the last paragraph takes any position past the end
            if (totalLength < remaining && index != size - 1) {
                remaining -= totalLength;
                if (++index < size) {
                    continue;
                }
            }
            return paragraph.insertElementAt(paragraphElement, remaining);
        }
    }
    
    /**
     * An out-of-range index returns false and leaves the list unchanged.
     */
    boolean removeParagraph(final int index) {
        if (index >= 0 && index < this.paragraphs.size()) {
            this.paragraphs.remove(index);
            return true;
        }
        return false;
    }
    
    /**
     * Returns the first paragraph whose running end exceeds n, so a position on a boundary belongs
     * to the later paragraph, unlike in insertElementAt. Example: lengths 5 and 7, n = 5: end 5 is
     * not above 5 but end 12 is, so the second paragraph is returned. Positions at or past the
     * total length give the last paragraph, and an empty list gives null.
     */
    Paragraph findParagraphAt(final int n) {
        Paragraph paragraph = null;
        int end = 0;
        for (final Paragraph current : (List<Paragraph>)this.paragraphs) {
            paragraph = current;
            com.dranetor.reports.common.diagnostics.Assertions.check(paragraph != null);
            end += paragraph.getTotalLength();
            if (end > n) {
                break;
            }
            paragraph = null;
        }
        if (paragraph == null && this.paragraphs.size() != 0) {
            paragraph = (Paragraph)this.paragraphs.get(this.paragraphs.size() - 1);
        }
        return paragraph;
    }
    
    /**
     * Uses the same search as findParagraphAt and returns n minus the start of the paragraph it
     * finds. Example: lengths 5 and 7, n = 8: the start is 5, giving offset 3. For n past the
     * total length the start is that of the last paragraph, so the result can exceed that
     * paragraph's length.
     */
    int offsetWithin(final int n) {
        Paragraph paragraph = null;
        int end = 0;
        int start = 0;
        for (final Paragraph current : (List<Paragraph>)this.paragraphs) {
            paragraph = current;
            com.dranetor.reports.common.diagnostics.Assertions.check(paragraph != null);
            final int totalLength = paragraph.getTotalLength();
            start = end;
            end += totalLength;
            if (end > n) {
                break;
            }
            paragraph = null;
        }
        if (paragraph == null && this.paragraphs.size() != 0) {
            paragraph = (Paragraph)this.paragraphs.get(this.paragraphs.size() - 1);
        }
        return n - start;
    }
    
    /**
     * Matches by identity, not equals, and returns the following paragraph, or null when the given
     * one is last or absent. A null argument returns the first paragraph, which throws on an empty
     * list.
     */
    Paragraph nextParagraph(final Paragraph paragraph) {
        Paragraph following = null;
        if (paragraph != null) {
            final Iterator<Paragraph> iterator = this.paragraphs.iterator();
            while (iterator.hasNext()) {
                if (paragraph == iterator.next()) {
                    if (iterator.hasNext()) {
                        following = iterator.next();
                        break;
                    }
                    break;
                }
            }
        }
        else {
            following = (Paragraph)this.paragraphs.get(0);
        }
        return following;
    }
    
    /**
     * Moves every element of the following paragraph onto the end of the given one, then removes
     * the emptied follower from the list. The successor element is read before each removal so the
     * walk does not depend on the removed element. If elements remain, the follower stays in place
     * and only the assertion reports it.
     */
    void moveContentsInto(final Paragraph paragraph) {
        final Paragraph nextParagraph = this.nextParagraph(paragraph);
        if (nextParagraph != null) {
            ParagraphElement nextElement = nextParagraph.getNextElement(null);
            while (nextElement != null) {
                paragraph.appendElementIfNotNull(nextElement);
                final ParagraphElement following = nextParagraph.getNextElement(nextElement);
                nextParagraph.removeElement(nextElement);
                nextElement = following;
            }
            if (nextParagraph.getElementCount() != 0) {
                com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "nextParagraph.getParagraphElementCount () != 0");
            }
            else {
                this.removeParagraphObject(nextParagraph);
            }
        }
    }
    
    /**
     * Sum of all paragraph total lengths; 0 for an empty list.
     */
    int getLength() {
        int n = 0;
        for (final Paragraph paragraph : (List<Paragraph>)this.paragraphs) {
            n += paragraph.getTotalLength();
        }
        return n;
    }
    
    /**
     * Locates the paragraph with indexOf, which compares by equals, and returns false when it is
     * not present.
     */
    boolean removeParagraphObject(final Paragraph paragraph) {
        if (this.paragraphs.indexOf(paragraph) == -1) {
            return false;
        }
        this.paragraphs.remove(this.paragraphs.indexOf(paragraph));
        return true;
    }
    
    boolean clearParagraphs() {
        this.paragraphs.clear();
        return true;
    }
    
    /**
     * Font and colour both come from the first element of the first paragraph, so formatting
     * further on has no effect on the result.
     */
    LogicalFont getFontAt(final int n) {
        com.dranetor.reports.common.diagnostics.Assertions.check(n == 0);
        final Paragraph paragraph = this.getParagraph(0);
        if (paragraph != null) {
            final ParagraphElement element = paragraph.getElement(0);
            if (element != null) {
                return element.getFontColourProperties().getFont();
            }
        }
        return null;
    }
    
    Color getColourAt() {
        Color color = null;
        final Paragraph paragraph = this.getParagraph(0);
        if (paragraph != null) {
            final ParagraphElement element = paragraph.getElement(0);
            if (element != null) {
                color = element.getFontColourProperties().getColour();
            }
        }
        return color;
    }
    
    void applyStyle(final com.jalrolor.reports.reportdefinition.Section formatting) {
    }
    
    /**
     * Continues the last paragraph with text that takes the font and colour properties and flags
     * of its final element. Both the last paragraph and its final element must exist.
     */
    void appendText(final String s, final boolean trimTrailingNewline) {
        com.dranetor.reports.common.diagnostics.Assertions.check(this.getParagraphCount() != 0);
        final Paragraph paragraph = this.getParagraph(this.getParagraphCount() - 1);
        com.dranetor.reports.common.diagnostics.Assertions.check(paragraph != null);
        com.dranetor.reports.common.diagnostics.Assertions.check(paragraph.getElementCount() != 0);
        final ParagraphElement element = paragraph.getElement(paragraph.getElementCount() - 1);
        this.appendTextLines(s, element.getFontColourProperties(), element.getFlags(), trimTrailingNewline);
    }
    
    /**
     * Each piece from splitByNewLine becomes a text element, and after every piece but the last a
     * Paragraph.copyOf copy of the current paragraph is appended to take the next one, so n pieces
     * add n-1 paragraphs. With trimTrailingNewline, only the last piece loses a trailing newline,
     * and only when it has one.
     */
    void appendTextLines(final String s, final FontColourProperties objectProperties, final int elementIndex, final boolean trimTrailingNewline) {
        com.dranetor.reports.common.diagnostics.Assertions.check(s != null);
        com.dranetor.reports.common.diagnostics.Assertions.check(this.getParagraphCount() != 0);
        Paragraph paragraph = this.getParagraph(this.getParagraphCount() - 1);
        com.dranetor.reports.common.diagnostics.Assertions.check(paragraph != null);
        final String[] lines = StringUtil.splitByNewLine(s);
        for (int i = 0; i < lines.length; ++i) {
            if (trimTrailingNewline && i == lines.length - 1 && lines[i].endsWith("\n")) {
                lines[i] = lines[i].substring(0, lines[i].length() - "\n".length());
            }
            paragraph.appendElement(new com.jalrolor.reports.reportdefinition.TextElement(lines[i], objectProperties, elementIndex));
            if (i + 1 < lines.length) {
                paragraph = Paragraph.copyOf(paragraph);
                this.addParagraph(paragraph);
            }
        }
    }
    
    /**
     * Appends the flat range of another list from startPos up to but not including stopPos. An
     * empty range returns at once, and a reversed one throws IllegalArgumentException.
     */
    void copyRange(final ParagraphList list, int startPos, final int stopPos) {
        if (stopPos < startPos) {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "stopPos < startPos");
            throw new IllegalArgumentException("stopPos < startPos");
        }
        if (stopPos == startPos) {
            return;
        }
        com.dranetor.reports.common.diagnostics.Assertions.check(this.getParagraphCount() != 0);
        Paragraph paragraph = null;
        int offset = 0;
        ParagraphElement paragraphElement = null;
        int found = 0;
        int position = 0;
        int sourceIndex = 0;
        int i = 0;
    // Finds the first element that still covers startPos. position is the flat start of the
    // current element and runs on across paragraphs, counting element lengths only, while
    // sourceIndex becomes the offset inside that element. Example: elements of length 4 and 6,
    // startPos 5: the first is skipped, leaving position 4, and sourceIndex is 1 in the second. A
    // start past all content leaves found at 0, and nothing is copied.
    search:
        while (i < list.getParagraphCount()) {
            paragraph = list.getParagraph(i);
            offset = 0;
            while (offset < paragraph.getElementCount()) {
                paragraphElement = paragraph.getElement(offset);
                if (startPos >= position + paragraphElement.getLength()) {
                    position += paragraphElement.getLength();
                    ++offset;
                    continue;
                }
                // a start inside a field element moves to just after it
                if (paragraphElement instanceof com.jalrolor.reports.reportdefinition.FieldElement && startPos > position) {
                    startPos = (position += paragraphElement.getLength());
                    ++offset;
                    continue;
                }
                sourceIndex = startPos - position;
                found = 1;
                break search;
            }
            ++i;
        }
        if (found == 0) {
            return;
        }
        // The first source paragraph continues this list's last paragraph. Each later one starts a
        // new paragraph made by Paragraph.copyOf, so paragraph breaks inside the range are kept.
        Paragraph target = this.getParagraph(this.getParagraphCount() - 1);
        int done = 0;
        int first = 1;
        while (done == 0 && i < list.getParagraphCount()) {
            paragraph = list.getParagraph(i);
            if (first == 0) {
                target = Paragraph.copyOf(paragraph);
                this.addParagraph(target);
            }
            while (done == 0 && offset < paragraph.getElementCount()) {
                paragraphElement = paragraph.getElement(offset);
                com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(sourceIndex <= paragraphElement.getLength(), "Failed Assert: sourceIndex <= sourceElement.getLength ()");
                int count = paragraphElement.getLength() - sourceIndex;
                // The element that holds stopPos is cut short and ends both loops. Example: an
                // element at position 4 with length 6, sourceIndex 1 and stopPos 8 gives count 8 -
                // 4 - 1 = 3.
                if (stopPos <= position + paragraphElement.getLength()) {
                    count = stopPos - position - sourceIndex;
                    done = 1;
                }
                // Field elements are always copied whole, even when count covers only part of one.
                if (paragraphElement instanceof com.jalrolor.reports.reportdefinition.FieldElement) {
                    final com.jalrolor.reports.reportdefinition.FieldElement copy = com.jalrolor.reports.reportdefinition.FieldElement.copy((com.jalrolor.reports.reportdefinition.FieldElement)paragraphElement);
                    target.appendElement(copy);
                }
                else {
                    com.dranetor.reports.common.diagnostics.Assertions.check(paragraphElement instanceof com.jalrolor.reports.reportdefinition.TextElement);
                    // A text element that lies wholly in the range is duplicated. A partial one
                    // becomes a new element holding the cut substring, with the same font and
                    // colour properties and flags.
                    if (sourceIndex == 0 && count == paragraphElement.getLength()) {
                        final com.jalrolor.reports.reportdefinition.TextElement duplicate = com.jalrolor.reports.reportdefinition.TextElement.duplicate((com.jalrolor.reports.reportdefinition.TextElement)paragraphElement);
                        target.appendElement(duplicate);
                    }
                    else {
                        final String substring = ((com.jalrolor.reports.reportdefinition.TextElement)paragraphElement).getText().substring(sourceIndex, sourceIndex + count);
                        final com.jalrolor.reports.reportdefinition.TextElement textFragment = new com.jalrolor.reports.reportdefinition.TextElement(substring, paragraphElement.getFontColourProperties(), paragraphElement.getFlags());
                        target.appendElement(textFragment);
                    }
                }
                // After the first element, copying starts at offset 0 of each element, and
                // position advances by the full element length.
                sourceIndex = 0;
                position += paragraphElement.getLength();
                ++offset;
            }
            offset = 0;
            first = 0;
            ++i;
        }
    }
    
    public boolean isModified() {
        return this.dirty;
    }
    
    void markModified() {
        this.dirty = true;
    }
    
    /**
     * Builds a copy with one paragraph per source paragraph. Text outside tagged sections is kept,
     * and text inside them is replaced by the sequence number n formatted with the section field's
     * properties and the locale. Tag elements themselves are never copied. Every element must be a
     * text or tag element.
     */
    public ParagraphList withSequenceNumber(final int n, final Locale locale) {
        boolean found = false;
        final ParagraphList list = new ParagraphList();
        int state = ParagraphList.STATE_IDLE;
        com.jalrolor.reports.reportdefinition.FieldElement reportObjectDefinition = null;
        for (int paragraphCount = this.getParagraphCount(), i = 0; i < paragraphCount; ++i) {
            final Paragraph paragraph = this.getParagraph(i);
            final Paragraph copy = Paragraph.copyOf(paragraph);
            for (int elementCount = paragraph.getElementCount(), j = 0; j < elementCount; ++j) {
                final ParagraphElement element = paragraph.getElement(j);
                com.dranetor.reports.common.diagnostics.Assertions.check(element instanceof com.jalrolor.reports.reportdefinition.TextElement || element instanceof TagElement);
                if (element instanceof TagElement) {
                    final TagElement taggedValue = (TagElement)element;
                    final int kind = taggedValue.getTagType();
                    // A type 1 tag opens a section, and its tag value, a field element, supplies
                    // the number format. A type 2 tag closes the section and returns the scan to
                    // idle.
                    if (kind == 1) {
                        com.dranetor.reports.common.diagnostics.Assertions.check(state == ParagraphList.STATE_IDLE);
                        state = ParagraphList.STATE_IN_SECTION;
                        com.dranetor.reports.common.diagnostics.Assertions.check(reportObjectDefinition == null);
                        reportObjectDefinition = (com.jalrolor.reports.reportdefinition.FieldElement)taggedValue.getTagValue();
                    }
                    else if (kind == 2) {
                        com.dranetor.reports.common.diagnostics.Assertions.check(state == ParagraphList.STATE_IN_SECTION || state == ParagraphList.STATE_DONE);
                        state = ParagraphList.STATE_IDLE;
                        reportObjectDefinition = null;
                    }
                }
                if (element instanceof com.jalrolor.reports.reportdefinition.TextElement) {
                    final com.jalrolor.reports.reportdefinition.TextElement textFragment = (com.jalrolor.reports.reportdefinition.TextElement)element;
                    com.jalrolor.reports.reportdefinition.TextElement result = null;
                    if (state == ParagraphList.STATE_IN_SECTION) {
                        final com.jalrolor.reports.reportdefinition.FieldProperties formatSettings = reportObjectDefinition.getFieldProperties();
                        // For n = 1, each text element in the section becomes an empty copy when
                        // the field's format data is enabled and is dropped otherwise. The state
                        // stays in-section, so this applies to all of that section's text.
                        if (n == 1) {
                            if (formatSettings.getFormatData().isEnabled()) {
                                result = com.jalrolor.reports.reportdefinition.TextElement.copyOf(textFragment);
                                result.setText("");
                                found = true;
                            }
                        }
                        else {
                            found = true;
                            result = com.jalrolor.reports.reportdefinition.TextElement.copyOf(textFragment);
                            result.setText(ValueFormatter.create(NumberValue.fromLong(n), ValueType.NUMBER, formatSettings, locale, true).getFormattedText());
                            // For any other n, only the first text element in the section carries
                            // the number; the done state drops later text until the closing tag.
                            state = ParagraphList.STATE_DONE;
                        }
                    }
                    else if (state == ParagraphList.STATE_IDLE) {
                        result = com.jalrolor.reports.reportdefinition.TextElement.copyOf(textFragment);
                    }
                    if (result != null) {
                        copy.appendElement(result);
                    }
                }
            }
            list.addParagraph(copy);
        }
        // Null means no tagged text was replaced, so callers can tell a copy without sections
        // apart from a changed one.
        if (found) {
            return list;
        }
        return null;
    }
    
    /**
     * Writes the paragraph count as a 32-bit integer followed by each paragraph, the layout
     * readFrom expects.
     */
    void writeTo(final ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException {
        final int size = this.paragraphs.size();
        xmlWriter.storeInt32(size);
        int i = 0;
        while (i < size) {
            ((Paragraph)this.paragraphs.get(i)).writeTo(xmlWriter);
            ++i;
        }
    }
    
    /**
     * Reads the count first, then that many paragraphs built for the section's report part; they
     * are added after any existing paragraphs.
     */
    void readFrom(final ITslvInputRecordArchive reportDataReader, final com.jalrolor.reports.reportdefinition.Section formatting) throws ReportException, ArchiveException {
        for (int count = reportDataReader.loadInt32(), i = 0; i < count; ++i) {
            final Paragraph paragraph = new Paragraph(formatting.getReportPart());
            paragraph.readFrom(reportDataReader, formatting);
            this.addParagraph(paragraph);
        }
    }
    
    /**
     * Unlike readFrom, the count is supplied by the caller rather than read from the stream,
     * matching writeParagraphs, which writes no count.
     */
    public void readParagraphs(final ITslvInputRecordArchive binaryReader, final com.jalrolor.reports.reportdefinition.TextObject textObject2, final int n) throws ReportException, ArchiveException {
        for (int i = 0; i < n; ++i) {
            this.addParagraph(Paragraph.fromStream(binaryReader, textObject2));
        }
    }
    
    public void writeParagraphs(final ITslvOutputRecordArchive binaryWriter) throws ReportException, ArchiveException {
        final int n = (this == null) ? 0 : this.getParagraphCount();
        for (int i = 0; i < n; ++i) {
            this.getParagraph(i).writeStream(binaryWriter);
        }
    }
    
    /**
     * Passes the set and collector to every element of every paragraph, text and field alike.
     */
    void resolveEach(final Set set, final DependencyCollector dependencyCollector) {
        for (final Paragraph paragraph : (List<Paragraph>)this.paragraphs) {
            for (int elementCount = paragraph.getElementCount(), i = 0; i < elementCount; ++i) {
                paragraph.getElement(i).collectElements(set, dependencyCollector);
            }
        }
    }
    
    /**
     * Needs at least one paragraph. A single paragraph with one element returns that element's
     * text directly; otherwise the paragraph texts are joined with no separator added here. In
     * both cases non-breaking spaces (U+00A0) become ordinary spaces.
     */
    public String getText() {
        final StringBuffer sb = new StringBuffer();
        final Paragraph paragraph = (Paragraph)this.paragraphs.get(0);
        if (this.paragraphs.size() != 1 || paragraph.getElementCount() != 1) {
            for (final Paragraph current : (List<Paragraph>)this.paragraphs) {
                sb.append(current.getText());
            }
        }
        else {
            sb.append(paragraph.getElement(0).getText());
        }
        return sb.toString().replace('\u00a0', ' ');
    }
}
