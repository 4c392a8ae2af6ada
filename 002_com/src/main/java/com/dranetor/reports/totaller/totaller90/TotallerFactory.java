/*
 * Builds, converts, saves and reloads totallers. New totallers start as OnDemandTotaller
 * instances. Saving first turns a totaller into a SpilledTotaller through
 * ConvertToSpilledTotaller, backed by a Totaller temp stream from the TempFileManager2, and that
 * spilled instance is returned for further use. Each loading path returns a SpilledTotaller: one
 * filled from saved input, one filled from an external node provider, or an empty one with a temp
 * summary file for a separate loader to fill. IOException and the other checked failures are
 * wrapped in TotallerException, with a distinct code at each site.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.IFetchAggregateValue;
import com.torvevia.reports.datainterface.IHierarchyValueStore;
import com.torvevia.reports.dpom.IExternalSavedDataInfo;
import com.torvevia.reports.dpom.IHierarchyProvider;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPTempFileTypes;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.IWorkerProgress;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.IRequestMoreRecords;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Logger;

public class TotallerFactory
{
    /**
     * Used only by NewEmptyTotallerForLoading, to log the level layout of a totaller built for
     * loading.
     */
    private static final Logger reportLoadingSavingLogger = Logger.getLogger("reportloadingsaving.com.dranetor.reports.totaller.totaller90.TotallerFactory");

    public TotallerFactory()
    {
    }

    /**
     * Convenience overload for callers with no hierarchy or aggregate sources. It supplies a
     * hierarchy provider that has no stores (null for every name, an empty map for getAllStores)
     * and a null aggregate fetcher.
     */
    public static ITotaller NewTotaller(TotallerInfo totallerInfo, boolean bSummariesOnlyInPersistedData, IRequestMoreRecords iRecordRequester, IFetchGroupName iGroupNameFetcher)
    {
        return NewTotaller(totallerInfo, bSummariesOnlyInPersistedData, iRecordRequester, iGroupNameFetcher, new IHierarchyProvider()
        {
            public IHierarchyValueStore getHierarchyValueStore(String name)
            {
                return null;
            }

            public Map<String, IHierarchyValueStore> getAllStores()
            {
                return Collections.emptyMap();
            }
        }, null);
    }

    public static ITotaller NewTotaller(TotallerInfo totallerInfo, boolean bSummariesOnlyInPersistedData, IRequestMoreRecords iRecordRequester, IFetchGroupName iGroupNameFetcher, IHierarchyProvider iHierarchyValueStore, IFetchAggregateValue iFetchAggregateValue)
    {
        // Totallers built from scratch are always on-demand; they become spilled only through
        // ConvertToSpilledTotaller.
        return new OnDemandTotaller(totallerInfo, bSummariesOnlyInPersistedData, iRecordRequester, iGroupNameFetcher, iHierarchyValueStore, iFetchAggregateValue);
    }

    public static ITotaller Load(TotallerInfo totallerInfo, IFetchGroupName iGroupNameFetcher, TempFileManager2 tempFileManager, BDPPmtFileHolder pmtDescs, L inputStream, IWorkerProgress progress) throws TotallerException
    {
        // The summary manager argument is null here, and load then fills the totaller from the
        // given L and pmtDescs, using a fresh Totaller temp stream as storage.
        SpilledTotaller totaller = new SpilledTotaller(totallerInfo, iGroupNameFetcher, null, progress);
        try
        {
            totaller.load(inputStream, pmtDescs, new DataRandomAccessStorage(tempFileManager.getStream(BDPTempFileTypes.Totaller)));
        }
        catch (IOException e)
        {
            // Both failure kinds use the same "FailedToLoadTotaller" resource key but keep
            // separate codes, so the failing site can be told apart.
            throw new TotallerException("JRC00003621", "", TotallerResources.getFactory(), "FailedToLoadTotaller", e);
        }
        catch (CrystalException e)
        {
            throw new TotallerException("JRC00002143", "", TotallerResources.getFactory(), "FailedToLoadTotaller", e);
        }
        return totaller;
    }

    /**
     * Returns the spilled totaller rather than the argument, so after saving an on-demand totaller
     * the caller should continue with the returned object.
     */
    public static ITotaller SaveIn(ITotaller totaller, TempFileManager2 tempFileManager, BDPPmtFileHolder pmtDescs, V output, IWorkerProgress progress) throws TotallerException
    {
        try
        {
            // Conversion comes first because store is called on the SpilledTotaller; an already
            // spilled totaller passes through unchanged.
            SpilledTotaller t = ConvertToSpilledTotaller(totaller, tempFileManager, progress);
            t.store(output, pmtDescs);
            return t;
        }
        catch (IOException e)
        {
            throw new TotallerException("JRC00003622", "", TotallerResources.getFactory(), "FailedToSaveTotaller", e);
        }
        catch (CrystalException e)
        {
            throw new TotallerException("JRC00002144", "", TotallerResources.getFactory(), "FailedToSaveTotaller", e);
        }
    }

    public static SpilledTotaller ConvertToSpilledTotaller(ITotaller totaller, TempFileManager2 tempFileManager, IWorkerProgress progress) throws TotallerException
    {
        if (totaller instanceof SpilledTotaller)
        {
            return (SpilledTotaller)totaller;
        }
        // Any ITotaller that is neither a SpilledTotaller nor an OnDemandTotaller fails this cast
        // with ClassCastException.
        OnDemandTotaller od = (OnDemandTotaller)totaller;
        // Summaries are spilled before the new totaller is built, because the new one takes over
        // the on-demand totaller's summary manager and group-name fetcher.
        od.spillSummaries();
        SpilledTotaller t = new SpilledTotaller(totaller.getTotallerInfo(), od.getFetchGroupName(), od.getSummaryManager(), progress);
        try
        {
            // Copies the totaller's data into a new Totaller temp stream; on IOException the
            // partly built totaller is dropped and a TotallerException is thrown.
            t.spillTotaller(totaller, new DataRandomAccessStorage(tempFileManager.getStream(BDPTempFileTypes.Totaller)));
        }
        catch (IOException e)
        {
            throw new TotallerException("JRC00004986", "", TotallerResources.getFactory(), "FailedToSpillSummaries", e);
        }
        return t;
    }

    /**
     * Builds a totaller with new TotallerInfo from an existing spilled one; any other kind is
     * rejected with UnsupportedOperationException.
     */
    public static ITotaller NewTotaller(ITotaller oldTotaller, TotallerInfo totallerInfo)
    {
        if (oldTotaller instanceof SpilledTotaller)
        {
            return new SpilledTotaller((SpilledTotaller)oldTotaller, totallerInfo);
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    public static SpilledTotaller NewTotallerFromExternalData(TotallerInfo totallerInfo, IFetchGroupName iGroupNameFetcher, TempFileManager2 tempFileManager, IRecordProvider.ITotallerNodeProvider nodeProvider, IWorkerProgress progress) throws TotallerException
    {
        // Passing false leaves the temp summary file unset, because spillTotallerFromExternalData
        // is handed its own data stream instead.
        SpilledTotaller t = NewEmptyTotallerForLoading(totallerInfo, iGroupNameFetcher, tempFileManager, progress, false);
        try
        {
            t.spillTotallerFromExternalData(nodeProvider, tempFileManager.getDataStream(BDPTempFileTypes.Totaller));
        }
        catch (IOException e)
        {
            throw new TotallerException("JRC00002146", "", TotallerResources.getFactory(), "FailedToSpillSummaries", e);
        }
        catch (FieldFetchException e)
        {
            throw new TotallerException("JRC00003623", "", TotallerResources.getFactory(), "FailedToSpillSummaries", e);
        }
        return t;
    }

    /**
     * Returns an empty spilled totaller with its temp summary file already attached, ready for
     * TotallerLoader.load to fill it.
     */
    public static IExternalSavedDataInfo.IExternalTotaller NewTotallerForLoading(TotallerInfo totallerInfo, IFetchGroupName iGroupNameFetcher, TempFileManager2 tempFileManager, IWorkerProgress progress) throws TotallerException
    {
        return NewEmptyTotallerForLoading(totallerInfo, iGroupNameFetcher, tempFileManager, progress, true);
    }

    private static SpilledTotaller NewEmptyTotallerForLoading(TotallerInfo totallerInfo, IFetchGroupName iGroupNameFetcher, TempFileManager2 tempFileManager, IWorkerProgress progress, boolean bSetTotallerTempStream) throws TotallerException
    {
        // The per-level loop runs only when info logging is enabled, and logs each group level's
        // SubtotalInfo through its toString.
        if (reportLoadingSavingLogger.isInfoEnabled())
        {
            String message = "Building Totaller, NGroupLevels: " + totallerInfo.getNGroupLevelsTotal();
            reportLoadingSavingLogger.info(message);
            for (int i = 0; i < totallerInfo.getNGroupLevelsTotal(); i++)
            {
                SubtotalInfo subtotalInfo = totallerInfo.getSubtotalInfo(i);
                reportLoadingSavingLogger.info(subtotalInfo.toString());
            }
        }
        // As in Load, no summary manager is passed; the temp summary file is attached only when
        // the flag asks for it.
        SpilledTotaller totaller = new SpilledTotaller(totallerInfo, iGroupNameFetcher, null, progress);
        try
        {
            if (bSetTotallerTempStream)
                totaller.setTempSummaryFile(tempFileManager.getDataStream(BDPTempFileTypes.Totaller));
        }
        catch (IOException e)
        {
            throw new TotallerException("JRC00005451", "", TotallerResources.getFactory(), "FailedToCreateTotaller", e);
        }
        return totaller;
    }
}
