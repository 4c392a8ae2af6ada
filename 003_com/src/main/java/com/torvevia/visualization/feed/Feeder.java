package com.torvevia.visualization.feed;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.FilterInfo;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;
import com.torvevia.visualization.dataexchange.definition.SortInfo;
import com.torvevia.visualization.feed.definition.DataContainerType;
import com.torvevia.visualization.feed.definition.DataFeedDefinition;
import com.torvevia.visualization.feed.definition.FeedDef;
import com.torvevia.visualization.feed.generated.XMLDataFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class manages the fact to define if the {@link DataDescriptor} is
 * feeded or not by a viz object or {@link Graph}
 * So has a methode to verify the matching between the {@link DataDescriptor} and {@link DataFeed}
 *
 */
public class Feeder implements IFeedMediator
{
    private static final ILogger LOGGER = LoggerManager.getLogger(Feeder.class);

    private DataFeedDefinition dataFeedDef_;

    /** Always up to date data feed (contains both feeded and unfeeded data container) */
    private DataFeed currentFeed_;

    /**
     * Kept in sync thanks to current feed and its data descriptor's history
     */
    private DataDescriptor currentDataDescriptor_;

    private IFeedMediator publicMediator_;

    /** Unfeeded Data Container since last DataDescriptor update **/
    private ArrayList unfeededDataContainers_;

    public Feeder(DataFeedDefinition dataDef, IFeedMediator mediator)
    {
        dataFeedDef_ = dataDef;
        currentFeed_ = new DataFeed(this, dataDef);
        currentDataDescriptor_ = null;
        publicMediator_ = mediator;
    }

    /**
     * Constructor with synch activated
     */
    public Feeder(DataFeedDefinition dataDef, DataDescriptor dd,
            IFeedMediator mediator,
            XMLDataFeed xmlDataFeedDefinition,
            SerializationHelper sh)
    {
        this(dataDef, mediator);

        currentFeed_ = new DataFeed(this, dataDef, dd,
                xmlDataFeedDefinition,
                sh);
        currentDataDescriptor_ = dd;
    }

    /**
     * Attach new data container to feed
     *
     * @param feedDefId
     * @param dc
     *
     * @return Feed
     */
    public Feed attach(String feedDefId, DataContainer dc)
    {
        Feed feed = null;

        try
        {
            // Temporarilly attach data container using current feeder to avoid
            // a notify synch (which could result in an infinite loop)
            currentFeed_.setMediator(new BouchonMediator(publicMediator_));
            feed = currentFeed_.attach(feedDefId, dc);

            // The descriptor is rebuilt before notifyFeedAdded, so listeners that read
            // getCurrentDataDescriptor see the new state.
            syncDescriptor();
        }
        finally
        {
            currentFeed_.setMediator(this);
        }

        if (feed != null)
        {
            notifyFeedAdded(feed);
        }

        return feed;
    }

    /**
     * Detach data container from feed
     *
     * @param feedDefId
     * @param dc
     *
     * @return Feed
     */
    public Feed detach(String feedDefId, DataContainer dc)
    {
        Feed feed = null;

        try
        {
            // Temporarilly detach data container using current feeder to avoid
            // a notify (which could result in an infinite loop) if necessary
            currentFeed_.setMediator(new BouchonMediator(publicMediator_));
            feed = currentFeed_.detach(feedDefId, dc);

            syncDescriptor();
        }
        finally
        {
            currentFeed_.setMediator(this);
        }

        // A removal is reported only once the feed holds no container; detaching one of several
        // containers raises no feed notification.
        if (feed != null && feed.getDataContainers().length == 0)
        {
            notifyFeedRemoved(feed);
        }

        return feed;
    }

