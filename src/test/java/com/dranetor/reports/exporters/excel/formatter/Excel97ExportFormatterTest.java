/*
 * Exports a stubbed cell model, a single row holding one text object, through
 * Excel97ExportFormatter, then reads the workbook back with Apache POI. The text object is built
 * from nested proxies: font, text element, line, paragraph and adornments. The checks cover the
 * cell text, its alignment, the borders, the fill, the font, and the merge produced by the column
 * span. writeCells has to run before writeOutput, which writes what has been collected to the
 * stream.
 */
package com.dranetor.reports.exporters.excel.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellModel;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellRow;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextElement;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextLine;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextObject;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMTextParagraph;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class Excel97ExportFormatterTest
{
    /** An interface instance answering from the map; other methods give 0, false or null. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object... answers)
    {
        // Answers are given as name, value pairs; an odd count throws on the missing value.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < answers.length; i += 2)
            map.put((String) answers[i], answers[i + 1]);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (map.containsKey(m.getName()))
                return map.get(m.getName());
            Class<?> r = m.getReturnType();
            // Primitive returns get a typed zero or false, because a proxy that returns null for a
            // primitive return throws.
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == short.class) return (short) 0;
            if (r == byte.class) return (byte) 0;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        });
    }

    /**
     * Builds a text object with one paragraph, one line and one text element, placed at the given
     * row and column with a row span of 1.
     */
    private static ICMTextObject textObject(String text, int row, int column, int columnSpan)
    {
        // A size of 240 comes out as 12 points in the workbook, as checked below.
        IFontInfo font = stub(IFontInfo.class, "getFontName", "Arial", "getFontSize", 240, "getColour", Color.BLACK,
            "getFontBold", true);
        ICMTextElement element = stub(ICMTextElement.class, "getFont", font, "getTextRun", text);
        ICMTextLine line = stub(ICMTextLine.class, "getElementCount", 1, "getTextElementByIndex", element);
        ICMTextParagraph paragraph = stub(ICMTextParagraph.class, "getTextLineCount", 1, "getTextLineByIndex", line,
            "getHorizontalAlignment", AlignmentType.centred, "getVerticalAlignment", AlignmentType.defaultAligned);
        // Left and right edges have single lines, the top edge a double line and the bottom none.
        IAdornments adornments = stub(IAdornments.class, "getForegroundColour", Color.BLACK,
            "getFillStyle", FillStyle.solid, "getLeftLineStyle", LineStyle.singleLine,
            "getRightLineStyle", LineStyle.singleLine, "getTopLineStyle", LineStyle.doubleLine,
            "getBottomLineStyle", LineStyle.noLine);
        // Only the left and top edges are marked as closing; the right and bottom edges answer
        // false from the stub defaults.
        return stub(ICMTextObject.class, "getCellType", CMCellTypeEnum.DataPageCell, "getStartingRowIndex", row,
            "getStartingColumnIndex", column, "getRowSpan", 1, "getColumnSpan", columnSpan,
            "getAdornments", adornments, "getBackgroundColour", Color.YELLOW, "getParagraphCount", 1,
            "getTextParagraphByIndex", paragraph, "isCloseAtLeft", true, "isCloseAtTop", true);
    }

    @Test
    void textObjectsOfACellModelBecomeFormattedMergedCells() throws Exception
    {
        // Gives the formatter a fresh temp directory for any files it writes.
        IReportInfoForExportJob job = stub(IReportInfoForExportJob.class, "getLocale", Locale.US,
            "getTempDirectory", Files.createTempDirectory("xls").toString(), "getTitle", "T");
        Excel97ExportFormatter formatter = new Excel97ExportFormatter(job, null, new Excel97ExportOptions());
        // One row with a single text object at column 1 spanning 2 columns.
        ICMCellRow row = stub(ICMCellRow.class, "getHeight", 300,
            "getCells", Arrays.asList(textObject("Hello", 0, 1, 2)));
        ICMCellModel model = stub(ICMCellModel.class, "getRows", Collections.singletonList(row));

        formatter.writeCells(model, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        formatter.writeOutput(out, false);

        // Reads the bytes back with POI, so the checks see what Excel would load.
        HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        HSSFSheet sheet = read.getSheetAt(0);
        // Row 0, column 1 is cell B1, the object's start.
        HSSFCell cell = sheet.getRow(0).getCell(1);
        assertEquals("Hello", cell.getRichStringCellValue().getString());
        HSSFCellStyle style = cell.getCellStyle();
        assertEquals(HSSFCellStyle.ALIGN_CENTER, style.getAlignment());
        assertEquals(HSSFCellStyle.BORDER_THIN, style.getBorderLeft());
        assertEquals(HSSFCellStyle.BORDER_DOUBLE, style.getBorderTop());
        // the right edge is not a closing edge of the object, so its border is dropped
        assertEquals(HSSFCellStyle.BORDER_NONE, style.getBorderRight());
        assertEquals(HSSFCellStyle.SOLID_FOREGROUND, style.getFillPattern());
        // 700 is POI's weight for bold.
        assertEquals(700, read.getFontAt(style.getFontIndex()).getBoldweight());
        assertEquals((short) 12, read.getFontAt(style.getFontIndex()).getFontHeightInPoints());
        assertEquals(1, sheet.getNumMergedRegions());
        // Column 1 with a span of 2 merges columns B and C of the first row.
        assertEquals("B1:C1", sheet.getMergedRegion(0).formatAsString());
    }
}
