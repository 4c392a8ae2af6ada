/*
 * Turns the formatted lines of rich-text paragraphs into positioned line objects for a section
 * layout. For each paragraph, createParagraphInfo must run before modelParagraph: it copies
 * indents and alignment into a ParagraphInfo and refills the shared paragraphTabStops list, sorted
 * by position, which addTabStops later reads. modelParagraph walks the paragraph's lines and
 * builds a TextLineInfo for each. It only counts a line narrower than the minimum width, and
 * passes any other line to addLine. addLine derives horizontal bounds from the paragraph alignment
 * and vertical bounds from baseline, ascent and descent, lays the line out if the section accepts
 * it, then attaches the line's tab stops to its user data.
 */
package com.dranetor.reports.formatter.formatter.linemodel.rtf;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractTextObjectModeller;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.priterio.sdk.enums.AlignmentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.swing.text.TabStop;

public class LMRichTextTOModeller extends AbstractTextObjectModeller {
    public static final int DEFAULT_TAB_SPACING = 360;
    /**
     * Read from the "MinimumObjectWidth" property and compared with line widths after conversion
     * to twips; Integer.parseInt throws NumberFormatException if the property is absent or not an
     * integer, so construction fails.
     */
    public final int minObjectWidth;

    /**
     * Orders tab stops by ascending position; equal positions compare as 0, and because
     * Collections.sort is stable they keep their insertion order.
     */
    protected static final class TabStopComparator implements Comparator<TabStop> {
        @Override // java.util.Comparator
        public int compare(TabStop stop1, TabStop stop2) {
            if (stop1.getPosition() > stop2.getPosition()) {
                return 1;
            }
            if (stop1.getPosition() < stop2.getPosition()) {
                return -1;
            }
            return 0;
        }
    }

    private final TabStopComparator tabStopComparator = new TabStopComparator();

    /**
     * Tab stops of the paragraph currently being modelled, kept sorted so the last element has the
     * largest position.
     */
    private final List<TabStop> paragraphTabStops = new ArrayList();

    public LMRichTextTOModeller(Properties textObjectProps, AbstractLMSectionModeller a_SectionModeller) {
        super(textObjectProps, a_SectionModeller);
        this.minObjectWidth = Integer.parseInt(getProperties().getProperty("MinimumObjectWidth"));
    }

    @Override // com.dranetor.reports.formatter.formatter.linemodel.AbstractTextObjectModeller
    protected void reset() {
        super.reset();
        // Drops the previous paragraph's stops so they cannot leak into the next text object.
        this.paragraphTabStops.clear();
    }

    @Override // com.dranetor.reports.formatter.formatter.linemodel.AbstractTextObjectModeller
    protected AbstractTextObjectModeller.ParagraphInfo createParagraphInfo(IFCMTextParagraph a_Paragraph) {
        // Cleared before refilling, otherwise stops from earlier paragraphs would pile up and be
        // copied onto this paragraph's lines.
        this.paragraphTabStops.clear();
        AbstractTextObjectModeller.ParagraphInfo pi = new AbstractTextObjectModeller.ParagraphInfo();
        pi.lineCount = a_Paragraph.getTextLineCount();
        pi.firstLineIndent = a_Paragraph.getFirstLineIndent();
        pi.leftIndent = a_Paragraph.getLeftIndent();
        pi.rightIndent = a_Paragraph.getRightIndent();
        pi.alignment = a_Paragraph.getHorizontalAlignment();
        int tabStopCount = a_Paragraph.getTabStopCount();
        for (int tabStops = 0; tabStops < tabStopCount; tabStops++) {
            int tabPosition = a_Paragraph.getTabStopByIndex(tabStops);
            AlignmentType tabAlignment = a_Paragraph.getTabStopAlignmentByIndex(tabStops);
            // Leader 0 means no leader; the alignment comes from toTabAlignment.
            TabStop tabStop = new TabStop(tabPosition, toTabAlignment(tabAlignment), 0);
            this.paragraphTabStops.add(tabStop);
        }
        // Sorting here lets addTabStops take the last element as the furthest paragraph stop.
        Collections.sort(this.paragraphTabStops, this.tabStopComparator);
        return pi;
    }