    /**
     *
     * @param dataFeed
     * @param originDataDescriptor Used to restore sort and filter
     * @param useOrigin if true, conserve the origin structure ids
     *
     * @return the normalized data descriptor, or null if dataFeed is null
     */
    private DataDescriptor normalize(DataFeed dataFeed,
            DataDescriptor originDataDescriptor, boolean useOrigin)
    {
        if (dataFeed == null)
        {
            return null;
        }

        DatasetDescriptor currentDataset = new DatasetDescriptor();

        // Keys are kept sorted so axes and value groups are added in key order; an empty structure
        // id is mapped to "ZZ" so those containers sort after the named structures.
        TreeMap<String, AnalysisAxis> axesTable = new TreeMap<String, AnalysisAxis>();
        TreeMap<String, MeasureValuesGroup> measureGroupsTable = new TreeMap<String, MeasureValuesGroup>();

        DataDescriptor dd = new DataDescriptor();

        // Stays 0 unless useOrigin is true, so syncDescriptor and changeDefinition, which pass
        // false, never split "ZZ" measures into extra groups.
        int origNbMvg = 0;

        if (useOrigin && originDataDescriptor != null)
        {
            origNbMvg = originDataDescriptor.getDatasetDescriptor().getValueGroupList().length;
        }

        // all data containers in a feed
        for (Iterator it = dataFeed.getFeedsIterator(); it.hasNext(); )
        {
            Feed feed = (Feed)it.next();
            // get all non-measure name data containers
            DataContainer[] dcList = feed.getAllNestedDataContainers();

            for (int i = 0; i < dcList.length; i++)
            {
                // ignore measure name
                if (dcList[i].equals(DimensionLabels.MEASURENAMES_DIMENSION))
                {
                    // nothing
                }
                else if (dcList[i] instanceof DimensionLabels)
                {
                    AnalysisAxis currentAxis = null;
                    String axisID = feed.getFeedDef().getStructureId(DataContainerType.DIMENSIONSHIERARCHY);

                    if (axisID.equals(""))
                    {
                        // giving a stupid id to have a last one in the case of we have a hierarchy in the feed
                        axisID = "ZZ";
                    }

                    if (!axesTable.containsKey(axisID))
                    {
                        currentAxis = new AnalysisAxis();
                        // keys should be the same if there are multiple hierarchies in the same def
                        axesTable.put(axisID, currentAxis);
                    }
                    else
                    {
                        currentAxis = axesTable.get(axisID);
                    }

                    currentAxis.addDimensionLabels((DimensionLabels)dcList[i]);
                }
                // measures
                else
                {
                    MeasureValuesGroup currentMvg = null;
                    String measureGroupID = feed.getFeedDef().getStructureId(DataContainerType.MEASUREVALUES);

                    if (measureGroupID.equals(""))
                    {
                        // giving a stupid id to have a last one in the case of we have a hierarchy in the feed
                        measureGroupID = "ZZ";
                    }

                    if (!measureGroupsTable.containsKey(measureGroupID))
                    {
                        currentMvg = new MeasureValuesGroup();
                        // keys should be the same if there are multiple measure values in the same def
                        measureGroupsTable.put(measureGroupID, currentMvg);
                    }
                    else if ((origNbMvg > 0) && measureGroupID.equals("ZZ") && measureGroupsTable.size() < origNbMvg)
                    {
                        // there are multiple measurename and value with the same id lets ensure that we have the same size
                        currentMvg = new MeasureValuesGroup();
                        // The suffixed key also sorts after plain "ZZ", so these extra groups are
                        // added after the named groups.
                        measureGroupsTable.put(measureGroupID + i, currentMvg);
                    }
                    else
                    {
                        currentMvg = measureGroupsTable.get(measureGroupID);
                    }

                    currentMvg.addMeasureValues((MeasureValues)dcList[i]);
                }
            }
        }

        for (Iterator it = axesTable.keySet().iterator(); it.hasNext(); )
        {
            currentDataset.addAxis(axesTable.get(it.next()));
        }

        for (Iterator mvgIterator = measureGroupsTable.keySet().iterator(); mvgIterator.hasNext(); )
        {
            String measureGroupID = (String)mvgIterator.next();
            boolean bMergedGroups = false;

            // Measures with no structure id are merged into the last group already added, unless
            // an origin count is known and differs from the current group count; in that case "ZZ"
            // becomes a group of its own.
            if (measureGroupID.equals("ZZ"))
            {
                int currentNbMvg = currentDataset.getValueGroupList().length;

                // there are previous measure values and there is the same number of values or no strict coherence
                if (currentNbMvg > 0 && (origNbMvg == 0 || (origNbMvg > 0 && origNbMvg == currentNbMvg)))
                {
                    bMergedGroups = true;

                    MeasureValues[] notDefinedList = measureGroupsTable.get(measureGroupID).getMeasureValuesList();

                    for (int i = 0; i < notDefinedList.length; i++)
                    {
                        // Appends to the last group added so far, which, with sorted keys, is the
                        // last named group before "ZZ".
                        currentDataset.getValueGroupList()[(currentNbMvg - 1)].addMeasureValues(notDefinedList[i]);
                    }
                }
            }

            if (!bMergedGroups)
            {
                currentDataset.addValueGroup(measureGroupsTable.get(measureGroupID));
            }
        }

        dd.setDatasetDescriptor(currentDataset);

        // copy history from previous DataDescriptor
        if (originDataDescriptor != null)
        {
            for (Iterator iter = originDataDescriptor.getDatasetDescriptor().getSortInfoListIterator(); iter.hasNext(); )
            {
                dd.getDatasetDescriptor().addSortInfo((SortInfo)iter.next());
            }

            for (Iterator iter = originDataDescriptor.getDatasetDescriptor().getFilterInfoListIterator(); iter
                    .hasNext(); )
            {
                dd.getDatasetDescriptor().addFilterInfo((FilterInfo)iter.next());
            }
        }

        return dd;
    }

