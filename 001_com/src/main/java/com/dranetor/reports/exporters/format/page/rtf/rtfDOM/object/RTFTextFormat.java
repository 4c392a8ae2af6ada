/*
 * Holds the character and paragraph formatting for RTF text and converts it to RTF control words.
 * writeTo writes the font, size, style flags, direction, alignment, expansion, frame text
 * direction, indents and reading order. Line spacing and tab stops come separately from
 * lineSpacingControl and tabStopControls. copyFrom and clone copy every formatting field, and the
 * matches methods compare spacing and indents against given values. The string helpers all build
 * their result in one shared buffer that each call clears, so calls on one instance must not
 * overlap.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFStyleSheet;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFWritableBase;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

class RTFTextFormat
  extends RTFWritableBase
{
  protected boolean inTable;
  /**
   * decreaseNesting keeps this at zero or above.
   */
  protected int nesting;
  protected int fontIndex = 0;
  /**
   * The size is in twips. The default of 200 twips is 10 points, which writeTo emits as \fs20.
   */
  protected int fontSize = 200;
  protected int fontCharset = 1;
  /**
   * Character spacing in twips. getExpansionControl writes it both in quarter points and in twips.
   */
  protected int expansion = 0;
  /**
   * In degrees. Only 0, 90 and 270 produce a text-direction control.
   */
  protected int frameTextRotation = 0;
  protected int colorIndex = 0;
  protected int spaceBefore = 0;
  protected boolean wordWrap = true;
  /**
   * Twips in one single-spaced line, the base that multiple line spacing is scaled from.
   */
  protected final int TWIPS_PER_LINE = 240;
  protected LineSpacingType lineSpacingType = LineSpacingType.exact;
  /**
   * lineSpacingType decides whether this value or lineSpacingMultiple is used. Each setter also
   * switches the type.
   */
  protected int lineSpacingExact = 0;
  protected double lineSpacingMultiple = 1.0D;
  protected int firstLineIndent = 0;
  protected int leftIndent = 0;
  protected int rightIndent = 0;
  protected boolean bold = false;
  protected boolean italic = false;
  protected boolean underline = false;
  protected boolean strike = false;
  protected boolean leftToRightParagraph = true;
  protected AlignmentType alignment = AlignmentType.left;
  protected ReadingOrderType readingOrder = ReadingOrderType.leftToRightOrder;
  /**
   * Kept sorted by RTFTabStop's ordering, and a stop that compares equal to one already in the set
   * is not added.
   */
  protected final SortedSet<RTFStyleSheet.RTFTabStop> tabStops = new TreeSet();
  /**
   * Scratch space shared by the string helpers and toString. Each of them clears it before use.
   */
  private final StringBuilder buffer = new StringBuilder(256);
  
  public boolean isInTable()
  {
    return this.inTable;
  }
  
  public int getNesting()
  {
    return this.nesting;
  }
  
  public int getFontIndex()
  {
    return this.fontIndex;
  }
  
  public int getFontSize()
  {
    return this.fontSize;
  }
  
  public int getFontCharset()
  {
    return this.fontCharset;
  }
  
  public int getExpansion()
  {
    return this.expansion;
  }
  
  public int getFrameTextRotation()
  {
    return this.frameTextRotation;
  }
  
  public LineSpacingType getLineSpacingType()
  {
    return this.lineSpacingType;
  }
  
  public int getLineSpacingExact()
  {
    return this.lineSpacingExact;
  }
  
  public double getLineSpacingMultiple()
  {
    return this.lineSpacingMultiple;
  }
  
  public int getFirstLineIndent()
  {
    return this.firstLineIndent;
  }
  
  public int getLeftIndent()
  {
    return this.leftIndent;
  }
  
  public int getRightIndent()
  {
    return this.rightIndent;
  }
  
  public boolean isBold()
  {
    return this.bold;
  }
  
  public boolean isItalic()
  {
    return this.italic;
  }
  
  public boolean isUnderline()
  {
    return this.underline;
  }
  
  public boolean isStrike()
  {
    return this.strike;
  }
  
  public boolean isLeftToRightParagraph()
  {
    return this.leftToRightParagraph;
  }
  
  public AlignmentType getAlignment()
  {
    return this.alignment;
  }
  
  public ReadingOrderType getReadingOrder()
  {
    return this.readingOrder;
  }
  
  public int getTabStopCount()
  {
    return this.tabStops.size();
  }
  
  public SortedSet<RTFStyleSheet.RTFTabStop> getTabStops()
  {
    return this.tabStops;
  }
  
  public void setInTable(boolean inTable)
  {
    this.inTable = inTable;
  }
  
  public void increaseNesting()
  {
    this.nesting += 1;
  }
  
  public void decreaseNesting()
  {
    // Extra calls at zero have no effect, so the count never goes negative.
    if (this.nesting > 0) {
      this.nesting -= 1;
    }
  }
  
  public void setFontIndex(int fontIndex)
  {
    this.fontIndex = fontIndex;
  }
  
  public void setFontSize(int fontSize)
  {
    this.fontSize = fontSize;
  }
  
  public void setFontCharset(int fontCharset)
  {
    this.fontCharset = fontCharset;
  }
  
  public void setExpansion(int expansion)
  {
    this.expansion = expansion;
  }
  
  public void setFrameTextRotation(int frameTextRotation)
  {
    this.frameTextRotation = frameTextRotation;
  }
  
  /**
   * Switching to exact spacing keeps the old multiple value, but that value is ignored until
   * setLineSpacingMultiple runs again.
   */
  public void setLineSpacingExact(int lineSpacingExact)
  {
    this.lineSpacingType = LineSpacingType.exact;
    this.lineSpacingExact = lineSpacingExact;
  }
  
  public void setLineSpacingMultiple(double lineSpacingMultiple)
  {
    this.lineSpacingType = LineSpacingType.multiple;
    this.lineSpacingMultiple = lineSpacingMultiple;
  }
  
  public void setFirstLineIndent(int firstLineIndent)
  {
    this.firstLineIndent = firstLineIndent;
  }
  
  public void setLeftIndent(int leftIndent)
  {
    this.leftIndent = leftIndent;
  }
  
  public void setRightIndent(int rightIndent)
  {
    this.rightIndent = rightIndent;
  }
  
  public void setIndents(int firstLineIndent, int leftIndent, int rightIndent)
  {
    this.firstLineIndent = firstLineIndent;
    this.leftIndent = leftIndent;
    this.rightIndent = rightIndent;
  }
  
  public void setBold(boolean bold)
  {
    this.bold = bold;
  }
  
  public void setItalic(boolean italic)
  {
    this.italic = italic;
  }
  
  public void setUnderline(boolean underline)
  {
    this.underline = underline;
  }
  
  public void setStrike(boolean strike)
  {
    this.strike = strike;
  }
  
  public void setLeftToRightParagraph(boolean leftToRightParagraph)
  {
    this.leftToRightParagraph = leftToRightParagraph;
  }
  
  public void setAlignment(AlignmentType alignment)
  {
    this.alignment = alignment;
  }
  
  public void setReadingOrder(ReadingOrderType readingOrder)
  {
    this.readingOrder = readingOrder;
  }
  
  public int getColorIndex()
  {
    return this.colorIndex;
  }

  public void setColorIndex(int colorIndex)
  {
    this.colorIndex = colorIndex;
  }

  public int getSpaceBefore()
  {
    return this.spaceBefore;
  }

  public void setSpaceBefore(int spaceBefore)
  {
    this.spaceBefore = spaceBefore;
  }

  public boolean isWordWrap()
  {
    return this.wordWrap;
  }

  public void setWordWrap(boolean wordWrap)
  {
    this.wordWrap = wordWrap;
  }

  public void clearTabStops()
  {
    this.tabStops.clear();
  }
  
  public void addTabStop(AlignmentType alignment, int position)
  {
    this.tabStops.add(new RTFStyleSheet.RTFTabStop(alignment, position));
  }
  
  public void writeTo(IRTFWriter writer)
    throws IOException
  {
    writer.write("\\f" + this.fontIndex);
    // The twips are converted to points and doubled because \fs counts half points. For example,
    // 240 twips gives 12 points and writes \fs24.
    writer.write("\\fs" + Twip.TwipsToPointsInt(this.fontSize) * 2);
    if (this.bold) {
      writer.write("\\b");
    }
    if (this.italic) {
      writer.write("\\i");
    }
    if (this.underline) {
      writer.write("\\ul");
    }
    if (this.strike) {
      writer.write("\\strike");
    }
    // The paragraph direction comes from leftToRightParagraph. readingOrderControl below writes a
    // second direction word from readingOrder, which is an independent field.
    writer.write(this.leftToRightParagraph ? "\\ltrpar" : "\\rtlpar");
    
    writer.write(getAlignmentControl());
    writer.write(getExpansionControl());
    writer.write(frameTextDirection());
    writer.write(indentControl());
    writer.write(readingOrderControl());
  }
  
  public String getAlignmentControl()
  {
    switch (this.alignment)
    {
    case right: 
      return "\\qr";
    case centred: 
      return "\\qc";
    case justified: 
      return "\\qj";
    // defaultAligned writes no alignment word. Left and any other value not listed give \ql.
    case defaultAligned: 
      return "";
    default: 
      return "\\ql";
    }
  }
  
  public String getVertAltControl()
  {
    return "\\vertalt";
  }
  
  public String getExpansionControl()
  {
    this.buffer.delete(0, this.buffer.length());
    // Expansion is written in quarter points and in twips. For example, 20 twips is 1 point,
    // giving "\expnd4\expndtw20".
    return this.buffer.append("\\expnd").append((int)(Twip.TwipsToPoints(this.expansion) * 4.0D)).append("\\expndtw").append(this.expansion).toString();
  }
  
  public String frameTextDirection()
  {
    switch (this.frameTextRotation)
    {
    case 0: 
      return "\\frmtxlrtb";
    case 90: 
      return "\\frmtxbtlr";
    case 270: 
      return "\\frmtxtbrl";
    }
    // Any other rotation writes no text-direction control.
    return "";
  }
  
  public String lineSpacingControl()
  {
    this.buffer.delete(0, this.buffer.length());
    switch (this.lineSpacingType)
    {
    case exact: 
      // A negative \sl means an exact height: 300 gives "\sl-300\slmult0". For multiple spacing,
      // 1.5 gives 1.5 × 240 = 360 and writes "\sl360\slmult1".
      return this.buffer.append("\\sl-").append(this.lineSpacingExact).append("\\slmult0").toString();
    case multiple: 
      return this.buffer.append("\\sl").append((int)(this.lineSpacingMultiple * 240.0D)).append("\\slmult1").toString();
    // Any other spacing type produces no control.
    default: 
      return "";
    }
  }
  
  public String indentControl()
  {
    this.buffer.delete(0, this.buffer.length());
    return this.buffer.append("\\fi").append(this.firstLineIndent).append("\\li").append(this.leftIndent).append("\\ri").append(this.rightIndent).toString();
  }
  
  public String readingOrderControl()
  {
    return ReadingOrderType.leftToRightOrder == this.readingOrder ? "\\ltrpar" : "\\rtlpar";
  }
  
  public String tabStopControls()
  {
    this.buffer.delete(0, this.buffer.length());
    for (RTFStyleSheet.RTFTabStop tabStop : this.tabStops)
    {
      // Left and any other alignment add no type word, only the \tx position.
      switch (tabStop.getAlignment())
      {
      case right: 
        this.buffer.append("\\tqr");
        break;
      case centred: 
        this.buffer.append("\\tqc");
        break;
      case decimal: 
        this.buffer.append("\\tqdec");
        break;
      default: 
        break;
      }
      // Stops come out in the set's sorted order, each type word immediately before its position.
      this.buffer.append("\\tx").append(tabStop.getPosition());
    }
    return this.buffer.toString();
  }
  
  public boolean matchesLineSpacing(LineSpacingType otherType, int otherExact, double otherMultiple)
  {
    // The types must match first. After that only the value that belongs to the type is compared,
    // and a multiple must be exactly equal.
    if (otherType != this.lineSpacingType) {
      return false;
    }
    switch (otherType)
    {
    case exact: 
      return otherExact == this.lineSpacingExact;
    case multiple: 
      return otherMultiple == this.lineSpacingMultiple;
    default: 
      return false;
    }
  }
  
  public boolean matchesIndents(int newFirstLineIndent, int newLeftIndent, int newRightIndent)
  {
    return (this.firstLineIndent == newFirstLineIndent) && (this.leftIndent == newLeftIndent) && (this.rightIndent == newRightIndent);
  }
  
  /**
   * Copies the tab stops into this object's own set and returns this so calls can be chained. The
   * shared buffer is not copied.
   */
  public RTFTextFormat copyFrom(RTFTextFormat source)
  {
    this.inTable = source.inTable;
    this.nesting = source.nesting;
    this.fontIndex = source.fontIndex;
    this.fontSize = source.fontSize;
    this.fontCharset = source.fontCharset;
    this.expansion = source.expansion;
    this.frameTextRotation = source.frameTextRotation;
    this.colorIndex = source.colorIndex;
    this.spaceBefore = source.spaceBefore;
    this.wordWrap = source.wordWrap;
    this.lineSpacingType = source.lineSpacingType;
    this.lineSpacingExact = source.lineSpacingExact;
    this.lineSpacingMultiple = source.lineSpacingMultiple;
    this.firstLineIndent = source.firstLineIndent;
    this.leftIndent = source.leftIndent;
    this.rightIndent = source.rightIndent;
    this.bold = source.bold;
    this.italic = source.italic;
    this.underline = source.underline;
    this.strike = source.strike;
    this.leftToRightParagraph = source.leftToRightParagraph;
    this.alignment = source.alignment;
    this.readingOrder = source.readingOrder;
    this.tabStops.clear();
    this.tabStops.addAll(source.tabStops);
    return this;
  }
  
  @Override
  public Object clone()
  {
    // Builds a new instance through copyFrom instead of calling Object.clone.
    return new RTFTextFormat().copyFrom(this);
  }
  
  @Override
  public String toString()
  {
    this.buffer.delete(0, this.buffer.length());
    // Shows only the alignment and the bold flag.
    return this.buffer.append("align=").append(this.alignment.toString()).append(' ').append("bold=").append(this.bold).append(' ').toString();
  }
  
  public RTFTextFormat()
  {
    this.inTable = false;
    this.nesting = 0;
  }
}
