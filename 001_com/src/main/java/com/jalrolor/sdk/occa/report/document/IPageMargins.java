/*
 * A cloneable set of four int page margins, top, bottom, left and right, each with a getter and a
 * setter.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IPageMargins extends IClone {
   int getTop();

   int getBottom();

   int getLeft();

   int getRight();

   void setTop(int top);

   void setBottom(int bottom);

   void setLeft(int left);

   void setRight(int right);
}
