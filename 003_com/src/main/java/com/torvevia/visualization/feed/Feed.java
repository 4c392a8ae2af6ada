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
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.feed.definition.DataContainerDef;
import com.torvevia.visualization.feed.definition.DataContainerType;
import com.torvevia.visualization.feed.definition.FeedDef;
import com.torvevia.visualization.feed.generated.XMLDataContainerRef;
import com.torvevia.visualization.feed.generated.XMLFeed;

import java.util.ArrayList;
import java.util.Iterator;

public class Feed implements IXMLDelegator
{
  private static final ILogger        LOGGER         = LoggerManager.getLogger(Feed.class);

  private final transient FeedDef      feedDef_;
  private final transient IFeedMediator internalMediator_;

  private transient Feed               parent_;

  private transient DataContainerType      dcTypeName_;
  private ArrayList                    dataContainerList_;
  private ArrayList                    nestedFeedList_;
  private String                       id_;

  public Feed(IFeedMediator mediator, FeedDef feedDef)
  {
    this(null, mediator, feedDef);
  }

  Feed(Feed parent, IFeedMediator mediator, FeedDef feedDef)
  {
    if(LOGGER.isDebugEnabled())
    {
      LOGGER.debug("New Feed instance from feedDef:" + feedDef);
    }
    parent_ = parent;
    internalMediator_ = mediator;
    feedDef_ = feedDef;
    dataContainerList_ = null;
    nestedFeedList_ = null;
    // The default id is the def id plus a counter from DataFeed, so two feeds of one def get
    // different ids. init() replaces it with the persisted id.
    id_ = feedDef.getId() + DataFeed.getNextDefId(); // REVIEW DataFeed
                                                     // static??
  }

  private ArrayList getDataContainerList()
  {
    if(dataContainerList_ == null)
    {
      dataContainerList_ = new ArrayList();
    }
    return dataContainerList_;
  }

  private ArrayList getNestedFeedList()
  {
    if(nestedFeedList_ == null)
    {
      nestedFeedList_ = new ArrayList();
    }
    return nestedFeedList_;
  }

  // --------------------------------------------------------
  // <persistence>
  // --------------------------------------------------------

  void init(DataDescriptor dd, com.torvevia.visualization.feed.generated.XMLFeed xmlFeed, SerializationHelper sh)
  {
    // Persisted data must belong to the same def as this instance. Otherwise the restored
    // containers would be checked against the wrong rules.
    if(!xmlFeed.m_a_DefId.equals(feedDef_.getId()))
    {
      throw new VisualizationInternalException("Mismatch in FeedDef:" + feedDef_.getId() + " vs. " + xmlFeed.m_a_DefId);
    }
    id_ = xmlFeed.m_a_Id;
    // Add DataContainers
    Iterator iter = xmlFeed.m_list_DataContainerRefId.iterator();
    while(iter.hasNext())
    {
      com.torvevia.visualization.feed.generated.XMLDataContainerRef aContainerRef = (com.torvevia.visualization.feed.generated.XMLDataContainerRef)iter.next();
      // The measure-names dimension is a shared constant and is not looked up in the
      // DataDescriptor, so it is matched by uid here.
      if(aContainerRef.m_a_Id.id.equals(DimensionLabels.MEASURENAMES_DIMENSION.getUid()))
      {
        // Measure Names support
        addDataContainer(DimensionLabels.MEASURENAMES_DIMENSION);
      }
      else
      {
        // Each container goes through addDataContainer and its checks, so persisted data that
        // breaks the def's limits throws while loading.
        addDataContainer(dd.getDataContainerByUid(aContainerRef.m_a_Id.id));
      }
    }
    // Add nested Feeds
    iter = xmlFeed.m_list_Feed.iterator();
    while(iter.hasNext())
    {
      com.torvevia.visualization.feed.generated.XMLFeed nestedFeed = (com.torvevia.visualization.feed.generated.XMLFeed)iter.next();
      // The nested def is resolved from this feed's def by id. The child is filled before it is
      // added, and it is added without the accepts check.
      Feed newFeed = new Feed(this, internalMediator_, feedDef_.findById(nestedFeed.m_a_DefId));
      newFeed.init(dd, nestedFeed, sh);
      getNestedFeedList().add(newFeed);
    }
  }

