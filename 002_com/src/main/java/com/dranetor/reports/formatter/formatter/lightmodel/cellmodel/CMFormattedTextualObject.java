/*
 * Adapts one formatted text object to the cell-model interfaces, through nested views over its
 * paragraphs, text lines, tab units and runs. computeVisibility uses the object's first line
 * number and its count of fitting lines to find the visible paragraphs, stores each paragraph's
 * visible line range on the paragraph itself and caches the paragraph range in this object.
 * addCellObjects and getTextParagraph rely on that cached range. A tab-unit view reads the index
 * its line stored in the last getTabUnitByIndex call, so a tab unit should be used right after it
 * is fetched from that same line object.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTabUnit;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextElement;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextLine;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedParagraph;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextDefinition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.RunInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.TabUnit;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.TextElement;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Formatted text objects, implementation of {@link ICMTextParagraph}, {@link ICMTextLine},
 * {@link ICMTabUnit} and {@link ICMTextElement}.
 */
class CMFormattedTextualObject extends CMCellModelObject
{
    /**
     * The wrapped formatted object, set once in the constructor; getFormattedObject returns it,
     * and the visibility and clipping checks read its size, first line number and text definition.
     */
    private AbstractFormattedTextualObject textObject;
    
    /**
     * Represents a formatted textual object's paragraph in a CMCellModel scope.
     */
    protected class CMTextParagraph implements ICMTextParagraph
    {
        /**
         * Every method here delegates to this paragraph; the nested line, element and tab-unit
         * views also index its run list and its definition paragraph's element list.
         */
        final FormattedParagraph paragraph;
        
        public CMTextParagraph(FormattedParagraph paragraph)
        {
            this.paragraph = paragraph;
        }
        
        public double getMultipleLineSpacing()
        {
            if (this.paragraph.getLineSpacingType() == LineSpacingType.multiple)
            {
                // The stored spacing is scaled by 65536, so a stored 98304 yields 1.5; for any
                // spacing type other than multiple this getter returns 0.0 instead.
                return this.paragraph.getLineSpacing()  / 65536.0;
            }
            return 0.0;
        }
        
        public int getExactLineSpacing()
        {
            if (this.paragraph.getLineSpacingType() == LineSpacingType.exact)
            {
                // This is the raw stored spacing, returned only for the exact type; callers get 0
                // from whichever of the two spacing getters does not match the type.
                return this.paragraph.getLineSpacing();
            }
            return 0;
        }
        
        public LineSpacingType getLineSpacingType()
        {
            return this.paragraph.getLineSpacingType();
        }
        
        public boolean testTabUnitSupport()
        {
            return this.paragraph.testTabUnitSupport();
        }
        
        public ReadingOrderType getReadingOrder()
        {
            return this.paragraph.getReadingOrder();
        }
        
        public int getTextLineCount()
        {
            return paragraph.getVisibleTextLineCount();
        }
        
        public ICMTextLine getTextLineByIndex(int index)
        {
            // Each call builds a new line view, so every returned line starts with its own tab
            // unit index of 0; null is returned when the paragraph yields no line at that index.
            FormattedTextLine ftl = (FormattedTextLine) this.paragraph.getTextLineByIndex(index);
            if (ftl != null)
            {
                return new CMTextLine(ftl);
            } 
            else
            {
                return null;
            }
        }
        
        public int getRightIndent()
        {
            return this.paragraph.getRightIndent();
        }
        
        public int getLeftIndent()
        {
            return this.paragraph.getLeftIndent();
        }
        
        public int getFirstLineIndent()
        {
            return this.paragraph.getFirstLineIndent();
        }
        
        public int getTabStopCount()
        {
            return this.paragraph.getTabStopCount();
        }
        
        public int getTabStopByIndex(int nIndex)
        {
            return this.paragraph.getTabStopByIndex(nIndex);
        }
        
        public AlignmentType getTabStopAlignmentByIndex(int nIndex)
        {
            return this.paragraph.getTabStopAlignmentByIndex(nIndex);
        }
        
        public AlignmentType getHorizontalAlignment()
        {
            // Both alignments come from the definition paragraph behind the formatted paragraph,
            // not from the formatted paragraph itself.
            return this.paragraph.getParagraph().getAlignment();
        }
        
        public VerticalAlignmentType getVerticalAlignment()
        {
            return this.paragraph.getParagraph().getVerticalAlignment();
        }
        
