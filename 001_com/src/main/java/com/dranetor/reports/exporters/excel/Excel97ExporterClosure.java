/*
 * Fills, once at class initialization, a table indexed by PageAreaExportType ordinals: onEachPage
 * maps to 1, none to 2 and oncePerReport to 3. Because the table is sized from values(), any other
 * constant keeps 0.
 */
package com.dranetor.reports.exporters.excel;

import com.dranetor.reports.exporters.excel.formatter.Excel97ExportFormatter;

class Excel97ExporterClosure {
    // maps PageAreaExportType ordinals to switch case indices
    static final int[] pageAreaOrdinals = new int[Excel97ExportFormatter.PageAreaExportType.values().length];
    
    static {
        // Each assignment has its own try, so a constant missing at run time raises
        // NoSuchFieldError, leaves its slot 0 and does not stop the others.
        try {
            Excel97ExporterClosure.pageAreaOrdinals[Excel97ExportFormatter.PageAreaExportType.onEachPage.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            Excel97ExporterClosure.pageAreaOrdinals[Excel97ExportFormatter.PageAreaExportType.none.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {}
        try {
            Excel97ExporterClosure.pageAreaOrdinals[Excel97ExportFormatter.PageAreaExportType.oncePerReport.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {}
    }
}
