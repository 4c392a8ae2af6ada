/*
 * Checks that a chart whose only group sits in its series reports that group's condition field
 * without that group being read into the chart's groups.
 */
package com.dranetor.sdk.occa.report.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.Group;
import org.junit.jupiter.api.Test;

class ChartDefinitionTest
{
    @Test
    void readingTheConditionFieldsOfASeriesOnlyChartAddsNoGroup()
    {
        FormulaField region = new FormulaField();
        region.setName("region");
        Group group = new Group();
        group.setConditionField(region);
        ChartDefinition chart = new ChartDefinition();
        chart.getSeries().add(group);
        assertEquals(region, chart.getConditionFields().getField(0));
        // The groups list stays empty after getConditionFields was called.
        assertEquals(0, chart.getGroups().size());
    }
}
