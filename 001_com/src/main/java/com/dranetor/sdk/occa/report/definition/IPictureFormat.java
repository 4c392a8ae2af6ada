/*
 * Gives the crop amounts for each of the four edges of a picture, plus an aspect-ratio flag. Each
 * value has a setter.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * Provides the format for a Picture Object
  */
public interface IPictureFormat extends IClone
{
  /**
   * Each edge has its own int, and no unit or range is stated.
   */
  int getBottomCropping();
  int getLeftCropping();
  int getRightCropping();
  int getTopCropping();
  boolean getIsPreserveAspectRatio();
  /*
   * Property setters
   */
   void setBottomCropping(int p);
   void setLeftCropping(int p);
   void setRightCropping(int p);
   void setTopCropping(int p);
   void setIsPreserveAspectRatio(boolean p);
}
