package com.dranetor.reports.formatter.formatter.paginator;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.PictureFormat;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulatedPageArchive;
import com.dranetor.reports.formatter.formatter.lightmodel.FCMFormattedContentModeller;
import com.dranetor.reports.reportdefinition.ChangeSectionHeightCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.InsertOleObjectCommandFromRawData;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.InsertSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetPicturePropertiesCommand;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A new report on a Java result set (the Java Bean driver) with the amount field in the details, a group on the region
 * and the sum of the amounts in the group footer, made by the commands the SDK's request handlers run, then formatted
 * by the page formatter as the exporters do (PageFormatter.createPageFormatter, moveToPageN, formatPage): each
 * formatted page read through the formatted content model that the exporters are handed (ExportSupervisor), and
 * page 1 also as the viewer gets it, encapsulated into a page archive. */
class FormatPagesJobTest
{
    /** Row i: region "West" for odd i, "East" for even i, amount i (i = 1..n). */
    private static ReportDocument report(int n) throws Exception
    {
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(2);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "amount");
        md.setColumnType(2, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        for (int i = 1; i <= n; i++)
        {
            rows.afterLast(); // a cached row set inserts before the current row: append each row at the end
            rows.moveToInsertRow();
            rows.updateString(1, i % 2 == 1 ? "West" : "East");
            rows.updateInt(2, i);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        rows.beforeFirst();

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        FieldDefinition region = fields.getFieldByFormulaForm("{" + table + ".region}");
        FieldDefinition amount = fields.getFieldByFormulaForm("{" + table + ".amount}");
        // The amount in the details, as FieldObjectRequestHandler inserts a field object.
        Section details = doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertFieldObjectCommand.createNamedFieldObject(doc, amount, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(0, 0, 1440, 240), false, Color.black, "amount"));
        // A group on the region with its name in the header, and the sum of the amounts in its footer.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.ascendingOrder, false, false, true));
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, amount, SummaryOperation.SUM, null, 0, 0,
                false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        // Each section holds its objects, as the designer keeps it (a section grows to an object put below its end).
        holdObjects(doc, details);
        holdObjects(doc, ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getPrimaryArea().getSections().get(0));
        holdObjects(doc, footer);
        return doc;
    }

    private static void holdObjects(ReportDocument doc, Section section)
    {
        int bottom = section.getHeight();
        for (ReportObject object : section.getReportObjects())
            bottom = Math.max(bottom, object.getY() + object.getHeight());
        if (bottom > section.getHeight())
            doc.addCommand(ChangeSectionHeightCommand.create(doc, section, bottom));
    }

    /** The texts of the field objects of the formatter's current page, as the exporters read them: the formatted page
     * modelled by FCMFormattedContentModeller (ExportSupervisor.exportPages), each text marked with its section's kind
     * (GH/GF group header/footer, D details, ...). */
    private static List<String> fieldTexts(IPageFormatter formatter) throws Exception
    {
        IFormattedPage page = formatter.formatPage(false);
        List<String> texts = new ArrayList<String>();
        collect(FCMFormattedContentModeller.create(page, TwipPoint.ZERO_POSITION, formatter.getViewInfo(), formatter)
                .modelContents(), "", texts);
        return texts;
    }

    private static void collect(IFCMObjectInfo object, String section, List<String> texts)
    {
        if (object instanceof IFCMSection)
        {
            IFCMSection s = (IFCMSection) object;
            AreaPairKind kind = s.getSectionType();
            section = kind == AreaPairKind.detail ? "D" : kind.name().substring(0, 1).toUpperCase() + (s.isHeader() ? "H" : "F");
        }
        // The text as the page exporters draw it (RTFTextObjectBase): the laid-out lines' text runs. A string field
        // (the group name) comes as a text object, a number field as a field object with its one line.
        StringBuilder text = new StringBuilder();
        if (object instanceof IFCMFieldObject)
            append(((IFCMFieldObject) object).getTextLine(), text);
        else if (object instanceof IFCMTextObject && ((IFCMTextObject) object).isFieldObject())
        {
            IFCMTextObject textObject = (IFCMTextObject) object;
            for (int p = 0; p < textObject.getParagraphCount(); p++)
            {
                IFCMTextParagraph paragraph = textObject.getTextParagraphByIndex(p);
                for (int l = 0; l < paragraph.getTextLineCount(); l++)
                    append(paragraph.getTextLineByIndex(l), text);
            }
        }
        else
            text = null;
        if (text != null)
            texts.add(section + " " + text.toString().trim()); // a summary is drawn with a leading pad
        if (object instanceof IFCMObjectContents)
        {
            for (IFCMObjectInfo child : ((IFCMObjectContents) object).getChildObjects())
                collect(child, section, texts);
        }
    }

    private static void append(IFCMTextLine line, StringBuilder text)
    {
        for (int e = 0; e < line.getElementCount(); e++)
            text.append(line.getTextElementByIndex(e).getTextRun());
    }

