/*
 * Drives chart settings through the Locale.US engine from CVOMServer and creates bar and pie
 * graphic instances by name. The tests check that a colour change on one chart does not reach
 * charts made later. They also check that a chart reopened from serialized bytes still notifies a
 * listener registered on a region, and that a template saved from a chart, and a copy of it, both
 * list a property set on a nested region.
 */
package com.torvevia.visualization.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.reports.visualization.CVOMServer;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.LocalizedEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The settings of a bar chart as the report engine makes it (VisualizationDefinition) and reads it back from a report. */
class ChartSettingsJobTest {

    private static LocalizedEngine engine() {
        return CVOMServer.getLocalizedEngine(Locale.US);
    }

    @Test
    void aChartBackOnTheDefaultPaletteLeavesNewChartsColoursAlone() {
        // Colour 0 of a fresh bar chart is the reference. The final check expects a fresh pie
        // chart to show that same colour.
        VisuColor first = engine().getGraphicInstance("pfjgraphics/bar").getGraphic().getObjectManager().getColor(0);
        VisuObjectManager colours = engine().getGraphicInstance("pfjgraphics/bar").getGraphic().getObjectManager();
        // The palette is cleared on this chart only, and its colour 0 is then overwritten.
        colours.setPalette(null);
        colours.getColorManager().setColor(0, new VisuColor(new VisuRGBA(1, 2, 3, 0)));

        // A chart made after the override must still show the reference colour.
        assertEquals(first, engine().getGraphicInstance("pfjgraphics/pie").getGraphic().getObjectManager().getColor(0));
    }

    @Test
    void aReopenedChartTellsItsListenersOfChanges() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // A fresh bar chart is serialized and reopened from the bytes, so the listener is attached
        // to a deserialized instance.
        engine().getGraphicInstance("pfjgraphics/bar").serialize(saved);
        GraphicInstance chart = engine().getGraphicInstance(new ByteArrayInputStream(saved.toByteArray()));
        List<SettingsEvent> events = new ArrayList<>();
        // The listener is scoped to the "root/title" region definition and collects each event
        // into the list.
        chart.getGraphic().addListener(chart.getRegion("root/title").getRegionDef(), events::add);

        chart.setPropertyValue("root/title", "label", new VisuString("Sales by region"));

        // A single property change gives exactly one event, and that event carries the new value.
        assertEquals(1, events.size());
        assertEquals(new VisuString("Sales by region"), events.get(0).getVisuObject());
    }

    @Test
    void aCopiedTemplateKeepsTheNestedRegions() {
        GraphicInstance chart = engine().getGraphicInstance("pfjgraphics/bar");
        chart.setPropertyValue("root/title", "label", new VisuString("Sales by region"));
        VisuTemplate template = chart.getGraphic().saveAsTemplate("t", "Sales");

        assertTrue(template.isInTemplate("root/title", "label"));
        // The copy must still list the property of the nested region "root/title".
        assertTrue(template.copy("c", "Copy").isInTemplate("root/title", "label"));
    }
}
