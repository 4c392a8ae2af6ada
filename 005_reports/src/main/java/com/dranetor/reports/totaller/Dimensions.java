/*
 * Indexed sizes, plus a count, a minimum and a maximum.
 */
package com.dranetor.reports.totaller;

public interface Dimensions {
   int sizeAt(int index);

   int getCount();

   int getMin();

   int getMax();
}