        /** Represents a text line in a paragraph, represents a small document contained in one 
         * horizontal line in a textual object.
         *
         */
        protected class CMTextLine implements ICMTextLine
        {
            FormattedTextLine textLine = null;
            /**
             * Index of the tab unit most recently requested through getTabUnitByIndex; every
             * tab-unit view made from this line reads it, so an older tab-unit view works with the
             * newest index.
             */
            int tabUnitIndex = 0;
            
            public CMTextLine(FormattedTextLine line)
            {
                this.textLine = line;
            }
            
            public CMTextLine(FormattedTextLine line, TwipPoint upperLeftCorner)
            {
                this.textLine = line;
            }
            
            public float getWidth()
            {
                return this.textLine.getExtent();
            }
            
            public int getAscent()
            {
                return this.textLine.getAscent();
            }
            
            public int getDescent() 
            {
                return this.textLine.getDescent();
            }
            
            public int getHeight()
            {
                return this.textLine.getHeight();
            }
            
            public ICMTextElement getTextElementByIndex(int index)
            {
                // Element indexes are line-relative: the line's first run index plus index selects
                // a run in the paragraph's run list, e.g. first run 5 and index 2 give run 7.
                if (this.textLine.getRunCount() > 0 && index < this.textLine.getRunCount())
                {
                    RunInfo ri = (RunInfo) paragraph.getRuns().get(
                            this.textLine.getFirstRunIndex() + index);
                    // The run's elementIndex selects the definition element that holds the run's
                    // text and font.
                    ParagraphElement element = (ParagraphElement) paragraph.getParagraph().getElements().get(
                            ri.elementIndex);
                    if (element != null)
                    {
                        return new CMLineElement(element, ri);
                    } else
                    {
                        return null;
                    }
                } else if (this.textLine.getRunCount() == 0 && index == 0)
                {
                    // A line with no runs still exposes one element at index 0, which carries only
                    // the font of the paragraph's first element; this assumes the paragraph has at
                    // least one element.
                    FontColourProperties fcp = ((ParagraphElement) paragraph.getParagraph().getElements().get(
                            0)).getFontColour();
                    return new CMLineElement(fcp);
                } else
                {
                    return null;
                }
            }
            
            public ICMTabUnit getTabUnitByIndex(int index)
            {
                // The index is stored before the lookup because the returned tab unit's leading,
                // trailing and element counts depend on it.
                this.tabUnitIndex = index;
                TabUnit tu = this.textLine.getNthTabUnit(index);
                return tu != null ? new CMTabUnit(tu) : null;
            }
            
            public int getTabUnitCount()
            {
                return this.textLine.getTabUnitCount();
            }
            
            public int getElementCount()
            {
                // For an empty line this reports 0, even though getTextElementByIndex(0) still
                // returns the font-only element.
                return this.textLine.getRunCount();
            }
            
            /** Represents a line section between two tabs, a text element.
             */
            public class CMLineElement implements ICMTextElement
            {
                /**
                 * The element and the run stay null for the font-only element built for an empty
                 * line.
                 */
                ParagraphElement element = null;
                RunInfo run = null;
                FontColourProperties fontColour = null;
                int index = -1;
                
                public CMLineElement(ParagraphElement e, RunInfo ri)
                {
                    this.element = e;
                    this.run = ri;
                    // The font and colour of a normal element come from its definition element.
                    this.fontColour = this.element.getFontColour();
                }
                
                /**
                 * constructor for empty paragraphs.
                 * @param fcp
                 */
                public CMLineElement(FontColourProperties fcp)
                {
                    this.fontColour = fcp;
                }
                
                /* No white space information is provided.
                 */
                public char [] getWhiteSpaces()
                {
                    return null;
                }
                
                /* No cluster boundary information is provided.
                 */
                public char [] getClusterBoundaries()
                {
                    return null;
                }
                
                public boolean isRTLReadingOrder()
                {
                    // everything is treated as LTR
                    return false;
                }
                
                public TextElementType getTextElementType()
                {
                    // The line-end type applies to a line with neither tab units nor runs;
                    // otherwise a tab run is a tab, and anything else, including a run-less
                    // element on a non-empty line, is text.
                    if (textLine.getTabUnitCount() == 0 && textLine.getRunCount() == 0)
                    {
                        return TextElementType.lineEnd;
                    } else if (this.run != null && this.run.isTabRun)
                    {
                        return TextElementType.tab;
                    } else
                    {
                        return TextElementType.text;
                    }
                }
                
