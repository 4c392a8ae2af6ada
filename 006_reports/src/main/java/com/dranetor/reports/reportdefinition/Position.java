/*
 * Holds a row and column, each starting at -1.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Report Position
 */

public class Position {

    public int row = -1;
    public int column = -1;
}
