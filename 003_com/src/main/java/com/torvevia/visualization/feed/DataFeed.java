package com.torvevia.visualization.feed;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.ExceptionParameters;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.feed.definition.DataContainerType;
import com.torvevia.visualization.feed.definition.DataFeedDefinition;
import com.torvevia.visualization.feed.definition.FeedDef;
import com.torvevia.visualization.feed.generated.XMLDataFeed;
import com.torvevia.visualization.feed.generated.XMLFeed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *
 * This class represents a data feed which is actually attached to a definition
 * feed data.
 *
 * I.e. what's exchanged between services is a DataFeedDefinition instance per
 * Renderer, with potentially many meta-data nested within. Such a definition
 * describes what data may plug into a Renderer. When actually connecting
 * actual data to a Renderer, a {@link com.torvevia.visualization.feed.DataFeed}
 *  instance is created, which contains
 * a reference to a DataFeedDefinition as well as the actual data feeded into this
 * Renderer.
 *
 */
public class DataFeed implements IXMLDelegator {
    /**
	 * Logger to trace flow inside DataFeed class.
	 */
    private final static ILogger LOGGER = LoggerManager.getLogger(DataFeed.class);
    
    /**
	 * Transient DataFeedDefinition associated with this feed.
	 */
    private final transient DataFeedDefinition dataFeedDef_;
	/**
	 * Mediator for this DataFeed used to check restrictions and System properties per DataFeed.
	 */
    private transient IFeedMediator internalMediator_;
    
	/**
	 * Identifer used to give a name for the feed.
	 */
    private String id_;
	/**
	 * ArrayList of Feeds owned by this DataFeed.
	 */
    private ArrayList feedList_;
	
	/**
	 * Structure helper instance to help in classifying what type of "structure" fields are fed into.
	 */
    private FeedStructureHelper feedStructureHelper_;

    /**
     * Helper to create a default (unique) index per DataFeed created.
     */

    private static long staticIndexCounter;

    /**
     * Constructor.
     * @param specification Root DataFeedDefinition (i.e. the type of feed) associated to this feed.
     */
    DataFeed(IFeedMediator mediator, DataFeedDefinition specification) {
        internalMediator_ = mediator;
        dataFeedDef_      = specification;
        feedList_         = new ArrayList();
        // Default id is the definition id followed by a process-wide counter, e.g. definition
        // "pie" with counter 7 gives "pieDef7". The restoring constructor overwrites it with the
        // stored id.
        id_               = new StringBuffer().append(dataFeedDef_.getId()).append(getNextDefId()).toString();
    }

    /**
     * Constructor preserving restore from underlying XML representation.
     * @param mediator Feed mediator to validate restrictions and system properties.
     * @param dataDef Root DataFeedDef used ot create the feed.
     * @param dd Data descriptor, i.e. the underlying schema of the data to build a feed appropriately.
     * @param xmlDataFeed XML representation of the feed.
     * @param sh Serialization helper instance (reused for all conversions during deserialization).
     */
    public DataFeed(IFeedMediator mediator, DataFeedDefinition dataDef, DataDescriptor dd, XMLDataFeed xmlDataFeed, SerializationHelper sh) {
        this(mediator, dataDef);
        // The XML must have been written for this same definition; otherwise the nested Feed
        // definitions looked up below would not belong to it.
        if (!xmlDataFeed.m_a_DefId.equals(dataFeedDef_.getId()))
            throw new VisualizationInternalException(new StringBuffer().append("Mismatch in FeedDef:").append(dataFeedDef_.getId()).append(
                    " vs. ").append(xmlDataFeed.m_a_DefId).toString());
        // The restored id replaces the generated one, so an id survives a save and load round
        // trip. The counter was still incremented by the delegated constructor.
        id_ = xmlDataFeed.m_a_Id;
        for (Iterator iter = xmlDataFeed.m_list_Feed.iterator(); iter.hasNext();) {
            XMLFeed xmlFeed = (XMLFeed) iter.next();
            // Each stored Feed is rebuilt against the definition found by its own stored def id,
            // and the list keeps the XML order.
            Feed newFeed = new Feed(internalMediator_, dataFeedDef_.findById(xmlFeed.m_a_DefId));
            newFeed.init(dd, xmlFeed, sh);
            feedList_.add(newFeed);
        }
    }
    
