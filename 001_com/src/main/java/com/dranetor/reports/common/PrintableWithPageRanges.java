package com.dranetor.reports.common;

import java.awt.print.Printable;

/**
 * A printable that can be told which pages to print. Each inner array of the ranges is a pair
 * {first, last} of page numbers; null means all pages.
 */
public interface PrintableWithPageRanges extends Printable
{
    void setPageRanges(int[][] ranges);
}
