package com.dranetor.reports.recordcontentmodel;

import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.ReadingOrderType;

/**
 * <code>IRCMTextParagraph</code>.
 * 
 */
public interface IRCMTextParagraph
{
   /**
    * Retrieves the vertical alignment of a paragraph.
    * @return The vertical alignment of a paragraph.
    */
   public AlignmentType getVerticalAlignment();

   /**
    * Retrieves the horizontal alignment of a paragraph.
    * @return The horizontal alignment of a paragraph.
    */
   public AlignmentType getHorizontalAlignment();

   /**
    * Retrieves the reading order of a paragraph.
    * @return the reading order of a paragraph.
    */
   public ReadingOrderType getReadingOrder();

   /**
    * Retrieves the left indentation of a paragraph.
    * @return The left indentation of a paragraph.
    */
   public int getLeftIndent();

   /**
    * Retrieves the specified nth element of an paragraph.
    * @param index The index of the nth paragraph element
    * @return the nth paragraph element of a paragraph or, if there is no nth paragraph
    *   element, <code>null</code>.
    */
   public IRCMTextElement getNthElement(int index);

   /**
    * Retrieves the number of text elements contained in the paragraph.
    * @return the number of text elements contained in the paragraph or 0 if none exist.
    */
   public int getNElements();
}
