/*
 * Checks ProjectDimensionsTransform on the smallest table: one axis with one string dimension and
 * one measure group with one measure. regionSales first declares the shape through descriptor
 * objects, then fills the DataAdapter that the descriptor produces. The transform takes and
 * returns a DataHolder that pairs the descriptor with that data. The helper has package visibility
 * and is reused by ProjectMeasuresTransformTest.
 */
package com.torvevia.visualization.dataexchange.transform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;

import org.junit.jupiter.api.Test;

class ProjectDimensionsTransformTest {

    /** A table of one axis holding the given region dimension (East, West) and one measure (Sales: 18, 8). */
    static DataHolder regionSales(DimensionLabels region) {
        // This descriptor side declares only the shape of the table, and no data is attached yet.
        AnalysisAxis axis = new AnalysisAxis();
        axis.addDimensionLabels(region);
        MeasureValuesGroup group = new MeasureValuesGroup();
        group.addMeasureValues(new MeasureValues("Sales"));
        DatasetDescriptor dataset = new DatasetDescriptor();
        dataset.addAxis(axis);
        dataset.addValueGroup(group);
        DataDescriptor descriptor = new DataDescriptor();
        descriptor.setDatasetDescriptor(dataset);
        // The adapter is shaped after the descriptor. The [0] indexing below works only because
        // exactly one axis, dimension, group and measure were added above.
        DataAdapter data = descriptor.getDataAdapter();
        // The two labels pair in order with the two measure values set next, so East goes with 18
        // and West with 8.
        data.getDataset().getAxisList()[0].getDimensionLabelsList()[0].setData(new StringLabelData(new String[] { "East", "West" }));
        data.getDataset().getValueGroupList()[0].getMeasureValuesList()[0].setData(new DoubleValueData(new double[] { 18, 8 }));
        return new DataHolder(descriptor, data);
    }

    @Test
    void pivotingTheOnlyDimensionOfATableKeepsItsLabelsAndValues() {
        DimensionLabels region = new DimensionLabels("Region", DataType.STRING, DataStructure.SIMPLE);
        // The transform receives the same DimensionLabels instance that the descriptor holds, so
        // it refers to the table's only dimension.
        DatasetAdapter result = new ProjectDimensionsTransform(0, region, false).transform(regionSales(region))
                .getDataAdapter().getDataset();

        // The labels come back in their original order.
        assertArrayEquals(new String[] { "East", "West" },
                (String[]) result.getAxisList()[0].getDimensionLabelsList()[0].getData().getValues());
        // The values stay a flat double[] in the same order, so a table with one dimension keeps
        // its values unchanged.
        assertArrayEquals(new double[] { 18, 8 },
                (double[]) result.getValueGroupList()[0].getMeasureValuesList()[0].getData().getValues());
    }
}
