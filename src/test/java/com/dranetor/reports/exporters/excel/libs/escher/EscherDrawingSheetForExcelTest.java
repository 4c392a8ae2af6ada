package com.dranetor.reports.exporters.excel.libs.escher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.io.EndianWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EscherDrawingSheetForExcelTest
{
    private static int u16(byte[] b, int i)
    {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    @Test
    void anchoredShapeIsWrittenAsDrawingAndObjectRecords() throws Exception
    {
        File dir = Files.createTempDirectory("escher").toFile();
        EscherDocumentForExcel document = new EscherDocumentForExcel(dir);
        document.initialize();
        try
        {
            EscherDrawingSheetForExcel sheet = (EscherDrawingSheetForExcel) document.createDrawingSheet();
            ExcelShapeParameters params = new ExcelShapeParameters();
            params.reset();
            params.layerId = 1; // anchor only
            params.flags = 2;   // start column
            params.top = 3;     // start row
            params.bottom = 4;  // end column
            params.right = 6;   // end row
            assertEquals(1, sheet.getShapeIndex(MSOShapeType.msoPictureFrame, params));
            sheet.prepareShapes();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            EndianWriter writer = new EndianWriter(out);
            sheet.writeRecords(writer);
            writer.detach();
            byte[] b = out.toByteArray();

            // BIFF records: the drawing with the patriarch and its OBJ, the picture shape and its
            // OBJ (common object data first: type 8 = picture, id 1), then the selection
            List<Integer> types = new ArrayList<Integer>();
            int pictureObj = -1;
            int pos = 0;
            while (pos < b.length)
            {
                types.add(u16(b, pos));
                if (0x5D == u16(b, pos) && types.size() == 4)
                    pictureObj = pos + 4;
                pos += 4 + u16(b, pos + 2);
            }
            assertEquals(b.length, pos);
            assertEquals(List.of(0xEC, 0x5D, 0xEC, 0x5D, 0xED), types);
            assertEquals(0x15, u16(b, pictureObj));
            assertEquals(8, u16(b, pictureObj + 4));
            assertEquals(1, u16(b, pictureObj + 6));
        }
        finally
        {
            document.finish();
        }
    }
}