                public IFontInfo getFont()
                {
                    // The properties object is cast, so it must implement IFontInfo or a
                    // ClassCastException is thrown.
                    return (IFontInfo) this.fontColour;
                }
                
                public int getCharacterSpacing()
                {
                    if (this.run != null)
                    {
                        // Tab runs, and the font-only element that has no run, report no extra
                        // character spacing.
                        return this.run.isTabRun ? 0 : this.element.getCharacterSpacing();
                    } else 
                    {
                        return 0;
                    }
                }
                
                public String getTextRun()
                {
                    // The checks run in order: an empty line gives a newline, a run-less element
                    // gives an empty string, a tab run gives a tab character, and any other run
                    // gives its slice of the element text.
                    if (CMTextLine.this.textLine.getTabUnitCount() == 0 && CMTextLine.this.textLine.getRunCount() == 0)
                    {
                        return "\n";
                    }
                    else if (this.run == null)
                    {
                        return "";
                    } 
                    else if (this.run.isTabRun)
                    {
                        return "\t";
                    } 
                    else
                    {
                        String value = ((TextElement) this.element).getText();
                        String result = null;
                        if (CMFormattedTextualObject.this.getFormattedObject() == null && this.run.indexInElement == 0 && CMTextLine.this.textLine.getTabUnitCount() == 1)
                        {
                            result = value.substring(this.run.indexInElement, this.run.indexInElement + value.length());
                        }
                        else
                        {
                            // The slice starts at the run's offset in the element and is charCount
                            // long, e.g. text "Hello world" with offset 6 and count 5 gives
                            // "world"; the run must fit inside the text or substring throws.
                            result = value.substring(this.run.indexInElement, this.run.indexInElement + this.run.charCount);
                        }
                        return result;
                    }
                }
            }
            protected class CMTabUnit implements ICMTabUnit
            {
                TabUnit tabUnit = null;
                
                public CMTabUnit(TabUnit tu)
                {
                    this.tabUnit = tu;
                }
                
                public int getTrailingTabElementCount()
                {
                    int trailingTabElementCount = 0;
                    // only the last tab unit of the line has trailing elements:
                    // the runs of the line that follow it.
                    if (CMTextLine.this.tabUnitIndex == CMTextLine.this.textLine.getTabUnitCount() - 1)
                    {
                       //last one
                        int firstNonTrailingRun = this.tabUnit.getFirstRunIndex() + this.tabUnit.getRunCount();
                        // Trailing runs reach from the end of this tab unit's runs to the end of
                        // the line, e.g. line runs 10 to 17 and a tab unit covering runs 14 and 15
                        // give 18 - 16 = 2.
                        trailingTabElementCount = CMTextLine.this.textLine.getFirstRunIndex() + CMTextLine.this.textLine.getRunCount() - firstNonTrailingRun;
                    }
                    return trailingTabElementCount;
                }
                
                public int getLeadingTabElementCount()
                {
                    // Leading runs start where the previous tab unit's runs end, or at the line's
                    // first run for the first tab unit.
                    int firstNonLeadingRun = CMTextLine.this.textLine.getFirstRunIndex();
                    if (CMTextLine.this.tabUnitIndex > 0)
                    {
                        //check previous one
                        TabUnit tu = CMTextLine.this.textLine.getNthTabUnit(CMTextLine.this.tabUnitIndex - 1);
                        firstNonLeadingRun = tu.getFirstRunIndex() + tu.getRunCount();
                    } 
                    
                    int lastLeadingRun = this.tabUnit.getFirstRunIndex() + this.tabUnit.getRunCount();
                    int leadingTabElementCount = 0;
                    // Only consecutive tab runs are counted, and counting stops at the first text
                    // run, e.g. runs 12 and 13 as tabs and run 14 as text give 2.
                    for (int i = firstNonLeadingRun; i < lastLeadingRun
                            && ((RunInfo) paragraph.getRuns().get(i)).isTabRun; i++)
                    {
                        leadingTabElementCount++;
                    }
                    return leadingTabElementCount;
                }
                
                // identity order, no RTL reordering is done.
                public int[] getVisualToLogicalOrderArray()
                {
                    int[] visualLogical;
                    // The array covers only the tab unit's own runs, not the leading or trailing
                    // runs that getElementCount adds.
                    visualLogical = new int[this.tabUnit.getRunCount()];
                    for (int i = 0; i < this.tabUnit.getRunCount(); i++)
                    {
                        visualLogical[i] = i;
                    }
                    return visualLogical;
                }
                