  public Object getXMLDelegate()
  {
    XMLFeed xmlFeed = new XMLFeed();
    xmlFeed.m_a_Id = id_;
    xmlFeed.m_a_DefId = feedDef_.getId();
    // The null tests keep the lazy getters from creating empty lists just for serialisation.
    if(dataContainerList_ != null)
    {
      Iterator iter = getDataContainerList().iterator();
      while(iter.hasNext())
      {
        DataContainer dc = (DataContainer)iter.next();
        XMLDataContainerRef aRef = new XMLDataContainerRef();
        aRef.m_a_Id.id = dc.getUid();
        xmlFeed.m_list_DataContainerRefId.add(aRef);
      }
    }
    if(nestedFeedList_ != null)
    {
      Iterator iter = getNestedFeedList().iterator();
      while(iter.hasNext())
      {
        Feed feed = (Feed)iter.next();
        xmlFeed.m_list_Feed.add((XMLFeed)feed.getXMLDelegate());
      }
    }
    return xmlFeed;
  }

  // --------------------------------------------------------
  // </persistence>
  // --------------------------------------------------------

  /**
   * Get the list of DataContainer directly feeded in this feed.
   */
  public DataContainer[] getDataContainers()
  {
    // An empty array is returned without creating the list.
    if(dataContainerList_ == null)
    {
      return new DataContainer[0];
    }
    return (DataContainer[])dataContainerList_.toArray(new DataContainer[0]);
  }

  private void recurseAndSearchNestedDataContainers(ArrayList fullList, String feedDefId)
  {
    // A null feedDefId collects from every feed in the tree. A non-null id collects only from the
    // outermost matching feeds.
    if(feedDefId == null || feedDef_.getId().equals(feedDefId))
    {
      if(dataContainerList_ != null)
      {
        fullList.addAll(dataContainerList_);
      }
      if(feedDefId != null)
      {
        // When looking for a feedDef, the feeds nested in a matching feed
        // are not searched
        return;
      }
    }
    if(nestedFeedList_ != null)
    {
      Iterator iter = nestedFeedList_.iterator();
      while(iter.hasNext())
      {
        Feed feed = (Feed)iter.next();
        feed.recurseAndSearchNestedDataContainers(fullList, feedDefId);
      }
    }
  }

  void recurseAndSearchNestedFeeds(ArrayList fullList, String feedDefId, DataContainerType  dcTypeName)
  {
    if(feedDefId == null || feedDef_.getId().equals(feedDefId))
    {
      // A null type accepts any feed. Otherwise the feed's first-container type must equal the
      // given type, so feeds with no containers never match a non-null type.
      if(dcTypeName == null)
      {
        fullList.add(this);
      }
      else if(dcTypeName != null && dcTypeName.equals(dcTypeName_))
      {
        fullList.add(this);
      }
      if(feedDefId != null)
      {
        // When looking for a feedDef, the feeds nested in a matching feed
        // are not searched
        return;
      }
    }
    if(nestedFeedList_ != null)
    {
      Iterator iter = nestedFeedList_.iterator();
      while(iter.hasNext())
      {
        Feed feed = (Feed)iter.next();
        feed.recurseAndSearchNestedFeeds(fullList, feedDefId, dcTypeName);
      }
    }
  }

  /**
   * Recursively get the list of DataContainer feeded in this& all nested feed. Returns an empty array if there is no
   * DataContainersFeed at all (never returns null).
   */
  public DataContainer[] getAllNestedDataContainers()
  {
    // This includes this feed's own containers, followed by those of its descendants in
    // depth-first order.
    ArrayList fullList = new ArrayList();
    recurseAndSearchNestedDataContainers(fullList, null);
    return (DataContainer[])fullList.toArray(new DataContainer[0]);
  }

