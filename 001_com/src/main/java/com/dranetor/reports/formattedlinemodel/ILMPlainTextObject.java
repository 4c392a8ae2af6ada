/*
 * Line-model object whose content is a plain string.
 */
package com.dranetor.reports.formattedlinemodel;

public interface ILMPlainTextObject extends ILMObject
{
    
    public String getPlainText();
}
