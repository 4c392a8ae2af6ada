package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

/**
 * <code>IRCMTextObject</code>.
 */
public interface IRCMTextObject extends IRCMReportObject
{
   /**
    * @return <code>true</code> if this text object is a simple content and <code>false</code>
    *   if it is a formatted content.
    * @throws CrystalException if there was a problem with this text object's content.
    */
   public boolean isSimpleContent() throws CrystalException;

   /**
    * @return the formatted text in this text object.
    * @throws CrystalException if there was a problem with this text object's formatted
    *   content.
    */
   public IRCMFormattedTextContent getFormattedContent() throws CrystalException;

   /**
    * @return the simple text in this text object.
    * @throws CrystalException if there was a problem with this text object's simple content.
    */
   public IRCMSimpleTextContent getSimpleContent() throws CrystalException;
}
