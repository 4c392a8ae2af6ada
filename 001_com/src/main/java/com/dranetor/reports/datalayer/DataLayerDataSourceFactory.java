/*
 * Builds, restores and serializes data-layer data sources, and only the QE type is handled.
 * createDataSource always returns a QEDataSource. loadDataSource and saveDataSource branch on the
 * DFType, and every other type ends in the assertion.
 */
package com.dranetor.reports.datalayer;

import com.torvevia.reports.datamodel.IDFRuntime;
import com.torvevia.reports.datamodel.IDFSession;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.datafoundation.DFObjectFactory;

import java.io.InputStream;

public class DataLayerDataSourceFactory {

    /**
     * Calls initialize with the plan and runtime before returning, so callers get a source that
     * has already been set up from the plan.
     */
    public static IDLDataSource createDataSource(ProcessingPlan plan, IDFRuntime runtime, TempFileManager2 tempFileManager, WorkerProgress progress)
    throws DataLayerException
    {
        QEDataSource dataSource = new QEDataSource(tempFileManager, progress);
        dataSource.initialize(plan, runtime);
        return dataSource;
    }

    public static IDLDataSource loadDataSource(DFObjectFactory.DFType dfType, InputStream in, TempFileManager2 tempFileManager, WorkerProgress progress, IDFSession dfSession) throws SaveLoadException
    {
        if (dfType == DFObjectFactory.DFType.QE)
            return QEDataSource.load(in, tempFileManager, progress, dfSession);
        else
            // Only for QE for now
            assert false : "Only QE is currently supported";

        // Reached only for non-QE types; with assertions disabled the caller receives null instead
        // of an AssertionError.
        return null;
    }

    public static InputStream saveDataSource(DFObjectFactory.DFType dfType, IDLDataSource dataSource) throws SaveLoadException
    {
        // The cast assumes a QE type always comes with a QEDataSource; any other implementation
        // throws ClassCastException.
        if (dfType == DFObjectFactory.DFType.QE)
            return ((QEDataSource)dataSource).serialize();
        else
            // Only for QE for now
            assert false : "Only QE is currently supported";

        return null;
    }

}
