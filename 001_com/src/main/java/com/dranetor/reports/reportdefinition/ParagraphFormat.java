/*
 * Holds a paragraph's alignment, line-spacing kind and amount, three indents and reading order.
 * Outside code can only read these. The package-private setters let this package change them after
 * construction, and the constructor goes through the same setters. equals and hashCode cover the
 * same seven fields, so two formats built from equal arguments are equal and hash alike.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

public class ParagraphFormat
{
  private AlignmentType alignment;
  private LineSpacingType lineSpacing;
  private int lineSpacingValue;
  private int leftIndent;
  private int firstLineIndent;
  private int rightIndent;
  private ReadingOrderType readingOrder;

  /**
   * Indents are passed as first-line, left, right, while the fields and getters list left before
   * first-line.
   */
  public ParagraphFormat(AlignmentType aAlignment, LineSpacingType aLineSpacing, int aLineSpacingValue, int aFirstLineIndent, int aLeftIndent, int aRightIndent, ReadingOrderType aReadingOrder)
  {
    this.lineSpacingValue = 0;
    this.leftIndent = 0;
    this.firstLineIndent = 0;
    this.rightIndent = 0;

    setAlignment(aAlignment);
    setLineSpacing(aLineSpacing, aLineSpacingValue);
    setIndents(aFirstLineIndent, aLeftIndent, aRightIndent);
    setReadingOrder(aReadingOrder);
  }

  /**
   * Requires the exact same class, so a subclass instance never equals a ParagraphFormat; enum
   * fields compare by identity, which for enums matches equals.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    ParagraphFormat format = (ParagraphFormat)obj;

    return (this.alignment == format.alignment) && (this.lineSpacing == format.lineSpacing) && (this.lineSpacingValue == format.lineSpacingValue) && (this.leftIndent == format.leftIndent) && (this.firstLineIndent == format.firstLineIndent) && (this.rightIndent == format.rightIndent) && (this.readingOrder == format.readingOrder);
  }

  /**
   * Starts at 59 and multiplies by 97 before adding each field, with null enums counting as 0. An
   * earlier field is multiplied more times: two formats differing only by leftIndent 1 differ in
   * hash by 97^3 = 912673, since three more multiplications follow it. A setter changes the hash,
   * so a format should not be modified while it sits in a hash-based collection.
   */
  @Override
  public int hashCode()
  {
    int hash = 59;
    hash = 97 * hash + (this.alignment != null ? this.alignment.hashCode() : 0);
    hash = 97 * hash + (this.lineSpacing != null ? this.lineSpacing.hashCode() : 0);
    hash = 97 * hash + this.lineSpacingValue;
    hash = 97 * hash + this.leftIndent;
    hash = 97 * hash + this.firstLineIndent;
    hash = 97 * hash + this.rightIndent;
    hash = 97 * hash + (this.readingOrder != null ? this.readingOrder.hashCode() : 0);
    return hash;
  }

  public AlignmentType getAlignment()
  {
    return this.alignment;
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

  public LineSpacingType getLineSpacing()
  {
    return this.lineSpacing;
  }

  public int getLineSpacingValue()
  {
    return this.lineSpacingValue;
  }

  public ReadingOrderType getReadingOrder()
  {
    return this.readingOrder;
  }

  void setAlignment(AlignmentType value)
  {
    this.alignment = value;
  }

  void setIndents(int aFirstLineIndent, int aLeftIndent, int aRightIndent)
  {
    this.firstLineIndent = aFirstLineIndent;
    this.leftIndent = aLeftIndent;
    this.rightIndent = aRightIndent;
  }

  /**
   * Kind and amount can only be changed together through this method.
   */
  void setLineSpacing(LineSpacingType aLineSpacing, int aLineSpacingValue)
  {
    this.lineSpacing = aLineSpacing;
    this.lineSpacingValue = aLineSpacingValue;
  }

  void setReadingOrder(ReadingOrderType value)
  {
    this.readingOrder = value;
  }

  /**
   * Renders each field as name=value in angle brackets after the class prefix, with enums shown by
   * their toString.
   */
  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();

    buf.append("ParagraphFormat:<");

    buf.append("mask=");
    buf.append(">");

    buf.append("<");
    buf.append("alignment=");
    buf.append(this.alignment);

    buf.append("><");
    buf.append("lineSpacing=");
    buf.append(this.lineSpacing);

    buf.append("><");
    buf.append("lineSpacingValue=");
    buf.append(this.lineSpacingValue);

    buf.append("><");
    buf.append("leftIndent=");
    buf.append(this.leftIndent);

    buf.append("><");
    buf.append("firstLineIndent=");
    buf.append(this.firstLineIndent);

    buf.append("><");
    buf.append("rightIndent=");
    buf.append(this.rightIndent);

    buf.append("><");
    buf.append("readingOrder=");
    buf.append(this.readingOrder);
    buf.append(">");

    return buf.toString();
  }
}
