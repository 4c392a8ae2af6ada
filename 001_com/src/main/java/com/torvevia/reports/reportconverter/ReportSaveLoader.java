package com.torvevia.reports.reportconverter;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.progress.ProgressManager;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A loader reads and writes ReportDocument files for one Crystal Reports version, named by
 * getVersionName. createSaveLoader returns the V12 implementation, or null when that library is
 * absent. load and loadWithOptions report a missing file with FileNotFoundException and other
 * failures with SaveLoadException. save throws ReportConversionException, which is itself a
 * SaveLoadException. getMessages and getLastMessage expose the Message records kept by the loader.
 */
public interface ReportSaveLoader
{
    /**
     * Checks whether or not the loader can load the given file.
     *
     * @param file
     *
     * @return
     *  True if the file can be loaded or false if it cannot.
     * @throws IOException
     */
    public boolean canLoad(File file) throws IOException;

    /**
     * Loads a report document from the given file.
     * @param file
     * @param locale
     * @param progressManager
     * @throws FileNotFoundException
     * @throws SaveLoadException
     */
    public ReportDocument load(final File file, final Locale locale, final ProgressManager progressManager)
        throws FileNotFoundException, SaveLoadException;

    /**
     * Loads a report document from the given file.
     * @param file
     * @param locale
     * @param allowImplicitSubreportRemoving
     * @param progressManager
     * @param dataSourceManager the data source manager the loaded report is built on
     * @throws FileNotFoundException
     * @throws SaveLoadException
     */
    ReportDocument loadWithOptions(
        File file,
        final Locale locale,
        final boolean allowImplicitSubreportRemoving,
        final ProgressManager progressManager,
        final IDataSourceManager dataSourceManager) throws FileNotFoundException, SaveLoadException;

    /**
     * Saves the given report document to the specified file.
     * @param reportDocument
     * @param file
     * @param workerProgress
     * @throws ReportConversionException
     */
    public void save(final ReportDocument reportDocument, final File file, final WorkerProgress workerProgress)
        throws ReportConversionException;

    /**
     * Gets all messages that are stored in the saver.
     */
    public List<Message> getMessages();

    /**
     * Gets the last message that was stored in the saver.
     */
    public Message getLastMessage();

    /**
     * Determines whether the report is convertible.
     */
    public boolean isConvertible();

    /**
     * Determines whether this saver supports backward save.
     */
    public boolean supportsNewToOld();

    /**
     * Gets the name of the Crystal Reports version that this saver handles.
     */
    public String getVersionName();
}
