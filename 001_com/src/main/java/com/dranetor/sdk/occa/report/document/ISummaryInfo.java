/*
 * Cloneable descriptive metadata for a report: title, subject, author, comments and keywords as
 * String get/set pairs, plus a boolean flag for saving with preview.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface ISummaryInfo extends IClone {
    String getTitle();

    void setTitle( String title );

    String getSubject();

    void setSubject( String subject );

    String getAuthor();

    void setAuthor( String author );

    String getComments();

    void setComments( String comments );

    String getKeywords();

    void setKeywords( String keywords );

    boolean getIsSavingWithPreview();

    void setIsSavingWithPreview( boolean isSavingWithPreview);
}