    private AbstractTextObjectModeller.TextLineInfo buildLineInfo(IFCMTextLine a_TextLine) {
        AbstractTextObjectModeller.TextLineInfo li = new AbstractTextObjectModeller.TextLineInfo();
        li.baseline = a_TextLine.getBaselineLocation().y;
        // Width is converted to twips before the comparison, and tooNarrow is strict: a width
        // equal to minObjectWidth still counts as wide enough.
        li.width = Twip.PointsToTwips(a_TextLine.getWidth());
        li.tooNarrow = li.width < this.minObjectWidth;
        li.ascent = a_TextLine.getAscent();
        li.descent = a_TextLine.getDescent();
        li.tabUnitCount = a_TextLine.getTabUnitCount();
        return li;
    }

    /**
     * Rebuilds a_UserData.tabStops from scratch, with every position shifted left by
     * a_xLinePadding so it is relative to the line's start. Example: indent 720, a line tab unit
     * at 2160 and a paragraph last stop at 1440 give a kept line stop at 1440 and a paragraph stop
     * at 720.
     */
    private void addTabStops(int a_xLinePadding, LMUserData a_UserData, IFCMTextLine a_TextLine, AbstractTextObjectModeller.TextLineInfo a_LineInfo) {
        int o_ElementCount = 0;
        int o_TabWidth = 0;
        int o_TabPaddingOffset = 0;
        int tabStopCount = this.paragraphTabStops.size();
        a_UserData.tabStops.clear();
        TabStop lastTabStop = null;
        if (tabStopCount > 0) {
            lastTabStop = this.paragraphTabStops.get(tabStopCount - 1);
        }
        int elementCount = 0;
        for (int lineTab = 0; lineTab < a_LineInfo.tabUnitCount; lineTab++) {
            IFCMTabUnit tabUnit = a_TextLine.getTabUnitByIndex(lineTab);
            if (null != tabUnit) {
                int position = tabUnit.getPosition();
                AlignmentType alignType = tabUnit.getAlignment();
                // Elements are counted from every non-null unit, including units whose position is
                // not above 0 and so add no stop.
                elementCount += tabUnit.getElementCount();
                if (position > 0) {
                    switch (alignType) {
                        case centred:
                            o_TabPaddingOffset = o_TabWidth / 2;
                            break;
                        case right:
                            o_TabPaddingOffset = 0;
                            break;
                        case decimal:
                            o_TabPaddingOffset = (int) (o_TabWidth * 0.75d);
                            break;
                        default:
                            o_TabPaddingOffset = o_TabWidth;
                            break;
                    }
                    TabStop tempTabStop = new TabStop(position - a_xLinePadding, toTabAlignment(alignType), 0);
                    int o_TabPosition = (position + o_TabPaddingOffset) - a_xLinePadding;
                    // line tab stops are only kept beyond the paragraph's last tab stop
                    if (tabStopCount <= 0 || null == lastTabStop || position > lastTabStop.getPosition()) {
                        a_UserData.tabStops.add(tempTabStop);
                    }
                }
            }
        }
        // Paragraph stops are copied only when the paragraph has stops and the line has at least
        // one tab element; a line with no tab elements keeps only the line stops.
        if (tabStopCount > 0 && elementCount > 0) {
            for (TabStop tabStop : this.paragraphTabStops) {
                TabStop tempTabStop3 = new TabStop(tabStop.getPosition() - a_xLinePadding, tabStop.getAlignment(), tabStop.getLeader());
                a_UserData.tabStops.add(tempTabStop3);
            }
        }
        // Line stops and paragraph stops are added in two passes, so this final sort merges them
        // into one ascending list.
        Collections.sort(a_UserData.tabStops, new TabStopComparator());
    }

