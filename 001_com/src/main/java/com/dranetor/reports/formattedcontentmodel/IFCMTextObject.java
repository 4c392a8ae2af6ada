/*
 * A textual object made of paragraphs reached by index, flagged as a field object or an
 * unsupported object.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMTextObject extends IFCMTextualObject {
public abstract IFCMTextParagraph getTextParagraphByIndex(int i);

public abstract int getParagraphCount();

public abstract boolean isFieldObject();

public abstract boolean isUnsupportedObject();
}
