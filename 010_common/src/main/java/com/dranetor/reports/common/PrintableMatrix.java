/*
 * A java.awt.print.Printable that can also be given an int matrix.
 */
package com.dranetor.reports.common;

import java.awt.print.Printable;

public interface PrintableMatrix extends Printable
{
    void setMatrix(final int[][] matrix);
}
