package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.reportdefinition.IFontInfo;
import com.dranetor.reports.reportdefinition.IStringFormat;
import com.priterio.sdk.enums.AlignmentType;

/**
 * <code>IRCMSimpleTextContent</code>.
 * 
 */
public interface IRCMSimpleTextContent
{
   /**
    * Retrieves the text of a simple text object.
    * @return The <code>String</code> text of a simple text object.
    */
   public String getValueString();

   /**
    * Retrieves the prefix section of the simple text object (if enabled) 
    * @param resolve if the text resource strings are to be resolved
    */
   public String getPrefix(boolean resolve);

   /**
    * Retrieves the suffix section of the simple text object (if enabled) 
    * @param resolve if the text resource strings are to be resolved
    */
   public String getSuffix(boolean resolve);

   /**
    * Retrieves the Fixed Left section of the simple text object (if enabled) 
    * @param resolve if the text resource strings are to be resolved
    */
   public String getFixedLeft(boolean resolve);

   /**
    * Retrieves the Fixed Right section of the simple text object (if enabled) 
    * @param resolve if the text resource strings are to be resolved
    */
   public String getFixedRight(boolean resolve);

   /**
    * Retrieves the font information of a simple text object.
    * @return The font information of a simple text object.
    */    
   public IFontInfo getFontInfo ();

   /**
    * Retrieves the horizontal alignment of a simple text object.
    * @return The horizontal alignment of a simple text object.
    */    
   public AlignmentType getHorizontalAlignment();

   /**
    * Retrieves the vertical alignment of a simple text object.
    * @return The vertical alignment of a simple text object.
    */
   public AlignmentType getVerticalAlignment();

   /**
    * Returns the string formatting settings that apply to this simple text object, alongside the
    * font and alignment getters above.
    */
   public IStringFormat getSimpleTextProperties ();

}
