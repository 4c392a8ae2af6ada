/*
 * Keeps a totaller's shared state (configuration, statistics, the node tree and the name,
 * condition and grid fetchers) and builds record translation and archive writing on top of node
 * access that subclasses supply. translate answers from a RangeRecordFiller cache and asks the
 * subclass's loadRecord to refill that cache on a miss. writeArchive writes a header record with
 * the level count and a visibility bitmask. Then, for each group level, it writes a 402 record,
 * the nodes chosen by the recursive writeGroupLevel and a 403 record, and closes with a type 0
 * record. reset is the only place that sets the presorted flag and group path read by the
 * predicates.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.totaller.IBuildAnalysisGrid;
import com.jalrolor.reports.totaller.IFetchGroupConditionFieldValue;
import com.jalrolor.reports.totaller.IFetchGroupName;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.ITotallerStatistics;
import com.jalrolor.reports.totaller.ITranslateRecord;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;

import org.apache.logging.log4j.Logger;

/**
 * общая работа тоталлера - хранение информации и запись архива
 *
 */
abstract class AbstractTotaller
  implements ITotaller
{
  protected final TotallerInfo totallerInfo;
  private final SummaryManager summaryManager;
  /**
   * Set only by reset; the isPresorted… predicates combine it with the subtotal settings.
   */
  protected boolean presorted = false;
  // статистика
  private final TotallerStatistics statistics;
  protected final NodeLevels nodeTree;

  private final IFetchGroupName groupNameFetcher;
  private final IFetchGroupConditionFieldValue conditionFetcher;
  private final IBuildAnalysisGrid gridBuilder;


  
  /**
   * Stays null until reset supplies a path.
   */
  private GroupPath groupPath = null;

  
  /**
   * Holds one loaded range of records; translate reuses it across calls and loadRecord refills it
   * on a miss.
   */
  private RangeRecordFiller recordCache = new RangeRecordFiller();

  
  /**
   * Caps the number of group levels written to the archive and also sizes the per-level node
   * counters in writeArchive.
   */
  private static final int MAX_GROUP_LEVELS = 25;

  AbstractTotaller(TotallerInfo totallerInfo, IFetchGroupName groupNameFetcher, IBuildAnalysisGrid gridBuilder, SummaryManager summaryManager, IFetchGroupConditionFieldValue conditionFetcher)
  {
    this.totallerInfo = totallerInfo;
    this.groupNameFetcher = groupNameFetcher;
	this.conditionFetcher = conditionFetcher;
    this.gridBuilder = gridBuilder;
    this.statistics = new TotallerStatistics(totallerInfo);
    this.nodeTree = new NodeLevels(totallerInfo);
    
    // A null summaryManager is replaced by one built from the same totallerInfo, so the field is
    // never null.
    if (summaryManager == null){
    	this.summaryManager = new SummaryManager(totallerInfo);
    }else{
    	this.summaryManager = summaryManager;
    }
  }

  
  @Override
  public void reset(boolean presorted, GroupPath groupPath)
  {
    this.presorted = presorted;
    this.groupPath = groupPath;
    // Only default sorting logs the presorted choice; both fields are stored in every case.
    if(!this.totallerInfo.usesDefaultSorting())
    {
    }
    else if(presorted)
    {
    	this.totallerInfo.getLogger().debug("Totaller expects presorted data");
    }
    else
    {
    	this.totallerInfo.getLogger().debug("Totaller does not expect presorted data");
    }
  }


  
  @Override
  public TotallerInfo getInfo()
  {
    return this.totallerInfo;
  }

  
  @Override
  public ITotallerStatistics getStatistics()
  {
    return this.statistics;
  }

  @Override
  public ArrayList getRootNodes()
  {
    // Returns null regardless of state.
    return null;
  }

  IFetchGroupName getGroupNameFetcher()
  {
    return this.groupNameFetcher;
  }

  IFetchGroupConditionFieldValue getConditionFetcher()
  {
    return this.conditionFetcher;
  }

  IBuildAnalysisGrid getGridBuilder()
  {
    return this.gridBuilder;
  }

  SummaryManager getSummaryManager()
  {
    return this.summaryManager;
  }

  NodeLevels getNodeTree()
  {
    return this.nodeTree;
  }

  boolean isPresorted()
  {
    return this.presorted;
  }

  boolean isGroupingSupported()
  {
    return true;
  }

    
  /**
   * True only when the input is presorted and there are no subtotals; isSortingRequired is the
   * same test with presorted negated.
   */
  boolean isPresortedWithoutSort()
  {
    return this.presorted && !this.totallerInfo.hasSubtotals();
  }

  

  boolean isSortingRequired()
  {
    return !this.presorted && !this.totallerInfo.hasSubtotals();
  }

  boolean isPresortedAndHierarchical()
  {
    return this.presorted && this.totallerInfo.isPlainReport();
  }

  
  /**
   * Nested mode is simply the presence of subtotals.
   */
  boolean isNestedMode()
  {
    return this.totallerInfo.hasSubtotals();
  }

  
  /**
   * The level count is kept as the statistics' current index.
   */
  void setLevelCount(int nodeCount)
  {
    this.statistics.setCurrentIndex(nodeCount);
  }

  GroupPath getGroupPath()
  {
    return this.groupPath;
  }


  
  /**
   * Must put a range containing id into the filler; translate throws if the second lookup still
   * misses.
   */
  abstract void loadRecord(int id, RangeRecordFiller filler) throws TotallerException;

  
  /**
   * An id at or beyond the node count gets no details, and its index is set to the node count.
   * Otherwise a cache miss loads the record and retries. A second miss throws.
   */
  @Override
  public void translate(int id, ITranslateRecord convertedRecord)
    throws TotallerException
  {
  
    // Example: with 10 nodes, id 12 is reported as suppressed with record index 10.
    if (id >= this.getNodeCount())
    {
      convertedRecord.setSuppressed(true);
      convertedRecord.setRecordIndex(this.getNodeCount()); 
      return;
    }

    
    if (!this.recordCache.fillRecord(id, convertedRecord))
    {
      this.loadRecord(id, this.recordCache);
      if (! this.recordCache.fillRecord(id,convertedRecord))
      {
        throw new TotallerException(TotallerResources.getFactory(),"Invalid record number");
      }
    }
  }

 
  /**
   * Clears the name of the given node (or of node 0,0 when null) and of every descendant, logging
   * the label first when present; getIndex() serves as the child count, so children 0 to
   * getIndex()-1 are visited.
   */
  void walkSubtree(ITotallerNode totallerNode, String label)
  {
    if (label != null)
    {
    	this.totallerInfo.getLogger().debug(label);
    }

    if (totallerNode == null)
    {
      totallerNode = this.getNode(0, 0);
    }

    if(totallerNode != null)
    {
      totallerNode.setName("", false, true);
      for(int i = 0; i < totallerNode.getIndex(); i++)
      {
        walkSubtree(totallerNode.getChild(i), null);
      }
    }
  }

  
  @Override
  public void writeArchive(ITslvOutputRecordArchive archive, GroupPath startPath,
                           int flagsInt, int visibleHierarchyLevel, int[] maxVisibleNNodes,
                           boolean encaspulateRoot)
                           throws ArchiveException
  {
    archive.writeRecordInfo(400, 1360, 1);
    // The first subtotal is not counted as a level; e.g. 4 subtotals give 3 group-area pairs, then
    // capped at MAX_GROUP_LEVELS.
    int nGroupAreaPairs = this.totallerInfo.getSubtotalCount() - 1; 
    CrystalAssert.ASSERT(nGroupAreaPairs < Short.MAX_VALUE);

    if (nGroupAreaPairs > MAX_GROUP_LEVELS)
    {
      nGroupAreaPairs = MAX_GROUP_LEVELS; 
    }

    archive.writeFlags(nGroupAreaPairs);
    // Bit 0 is always set and bit i is added for each visible level i; e.g. 3 levels with level 2
    // hidden give bits 0, 1 and 3, i.e. 11.
    int visibility = BitVector.setBit(0,0);     

    
    for (int nAreaAndGroupSections = 1; nAreaAndGroupSections <= nGroupAreaPairs;
         ++ nAreaAndGroupSections)
    {
      if (!this.totallerInfo.getGroupSubtotal(nAreaAndGroupSections).isHidden())
      {
        visibility = BitVector.setBit(visibility, nAreaAndGroupSections);
      } 
    } 
    archive.writeTag(visibility);
    ITotallerNode rootNode = this.findNode(GroupPath.EMPTY);

    int idFirstChild = 0;
    // With an encapsulated root, or no root, the first-child id written is 0; otherwise it is the
    // root's index.
    if (!encaspulateRoot)
    {
      if (rootNode != null)
      {
        idFirstChild = rootNode.getIndex();
      } 
    } 
    archive.writeId(idFirstChild);
    archive.endRecord();

    int nTotalRecords = 0;

    if (rootNode != null)
    {
      // The root's getLevel() is taken as the record total; zero skips writing the levels.
      nTotalRecords = rootNode.getLevel();
    } 

    Logger logger = this.totallerInfo.getLogger();


    if(totallerInfo.usesDefaultSorting())
    {
      logger.debug("Encapsulating Totaller: maxNNodes = " + maxVisibleNNodes +
                         " nGroupAreaPairs = " + nGroupAreaPairs +
                         " nRecords = " + nTotalRecords);
      for (int ix = 1; ix <= nGroupAreaPairs; ++ix)
      {
        if (BitVector.isBitSet(visibility, ix))
        {
          logger.debug("    level " + ix + " is visible");
        }
        else
        {
          logger.debug("    level " + ix + " is not visible");
        }
      }
    }

    // A non-null maxVisibleNNodes must have at least MAX_GROUP_LEVELS entries, since every slot is
    // read.
    if (!encaspulateRoot && nTotalRecords != 0)
    {
      int[] maxNNodesThisLevel = new int[MAX_GROUP_LEVELS];
      for (int ixMax = 0; ixMax < MAX_GROUP_LEVELS; ++ ixMax)
      {
        // A null array or a zero entry means no limit, stored as -1; writeGroupLevel counts limits
        // down and stops at zero, so -1 only goes more negative.
        maxNNodesThisLevel[ixMax] = (maxVisibleNNodes == null ||
                                      maxVisibleNNodes[ixMax] == 0) ? -1 :
                                        maxVisibleNNodes[ixMax];
      } 

      // Limits the levels to the start path plus the visible depth; e.g. depth 1 and a path of
      // length 1 with 4 levels leaves 2.
      if (visibleHierarchyLevel != 0 && startPath != null && visibleHierarchyLevel + startPath.getLength() < nGroupAreaPairs)
      {
        nGroupAreaPairs = visibleHierarchyLevel + startPath.getLength();
      } 

      for (int areaAndGroupSectionPair = 1; areaAndGroupSectionPair <= nGroupAreaPairs;
           ++ areaAndGroupSectionPair)
      {
        if(totallerInfo.usesDefaultSorting())
        {
          logger.debug("    encapsulating level " + areaAndGroupSectionPair);
        } 

    
        archive.writeRecordInfo(402, 1360, 1);

        
        archive.writeFlags(areaAndGroupSectionPair);

        
        int flags = 0;

        boolean isInnerLevel = areaAndGroupSectionPair < (this.totallerInfo.getSubtotalCount() - 1);

        
        // Bit 1 of the level flags marks a hierarchical group.
        if(this.totallerInfo.getGroupSubtotal(areaAndGroupSectionPair).isHierarchical())
        {
          flags = BitVector.setBit(flags, 1);
        } 

        archive.writeByte(flags);
        archive.endRecord();

        
        // flagsInt is passed in writeGroupLevel's visibleHierarchyLevel position, which sets the
        // start index for the level right below startPath.
        this.writeGroupLevel(archive, areaAndGroupSectionPair, startPath,
                             flagsInt, maxNNodesThisLevel, rootNode);

        
        // writeGroupLevel decremented the counters of the levels up to this one, so they are
        // restored before the next, deeper level.
        for (int nGroupLevel = 0; nGroupLevel < areaAndGroupSectionPair; ++ nGroupLevel)
        {
          maxNNodesThisLevel[nGroupLevel] = (maxVisibleNNodes == null ||
                                             maxVisibleNNodes[nGroupLevel] == 0) ? -1 :
                                                maxVisibleNNodes[nGroupLevel];
        }

        
        archive.writeRecordInfo(403, 1360, 0);

        
        archive.endRecord();

      } 
    } 

    
    // A type 0 record follows the last level.
    archive.writeRecordInfo(0, 1360, 0);

    
    archive.endRecord();

  } 

  
  /**
   * Writes the nodes of level nAreaAndGroupSections under rootNode, recursing through shallower
   * levels. On each level the range is the root's children from nStartIndex up to nLastIndex,
   * which starts as rootNode.getIndex(), and maxNodesThisLevel caps how many children of that
   * level are visited.
   */
  void writeGroupLevel(ITslvOutputRecordArchive archive, int nAreaAndGroupSections,
    GroupPath startPath, int visibleHierarchyLevel, int[] maxNodesThisLevel,
    ITotallerNode rootNode)
    throws ArchiveException
  {
    CrystalAssert.ASSERT(rootNode != null);
    // rootNode's children sit one level below it, so their level is its size plus one.
    int level = rootNode.getSize() + 1;
    // Nothing is written when the children lie below the target level, when this level's budget is
    // spent, or when isLeaf() is false.
    if (level  > nAreaAndGroupSections ||
        maxNodesThisLevel[level -1] ==0 ||
        ! rootNode.isLeaf())
    {
      return;
    }

    
    int nStartIndex = 0;

    
    int nLastIndex = rootNode.getIndex();

    
    int pathLength = 0;

    if (startPath != null)
    {
      pathLength = startPath.getLength();
    } 

    // Directly under the start path, writing begins at the index passed as visibleHierarchyLevel.
    if (level == pathLength + 1)
    {
      nStartIndex = visibleHierarchyLevel;
    } 

    // On levels the start path covers, the path's index at that level picks what is written, and
    // it must lie within the children.
    if (startPath != null && pathLength != 0 && level <= pathLength)
    {
      if (startPath.getIndex(level) >= nLastIndex)
      {
        throw new IllegalArgumentException();
      } 

      // At the target level with a limit, a window of the limit's size is placed around the path
      // index; e.g. with 100 children and limit 10, index 97 gives start 90, index 40 gives start
      // 35 and index 3 keeps start 0, and the counter stops after 10 nodes.
      if (level == nAreaAndGroupSections && maxNodesThisLevel[level -1] != -1)
      {
        if (nLastIndex - startPath.getIndex(level) < (maxNodesThisLevel[level-1] / 2))
        {
          nStartIndex = Math.max(0, nLastIndex - maxNodesThisLevel[level -1]);
        }
        else if ((maxNodesThisLevel[level -1] / 2) < startPath.getIndex(level))
        {
          nStartIndex = startPath.getIndex(level) - (maxNodesThisLevel[level -1]/2);
        } 
      }
      else
      {
        // Otherwise only the child on the path is followed; for a hierarchical target level the
        // range also takes in as many following siblings as that child has children.
        nStartIndex = startPath.getIndex(level);
        nLastIndex = nStartIndex + 1;
        if (level == nAreaAndGroupSections && totallerInfo.getGroupSubtotal(level).isHierarchical())
        {
          nLastIndex += rootNode.getChild(nStartIndex).getChildCount();
        } 
      } 
    } 

    // Also thrown when rootNode has no children, since the start is at least 0.
    if (nStartIndex >= rootNode.getIndex())
    {
      throw new IllegalArgumentException();
    }

    
    ITotallerNode childNode = null;

    
    // A counter of -1 never reaches zero, so an unlimited level writes every child in range.
    for (int nIndex = nStartIndex;
         nIndex < nLastIndex && maxNodesThisLevel[level -1] != 0;
         ++ nIndex)
    {

      childNode = rootNode.getChild(nIndex);
      CrystalAssert.ASSERT(childNode != null);

      
      if (level == nAreaAndGroupSections)
      {
        this.writeNode(archive, childNode);
      } 
      else
      {
        
        this.writeGroupLevel(archive, nAreaAndGroupSections, startPath,
                             visibleHierarchyLevel, maxNodesThisLevel, childNode);
      }

      childNode = null;

      // Each visited child uses one unit of this level's budget, even when it was written through
      // recursion.
      maxNodesThisLevel[level -1] --;
      if(maxNodesThisLevel[level -1] == 0)
      {
        break;
      }
    } 
  } 

  /**
   * Writes one 401 record: path length, group name, each path index from 1 to the length, the node
   * index, the group index clamped to at least 0, and the record index. The node must be an
   * ExtendedTotallerNode or the cast fails.
   */
  void writeNode(ITslvOutputRecordArchive archive, ITotallerNode rootNode) throws ArchiveException
  {
    CrystalAssert.ASSERT(rootNode != null);

    
    GroupPath rowPath = rootNode.getGroupPath();

    archive.writeRecordInfo(401, 1360, 4);
    int groupLevel = rowPath.getLength();

    
    archive.writeFlags(groupLevel);

    
    String value;
    try
    {
      value = rootNode.getName();
    }
    catch(TotallerException e)
    {
      // A name failure is rethrown as ArchiveException with the original as its cause.
      throw new ArchiveException(CommonResources.getFactory(),"Failed to fetch group name.", e);
    }

    archive.writeString(value);

    if(this.totallerInfo.usesDefaultSorting())
    {
    	this.totallerInfo.getLogger().debug("Encapsulating subtotaller " + value + ", gl = "
          + groupLevel);
    }

    
    for(int groupIndex = 1; groupIndex <= groupLevel; ++ groupIndex)
    {
      archive.writeId(rowPath.getIndex(groupIndex));
    } 

    
    archive.writeId(rootNode.getIndex());

    
    ExtendedTotallerNode etn = (ExtendedTotallerNode)rootNode;

    
    int u = etn.getGroupIndex();

    
    // Negative group indices are written as 0.
    int groupIndex = u > 0 ? u: 0;

    
    archive.writeFlags(groupIndex);

    
    archive.writeId(etn.getRecordIndex());

    
    archive.endRecord();

  } 

  
  /**
   * Nothing is released; all state stays as it is.
   */
  @Override
  public void clear()
  {
  } 

}