  /**
   * Return the list of DataContainer feeded in the feeds with the given feedDefId, searching this& following nested
   * feeds. The feeds nested in a matching feed are not searched. Returns an empty array if no feed could be found
   * (never returns null).
   */
  public DataContainer[] searchDataContainers(String feedDefId)
  {
    ArrayList fullList = new ArrayList();
    recurseAndSearchNestedDataContainers(fullList, feedDefId);
    return (DataContainer[])fullList.toArray(new DataContainer[0]);
  }

  /**
   * Recursively get the list of Feed nested in this & all nested feed. Returns an empty array if there is no Feed at all
   * (never returns null).
   */
  public Feed[] getAllNestedFeeds()
  {
    ArrayList fullList = new ArrayList();
    // The result includes this feed itself as its first element.
    recurseAndSearchNestedFeeds(fullList, null , null);
    return (Feed[])fullList.toArray(new Feed[0]);
  }

  /**
   * Return the matching list of Feed, nested in this& following nested feed. See documentation for
   * searchDataContainers.
   */
  public Feed[] searchFeedsByDefId(String feedDefId)
  {
    return searchFeedsByDefId(feedDefId, null);
  }

  /**
   * Return the matching list of Feed, nested in this& following nested feed the same way as <code>searchFeedsByDefId(String feedDefId)</code>.
   * The only difference is that the search will be performed on a subset on the Feeds: Feeds coming from <code>dcTypeName</code>.
   */
  public Feed[] searchFeedsByDefId(String feedDefId, DataContainerType dcTypeName)
  {
    ArrayList fullList = new ArrayList();
    recurseAndSearchNestedFeeds(fullList, feedDefId, dcTypeName);
    return (Feed[])fullList.toArray(new Feed[0]);
  }

  /**
   * Get the matching Feed by id, nested in this. Starts looking from the current feed and downward. Can return null.
   */
  public Feed searchFeedByUid(String feedUid)
  {
    // The search is depth-first, checking this feed before its children, and the first hit wins.
    // It returns null when no id matches.
    if(id_.equals(feedUid))
    {
      return this;
    }
    Feed foundFeed = null;
    if(nestedFeedList_ != null)
    {
      Iterator iter = nestedFeedList_.iterator();
      while(iter.hasNext() && foundFeed == null)
      {
        Feed feed = (Feed)iter.next();
        foundFeed = feed.searchFeedByUid(feedUid);
      }
    }
    return foundFeed;
  }

  /**
   * Get Nested Feeds of this feed. Returns an empty array if there is no Feed at all (never returns null).
   */
  public Feed[] getNestedFeeds()
  {
    if(nestedFeedList_ == null)
    {
      return new Feed[0];
    }
    return (Feed[])nestedFeedList_.toArray(new Feed[0]);
  }

  private int getMeasureValuesCount()
  {
    if(dataContainerList_ == null)
    {
      return 0;
    }
    int count = 0;
    Iterator iter = getDataContainerList().iterator();
    while(iter.hasNext())
    {
      // Only MeasureValues instances count here. Dimensions, including the measure-names one, are
      // ignored.
      if((DataContainer)iter.next() instanceof MeasureValues)
      {
        count++;
      }
    }
    return count;
  }

  public boolean contains(DataContainer dc)
  {
    if(dataContainerList_ == null)
    {
      return false;
    }
    return dataContainerList_.contains(dc);
  }

  public boolean contains(Feed feed)
  {
    if(nestedFeedList_ == null)
    {
      return false;
    }
    // Membership is tested only among direct children, using the list's equals-based contains.
    return contains(feed, getNestedFeedList());
  }

  static boolean contains(Feed feed, ArrayList feedList)
  {
    if(feedList == null)
    {
      return false;
    }
    return feedList.contains(feed);
  }



  /**
   * Check whether the given DataContainer can be attached to this feed. Returns null if it can.
   */

