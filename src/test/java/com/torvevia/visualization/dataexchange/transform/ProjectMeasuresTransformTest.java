/*
 * Runs ProjectMeasuresTransform on the one-region, one-measure table that
 * ProjectDimensionsTransformTest builds. The test then checks that the labels and the values keep
 * their content.
 */
package com.torvevia.visualization.dataexchange.transform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;

import org.junit.jupiter.api.Test;

class ProjectMeasuresTransformTest {

    @Test
    void aSingleMeasureProjectedOnANewAxisKeepsItsValues() {
        DataHolder sales = ProjectDimensionsTransformTest.regionSales(
                new DimensionLabels("Region", DataType.STRING, DataStructure.SIMPLE));
        // The transform returns a new DataHolder, and only its dataset is inspected.
        DatasetAdapter result = new ProjectMeasuresTransform(1, false).transform(sales).getDataAdapter().getDataset();

        assertArrayEquals(new String[] { "East", "West" },
                (String[]) result.getAxisList()[0].getDimensionLabelsList()[0].getData().getValues());
        // The input values were a flat double[], but they come back as a double[][] whose single
        // row is {18, 8}.
        assertArrayEquals(new double[][] { { 18, 8 } },
                (double[][]) result.getValueGroupList()[0].getMeasureValuesList()[0].getData().getValues());
    }
}
