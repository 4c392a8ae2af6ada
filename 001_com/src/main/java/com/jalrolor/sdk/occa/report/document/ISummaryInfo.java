/*
 * Declares get/set pairs for a report's descriptive metadata: five strings (author, comments,
 * keywords, subject and title) and one boolean, IsSavingWithPreview. It extends IClone, so
 * implementations can copy the whole summary at once rather than property by property.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.lib.IClone;

public abstract interface ISummaryInfo
  extends IClone
{
  public abstract String getAuthor();
  
  public abstract String getComments();
  
  public abstract boolean getIsSavingWithPreview();
  
  public abstract String getKeywords();
  
  public abstract String getSubject();
  
  public abstract String getTitle();
  
  public abstract void setAuthor(String author);
  
  public abstract void setComments(String comments);
  
  public abstract void setIsSavingWithPreview(boolean isSavingWithPreview);
  
  public abstract void setKeywords(String keywords);
  
  public abstract void setSubject(String subject);
  
  public abstract void setTitle(String title);
}