  private ExceptionParameters check(DataContainer dc)
  {
    // These tests run in order, so a feed that takes no containers reports that error before a
    // duplicate or type error.
    if(!feedDef_.hasDataContainerDefs())
    {
      return new ExceptionParameters("VIZ_00141_ERR_FEED_DOES_NOT_TAKE_DATACONTAINERS", new Object[] { feedDef_ }, null);
    }
    if(contains(dc))
    {
      return new ExceptionParameters("VIZ_00146_ERR_WAS_ALREADY_FEEDED", new Object[] { dc, feedDef_ }, null);
    }
    DataContainerDef[] dcType = feedDef_.getDataContainerDefList();
    for(int i = 0; i < dcType.length; i++)
    {
      // The DIMENSIONSHIERARCHY slot accepts any DimensionLabels except the shared measure-names
      // dimension, which only a MEASURENAMESDIMENSION slot accepts. The first matching slot in the
      // def list decides the result, so the order of DataContainerDefs matters.
      if(dcType[i].getType() == DataContainerType.DIMENSIONSHIERARCHY && dc instanceof DimensionLabels && !dc.equals(DimensionLabels.MEASURENAMES_DIMENSION))
      {
          return null;
      }
      else if(dcType[i].getType() == DataContainerType.MEASUREVALUES && dc instanceof MeasureValues)
      {
        // A feed holds at most one MeasureValues container here, whatever getMax() of the def
        // returns. That value only appears in the error message.
        if(getMeasureValuesCount() >= 1)
        {
          return new ExceptionParameters("VIZ_00145_ERR_FEED_LIMIT_REACHED", new Object[] { new Integer(dcType[i].getMax()), feedDef_ }, null);
        }
        return null;
      }
      // support Measure Names
      else if(dcType[i].getType() == DataContainerType.MEASURENAMESDIMENSION && dc.equals(DimensionLabels.MEASURENAMES_DIMENSION))
      {
    	// This counts MeasureValues already in this feed, not measure-names entries. A
    	// measure-names dimension is refused once a MeasureValues container has been added.
    	if(getMeasureValuesCount() >= 1)
        {
          return new ExceptionParameters("VIZ_00145_ERR_FEED_LIMIT_REACHED", new Object[] { new Integer(dcType[i].getMax()), feedDef_ }, null);
        }
        return null;
      }
    }
    // This is reached when no DataContainerDef type matches the container, including an empty def
    // list.
    return new ExceptionParameters("VIZ_00143_ERR_WRONG_TYPE_ATTACHED_TO_FEED", new Object[] { dc, feedDef_ }, null);
  }

  /**
   * Indicate if this DataContainer can be added to this feed (checks if this Feed accepts DataContainer nestedFeed and
   * limits).
   */
  
  public boolean accepts(DataContainer dc)
  {
    return check(dc) == null;
  }

  private static DataContainerType getTypeNameFromDc(DataContainer dc)
  {
    // The measure-names dimension is tested before instanceof DimensionLabels so that it gets its
    // own type. Any other container kind throws.
    if(dc.equals(DimensionLabels.MEASURENAMES_DIMENSION))
    {
      return DataContainerType.MEASURENAMESDIMENSION;
    }
    else if(dc instanceof DimensionLabels)
    {
      return DataContainerType.DIMENSIONSHIERARCHY;
    }
    else if(dc instanceof MeasureValues)
    {
      return DataContainerType.MEASUREVALUES;
    }
    throw new VisualizationInternalException("Unknown DataContainer:" + dc);
  }

  private static int getFeedCount(FeedDef def, ArrayList feedList)
  {
    return getFeedCount(def, feedList, null);
  }

