/*
 * Translates report export settings both ways, between typed export options objects and flat
 * string properties whose keys carry a per-format prefix. toProperties tests the options object's
 * interface and writes its settings as string values. createExportOptions picks an options class
 * from the format's numeric value and sets only the fields whose keys are present. Both directions
 * share two page-range helpers that encode the start and end pages as "start-end", or as "0" when
 * both are zero. getFormatPrefix and parseExportFormat map between format values and key prefixes;
 * every member is static and no state is kept, so calls need no particular order.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.util.PageRangeParser;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExportPageAreaPairKind;
import com.dranetor.sdk.occa.report.exportoptions.IPDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IPageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ITextExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.RTFWordExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.exportoptions.TextExportFormatOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Properties;

/**
 * Converts between export options objects and generic export properties.
 */
final class ExportOptionsMapper
{
    /**
     * Private so the class is never instantiated and is used only through its static methods.
     */
    private ExportOptionsMapper()
    {
    }

    /**
     * This method converts an export options object to a set of properties.
     * 
     * @param exportOptions
     *            The export options object to convert
     * @return a <code>Properties</code> object with all the properties that
     *         were available in the export options.
     */
    public static Properties toProperties(final Object exportOptions)
    {
        // Starts empty; an argument that matches none of the branches below, including null
        // (instanceof is false for null), returns this empty set.
        final Properties properties = new Properties();

        // The branches are tested in order and only the first matching interface is used, so an
        // object that implements several of these interfaces gets only the keys of the earliest
        // branch it matches.
        if (exportOptions instanceof com.dranetor.sdk.occa.report.exportoptions.IEditableRTFExportFormatOptions)
        {
            final com.dranetor.sdk.occa.report.exportoptions.IEditableRTFExportFormatOptions editableRTFOptions = (com.dranetor.sdk.occa.report.exportoptions.IEditableRTFExportFormatOptions) exportOptions;
            // Unlike the spreadsheet branches, this flag is always written, as "true" or "false",
            // whether or not it differs from the default.
            properties
                    .setProperty(
                            "com.torvevia.priterio.exporter.RTFEditable.createPageBreaks",
                            Boolean.toString(editableRTFOptions
                                    .getInsertPageBreaks()));

            // Page range.
            properties.setProperty("com.torvevia.priterio.exporter.pageRange",
                    formatPageRange(editableRTFOptions));
        }
        else if (exportOptions instanceof com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions)
        {
            // Writes the separator, delimiter and both section options; each is skipped when its
            // getter returns null or an unrecognised value, so createExportOptions then keeps its
            // own default for it.
            final com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions sepVOptions = (com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions) exportOptions;

            // Field separator.
            final String separator = sepVOptions.getSeparator();
            // A null separator writes no key at all, rather than an empty value.
            if (null != separator)
            {
                properties.setProperty(
                        "com.torvevia.priterio.exporter.sepv.fieldSeparator",
                        separator);
            }

            // Use tab separator if separator string starts with a tab.
            if ((separator != null) && (separator.length() > 0)
                    && (separator.charAt(0) == '\t'))
            {
                // The length check guards charAt against an empty separator; for example, a
                // separator of "\t;" writes both the separator itself and the tab flag, while ","
                // writes only the separator.
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.sepv.useTabSeparator",
                                "true");
            }

            // Field delimiter.
            final String delimiter = sepVOptions.getDelimiter();
            if (null != delimiter)
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.sepv.fieldDelimiter",
                                delimiter);
            }

            // Export report-and-page-area option
            com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption exportSectionsOption = sepVOptions
                    .getReportSectionsOption();
            // Maps the enum to fixed strings that createExportOptions compares exactly when
            // reading back; a value equal to none of the three constants, such as null, writes no
            // key.
            if (com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.doNotExport == exportSectionsOption)
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.sepv.exportReportAndPageArea",
                                "DoNotExport");
            }
            else if (com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.exportIsolated == exportSectionsOption)
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.sepv.exportReportAndPageArea",
                                "ExportIsolated");
            }
            else if (com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export == exportSectionsOption)
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.sepv.exportReportAndPageArea",
                                "Export");
            }

            // Export group-area option
            exportSectionsOption = sepVOptions.getGroupSectionsOption();
            // Same mapping for group areas, reusing the variable from the report-area step above.
            if (com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.doNotExport == exportSectionsOption)
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.sepv.exportGroupArea",
                                "DoNotExport");
            }
            else if (com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.exportIsolated == exportSectionsOption)
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.sepv.exportGroupArea",
                                "ExportIsolated");
            }
            else if (com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export == exportSectionsOption)
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.sepv.exportGroupArea",
                                "Export");
            }
        }
        else if (exportOptions instanceof com.dranetor.sdk.occa.report.exportoptions.IDataOnlyExcelExportFormatOptions)
        {
            // Most settings in this branch are written only when they differ from the value the
            // comparison treats as the default, so a freshly built options object yields few or no
            // keys.
            final com.dranetor.sdk.occa.report.exportoptions.IDataOnlyExcelExportFormatOptions options = (com.dranetor.sdk.occa.report.exportoptions.IDataOnlyExcelExportFormatOptions) exportOptions;

            // Base area type / group number
            if ((com.dranetor.sdk.occa.report.definition.AreaSectionKind.wholeReport != options
                    .getBaseAreaType())
                    || (options.getBaseAreaGroupNumber() != 1))
            {
                // Written when either the area kind is not the whole report or the group number is
                // not 1; for example, whole report with group 2 still writes the key. The kind's
                // integer value goes through ReportArea.Type.fromCode, and createExportOptions
                // reverses this with ReportArea.parse and AreaSectionKind.from_int.
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn",
                                new IExportProperty.ReportArea(IExportProperty.ReportArea.Type
                                        .fromCode(options.getBaseAreaType().value()),
                                        options.getBaseAreaGroupNumber())
                                        .toString());
            }

            // Constant column width
            final int constColWidth = options.getConstantColWidth();
            // 720 is skipped as the default; a width of 1000 writes "1000".
            if (constColWidth != 720) // Default value
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth",
                                String.valueOf(constColWidth));
            }

            // ExportImages
            if (options.getExportImages())
            {
                // Flags like this one are written only as "true"; a false value writes nothing and
                // leaves the reader's default in place.
                properties.setProperty(
                        "com.torvevia.priterio.exporter.excel97DataOnly.exportImages", "true");
            }

            // ExportObjectFormatting
            if (options.getExportObjectFormatting())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting",
                                "true");
            }

            // ExportPageHeaderAndFooter
            if (!options.getExportPageHeaderAndFooter())
            {
                // Inverted compared with the flags around it: the key is written only as "false",
                // and a true value writes nothing. The key name differs from the getter, and
                // createExportOptions maps it back to setExportPageHeaderAndFooter.
                properties.setProperty(
                        "com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas",
                        "false");
            }

            // Maintain column alignment
            if (options.getMaintainColumnAlignment())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment",
                                "true");
            }

            // Maintain relative object position
            if (options.getMaintainRelativeObjectPosition())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition",
                                "true");
            }

            // Show group outlines
            if (options.getShowGroupOutlines())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines",
                                "true");
            }

            // Simplify page headers
            if (!options.getSimplifyPageHeaders())
            {
                // Also inverted, so only a false value produces a key.
                properties.setProperty(
                        "com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders",
                        "false");
            }

            // Use constant column width
            if (options.getUseConstantColWidth())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97DataOnly.useConstantColumnWidth",
                                "true");
            }

            // Use WS functions for summaries
            if (options.getUseWorksheetFunctionsForSummaries())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries",
                                "true");
            }
        }
        else if (exportOptions instanceof com.dranetor.sdk.occa.report.exportoptions.IExcelExportFormatOptions)
        {
            // Same default-suppression rules as the branch above, but under the excel97 key names;
            // this branch also writes the page range.
            final com.dranetor.sdk.occa.report.exportoptions.IExcelExportFormatOptions excelOptions = (com.dranetor.sdk.occa.report.exportoptions.IExcelExportFormatOptions) exportOptions;

            if (excelOptions.getUseConstantColWidth())
            {
                properties.setProperty(
                        "com.torvevia.priterio.exporter.excel97.useConstantColumnWidth",
                        "true");
            }

            // Same rule as in the data-only branch, but stored under the columnWidthBasedOnArea
            // key.
            if ((com.dranetor.sdk.occa.report.definition.AreaSectionKind.wholeReport != excelOptions
                    .getBaseAreaType())
                    || (excelOptions.getBaseAreaGroupNumber() != 1))
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97.columnWidthBasedOnArea",
                                new IExportProperty.ReportArea(IExportProperty.ReportArea.Type
                                        .fromCode(excelOptions.getBaseAreaType()
                                                .value()),
                                        excelOptions.getBaseAreaGroupNumber())
                                        .toString());
            }

            // Compared against the same 720 default as the data-only width.
            final int constantColumnWidth = excelOptions
                    .getConstantColWidth();
            if (constantColumnWidth != 720) // Default value
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97.constantColumnWidth",
                                String.valueOf(constantColumnWidth));
            }

            if (excelOptions.getExportPageBreaks())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97.createPageBreaksForEachPage",
                                "true");
            }

            if (excelOptions.getConvertDatesToStrings())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97.convertDateValuesToStrings",
                                "true");
            }

            if (excelOptions.getShowGridlines())
            {
                properties.setProperty("com.torvevia.priterio.exporter.excel97.showGridLines",
                        "true");
            }

            // The oncePerReport kind is treated as the default and omitted; any other kind is
            // written with toPageAreaExportTypeString, which createExportOptions reads back
            // through from_PageAreaExportTypeString.
            if (excelOptions.getExportPageAreaPairType() != ExportPageAreaPairKind.oncePerReport)
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97.pageAreaExportType",
                                excelOptions.getExportPageAreaPairType()
                                        .toPageAreaExportTypeString());
            }

            // Inverted flag: the key is written only as "false".
            if (!excelOptions.getExcelTabHasColumnHeadings())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97.excelTabHasColumnHeadings",
                                "false");
            }

            if (excelOptions.getMaintainRelativeObjectPosition())
            {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.excel97.maintainRelativeObjectPosition",
                                "true");
            }

            // Page range.
            properties.setProperty("com.torvevia.priterio.exporter.pageRange",
                    formatPageRange(excelOptions));
        }
        else if (exportOptions instanceof com.dranetor.sdk.occa.report.exportoptions.IPDFExportFormatOptions)
        {
            // The bookmark flag is written only when true, but the page range is always written,
            // as "0" when both page numbers are zero.
            final IPDFExportFormatOptions pdfExportOptions = (IPDFExportFormatOptions) exportOptions;

            if (pdfExportOptions.getCreateBookmarksFromGroupTree())
            {
                properties.setProperty(
                        "com.torvevia.priterio.exporter.PDF.createBookmarks", "true");
            }

            // Page range.
            properties.setProperty("com.torvevia.priterio.exporter.pageRange",
                    formatPageRange(pdfExportOptions));
        }
        else if (exportOptions instanceof com.dranetor.sdk.occa.report.exportoptions.IRTFWordExportFormatOptions)
        {
            // Page range.
            properties
                    .setProperty(
                            "com.torvevia.priterio.exporter.pageRange",
                            formatPageRange((com.dranetor.sdk.occa.report.exportoptions.IRTFWordExportFormatOptions) exportOptions));
        }
        else if (exportOptions instanceof com.dranetor.sdk.occa.report.exportoptions.ITextExportFormatOptions)
        {
            // Both text values are always written, with no default check, as decimal strings from
            // String.valueOf.
            final ITextExportFormatOptions txtExportOptions = (ITextExportFormatOptions) exportOptions;

            // Minimum lines per page.
            properties.setProperty("com.torvevia.priterio.exporter.text.minimumLinesPerPage",
                    String.valueOf(txtExportOptions.getLinesPerPage()));

            // CPI.
            properties.setProperty("com.torvevia.priterio.exporter.text.charactersPerInch", String
                    .valueOf(txtExportOptions.getCharactersPerInch()));
        }
        else if (exportOptions instanceof PropertyBag)
        {
            // Copies the bag's entries as they are, with no prefix check or conversion; because
            // Properties is a Hashtable, a null key or value in the bag would throw
            // NullPointerException.
            properties.putAll((PropertyBag) exportOptions);
        }

        return properties;
    }

    /**
     * A factory method to create an export options object that will correspond
     * to the specified format.
     * 
     * @param format
     *            The export format
     * @param genericProperties
     *            Generic export properties that correspond to the specified
     *            format.
     * @return the export options, or null if the format is not supported
     */
    public static IXMLSerializable createExportOptions(
            final ReportExportFormat format,
            final Properties genericProperties)
    {

        // format must be non-null, since value() is called on it. Values 1 and 3 share the RTF
        // Word options, and 7 and 9 share the text options; any value not listed falls to the
        // default branch and yields null.
        switch (format.value())
        {
        case 6:
        {
            final DataOnlyExcelExportFormatOptions options = new DataOnlyExcelExportFormatOptions();
            // With no properties, the options object is returned with whatever defaults its
            // constructor sets.
            if (genericProperties == null)
            {
                return options;
            }

            // Base area type/group number.
            String sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn");
            // Reverses the conversion written by toProperties: the parsed area supplies the group
            // number, and its type code is turned back into an AreaSectionKind.
            if (null != sValue)
            {
                final IExportProperty.ReportArea area = IExportProperty.ReportArea.parse(sValue);
                options.setBaseAreaGroupNumber(area.getGroupNumber());
                options
                        .setBaseAreaType(AreaSectionKind.from_int(area.getType()
                                .getCode()));
            }

            // Constant column width
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth");
            if (null != sValue)
            {
                // Integer.parseInt throws NumberFormatException for text such as "wide"; nothing
                // here catches it, so the exception leaves this method.
                options.setConstantColWidth(Integer.parseInt(sValue));
            }

            // ExportImages
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportImages");
            if (null != sValue)
            {
                // Boolean.parseBoolean returns true only for "true" in any letter case; anything
                // else, such as "yes", sets the flag to false rather than leaving the default.
                options.setExportImages(Boolean.parseBoolean(sValue));
            }

            // ExportObjectFormatting
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting");
            if (null != sValue)
            {
                options.setExportObjectFormatting(Boolean.parseBoolean(sValue));
            }

            // ExportPageHeaderAndFooter
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas");
            if (null != sValue)
            {
                // The includePageAreas key maps to the page header and footer setter, mirroring
                // the inverted write in toProperties.
                options.setExportPageHeaderAndFooter(Boolean
                        .parseBoolean(sValue));
            }

            // Maintain column alignment
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment");
            if (null != sValue)
            {
                options
                        .setMaintainColumnAlignment(Boolean
                                .parseBoolean(sValue));
            }

            // Maintain relative object position
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition");
            if (null != sValue)
            {
                options.setMaintainRelativeObjectPosition(Boolean
                        .parseBoolean(sValue));
            }

            // Show group outlines
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines");
            if (null != sValue)
            {
                options.setShowGroupOutlines(Boolean.parseBoolean(sValue));
            }

            // Simplify page headers
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders");
            if (null != sValue)
            {
                options.setSimplifyPageHeaders(Boolean.parseBoolean(sValue));
            }

            // Use constant column width
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.useConstantColumnWidth");
            if (null != sValue)
            {
                options.setUseConstantColWidth(Boolean.parseBoolean(sValue));
            }

            // Use WS functions for summaries
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries");
            if (null != sValue)
            {
                options
                        .setUseWorksheetFunctionsForSummaries(Boolean
                                .parseBoolean(sValue));
            }

            return options;
        }
        case 2:
        {
            // Reads the same key names that the excel97 branch of toProperties writes, plus the
            // shared page-range key.
            final ExcelExportFormatOptions options = new ExcelExportFormatOptions();
            if (genericProperties == null)
            {
                return options;
            }

            // Page range.
            String sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.pageRange");
            if (null != sValue)
            {
                // A range the parser rejects leaves the start and end page numbers as they were.
                applyPageRange(sValue, options);
            }

            // Use constant column width.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.useConstantColumnWidth");
            if (null != sValue)
            {
                options.setUseConstantColWidth(Boolean.parseBoolean(sValue));
            }

            // Base area type/group number.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.columnWidthBasedOnArea");
            if (null != sValue)
            {
                final IExportProperty.ReportArea area = IExportProperty.ReportArea.parse(sValue);
                options.setBaseAreaGroupNumber(area.getGroupNumber());
                options
                        .setBaseAreaType(AreaSectionKind.from_int(area.getType()
                                .getCode()));
            }

            // Constant column width.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.constantColumnWidth");
            if (null != sValue)
            {
                options.setConstantColWidth(Integer.parseInt(sValue));
            }

            // Create page breaks for each page.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.createPageBreaksForEachPage");
            if (null != sValue)
            {
                options.setExportPageBreaks(Boolean.parseBoolean(sValue));
            }

            // Convert date values to strings.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.convertDateValuesToStrings");
            if (null != sValue)
            {
                options.setConvertDatesToStrings(Boolean.parseBoolean(sValue));
            }

            // Show grid lines.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.showGridLines");
            if (null != sValue)
            {
                options.setShowGridlines(Boolean.parseBoolean(sValue));
            }

            // Page area export type.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.pageAreaExportType");
            if (null != sValue)
            {
                // The string is expected in the form produced by toPageAreaExportTypeString; how
                // other strings are handled depends on from_PageAreaExportTypeString.
                options
                        .setExportPageAreaPairType(ExportPageAreaPairKind
                                .from_PageAreaExportTypeString(sValue));
            }

            // Excel tab has column headings.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.excelTabHasColumnHeadings");
            if (null != sValue)
            {
                options.setExcelTabHasColumnHeadings(Boolean
                        .parseBoolean(sValue));
            }

            // Maintain relative object position
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.excel97.maintainRelativeObjectPosition");
            if (null != sValue)
            {
                options
                        .setMaintainRelativeObjectPosition(Boolean
                                .parseBoolean(sValue));
            }

            return options;
        }
        case 5:
        {
            // Only the page range and the bookmark flag are read for this format.
            final PDFExportFormatOptions options = new PDFExportFormatOptions();
            if (genericProperties == null)
            {
                return options;
            }

            // Page range.
            String sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.pageRange");
            if (null != sValue)
            {
                applyPageRange(sValue, options);
            }

            // Create bookmarks.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.PDF.createBookmarks");
            if (null != sValue)
            {
                options
                        .setCreateBookmarksFromGroupTree(Boolean
                                .parseBoolean(sValue));
            }

            return options;
        }

        case 1:
        case 3:
        {
            // Both format values get the same options class, and only the page range is read.
            final RTFWordExportFormatOptions options = new RTFWordExportFormatOptions();
            if (genericProperties == null)
            {
                return options;
            }

            // Page range.
            String sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.pageRange");
            if (null != sValue)
            {
                applyPageRange(sValue, options);
            }

            return options;
        }
        case 10:
        {
            // Reads the page-break flag, then the page range; the two setters are independent, so
            // their order does not change the result.
            final EditableRTFExportFormatOptions options = new EditableRTFExportFormatOptions();
            if (genericProperties == null)
            {
                return options;
            }

            // Create page breaks.
            String sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.RTFEditable.createPageBreaks");
            if (null != sValue)
            {
                options.setInsertPageBreaks(Boolean.parseBoolean(sValue));
            }

            // Page range.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.pageRange");
            if (null != sValue)
            {
                applyPageRange(sValue, options);
            }

            return options;
        }
        case 7:
        case 9:
        {
            // Both format values share this class. Each number goes through Integer.parseInt, so a
            // non-numeric value throws instead of being skipped.
            final TextExportFormatOptions options = new TextExportFormatOptions();
            if (genericProperties == null)
            {
                return options;
            }

            // CPI.
            String sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.text.charactersPerInch");
            if (null != sValue)
            {
                options.setCharactersPerInch(Integer.parseInt(sValue));
            }

            // Minimum lines per page.
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.text.minimumLinesPerPage");
            if (null != sValue)
            {
                options.setLinesPerPage(Integer.parseInt(sValue));
            }

            return options;
        }
        case 8:
        {
            // Delimiter and separator are taken verbatim, and an empty string is accepted because
            // only null is checked.
            final CharacterSeparatedValuesExportFormatOptions options = new CharacterSeparatedValuesExportFormatOptions();
            if (genericProperties == null)
            {
                return options;
            }

            // Field delimiter.
            if (genericProperties
                    .getProperty("com.torvevia.priterio.exporter.sepv.fieldDelimiter") != null)
            {
                options
                        .setDelimiter(genericProperties
                                .getProperty("com.torvevia.priterio.exporter.sepv.fieldDelimiter"));
            }

            // Field separator.
            if (genericProperties
                    .getProperty("com.torvevia.priterio.exporter.sepv.fieldSeparator") != null)
            {
                options
                        .setSeparator(genericProperties
                                .getProperty("com.torvevia.priterio.exporter.sepv.fieldSeparator"));
            }

            // Export-report-and-page-area option.
            String sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.sepv.exportReportAndPageArea");
            if (null != sValue)
            {
                // compareTo returning 0 is an exact, case-sensitive match, so "export" in lower
                // case matches none of the three strings and leaves the option at its default.
                if (sValue
                        .compareTo("DoNotExport") == 0)
                {
                    options
                            .setReportSectionsOption(com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.doNotExport);
                }
                else if (sValue
                            .compareTo("Export") == 0)
                {
                    options
                    .setReportSectionsOption(com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export);
                }
                else if (sValue
                        .compareTo("ExportIsolated") == 0)
                {
                    options
                            .setReportSectionsOption(com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.exportIsolated);
                }
            }

            // Group-area option
            sValue = genericProperties
                    .getProperty("com.torvevia.priterio.exporter.sepv.exportGroupArea");
            if (null != sValue)
            {
                // Same exact matching as the report-area option, applied to group areas.
                if (sValue
                        .compareTo("DoNotExport") == 0)
                {
                    options
                            .setGroupSectionsOption(com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.doNotExport);
                }
                else if (sValue
                        .compareTo("Export") == 0)
                {
                    options
                            .setGroupSectionsOption(com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export);
                }
                else if (sValue
                        .compareTo("ExportIsolated") == 0)
                {
                    options
                            .setGroupSectionsOption(com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.exportIsolated);
                }
            }

            return options;
        }
        // Values with no options class here, including 0 and 11, which getFormatPrefix does
        // accept, fall through to return null.
        default:
            break;
        }
        return null;
    }

    /**
     * @param sPageRange
     *            The page range string (for example "1-1")
     * @param options
     *            The options to apply the page range on.
     */
    private static void applyPageRange(final String sPageRange,
            final IPageBasedExportFormatOptions options)
    {
        // Both the null-initialised range and the early return exist because parse may throw, so
        // range is read only on the success path.
        PageRangeParser.PageRange range = null;
        try
        {
            range = PageRangeParser.parse(sPageRange);
        }
        catch (final IllegalExportPropertyValueException e)
        {
            // A malformed string is ignored silently, and the caller's options keep their previous
            // page numbers.
            return;
        }

        // The all-pages case is stored as start 0 and end 0, which formatPageRange turns back into
        // "0", so the encoding round-trips.
        if (range.isAllPages())
        {
            // Export without page numbers.
            options.setStartPageNumber(0);
            options.setEndPageNumber(0);
        }
        else
        {
            // Export range of pages.
            options.setStartPageNumber(range.getMinPage());
            options.setEndPageNumber(range.getMaxPage());
        }
    }

    /**
     * @param options
     *            The options to retrieve the page range from.
     * @return String representing a range of pages. "0" for no page numbers.
     */
    private static String formatPageRange(
            final IPageBasedExportFormatOptions options)
    {
        // Only the case where both numbers are zero is special; start 0 with end 5 still formats
        // as "0-5".
        if ((0 == options.getStartPageNumber())
                && (0 == options.getEndPageNumber()))
        {
            return "0";
        }
        // The leading empty string forces string concatenation, so start 3 and end 7 give "3-7"
        // rather than an integer sum.
        return "" + options.getStartPageNumber() + "-"
                + options.getEndPageNumber();
    }

    /**
     * Returns the prefix for properties for the format. Throws for an
     * unsupported format.
     */
    public static String getFormatPrefix(final int exportFormat)
    {
        // Cases 7 and 9 return distinct prefixes even though createExportOptions builds the same
        // options class for both.
        switch (exportFormat)
        {
        case 0:
        {
            return "com.torvevia.priterio.exporter.priteRio";
        }
        case 6:
        {
            return "com.torvevia.priterio.exporter.excel97DataOnly";
        }
        case 2:
        {
            return "com.torvevia.priterio.exporter.excel97";
        }
        case 5:
        {
            return "com.torvevia.priterio.exporter.PDF";
        }

        case 1:
        case 3:
        {
            return "com.torvevia.priterio.exporter.RTF";
        }
        case 10:
        {
            return "com.torvevia.priterio.exporter.RTFEditable";
        }
        case 7:
        {
            return "com.torvevia.priterio.exporter.paged.text";
        }
        case 9:
        {
            return "com.torvevia.priterio.exporter.paged.ttx";
        }
        case 8:
        {
            return "com.torvevia.priterio.exporter.sepv";
        }
        case 11:
        {
            return "com.torvevia.priterio.exporter.xml";
        }
        }

        // Any value without a case, such as 4, ends here; ExceptionFactory builds the exception
        // and this line throws it.
        throw ExceptionFactory.invalidArgumentException("JRC99999999");
    }

    /**
     * Static helper for parsing a string representing the property prefix of
     * an export format to a recognizable ReportExportFormat value
     * 
     * @param name
     *            A string representing the property prefix of the export format
     * @return A ReportExportFormat value if parsing was successful, null otherwise
     */
    public static ReportExportFormat parseExportFormat(final String name)
    {
        // name must be non-null, since compareTo is called on it. The matches are exact, so the
        // excel97 prefix never matches the excel97DataOnly string, and the order of the checks
        // does not affect the result.
        if (name
                .compareTo("com.torvevia.priterio.exporter.RTF") == 0)
        {
            return ReportExportFormat.RTF;
        }
        else if (name
                .compareTo("com.torvevia.priterio.exporter.RTFEditable") == 0)
        {
            return ReportExportFormat.editableRTF;
        }
        else if (name
                .compareTo("com.torvevia.priterio.exporter.PDF") == 0)
        {
            return ReportExportFormat.PDF;
        }
        else if (name
                .compareTo("com.torvevia.priterio.exporter.excel97") == 0)
        {
            return ReportExportFormat.MSExcel;
        }
        else if (name
                .compareTo("com.torvevia.priterio.exporter.paged.text") == 0)
        {
            return ReportExportFormat.text;
        }
        else if (name
                .compareTo("com.torvevia.priterio.exporter.sepv") == 0)
        {
            return ReportExportFormat.characterSeparatedValues;
        }
        else if (name
                .compareTo("com.torvevia.priterio.exporter.excel97DataOnly") == 0)
        {
            return ReportExportFormat.recordToMSExcel;
        }
        else if (name
                .compareTo("com.torvevia.priterio.exporter.paged.ttx") == 0)
        {
            return ReportExportFormat.tabSeparatedText;
        }
        else if (name
                .compareTo("com.torvevia.priterio.exporter.priteRio") == 0)
        {
            // Nine prefixes are recognised, and each maps to one ReportExportFormat constant.
            return ReportExportFormat.priteRio;
        }

        // Any other string, including a recognised prefix in different letter case, yields null.
        return null;
    }

}
