package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

/**
 * <p> Text content made up of formatted paragraphs. </p>
 */
public interface IRCMFormattedTextContent {

    /**
     * Get the nth paragraph object from contained text.
     */
    IRCMTextParagraph getTextParagraphByIndex(int index);

    /**
     * The number of paragraphs contained in this text
     */
    int getParagraphCount();

    /**
     * Returns this object's simple content.
     */
    IRCMSimpleTextContent getSimpleContent() throws CrystalException;

    /**
     * Returns true if this object's content is simple or if it is
     * a complex object whose content has become simple.
     */
    boolean isSimpleContent();

    /**
     * Returns true if this is a field object but has been morphed to a string.
     * If it Is not a field object, the method can be ignored.
     */
    boolean isFormattedStringFieldObject();    

}
