/*
 * Opens a report file and returns the document together with load metadata. It first reads one
 * version digit from the tail of the file and then routes the load. Versions above 3 are rejected,
 * versions below 3 go through the converter, and version 3 opens natively only if configuration
 * allows it. A Progress object is registered with the tracker under the file path for the whole
 * load, and it is always unregistered and reset at the end.
 */
package com.torvevia.reports.loader;

import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConverter;
import com.torvevia.reports.reportconverter.ReportSaveLoader;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.FFGN;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.FutureReportVersionException;
import com.dranetor.reports.common.archive.NativeReportVersionException;
import com.dranetor.reports.common.archive.NoSavedDataException;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;

public final class ReportLoader
{
    /**
     * Immutable outcome of a load. The native path always sets messages to null and complete to
     * true.
     */
    public static class ReportLoadResult
    {
        private final ReportDocument document;
        private final boolean nativeFormat;
        private final List<Message> messages;
        private final boolean hasSavedData;
        private final boolean complete;
        private final Throwable error;

        public ReportLoadResult(ReportDocument document, boolean nativeFormat, List<Message> messages,
                boolean hasSavedData, boolean complete, Throwable error)
        {
            this.document = document;
            this.nativeFormat = nativeFormat;
            this.messages = messages;
            this.hasSavedData = hasSavedData;
            this.complete = complete;
            this.error = error;
        }

        public boolean isComplete()
        {
            return complete;
        }

        public ReportDocument getDocument()
        {
            return document;
        }

        public List<Message> getMessages()
        {
            return messages;
        }

        public Throwable getError()
        {
            return error;
        }

        public boolean isNative()
        {
            return nativeFormat;
        }

        public boolean hasSavedDataFlag()
        {
            return hasSavedData;
        }
    }

    /**
     * Only the last 8192 bytes are searched, so a version tag that lies earlier in a larger file
     * is not found and the version reads as 0.
     */
    private static final long tailSize = 8192L;

