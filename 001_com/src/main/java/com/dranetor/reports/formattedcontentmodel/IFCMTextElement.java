package com.dranetor.reports.formattedcontentmodel;

/**
 * This class defines the Text Element information for Report Object.
 */
public interface IFCMTextElement {


    /**
     * Retrieve an array of whether each character is whitespace or not.
     * @return an array of whether each character is whitespace or not.
     */
    char[] getWhiteSpaces();
    /**
     * Retrieve a array of whether each internal grapheme cluster boundary.
     *
     * The array length is the same as the text run string.  It does not have a
     * boundary at the front or back, only internal boundaries.
     * @return the array of grapheme cluster boundary.
     */
    char[] getClusterBoundaries();
    /**
     * Returns whether text element is RTL reading order.
     * @return true if text element is RTL reading order.
     */
    boolean isRTLReadingOrder();
    /**
     * Returns the collapseability of the type of text element.
     * @return the collapseability of the type of text element.
     */
    TextElementType getTextElementType();
    /**
     * Retrieve the font of text element.
     * @return font of text element, instance of IFCMFontInfo.
     * @see IFCMFontInfo
     */
    IFCMFontInfo getFont();
    /**
     * Retrieve the character spacing of text element.
     * @return character spacing of text element.
     *          0 means default width.
     */
    int getCharacterSpacing();
    /**
     * Retrieve the text run of text element..
     * @return text run of text element.
     */
    String getTextRun();
    /**
     * Retrieve the visible character count of text run.
     * @return the visible character count of text run.
     */
    int getVisibleCharacterCount();
}
