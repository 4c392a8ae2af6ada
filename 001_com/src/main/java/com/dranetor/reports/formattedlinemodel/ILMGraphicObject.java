/*
 * Line-model object that wraps a graphic from the formatted content model.
 */
package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;

public interface ILMGraphicObject extends ILMObject
{
    public IFCMGraphicObject getGraphicObject() ;
}