  private static int getFeedCount(FeedDef def, ArrayList feedList, DataContainerType dcTypeName)
  {
    if(feedList == null)
    {
      return 0;
    }
    int count = 0;
    Iterator iter = feedList.iterator();
    while(iter.hasNext())
    {
      Feed aFeed = (Feed)iter.next();
      if(aFeed.getFeedDef().getId().equals(def.getId()))
      {
        if(dcTypeName == null)
        {
          count++;
        }
        else
        {
          // With a type filter, each matching container in each feed counts once, so one feed with
          // two DimensionLabels adds 2 to the count.
          DataContainer dcList[] = aFeed.getDataContainers();
          for (int i=0;i<dcList.length;i++)
          {
            // Typed as check types them, so the measure-names dimension, also a DimensionLabels, is
            // not counted under DIMENSIONSHIERARCHY.
            if (dcTypeName.equals(getTypeNameFromDc(dcList[i])))
            {
              count++;
            }
          }
        }
      }
    }
    return count;
  }

  /**
   * Check whether the given Feed can be attached as a nested feed (check types of nested Feeds and limits). Returns
   * null if it can.
   */
  
  static ExceptionParameters check(Feed feed, ArrayList feedList, FeedDef[] feedDefList)
  {
    if(feedDefList == null || feedDefList.length == 0)
    {
      return new ExceptionParameters("VIZ_00142_ERR_FEED_DOES_NOT_TAKE_NESTED_FEEDS", new Object[] { feed }, null);
    }
    if(contains(feed, feedList))
    {
      return new ExceptionParameters("VIZ_00146_ERR_WAS_ALREADY_FEEDED", new Object[] { feed, feed.getFeedDef() }, null);
    }
    // The feed is matched against this level's defs first, then against each def's nested defs in
    // turn. Only the first def whose id matches is tested for limits, and a recursive success
    // returns at once.
    for(int j = 0; j < feedDefList.length; j++)
    {
      if(feedDefList[j].getId().equals(feed.getFeedDef().getId()))
      {
        // The limit is counted over feedList, the siblings at the level where the feed will be
        // added, and only for feeds sharing this def id. For example, with getMax() of 2 and two
        // "Axis" feeds already present, a third is refused.
        if(getFeedCount(feedDefList[j], feedList) >= feedDefList[j].getMax())
        {
          return new ExceptionParameters("VIZ_00145_ERR_FEED_LIMIT_REACHED", new Object[] { new Integer(feedDefList[j].getMax()), feed.getFeedDef() }, null);
        }
        else if (feed.getDataContainers().length>0)
        {
          DataContainer dcList[] = feed.getDataContainers();
          for (int i=0;i<dcList.length;i++)
          {
            DataContainerType dcTypeName = getTypeNameFromDc(dcList[i]);
            if(getFeedCount(feedDefList[j], feedList, dcTypeName) >= feedDefList[j].getMax(dcTypeName))
            {
              return new ExceptionParameters("VIZ_00145_ERR_FEED_LIMIT_REACHED", new Object[] { new Integer(feedDefList[j].getMax(dcTypeName)), 
                  feed.getFeedDef().getId() + dcTypeName.toString()}, null);
            }
          }
        }
        return null;
      }
      else
      {
        if(feedDefList[j].hasNestedFeedDefs())
        {
          // A failed recursive check is dropped and the loop goes on to the next def. When nothing
          // matches, the generic wrong-feed error below is returned instead of the nested one.
          ExceptionParameters e = check(feed, feedList, feedDefList[j].getNestedFeedDefList());
          if(e == null)
          {
            return null;
          }
        }
      }
    }
    return new ExceptionParameters("VIZ_00144_ERR_WRONG_FEED_ATTACHED_TO_FEED", new Object[] { feed, feed.getFeedDef() }, null);
  }

  /**
   * Indicate if this Feed can be attached to this.
   */
  public boolean accepts(Feed feed)
  {
    // This calls the lazy getter, so asking the question creates an empty child list.
    return check(feed, getNestedFeedList(), feedDef_.getNestedFeedDefList()) == null;
  }

  static boolean accepts(Feed feed, ArrayList feedList, FeedDef[] feedDefList)
  {
    return check(feed, feedList, feedDefList) == null;
  }

