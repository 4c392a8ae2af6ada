/*
 * Tests ScriptExporter's change tracking: capture records the canvas settings, and getLines then
 * writes script lines for settings that differ from that capture. The cases are one changed font
 * size out of two, a reset after capture, the single encoding line after configure, and two
 * settings made after capturing a default canvas.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScriptExporterTest
{
    @Test
    void theScriptHoldsOnlyTheSettingsChangedSinceTheCapture()
    {
        ChartCanvas canvas = new ChartCanvas();
        PropertyId title = new PropertyId(ChartElementIds.TitleId);
        PropertyId footnote = new PropertyId(ChartElementIds.FootnoteId);
        canvas.setFontSize(title, 12);
        canvas.setFontSize(footnote, 9);
        ScriptExporter exporter = new ScriptExporter(canvas);
        exporter.capture();
        canvas.setFontSize(title, 18);

        List<String> lines = new ArrayList<String>();
        // getLines may return null entries here, so they are dropped before counting.
        for (String line : exporter.getLines())
            if (line != null)
                lines.add(line);
        assertEquals(1, lines.size());
        // Only the title's new size of 18 appears; the footnote, still 9, gives no line.
        assertTrue(lines.get(0).startsWith("set") && lines.get(0).endsWith(",18);"), lines.get(0));
    }

    @Test
    void theScriptIsStillWrittenAfterAReset()
    {
        ChartCanvas canvas = new ChartCanvas();
        canvas.setFontSize(new PropertyId(ChartElementIds.TitleId), 12);
        ScriptExporter exporter = new ScriptExporter(canvas);
        exporter.capture();
        // After reset, the captured title size of 12 is written as a line, although nothing
        // changed since the capture.
        exporter.reset();

        String[] lines = exporter.getLines();
        assertEquals(1, lines.length);
        assertTrue(lines[0].endsWith(",12);"), lines[0]);
    }

    @Test
    void theEncodedScriptNamesTheDefaultEncoding()
    {
        ScriptExporter exporter = new ScriptExporter(new ChartCanvas());
        exporter.configure(false, "", true, false);

        String[] lines = exporter.getLines();
        assertEquals(1, lines.length);
        // On a fresh canvas, configure(false, "", true, false) gives this one line and nothing
        // else.
        assertEquals("setScriptEncoding(\"perspective1\");", lines[0]);
    }

    @Test
    void everySettingMadeAfterCapturingAnEmptyChartIsInTheScript()
    {
        ChartCanvas canvas = new ChartCanvas();
        ScriptExporter exporter = new ScriptExporter(canvas);
        exporter.capture();
        canvas.setFontSize(new PropertyId(ChartElementIds.TitleId), 18);
        canvas.setFontSize(new PropertyId(ChartElementIds.FootnoteId), 9);

        // Both settings made after the capture appear, and no null entries are expected.
        assertEquals(2, exporter.getLines().length);
    }
}
