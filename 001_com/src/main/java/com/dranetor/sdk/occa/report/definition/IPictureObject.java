/*
 * Joins the graphic-object contract with IRepositoryObject, and adds a picture type and the raw
 * picture bytes as an IByteArray.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.IRepositoryObject;

/**
  *
  * Picture Object in a report
  *
  */
public interface IPictureObject extends IGraphicObject, IRepositoryObject
{
  /**
   * The type and the data are set separately, so keeping them in step is left to the caller.
   */
  PictureType getPictureType();
  IByteArray  getPictureData();
  /**
   * Property setters
   */
   void setPictureType(PictureType p);
   void setPictureData(IByteArray p);
}