    /**
     * Sync the currentDataDescriptor with the currentFeedDefinition
     */
    private void syncDescriptor()
    {
        if (currentFeed_ == null)
        {
            return;
        }

        DataDescriptor newDD = normalize(currentFeed_, currentDataDescriptor_,
                false);

        // currentDataDescriptor_ may be null on the first sync; normalize never returns null here
        // because currentFeed_ is checked first, so the equals call is on a real object.
        if (!newDD.equals(currentDataDescriptor_))
        {
            currentDataDescriptor_ = newDD;

            // Notify DataDescriptor changed
            publicMediator_.notifyDataDescriptorUpdated();
        }
    }

    public DataFeedDefinition getDataFeedDefinition()
    {
        return dataFeedDef_;
    }

    public DataFeed getCurrentDataFeed()
    {
        return currentFeed_;
    }

    public DataDescriptor getCurrentDataDescriptor()
    {
        return currentDataDescriptor_;
    }

    /**
     * Change the DataDescriptor
     *
     * @param dd : The {@link DataDescriptor} to assign
     */
    public void setDataDescriptor(DataDescriptor dd)
    {
        currentDataDescriptor_ = dd;
        // Replaces the descriptor without notifying anyone and recomputes the unfeeded list from
        // the new descriptor.
        unfeededDataContainers_ = currentFeed_.init(dd);
    }

