/*
 * Exercises the line model that places positioned text into lines. It covers the plain and rich
 * text line algorithms, fed units through addUnit and run to their end, and LMPageLineCollection
 * filled and sorted from an algorithm's lines. It also covers LineAssembler's same-line check for
 * multi-column sections, and LMReflowHelper and LMReflower splitting text at line breaks. Units
 * are LMUserData carrying text and twip bounds, and interface arguments are proxy stubs that
 * answer one named method.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMTextualObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPlainTextObject;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.PlainTextLineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.RichTextLineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.txt.LMReflowHelper;
import com.dranetor.reports.formatter.formatter.linemodel.txt.LMReflower;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class LineModelTest
{
    /**
     * The bounds are both stored in the data and passed to addUnit as the unit's rectangle.
     */
    private static LMUserData text(String s, int left, int top, int right, int bottom)
    {
        LMUserData data = new LMUserData();
        data.text = s;
        data.bounds = new TwipRect(left, top, right, bottom);
        return data;
    }

    private static void add(ILineAlgorithm algorithm, LMUserData data)
    {
        algorithm.addUnit(data.bounds, data, true);
    }

    @Test
    void plainTextUnitsAreGroupedIntoPageLinesInOrder()
    {
        Properties properties = new Properties();
        properties.setProperty("VerticalDelta", "60");
        properties.setProperty("MinimumBaseLineInterval", "20");
        properties.setProperty("EmptyLineHeightThreshold", "10000");
        PlainTextLineAlgorithm algorithm = new PlainTextLineAlgorithm(properties);
        // right is added before left on the same 0 to 240 band, so the expected order left right
        // shows that units are placed by position, not by insertion; below starts 480 twips down,
        // on its own line.
        add(algorithm, text("right", 2000, 0, 2600, 240));
        add(algorithm, text("left", 0, 0, 800, 240));
        add(algorithm, text("below", 0, 480, 800, 720));
        algorithm.runStage(ILineAlgorithm.ModelStage.MS_GO_TILL_END);

        LMPageLineCollection lines = new LMPageLineCollection();
        lines.addAlgorithmLines(algorithm, ColourValue.noColour, 3000);
        lines.sortLines();

        int withText = 0;
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < lines.getLineCount(); i++)
        {
            ILMPageLine line = lines.getLineByIndex(i);
            if (i > 0)
            {
                // After sortLines, baselines never decrease from one line to the next.
                assertTrue(line.getBaselineOffset() >= lines.getLineByIndex(i - 1).getBaselineOffset());
            }
            if (line.getObjectCount() > 0)
            {
                withText++;
            }
            for (int j = 0; j < line.getObjectCount(); j++)
            {
                order.append(((ILMPlainTextObject) line.getObjectByIndex(j)).getPlainText()).append(' ');
            }
            order.append('|');
        }
        assertEquals(2, withText);
        // Lines with no objects only add bars, so runs of bars collapse to one and a leading bar
        // is dropped, leaving just the order of the text lines.
        assertEquals("left right |below |", order.toString().replaceAll("\\|+", "|").replaceAll("^\\|", ""));
    }

    private static <T> T stub(Class<T> type, String name, Object result)
    {
        // Returns result for the named method, a 1000 by 240 twip size for getSize, and null for
        // every other call.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> method.getName().equals(name) ? result
                : method.getName().equals("getSize") ? new TwipSize(1000, 240) : null));
    }

    @Test
    void multiColumnSectionFarAboveIsNotOnTheSameLine()
    {
        // The first section is at y 1000 and the second at y 0, far above it; section indexes 0
        // and 1 select both.
        List<IFCMObjectInfo> sections = Arrays.asList(
            stub(IFCMSection.class, "getLocation", new TwipPoint(0, 1000)),
            stub(IFCMSection.class, "getLocation", new TwipPoint(0, 0)));
        LineAssembler assembler = new LineAssembler();
        assembler.setMultiColumn(true);
        assembler.setContents(stub(IFCMObjectContents.class, "getChildObjects", sections));
        assembler.setSectionIndexes(Arrays.asList(0, 1));
        assembler.build();
        assertFalse(assembler.isOnSameLine());
    }

    @Test
    void crLfInPlainTextBreaksTheLineOnce()
    {
        LMReflowHelper helper = new LMReflowHelper();
        // The CR LF pair makes one break after ab, so the measured width is that of ab, 2.
        helper.addText("ab\r\ncd", 10, 5);
        assertEquals(2, helper.getWidth());
        assertEquals(4, helper.getWrapWidth(1));
        assertEquals(2, helper.getBreakOffset(1));
    }

    @Test
    void blankLineInReflowedTextTakesItsLine()
    {
        Properties properties = new Properties();
        properties.setProperty("LineHeight", "240");
        properties.setProperty("CharacterWidth", "120");
        List<TwipRect> laidOut = new ArrayList<>();
        // A modeller that models nothing and only records each rectangle it is asked to lay out.
        AbstractObjectModeller owner = new AbstractObjectModeller(properties, null) {
            @Override
            protected void modelObject() {}
            @Override
            public void layoutObject(TwipRect rect, LMUserData data) { laidOut.add(rect); }
        };
        IFCMTextualObject textual = stub(IFCMTextualObject.class, "canGrow", false);
        int lines = new LMReflower(properties, owner).reflow(textual, "ab\n\ncd", null, new TwipRect(0, 0, 1440, 2400), 0);
        assertEquals(3, lines);
        // Three lines come back, but the blank one is not laid out: the second laid-out rectangle,
        // cd, starts at 2 × 240 = 480 because the blank line keeps its 240 twips.
        assertEquals(480, laidOut.get(1).getTop());
    }

    @Test
    void richTextSpacingLinesCanBeTurnedOffInPropertiesReadFromAFile() throws IOException
    {
        Properties properties = new Properties();
        // Loaded as from a properties file, so every value is a string; with spacing lines turned
        // off, two units 2000 twips apart give just two model lines.
        properties.load(new StringReader("HorzOverlapAdjustment=160\nResolveOverlaps=true\nVerticalDelta=60\n"
            + "UseShortestObjectForDelta=false\nEmptyLineHeightThreshold=100\nCreateEmptyLinesForSpacing=false\n"));
        RichTextLineAlgorithm algorithm = new RichTextLineAlgorithm(properties);
        add(algorithm, text("top", 0, 0, 800, 240));
        add(algorithm, text("far below", 0, 2000, 800, 2240));
        algorithm.runStage(ILineAlgorithm.ModelStage.MS_GO_TILL_END);
        assertEquals(2, algorithm.getModelLineCount());
    }
}
