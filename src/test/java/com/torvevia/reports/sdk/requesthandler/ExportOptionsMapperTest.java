/*
 * Checks that ExportOptionsMapper turns SDK export options into exporter properties, and that
 * createExportOptions, given the matching export format, rebuilds options with the same values.
 * PDF options are checked through their page range. Data-only Excel options are checked through
 * their base area and group number.
 */
package com.torvevia.reports.sdk.requesthandler;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** An export request's SDK options turned into the exporters' properties and back. */
class ExportOptionsMapperTest
{
    @Test
    void pdfPageRangeGoesToThePropertiesAndBack()
    {
        PDFExportFormatOptions options = new PDFExportFormatOptions();
        options.setStartPageNumber(3);
        options.setEndPageNumber(7);

        Properties properties = ExportOptionsMapper.toProperties(options);
        // Start page 3 and end page 7 are stored as the single string "3-7" under the page range
        // key.
        assertEquals("3-7", properties.getProperty("com.torvevia.priterio.exporter.pageRange"));

        // The cast relies on the PDF format argument selecting PDF options.
        PDFExportFormatOptions back = (PDFExportFormatOptions) ExportOptionsMapper
                .createExportOptions(ReportExportFormat.PDF, properties);
        assertEquals(3, back.getStartPageNumber());
        assertEquals(7, back.getEndPageNumber());
    }

    @Test
    void dataOnlyExcelBaseAreaGoesToThePropertiesAndBack()
    {
        DataOnlyExcelExportFormatOptions options = new DataOnlyExcelExportFormatOptions();
        options.setBaseAreaType(AreaSectionKind.groupHeader);
        // A group header area with group number 2, and both values must survive the round trip
        // through the properties.
        options.setBaseAreaGroupNumber(2);

        Properties properties = ExportOptionsMapper.toProperties(options);
        DataOnlyExcelExportFormatOptions back = (DataOnlyExcelExportFormatOptions) ExportOptionsMapper
                .createExportOptions(ReportExportFormat.recordToMSExcel, properties);
        assertEquals(AreaSectionKind.groupHeader, back.getBaseAreaType());
        assertEquals(2, back.getBaseAreaGroupNumber());
    }
}
