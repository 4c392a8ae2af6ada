/*
 * Cloneable set of four integer page margins, top, bottom, left and right, each with a getter and
 * setter.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IPageMargins extends IClone
{

    int getTop();

    int getBottom();

    int getLeft();

    int getRight();

    void setTop(int i);

    void setBottom(int i);

    void setLeft(int i);

    void setRight(int i);
}