    /** The current page as the viewer gets it (ReportViewingRequestHandler.encapsulatePage): the formatted page written
     * into a page archive, read back as bytes (one char a byte). */
    private static String encapsulated(IPageFormatter formatter) throws Exception
    {
        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive archive = new TslvOutputRecordArchive(file, 0x550);
        new EncapsulatedPageArchive(formatter.getViewInfo(), archive, formatter.formatPage(false)).encapsulate();
        archive.close();
        return new String(file.openInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** A short string as the archive stores it: its length with the closing zero (4 bytes, high byte first), its bytes
     * and the zero. */
    private static String stored(String value)
    {
        return "\0\0\0" + (char) (value.length() + 1) + value + "\0";
    }

    private static String money(int value)
    {
        return String.format(Locale.US, "%,.2f", (double) value);
    }

    @Test
    void pageOneShowsTheRowsAndTheGroupSums() throws Exception
    {
        IPageFormatter formatter = PageFormatter.createPageFormatter(report(6).getReportDefinition());
        assertEquals(1, formatter.moveToPageN(1));
        assertEquals(List.of("GH East", "D 2.00", "D 4.00", "D 6.00", "GF 12.00",
                "GH West", "D 1.00", "D 3.00", "D 5.00", "GF 9.00"), fieldTexts(formatter));
        // The viewer's page holds the same values: each row's amount and each group's name and sum.
        String viewerPage = encapsulated(formatter);
        for (String value : List.of("East", "2.00", "4.00", "6.00", "12.00", "West", "1.00", "3.00", "5.00", "9.00"))
            assertTrue(viewerPage.contains(stored(value)), value + " in the viewer's page");
        assertEquals(1, formatter.getPageCount());
    }

    @Test
    void moreRowsThanFitOnAPageGiveMorePages() throws Exception
    {
        int n = 120; // 120 details of 240 twips each (28800) and two group headers and footers: more than a page
        IPageFormatter formatter = PageFormatter.createPageFormatter(report(n).getReportDefinition());
        int pages = formatter.getPageCount();
        assertTrue(pages >= 2, "page count " + pages);

        // Page by page, as an exporter walks them, every row is shown once, in group order, and each group's sum
        // after its last row (the group header is not repeated on a new page: the group was inserted without it).
        List<String> expected = new ArrayList<String>();
        for (String region : new String[] { "East", "West" })
        {
            expected.add("GH " + region);
            int sum = 0;
            for (int i = region.equals("East") ? 2 : 1; i <= n; i += 2)
            {
                expected.add("D " + money(i));
                sum += i;
            }
            expected.add("GF " + money(sum));
        }
        List<String> shown = new ArrayList<String>();
        for (int p = 1; p <= pages; p++)
        {
            assertEquals(p, formatter.moveToPageN(p));
            List<String> texts = fieldTexts(formatter);
            assertFalse(texts.isEmpty(), "page " + p + " is empty");
            shown.addAll(texts);
        }
        assertEquals(expected, shown);
    }

    /** Report header of report(1) with a picture 40 by 40 pixels, blue above and red below, at its own size (1/96
     * inch a pixel: 600 twips), cropped by the given twips (left, right, top, bottom; negative adds space), as
     * OleObjectRequestHandler inserts it and the picture format dialog crops it. Returns the bitmap the exporters get
     * for it on page 1 (GraphicObject.getImage of the formatted content model). */
    private static BufferedImage croppedPicture(Margins cropping) throws Exception
    {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 40; x++)
                image.setRGB(x, y, (y < 20 ? Color.blue : Color.red).getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ReportDocument doc = report(1);
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertOleObjectCommandFromRawData.createFromBytes(doc, header, png.toByteArray(),
                new TwipRect(0, 0, 600, 600), "Picture", false));
        doc.addCommand(SetPicturePropertiesCommand.create(doc, (OleObject) doc.getObjectByName("Picture"),
                new PictureFormat(cropping, PictureFormat.SCALE_UNIT, PictureFormat.SCALE_UNIT)));
        holdObjects(doc, header);
        IPageFormatter formatter = PageFormatter.createPageFormatter(doc.getReportDefinition());
        assertEquals(1, formatter.moveToPageN(1));
        IFCMGraphicObject picture = findPicture(FCMFormattedContentModeller.create(formatter.formatPage(false),
                TwipPoint.ZERO_POSITION, formatter.getViewInfo(), formatter).modelContents());
        assertNotNull(picture, "the picture on page 1");
        return (BufferedImage) picture.getImage().getJavaAwtImage();
    }

    private static IFCMGraphicObject findPicture(IFCMObjectInfo object)
    {
        if (object instanceof IFCMGraphicObject)
            return (IFCMGraphicObject) object;
        if (object instanceof IFCMObjectContents)
        {
            for (IFCMObjectInfo child : ((IFCMObjectContents) object).getChildObjects())
            {
                IFCMGraphicObject found = findPicture(child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void pictureCroppedAtTheTopShowsItsLowerPart() throws Exception
    {
        // The blue upper half cropped away: the picture is drawn 300 twips up, so its frame shows red from a third of
        // the way down (the kept half stretched over the frame).
        BufferedImage bitmap = croppedPicture(new Margins(0, 0, 300, 0));
        assertEquals(Color.red.getRGB(), bitmap.getRGB(bitmap.getWidth() / 2, bitmap.getHeight() * 2 / 5));
    }

    @Test
    void spaceAddedLeftOfAPictureStaysTransparent() throws Exception
    {
        // A negative left crop puts the picture 300 twips to the right: the strip left of it has no background colour,
        // so it stays transparent, as the object's background (none) says, not black.
        BufferedImage bitmap = croppedPicture(new Margins(-300, 0, 0, 0));
        assertEquals(0, bitmap.getRGB(bitmap.getWidth() / 10, bitmap.getHeight() * 3 / 4) >>> 24);
        assertEquals(Color.red.getRGB(), bitmap.getRGB(bitmap.getWidth() * 9 / 10, bitmap.getHeight() * 3 / 4));
    }
}
