package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

/**
 * <code>IRCMStringField</code>.
 */
public interface IRCMStringField extends IRCMFieldObject
{

   /**
    * @return the formatted text in this field.
    * @throws CrystalException if there was a problem with this string field's formatted content.
    */
   public IRCMFormattedTextContent getFormattedContent() throws CrystalException;
}
