/*
 * Concrete PagedList backed by an ArrayList of LabelBox items. load adds one item per canvas row,
 * keyed by that row's label and sharing one text layout built for the given property.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.util.ArrayList;

public class RecordList extends PagedList {
    ArrayList items = new ArrayList();

    @Override
    public LabelBox getItem(int i) {
        // Out-of-range indices give null rather than an exception; getPage on an empty list
        // reaches this with index 0.
        if (i < 0 || i >= size()) {
            return null;
        }
        return (LabelBox) this.items.get(i);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    public void load(ChartCanvas chartCanvas, PropertyId propertyId) {
        if (!chartCanvas.hasProperty(propertyId)) {
            // A canvas without the property turns paging off, and nothing here turns it back on.
            this.paged = false;
        }
        int rowCount = chartCanvas.getRowCount();
        // all rows share one text layout
        LabelFormatter textLayout = LabelBox.createTextLayout(chartCanvas, propertyId);
        // Items are appended, so a second load adds another full set after the existing items.
        for (int i = 0; i < rowCount; i++) {
            LabelBox labelBox = new LabelBox();
            labelBox.setRowKey(chartCanvas.getRowLabel(i));
            labelBox.setTextLayout(textLayout);
            labelBox.setPropertyId(propertyId);
            this.items.add(labelBox);
        }
    }
}
