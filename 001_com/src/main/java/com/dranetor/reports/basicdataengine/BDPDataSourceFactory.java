package com.dranetor.reports.basicdataengine;

import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.WorkerProgress;

import java.io.InputStream;

/**
 * This is the entry point for creating a BDP data source. 
 */
public class BDPDataSourceFactory
{

    /**
     * Returns a new BDPDataSource for the given ProcessingPlan
     * @param processingPlan The processing plan used to create the BDPDataSource
     * @param tempFileManager2 the {@link TempFileManager2}
     * @param progress the worker progress
     * @return The new {@link IBDPDataSource}
     * @throws BDPException
     */
    public static IBDPDataSource createFromPlan(
        ProcessingPlan processingPlan,
        TempFileManager2 tempFileManager2,
        WorkerProgress progress)
        throws BDPException
    {
        // The plan is handed to the constructor here, unlike createFromStream, which builds an
        // empty source first.
        return new BDPDataSourceImpl(processingPlan, tempFileManager2, progress);
    }
    
    /**
     * Returns a new BDPDataSource for the given Stream
     * @param stream The Stream used to create the BDPDataSource
     * @param tempFileManager2 the {@link TempFileManager2}
     * @param progress the worker progress
     * @return The new {@link IBDPDataSource}
     * @throws SaveLoadException
     */
    public static IBDPDataSource createFromStream(InputStream stream, TempFileManager2 tempFileManager2,
        WorkerProgress progress) throws SaveLoadException
    {
        // This constructor takes no plan; all state must come from the stream below.
        BDPDataSourceImpl bdpDataSource = new BDPDataSourceImpl(tempFileManager2, progress);
        // Must run before the source is returned, or callers would get a source with no loaded
        // state.
        bdpDataSource.loadSavedState(stream);
        return bdpDataSource;    
    }

}
