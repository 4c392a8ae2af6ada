/*
 * Builds an analysis axis from two string dimension-label adapters and checks the axis tree and
 * the label iteration built on it. The axis helper fills each DimensionLabelsAdapter with
 * StringLabelData and combines them with an empty array of grouping dimensions. One test walks the
 * tree breadth-first, and the other reads labels through a DatasetAdapter built on an axis with no
 * labels.
 */
package com.torvevia.visualization.dataexchange.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torvevia.visualization.dataexchange.data.graph.IAxisTree;
import com.torvevia.visualization.dataexchange.data.graph.INode;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The labels of a chart axis grouped on two fields (region, then product), as the chart engine reads them. */
class AnalysisAxisLabelsTest {

    /**
     * The order of the adapter array sets the nesting, with region first and product second.
     */
    private static AnalysisAxisAdapter axis(String[] regions, String[] products) {
        DimensionLabelsAdapter region = new DimensionLabelsAdapter(new ClientInfoAdapter(), "dl1", "Region");
        region.setData(new StringLabelData(regions));
        DimensionLabelsAdapter product = new DimensionLabelsAdapter(new ClientInfoAdapter(), "dl2", "Product");
        product.setData(new StringLabelData(products));
        return new AnalysisAxisAdapter(new DimensionLabelsAdapter[] { region, product }, new GroupingDimensionAdapter[0]);
    }

    @Test
    void breadthFirstWalkOfTheAxisTreeReachesEveryLabel() {
        IAxisTree tree = axis(new String[] { "East", "West" }, new String[] { "A", "B" }).getAxisTree();

        List<Object> values = new ArrayList<>();
        // The iterator is raw, so each element is cast to INode before its value is read.
        for (Iterator it = tree.getBFSIterator(tree.getRootNode()); it.hasNext();)
            values.add(((INode) it.next()).getValue());
        // The walk yields a synthetic "Dummy Root" node, then both region labels, then the product
        // labels. Only five values appear, so each product label is reached once rather than once
        // per region.
        assertEquals(List.of("Dummy Root", "East", "West", "A", "B"), values);
    }

    @Test
    void emptyAxisGivesEmptyProductLabels() {
        DatasetAdapter dataset = new DatasetAdapter(new AnalysisAxisAdapter[] { axis(new String[0], new String[0]) },
                new MeasureValuesGroupAdapter[0], new DatasetAdapter[0]);

        // Labels are read through indices 0 and 1 on an axis whose label arrays are both empty,
        // and the iterator is expected to have nothing.
        assertFalse(dataset.getLabelsIterator(0, 1, null).hasNext());
    }
}