                /* The alignment character and run are not tracked, both return 0.
                 */
                public int getAlignmentCharN()
                {
                    return 0;
                }
                public int getAlignmentRunN()
                {
                    return 0;
                }
                
                public int getPosition()
                {
                    // The tab unit's position is taken as points and converted to twips.
                    return Twip.PointsToTwips( this.tabUnit.getPosition() );
                }
                
                public AlignmentType getAlignment()
                {
                    // tab units are always left aligned
                    return AlignmentType.left;
                }
                
                public int getElementCount()
                {
                    // This range must match the one in getTextElementByIndex, since callers use
                    // this count to bound the indexes they pass there.
                    int firstNonLeadingRun = CMTextLine.this.textLine.getFirstRunIndex();
                    if (CMTextLine.this.tabUnitIndex > 0)
                    {
                        //check previous one
                        TabUnit prevTu = CMTextLine.this.textLine.getNthTabUnit(CMTextLine.this.tabUnitIndex - 1);
                        firstNonLeadingRun = prevTu.getFirstRunIndex() + prevTu.getRunCount();
                    } 
                    
                    // the last tab unit also counts the trailing runs of the line.
                    int elementCount = 0;
                    if (CMTextLine.this.tabUnitIndex == CMTextLine.this.textLine.getTabUnitCount() - 1)
                    {
                       //last one
                        int firstNonTrailingRun = this.tabUnit.getFirstRunIndex() + this.tabUnit.getRunCount();
                        int lastRunIndex = CMTextLine.this.textLine.getFirstRunIndex() + CMTextLine.this.textLine.getRunCount() ;
                        int trailingTabElementCount = lastRunIndex - firstNonTrailingRun;
                        // With the previous unit ending at run 12, this unit covering runs 14 and
                        // 15, and the line ending after run 17, the count is 14 - 12 + 2 + 2 = 6.
                        elementCount = this.tabUnit.getFirstRunIndex() - firstNonLeadingRun + this.tabUnit.getRunCount() + trailingTabElementCount;
                    }
                    else
                    {
                        // A tab unit that is not last covers only the runs from the end of the
                        // previous unit to its own end, which is 4 in the same example.
                        elementCount = this.tabUnit.getFirstRunIndex() - firstNonLeadingRun + this.tabUnit.getRunCount();
                    }
                    return elementCount;
                }
                
                public ICMTextElement getTextElementByIndex(int index)
                {
                    int firstNonLeadingRun = CMTextLine.this.textLine.getFirstRunIndex();
                    if (CMTextLine.this.tabUnitIndex > 0)
                    {
                        //check previous one
                        TabUnit prevTu = CMTextLine.this.textLine.getNthTabUnit(CMTextLine.this.tabUnitIndex - 1);
                        firstNonLeadingRun = prevTu.getFirstRunIndex() + prevTu.getRunCount();
                    } 
                    
                    // When the tab unit starts right where the previous one ended, index counts
                    // from the tab unit's first run; the last tab unit may also reach past its own
                    // runs up to the end of the line.
                    if (this.tabUnit.getFirstRunIndex() == firstNonLeadingRun && ( index < this.tabUnit.getRunCount() ||
                        (CMTextLine.this.tabUnitIndex == CMTextLine.this.textLine.getTabUnitCount() -1 && this.tabUnit.getFirstRunIndex() + index < CMTextLine.this.textLine.getFirstRunIndex() + CMTextLine.this.textLine.getRunCount())))                  
                    {
                        //the text fragment is aligned with the tab
                        RunInfo ri = (RunInfo) paragraph.getRuns().get(
                                this.tabUnit.getFirstRunIndex() + index);
                        ParagraphElement element = (ParagraphElement) paragraph.getParagraph().getElements().get(
                                ri.elementIndex);
                        if (element != null)
                        {
                            return new CMLineElement(element, ri);
                        }
                    } else if (this.tabUnit.getFirstRunIndex() > firstNonLeadingRun && ( index 
                            < this.tabUnit.getFirstRunIndex() - firstNonLeadingRun + this.tabUnit.getRunCount() ||
                        (CMTextLine.this.tabUnitIndex == CMTextLine.this.textLine.getTabUnitCount() -1 && firstNonLeadingRun + index < CMTextLine.this.textLine.getFirstRunIndex() + CMTextLine.this.textLine.getRunCount())))
                    {
                        //the text fragment is not aligned with the tab
                        RunInfo ri = (RunInfo) paragraph.getRuns().get(
                                firstNonLeadingRun + index);
                        ParagraphElement element = (ParagraphElement) paragraph.getParagraph().getElements().get(
                                ri.elementIndex);
                        if (element != null)
                        {
                            return new CMLineElement(element, ri);
                        }

                    }
                    // Null covers indexes outside the range, a null definition element, and a tab
                    // unit that starts before the end of the previous one.
                    return null;
                }
                
            }
            
        }
        
    }
    /**
     * Set once visibility has been computed, so later calls reuse the cached paragraph range.
     */
    private boolean visibilityComputed = false;
    /**
     * Absolute paragraph indexes in the text definition that bound the visible range; visible
     * paragraph indexes are offsets from the first one.
     */
    private int firstVisibleParagraph = 0;
    private int lastVisibleParagraph = 0;
    /**
     * Applied to the data cell only when that cell has no background of its own.
     */
    private Color backgroundColour = null;
    
