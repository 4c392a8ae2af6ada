/*
 * Writes a report document either through the converter or through the document's own saveToFile.
 * save and saveCopyAs share the same write step. save also updates the document's file path when
 * the document asks for that, while saveCopyAs leaves the path unchanged.
 */
package com.torvevia.reports.loader;

import com.torvevia.reports.reportconverter.ReportConverter;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.formatter.formatter.paginator.PageFormatterHelper;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.io.File;

public class ReportSaver
{
    public static void save(ReportDocument doc, String filename,
            boolean convertReport)
        throws SaveLoadException
    {
        saveInternal(doc, filename, convertReport);

        // Reached only if the write did not throw, so a failed save leaves the old path in place.
        if (doc.isFileNameUpdatedOnSave())
        {
            doc.setFilePath(filename);
        }
    }

    public static void saveCopyAs(ReportDocument doc, String filename,
            boolean convertReport)
        throws SaveLoadException
    {
        saveInternal(doc, filename, convertReport);
    }

    private static void saveInternal(ReportDocument doc, String filename,
            boolean convertReport)
        throws SaveLoadException
    {
        // Gives the data source manager the page formatter helper before either write path runs.
        doc.getDataSourceManager().setPageFormatterHelper(PageFormatterHelper.getInstance());

        if (convertReport)
        {
            saveWithConverter(doc, filename);
        }
        else
        {
            doc.saveToFile(filename);
        }
    }

    private static void saveWithConverter(ReportDocument doc, String filename)
        throws SaveLoadException
    {
        // Without the converter, this throws before anything is written, although the helper has
        // already been set.
        if (!ReportConverter.isV12Available())
        {
            throw new SaveLoadException("JRC00003279", null, null,
                    "Report format not supported. 'cr12.jar' may be missing.");
        }

        ReportConverter.createSaveLoader().save(doc, new File(filename), doc.getWorkerProgress());
    }

    // Don't allow creating instances
    private ReportSaver()
    {
    }
}
