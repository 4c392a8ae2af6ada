package com.dranetor.reports.formattedcontentmodel.cellmodel;

/**
 * 
 * <p> This class provides the ability to extract a <code>ICMCellObject</code> 
 * as a line object retrievable through the normal cell structure.</p>
 * 
 * <p>Each object should be cast to be of its correct form i.e. if the 
 * instance is determined to be of ICMLineObject the object should be cast
 * to be of <code>ICMLineObject</code> type, and the relative methods used.
 * </p>
 */
public interface ICMLineObject extends ICMCellObject
{
}