    CMFormattedTextualObject(AbstractFormattedTextualObject foTextObject, CMCellModelContext context)
    {
        // The object's size is read here, so foTextObject must not be null.
        super(context, foTextObject.getSize());
        this.textObject = foTextObject;
    }
    
    @Override
    protected IFormattedObject getFormattedObject()
    {
        return this.textObject;
    }
    
    @Override
    void addCellObjects(CMCellModelOptions options, int xOffset, int yOffset)
    {
        // One data cell sits at the object's location shifted by the given offset; it goes into
        // the object list of the first visible line only.
        CMCellObject dataCell = new CMDataCell(this, xOffset + this.getLocation().x, yOffset
                + this.getLocation().y, CMCellTypeEnum.DataPageCell);
        if (dataCell.getBackgroundColour() == null && this.backgroundColour != null)
        {
            dataCell.setBackgroundColour(this.backgroundColour);
        }
        FormattedTextDefinition ftd = this.textObject.getFormattedTextDefinition();
        int nVisParagraphs = getVisibleParagraphCount();
        // With no visible paragraphs no line objects are added, and the data cell built above is
        // never put into a list.
        if (0 == nVisParagraphs)
        {
            return;
        }
        
        // nTop starts at the object's top and grows by each line's height, e.g. a top of 100 and
        // two lines of 240 place the lines at 100 and 340.
        int nTop = yOffset + this.getLocation().y;
        for (int i = 0; i < nVisParagraphs; i++)
        {
            // Visible paragraph i is mapped to its absolute index by adding the first visible
            // paragraph.
            FormattedParagraph paragraph = ftd.getNthFormattedParagraph(i + this.firstVisibleParagraph);
            
            int nVisLines = paragraph.getVisibleTextLineCount();
            for (int j = 0; j < nVisLines; j++)
            {
                FormattedTextLine ftl = (FormattedTextLine) paragraph.getTextLineByIndex(j);
                List lineObjects = new ArrayList();
                
                if (i == 0 && j == 0)
                {
                    lineObjects.add(dataCell);
                }
                addLineObjects(nTop, lineObjects);
                nTop += ftl.getHeight();
                // The options keep the smallest positive line height seen so far; lines of zero
                // height are ignored.
                if (options.getMinObjectHeight() > ftl.getHeight() && ftl.getHeight() > 0) 
                {
                    options.setMinObjectHeight(ftl.getHeight());
                }
            }
        }
    }
    
    @Override
    FormattedObjectType getObjectType()
    {
        return FormattedObjectType.text;
    }
    
    public int getVisibleParagraphCount()
    {
        // The cut-below-text and missing-definition cases return 0 without setting the flag, so
        // they are checked again on every call.
        if (!this.visibilityComputed)
        {
            if (this.textObject.isCutBelowText())
            {
                return 0;
            }
            
            if (this.textObject.getFormattedTextDefinition() == null)
            {
                return 0;
            }
            computeVisibility();
            this.visibilityComputed = true;
        }
        
        // The count is the width of the cached range, e.g. first 2 and last 4 give 3; when every
        // paragraph lies before the first visible line it is 0.
        return this.lastVisibleParagraph - this.firstVisibleParagraph + 1;
    }
    