    /**
     * Create new feeds based on the input data descriptor's DatasetDescriptor.
     * The data containers of the dataset are fed by a chain of strategies, by decreasing importance.
     * If the dataset has axes, measure names are fed as well.
     *  @param dd Data descriptor to use in the initialization of the feed.
     *  @return List of data containers of the dataset, as handled by the feed strategies.
     */
    public ArrayList init(DataDescriptor dd) {
        LOGGER.debug("entering: default init for feed");

        // The structure helper is built before any strategy runs because the strategies reach it
        // through getFeedStructureHelper on this feed.
        feedStructureHelper_ = new FeedStructureHelper(dd);
        // Auto-feed starts from an empty list, so calling init twice does not keep feeds from the
        // earlier call.
        feedList_.clear();

        DatasetDescriptor currentDataset = dd.getDatasetDescriptor();
        if (currentDataset == null) {
            throw new VisualizationInternalException("Need to hava a non null DatasetDescriptor for auto-feed!");
        }
        ArrayList dataContainerList = currentDataset.getAllDataContainers();
        // Strategy: apply the options by decreasing importance (both constraints, then first,
        //			   then second constraint only).
        FeedStrategy.FeedAdder feedStrategy = new FeedStrategy.FeedAdder(
            FeedStrategyOption.ONLY_MANDATORY,
                        new FeedStrategy.FeedAdder(
                            FeedStrategyOption.ONLY_OPTIONAL,
                            new FeedStrategy.FeedAdder(
                                    FeedStrategyOption.ONLY_MANDATORY_IGNORE_STRUCTURE, 
                                    new FeedStrategy.FeedAdder(
                                           FeedStrategyOption.ONLY_OPTIONAL_IGNORE_STRUCTURE, 
                                            new FeedStrategy.FeedAdder(
                                                    FeedStrategyOption.ONLY_MANDATORY_IGNORE_DIMTYPE, 
                                                    new FeedStrategy.FeedAdder(
                                                            FeedStrategyOption.ONLY_OPTIONAL_IGNORE_DIMTYPE, 
                                                            new FeedStrategy.FeedAdder(
                                                                    FeedStrategyOption.ONLY_MANDATORY_IGNORE_BOTH, 
                                                                            new FeedStrategy.FeedAdder(
                                                                                    FeedStrategyOption.ONLY_OPTIONAL_IGNORE_BOTH,
                                                                                    null)  
                                                            )))))));
        // The chain is walked from the head, so the strictest option gets the first chance at each
        // container. Relaxed options only see what stricter ones leave, ending with the one that
        // ignores both structure and dimension type.
        feedStrategy.feed(this, dataContainerList, currentDataset);
        // MEASURENAMES
        if (currentDataset.getAxisList().length > 0) {
            FeedStrategy.FeedMeasureNames feedMNStrategy = new FeedStrategy.FeedMeasureNames(null);
            feedMNStrategy.feed(this, dataContainerList, currentDataset);
        }

        LOGGER.debug("exiting: default init for feed");
        // The same list handed to the strategies is returned, as they left it.
        return dataContainerList;
    }

    /**
     * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
     */
    public Object getXMLDelegate() {
        XMLDataFeed xmlDataFeed = new XMLDataFeed();
        xmlDataFeed.m_a_Id = id_;
        xmlDataFeed.m_a_DefId = dataFeedDef_.getId();
        for (Iterator iter = feedList_.iterator(); iter.hasNext();) {
            // Only top-level feeds are written here; each Feed's own delegate carries its nested
            // feeds.
            xmlDataFeed.m_list_Feed.add((XMLFeed) ((Feed)iter.next()).getXMLDelegate());
        }
        return xmlDataFeed;        
    }
    
    /**
     * Get all root (top-level) feeds.
     */
    public Feed[] getFeeds() {
        // Returns a new array, so changing it does not change this feed's list.
        return (Feed[]) feedList_.toArray(new Feed[0]);        
    }
    
