/*
 * Cell item made of text paragraphs, read by count and index.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

public interface ICMTextObject extends ICMCellObject
{
    
    public ICMTextParagraph getTextParagraphByIndex(int index);

    public int getParagraphCount();
}