    /**
     * @return : True if DataContainer has the minimun feeds
     */
    public boolean hasMinimumFeeds()
    {
        if ((currentFeed_ == null) || (dataFeedDef_ == null))
        {
            return false;
        }

        //copy FeedDefs
        FeedDef[] feedDefList = dataFeedDef_.getFullFeedDefList(false);

        for (int i = 0; i < feedDefList.length; i++)
        {
            // check dataset
            if (feedDefList[i].getMin() > 0)
            {
                // check if the dataset has same levels
                Feed[] feedList = currentFeed_.findByDefId(feedDefList[i]
                        .getId());

                if (feedList.length < feedDefList[i].getMin())
                {
                    return false;
                }

                // check feeds inside dataset
                int nCountDims = 0;
                int nCountMesNames = 0;
                int nCountMes = 0;

                for (int j = 0; j < feedList.length; j++)
                {
                    // Type names are compared by reference, so they must be the same shared
                    // constants that DataContainerType defines.
                    if (feedList[j].getDataContainerTypeName() == DataContainerType.DIMENSIONSHIERARCHY)
                    {
                        nCountDims++;
                    }
                    else if (feedList[j].getDataContainerTypeName() == DataContainerType.MEASURENAMESDIMENSION)
                    {
                        nCountMesNames++;
                    }
                    else
                    {
                        nCountMes++;
                    }
                }

                // check dimensions
                if (feedDefList[i].getMin(DataContainerType.DIMENSIONSHIERARCHY) > nCountDims)
                {
                    return false;
                }

                // check measure names
                if (feedDefList[i].getMin(DataContainerType.MEASURENAMESDIMENSION) > nCountMesNames)
                {
                    return false;
                }

                // check measure values
                if (feedDefList[i].getMin(DataContainerType.MEASUREVALUES) > nCountMes)
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * @return : True if DataContainer satisfies the expected occurence.
     */
    public boolean hasExpectedFeeds()
    {
        if ((currentFeed_ == null) || (dataFeedDef_ == null))
        {
            return false;
        }

        //copy FeedDefs
        FeedDef[] feedDefList = dataFeedDef_.getFullFeedDefList(false);

        for (int i = 0; i < feedDefList.length; i++)
        {
            // Unlike hasMinimumFeeds, the minimum here comes from the public mediator rather than
            // from the definition itself.
            if (publicMediator_.getMinOccurence(feedDefList[i]) > 0)
            {
                Feed[] feedList = currentFeed_.findByDefId(feedDefList[i].getId());

                if (feedList.length < publicMediator_.getMinOccurence(feedDefList[i]))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Not implemented.
     *
     * @param dataSpecs
     * @param dd
     */
    public static DataFeedDefinition[] getBestDataFeedDefinition(
            DataFeedDefinition[] dataSpecs, DataDescriptor dd)
    {
        throw new NotImplementedException();
    }

    public static DataFeed getDefaultDataFeedDefiniton(
            DataFeedDefinition dataSpec, DataDescriptor dd)
    {
        throw new NotImplementedException();
    }

    public static DataFeed changeGraph(DataFeedDefinition[] dataSpecs,
            DataFeedDefinition sourceSpec, DataFeedDefinition targetSpec,
            DataFeed sourceDataFeedDefiniton, DataDescriptor dd)
    {
        throw new NotImplementedException();
    }

    /**
     * For {@link IFeedMediator} interface
     */
    public void notifyFeedAdded(Feed feed)
    {
        publicMediator_.notifyFeedAdded(feed);
    }

    /**
     * For {@link IFeedMediator} interface
     */
    public void notifyFeedRemoved(Feed feed)
    {
        publicMediator_.notifyFeedRemoved(feed);
    }

    public void notifyFeedUpdated(Feed feed)
    {
        throw new NotImplementedException();
    }

    public void notifyDataDescriptorUpdated()
    {
        throw new NotImplementedException();
    }

    public boolean checkRestrictions(int nFeedCount, String feedDefId)
    {
        return publicMediator_.checkRestrictions(nFeedCount, feedDefId);
    }

    /**
     * Returns false when two containers in the new feed share a hierarchy structure id but sit on
     * different axis indexes in the current descriptor. Measure containers and empty ids are
     * skipped. Requires currentDataDescriptor_ to be non-null.
     */
    private boolean checkPreservesData(DataFeed feed)
    {
        HashMap structCheckMap = new HashMap();

        Feed[] feedList = feed.getFullFeedList(true);

        for (int i = 0; i < feedList.length; i++)
        {
            DataContainer[] dcList = feedList[i].getDataContainers();

            for (int j = 0; j < dcList.length; j++)
            {
                String structId = "";
                int structIndex = 0;

                if (dcList[j] instanceof DimensionLabels && !dcList[j].equals(DimensionLabels.MEASURENAMES_DIMENSION))
                {
                    structId = feedList[i].getFeedDef().getStructureId(DataContainerType.DIMENSIONSHIERARCHY);
                    structIndex = currentDataDescriptor_.getDatasetDescriptor().getAxisIndex(
                            (DimensionLabels)dcList[j]);
                }

                if (!structId.equals(""))
                {
                    if (structCheckMap.containsKey(structId))
                    {
                        int checkStructId = ((Integer)structCheckMap.get(structId)).intValue();

                        if (checkStructId != structIndex)
                        {
                            if (LOGGER.isDebugEnabled())
                            {
                                LOGGER.debug("checkPreservesData returns false, found(strucId:" + structId + ") =" +
                                        checkStructId + " instead of " + structIndex);
                            }

                            return false;
                        }
                    }
                    else
                    {
                        structCheckMap.put(structId, new Integer(structIndex));
                    }
                }
            }
        }

        return true;
    }

    public void changeDefinition(DataFeedDefinition newDfs,
            boolean bPreserveData)
    {
        // The new feed is built under the stub mediator so that init gives no notifications; the
        // real mediator is set only after the feed is filled.
        DataFeed newFeed = new DataFeed(new BouchonMediator(publicMediator_),
                newDfs);
        unfeededDataContainers_ = newFeed.init(currentDataDescriptor_);

        boolean bDataChanged = false;

        // When data is preserved, the descriptor is kept unchanged and no update is sent; a failed
        // check throws before currentFeed_ or dataFeedDef_ is replaced.
        if (bPreserveData)
        {
            // Raise an exception if feed cannot be transfered
            if (!checkPreservesData(newFeed))
            {
                throw new VisualizationRuntimeException(
                        "VIZ_00084_ERR_CANNOT_FIND_FEED_TRA");
            }
        }
        else
        {
            // On nettoie d'abord le DD
            DataDescriptor newDD = normalize(newFeed, currentDataDescriptor_,
                    false);

            if (!newDD.equals(currentDataDescriptor_))
            {
                // A descriptor that only shrank because some containers could not be fed is not
                // reported as a data change.
                if (unfeededDataContainers_.size() > 0 && newDD.subsetOf(currentDataDescriptor_))
                {
                    bDataChanged = false;
                }
                else
                {
                    bDataChanged = true;
                }
            }

            currentDataDescriptor_ = newDD;
        }

        // Now i can set the mediator on good feeder after attach (to avoid recusivity attach)
        newFeed.setMediator(this);

        // Feed and definition are swapped only after every check has passed, and the notification
        // comes last, so listeners see the new feed.
        currentFeed_ = newFeed;
        dataFeedDef_ = newDfs;

        if (bDataChanged)
        {
            //  Notify DataDescriptor changed
            publicMediator_.notifyDataDescriptorUpdated();
        }
    }

    /**
     *
     * @return list of unfeeded data containers
     */
    public ArrayList getUnfeededDataContainers()
    {
        return unfeededDataContainers_;
    }

    /**
     *
     * @return true if there are unfeeded data containers
     */
    public boolean hasUnfeededDataContainers()
    {
        // Null until setDataDescriptor or changeDefinition has run.
        if (unfeededDataContainers_ == null)
        {
            return false;
        }

        if (unfeededDataContainers_.size() <= 0)
        {
            return false;
        }

        return true; // at least one unfeeded data container
    }

    public int getMaxOccurence(FeedDef feed)
    {
        return publicMediator_.getMaxOccurence(feed);
    }

    public int getMinOccurence(FeedDef feed)
    {
        return publicMediator_.getMinOccurence(feed);
    }

    /**
     * Mediator that drops all notifications and forwards the
     * restriction and occurence queries to the real mediator.
     */
    final static class BouchonMediator implements IFeedMediator
    {
        private final IFeedMediator realMediator_;

        public BouchonMediator(IFeedMediator realMediator)
        {
            realMediator_ = realMediator;
        }

        /** Do nothing for this class usage */
        public void notifyFeedAdded(Feed feed)
        {
        }

        /** Do nothing for this class usage */
        public void notifyFeedRemoved(Feed feed)
        {
        }

        /** Do nothing for this class usage */
        public void notifyFeedUpdated(Feed feed)
        {
        }

        /** Do nothing for this class usage */
        public void notifyDataDescriptorUpdated()
        {
        }

        public boolean checkRestrictions(int nFeedCount, String feedDefId)
        {
            return realMediator_.checkRestrictions(nFeedCount, feedDefId);
        }

        public int getMaxOccurence(FeedDef feed)
        {
            return realMediator_.getMaxOccurence(feed);
        }

        public int getMinOccurence(FeedDef feed)
        {
            return realMediator_.getMinOccurence(feed);
        }
    }
}
