/*
 * A Printable that can also be given page breaks as a two-dimensional int array.
 */
package com.dranetor.reports.common;

import java.awt.print.Printable;

public interface PageBreakPrintable extends Printable {
	
	void setPageBreaks(int[][] pageBreaks);
}
