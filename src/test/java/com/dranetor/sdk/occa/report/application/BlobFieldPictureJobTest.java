package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new report made through the SDK on a PostgreSQL table with a picture in a bytea column (a blob field): the name
 * and the picture placed with ReportObjectController.add, exported to PDF, saved with saveAs and opened again. */
class BlobFieldPictureJobTest
{
    private static final String URL = "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest");
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS blob_field_pics", "DROP TABLE IF EXISTS pic_per_row_pics", "DROP TABLE IF EXISTS pic_rel_path_pics");
    }

    /** A 40 x 20 PNG in one colour. */
    private static byte[] png(Color colour) throws Exception
    {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 40, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The first pixel (RGB) of each image in the PDF, in the order of the image objects. */
    private static List<Color> imageColours(byte[] pdf)
    {
        List<Color> colours = new ArrayList<>();
        Matcher image = Pattern.compile("/Subtype /Image[^>]*>>\\s*stream\r?\n").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        while (image.find())
        {
            String pixels = ExportReportJobTest.inflate(pdf, image.end());
            colours.add(new Color(pixels.charAt(0), pixels.charAt(1), pixels.charAt(2)));
        }
        return colours;
    }

    @Test
    void eachRowShowsItsPictureBeforeAndAfterSaveAs(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS blob_field_pics", "CREATE TABLE blob_field_pics (name varchar(10), pic bytea)");
        List<Color> rows = List.of(Color.RED, Color.GREEN, Color.BLUE);
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(URL, USER, PASSWORD);
             java.sql.PreparedStatement insert = c.prepareStatement("INSERT INTO blob_field_pics VALUES (?, ?)"))
        {
            for (int i = 0; i < rows.size(); i++)
            {
                insert.setString(1, new String[] {"Ann", "Bob", "Cid"}[i]);
                insert.setBytes(2, png(rows.get(i)));
                insert.execute();
            }
        }
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", URL);
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName(USER);
            info.setPassword(PASSWORD);
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("blob_field_pics");
            table.setAlias("blob_field_pics");
            table.getDataFields().add(ExportReportJobTest.field("name", FieldValueType.stringField, 10));
            table.getDataFields().add(ExportReportJobTest.field("pic", FieldValueType.blobField, 0));
            doc.getDatabaseController().addTable(table, null);
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Pictures");
            doc.modifySummaryInfo(summaryInfo);
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{blob_field_pics.name}", "Name");
            objects.add("{blob_field_pics.pic}", "Picture");
            byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
            assertEquals(rows, imageColours(pdf));
            // The picture's heading is in the page header beside the name's (before: the blob field got none).
            String pages = ExportReportJobTest.pdfPages(pdf);
            assertTrue(pages.contains("(Name)Tj") && pages.contains("(Picture)Tj"), pages);
            doc.saveAs("pics.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        doc = new ReportClientDocument();
        doc.open(dir.resolve("pics.rpt").toString(), 0);
        try
        {
            // From the saved data: no logon is given.
            assertEquals(rows, imageColours(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes()));
        }
        finally
        {
            doc.close();
        }
    }

    /** A new report on a table (name, pic) of the given rows: the name, and a picture (the embedded orange.png of dir)
     * whose location formula is the row's pic. */
    private static ReportClientDocument locatedPictureReport(String tableName, Path dir, String[][] rows) throws Exception
    {
        Files.write(dir.resolve("orange.png"), png(Color.ORANGE));
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + tableName, "CREATE TABLE " + tableName + " (name varchar(10), pic varchar(200))");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(URL, USER, PASSWORD);
             java.sql.PreparedStatement insert = c.prepareStatement("INSERT INTO " + tableName + " VALUES (?, ?)"))
        {
            for (String[] row : rows)
            {
                insert.setString(1, row[0]);
                insert.setString(2, row[1]);
                insert.execute();
            }
        }
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", URL);
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName(USER);
        info.setPassword(PASSWORD);
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(tableName);
        table.setAlias(tableName);
        table.getDataFields().add(ExportReportJobTest.field("name", FieldValueType.stringField, 10));
        table.getDataFields().add(ExportReportJobTest.field("pic", FieldValueType.stringField, 200));
        doc.getDatabaseController().addTable(table, null);
        ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
        summaryInfo.setTitle("Pictures");
        doc.modifySummaryInfo(summaryInfo);
        ReportObjectController objects = doc.getReportDefController().getReportObjectController();
        objects.add("{" + tableName + ".name}", "Name");
        ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
        PictureObject picture = objects.importPicture(dir.resolve("orange.png").toString(), details, 3000, 0);
        PictureObject located = (PictureObject) picture.clone(true);
        ConditionFormula location = new ConditionFormula();
        location.setText("{" + tableName + ".pic}");
        located.setGraphicLocationFormula(location);
        objects.modify(picture, located);
        return doc;
    }

    /** A picture whose location formula names a file per row: each row shows its own file, a relative name
     * against the report's folder once saved; before that, and for a file that can't be read, the embedded picture. */
    @Test
    void pictureLocationFormulaNamesEachRowsFile(@TempDir Path dir) throws Exception
    {
        Files.write(dir.resolve("red.png"), png(Color.RED));
        Files.write(dir.resolve("green.png"), png(Color.GREEN));
        Files.write(dir.resolve("blue.png"), png(Color.BLUE));
        ReportClientDocument doc = locatedPictureReport("pic_per_row_pics", dir, new String[][] {{"Ann", dir.resolve("red.png").toString()},
                {"Bob", dir.resolve("green.png").toString()}, {"Cid", "blue.png"}});
        try
        {
            // Not saved yet: the relative name has no folder to be read from.
            assertEquals(List.of(Color.RED, Color.GREEN, Color.ORANGE), imageColours(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes()));
            doc.saveAs("pics.rpt", dir.toString(), 1);
            assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE), imageColours(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes()));
        }
        finally
        {
            doc.close();
        }
    }

    /** A report opened by a path relative to the working folder, logged on and refreshed, reads the pictures
     * named relative to its own folder (before: the report's folder was that relative path, refused as a picture's
     * folder: every row showed the embedded picture); a missing file still shows the embedded picture. */
    @Test
    void aReportOpenedByARelativePathFindsItsPictures(@TempDir Path dir) throws Exception
    {
        Files.createDirectory(dir.resolve("img"));
        Files.write(dir.resolve("img/red.png"), png(Color.RED));
        Files.write(dir.resolve("blue.png"), png(Color.BLUE));
        ReportClientDocument doc = locatedPictureReport("pic_rel_path_pics", dir, new String[][] {{"Ann", "img/red.png"}, {"Bob", "blue.png"},
                {"Cid", "img/missing.png"}});
        try
        {
            doc.saveAs("pics.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        doc = new ReportClientDocument();
        doc.open(Path.of("").toAbsolutePath().relativize(dir.resolve("pics.rpt")).toString(), 0);
        try
        {
            doc.getDatabaseController().logon(USER, PASSWORD);
            doc.refreshReportDocument();
            assertEquals(List.of(Color.RED, Color.BLUE, Color.ORANGE), imageColours(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes()));
        }
        finally
        {
            doc.close();
        }
    }
}
