/*
 * Pairs a grid-style definition with a grid assigned through setGrid; isValid is true only while
 * the definition field is non-null.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.GridStyle;
import com.dranetor.reports.totaller.Grid;

class GridCursor extends DataElement {
    private GridStyle definition = null;
    private Grid grid = null;

    boolean isValid() {
        return this.definition != null;
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
    }
}