  /**
   * Add a dataContainer to this Feed.
   */
  public void addDataContainer(DataContainer dc)
  {
    ExceptionParameters exc = check(dc);
    if(exc == null)
    {
      // Only the first accepted container sets the type. Later additions and removeDataContainer
      // never change it, and searchFeedsByDefId filters on it.
      if(dcTypeName_ == null)
      {
        dcTypeName_ = getTypeNameFromDc(dc);
      }
      getDataContainerList().add(dc);
    }
    else
    {
      throw new VisualizationRuntimeException(exc);
    }

  }

  /**
   * Add a nestedFeed to this Feed.
   */
  public void addNestedFeed(Feed feed)
  {
    ExceptionParameters exc = check(feed, getNestedFeedList(), feedDef_.getNestedFeedDefList());
    if(exc == null)
    {
      // The parent link is set only after the checks pass. A failed add leaves the candidate
      // untouched.
      feed.parent_ = this;
      getNestedFeedList().add(feed);
    }
    else
    {
      throw new VisualizationRuntimeException(exc);
    }
  }

  public boolean removeDataContainer(DataContainer dc)
  {
    if(dataContainerList_ == null)
    {
      return false;
    }
    // The container type recorded by the first add stays as it was after this removal.
    return dataContainerList_.remove(dc);
  }

  public boolean removeNestedFeed(Feed feed)
  {
    if(nestedFeedList_ == null)
    {
      return false;
    }
    // The parent link is cleared even if the feed was not a child of this one.
    feed.parent_ = null;
    return nestedFeedList_.remove(feed);
  }

  /**
   * Get the feedDef which describes this Feed.
   */
  public FeedDef getFeedDef()
  {
    return feedDef_;
  }

  /**
   * DataFeed stamps Feeds if needed (e.g. if there are 2 axis Top, they all have a DefId="Axis", but the instance will
   * differ: the first Axis instance has Id="Axis1", the second Axis instance has Id="Axis2"
   */
  public String getId()
  {
    return id_;
  }

  /**
   * @return The parent of this nested Feed. Might be the root List Feed (for Top and Bottom axis)
   */
  public Feed getParent()
  {
    return parent_;
  }

  /**
   * Check if that feed is nested in another feed Basically the opposite of getParent
   * 
   * @return true if the feed has a parent Feed (not a root/top List Feed).
   */
  public boolean isNested()
  {
    return parent_ != null;
  }

  /**
   * Return all the Feeds nested in this one into "fullList"'s feed.
   * 
   * @param onlyDataContainerHolders
   *          If set to true the list will only return Feeds which have DataContainerDefs.
   *          If set to false i just return all nested Feeds
   */
  public void getFullNestedFeedList(ArrayList fullList, boolean onlyDataContainerHolders)
  {
    if(nestedFeedList_ != null)
    {
      Iterator iter = nestedFeedList_.iterator();
      while(iter.hasNext())
      {
        Feed aFeed = (Feed)iter.next();
        // Children are appended after their own descendants (post-order), and this feed itself is
        // never added. With onlyDataContainerHolders set, a feed whose def takes no containers is
        // left out, but its descendants are still visited.
        aFeed.getFullNestedFeedList(fullList, onlyDataContainerHolders);
        if(!onlyDataContainerHolders || aFeed.getFeedDef().hasDataContainerDefs())
        {
          fullList.add(aFeed);
        }
      }
    }
  }
  /**
   * @return The type of the first DataContainer used to feed this feed, or null if none was added.
   */
  public DataContainerType getDataContainerTypeName()
  {
    return dcTypeName_;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n");
    buffer.append("Feed[");
    buffer.append("id = ").append(id_);
    buffer.append("  DefId = ").append(feedDef_.getId());
    buffer.append(", dataContainerList = ").append(dataContainerList_);
    buffer.append(", nestedFeedList = ").append(nestedFeedList_);
    return buffer.toString();
  }
}
