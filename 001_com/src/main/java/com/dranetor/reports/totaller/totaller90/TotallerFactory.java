/*
 * Static entry points that create, load, save, spill, copy and build totallers, with every checked
 * I/O, data and field-fetch failure turned into a TotallerException carrying its own code and
 * message key. An on-demand totaller reaches storage only through spillTotaller: its summaries are
 * cached and spilled, then a SpilledTotaller sharing its info, path, group-name handler and
 * summary manager writes its tree into the TOTALLER singleton temp storage. saveTotaller runs that
 * spill first and then writes the resulting SpilledTotaller to the output archive. loadTotaller
 * reads an archive back into a SpilledTotaller over the same singleton storage, while
 * buildTotaller fills a new SpilledTotaller straight from a node provider.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPTempFileTypes;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.IRequestMoreRecords;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TotallerFactory
{
    /**
     * The logger is looked up by a fixed category name rather than by this class, and only
     * buildTotaller writes to it.
     */
    private static final Logger LOG = LogManager.getLogger("com.dranetor.reports.reportloading.saveddata");
    
    public static ITotaller createOnDemand(TotallerInfo ti, boolean charMode,
                                           GroupPath rootPath, IRequestMoreRecords reader, IFetchGroupName handler)
    {
        // Nothing is built here; every argument goes to the OnDemandTotaller constructor
        // unchanged.
        return new OnDemandTotaller(ti, charMode, rootPath, reader, handler);
    }

    /**
     * Loads a totaller from the input archive provided.
     */
    public static ITotaller loadTotaller( TotallerInfo ti,
                                                 IFetchGroupName handler,
                                                 GroupPath rootPath,
                                                 TempFileManager2 tfman,
                                                 BDPPmtFileHolder pmtHolder,
                                                 ITslvInputRecordArchive inputArchive,
                                                 WorkerProgress wp)
            throws TotallerException
    {
        // Passes null where spillTotaller passes the on-demand totaller's summary manager, so the
        // loaded stub gets its state only from the archive and storage below.
        SpilledTotaller loadstub = new SpilledTotaller(ti, rootPath, handler, null, wp);
        try
        {
            // Reads the archive together with the pmt file holder into the TOTALLER singleton
            // storage, the same storage that spillTotaller writes to.
            loadstub.load( inputArchive ,
                        pmtHolder,
                        new DataRandomAccessStorage( tfman.getSingletonStorage(BDPTempFileTypes.TOTALLER)));
        }
        catch (IOException e)
        {
            // I/O and CrystalException failures share the FailedToLoadTotaller key but keep
            // distinct codes, and the original exception is kept as the cause.
            throw new TotallerException("JRC00003621","", TotallerResources.getFactory(), "FailedToLoadTotaller", e);
        }
        catch (CrystalException e)
        {
            throw new TotallerException("JRC00002143","", TotallerResources.getFactory(), "FailedToLoadTotaller", e);
        }
        return loadstub;
    }

    /**
     * Saves a totaller to the output archive provided.
     */
    public static ITotaller saveTotaller( ITotaller totaller, TempFileManager2 tfman, BDPPmtFileHolder pmtHolder,
                                                 ITslvOutputRecordArchive output, WorkerProgress wp)
            throws TotallerException
    {
        try
        {
            // Spilling comes before saving, so only a SpilledTotaller is ever written to the
            // archive.
            SpilledTotaller resultStub = spillTotaller(totaller, tfman, wp);
            // The spilled stub is what gets written and returned; when the input was already a
            // SpilledTotaller, that same object comes back.
            resultStub.save(output, pmtHolder);
            return resultStub;
        }
        catch(IOException ex)
        {
            throw new TotallerException("JRC00003622","",
                                            TotallerResources.getFactory(),
                                            "FailedToSaveTotaller", ex);
        }
        catch (CrystalException ex1)
        {
            throw new TotallerException("JRC00002144","",
                                            TotallerResources.getFactory(),
                                            "FailedToSaveTotaller", ex1);
        }
    }

    public static SpilledTotaller spillTotaller( ITotaller totaller, TempFileManager2 tfman, WorkerProgress wp)
            throws TotallerException
    {
        // An already spilled totaller is returned as it is, with no summary caching and no new
        // storage write.
        if (totaller instanceof SpilledTotaller)
        {
            return (SpilledTotaller)totaller;
        }
        else
        {
            // Cache the summary values of the on-demand totaller
            OnDemandTotaller shallowTotaller = (OnDemandTotaller)totaller;
            shallowTotaller.cacheSummaries();
            // ... and spilled, so the summary storage the spilled totaller attaches holds them (002 TotallerFactory:122).
            shallowTotaller.spillSummaries();

            // The stub shares the on-demand totaller's info, path, group-name handler and summary
            // manager, so the summaries cached and spilled above are reached through that shared
            // manager.
            SpilledTotaller resultStub =
                new SpilledTotaller(shallowTotaller.getInfo(),
                                         shallowTotaller.getTotallerPath(),
                                         shallowTotaller.getFetchGroupName(),
                                         shallowTotaller.getSummaryManager(),
                                         wp);
            try
            {
                // Copies the on-demand totaller's tree into the TOTALLER singleton storage; only
                // an IOException is wrapped here, and it is reported as a summary-spill failure.
                resultStub.saveTotaller(shallowTotaller,
                             new DataRandomAccessStorage( tfman.getSingletonStorage(BDPTempFileTypes.TOTALLER)));
            }
            catch (IOException e)
            {
                throw new TotallerException("JRC00002146", "",
                                                TotallerResources.getFactory(), "FailedToSpillSummaries", e );
            }
            return resultStub;
        }
    }

    public static ITotaller copyWithInfo(ITotaller orig, TotallerInfo ti)
    {
        // This currently works only for SpilledTotaller
        if (orig instanceof SpilledTotaller)
        {
            // A new SpilledTotaller is constructed from the original spilled totaller and the
            // replacement info; any other totaller type gets UnsupportedOperationException.
            return new SpilledTotaller((SpilledTotaller)orig, ti);
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Build a totaller given the node provider
     * @param ti the totaller info
     * @param handler group name fetcher
     * @param tfman temp file manager
     * @param provider node provider
     * @param wp work progress
     * @return a serializable totaller
     */
    public static SpilledTotaller buildTotaller(TotallerInfo ti,
                                                        IFetchGroupName handler,
                                                        TempFileManager2 tfman,
                                                        IRecordProvider.ITotallerNodeProvider provider,
                                                        WorkerProgress wp)
        throws TotallerException
    {
        // When info logging is on, the level count and then each level's SubtotalInfo text are
        // logged before the build; otherwise the loop is skipped entirely.
        if (LOG.isInfoEnabled()){
            String msg = "Building Totaller, NGroupLevels: " + ti.getLevelCount();
            LOG.info(msg);
            for (int i = 0; i < ti.getLevelCount(); i++){
                SubtotalInfo st = ti.getSubtotalInfo(i);
                LOG.info(st.toString());
            }
        }
        GroupPath rootPath = GroupPath.ROOT_GROUP_PATH;
        // A built totaller always starts at the root group path and, like a loaded one, gets no
        // summary manager here.
        SpilledTotaller resultStub = new SpilledTotaller(ti, rootPath, handler, null, wp);

        try
        {
            // Unlike load and spill, which use the singleton TOTALLER storage, this opens a
            // storage of that type through openStorage.
            resultStub.rebuild(provider, new DataRandomAccessStorage(tfman.openStorage(BDPTempFileTypes.TOTALLER)));
        }
        catch (IOException e)
        {
            // This reuses the same code and message key as the I/O failure in spillTotaller.
            throw new TotallerException("JRC00002146", "",
                                            TotallerResources.getFactory(), "FailedToSpillSummaries", e);
        }
        catch (FieldFetchException e)
        {
            // A failed field fetch is also reported under the FailedToSpillSummaries key, with its
            // own code.
            throw new TotallerException("JRC00003623", "",
                                TotallerResources.getFactory(), "FailedToSpillSummaries", e);
        }
        return resultStub;
    }
}
