/*
 * One paragraph of formatted text: indents, reading order, horizontal alignment, tab stops with
 * their alignments, and the text lines it holds. Line spacing comes as a multiple in a double and
 * as an exact amount in an int, alongside a line spacing type.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

public interface IFCMTextParagraph {

  public abstract double getMultipleLineSpacing();

  public abstract int getExactLineSpacing();

  public abstract LineSpacingType getLineSpacingType();

  public abstract boolean testTabUnitSupport();

  public abstract ReadingOrderType getReadingOrder();

  public abstract int getTextLineCount();

  public abstract IFCMTextLine getTextLineByIndex(int i);

  public abstract int getRightIndent();

  public abstract int getLeftIndent();

  public abstract int getFirstLineIndent();

  public abstract int getTabStopCount();

  public abstract int getTabStopByIndex(int i);

  public abstract AlignmentType getTabStopAlignmentByIndex(int i);

  public abstract AlignmentType getHorizontalAlignment();
}