    private void computeVisibility()
    {
        FormattedTextDefinition ftd = this.textObject.getFormattedTextDefinition();
        if (ftd == null)
        {
            return;
        }
        // The range is reset on every call; with no paragraphs last becomes -1, which makes the
        // visible count 0.
        this.firstVisibleParagraph = 0;
        this.lastVisibleParagraph = ftd.getParagraphCount()- 1;
        int firstLineNumber = this.textObject.getFirstLineNumber();
        // firstLineNumber is zero-based, while firstVisibleLine and lastVisibleLine are one-based
        // positions counted over all the paragraphs' lines.
        int firstVisibleLine = firstLineNumber + 1;
        int lastVisibleLine = firstVisibleLine + this.textObject.getNFittingLines(firstLineNumber) - 1;
        //compute line count in this object.
        int currentLineCount = 0;
        for (int i = 0; i < ftd.getParagraphCount(); i++)
        {
            FormattedParagraph fp = ftd.getNthFormattedParagraph(i);
            if (firstVisibleLine <= currentLineCount + fp.getLineCount() )
            {
                int firstVisible = 0;
                if (firstVisibleLine > currentLineCount)
                {
                    // This converts the one-based overall position to a zero-based index in this
                    // paragraph: 5 - 3 - 1 = 1 in that example.
                    firstVisible = firstVisibleLine - currentLineCount - 1;
                }
                if (lastVisibleLine <= currentLineCount + fp.getLineCount())
                {
                    //last line is in this paragraph
                    fp.setVisibility(firstVisible, lastVisibleLine - currentLineCount - 1);
                    this.lastVisibleParagraph = i;
                    break;          
                }
                else
                {
                    fp.setVisibility(firstVisible, fp.getLineCount() - 1);
                }
            }
            else
            {
                // A paragraph that ends before the first visible line is skipped entirely, which
                // moves the start of the visible range.
                this.firstVisibleParagraph++;
            }
            currentLineCount += fp.getLineCount(); 
        }
    }
    
    public ICMTextParagraph getTextParagraph(int index)
    {
        // The index is relative to the first visible paragraph, so visibility must already be
        // computed through getVisibleParagraphCount or isClipped, or the offset is 0; the index is
        // not bounds-checked.
        int invIndex = index + this.firstVisibleParagraph;
        FormattedTextDefinition ftd = this.textObject.getFormattedTextDefinition();
        FormattedParagraph fp   =  ftd.getNthFormattedParagraph(invIndex);
        return  new CMTextParagraph(fp);
    }
    
    @Override
    public boolean isClipped()
    {
        ClippingType clipping = this.getClippingType();
        if ( null != clipping ) {
            // A clipping type stored by an earlier call is returned directly, so the check below
            // runs only once per object.
            return clipping != ClippingType.None;
        }
        
        if (!this.visibilityComputed)
        {
            if (this.textObject.isCutBelowText())
            {
                // Text cut below is reported as unclipped without computing visibility or setting
                // the flag.
                this.setClippingType(ClippingType.None);
                return false;
            }
            
            computeVisibility();
            this.visibilityComputed = true;
        }
        
        FormattedTextDefinition ftd = this.textObject.getFormattedTextDefinition();
        if (ftd == null)
        {
            this.setClippingType(ClippingType.None);
            return false;
        }
        // The range check also covers an empty definition, where the last visible paragraph is -1.
        if (this.lastVisibleParagraph >= 0 && this.lastVisibleParagraph < ftd.getParagraphCount())
        {
            FormattedParagraph fp = ftd.getNthFormattedParagraph(this.lastVisibleParagraph);
            int lineCount = fp.getVisibleTextLineCount();
            if (lineCount == 0)
            {
                this.setClippingType(ClippingType.None);
                return false;
            }
            
            FormattedTextLine ftl = (FormattedTextLine) fp.getTextLineByIndex(lineCount - 1);
            // The bottom of the last visible line is its offset plus its height, e.g. 800 + 240 =
            // 1040, so an object height of 1000 makes the object clipped vertically.
            int lineLowerLeft = ftl.getLineOffset() + ftl.getHeight();
            if (this.textObject.getSize().cy < lineLowerLeft)
            {
                this.setClippingType(ClippingType.Vertical);
                return true;
            }
        }
    
        this.setClippingType(ClippingType.None);
        return false;
    }

    /**
     * The colour is read only in addCellObjects, so it must be set before that call to take
     * effect.
     */
    public void setBackgroundColour(Color backgroundColor) {
        this.backgroundColour = backgroundColor;
    }

}
