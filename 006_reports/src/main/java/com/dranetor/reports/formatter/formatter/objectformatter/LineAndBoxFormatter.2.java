/*
 * Lays out line and box drawing objects over a tree of formatted sections. format() first collects
 * the objects that are not suppressed. SectionBuilder then walks the container tree and lists each
 * section in order with its accumulated offsets. Each section is then visited in turn: pending
 * entries whose end lands there are finished, objects passing through or starting there open new
 * entries, and objects ending there get their height fixed. Open drawings wait in an EntryList and
 * their top-left points sit in the positions map; finished ones move to formattedObjects before
 * being tiled, sorted and inserted into the container.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ColumnWidths;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.GridProvider;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.Formatting;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.MovableObject;
import com.dranetor.reports.reportdefinition.PageLayout;
import com.dranetor.reports.totaller.Totaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LineAndBoxFormatter
{
  private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.lineandboxformatter2");
  /**
   * Source of the drawing objects, areas, page size, margins, page layout and the formatting ranks
   * used by every comparison.
   */
  private final FieldCollection reportGrid;
  private final CompositeFormatter container;
  private final GridProvider dataEngine;
  /**
   * Horizontal cut of the container, subtracted from each computed x so drawing positions are
   * relative to the container.
   */
  private final int baseOffset;
  /**
   * Container width; tiling drops drawings lying wholly beyond it and stops adding copies once a
   * copy would start at or past it.
   */
  private final int width;
  /**
   * Objects to lay out; a slot is set to null when its drawing finishes and the object has a free
   * edge, which is why every loop over this list skips nulls.
   */
  private List drawingObjects = null;
  /**
   * Drawings that have started but whose height is not yet known, each tagged with its order and
   * row.
   */
  private EntryList entries = new EntryList();
  /**
   * Drawings whose size is final, in the order they finished until sortFormatted reorders them.
   */
  private List formattedObjects = new ArrayList();
  /**
   * Maps each drawing, tiled copies included, to its top-left point relative to the container.
   */
  private Map positions = new HashMap();
  private List sections = null;
  /**
   * Maps each section to the FormatState recorded when SectionBuilder reached it.
   */
  private Map sectionStates = null;
  /**
   * One-entry cache shared by getColumnIndex and getYOffset, replaced whenever a different section
   * is asked for.
   */
  private FormatState currentState = null;
  private FormatSection currentSection = null;

  private static boolean isOpenAtBottom(FormatSection section)
  {
    return !section.isClosedAtBottom();
  }

  private static boolean isOpenAtTop(FormatSection section)
  {
    return !section.isClosedAtTop();
  }

  /**
   * An anchor counts as unconstrained when it is tied to neither the start nor the end of its
   * area.
   */
  static boolean isUnconstrained(Formatting ae)
  {
    return !ae.isStartAnchored() && !ae.isEndAnchored();
  }

  static boolean isConstrained(Formatting ae)
  {
    return ae.isStartAnchored() || ae.isEndAnchored();
  }

  /**
   * True as soon as either the start or the end formatting is unconstrained; a single free edge is
   * enough.
   */
  static boolean bothEdgesUnconstrained(MovableObject o)
  {
    Formatting ae = o.getFormatting();
    Formatting ae2 = o.getEndFormatting();
    return isUnconstrained(ae) || isUnconstrained(ae2);
  }

  static boolean isStartFreeEndConstrained(MovableObject o)
  {
    Formatting ae = o.getFormatting();
    Formatting ae2 = o.getEndFormatting();
    return isUnconstrained(ae) && isConstrained(ae2);
  }

  static boolean isStartConstrainedEndFree(MovableObject o)
  {
    Formatting ae = o.getFormatting();
    Formatting ae2 = o.getEndFormatting();
    return isConstrained(ae) && isUnconstrained(ae2);
  }

  /**
   * Also counts the section's own formatting, so a free section makes this true for any object.
   */
  static boolean hasUnconstrainedEdge(FormatSection section, MovableObject o)
  {
    Formatting ae = section.getFormatting();
    Formatting start = o.getFormatting();
    Formatting end = o.getEndFormatting();
    return isUnconstrained(ae) || isUnconstrained(start) || isUnconstrained(end);
  }

  /**
   * Picks the area number bounding the object on the near side: when one edge is start-anchored
   * the other edge's offset wins, otherwise the smaller offset does, so offsets 4 and 2 give 2.
   * The assertions require no free edge and at most one start-anchored edge.
   */
  static int minEnd(MovableObject o)
  {
    Formatting start = o.getFormatting();
    Formatting end = o.getEndFormatting();
    Assertions.check( !bothEdgesUnconstrained(o));
    Assertions.check( !start.isStartAnchored() || !end.isStartAnchored());
    if (start.isStartAnchored())
    {
      return end.getOffset();
    }
    if (end.isStartAnchored())
    {
      return start.getOffset();
    }
    int nStart = start.getOffset();
    int nEnd = end.getOffset();
    return nStart > nEnd ? nEnd : nStart;
  }

  /**
   * Larger of the two edge offsets; the assertion requires both edges to be end-anchored.
   */
  static int maxEnd(MovableObject o)
  {
    Formatting start = o.getFormatting();
    Formatting end = o.getEndFormatting();
    Assertions.check(start.isEndAnchored() && end.isEndAnchored());
    int nStart = start.getOffset();
    int nEnd = end.getOffset();
    return nStart > nEnd ? nStart : nEnd;
  }

  /**
   * Returns -1 for any free edge or when both edges are start-anchored, otherwise the section's
   * column width at minEnd. The value becomes a PlacementKey columnKey, where -1 switches off that
   * comparison, and it is also the starting order in placeObjectInSection.
   */
  static int sectionOrder(FormatSection section, MovableObject o)
  {
    Formatting start = o.getFormatting();
    Formatting end = o.getEndFormatting();
    Formatting sectionAE = section.getFormatting();
    if (hasUnconstrainedEdge(section, o))
    {
      return -1;
    }
    else if (start.isStartAnchored() && end.isStartAnchored())
    {
      return -1;
    }
    else
    {
      int minEnd = minEnd(o);
      return section.getColumnWidths().getWidth(minEnd);
    }
  }

  /**
   * Width at the farther offset when both edges are end-anchored at different offsets, else -1; a
   * positive gap makes placeObject and adjustPositions skip the object in this section.
   */
  static int gapInSection(FormatSection section, MovableObject o)
  {
    Formatting start = o.getFormatting();
    Formatting end = o.getEndFormatting();
    if (start.isEndAnchored() && end.isEndAnchored())
    {
      int nStart = start.getOffset();
      int nEnd = end.getOffset();
      if (nStart != nEnd)
      {
        int gap = nStart > nEnd ? nStart : nEnd;
        return section.getColumnWidths().getWidth(gap);
      }
      else
      {
        return -1;
      }
    }
    return -1;
  }

  /**
   * Returns 0 only when both edges are end-anchored at different offsets and the farther edge's
   * area has a group condition, else -1; it is used as the rowKey of object keys.
   */
  static int precedenceOf(MovableObject o)
  {
    Formatting start = o.getFormatting();
    Formatting end = o.getEndFormatting();
    if (start.isEndAnchored() && end.isEndAnchored())
    {
      int nStart = start.getOffset();
      int nEnd = end.getOffset();
      if (nStart != nEnd)
      {
        Formatting gap = nStart > nEnd ? start : end;
        if (gap.getArea().hasGroupCondition())
        {
          return 0;
        }
      }
    }
    return -1;
  }

  /**
   * Turns the data engine's totaller into a row range: low is what compute(true) returns and high
   * is low plus count minus one, so 5 with a count of 3 gives rows 5 to 7. Without a totaller both
   * bounds fall back to sectionRow, and a null bound is left untouched so callers can update just
   * one end.
   */
  static void buildRange(final GridProvider dataEngine, final int sectionRow, final int formatterNumber, final int nBefore, final MutableInteger loBound, final MutableInteger hiBound) throws DataEngineException {
	    final Totaller totaller = dataEngine.buildGrid(formatterNumber, sectionRow, nBefore);
	    if (totaller != null) {
	        final int n = totaller.compute(true);
	        if (loBound != null) {
	            loBound.setValue(n);
	        }
	        if (hiBound != null) {
	            hiBound.setValue(n + (totaller.getCount() - 1));
	        }
	    }
	    else {
	        if (loBound != null) {
	            loBound.setValue(sectionRow);
	        }
	        if (hiBound != null) {
	            hiBound.setValue(sectionRow);
	        }
	    }
  }

  /**
   * Computes the grid rows over which the object spans, starting from a single row at the
   * section's row index.
   */
  static void computeBounds(final GridProvider dataEngine, final FormatSection section, final MovableObject o, final int formatterNumber, final MutableInteger loBound, final MutableInteger hiBound) throws DataEngineException {

	    final int sectionRow = section.getGridPosition().getRowIndex();
	    loBound.setValue(sectionRow);
	    hiBound.setValue(sectionRow);

	    final Formatting start = o.getFormatting();
	    final Formatting end = o.getEndFormatting();
	    final Formatting sectionAE = section.getFormatting();
	    // Free edges, or edges of the same kind, keep the one-row range.
	    if (hasUnconstrainedEdge(section, o)) {
	        return;
	    }
	    if (start.getKind() == end.getKind()) {
	        return;
	    }

	    final int minEnd = minEnd(o);
	    // Builds the first range from the near edge, passing minEnd as buildRange's
	    // formatterNumber and this method's formatterNumber as nBefore.
	    buildRange(dataEngine, sectionRow, minEnd, formatterNumber, loBound, hiBound);

	    // When start.isStartOpen(), an end-open farther edge widens only the high bound, starting
	    // from the current low row, while any other end collapses the range to the low row.
	    if (start.isStartOpen()) {
	        if (end.isEndOpen()) {
	            final int maxEnd = maxEnd(o);
	            if (maxEnd != minEnd && maxEnd == end.getOffset()) {
	                int n = -1;
	                // A grouped end area passes 0 rather than -1 as nBefore.
	                if (end.getArea().hasGroupCondition()) {
	                    n = 0;
	                }
	                buildRange(dataEngine, loBound.getValue(), maxEnd, n, null, hiBound);
	            }
	        }
	        else {
	            Assertions.check(end.isStartOpen() || end.isStartAnchored());
	            hiBound.setValue(loBound.getValue());
	        }
	    }
	    else if (start.isEndOpen()) {
	        final int maxEnd2 = maxEnd(o);
	        Assertions.check(start.getOffset() == maxEnd2);
	        if (maxEnd2 != minEnd) {
	            int n = -1;
	            if (start.getArea().hasGroupCondition()) {
	                n = 0;
	            }
	            buildRange(dataEngine, loBound.getValue(), maxEnd2, n, null, loBound);
	        }
	        else {
	            Assertions.check(false);
	            loBound.setValue(hiBound.getValue());
	        }
	    }
	}


  private boolean containsEntry(MovableObject o, int n)
  {
    return entries.containsMatch(o, n);
  }

  private void addEntry(DrawingObjectFormatter drawing, FormatSection section, int order, int sectionIndex)
  {
    entries.addItem(drawing, section, order, sectionIndex);
  }

  /**
   * Moves a drawing from the open entries to the finished list; for objects with a free edge it
   * also nulls their slot in drawingObjects, so no later section handles them again.
   */
  private void removeFormatted(DrawingObjectFormatter drawing)
  {
    entries.removeObject(drawing);
    formattedObjects.add(drawing);
    if (bothEdgesUnconstrained(drawing.getMovable()))
    {
      int loc = drawingObjects.indexOf(drawing.getMovable());
      Assertions.check(loc >= 0);
      if (loc >= 0)
      {
        drawingObjects.set(loc, null);
      }
    }
  }

  /**
   * Creates the formatter for a line or a box with zero size and records its top-left point; its
   * size is set later, when its end is found.
   */
  private DrawingObjectFormatter createDrawingObject(MovableObject o, TwipPoint state) throws FormatException
  {
    DrawingObjectFormatter drawing = null;
    if (o instanceof LineObject)
    {
      TwipSize size = TwipSize.ZERO_SIZE;
      drawing = new FormattedLineObject( (LineObject) o, size);
    }
    else if (o instanceof BoxObject)
    {
      TwipSize size = TwipSize.ZERO_SIZE;
      drawing = new FormattedBoxObject( (BoxObject) o, size);
    }
    else
    {
      Assertions.checkWithMessage(false, "Unknown drawing object type");
    }
    positions.put(drawing, state);
    return drawing;
  }

  /**
   * Reads the column index from sectionStates and caches the section with its state; the assertion
   * requires that SectionBuilder recorded the section.
   */
  private int getColumnIndex(FormatSection section)
  {
    if (section == currentSection)
    {
      return currentState.getColumnIndex();
    }
    FormatState state = (FormatState) sectionStates.get(section);
    Assertions.check(state != null);
    currentState = state;
    currentSection = section;
    return state.getColumnIndex();
  }

  /**
   * Shares the cache with getColumnIndex; yOffset is the section's accumulated vertical offset
   * within the container.
   */
  private int getYOffset(FormatSection section)
  {
    if (section == currentSection)
    {
      return currentState.yOffset;
    }
    FormatState state = (FormatState) sectionStates.get(section);
    Assertions.check(state != null);
    currentState = state;
    currentSection = section;
    return state.yOffset;
  }

  /**
   * Object y values are converted to container y by subtracting this value, as placeObject and
   * adjustPositions do.
   */
  private int getCutPosition(FormatSection section)
  {
    return section.getVCutPosition();
  }

  /**
   * Both lookups need the drawing to be in the positions map, which createDrawingObject fills when
   * it builds the drawing.
   */
  private int getXPosition(DrawingObjectFormatter formatted)
  {
    TwipPoint state = (TwipPoint) positions.get(formatted);
    return state.x;
  }

  private int getYPosition(DrawingObjectFormatter formatted)
  {
    TwipPoint state = (TwipPoint) positions.get(formatted);
    return state.y;
  }

  /**
   * Reads the container's horizontal cut and width once; the formatting run uses these fixed
   * values.
   */
  public LineAndBoxFormatter(FormatContext formatContext, CompositeFormatter formattedSection, GridProvider dataEngine)
  {
    reportGrid = formatContext.getFields();
    this.dataEngine = dataEngine;
    container = formattedSection;
    baseOffset = formattedSection.getHCutPosition();
    width = formattedSection.getWidth();
  }

  /**
   * Prints to standard output; sections is null until format() builds it, so this only works after
   * a run that found drawing objects.
   */
  public void dumpSections()
  {
    System.out.println("Number of sections = " + sections.size());
    int nSections = sections.size();
    for (int i = 0; i < nSections; ++i)
    {
      FormatSection section = (FormatSection) sections.get(i);
      FormatState state = (FormatState) sectionStates.get(section);
      Assertions.check(state != null);
      System.out.println("Section " + i + ", " + state.toString() + ", H-Cut position = " + section.getHCutPosition() + ", V-Cut position = " + section.getVCutPosition() + ", Width = " + section.getWidth());
    }
  }

  public void format() throws FormatException
  {
    // Adds the extra objects to the list returned by getObjects, then removes the suppressed ones
    // from that same list in place.
    drawingObjects = reportGrid.getObjects();
    drawingObjects.addAll(reportGrid.getExtraObjects());
    int i = 0;
    // The index only advances when nothing is removed, because remove shifts the next object into
    // slot i.
    while (i < drawingObjects.size())
    {
      MovableObject o = (MovableObject) drawingObjects.get(i);
      if (o.getLayoutOptions().isSuppressed())
      {
        drawingObjects.remove(i);
      }
      else
      {
        ++i;
      }
    }
    // With nothing to draw, no sections are built and the container is left unchanged.
    if (drawingObjects.size() <= 0)
    {
      return;
    }
    SectionBuilder builder = new SectionBuilder(container);
    builder.build();
    sections = builder.getSections();
    sectionStates = builder.getStateMap();
    try
    {
      formatSections();
    }
    catch (DataEngineException ex)
    {
      throw new FormatException(ex);
    }
    // Tiling runs before sorting so that copies are sorted with the originals, and sorting runs
    // before storePositions so that it sets the child order.
    tileRepeatedObjects();
    sortFormatted();
    storePositions();
  }

  private void sortFormatted()
  {
    Collections.sort(formattedObjects, new DrawingObjectComparator(reportGrid, positions));
  }

  /**
   * Inserts each finished drawing at index 0, 1, 2 and so on of the container in sorted order,
   * then sets its position from the map.
   */
  private void storePositions()
  {
    int objIdx = 0;
    TwipPoint pos;
    for (DrawingObjectFormatter drawing : (List<DrawingObjectFormatter>) formattedObjects)
    {
      pos = (TwipPoint) positions.get(drawing);
      container.insertChild(drawing, objIdx);
      container.setPosition(drawing, pos);
      ++objIdx;
    }
  }

  /**
   * Repeats movable drawings along x at intervals of the page height less the top and bottom
   * margins, keeping each copy's y. Drawings lying wholly outside 0..width are removed from both
   * collections. The loop bound is taken before copies are appended, so copies are never tiled
   * again.
   */
  private void tileRepeatedObjects()
  {
    int pageHeight = reportGrid.getPageSize().getHeight();
    Margins margins = reportGrid.getMargins();
    int adjustment = margins.getTop() + margins.getBottom();
    int verticalStep = pageHeight - adjustment;
    // With a non-positive step the copy loop would never advance, so tiling is skipped.
    if (verticalStep <= 0)
    {
      return;
    }
    int x = 0;
    int nObjects = formattedObjects.size();
    while (x < nObjects)
    {
      DrawingObjectFormatter drawing = (DrawingObjectFormatter) formattedObjects.get(x);
      int width = drawing.getWidth();
      MovableObject o = (MovableObject) drawing.getValue();
      TwipPoint pos = (TwipPoint) positions.get(drawing);
      int startX = pos.x;
      int endX = startX + width;
      if (startX > this.width || endX < 0)
      {
        positions.remove(drawing);
        formattedObjects.remove(x);
        // The decrement is balanced by the increment below, so the next pass reads the element
        // that slid into this slot.
        --x;
        --nObjects;
      }
      if (!o.getLayoutOptions().isMovable())
      {
        ++x;
      }
      else
      {
        startX += verticalStep;
        endX += verticalStep;
        // move a negative end forward by whole steps until it is no longer negative
        if (endX < 0)
        {
          // For endX = -250 and a step of 100 this adds 300, giving 50; startX then becomes 50
          // minus the width.
          endX += ( -endX + verticalStep - 1) / verticalStep * verticalStep;
        }
        Assertions.check(endX >= 0);
        startX = endX - width;
        // Each pass adds a clone at startX, then steps right until a copy would start at or past
        // the container width.
        while (startX < this.width)
        {
          try
          {
            Object copy = drawing.clone();
            TwipPoint state = new TwipPoint(startX, pos.y);
            formattedObjects.add(copy);
            // Each copy gets its own entry, since the map is looked up by the copy itself.
            positions.put(copy, state);
          }
          catch (CloneNotSupportedException ex)
          {
            Assertions.check(false);
          }
          startX += verticalStep;
          endX += verticalStep;
        }
        ++x;
      }
    }
  }

  /**
   * Visits sections in list order. When the column changes, constrained entries close at the
   * previous section's bottom. Pending entries ending here are then finished, objects passing
   * through or starting here are opened, and objects ending here get their height. After the last
   * section every remaining entry closes at that section's bottom, and the method returns true.
   */
  private boolean formatSections() throws DataEngineException, FormatException
  {
    FormatSection first_constrained = null;
    FormatSection previous = null;
    int nSections = sections.size();
    for (int i = 0; i < nSections; ++i)
    {
      FormatSection section = (FormatSection) sections.get(i);
      Assertions.check(section != null);
      Formatting sectionAE = section.getFormatting();
      Assertions.check(sectionAE != null);
      if (first_constrained == null && isConstrained(sectionAE) && !section.isSuppressed())
      {
        first_constrained = section;
      }
      // For example, a previous section at yOffset 1000 with height 400 closes entries at 1400.
      if (previous != null && getColumnIndex(previous) != getColumnIndex(section))
      {
        int previousBottom = getYOffset(previous) + previous.getHeight();
        closeEntries(previousBottom, true);
      }
      processEntries(section, previous);
      placeAllObjects(section);
      placeObjectsFor(section);
      // The following section is passed so adjustPositions can test whether a finished box is
      // covered by it.
      FormatSection next = i + 1 < nSections ? (FormatSection) sections.get(i + 1) : null;
      adjustPositions(section, next);
      previous = section;
    }
    if (previous != null)
    {
      closeEntries(getYOffset(previous) + previous.getHeight(), false);
    }
    return true;
  }

  /**
   * Decides whether an open entry finishes at the top of nextSection. The section key uses its
   * row, formatting, column width at the object's near edge, gap and cut; the entry key uses its
   * recorded row, the object's end formatting, its order, precedence and end y. The entry finishes
   * when the section key is not below it, and rows are not compared for entries following a
   * suppressed section.
   */
  private boolean shouldPlace(PlacedEntry entry, FormatSection nextSection)
  {
    MovableObject o = (MovableObject) entry.object.getValue();
    Formatting end = o.getEndFormatting();
    Formatting sectionAE = nextSection.getFormatting();
    // In a suppressed section, an entry may finish only if the object's end is free at its start
    // or end, or if the entry follows that section.
    if (nextSection.isSuppressed())
    {
      if (!end.isFreeStart() && !end.isFreeEnd())
      {
        if (!entry.isFollowingSection())
        {
          return false;
        }
      }
    }
    // Outside the first column a constrained section never finishes objects with a free edge, and
    // no constrained section finishes start-free, end-constrained objects.
    if (getColumnIndex(nextSection) != 0)
    {
      if (isConstrained(sectionAE) && bothEdgesUnconstrained(o))
      {
        return false;
      }
    }
    if (isConstrained(sectionAE) && isStartFreeEndConstrained(o))
    {
      return false;
    }
    PlacementKey section_key = new PlacementKey(nextSection.getGridPosition().getRowIndex(), sectionAE, sectionOrder(nextSection, o), gapInSection(nextSection, o), getCutPosition(nextSection));
    PlacementKey this_key = new PlacementKey(entry.sectionIndex, end, entry.offset, precedenceOf(o), o.getEndState().y);
    int p = section_key.compareTo(reportGrid, this_key, entry.isFollowingSection());
    return p >= 0;
  }

  /**
   * Returns the section's top; the object and the next section play no part.
   */
  private int sectionOffset(MovableObject o, FormatSection section, FormatSection nextSection)
  {
    return getYOffset(section);
  }

  /**
   * Sets the height to the section top minus the drawing's y, so a drawing at 1000 ending at a
   * section at 1600 gets height 600, then marks it not placed.
   */
  private void placeEntry(PlacedEntry entry, FormatSection section, FormatSection nextSection)
  {
    DrawingObjectFormatter formatted = entry.object;
    MovableObject o = (MovableObject) formatted.getValue();
    int offset = sectionOffset(o, section, nextSection);
    offset -= getYPosition(formatted);
    formatted.setSize(new TwipSize(o.getX(), offset));
    removeFormatted(formatted);
    formatted.setPlaced(false);
  }

  private void processEntries(FormatSection nextSection, FormatSection previousSection)
  {
    int i = 0;
    // Placing removes the entry and shifts the next one into slot i, so the index only moves on
    // when an entry stays.
    while (i < entries.size())
    {
      PlacedEntry entry = entries.get(i);
      if (shouldPlace(entry, nextSection))
      {
        placeEntry(entry, nextSection, previousSection);
      }
      else
      {
        ++i;
      }
    }
  }

  /**
   * Finds the horizontal shift of an object for its column and grouped areas, and objects with a
   * free edge get 0. It sums, over the areas up to the bound, the section column width times the
   * group number of each grouped area with positive width. It then adds columnIdx times the page
   * layout's top plus bottom. For example, area 0 grouped with number 3 and width 100, in column 1
   * with top and bottom 50 each, gives 300 + 100 = 400.
   */
  private static int computeOffset(FieldCollection reportGrid, FormatSection section, int columnIdx, MovableObject o)
  {
    if (bothEdgesUnconstrained(o))
    {
      return 0;
    }
    Formatting start = o.getFormatting();
    Formatting end = o.getEndFormatting();
    int column;
    // Both edges start-anchored counts every area, otherwise areas up to minEnd.
    if (start.isStartAnchored() && end.isStartAnchored())
    {
      column = reportGrid.getAreaCount();
    }
    else
    {
      column = minEnd(o);
    }
    int offset = 0;
    ColumnWidths cols = section.getColumnWidths();
    for (int i = 1; i <= column; ++i)
    {
      // Area i-1 is paired with column width i, so width index 1 belongs to the first area.
      AreaPair area = reportGrid.getArea(i - 1);
      if (area != null)
      {
        if (!area.hasGroupCondition())
        {
          continue;
        }
        int w = cols.getWidth(i);
        if (w <= 0)
        {
          continue;
        }
        offset += w * ( (AreaPair.GroupAreaPair) area).getGroupNumber();
      }
    }
    PageLayout pageLayout = reportGrid.getPageLayout();
    return offset + columnIdx * (pageLayout.getTop() + pageLayout.getBottom());
  }

  /**
   * Opens a hidden entry for an object continuing through a section, unless one with the same
   * order exists. x is start x plus computeOffset, pulled back by the near area's group number for
   * each order step below sectionOrder, minus baseOffset; y is the section top. For example, start
   * 500, offset 400, sectionOrder 3, order 1, group number 100 and baseOffset 200 give 500.
   */
  private boolean tryPlaceLine(FormatSection section, MovableObject o, int order, int sectionIndex) throws FormatException
  {
    if (containsEntry(o, order))
    {
      return false;
    }
    TwipPoint start = o.getStartState();
    o.getEndState();
    int sectionOrder = sectionOrder(section, o);
    int columnIndex = getColumnIndex(section);
    int columnOffset = computeOffset(reportGrid, section, columnIndex, o);
    int offset = start.x + columnOffset;
    if (order != sectionOrder)
    {
      int minEnd = minEnd(o);
      AreaPair area = reportGrid.getAreaAt(minEnd);
      Assertions.check(area.hasGroupCondition());
      offset -= ( (AreaPair.GroupAreaPair) area).getGroupNumber() * (sectionOrder - order);
    }
    offset -= baseOffset;
    DrawingObjectFormatter drawing = createDrawingObject(o, new TwipPoint(offset, getYOffset(section)));
    if (drawing == null)
    {
      return false;
    }
    drawing.setVisible(false);
    addEntry(drawing, section, order, sectionIndex);
    return true;
  }

  /**
   * Opens entries for objects that must still be drawn across this section. Start-free,
   * end-constrained objects get one entry of order -1 in a constrained section. Otherwise each
   * order from sectionOrder down to 0 is tried: computeBounds replaces the row in the start and
   * end keys with the object's first and last rows. An entry opens only when the section key falls
   * strictly after the start key and strictly before the end key.
   */
  private void placeObjectInSection(FormatSection section, MovableObject o) throws DataEngineException, FormatException
  {
    Formatting start = o.getFormatting();
    if (section.isSuppressed())
    {
      if (!start.isFreeStart() && !start.isFreeEnd())
      {
        return;
      }
    }
    Formatting end = o.getEndFormatting();
    Formatting sectionAE = section.getFormatting();
    boolean isConstrainedSection = isConstrained(sectionAE);
    if (getColumnIndex(section) != 0)
    {
      if (isConstrainedSection && (isUnconstrained(start) || isUnconstrained(end)))
      {
        return;
      }
    }
    if (isConstrainedSection && isStartConstrainedEndFree(o))
    {
      return;
    }
    if (isConstrainedSection && isStartFreeEndConstrained(o))
    {
      tryPlaceLine(section, o, -1, section.getGridPosition().getRowIndex());
      return;
    }
    int sectionOrder = sectionOrder(section, o);
    int sectionGap = gapInSection(section, o);
    int order = sectionOrder;
    int sectionIndex = section.getGridPosition().getRowIndex();
    int gapPrecedence = precedenceOf(o);
    // A continue in this do-while jumps to the condition, so skipped orders still decrement; with
    // sectionOrder -1 the body runs once.
    do
    {
      PlacementKey section_key = new PlacementKey(sectionIndex, sectionAE, sectionOrder, sectionGap, getCutPosition(section));
      PlacementKey start_key = new PlacementKey(sectionIndex, start, order, gapPrecedence, o.getStartState().y);
      PlacementKey end_key = new PlacementKey(sectionIndex, end, order, gapPrecedence, o.getEndState().y);
      MutableInteger mstartx = new MutableInteger(start_key.sortX);
      MutableInteger mendx = new MutableInteger(end_key.sortX);
      computeBounds(this.dataEngine, section, o, order, mstartx, mendx);
      start_key.sortX = mstartx.getValue();
      end_key.sortX = mendx.getValue();
      int p = section_key.compareTo(this.reportGrid, start_key, false);
      if (p <= 0)
      {
        continue;
      }
      p = section_key.compareTo(this.reportGrid, end_key, false);
      if (p >= 0)
      {
        continue;
      }
      // The last row of the range becomes the entry's sectionIndex, which is later matched against
      // the section where it ends.
      tryPlaceLine(section, o, order, end_key.sortX);
    }
    while ( --order >= 0);
  }

  /**
   * Spanning lines are skipped here; placeObject opens and finishes them at once.
   */
  private void placeAllObjects(FormatSection section) throws DataEngineException, FormatException
  {
    int nObjects = drawingObjects.size();
    for (int i = 0; i < nObjects; ++i)
    {
      MovableObject o = (MovableObject) drawingObjects.get(i);
      if (o == null)
      {
        continue;
      }
      if (o instanceof LineObject && ( (LineObject) o).isSpanning())
      {
        continue;
      }
      placeObjectInSection(section, o);
    }
  }

  /**
   * Opens an entry for an object starting in this section, at the object's position inside it. In
   * a section that is not suppressed, the object's row range is computed and only its first row
   * may open it. Returns false when the object is skipped.
   */
  private boolean placeObject(FormatSection section, MovableObject o) throws DataEngineException, FormatException
  {
    int order = sectionOrder(section, o);
    int intendedRow = section.getGridPosition().getRowIndex();
    int firstRow = intendedRow;
    int lastRow = intendedRow;
    if (!section.isSuppressed())
    {
      MutableInteger mfirstRow = new MutableInteger(firstRow);
      MutableInteger mlastRow = new MutableInteger(lastRow);
      computeBounds(this.dataEngine, section, o, order, mfirstRow, mlastRow);
      firstRow = mfirstRow.getValue();
      lastRow = mlastRow.getValue();
    }
    if (intendedRow != firstRow)
    {
      return false;
    }
    if (!bothEdgesUnconstrained(o) && gapInSection(section, o) > 0)
    {
      return false;
    }
    if (containsEntry(o, order))
    {
      return false;
    }
    boolean isLineObject = o instanceof LineObject;
    boolean spanning = isLineObject && ( (LineObject) o).isSpanning();
    // In a section cut at top or bottom, objects outside its visible slice are skipped: those
    // starting at or below cut plus height, and unanchored ones whose start and end share a
    // formatting and which end above the cut.
    if (isOpenAtBottom(section) || isOpenAtTop(section))
    {
      if (o.getVerticalOffset() >= section.getHeight() + getCutPosition(section))
      {
        return false;
      }
      if (o.getEndFormatting() == o.getFormatting() && o.getEndState().y < getCutPosition(section) && !o.isAnchored())
      {
        return false;
      }
      // Spanning lines: anchored ones are skipped in a section open at the bottom, unanchored ones
      // when they start above the cut.
      if (spanning)
      {
        if (o.isAnchored())
        {
          if (isOpenAtBottom(section))
          {
            return false;
          }
        }
        else if (o.getVerticalOffset() < getCutPosition(section))
        {
          return false;
        }
      }
    }
    // Container y of the start is the section top plus the part of the object's vertical offset
    // below the cut, and anchored spanning lines sit at the section bottom; for example, top 500,
    // cut 2000 and offset 2300 give 800.
    int y = getYOffset(section);
    if (spanning && o.isAnchored())
    {
      y += section.getHeight();
    }
    else if (o.getVerticalOffset() > getCutPosition(section))
    {
      y += o.getVerticalOffset() - getCutPosition(section);
    }
    int columnIndex = getColumnIndex(section);
    int columnOffset = computeOffset(this.reportGrid, section, columnIndex, o);
    int offset = o.getStartState().x + columnOffset - this.baseOffset;
    DrawingObjectFormatter drawing = createDrawingObject(o, new TwipPoint(offset, y));
    if (drawing == null)
    {
      return false;
    }
    // The last row is stored so adjustPositions can match the entry when the range spans several
    // rows.
    addEntry(drawing, section, order, lastRow);
    // A start above the cut in a section open at the top is hidden.
    if (isOpenAtTop(section) && getCutPosition(section) > o.getVerticalOffset())
    {
      drawing.setVisible(false);
    }
    // A spanning line gets zero height and finishes at once, so it never waits among the entries.
    if (spanning)
    {
      drawing.setSize(new TwipSize(o.getX(), 0));
      removeFormatted(drawing);
    }
    return true;
  }

  /**
   * Opens entries for every remaining object whose start formatting is the same instance as the
   * section's.
   */
  void placeObjectsFor(FormatSection section) throws DataEngineException, FormatException
  {
    Formatting sectionAE = section.getFormatting();
    int nObjects = drawingObjects.size();
    for (int i = 0; i < nObjects; ++i)
    {
      MovableObject o = (MovableObject) drawingObjects.get(i);
      if (o == null)
      {
        continue;
      }
      Formatting end = o.getFormatting();
      if (end == sectionAE)
      {
        placeObject(section, o);
      }
    }
  }

  /**
   * True when the next section holds an object matching the box. This needs a next section, a
   * visible line style, a box that is anchored or ends at or below the section's minimum, and a
   * border with no positive size. A matching object starts in the next section's formatting at
   * vertical offset 0, is no taller than the box, reaches at least the box's end x and has a depth
   * at least the box's.
   */
  private boolean isCoveredByBox(FormatSection section, FormatSection nextSection, BoxObject box)
  {
    Assertions.check(nextSection != section);
    if (nextSection == null)
    {
      return false;
    }
    if (box.getLineStyle() == LineStyle.NONE)
    {
      return false;
    }
    Formatting sectionAE = section.getFormatting();
    if (!box.isAnchored() && box.getEndState().y < sectionAE.getMinimum())
    {
      return false;
    }
    TwipSize size = box.getBorder().getSize();
    if (size.cx <= 0 && size.cy <= 0)
    {
      Formatting nextAE = nextSection.getFormatting();
      int nObjects = drawingObjects.size();
      for (int i = 0; i < nObjects; ++i)
      {
        MovableObject o = (MovableObject) drawingObjects.get(i);
        if (o == null)
        {
          continue;
        }
        Formatting hisAE = o.getFormatting();
        if (hisAE != nextAE || o.getVerticalOffset() != 0 || o.getHeight() > box.getHeight() || o.getEndState().x < box.getEndState().x || !(box.getDepth() <= o.getDepth()))
        {
          continue;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Scans sections from last to first and returns true if it reaches this section before any other
   * with the same formatting instance. It is therefore true only for the last section in list
   * order using that formatting. The assertions mark an empty list or an absent section, both of
   * which return true.
   */
  private boolean isFirstInSection(FormatSection section)
  {
    int size = sections.size();
    if (size <= 0)
    {
      Assertions.check(false);
      return true;
    }
    Formatting sectionAE = section.getFormatting();
    for (int i = size - 1; i >= 0; --i)
    {
      FormatSection test = (FormatSection) sections.get(i);
      if (test == section)
      {
        return true;
      }
      Formatting testAE = test.getFormatting();
      if (testAE == sectionAE)
      {
        return false;
      }
    }
    Assertions.check(false);
    return true;
  }

  /**
   * Fixes the height of objects whose end formatting is this section's; start-free,
   * end-constrained objects are handled only in the last section sharing that formatting. The
   * newest entry with the same order is taken, but for constrained objects entries from another
   * row are skipped unless they follow a suppressed section, as are objects with a positive gap.
   * The end y must fall within cut..cut+height.
   */
  private void adjustPositions(FormatSection section, FormatSection nextSection)
  {
    Formatting sectionAE = section.getFormatting();
    int nObjects = this.drawingObjects.size();
    for (int i = 0; i < nObjects; ++i)
    {
      MovableObject o = (MovableObject) this.drawingObjects.get(i);
      if (o == null)
      {
        continue;
      }
      Formatting end = o.getEndFormatting();
      if (end != sectionAE)
      {
        continue;
      }
      if (isStartFreeEndConstrained(o))
      {
        if (!isFirstInSection(section))
        {
          continue;
        }
      }
      int orderIfSub = sectionOrder(section, o);
      for (int j = entries.size() - 1; j >= 0; --j)
      {
        PlacedEntry p = entries.get(j);
        DrawingObjectFormatter drawing = p.object;
        int orderIfUnchanged = p.offset;
        if (drawing.getValue() != o)
        {
          continue;
        }
        if (orderIfSub != orderIfUnchanged)
        {
          continue;
        }
        if (!bothEdgesUnconstrained(o))
        {
          if (!p.isFollowingSection() && section.getGridPosition().getRowIndex() != p.sectionIndex)
          {
            continue;
          }
          if (gapInSection(section, o) > 0)
          {
            continue;
          }
        }
        TwipPoint endState = o.getEndState();
        if (endState.y < getCutPosition(section))
        {
          continue;
        }
        if (endState.y > getCutPosition(section) + section.getHeight())
        {
          continue;
        }
        // For example, section top 1000, cut 200, end y 500 and drawing y 900 give 1000 + 300 -
        // 900 = 400; anchored objects end at the section bottom instead.
        int offset = getYOffset(section) + (endState.y - getCutPosition(section));
        if (o.isAnchored())
        {
          offset = getYOffset(section) + section.getHeight();
        }
        offset -= getYPosition(drawing);
        drawing.setSize(new TwipSize(o.getX(), offset));
        removeFormatted(drawing);
        // A box covered by the next section is marked not placed.
        if (o.isBox())
        {
          if (isCoveredByBox(section, nextSection, (BoxObject) o))
          {
            drawing.setPlaced(false);
          }
        }
        // Only one entry per object is finished in each section.
        break;
      }
    }
  }

  /**
   * Finishes open entries at a fixed container y, each height being offset minus the drawing's y;
   * with onlyConstrained, entries of objects with a free edge stay open.
   */
  private void closeEntries(int offset, boolean onlyConstrained)
  {
    int i = 0;
    // Removal shifts entries down, so i only advances for entries that stay.
    while (i < entries.size())
    {
      PlacedEntry p = entries.get(i);
      DrawingObjectFormatter drawing = p.object;
      MovableObject o = (MovableObject) drawing.getValue();
      if (onlyConstrained)
      {
        if (bothEdgesUnconstrained(o))
        {
          ++i;
          continue;
        }
      }
      int height = offset - getYPosition(drawing);
      drawing.setSize(new TwipSize(o.getX(), height));
      removeFormatted(drawing);
      drawing.setPlaced(false);
    }
  }

  /**
   * Open entries in insertion order; lookups are linear and compare by identity, either by drawing
   * or by object plus order.
   */
  protected static class EntryList
  {
    private ArrayList items = new ArrayList();

    private int indexOfMatch(MovableObject o, int order)
    {
      int nItems = items.size();
      for (int i = 0; i < nItems; ++i)
      {
        PlacedEntry p = (PlacedEntry) items.get(i);
        if (p.matches(o, order))
        {
          return i;
        }
      }
      return -1;
    }

    private int indexOfObject(DrawingObjectFormatter drawing)
    {
      int nItems = items.size();
      for (int i = 0; i < nItems; ++i)
      {
        PlacedEntry p = (PlacedEntry) items.get(i);
        if (p.object == drawing)
        {
          return i;
        }
      }
      return -1;
    }

    public boolean containsMatch(MovableObject o, int order)
    {
      return indexOfMatch(o, order) >= 0;
    }

    /**
     * The assertion requires that the object has no entry with this order yet; the result is that
     * of ArrayList.add, which is true.
     */
    public boolean addItem(DrawingObjectFormatter drawing, FormatSection section, int order, int sectionIndex)
    {
      Assertions.check( !containsMatch( (MovableObject) drawing.getValue(), order));
      PlacedEntry entry = new PlacedEntry(drawing, section, order, sectionIndex);
      return items.add(entry);
    }

    /**
     * Removes the entry owning this drawing; with none, the assertion trips and false is returned.
     */
    public boolean removeObject(DrawingObjectFormatter drawing)
    {
      int loc = indexOfObject(drawing);
      Assertions.check(loc >= 0);
      if (loc >= 0)
      {
        items.remove(loc);
        return true;
      }
      return false;
    }

    int size()
    {
      return items.size();
    }

    PlacedEntry get(int index)
    {
      return (PlacedEntry) items.get(index);
    }
  }

  /**
   * Walks the formatter tree depth-first from the root, collecting each FormatSection in visit
   * order with a FormatState holding its accumulated offsets and its column and row indexes.
   */
  protected static class SectionBuilder
  {
    private final ArrayList sections = new ArrayList();
    private final Map stateMap = new HashMap();
    private final CompositeFormatter root;

    public SectionBuilder(CompositeFormatter topFormatter)
    {
      root = topFormatter;
    }

    public void build()
    {
      FormatState state = new FormatState();
      walk(root, state);
    }

    public List getSections()
    {
      return sections;
    }

    public Map getStateMap()
    {
      return stateMap;
    }

    /**
     * Row-object children of a placeholder get consecutive row indexes from 0 and keep their y as
     * the row offset; other children only add their position to the offsets. Each child is
     * expected to be a CompositeFormatter.
     */
    private void walkContainer(FormatContainerPlaceholder container, FormatState state)
    {
      int rowIndex = 0;
      Object vgroup = null;
      TwipPoint pos;
      FormatState child_state;
      int nChildren = container.getChildCount();
      for (int i = 0; i < nChildren; ++i)
      {
        FormattedObject child = container.getChild(i);
        pos = container.getPosition(child);
        child_state = null;
        if (child instanceof FormattedRowObject)
        {
          child_state = state.withRow(pos, rowIndex, pos.y);
          ++rowIndex;
        }
        else
        {
          child_state = state.offsetBy(pos);
        }
        Assertions.check(child instanceof CompositeFormatter);
        if (child instanceof CompositeFormatter)
        {
          walk( (CompositeFormatter) child, child_state);
        }
      }
    }

    /**
     * Mirrors walkContainer one level down: placeholder children of a row object get consecutive
     * column indexes and keep their x as the column offset.
     */
    private void walkGroup(FormattedRowObject container, FormatState state)
    {
      int columnIndex = 0;
      Object hgroup = null;
      TwipPoint pos;
      FormatState child_state;
      int nChildren = container.getChildCount();
      for (int i = 0; i < nChildren; ++i)
      {
        FormattedObject child = container.getChild(i);
        pos = container.getPosition(child);
        child_state = null;
        if (child instanceof FormatContainerPlaceholder)
        {
          child_state = state.withColumn(pos, columnIndex, pos.x);
          ++columnIndex;
        }
        else
        {
          child_state = state.offsetBy(pos);
        }
        Assertions.check(child instanceof CompositeFormatter);
        if (child instanceof CompositeFormatter)
        {
          walk( (CompositeFormatter) child, child_state);
        }
      }
    }

    /**
     * A section ends the descent, so its contents are not walked.
     */
    private void walk(CompositeFormatter formatter, FormatState state)
    {
      if (formatter instanceof FormatSection)
      {
        sections.add(formatter);
        FormatState sectionState = state.withSection( (FormatSection) formatter);
        stateMap.put(formatter, sectionState);
      }
      else if (formatter instanceof FormatContainerPlaceholder)
      {
        walkContainer( (FormatContainerPlaceholder) formatter, state);
      }
      else if (formatter instanceof FormattedRowObject)
      {
        walkGroup( (FormattedRowObject) formatter, state);
      }
      else
      {
        Assertions.checkWithMessage(false, "Unknown formatted container type to format drawing object");
      }
    }
  }

  /**
   * Immutable position state passed down the walk; every with- method except withSection returns a
   * new instance with the child's position added to both offsets. An index of -1 means not yet
   * assigned.
   */
  private static class FormatState
  {
    public final FormatSection section;
    public final int xOffset;
    public final int yOffset;
    private final int columnIndex;
    public final int columnOffsetX;
    private final int rowIndex;
    public final int rowOffsetY;

    public FormatState()
    {
      section = null;
      xOffset = 0;
      yOffset = 0;
      columnIndex = -1;
      columnOffsetX = 0;
      rowIndex = -1;
      rowOffsetY = 0;
    }

    private FormatState(FormatSection section, int xOffset, int yOffset, int columnIndex, int columnOffsetX, int rowIndex, int rowOffsetY)
    {
      this.section = section;
      this.xOffset = xOffset;
      this.yOffset = yOffset;
      this.columnIndex = columnIndex;
      this.columnOffsetX = columnOffsetX;
      this.rowIndex = rowIndex;
      this.rowOffsetY = rowOffsetY;
    }

    FormatState withSection(FormatSection newSection)
    {
      return new FormatState(newSection, xOffset, yOffset, columnIndex, columnOffsetX, rowIndex, rowOffsetY);
    }

    /**
     * A zero offset changes nothing, so the same instance is returned.
     */
    FormatState offsetBy(TwipPoint pos)
    {
      if (pos.x == 0 && pos.y == 0)
      {
        return this;
      }
      return new FormatState(section, xOffset + pos.x, yOffset + pos.y, columnIndex, columnOffsetX, rowIndex, rowOffsetY);
    }

    /**
     * The assertion allows one column assignment per path, so a placeholder nested under another
     * column would trip it.
     */
    FormatState withColumn(TwipPoint pos, int newColumnIndex, int newOffsetX)
    {
      Assertions.check(columnIndex < 0);
      return new FormatState(section, xOffset + pos.x, yOffset + pos.y, newColumnIndex, newOffsetX, rowIndex, rowOffsetY);
    }

    FormatState withRow(TwipPoint pos, int newRowIndex, int newOffsetY)
    {
      Assertions.check(rowIndex < 0);
      return new FormatState(section, xOffset + pos.x, yOffset + pos.y, columnIndex, columnOffsetX, newRowIndex, newOffsetY);
    }

    /**
     * An unassigned -1 reads as column 0, so sections outside any row object count as the first
     * column.
     */
    public int getColumnIndex()
    {
      if (columnIndex >= 0)
      {
        return columnIndex;
      }
      return 0;
    }

    public int getRowIndex()
    {
      if (rowIndex >= 0)
      {
        return rowIndex;
      }
      return 0;
    }

    /**
     * Only states built by withSection have a section; the root state has none.
     */
    public String toString()
    {
      return section.toString() + ", columnIndex = " + columnIndex + ", rowIndex = " + rowIndex + ", columnOffsetX = " + columnOffsetX + ", rowOffsetY = " + rowOffsetY + ", xOffset = " + xOffset + ", yOffset = " + yOffset;
    }
  }

  /**
   * Ordering key for comparing where a section or an object edge falls. Callers fill it
   * positionally: row index, formatting, column width or order, gap or precedence, then cut
   * position or y.
   */
  static class PlacementKey
  {
    /**
     * Not final, because placeObjectInSection overwrites it with the bounds from computeBounds.
     */
    int sortX;
    final Formatting layoutSlot;
    final int columnKey;
    final int rowKey;
    final int order;

    PlacementKey(int sortX, Formatting layoutSlot, int columnKey, int rowKey, int order)
    {
      this.sortX = sortX;
      this.layoutSlot = layoutSlot;
      this.columnKey = columnKey;
      this.rowKey = rowKey;
      this.order = order;
    }

    /**
     * When both formattings are constrained it compares sortX ascending unless ignoreX is set,
     * then columnKey and rowKey in reverse, so a larger value sorts first; -1 on both sides skips
     * that step. It then falls back to the formatting rank from the field collection and finally
     * to order. For example, equal rows with columnKey 300 against 200 give -1.
     */
    int compareTo(FieldCollection fields, PlacementKey other, boolean ignoreX)
    {
      Formatting otherLayoutSlot = other.layoutSlot;
      if (isConstrained(this.layoutSlot) && isConstrained(otherLayoutSlot))
      {
        if (!ignoreX)
        {
          if (this.sortX > other.sortX)
          {
            return 1;
          }
          if (this.sortX < other.sortX)
          {
            return -1;
          }
        }
        if (this.columnKey >= 0 && other.columnKey >= 0)
        {
          if (this.columnKey > other.columnKey)
          {
            return -1;
          }
          if (this.columnKey < other.columnKey)
          {
            return 1;
          }
        }
        else
        {
          // A column key may be absent only on both sides at once.
          Assertions.check(this.columnKey < 0 && other.columnKey < 0);
        }
        if (this.rowKey >= 0 && other.rowKey >= 0)
        {
          if (this.rowKey > other.rowKey)
          {
            return -1;
          }
          if (this.rowKey < other.rowKey)
          {
            return 1;
          }
        }
        else
        {
          Assertions.check(this.rowKey < 0 && other.rowKey < 0);
        }
      }
      int t1 = fields.rankOf(this.layoutSlot);
      int t2 = fields.rankOf(otherLayoutSlot);
      if (t1 > t2)
      {
        return 1;
      }
      if (t1 < t2)
      {
        return -1;
      }
      if (this.order > other.order)
      {
        return 1;
      }
      if (this.order < other.order)
      {
        return -1;
      }
      return 0;
    }
  }

  /**
   * One open drawing: offset holds the order it was opened with, and sectionIndex the row it is
   * tied to.
   */
  protected static class PlacedEntry
  {
    final DrawingObjectFormatter object;
    final FormatSection section;
    final int offset;
    final int sectionIndex;

    PlacedEntry(DrawingObjectFormatter object, FormatSection section, int offset, int sectionIndex)
    {
      this.object = object;
      this.section = section;
      this.offset = offset;
      this.sectionIndex = sectionIndex;
    }

    boolean matches(MovableObject o, int order)
    {
      return order == this.offset && this.object.getValue() == o;
    }

    /**
     * True when the entry was opened in a suppressed section whose formatting is the object's
     * start formatting; such entries skip the row comparison in shouldPlace and the row match in
     * adjustPositions.
     */
    boolean isFollowingSection()
    {
      if (this.section.isSuppressed())
      {
        Formatting sectionAE = this.section.getFormatting();
        Formatting objectAE = this.object.getMovable().getFormatting();
        if (sectionAE == objectAE)
        {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Orders finished drawings for insertion: boxes before lines, then by the rank of the start
   * formatting, then by its sort key for the object, taller before shorter, and finally by x then
   * y from the positions map.
   */
  protected static class DrawingObjectComparator implements Comparator
  {
    private final FieldCollection reportGrid;
    private final Map positions;

    DrawingObjectComparator(FieldCollection reportGrid, Map positions)
    {
      this.reportGrid = reportGrid;
      this.positions = positions;
    }

    public int compare(Object o1, Object o2)
    {
      DrawingObjectFormatter f1 = (DrawingObjectFormatter) o1;
      DrawingObjectFormatter f2 = (DrawingObjectFormatter) o2;
      // Two lines, or two boxes, fall through to the later keys.
      if (f1 instanceof FormattedLineObject)
      {
        if (f2 instanceof FormattedBoxObject)
        {
          return 1;
        }
      }
      else if (f2 instanceof FormattedLineObject)
      {
        return -1;
      }
      MovableObject m1 = (MovableObject) f1.getValue();
      MovableObject m2 = (MovableObject) f2.getValue();
      Formatting ae1 = m1.getFormatting();
      Formatting ae2 = m2.getFormatting();
      int t1 = this.reportGrid.rankOf(ae1);
      int t2 = this.reportGrid.rankOf(ae2);
      if (t1 > t2)
      {
        return 1;
      }
      if (t1 < t2)
      {
        return -1;
      }
      int n1 = ae1.getSortKey(m1);
      int n2 = ae2.getSortKey(m2);
      if (n1 > n2)
      {
        return 1;
      }
      if (n1 < n2)
      {
        return -1;
      }
      // Heights are compared in reverse so taller drawings come first.
      t1 = f1.getSize().cy;
      t2 = f2.getSize().cy;
      if (t1 > t2)
      {
        return -1;
      }
      if (t1 < t2)
      {
        return 1;
      }
      TwipPoint pos1 = (TwipPoint) this.positions.get(f1);
      TwipPoint pos2 = (TwipPoint) this.positions.get(f2);
      if (pos1.x > pos2.x)
      {
        return 1;
      }
      if (pos1.x < pos2.x)
      {
        return -1;
      }
      if (pos1.y > pos2.y)
      {
        return 1;
      }
      if (pos1.y < pos2.y)
      {
        return -1;
      }
      return 0;
    }
  }
}
