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

    private static int u32(byte[] b, int i)
    {
        return u16(b, i) | u16(b, i + 2) << 16;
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
            int escherBytes = 0;
            int pos = 0;
            while (pos < b.length)
            {
                types.add(u16(b, pos));
                if (0xEC == u16(b, pos))
                    escherBytes += u16(b, pos + 2);
                if (0x5D == u16(b, pos) && types.size() == 4)
                    pictureObj = pos + 4;
                pos += 4 + u16(b, pos + 2);
            }
            assertEquals(b.length, pos);
            assertEquals(List.of(0xEC, 0x5D, 0xEC, 0x5D, 0xED), types);
            assertEquals(0x15, u16(b, pictureObj));
            assertEquals(8, u16(b, pictureObj + 4));
            assertEquals(1, u16(b, pictureObj + 6));

            // the drawing container (after its FDG) and the group container span the Escher data
            // of all MSODRAWING records; the group starts with the patriarch: one FSPGR, then FSP
            int dg = 4;
            assertEquals(0xF002, u16(b, dg + 2));
            assertEquals(escherBytes - 8, u32(b, dg + 4));
            int group = dg + 8 + 16;
            assertEquals(0xF003, u16(b, group + 2));
            assertEquals(escherBytes - 32, u32(b, group + 4));
            int patriarch = group + 8;
            assertEquals(0xF004, u16(b, patriarch + 2));
            assertEquals(0xF009, u16(b, patriarch + 8 + 2));
            assertEquals(0xF00A, u16(b, patriarch + 8 + 24 + 2));
        }
        finally
        {
            document.finish();
        }
    }
}
