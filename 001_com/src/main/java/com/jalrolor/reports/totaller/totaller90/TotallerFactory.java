/*
 * Static entry points that create, convert, persist and restore totallers. create, createDetail
 * and createCrossTab build totallers in memory. spill copies a RootSubtotaller into a
 * SpillableTotaller backed by a temp file, and save writes that spilled form to a stream. load
 * restores a SpillableTotaller from a stream and file, and build fills one directly from node and
 * value grid providers. Each SpillableTotaller is reset before anything is read or written into
 * it. An IOException is wrapped in a TotallerException with a resource key naming the failed step.
 * The two grid manager methods give the store and the manager one shared SpilledValueGridInfo.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.totaller.IBuildAnalysisGrid;
import com.jalrolor.reports.totaller.IFetchGroupConditionFieldValue;
import com.jalrolor.reports.totaller.IFetchGroupName;
import com.jalrolor.reports.totaller.ISpilledValueGridManager;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.IValueGridCreator;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.DetailTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.SpilledValueGridInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TotallerFactory
{
    /**
     * Used only by build, for info-level messages.
     */
    static private final Logger log = LogManager.getLogger("com.jalrolor.reports.reportsaving.saveddata");

    public static ITotaller create(TotallerInfo info, IFetchGroupName groupNameFetcher, IBuildAnalysisGrid grid, IFetchGroupConditionFieldValue conditionFetcher)
    {
        return new RootSubtotaller(info, groupNameFetcher, grid, conditionFetcher);
    }

    public static ITotaller createDetail(DetailTotallerInfo info, IFetchGroupName groupNameFetcher, IBuildAnalysisGrid grid, IFetchGroupConditionFieldValue conditionFetcher)
    {
        return new GroupDetailTotaller(info, groupNameFetcher, grid, conditionFetcher);
    }

    /**
     * Reuses the group name fetcher and condition fetcher of an existing AbstractTotaller. Any
     * other ITotaller yields null, so callers must check the result.
     */
    public static ITotaller createDetailFrom(DetailTotallerInfo info, ITotaller totaller, IBuildAnalysisGrid grid)
    {
        if (totaller instanceof AbstractTotaller)
        {
            AbstractTotaller t1 = (AbstractTotaller)totaller;
            IFetchGroupName f = t1.getGroupNameFetcher();
            IFetchGroupConditionFieldValue cfvf = t1.getConditionFetcher();
            return new GroupDetailTotaller(info, f, grid, cfvf);
        }
        return null;
    }

    /**
     * The cross-tab is created from info alone and then attached to the given totaller before it
     * is returned.
     */
    public static ITotaller createCrossTab(CrossTabTotallerInfo info, ITotaller totaller)
    {
        CrossTabTotaller x = CrossTabTotaller.create(info);
        x.attach(totaller);
        return x;
    }

    public static ITotaller load(TotallerInfo info, IFetchGroupName gnf, GroupPath gp, BufferedRandomAccessFile bRandomAccessFile, LEDataInputStream is, IFetchGroupConditionFieldValue gcfv) throws TotallerException
    {
        // Unlike spill, no summary manager is passed here.
        SpillableTotaller g = new SpillableTotaller(info, gnf, null, gcfv);
        if (g == null)
            throw new TotallerException(TotallerResources.getFactory(), "FailedToCreateTotaller");

        try
        {
            // The reset uses the presorted flag false and the supplied group path. It must come
            // before readFrom, which reads from both the stream and the random-access file.
            g.reset(false, gp);
            g.readFrom(is, bRandomAccessFile);
        }
        catch (IOException ioe)
        {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadTotaller", ioe);
        }

        return g;
    }

    public static void save(ITotaller t, TempFileManager tfm, StreamBuilder.StreamOptions so, PmtFileHolder pfh) throws TotallerException
    {
        try
        {
            // Going through spill means a RootSubtotaller is first copied into a SpillableTotaller
            // backed by a temp file. A totaller that is already spillable is written directly.
            spill(t, tfm).writeStream(so, pfh);
        }
        catch (IOException ioe)
        {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToSaveTotaller", ioe);
        }
    }

    public static SpillableTotaller spill(ITotaller t, TempFileManager tfm) throws TotallerException
    {
        // An existing SpillableTotaller is returned as is. Anything else must be a RootSubtotaller, or
        // the cast fails.
        if (t instanceof SpillableTotaller)
            return (SpillableTotaller)t;

        CrystalAssert.ASSERT(t instanceof RootSubtotaller);
        RootSubtotaller imt = (RootSubtotaller)t;

        // The new totaller takes over the root's info, fetchers and summary manager, so summaries
        // stay comparable with the root's.
        SpillableTotaller g = new SpillableTotaller(imt.getInfo(), imt.getGroupNameFetcher(), imt.getSummaryManager(), imt.getConditionFetcher());
        if (g == null)
            throw new TotallerException(TotallerResources.getFactory(), "FailedToCreateTotaller");


        try
        {
            // The reset copies the root's presorted flag and group path, so the copy matches the
            // root's state before writeAll writes it into the spill file.
            BufferedRandomAccessFile file = tfm.getStream(TempFileManager.TempFileType.SUMMARY_SPILL);
            g.reset(imt.isPresorted(), imt.getGroupPath());
            g.writeAll(imt, file);
        }
        catch (IOException ioe)
        {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToSpillSummaries", ioe);
        }

        return g;
    }

    public static ISpilledValueGridManager createSpilledValueGridManager(IReportDefinition definition, IValueGridCreator creator)
    {
        // The writable manager gets the creator and builds its store from a non-read-only info.
        SpilledValueGridInfo spilledGridInfo = new SpilledValueGridInfo(definition, false);
        SpilledValueGridStore store = new SpilledValueGridStore(spilledGridInfo);
        return new SpilledValueGridManagerImpl(store, creator, spilledGridInfo);
    }

    public static ISpilledValueGridManager createReadOnlySpilledValueGridManager(IReportDefinition definition)
    {
        // The read-only manager has no creator, so it can only work with grids already spilled.
        SpilledValueGridInfo spilledGridInfo = new SpilledValueGridInfo(definition, true);
        SpilledValueGridStore store = new SpilledValueGridStore(spilledGridInfo);
        return new SpilledValueGridManagerImpl(store, null, spilledGridInfo);
    }

    public static SpillableTotaller build(TotallerInfo ti, IFetchGroupName gnf, TempFileManager tfm, IRecordProvider.ITotallerNodeProvider tnp, IRecordProvider.IValueGridProvider vgp) throws TotallerException
    {
        // The guard avoids building the messages when info logging is off. When it is on, the
        // subtotal count is logged, then each SubtotalInfo in order.
        if (log.isInfoEnabled())
        {
            String msg = "Building Totaller, NGroupLevels: " + ti.getSubtotalCount();
            log.info(msg);
            for (int i = 0; i < ti.getSubtotalCount(); i++)
            {
                SubtotalInfo info = ti.getSubtotal(i);
                log.info(info.toString());
            }
        }

        // Starts with no summary manager or condition fetcher, an empty group path and the
        // presorted flag false. writeFromProviders then fills it from the providers into the spill
        // file.
        SpillableTotaller g = new SpillableTotaller(ti, gnf, null, null);
        g.reset(false, GroupPath.EMPTY);

        try
        {
            BufferedRandomAccessFile file = tfm.getStream(TempFileManager.TempFileType.SUMMARY_SPILL);
            g.writeFromProviders(tnp, vgp, file);
        }
        catch (IOException ioe)
        {
            // This uses the same resource key as a failure in spill.
            throw new TotallerException(TotallerResources.getFactory(), "FailedToSpillSummaries", ioe);
        }

        return g;
    }
}
