/*
 * Declares one method mapping an object and an int to an int index.
 */
package com.dranetor.threedg.chart;

public interface IndexLookup {
    int indexOf(Object obj, int i);
}