    /**
     * Search in haystack array to find needle. Returns the index of haystack
     * array where needle array was found
     *
     * @param haystack
     * @param needle
     * @return index of haystack array where needle was found
     */
    private static int indexOf(byte[] haystack, byte[] needle)
    {
        // Scans for the first occurrence of needle in haystack and returns its start index, or -1.
        // An empty needle, or one longer than haystack, also gives -1. For example, {1,2,3,2,3}
        // with {2,3} returns 1.
        if (haystack.length < needle.length || (needle.length == 0))
        {
            return -1;
        }

        byte first = needle[0];
        // maxPos is the last start at which the needle still fits. For lengths 5 and 2 it is 3.
        int maxPos = haystack.length - needle.length;

        for (int i = 0; i <= maxPos; i++)
        {
            if (haystack[i] != first)
            {
                continue;
            }
            else
            {
                boolean found = true;
                for (int j = 1; j < needle.length; j++)
                {
                    if (haystack[i + j] != needle[j])
                    {
                        found = false;
                        break;
                    }
                }

                if (found)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Read form version digit from a rpt format file. The file is opened outside
     * of this function.
     *
     * @param raf the file
     * @return Form version digit
     * @throws IOException when I/O fails
     */
    private static int readVersionDigit(RandomAccessFile raf)
        throws IOException
    {
        int versionDigit = 0;

        long len = raf.length();
        // For a 20000-byte file, seekto is 11808 and readlen is 8192. For a 5000-byte file, seekto
        // is 0 and the whole file is read.
        long seekto = len < tailSize ? 0 : len - tailSize;
        long readlen = len - seekto;
        byte[] chunk = new byte[(int) readlen];
        raf.seek(seekto);
        // A single read call is made, and size is what it returned, which can be less than the
        // chunk length.
        int size = raf.read(chunk);

        // Too few bytes to hold both tags and one digit character yields version 0.
        if (size < FFGN.openTagBytes.length + FFGN.closeTagBytes.length
                + 1)
        {
            return versionDigit;
        }

        int offset = indexOf(chunk, FFGN.openTagBytes);

        if (offset < 0)
        {
            return versionDigit;
        }
        // The byte right after the open tag is parsed as a base-36 digit, so '3' gives 3 and 'a'
        // gives 10. A non-digit character gives -1, which the loader then treats as below 3.
        versionDigit = Character.digit(chunk[offset
                + FFGN.openTagBytes.length] & 0xFF, 36);
        return versionDigit;
    }

    /**
     * Read form version number from a rpt format file.
     *
     * @param file the file
     * @return Form version number
     * @throws IOException when I/O fails
     */
    public static int readVersion(File file)
        throws IOException
    {
        int ver = 0;
        // The file is opened read-only and closed in finally, even when reading fails.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try
        {
            ver = readVersionDigit(raf);
        }
        finally
        {
            raf.close();
        }
        return ver;
    }

    public static ReportLoadResult loadReport(File file, Locale locale,
            DocumentAccessMode dam, boolean hasSavedDataValue)
        throws IOException, SaveLoadException
    {
        // This overload loads the report with a newly created data source manager.
        return loadReport(file, locale, dam, hasSavedDataValue, DataSourceManagerFactory.createDataSourceManager());
    }

    /**
     * As loadReport, the report built on the given data source manager (a subreport's, to import it
     * into a main report's session).
     */
    public static ReportLoadResult loadReport(File file, Locale locale,
            DocumentAccessMode dam, boolean hasSavedDataValue, IDataSourceManager dataSourceManager)
        throws IOException, SaveLoadException
    {
        Progress progress = new Progress();
        ReportLoadingProgressTracker.getInstance()
                .register(file.getPath(), progress);

        try
        {
            int ver = ReportLoader.readVersion(file);
            progress.step();

            // Any digit above 3 is refused before the file is opened as a report.
            if (ver > 3)
            {
                throw new FutureReportVersionException("JRC00003278", "");
            }

            // This branch also takes version 0, which results when the tag is missing or the file
            // is too short, and -1, which results from a non-digit.
            if (ver < 3)
            {
                if (ReportConverter.isV12Available())
                {
                    ReportSaveLoader rsl = ReportConverter.createSaveLoader();
                    // Saved data is loaded unless the access mode is READ_ONLY_DISCARD_DATA.
                    ReportDocument rd = rsl.loadWithOptions(file, locale,
                            (dam != DocumentAccessMode.READ_ONLY_DISCARD_DATA), progress, dataSourceManager);
                    Message message = rsl.getLastMessage();
                    // A converter load is reported as non-native. It is complete only when a
                    // document came back, and its error is the cause of the converter's last
                    // message, if there is one.
                    return new ReportLoadResult(rd, false,
                            rsl.getMessages(), (rd != null) && rd.hasSavedDataFlag(), rd != null,
                            (message != null) ? message.getCause() : null);
                }
                throw new SaveLoadException("JRC00003279", "ffgn=" + ver, null,
                        "Report format not supported. 'cr12.jar' may be missing.");
            }

            ConfigurationManager config = Engine.getDefault()
                    .getConfigurationManager();
            // Native opening must be enabled explicitly, because the setting defaults to false.
            if (!config.getBoolean("CanClientOpenNatively", false))
            {
                throw new NativeReportVersionException("JRC00003280", "");
            }

            ReportDocument rd = ReportDocument.openDocument(file.getPath(), dam, hasSavedDataValue,
                    dataSourceManager, locale, progress);
            progress.step();

            IReportDefinition rdd = rd.getReportDefinition();

            // If only report with saved data can be loaded,
            // fail this report loading.
            if (!(rd.hasSavedDataFlag()) && !rdd.getDataFoundation().getTables().isEmpty())
            {
                // Reached only for a document without saved data whose data foundation has tables.
                // A report with no tables passes even when this setting is on.
                if (config.getBoolean("OnlyReportWithSavedDataCanLoad", false))
                {
                    throw new NoSavedDataException("JRC00003281", null);
                }
            }
            // The native path reports no messages and takes the saved-data flag from the
            // document.
            return new ReportLoadResult(rd, true, null, rd.hasSavedDataFlag(), true, null);
        }
        finally
        {
            // Runs on success and on every exception, so the tracker never keeps an entry for this
            // path.
            ReportLoadingProgressTracker.getInstance()
                    .unregister(file.getPath());
            progress.reset();
        }
    }

    // utility class
    private ReportLoader()
    {
    }
}