    /**
    * Get all feeds that are associated with the same defId as the passed FeedDef.
    * This will return all Feed instances matching the feed definition, i.e. also nested.
    * @param feedDef FeedDef.
    * @return All Feeds that are associated with the same defId as the passed FeedDef.
    */
    public Feed[] getFeedsByDef(FeedDef feedDef) {
        // A null definition matches nothing instead of failing.
        if (feedDef == null) return new Feed[0];
        ArrayList newFeedList = new ArrayList();
        // full list -> need to add in nested ones.
        for (Iterator iter = getFullFeedArrayList(false).iterator(); iter.hasNext();) {
            Feed element = (Feed) iter.next();
            // Matching is by definition id, not identity, so a different FeedDef object with the
            // same id still matches.
            if (element.getFeedDef().getId().equals(feedDef.getId())) {
                newFeedList.add(element);
            }
        }
        return (Feed[])newFeedList.toArray(new Feed[0]);
    }
    
    /**
     * Tells whether the current DataFeed may accept a Feed based on feed definition root.
     * A Feed is accepted if it is a Feed instance which defId corresponds to one of the direct
     * children of the root (i.e. rule does not apply to DataContainers).
     * @param feed Feed checked.
     * @return true if such a Feed can be added to the DataFeed.
     */
    public boolean accepts(Feed feed) {
        // The full list, nested feeds included, is passed so the check sees every existing feed
        // and not just the top level.
        return Feed.accepts(feed, getFullFeedArrayList(false), dataFeedDef_.getRootFeedDefList());
    }
    
    /**
    * Remove all top-level occurences of Feed matching the definition. Such an action does not
    * remove the FeedDef.
    * @param feedDef Feed Definition associated with the Feeds to remove.
    * @return true if some Feeds were actually suppressed.
    */
    public boolean removeAllFeeds(FeedDef feedDef) {
        boolean bWasRemoved = false;
        for (Iterator iter = feedList_.iterator(); iter.hasNext();) {
            Feed feed = (Feed) iter.next();
            // Only top-level feeds are compared; a nested feed with this definition stays unless
            // its root is removed.
            if (feed.getFeedDef().getId().equals(feedDef.getId())) {
                bWasRemoved = true;
                iter.remove();
            }
        }
        return bWasRemoved;
    }
    
    /**
     * Remove a DataContainer from the given type of feeds. It is assumed there is only one feed matching the same criterion,
     * i.e. the feed is referenced at the first level of exploration exclusively.
     * @param feedDefId Feed Definition unique Id.
     * @param dc DataContainer to suppress.
     * @return Feed that (previously) owned the data container.
     * @throws VisualizationRuntimeException if no such feed is found.
     */
    public Feed detach(String feedDefId, DataContainer dc) {
        // The search stops at the first feed holding the container, so at most one container and
        // one root are changed.
        for (Iterator iter = feedList_.iterator(); iter.hasNext();) {
            Feed feed = (Feed) iter.next();
            Feed[] feeds = feed.searchFeedsByDefId(feedDefId);
            for (int i = 0; i < feeds.length; i++) {
                if (feeds[i].contains(dc)) {
                    feeds[i].removeDataContainer(dc);
                    //remove first leve feed as well
                    iter.remove();                
                    return feeds[i];
                }
            }
        }
        // Reaching here means no feed of that definition held the container; this is reported as
        // an error, not a silent no-op.
        throw new VisualizationRuntimeException("VIZ_00030_ERR_COULD_NOT_FIND_FEEDD", new Object[] {feedDefId, dc});
    }
    
    /**
     * Add a feed to the current DataFeed.
     * A nested feed is added to an accepting parent feed, or to a newly created parent feed if none accepts it.
     * A root feed is checked for consistency against the existing feeds before being added.
     * @param newFeed Feed to add.
     * @return True if the operation was successful.
     */
    public boolean addFeed(Feed newFeed) {
        // A free-standing feed whose definition is nested must go under a parent: the first
        // existing parent that accepts it, or else a new parent.
        if (!newFeed.isNested() && newFeed.getFeedDef().isNested()) {
            FeedDef parentFeedDef = newFeed.getFeedDef().getParent();
            Feed[] parentFeedList = findByDefId(parentFeedDef.getId());
            if (parentFeedList.length != 0) {
                for (int i = 0; i < parentFeedList.length; i++) {
                    if (parentFeedList[i].accepts(newFeed)) {
                        parentFeedList[i].addNestedFeed(newFeed);
                        return true; //added to some parent
                    }                    
                }
            } //if no appropriate parent found
            
            Feed parentFeed = new Feed(internalMediator_, parentFeedDef);
            parentFeed.addNestedFeed(newFeed);
            // The new parent is itself added through addFeed, so if its own definition is nested
            // this climbs until a root-level feed is reached.
            this.addFeed(parentFeed);
        } else if (newFeed.isNested()) { //redirect to recursive call with parent
            // A feed that already has a parent is not added on its own; its parent is added
            // instead, recursively up to the root.
            this.addFeed(newFeed.getParent());
        } else if (!newFeed.getFeedDef().isNested()) {            
            //Feeds at root can't be nested, check consistency
            ExceptionParameters vre = Feed.check(newFeed, feedList_, dataFeedDef_.getRootFeedDefList());
            if (vre != null) {
                throw new VisualizationRuntimeException(vre);
            }
            feedList_.add(newFeed);
        } 
        // All paths that do not throw return true, so a false result never happens.
        return true;        
    }

