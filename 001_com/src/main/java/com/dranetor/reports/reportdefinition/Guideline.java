/*
 * A guideline keeps a position on a ruler and a list of connections to report objects. The
 * constructor registers it with the ruler, and detach undoes both the ruler link and every
 * connection. Extents come from the heights and margins of connected objects: adjust adds this
 * guideline's top extent to the previous guideline's bottom extent to get a new spacing, then
 * hands it to moveObject. Two save formats exist. One is record-based: saveRecord and loadRecord
 * run first, then saveConnections and loadConnections. The other is flat: store and load write
 * object references in the form that usesReportObjectReferences or usesSectionReferences selects.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Guideline
{
  static final int BASE_POSITION = 0;
  static final int MAX_EXTENT = 220;
  RulerDefinition ruler;
  int position;
  /**
   * Between loadRecord and loadConnections this list holds only null placeholders, one for each
   * stored connection.
   */
  List<GuidelineConnection> connections;
  
  Guideline()
  {
    this((RulerDefinition) null);
  }
  
  Guideline(RulerDefinition ruler)
  {
    // -1 is never a valid ordinal, so the three-argument constructor appends the guideline to the
    // end of the ruler.
    this(ruler, -1);
  }
  
  /**
   * The position argument is an ordinal in the ruler's guideline list. It is not stored in the
   * position field, which stays 0.
   */
  Guideline(RulerDefinition ruler, int position)
  {
    this.ruler = null;
    
    this.position = 0;
    connections = new ArrayList();
    
    this.ruler = ruler;
    if (this.ruler != null)
    {
      // An ordinal from 0 to count-1 inserts at that place, and anything else appends. With 3
      // guidelines, an ordinal of 1 inserts second, while 3 or -1 appends.
      if ((position >= 0) && (position < ruler.getGuidelineCount())) {
        ruler.insertGuideline(this, position);
      } else 
        ruler.addGuideline(this);
    }
  }
  






  /**
   * The guideline leaves the ruler first, then each connection is disconnected. Afterwards the
   * guideline has no ruler and no connections.
   */
  void detach()
  {
    if (ruler != null)
    {
      ruler.removeGuideline(this);
      ruler = null;
    }
    
    // Disconnecting removes the connection from this list, so iterate over a copy.
    for (GuidelineConnection connection : new ArrayList<>(connections))
    {
      connection.disconnect();
    }
    
    connections.clear();
  }
  
  IReportDefinition getReportDefinition()
  {
    // This needs an attached ruler, because unlike the accessors below there is no null check.
    return ruler.getReportDefinition();
  }
  



  /**
   * Defaults to false. Together with usesReportObjectReferences it decides how store and load
   * encode each connected object.
   */
  public boolean usesSectionReferences()
  {
    return false;
  }
  




  public boolean usesReportObjectReferences()
  {
    return false;
  }
  




  public RulerDefinition getRuler()
  {
    return ruler;
  }
  


  /**
   * Only the field changes. Unlike the constructor, this does not add the guideline to the ruler's
   * list.
   */
  void setRuler(RulerDefinition ruler)
  {
    this.ruler = ruler;
  }
  




  public Section getSection()
  {
    return ruler == null ? null : ruler.getSection();
  }
  

  public int getPosition()
  {
    return position;
  }
  
  void setPosition(int position)
  {
    this.position = position;
  }
  
  Guideline getPreviousGuideline()
  {
    return ruler == null ? null : ruler.getPreviousGuideline(this);
  }
  
  Guideline getGuidelineAt(int ordinal)
  {
    return ruler == null ? null : ruler.getGuideline(ordinal);
  }
  
  Guideline getNextGuideline()
  {
    return ruler == null ? null : ruler.getNextGuideline(this);
  }
  
  /**
   * getTopExtent falls back to getMinPosition, and getBottomExtent to getMinSize, when no
   * connection gives a positive extent. adjust treats getMaxPosition as the largest space. All
   * three return -1 unless a subclass overrides them.
   */
  int getMaxPosition()
  {
    return -1;
  }
  
  int getMinPosition()
  {
    return -1;
  }
  
  int getMinSize()
  {
    return -1;
  }
  




  /**
   * The result is the distance from the previous guideline, or from 0 for the first one. For
   * example, a previous guideline at 100 and this one at 250 give 150. A detached guideline gives
   * 0.
   */
  int getSpace()
  {
    if (ruler == null) {
      return 0;
    }
    Guideline previousGuideline = getPreviousGuideline();
    if (previousGuideline != null) {
      return getPosition() - previousGuideline.getPosition() - 0;
    }
    return getPosition() - 0;
  }
  




  void moveTo(int position)
  {
    moveObject(position, null, Integer.MIN_VALUE);
  }
  




  void moveObject(int position, ReportObject object, int objectNewBottom)
  {
    int scale = position - getSpace();
    Section section = getSection();
    
  }
  





  /**
   * Passing Integer.MIN_VALUE for both growths makes adjust compute them from the connected
   * objects. The result tells whether the spacing was changed.
   */
  boolean canGrow()
  {
    return adjust(Integer.MIN_VALUE, Integer.MIN_VALUE, null, Integer.MIN_VALUE);
  }
  





  // Integer.MIN_VALUE for a growth means it is computed from the connected objects.
  boolean adjust(int topGrowth, int bottomGrowth, ReportObject designObject, int renderObjectBottom)
  {
    boolean hasChanged = false;
    int currentSpace = getSpace();
    int maxSpace = getMaxPosition();
    int topExtent = topGrowth;
    if (topExtent == Integer.MIN_VALUE) {
      topExtent = getTopExtent();
    }
    int bottomExtent = bottomGrowth;
    if (bottomExtent == Integer.MIN_VALUE) {
      Guideline previousGuideline = getPreviousGuideline();
      if (previousGuideline != null) {
        bottomExtent = previousGuideline.getBottomExtent();
      } else {
        bottomExtent = 0;
      }
    }
    // For example, a top extent of 120 and a previous bottom extent of 30 give 150. With a current
    // space of 100, moveObject(150) runs and the method returns true.
    int newSpace = topExtent + bottomExtent;
    




    if ((newSpace > 0) && (newSpace != currentSpace)) {
      moveObject(newSpace, designObject, renderObjectBottom);
      hasChanged = true;
    }
    else if ((newSpace == 0) && (currentSpace < maxSpace))
    {

      moveObject(maxSpace, designObject, renderObjectBottom);
      hasChanged = true;
    }
    
    return hasChanged;
  }
  




  /**
   * For each connected object this takes the height or its default plus the top margin, and keeps
   * the largest. For example, 80+10 and 60+40 give 100.
   */
  int getTopExtent()
  {
    int result = 0;
    for (GuidelineConnection connection : connections)
    {
      ReportObject object = connection.getReportObject();
      int bottom = object.getHeightOrDefault() + object.getMargins().getTop();
      if (bottom > result) {
        result = bottom;
      }
    }
    if (result == 0) {
      result = getMinPosition();
    }
    return result;
  }
  




  /**
   * For each connected object this takes the height minus the height-or-default, plus the bottom
   * margin, and keeps the largest. For example, a height of 100, a default of 80 and a margin of 5
   * give 25.
   */
  int getBottomExtent()
  {
    int result = 0;
    for (GuidelineConnection connection : connections)
    {
      ReportObject object = connection.getReportObject();
      int bottom = object.getHeight() - object.getHeightOrDefault() + object.getMargins().getBottom();
      if (bottom > result) {
        result = bottom;
      }
    }
    if (result == 0) {
      result = getMinSize();
    }
    return result;
  }
  




  /**
   * This is the same sum that adjust computes when both growths are Integer.MIN_VALUE.
   */
  int getTotalExtent()
  {
    int result = getTopExtent();
    Guideline previous = getPreviousGuideline();
    
    if (previous != null) {
      result += previous.getBottomExtent();
    }
    return result;
  }
  






  boolean placeObject(ReportObject object, boolean render)
  {
    // && binds tighter than ||, so each instanceof test is paired with its own lock check.
    if (((object instanceof FieldObject)) && (!object.getObjectProperties().isLocking()) || (((object instanceof TextObject)) && (!object.getObjectProperties().isLocking())))
    {
      int objectOffset = object.getHeightOrDefault();
      int objectNewTop = objectOffset + object.getMargins().getTop();
      // When rendering, the guideline first moves down if the space is too small for the object
      // plus its top margin.
      if ((render) && (getSpace() < objectNewTop))
      {
        moveTo(objectNewTop);
      }
      // The object's top sits one height-or-default above the guideline. For example, position 300
      // and height 80 give y = 220.
      object.setY(getPosition() - objectOffset);
      

      return false; }
    return false;
  }
  








  void onObjectPlaced(ReportObject object, boolean render) {}
  








  public int getConnectionCount()
  {
    return connections.size();
  }
  
  /**
   * The entry may be null while loadRecord's placeholders are still in place.
   */
  GuidelineConnection getConnection(int i) {
    return connections.get(i);
  }
  
  /**
   * This is a read-only view, so changes must go through addConnection or removeConnection.
   */
  public List<GuidelineConnection> getConnections()
  {
    return Collections.unmodifiableList(connections);
  }
  
  /**
   * Duplicates are not checked. The GuidelineConnection constructor and its loader both call this.
   */
  public void addConnection(GuidelineConnection connection) {
    connections.add(connection);
  }
  
  void removeConnection(Connection connection) {
    connections.remove(connection);
  }
  






  /**
   * Writes the position, then the connection count as unsigned 16 bits, so the count must stay
   * within 0 to 65535. loadRecord reads them in this order. The subclass opens and closes the
   * record these fields go in (HorizontalGuideline 8938, OffsetGuideline 8936).
   */
  void saveRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel model)
    throws SaveLoadException, ArchiveException
  {
    int size = connections.size();
    archive.storeInt32(position);
    archive.storeInt16u(size);
  }

  // Reserves one empty slot per stored connection; loadConnections reads them later. The subclass
  // has already read the record header and skips the rest of the record afterwards.
  void loadRecord(ITslvInputRecordArchive archive, ReportDefinitionModel model)
    throws SaveLoadException, ArchiveException
  {
    // Reads in the same order saveRecord writes: position, then count.
    position = archive.loadInt32();
    int size = archive.loadInt16u();
    for (int i = 0; i < size; i++) {
      connections.add(null);
    }
  }

  /**
   * A horizontal guideline belongs to a horizontal ruler; HorizontalGuideline answers true.
   */
  public boolean isHorizontal()
  {
    return false;
  }

  /**
   * Each connection writes its own record, in list order. loadConnections reads back as many
   * records as loadRecord counted.
   */
  void saveConnections(ITslvOutputRecordArchive archive, ReportDefinitionModel model)
    throws SaveLoadException, ArchiveException
  {
    for (GuidelineConnection connection : connections)
    {
      connection.save(archive, model);
    }
  }
  




  /**
   * Must run after loadRecord, whose null placeholders give the count. The placeholders are
   * cleared first because each loaded connection adds itself back through addConnection.
   */
  void loadConnections(ITslvInputRecordArchive archive, ReportDefinitionModel model)
    throws SaveLoadException, ArchiveException
  {
    int size = connections.size();
    connections.clear();
    for (int i = 0; i < size; i++) {
      GuidelineConnection.load(archive, model, this, getSection());
    }
  }
  





  void store(IOutputArchive boa)
    throws SaveLoadException, ArchiveException
  {
    int connectionCount = connections.size();
    boa.storeInt32(position);
    // The count is written as 32 bits here, while saveRecord uses unsigned 16 bits.
    boa.storeInt32(connectionCount);
    for (GuidelineConnection connection : connections)
    {
      ReportObject object = connection.getReportObject();
      // There are three encodings: section and object numbers, the object number alone, or no
      // reference at all. The connection point always follows. load must read the same choice.
      if (usesReportObjectReferences())
      {

        ReportObjectReference reference = getReportDefinition().getReportObjectReference(object);
        boa.storeInt16u(reference.sectionNumber);
        boa.storeInt16u(reference.objectNumber);
      }
      else if (usesSectionReferences())
      {

        // Only the object number is written. load resolves it within this guideline's own section.
        boa.storeInt16u(getReportDefinition().getReportObjectReference(object).objectNumber);
      }
      
      connection.getConnectionPoint().store(boa);
    }
  }
  





  void load(IInputArchive boi)
    throws SaveLoadException, ArchiveException
  {
    // Reads in the same order store writes: position, count, then each entry.
    position = boi.loadInt32();
    int parts = boi.loadInt32();
    
    for (int i = 0; i < parts; i++)
    {
      ReportObject target = null;
      if (usesReportObjectReferences())
      {

        ReportObjectReference reference = new ReportObjectReference();
        reference.sectionNumber = boi.loadInt16u();
        reference.objectNumber = boi.loadInt16u();
        target = getReportDefinition().getReportObjectByReference(reference);
      }
      else if (usesSectionReferences())
      {

        ReportObjectReference reference = new ReportObjectReference();
        reference.objectNumber = boi.loadInt16u();
        target = getSection().resolveObject(reference);
      }
      
      if (target != null)
      {
        Connection.ConnectionPoint point = new Connection.ConnectionPoint();
        point.load(boi);
      }
    }
  }
  
  /**
   * A null ruler takes the horizontal branch, because instanceof is false for null. A ruler that
   * is neither Vertical nor Horizontal fails the cast.
   */
  public static Guideline create(RulerDefinition ruler, int position)
  {
    Guideline newGuideline;
    if ((ruler instanceof RulerDefinition.Vertical)) {
      newGuideline = new OffsetGuideline((RulerDefinition.Vertical)ruler);
    } else {
      newGuideline = new HorizontalGuideline((RulerDefinition.Horizontal)ruler);
    }
    newGuideline.setPosition(position);
    return newGuideline;
  }
  
  /**
   * Edges and sizes in which Integer.MIN_VALUE marks a field as unset.
   */
  static class Bounds {
    int top;
    int left;
    int right;
    int bottom;
    int width;
    int height;
    int minWidth;
    int minHeight;
    
    Bounds() { reset(); }
    
    Bounds(int top, int left, int right, int bottom, int width, int height, int minWidth, int minHeight) {
      this.top = top;
      this.left = left;
      this.right = right;
      this.bottom = bottom;
      this.width = width;
      this.height = height;
      this.minWidth = minWidth;
      this.minHeight = minHeight;
    }
    
    void reset() {
      bottom = (this.right = this.left = this.top = this.height = this.width = this.minWidth = this.minHeight = Integer.MIN_VALUE);
    }
    
    // Keeps the set values of current that differ from marker; sizes are also kept when allowEqual is set.
    void merge(Bounds current, Bounds marker, boolean allowEqual) {
      // Resetting first means every field not copied below stays unset. For example, current.top
      // 10 with marker.top 10 leaves top unset. A width of 50 equal to the marker is kept only
      // when allowEqual is true.
      reset();
      if ((current.top != Integer.MIN_VALUE) && (current.top != marker.top))
      {
        top = current.top;
      }
      if ((current.left != Integer.MIN_VALUE) && (current.left != marker.left))
      {
        left = current.left;
      }
      if ((current.right != Integer.MIN_VALUE) && (current.right != marker.right))
      {
        right = current.right;
      }
      if ((current.bottom != Integer.MIN_VALUE) && (current.bottom != marker.bottom))
      {
        bottom = current.bottom;
      }
      if ((current.width != Integer.MIN_VALUE) && ((current.width != marker.width) || (allowEqual)))
      {
        width = current.width;
      }
      if ((current.height != Integer.MIN_VALUE) && ((current.height != marker.height) || (allowEqual)))
      {
        height = current.height;
      }
      if ((current.minWidth != Integer.MIN_VALUE) && ((current.minWidth != marker.minWidth) || (allowEqual)))
      {
        minWidth = current.minWidth;
      }
      if ((current.minHeight != Integer.MIN_VALUE) && ((current.minHeight != marker.minHeight) || (allowEqual)))
      {
        minHeight = current.minHeight;
      }
    }
  }
}
