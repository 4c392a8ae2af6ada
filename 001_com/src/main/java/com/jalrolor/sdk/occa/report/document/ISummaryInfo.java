package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Descriptive document metadata; every field is a string except the save-with-preview flag.
 */
public abstract interface ISummaryInfo
  extends IClone
{
  public abstract String getAuthor();
  
  public abstract String getComments();
  
  public abstract boolean getIsSavingWithPreview();
  
  public abstract String getKeywords();
  
  public abstract String getSubject();
  
  public abstract String getTitle();
  
  public abstract void setAuthor(String paramString);
  
  public abstract void setComments(String paramString);
  
  public abstract void setIsSavingWithPreview(boolean paramBoolean);
  
  public abstract void setKeywords(String paramString);
  
  public abstract void setSubject(String paramString);
  
  public abstract void setTitle(String paramString);
}