    /**
     * Create a feed, link the DataContainer to it and add it to the current DataFeed.
     * @param feedDefId FeedDef unique id.
     * @param dc DataContainer to link.
     * @return actually linked feed.
     */
    public Feed createFeed(String feedDefId, DataContainer dc) {
        FeedDef currentFeedDef = dataFeedDef_.findById(feedDefId);
        if (currentFeedDef == null) {
            throw new VisualizationRuntimeException("VIZ_00148_ERR_FEEDDEF_NOT_FOUND", new Object[] {feedDefId, dataFeedDef_.getId()});
        }        
        Feed createdFeed = new Feed(internalMediator_, currentFeedDef);
        // A definition that declares data containers needs one at creation time; a null is only
        // allowed for definitions without any.
        if ((dc == null) && currentFeedDef.hasDataContainerDefs()) {
            throw new VisualizationInternalException(new StringBuffer().append("Need to bind a DataContainer to this FeedDef:").append(
                    currentFeedDef.getId()).toString());
        }
        if (dc != null) {
            createdFeed.addDataContainer(dc);
        }
        addFeed(createdFeed);
        return createdFeed;
    }
    
    /**
     * Attach a dc to an already created feed, or create a new one if none fits.
     * When a new feed is created, the mediator is notified.
     * @param feedDefId feed Definition unique id to be associated to.
     * @param dc dc to link to the feed
     */
    public Feed attach(String feedDefId, DataContainer dc) {
        FeedDef currentFeedDef = dataFeedDef_.findById(feedDefId);
        if (currentFeedDef == null) {
            throw new VisualizationRuntimeException("VIZ_00148_ERR_FEEDDEF_NOT_FOUND", new Object[] {feedDefId, dataFeedDef_.getId()});
        }
        Feed[] existingFeeds = this.findByDefId(feedDefId);
        for (int i = 0; i < existingFeeds.length; i++) {
            // An existing feed that accepts the container is reused, and the restriction check
            // below is skipped.
            if (existingFeeds[i].accepts(dc)) {
                existingFeeds[i].addDataContainer(dc);
                return existingFeeds[i];
            }
        }
        //1) check limits
        int nFeedCount = existingFeeds.length;
        // The restriction check is skipped when no mediator has been set.
        if (internalMediator_ != null && !internalMediator_.checkRestrictions(nFeedCount + 1, feedDefId)) {
            throw new VisualizationRuntimeException("VIZ_00147_ERR_RESTRICTION_VIOLATION", new Object[] {dc, feedDefId});
        }
        
        //2) create feed.
        Feed currentFeed = createFeed(feedDefId, dc);
        if (internalMediator_ != null) {
            internalMediator_.notifyFeedAdded(currentFeed);
        }
        return currentFeed;    
    }  
    
    public Iterator getFeedsIterator() {
    	// This iterator works on the live list, so remove through it changes the feeds.
    	return feedList_.iterator();
    }
    
    /**
    * Search in all Feeds for top-level Feed or nested ones matching the define Id passed as parameter.
    *
    * @param feedDefId  FeedDef reference DefId
    * @return Feed[] list of Feeds matching the passed feedDef reference.
    */
    public Feed[] findByDefId(String feedDefId) {
        return this.findByDefId(feedDefId, null);
    }
    