    private void addLine(IFCMTextLine a_TextLine, AbstractTextObjectModeller.TextLineInfo a_LineInfo, AbstractTextObjectModeller.ParagraphInfo a_ParaInfo, int a_SequenceNumber) {
        int indent = 0;
        // The first line uses leftIndent plus firstLineIndent; for example, left 720 and
        // first-line -360 give 360, a hanging indent.
        boolean bFirstLine = 0 == a_SequenceNumber;
        if (bFirstLine) {
            indent = a_ParaInfo.leftIndent + a_ParaInfo.firstLineIndent;
        } else {
            indent = a_ParaInfo.leftIndent;
        }
        TwipRect textObjectBounds = getObjectInfo().bounds;
        int bounds_r = 0;
        int bounds_l = 0;
        // The default label sits before justified, but Java matches case labels regardless of
        // order, so justified lines still reach their own case.
        switch (a_ParaInfo.alignment) {
            case centred:
                // Centring shifts by half the net indent. Example: object left 0 and width 7200,
                // line width 3000, indent 720, right indent 0 give indent2 360 and left 0 + 2100 +
                // 360 = 2460, with the right edge at 5460.
                int indent2 = (indent - a_ParaInfo.rightIndent) / 2;
                int center = textObjectBounds.getLeft() + ((textObjectBounds.getWidth() - a_LineInfo.width) / 2) + indent2;
                bounds_l = center;
                bounds_r = center + a_LineInfo.width;
                break;
            case right:
                // A right-aligned line is flush to the object's right edge minus rightIndent; the
                // left and first-line indents play no part.
                bounds_l = (textObjectBounds.getRight() - a_LineInfo.width) - a_ParaInfo.rightIndent;
                bounds_r = textObjectBounds.getRight() - a_ParaInfo.rightIndent;
                break;
            default:
                bounds_l = textObjectBounds.getLeft() + indent;
                bounds_r = (textObjectBounds.getLeft() + indent) + a_LineInfo.width;
                break;
            case justified:
                bounds_l = textObjectBounds.getLeft() + indent;
                // The last line of a justified paragraph ends at its own width, like a left-aligned
                // line.
                if (a_ParaInfo.lineCount - 1 == a_SequenceNumber) {
                    bounds_r = (textObjectBounds.getLeft() + indent) + a_LineInfo.width;
                    break;
                } else {
                    // Non-last justified lines stretch to the object's right edge minus
                    // rightIndent, whatever the measured line width.
                    bounds_r = (textObjectBounds.getLeft() + textObjectBounds.getWidth()) - a_ParaInfo.rightIndent;
                    break;
                }
        }
        // The vertical extent runs from baseline minus ascent to baseline plus descent.
        TwipRect bounds = new TwipRect(bounds_l, a_LineInfo.baseline - a_LineInfo.ascent, bounds_r, a_LineInfo.baseline + a_LineInfo.descent);
        // A line the section cannot place is dropped, and the job line count is not incremented for it.
        if (!getSectionModeller().fitsMinimumSize(bounds)) {
            return;
        }
        LMUserData userData = new LMUserData();
        userData.objectInfo = this.textObject;
        userData.textLine = a_TextLine;
        userData.alignment = a_ParaInfo.alignment;
        // The user data spans the object's full width but only the line's vertical extent, while
        // layoutObject receives the tight bounds computed above.
        userData.bounds = new TwipRect(textObjectBounds.getLeft(), bounds.getTop(), textObjectBounds.getRight(), bounds.getBottom());
        layoutObject(bounds, userData);
        getJobInfo().lineCount++;
        // The indent is passed as padding so tab stops are measured from where this line's text
        // starts.
        addTabStops(indent, userData, a_TextLine, a_LineInfo);
    }

    @Override // com.dranetor.reports.formatter.formatter.linemodel.AbstractTextObjectModeller
    protected void modelParagraph(IFCMTextParagraph a_Paragraph, AbstractTextObjectModeller.ParagraphInfo a_ParaInfo) {
        // A paragraph with no lines adds nothing and changes no count.
        if (a_ParaInfo.lineCount <= 0) {
            return;
        }
        for (int lineIndex = 0; lineIndex < a_ParaInfo.lineCount; lineIndex++) {
            IFCMTextLine textLine = a_Paragraph.getTextLineByIndex(lineIndex);
            // Null lines are skipped without being counted, unlike too-narrow lines, which still
            // raise the job line count.
            if (textLine != null) {
                AbstractTextObjectModeller.TextLineInfo lineInfo = buildLineInfo(textLine);
                if (lineInfo.tooNarrow) {
                    getJobInfo().lineCount++;
                } else {
                    addLine(textLine, lineInfo, a_ParaInfo, lineIndex);
                }
            }
        }
    }

    /**
     * The values returned match the javax.swing.text.TabStop constants ALIGN_LEFT (0), ALIGN_RIGHT
     * (1), ALIGN_CENTER (2) and ALIGN_DECIMAL (4). Justified and any other type fall back to left,
     * and a null argument throws NullPointerException at the switch.
     */
    private int toTabAlignment(AlignmentType textObjectAlignment) {
        int returnAlignment = 0;
        switch (textObjectAlignment) {
            case centred:
                returnAlignment = 2;
                break;
            case right:
                returnAlignment = 1;
                break;
            case decimal:
                returnAlignment = 4;
                break;
            case left:
                returnAlignment = 0;
                break;
            default:
                returnAlignment = 0;
                break;
        }
        return returnAlignment;
    }
}
