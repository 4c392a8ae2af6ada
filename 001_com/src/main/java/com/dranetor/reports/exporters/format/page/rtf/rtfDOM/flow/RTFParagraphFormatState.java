/*
 * Holds the paragraph formatting currently in force in an RTF output stream and writes a control
 * word through the writer only when a value actually changes. initialize must supply the writer,
 * colour table and document before most setters run. Those setters first call ensureNoText, which
 * throws if any of the three is null or if the document still has text pending in the current
 * paragraph. The reset methods go through the setters and so write RTF, while resetState and the
 * copy methods change fields only. applyState brings this state in line with another by calling
 * each setter with the other state's value, so only differences are written.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFColorTable;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFStyleSheet.RTFStyle;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.TabStop;

public class RTFParagraphFormatState {
    /**
     * Null means no paragraph style is in force; setStyle writes \s0 when moving back to null.
     */
    private RTFStyle style = null;
    private boolean rightToLeft = false;
    private int firstLineIndent = 0;
    private int leftIndent = 0;
    private int rightIndent = 0;
    private int spaceBefore = 0;
    private int spaceAfter = 0;
    /**
     * exactLineSpacingMode decides which of exactLineSpacing and lineSpacingMultiple is in force;
     * the other keeps its last value but is not applied.
     */
    private int exactLineSpacing = 0;
    private float lineSpacingMultiple = 1.0F;
    private boolean exactLineSpacingMode = false;
    private IRTFWriter writer = null;
    private RTFColorTable colorTable = null;
    private RTFDocument document = null;
    /**
     * Starts null rather than the default background, so the first setBackgroundColor call with
     * any non-null colour writes a control word.
     */
    private Color backgroundColor;
    private List<TabStop> tabStops = new ArrayList<>();

    public void initialize(IRTFWriter theWriter, RTFColorTable theColorTable, RTFDocument theDocument) {
        this.writer = theWriter;
        this.colorTable = theColorTable;
        this.document = theDocument;
    }

    public final IRTFWriter getWriter() {
        return this.writer;
    }

    public final RTFColorTable getColorTable() {
        return this.colorTable;
    }

    public final Color getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Returns the live list, so a caller that changes it alters this state without any RTF being
     * written.
     */
    public final List<TabStop> getTabStops() {
        return this.tabStops;
    }

    /**
     * Builds a new RTFStyle from the stored one instead of handing out the stored reference.
     */
    public final RTFStyle getStyle() {
        return new RTFStyle(this.style);
    }

    public final boolean isRightToLeft() {
        return this.rightToLeft;
    }

    public final int getFirstLineIndent() {
        return this.firstLineIndent;
    }

    public final int getLeftIndent() {
        return this.leftIndent;
    }

    public final int getRightIndent() {
        return this.rightIndent;
    }

    public final int getSpaceBefore() {
        return this.spaceBefore;
    }

    public final int getSpaceAfter() {
        return this.spaceAfter;
    }

    public final int getExactLineSpacing() {
        return this.exactLineSpacing;
    }

    public final float getLineSpacingMultiple() {
        return this.lineSpacingMultiple;
    }

    public final boolean isExactLineSpacingMode() {
        return this.exactLineSpacingMode;
    }

    public void resetBackgroundColor() throws IOException {
        this.setBackgroundColor(RTFDefaults.defaultBackground);
    }

    public void clearTabStops() {
        this.tabStops.clear();
    }

    public void resetStyle() throws IOException {
        this.setStyle((RTFStyle)null);
    }

    public void resetRightToLeft() throws IOException {
        this.setRightToLeft(false);
    }

    public void resetFirstLineIndent() throws IOException {
        this.setFirstLineIndent(0);
    }

    public void resetLeftIndent() throws IOException {
        this.setLeftIndent(0);
    }

    public void resetRightIndent() throws IOException {
        this.setRightIndent(0);
    }

    public void resetSpaceBefore() throws IOException {
        this.setSpaceBefore(0);
    }

    public void resetSpaceAfter() throws IOException {
        this.setSpaceAfter(0);
    }

    /**
     * Switches to exact spacing of 0 and writes \sl-0 unless already there. As a result, after
     * resetParagraphFormat isExactLineSpacingMode is true, whereas resetState leaves it false with
     * a multiple of 1.0.
     */
    public void resetLineSpacing() throws IOException {
        this.setExactLineSpacing(0);
    }

    public void setBackgroundColor(Color theBackgroundColor) throws IOException {
        this.ensureNoText();
        // Colours are compared by reference, so an equal Color held in a different object still
        // writes a control word.
        if (theBackgroundColor == this.backgroundColor) {
             return;
        } else {
            StringBuilder sb = new StringBuilder();
            if (RTFDefaults.defaultBackground == theBackgroundColor) {
                sb.append("\\cbpat0");
            } else {
                // A negative index means the colour is not yet in the table, so it is added and
                // its new index used.
                int ccIndex = this.colorTable.indexOf(theBackgroundColor);
                if (0 > ccIndex) {
                    ccIndex = this.colorTable.addColor(theBackgroundColor);
                }

                sb.append("\\cbpat");
                // The written number is the table index plus one, since \cbpat0 is what this
                // method writes for the default background; table index 0 gives \cbpat1.
                sb.append(ccIndex + 1);
            }

            this.writer.writeControlWord(sb.toString());
            this.backgroundColor = theBackgroundColor;
        }
    }

    public void setTabStops(List<TabStop> theTabs) throws IOException {
        this.ensureNoText();
        // An empty list returns at once and keeps the current stops; a null list throws
        // NullPointerException.
        int lastTabStop = theTabs.size();
        if (0 == lastTabStop) {
             return;
        } else {
            this.tabStops.clear();
            this.tabStops.addAll(theTabs);
            // The stops are copied into this state's own list and sorted, so the loop adjusts and
            // writes them in ascending position.
            Collections.sort(this.tabStops, new RTFHelpers.TabStopComparator());
            int lastPosition = -1;

            for(int tsIndex = 0; tsIndex < lastTabStop; ++tsIndex) {
                TabStop tabStop = this.tabStops.get(tsIndex);
                // The float position is truncated to whole twips before the gap is checked.
                int currPosition = (int)tabStop.getPosition();
                // Stops at zero or a negative position stay in the list but are neither written
                // nor used as lastPosition.
                if (currPosition > 0) {
                    int positionDifference = currPosition - lastPosition;
                    // a tab stop closer than 29 twips to the last position is moved further out
                    if (positionDifference < 29) {
                        // The stop is pushed to a gap of 30 past the last position. For example,
                        // last = -1 and current = 10 give a gap of 11, so the stop moves to 10 +
                        // 19 = 29. lastPosition is then updated to each written stop, so the next
                        // stop is measured against it.
                        this.tabStops.set(tsIndex, new TabStop((float)(currPosition + (29 - positionDifference + 1)), tabStop.getAlignment(), 0));
                        // Re-reading the replaced element makes the write and lastPosition use the
                        // moved position.
                        tabStop = this.tabStops.get(tsIndex);
                    }

                    this.writer.writeControlWord(RTFStyle.formatTabStop(tabStop));
                    lastPosition = (int)tabStop.getPosition();
                }
            }

        }
    }

    /**
     * Unlike the other setters this skips ensureNoText, so it can run while text is pending. The
     * stop is appended without sorting or spacing. TabStop.equals compares position, alignment and
     * leader, so a stop equal to one already held is ignored.
     */
    public void addTabStop(int thePosition, int theAlignment) throws IOException {
        TabStop tabStop = new TabStop((float)thePosition, theAlignment, 0);
        if (0 <= this.tabStops.indexOf(tabStop)) {
             return;
        } else {
            this.tabStops.add(tabStop);
            this.writer.writeControlWord(RTFStyle.formatTabStop(tabStop));
        }
    }

    public void setStyle(RTFStyle theStyle) throws IOException {
        this.ensureNoText();
        if (null == theStyle) {
            // Clearing when no style is set writes nothing.
            if (null != this.style) {
                this.writer.writeControlWord("\\s0");
                this.style = null;
            }
        } else {
            // A style that compares equal to the current one writes nothing, even if it is a
            // different object.
            if (null != this.style && 0 == this.style.compareTo(theStyle)) {
                 return;
            }

            this.writer.writeControlWord("\\s" + theStyle.getNumber());
            // The style writes its own tab stops and size; they are not added to this state's
            // tabStops list.
            theStyle.writeTabStopsAndSize(this.writer);
            this.style = theStyle;
        }

    }

    public void setRightToLeft(boolean theRightToLeft) throws IOException {
        this.ensureNoText();
        if (theRightToLeft == this.rightToLeft) {
             return;
        } else {
            this.writer.writeControlWord(theRightToLeft ? "\\rtlpar" : "\\ltrpar");
            this.rightToLeft = theRightToLeft;
        }
    }

    public void setFirstLineIndent(int theFirstLineIndent) throws IOException {
        this.ensureNoText();
        if (theFirstLineIndent == this.firstLineIndent) {
             return;
        } else {
            // Values are written as signed whole numbers, so -360 gives \fi-360.
            this.writer.writeControlWord("\\fi" + String.valueOf(theFirstLineIndent));
            this.firstLineIndent = theFirstLineIndent;
        }
    }

    public void setLeftIndent(int theLeftIndent) throws IOException {
        this.ensureNoText();
        if (theLeftIndent == this.leftIndent) {
             return;
        } else {
            this.writer.writeControlWord("\\li" + String.valueOf(theLeftIndent));
            this.leftIndent = theLeftIndent;
        }
    }

    public void setRightIndent(int theRightIndent) throws IOException {
        this.ensureNoText();
        if (theRightIndent == this.rightIndent) {
             return;
        } else {
            this.writer.writeControlWord("\\ri" + String.valueOf(theRightIndent));
            this.rightIndent = theRightIndent;
        }
    }

    public void setSpaceBefore(int theSpaceBefore) throws IOException {
        this.ensureNoText();
        if (theSpaceBefore == this.spaceBefore) {
             return;
        } else {
            this.writer.writeControlWord("\\sb" + String.valueOf(theSpaceBefore));
            this.spaceBefore = theSpaceBefore;
        }
    }

    public void setSpaceAfter(int theSpaceAfter) throws IOException {
        this.ensureNoText();
        if (theSpaceAfter == this.spaceAfter) {
             return;
        } else {
            this.writer.writeControlWord("\\sa" + String.valueOf(theSpaceAfter));
            this.spaceAfter = theSpaceAfter;
        }
    }

    public void setExactLineSpacing(int theExactSpacing) throws IOException {
        this.ensureNoText();
        // Repeating the same value writes nothing only while already in exact mode; coming from
        // multiple mode it always writes. For example 240 writes \sl-240.
        if (this.exactLineSpacingMode && theExactSpacing == this.exactLineSpacing) {
             return;
        } else {
            this.writer.writeControlWord("\\sl-" + String.valueOf(theExactSpacing));
            this.exactLineSpacing = theExactSpacing;
            this.exactLineSpacingMode = true;
        }
    }

    public void setLineSpacingMultiple(float theMultiple) throws IOException {
        this.ensureNoText();
        // Zero as well as negative multiples throw IllegalArgumentException.
        if (0.0F >= theMultiple) {
            throw new IllegalArgumentException("Multiple cannot be negative");
        } else if (!this.exactLineSpacingMode && theMultiple == this.lineSpacingMultiple) {
             return;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("\\sl");
            // The spacing is 240 times the multiple, truncated: 1.5 writes \sl360\slmult1 and
            // 1.001 writes \sl240\slmult1.
            sb.append((int)(240.0F * theMultiple));
            sb.append("\\slmult1");
            this.writer.writeControlWord(sb.toString());
            this.lineSpacingMultiple = theMultiple;
            this.exactLineSpacingMode = false;
        }
    }

    public void setSingleSpacing() throws IOException {
        this.setLineSpacingMultiple(1.0F);
    }

    public void setDoubleSpacing() throws IOException {
        this.setLineSpacingMultiple(2.0F);
    }

    /**
     * Each reset writes its own control word where the value differs from its default, and \pard
     * is written last. clearTabStops writes nothing.
     */
    public void resetParagraphFormat() throws IOException {
        this.resetBackgroundColor();
        this.clearTabStops();
        this.resetStyle();
        this.resetRightToLeft();
        this.resetFirstLineIndent();
        this.resetLeftIndent();
        this.resetRightIndent();
        this.resetSpaceBefore();
        this.resetSpaceAfter();
        this.resetLineSpacing();
        this.writer.writeControlWord("\\pard");
    }

    /**
     * Changes the fields only and writes no RTF. It also restores the default line-spacing
     * multiple and mode.
     */
    public void resetState() {
        this.backgroundColor = RTFDefaults.defaultBackground;
        this.tabStops.clear();
        this.style = null;
        this.rightToLeft = false;
        this.leftIndent = this.rightIndent = this.firstLineIndent = this.exactLineSpacing = this.spaceAfter = this.spaceBefore = 0;
        this.lineSpacingMultiple = 1.0F;
        this.exactLineSpacingMode = false;
    }

    /**
     * Writes only the differences from the other state. The other state's line-spacing mode and
     * value are applied as well.
     */
    public void applyState(RTFParagraphFormatState newState) throws IOException {
        this.setBackgroundColor(newState.getBackgroundColor());
        // An empty tab list in the other state leaves this state's stops unchanged, because
        // setTabStops returns early on empty input.
        this.setTabStops(newState.getTabStops());
        this.setStyle(newState.getStyle());
        this.setRightToLeft(newState.isRightToLeft());
        this.setFirstLineIndent(newState.getFirstLineIndent());
        this.setLeftIndent(newState.getLeftIndent());
        this.setRightIndent(newState.getRightIndent());
        this.setSpaceAfter(newState.getSpaceAfter());
        this.setSpaceBefore(newState.getSpaceBefore());
        // Only the line-spacing mode in force in the other state is applied; its inactive value is
        // not copied.
        if (newState.isExactLineSpacingMode()) {
            this.setExactLineSpacing(newState.getExactLineSpacing());
        } else {
            this.setLineSpacingMultiple(newState.getLineSpacingMultiple());
        }
    }

    /**
     * Copies field values without writing RTF. The style and the TabStop objects are shared with
     * the source, while the tab list itself stays this state's own.
     */
    public void copyStateFrom(RTFParagraphFormatState source) {
        this.backgroundColor = source.backgroundColor;
        this.tabStops.clear();
        this.tabStops.addAll(source.tabStops);
        this.style = source.style;
        this.rightToLeft = source.rightToLeft;
        this.firstLineIndent = source.firstLineIndent;
        this.leftIndent = source.leftIndent;
        this.rightIndent = source.rightIndent;
        this.spaceAfter = source.spaceAfter;
        this.spaceBefore = source.spaceBefore;
        this.exactLineSpacing = source.exactLineSpacing;
        this.lineSpacingMultiple = source.lineSpacingMultiple;
        this.exactLineSpacingMode = source.exactLineSpacingMode;
    }

    /**
     * Also takes the source's writer, colour table and document, so this state then writes to the
     * same output and shares the source's pending-text check.
     */
    public void copyAllFrom(RTFParagraphFormatState source) {
        this.copyStateFrom(source);
        this.writer = source.writer;
        this.colorTable = source.colorTable;
        this.document = source.document;
    }

    /**
     * Guards every setter except addTabStop. Formatting can change only before any text of the
     * current paragraph is pending, and only once initialize or copyAllFrom has set all three
     * collaborators.
     */
    private void ensureNoText() {
        if (null == this.document || null == this.writer || null == this.colorTable) {
            throw new IllegalStateException("Member variable is null");
        } else if (this.document.isTextPending()) {
            throw new IllegalStateException("Text In Current Paragraph");
        }
    }
}
