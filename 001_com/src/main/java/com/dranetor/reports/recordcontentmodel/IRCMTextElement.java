package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.reportdefinition.IFontInfo;

/**
 * <code>IRCMTextElement</code>.
 */
public interface IRCMTextElement
{
   /**
    * @return The font for this paragraph element, or <code>null</code> if this paragraph
    *   element's font is the same as the font of the paragraph containing it.
    */
   public IFontInfo getFont();

   /**
    * @return The text in this paragraph element, or an empty <code>String</code> if there
    *   is no text in this paragraph element.
    */
   public String getTextRun();
}