    /**
     * Search in all Feeds for top-level Feed or nested ones matching the define Id passed as parameter, but that are connected to a type of Datacontainer
     *
     * @param feedDefId the feed definition id
     * @param dcTypeName the data container type name
     * @return Feed[] list of Feeds matching the passed feedDef reference, that are connected
     */
    public Feed[] findByDefId(String feedDefId, DataContainerType dcTypeName) {
        ArrayList fullList = new ArrayList();
        for (Iterator iter = feedList_.iterator(); iter.hasNext();) {
            ((Feed) iter.next()).recurseAndSearchNestedFeeds(fullList, feedDefId, dcTypeName);            
        }
        return (Feed[]) fullList.toArray(new Feed[0]);
    }
    
    
    /**
    * Search in all Feeds for top-level Feed or nested ones matching the uid reference passed as a parameter.
    *
    * @param feedUid  FeedDef reference Uid
    * @return Feed matching the passed feedDef reference.
    */
    public Feed findByUid(String feedUid) {
        Iterator iter = feedList_.iterator();
        Feed foundFeed = null;
        // The search stops at the first root whose subtree holds the uid, and returns null if none
        // does.
        while (iter.hasNext() && (foundFeed == null)) {
            foundFeed = ((Feed) iter.next()).searchFeedByUid(feedUid);
        }
        return foundFeed;
    }
    
    /**
     * Return an array of all nested feeds.
     * @return an ArrayList of all nested feeds.
     * @param bOnlyDataContainersHolders if set to true, only Feeds holding datacontainers wil be selected.
     */
    private ArrayList getFullFeedArrayList(boolean bOnlyDataContainersHolders) {
        // top-level
        ArrayList fullList = new ArrayList();
        for (Iterator iter = feedList_.iterator(); iter.hasNext();) {
            Feed aFeed = (Feed) iter.next();
            // Nested feeds are added before their root, so in the result each root comes after its
            // descendants.
            aFeed.getFullNestedFeedList(fullList, bOnlyDataContainersHolders);
            // When only container holders are asked for, a root without container definitions is
            // left out, but its nested feeds have already been added.
            if (bOnlyDataContainersHolders && !aFeed.getFeedDef().hasDataContainerDefs()) {
                continue;
            }
            fullList.add(aFeed);
        }
        return fullList;
    }
    
    /**
     * Return an array of all nested feeds.
     * @param bOnlyDataContainerHolders if set to true, only Feeds holding datacontainerwill be selected.
     * @return an array of all nested feeds.
     */
    public Feed[] getFullFeedList(boolean bOnlyDataContainerHolders) {
        ArrayList fullList = getFullFeedArrayList(bOnlyDataContainerHolders); 
        return (Feed[]) fullList.toArray(new Feed[0]);
    }
    
    /**
     * Set mediator to the passed input.
     * @param mediator new DataFeedMediator to set.
     */
    public void setMediator(IFeedMediator mediator) {
        internalMediator_ = mediator;
    }
    
    /**
     * get DataFeedDefinition associated to the current DataFeed.
     * @return DataFeedDefinition associated to the current DataFeed.
     */
    public DataFeedDefinition getDataFeedDef() {
        return dataFeedDef_;
    }
    
    /**
    * Return all top-level feeds whose feed definition is a base feed.
    * @return All top-level feeds whose feed definition is a base feed.
    */
    public Collection getBaseFeeds() {
        ArrayList feeds = new ArrayList();
        for (Iterator feedIter = feedList_.iterator(); feedIter.hasNext();) {
            Feed feed = (Feed) feedIter.next();
            if (feed.getFeedDef().isBaseFeed()) {
                feeds.add(feed);
            }
        }
        return feeds;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DataFeed[");
        buffer.append("id = ").append(id_);
        buffer.append("  DefId = ").append(dataFeedDef_.getId());
        buffer.append(", feedList = ").append(feedList_);
        buffer.append("]");
        return buffer.toString();
    }
    
    /**
     * Get mediator associated to the current DataFeed.
     * @return mediator. May be null if this information has not yet been set.
     */
    IFeedMediator getMediator() {
        return internalMediator_;
    }
    
    /**
     * Get next free index (globally unique per jvm) Def index.
     * @return next free index (globally unique per jvm) Def index.
     */
    protected static synchronized String getNextDefId() {
        // Synchronized so concurrent constructors never get the same number; the counter starts at
        // 1 and resets only with the class.
        return new StringBuffer().append("Def").append(++staticIndexCounter).toString();
    }
    /**
     * Getter for FeedStructureHelper.
     * @return FeedStructureHelper.
     */
    FeedStructureHelper getFeedStructureHelper() {
        return feedStructureHelper_;
    }
}
