package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.Section;
import com.priterio.sdk.enums.LineStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Formatter for line and box drawing objects that layouts all line & box objects on a report at the page level
 */
public class LineAndBoxFormatter2 {
   private final IReportDefinition reportDefinition;
   private final FormattedObjectContainer container;
   private final IFetchContextNode fetchNode;
   private final int containerOffsetX;
   private final int containerWidth;

   /**
    * Helper class that holds the X/Y position and the column/row placement of a section
    */
   private static class Placement {
      public final FormattedSection section;
      public final int xOffset;
      public final int yOffset;

      private final int columnIndex;
      public final int columnOffsetX;

      private final int rowIndex;
      public final int rowOffsetY;

      public Placement() {
         section = null;
         xOffset = 0;
         yOffset = 0;
         // -1 marks a placement outside any column or row, and the getters report 0 for it.
         columnIndex = -1;
         columnOffsetX = 0;
         rowIndex = -1;
         rowOffsetY = 0;
      }

      private Placement(FormattedSection section, int xOffset, int yOffset, int columnIndex, int columnOffset, int rowIndex, int rowOffset) {
         this.section = section;
         this.xOffset = xOffset;
         this.yOffset = yOffset;

         this.columnIndex = columnIndex;
         this.columnOffsetX = columnOffset;

         this.rowIndex = rowIndex;
         this.rowOffsetY = rowOffset;
      }

      /**
       * Set the section in a copy of this placement
       *
       * @param section section to set in the placement copy
       */
      private Placement withSection(FormattedSection section) {
         return new Placement(section, this.xOffset, this.yOffset, this.columnIndex, this.columnOffsetX, this.rowIndex, this.rowOffsetY);
      }

      /**
       * Offset this placement by the given point in a copy of this placement
       *
       * @param p delta offset in X/Y
       */
      Placement offsetBy(TwipPoint p) {
         // Placements are immutable, so a zero offset can return the same instance.
         if (p.x == 0 && p.y == 0) {
            return this;
         }
         return new Placement(this.section, this.xOffset + p.x, this.yOffset + p.y, this.columnIndex, this.columnOffsetX, this.rowIndex, this.rowOffsetY);
      }

      /**
       * Create a copy of this placement with the given column details added into it.
       * @param p delta offset in X/Y for the column
       * @param ci column child index
       * @param ox column x offset
       */
      Placement withColumn(TwipPoint p, int ci, int ox) {
         // A path may pass through only one column and one row. A second one of either trips the
         // assert.
         assert this.columnIndex < 0;
         return new Placement(this.section, this.xOffset + p.x, this.yOffset + p.y, ci, ox, this.rowIndex, this.rowOffsetY);
      }

      /**
       * Create a copy of this placement with the given row details added into it.
       * @param p delta offset in X/Y for the row
       * @param ri row child index
       * @param oy row y offset
       */
      Placement withRow(TwipPoint p, int ri, int oy) {
         assert this.rowIndex < 0;
         return new Placement(this.section, this.xOffset + p.x, this.yOffset + p.y, this.columnIndex, this.columnOffsetX, ri, oy);
      }

      /**
       * @return the child offset of the column this section is in
       */
      public int getColumnIndex() {
         if (this.columnIndex >= 0) {
            return this.columnIndex;
         }
         return 0;
      }

      /**
       * @return the child offset of the row this section is in
       */
      public int getRowIndex() {
         if (this.rowIndex >= 0) {
            return this.rowIndex;
         }
         return 0;
      }

      /**
       * @return a string representation of the placement
       */
      @Override
      public String toString() {
         return section.toString() + ", columnIndex = " + this.columnIndex + ", rowIndex = "
                  + this.rowIndex + ", columnOffsetX = " + this.columnOffsetX
                  + ", rowOffsetY = " + this.rowOffsetY + ", xOffset = " + this.xOffset
                  + ", yOffset = " + this.yOffset;
      }
   }

   /**
    * Helper class to build a list of sections and section placements from a container object
    */
   protected static class FormattedSectionListBuilder {
      private final ArrayList<FormattedSection> sections = new ArrayList<FormattedSection>();
      private final Map<FormattedSection, Placement> metricsBySection = new HashMap<FormattedSection, Placement>();
      private final FormattedObjectContainer container;

      /**
       * @param container object container to recursively list sections for
       */
      public FormattedSectionListBuilder(FormattedObjectContainer container) {
         this.container = container;
      }

      /**
       * Build a list of sections and section placements from the container edge
       */
      public void build() {
         Placement startPlacement = new Placement();
         buildContainer(container, startPlacement);
      }

      /**
       * Get the list of sections that were in the container
       * @return all sections in the list
       */
      public List getSections() {
         return sections;
      }

      /**
       * Get a map of each section to a placement in the container
       * @return map of sections placements
       */
      public Map getMetrics() {
         return metricsBySection;
      }

      /**
       * Handle up the inner content for a column
       */
      private void buildColumn(FormattedColumn column, Placement outterMetric) {
         int columnIndex = 0;
         int childCount = column.getChildCount();
         for (int index = 0; index < childCount; ++index) {
            IFormattedObject child = column.getChild(index);
            TwipPoint op = column.getChildOffset(child);
            Placement newMetric;
            if (child instanceof FormattedRow) {
               // Rows are numbered 0, 1, … counting row children only, and their y offset in the
               // column becomes rowOffsetY. Offsets accumulate, so x and y are relative to the
               // root container.
               newMetric = outterMetric.withRow(op, columnIndex, op.y);
               columnIndex++;
            } else {
               newMetric = outterMetric.offsetBy(op);
            }
            assert child instanceof FormattedObjectContainer;
            if (child instanceof FormattedObjectContainer) {
               buildContainer((FormattedObjectContainer)child, newMetric);
            }
         }
      }

      /**
       * Handle the content for this row
       */
      private void buildRow(FormattedRow row, Placement outterMetric) {
         int columnIndex = 0;
         int childCount = row.getChildCount();
         for (int index = 0; index < childCount; ++index) {
            IFormattedObject child = row.getChild(index);
            TwipPoint op = row.getChildOffset(child);
            Placement newMetric;
            if (child instanceof FormattedColumn) {
               // Columns are numbered counting column children only, and their x offset in the row
               // becomes columnOffsetX.
               newMetric = outterMetric.withColumn(op, columnIndex, op.x);
               columnIndex++;
            } else {
               newMetric = outterMetric.offsetBy(op);
            }
            assert child instanceof FormattedObjectContainer;
            if (child instanceof FormattedObjectContainer) {
               buildContainer((FormattedObjectContainer)child, newMetric);
            }
         }
      }

      /**
       * handle this container that was passed in
       * @param container object container to recursively list sections for
       */
      private void buildContainer(FormattedObjectContainer container, Placement metric) {
         // Sections are leaves, appended depth-first in child order, which is the order
         // layoutSections walks them.
         if (container instanceof FormattedSection) {
            sections.add((FormattedSection)container);
            Placement newMetric = metric.withSection((FormattedSection)container);
            metricsBySection.put((FormattedSection)container, newMetric);
         } else if (container instanceof FormattedColumn) {
            buildColumn((FormattedColumn)container, metric);
         } else if (container instanceof FormattedRow) {
            buildRow((FormattedRow)container, metric);
         } else {
            CrystalAssert.ASSERT(false, "Unknown formatted container type to format drawing object");
         }
      }
   }

   /**
    * Holds data about a formattedObject that is still in progress of being matched with the layout.
    */
   protected static class FormattedDrawingObjectInProgress {
      /** drawingObject that is in-progress of being matched/adjusted for the layout */
      final FormattedDrawingObject drawingObject;

      /** section that the drawing object started in */
      final FormattedSection section;

      /** index/level of this object in the section that the object started on */
      final int index;

      /** data engine layer for drawing object */
      final int layer;

      /**
       * @param drawingObject drawingObject that is in-progress of being matched/adjusted for the layout
       * @param section section that the object started in
       * @param index index/level of this object in the section that the object started on
       * @param layer data engine layer for drawing object
       */
      FormattedDrawingObjectInProgress(FormattedDrawingObject drawingObject, FormattedSection section, int index, int layer) {
         this.drawingObject = drawingObject;
         this.section = section;
         this.index = index;
         this.layer = layer;
      }

      /**
       * @param o DrawingObject to check for a match
       * @param idx index/level for the object to check for a match
       * @return true if this progress object matches the object and index passed in
       */
      boolean matches(DrawingObject o, int idx) {
         // Matches by identity of the report object and by level, so one object may be in progress
         // at several levels.
         return idx == this.index && (drawingObject.getReportObject() == o);
      }

      /**
       * @return true if the starting section is a special one whose section is the start section of the drawing object
       */
      boolean isOpenAtBoundary() {
         if (section.isSpecialOne() && section.getSection() == drawingObject.getDrawingObject().getSection()) {
            return true;
         }
         return false;
      }
   }

   /**
    * Holds a list of objects that are currently in progress for the layout.
    */
   protected static class ListOfFormattedDrawingObjectInProgress {
      private final ArrayList<FormattedDrawingObjectInProgress> items = new ArrayList<FormattedDrawingObjectInProgress>();

      /**
       * Find the index in the list of the object and index within the object that matches the search
       * @param o DrawingObject to find in progress
       * @param index index of the object to find in progress
       * @return index in the list with a matching object and index or -1 if not found
       */
      private int indexOfMatch(DrawingObject o, int index) {
         int size = items.size();
         for (int i = 0; i < size; i++) {
            FormattedDrawingObjectInProgress item = items.get(i);
            if (item.matches(o, index)) {
               return i;
            }
         }
         return -1;
      }

      /**
       * Find the index in the list for the object
       * @param o formatted object to find the location of
       * @return list index position or -1 if not found
       */
      private int indexOfObject(FormattedDrawingObject o) {
         int size = items.size();
         for (int i = 0; i < size; i++) {
            final FormattedDrawingObjectInProgress item = items.get(i);
            // Matches by identity of the formatted object, not by its report object.
            if (item.drawingObject == o) {
               return i;
            }
         }
         return -1;
      }

      /**
       * @param drawingObject DrawingObject to see if in progress
       * @param index index to search for progress
       * @return true if the object/index passed in is currently in progress
       */
      public boolean contains(DrawingObject drawingObject, int index) {
         int i = indexOfMatch(drawingObject, index);
         return i >= 0;
      }

      /**
       * add an item to the in progress list
       * @param drawingObject DrawingObject to add to list
       * @param index index of object to add
       * @return true if added
       */
      public boolean add(FormattedDrawingObject drawingObject, FormattedSection section, int index, int layer) {
         // The same object and level must never be in progress twice.
         CrystalAssert.ASSERT(!contains((DrawingObject)drawingObject.getReportObject(), index));
         FormattedDrawingObjectInProgress progressItem = new FormattedDrawingObjectInProgress(drawingObject, section, index, layer);
         return items.add(progressItem);
      }

      /**
       * Remove a formatted object from the in progress list
       * @param o formatted object to remove
       * @return true iff removed
       */
      public boolean remove(FormattedDrawingObject o) {
         int i = indexOfObject(o);
         assert i >= 0;
         if (i >= 0) {
            items.remove(i);
            return true;
         }
         return false;
      }

      int size() {
         return items.size();
      }

      FormattedDrawingObjectInProgress get(int i) {
         return items.get(i);
      }
   }

   /**
    * @param fs section to check for bottom edge being closed
    * @return true iff section is open at the bottom
    */
   private static boolean hasOpenBottom(FormattedSection fs) {
      return !fs.isClosedAtBottom();
   }

   /**
    * @param fs section to check for top edge being closed
    * @return true iff section is open at the top
    */
   private static boolean hasOpenTop(FormattedSection fs) {
      return !fs.isClosedAtTop();
   }

   static boolean isPlainSection(Section s) {
      return !s.isLongSection() && !s.isGroupSection();
   }

   static boolean isSpecialSection(Section s) {
      return s.isLongSection() || s.isGroupSection();
   }

   static boolean hasPlainEnd(DrawingObject lb) {
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();
      return isPlainSection(startSect) || isPlainSection(endSect);
   }

   static boolean startsPlainEndsSpecial(DrawingObject lb) {
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();
      return isPlainSection(startSect) && isSpecialSection(endSect);
   }

   static boolean startsSpecialEndsPlain(DrawingObject lb) {
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();
      return isSpecialSection(startSect) && isPlainSection(endSect);
   }

   static boolean touchesPlainSection(FormattedSection fSect, DrawingObject lb) {
      final Section sect = fSect.getSection();
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();
      return isPlainSection(sect) || isPlainSection(startSect) || isPlainSection(endSect);
   }

   private static int minSectionIndex(DrawingObject lb) {
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();
      // Requires both ends to be group or detail sections, and not both detail.
      CrystalAssert.ASSERT(!hasPlainEnd(lb));
      CrystalAssert.ASSERT(!startSect.isLongSection() || !endSect.isLongSection());

      // A detail end contributes nothing, and the other end's index is used. Otherwise the smaller
      // index wins; group indices 3 and 1 give 1.
      if (startSect.isLongSection()) {
         return endSect.getNumber();
      } else if (endSect.isLongSection()) {
         return startSect.getNumber();
      }

      int index1 = startSect.getNumber();
      int index2 = endSect.getNumber();
      return index1 > index2 ? index2 : index1;
   }

   static int maxSectionIndex(DrawingObject lb) {
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();

      CrystalAssert.ASSERT(startSect.isGroupSection() && endSect.isGroupSection());
      int index1 = startSect.getNumber();
      int index2 = endSect.getNumber();
      return index1 > index2 ? index1 : index2;
   }

   /**
    * @return the hierarchy level of the object's lower section index in the given section, or -1 if not applicable
    */
   static int levelForObject(FormattedSection fSect, DrawingObject lb) {
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();

      // -1 means the object has no hierarchy level: a plain section is involved, or both ends are
      // detail sections. These checks also keep minSectionIndex's preconditions.
      if (touchesPlainSection(fSect, lb)) {
         return -1;
      }
      if (startSect.isLongSection() && endSect.isLongSection()) {
         return -1;
      }

      int minIndex = minSectionIndex(lb);
      HierarchyLevels hl = fSect.getHierarchyLevels();
      return hl.levelOf(minIndex);
   }

   static int levelOfMaxSection(FormattedSection fSect, DrawingObject lb) {
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();

      // -1 unless the ends are two different group sections. Otherwise the result is the level of
      // the one with the higher index.
      if (!startSect.isGroupSection() || !endSect.isGroupSection()) {
         return -1;
      }

      int index1 = startSect.getNumber();
      int index2 = endSect.getNumber();
      if (index1 == index2) {
         return -1;
      }
      int index = index1 > index2 ? index1 : index2;
      HierarchyLevels hl = fSect.getHierarchyLevels();
      return hl.levelOf(index);
   }

   /*
    * Return 0 if the start section and the end section are different groups
    * and the deeper one is a sorted group; otherwise -1.
    */
   private static int zeroIndexIfDeeper(DrawingObject lb) {
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();

      if (!startSect.isGroupSection() || !endSect.isGroupSection()) {
         return -1;
      }

      int index1 = startSect.getNumber();
      int index2 = endSect.getNumber();
      if (index1 == index2) {
         return -1;
      }
      final Section deepSect = index1 > index2 ? startSect : endSect;
      return isGroupedSection(deepSect) ? 0 : -1;
   }

   private static boolean isGroupedSection(Section sect) {
      // Only repeated sections map to a group region, through their repeat index.
      if (sect.isGroupSection()) {
         int idx = sect.getIndex();
         IGroupRegion gr = sect.getReportDefinition().getGroupRegion(idx);
         if (gr.getGroupOptions().isGroupHierarchically()) {
            return true;
         }
      }
      return false;
   }

   /*
    * Fill in the range bounds from the section indices alone, used when no
    * context node is found in prefetch mode.
    */
   private static void fillBoundsFromSections(DrawingObject lb, IFetchContextNode rootNode, MutableInteger start, MutableInteger end) throws DataEngineException {
      assert !hasPlainEnd(lb);
      final Section startSect = lb.getSection();
      final Section endSect = lb.getEndSection();

      assert !startSect.isLongSection() || !endSect.isLongSection();

      int startIndex = startSect.getNumber();
      int endIndex = endSect.getNumber();

      // A detail end is treated as lying just past the other end. A detail start with a group end
      // at 2 gives 3..2, which selects Integer.MIN_VALUE..Integer.MAX_VALUE. A group start at 2
      // with a detail end gives 2..3, which selects Integer.MIN_VALUE..-1.
      if (startSect.isLongSection()) {
         startIndex = endIndex + 1;
      }
      if (endSect.isLongSection()) {
         endIndex = startIndex + 1;
      }

      if (startIndex >= endIndex) {
         if (start != null)
            start.setValue(Integer.MIN_VALUE);
         if (end != null)
            end.setValue(Integer.MAX_VALUE);
      } else {
         if (start != null)
            start.setValue(Integer.MIN_VALUE);
         if (end != null)
            end.setValue(-1);
      }
   }

   /*
    * Calculate start and end bounds based on the context node found for the given
    * offset and level. Without a node, prefetch mode falls back to the section
    * indices; otherwise the current offset is used as both start and end.
    */
   private static void fillBoundsFromNode(DrawingObject lb, IFetchContextNode rootNode, int currentOffset, int levelSect, int overrideLevel, MutableInteger start, MutableInteger end)
         throws DataEngineException {
      IReportContextNode node = rootNode.findNode(levelSect, currentOffset, overrideLevel);
      if (node != null) {
         int startIndex = node.getFirstIndex();
         // Null outputs are skipped, so callers can refine just one bound.
         if (start != null) {
            start.setValue(startIndex);
         }
         if (end != null) {
            // The end is inclusive: a node starting at 10 with a range count of 4 gives 10..13.
            end.setValue(startIndex + (node.getCount() - 1));
         }
      } else if (rootNode.getViewInfo().getFetchSettings().isPrefetch()) {
         fillBoundsFromSections(lb, rootNode, start, end);
      } else {
         if (start != null) {
            start.setValue(currentOffset);
         }
         if (end != null) {
            end.setValue(currentOffset);
         }
      }
   }

   /*
    * Figure out the starting and ending data positions of a line or box object
    * for the given section and level, and store them in the MutableInteger values.
    */
   private static void fillBounds(IFetchContextNode rootNode, FormattedSection fSect, DrawingObject lb, int levelSect, MutableInteger startRef, MutableInteger endRef)
         throws DataEngineException {
      final int offset = fSect.getDataPosition().getRecordNumber();
      // Both bounds default to the section's own data position. That is the result when a plain
      // section is involved or both ends lie in one area.
      startRef.setValue(offset);
      endRef.setValue(offset);
      final Section sect1 = lb.getSection();
      final Section sect2 = lb.getEndSection();

      if (touchesPlainSection(fSect, lb)) {
         return;
      }
      if (sect1.getArea() == sect2.getArea()) {
         // start and end sections lie in the same area
         return;
      }

      int levelIndex = minSectionIndex(lb);

      // The lower of the two group indices gives the base range, with levelSect passed as the
      // override level.
      fillBoundsFromNode(lb, rootNode, offset, levelIndex, levelSect, startRef, endRef);
      if ((sect1.isGroupSection() && sect1.isHeaderSection())) {
         if ((sect2.isGroupSection() && sect2.isFooterSection())) {
            int maxLevel = maxSectionIndex(lb);
            if ((maxLevel != levelIndex) && (maxLevel == sect2.getNumber())) {
               int newLevel = -1;
               if (isGroupedSection(sect2)) {
                  newLevel = 0;
               }
               // Narrows the end to the range of the deeper group that begins at the start already
               // found. The override is 0 for a sorted group and -1 otherwise.
               fillBoundsFromNode(lb, rootNode, startRef.getValue(), maxLevel, newLevel, null, endRef);
            }
         } else {
            CrystalAssert.ASSERT((sect2.isGroupSection() && sect2.isHeaderSection()) || sect2.isLongSection());
            // Two range starts, or a detail end, collapse the range to the single start position.
            endRef.setValue(startRef.getValue());
         }
      } else if ((sect1.isGroupSection() && sect1.isFooterSection())) {
         int maxLevel = maxSectionIndex(lb);
         CrystalAssert.ASSERT(sect1.getNumber() == maxLevel);
         if (maxLevel != levelIndex) {
            int m = -1;
            if (isGroupedSection(sect1)) {
               m = 0;
            }
            // Only an end output is given, and it is startRef, so the start becomes the last
            // position of the deeper group's range.
            fillBoundsFromNode(lb, rootNode, startRef.getValue(), maxLevel, m, null, startRef);
         } else {
            assert false;
            startRef.setValue(endRef.getValue());
         }
      }
   }

   /**
    * Sort key used to compare the position of a section against the start or end
    * of a drawing object.
    */
   private static class SortKey {

      /**
       * Not final, so callers can replace it with the data bounds computed by fillBounds.
       */
      int sectionOrder;
      final Section sect;
      final int columnOrder;
      final int rowOrder;
      final int bottomLine;

      SortKey(int s0, Section s, int c1, int r1, int b) {
         this.sectionOrder = s0;
         this.sect = s;
         this.columnOrder = c1;
         this.rowOrder = r1;
         this.bottomLine = b;
      }

      /**
       * For two group or detail sections, data order decides first, unless protectSection is true.
       * Then columnOrder and rowOrder decide in reverse, so a larger value sorts earlier. A
       * negative value means no level and must be negative on both sides. Ties fall to the section
       * position in the report, then to bottomLine.
       */
      int compareKeys(IReportDefinition reportDef, SortKey other, boolean protectSection) {
         final Section otherSect = other.sect;
         if (LineAndBoxFormatter2.isSpecialSection(this.sect) && LineAndBoxFormatter2.isSpecialSection(otherSect)) {
            if (!protectSection) {
               if (this.sectionOrder > other.sectionOrder) {
                  return 1;
               }
               if (this.sectionOrder < other.sectionOrder) {
                  return -1;
               }
            }
            if ((columnOrder >= 0) && (other.columnOrder >= 0)) {
               if (columnOrder > other.columnOrder) {
                  return -1;
               }
               if (columnOrder < other.columnOrder) {
                  return 1;
               }
            } else {
               assert (columnOrder < 0) && (other.columnOrder < 0);
            }
            if ((rowOrder >= 0) && (other.rowOrder >= 0)) {
               if (rowOrder > other.rowOrder) {
                  return -1;
               }
               if (rowOrder < other.rowOrder) {
                  return 1;
               }
            } else {
               assert (rowOrder < 0) && (other.rowOrder < 0);
            }
         }
         final int thisSectionIndex = reportDef.getSectionIndex(this.sect);
         final int otherSectionIndex = reportDef.getSectionIndex(otherSect);
         if (thisSectionIndex > otherSectionIndex) {
            return 1;
         }
         if (thisSectionIndex < otherSectionIndex) {
            return -1;
         }
         if (this.bottomLine > other.bottomLine) {
            return 1;
         }
         if (this.bottomLine < other.bottomLine) {
            return -1;
         }
         return 0;
      }
   }

   //
   // BEGIN Box and line object formatting code
   //

   /** list of all drawing objects to placed */
   private List<DrawingObject> drawingObjects = null;

   /** list of drawing objects that are in progress of being placed */
   private final ListOfFormattedDrawingObjectInProgress inProgress = new ListOfFormattedDrawingObjectInProgress();

   /** list of drawing objects that are placed */
   private final List<FormattedDrawingObject> placedObjects = new ArrayList<FormattedDrawingObject>();

   /** map of absolute x/y for drawing objects */
   private final Map<FormattedDrawingObject, TwipPoint> pointByObject = new HashMap<FormattedDrawingObject, TwipPoint>();

   /** list of section to layout objects for */
   private List sectionList = null;

   /** map of section position for drawing objects */
   private Map positionBySection = null;

   /**
    * Is the drawing object currently in progress/being processed
    * @param drawingObject DrawingObject to detect if in progress
    * @param index index into the drawing object being detected
    * @return true if already in progress
    */
   private boolean isInProgress(final DrawingObject drawingObject, int index) {
      return inProgress.contains(drawingObject, index);
   }

   /**
    * @param drawingObject DrawingObject to add to the in-progress list
    * @param section which section the drawing object started at
    * @param index hierarchy level of the object
    * @param layer data engine layer for the object
    */
   private void startProgress(FormattedDrawingObject drawingObject, FormattedSection section, int index, int layer) {
      inProgress.add(drawingObject, section, index, layer);
   }

   /**
    * Mark an in-process formatted drawing object as being completed.
    *
    * @param drawingObject object that has been placed
    */
   private void markPlaced(FormattedDrawingObject drawingObject) {
      inProgress.remove(drawingObject);
      placedObjects.add(drawingObject);

      // if the object doesn't need to be placed again, null it out of the list of objects
      if (hasPlainEnd(drawingObject.getDrawingObject())) {
         int at = drawingObjects.indexOf(drawingObject.getDrawingObject());
         CrystalAssert.ASSERT(at >= 0);
         if (at >= 0) {
            // The entry is set to null rather than removed, so loops walking drawingObjects with a
            // fixed count keep valid indexes; every such loop skips null. Objects with two special
            // ends stay listed so they can start again in later repeated sections.
            drawingObjects.set(at, null);
         }
      }
   }

   private FormattedDrawingObject createFormatted(DrawingObject lb, TwipPoint p) throws GeneralException {
      FormattedDrawingObject fdo = null;
      // A placeholder; the real height is set when the object is finished.
      final TwipSize ts = TwipSize.ZERO_SIZE;
      if (lb instanceof LineObject) {
         fdo = new FormattedLineObject((LineObject)lb, ts);
      } else if (lb instanceof BoxObject) {
         fdo = new FormattedBoxObject((BoxObject)lb, ts);
      } else {
         CrystalAssert.ASSERT(false, "Unknown drawing object type");
      }

      // save the current position for sorting z-order
      pointByObject.put(fdo, p);

      return fdo;
   }

   /**
    * One-entry cache shared by columnIndexOf and yOffsetOf, keyed by section identity. It assumes
    * positionBySection no longer changes once layout starts.
    */
   private Placement cachedPosition = null;
   private FormattedSection cachedSection = null;

   private int columnIndexOf(FormattedSection fsect) {
      if (fsect == this.cachedSection) {
         return cachedPosition.getColumnIndex();
      }
      Placement placement = (Placement)positionBySection.get(fsect);
      assert placement != null;
      cachedPosition = placement;
      this.cachedSection = fsect;
      return placement.getColumnIndex();
   }

   private int yOffsetOf(FormattedSection fsect) {
      if (fsect == this.cachedSection) {
         return cachedPosition.yOffset;
      }
      Placement placement = (Placement)positionBySection.get(fsect);
      assert placement != null;
      cachedPosition = placement;
      this.cachedSection = fsect;
      return placement.yOffset;
   }

   private int verticalCutOf(FormattedSection fsect) {
      return fsect.getTopInset();
   }

   private int getYOf(FormattedDrawingObject fdo) {
      // The object must have been created by createFormatted, which records its position.
      return pointByObject.get(fdo).y;
   }

   /**
    * No formatting at construction time
    * @param fmtInfo
    */
   public LineAndBoxFormatter2(final ReportFormatInfoBase fmtInfo, final FormattedObjectContainer parent, final IFetchContextNode fCtx) {
      this.reportDefinition = fmtInfo.getReportDefinition();
      this.fetchNode = fCtx;
      this.container = parent;
      // containerOffsetX is subtracted from report x positions; containerWidth bounds culling and
      // repetition on the right.
      containerOffsetX = parent.getLeftInset();
      containerWidth = parent.getLeftOffset();
   }

   /**
    * Prints the section layout to standard output.
    */
   public void dumpLayout() {
      // sectionList is set only by format(), and only once visible drawing objects exist.
      System.out.println("Number of sections = " + sectionList.size());
      for (int idx = 0, num = sectionList.size(); idx < num; ++idx) {
         FormattedSection fSect = (FormattedSection)sectionList.get(idx);
         Placement placement = (Placement)positionBySection.get(fSect);
         assert placement != null;
         System.out.println("Section " + idx + ", " + placement.toString() + ", H-Cut position = " + fSect.getLeftInset() + ", V-Cut position = " + fSect.getTopInset() + ", Width = "
                  + fSect.getLeftOffset());
      }
   }

   /**
    * This method is responsible for "formatting" all the lines and boxes.
    */
   public void format() throws GeneralException {
      // Build up the initial set of drawing objects
      drawingObjects = new ArrayList<DrawingObject>();
      drawingObjects.addAll(ReportHelper.getBoxObjects(reportDefinition));
      drawingObjects.addAll(ReportHelper.getLineObjects(reportDefinition));
      // remove hidden objects
      for (int i = 0; i < drawingObjects.size();) {
         if (drawingObjects.get(i).getObjectProperties().isSuppressed()) {
            drawingObjects.remove(i);
         } else {
            i++;
         }
      }
      // If we don't have any lines/boxes to bother with then simply return.
      if (drawingObjects.size() <= 0) {
         return;
      }

      // Initialize the list of sections we are processing and their placements
      FormattedSectionListBuilder sectBuilder = new FormattedSectionListBuilder(container);
      sectBuilder.build();
      sectionList = sectBuilder.getSections();
      positionBySection = sectBuilder.getMetrics();

      try {
         layoutSections();
      }
      catch (DataEngineException e) {
         // Data-engine failures surface as a GeneralException with this code.
         throw new GeneralException("JRC00002188", "", e);
      }

      // Copies are made before sorting so they take part in the z-order. Positions are applied
      // last because insertion follows the sorted list.
      repeatAcrossWidth();
      sortZOrder();
      applyPositions();
   }

   /**
    * A comparator that sorts a formatted object collection by Z-order
    */
   protected static class FormattedObjectZOrderComparator implements Comparator<FormattedDrawingObject> {
      private final IReportDefinition reportDefinition;
      private final Map positions;

      /**
       * Set the context for evaluating and sorting the objects in Z-order
       *
       * @param rptDef report definition where the objects were formatted
       * @param positions positions of the objects in the report
       */
      FormattedObjectZOrderComparator(IReportDefinition rptDef, Map positions) {
         this.reportDefinition = rptDef;
         this.positions = positions;
      }

      /*
       * Sort based on:
       *   - box objects before line objects
       *   - position of the start section in the report
       *   - order of the object in its start section
       *   - object height (higher objects come first)
       *   - left to right ordering
       *   - top to bottom ordering
       */
      public int compare(FormattedDrawingObject o1, FormattedDrawingObject o2) {
         // box objects come before line objects
         if (o1 instanceof FormattedLineObject) {
            if (o2 instanceof FormattedBoxObject) {
               return 1;
            }
         } else {
            if (o2 instanceof FormattedLineObject) {
               return -1;
            }
         }

         // shift to section ordering
         DrawingObject d1 = (DrawingObject)o1.getReportObject();
         DrawingObject d2 = (DrawingObject)o2.getReportObject();

         Section sect1 = d1.getSection();
         Section sect2 = d2.getSection();

         int sectPos1 = reportDefinition.getSectionIndex(sect1);
         int sectPos2 = reportDefinition.getSectionIndex(sect2);
         if (sectPos1 > sectPos2) {
            return 1;
         } else if (sectPos1 < sectPos2) {
            return -1;
         }

         // must be the same section, sort by position in the section
         int secPos1 = sect1.getReportObjects().indexOf(d1);
         int secPos2 = sect2.getReportObjects().indexOf(d2);
         if (secPos1 > secPos2) {
            return 1;
         } else if (secPos1 < secPos2) {
            return -1;
         }

         // then sort by size (so smaller show last)
         int ht1 = o1.getPreferredSize().cy;
         int ht2 = o2.getPreferredSize().cy;
         if (ht1 > ht2) {
            return -1;
         } else if (ht1 < ht2) {
            return 1;
         }

         // then by left to right, then top to bottom
         TwipPoint p1 = (TwipPoint)positions.get(o1);
         TwipPoint p2 = (TwipPoint)positions.get(o2);
         if (p1.x > p2.x) {
            return 1;
         } else if (p1.x < p2.x) {
            return -1;
         } else if (p1.y > p2.y) {
            return 1;
         } else if (p1.y < p2.y) {
            return -1;
         } else {
            return 0;
         }
      }
   }

   private void sortZOrder() {
      Collections.sort(placedObjects, new FormattedObjectZOrderComparator(reportDefinition, pointByObject));
   }

   private void applyPositions() {
      int index = 0;
      for (FormattedDrawingObject fdo : placedObjects) {
         TwipPoint p = pointByObject.get(fdo);
         // Objects are inserted at indexes 0, 1, 2, … so they keep the sorted order ahead of any
         // children the container already holds.
         container.insertChild(fdo, index++);
         container.setPosition(fdo, p);
      }
   }

   private void repeatAcrossWidth() {
      int pageWidth = reportDefinition.getPageSize().getWidth();
      Margins margins = reportDefinition.getPageMargins();
      int visibleWidth = pageWidth - (margins.getLeft() + margins.getRight());
      // With no printable width, no object is culled or repeated.
      if (visibleWidth <= 0) {
         return;
      }

      // iterate through all of the placed objects looking for objects that need to repeat
      for (int i = 0, count = placedObjects.size(); i < count; i++) {
         FormattedDrawingObject fdo = placedObjects.get(i);
         DrawingObject o = (DrawingObject)fdo.getReportObject();

         TwipPoint p = pointByObject.get(fdo);
         int w = fdo.getLeftOffset();
         int left = p.x;
         int right = left + w;

         // Objects lying wholly right of containerWidth or wholly left of 0 are dropped. i and
         // count step back so the object shifted into slot i is still visited. The repeat step
         // below still runs for a dropped object, using the position read before removal.
         if ((left > containerWidth) || (right < 0)) {
            pointByObject.remove(fdo);
            placedObjects.remove(i);
            i--;
            count--;
         }

         if (!o.getObjectProperties().isRepeatOnHorizontalPages()) {
            // do not repeat
         } else {
            // repeat to the right
            int rightEdge = right + visibleWidth;
            if (rightEdge < 0) {
               // increase to positive
               rightEdge += ((-rightEdge) + visibleWidth - 1) / visibleWidth * visibleWidth;
            }
            assert rightEdge >= 0;

            // repeat to the right until the left edge is past the container width
            for (int repeatLeft = rightEdge - w; repeatLeft < containerWidth; rightEdge += visibleWidth, repeatLeft += visibleWidth) {
               try {
                  FormattedDrawingObject cloneFdo = (FormattedDrawingObject)fdo.clone();
                  TwipPoint cloneP = new TwipPoint(repeatLeft, p.y);
                  placedObjects.add(cloneFdo);
                  pointByObject.put(cloneFdo, cloneP);
               } catch (CloneNotSupportedException e) {
                  assert false;
               }
            }
         }
      }
   }

   /**
    * Walks all sections in order, starting, continuing and ending the drawing objects.
    */
   private boolean layoutSections() throws DataEngineException, GeneralException {
      FormattedSection previousSection = null;
      FormattedSection groupHeader1 = null;
      for (int currentSectionIndex = 0, size = sectionList.size(); currentSectionIndex < size; currentSectionIndex++) {
         FormattedSection currentSection = (FormattedSection)sectionList.get(currentSectionIndex);
         assert currentSection != null;
         Section currentSourceSection = currentSection.getSection();
         assert currentSourceSection != null;

         if ((groupHeader1 == null) && isSpecialSection(currentSourceSection) && !currentSection.isSpecialOne()) {
            groupHeader1 = currentSection;
         }

         // when the column changes, the in-progress objects are ended at the bottom of the previous section
         if ((previousSection != null) && (columnIndexOf(previousSection) != columnIndexOf(currentSection))) {
            int newY = yOffsetOf(previousSection) + previousSection.getTopOffset();
            stretchInProgress(newY, true);
         }

         // Ending comes before starting. An object ended here leaves inProgress, so the same
         // object and level can start again in this section without tripping the duplicate check
         // in add.
         placeInProgress(currentSection, previousSection);

         // start the objects that begin in this section
         placeObjectsInSection(currentSection);

         placeSectionObjects(currentSection);

         // end the in-progress objects whose end section is this one
         FormattedSection nextSection = null;
         if ((currentSectionIndex + 1) < size) {
            nextSection = (FormattedSection)sectionList.get(currentSectionIndex + 1);
         }
         // Runs after both start steps, so an object that starts and ends in the same section is
         // finished in one pass.
         adjustHeights(currentSection, nextSection);

         previousSection = currentSection;
      }

      // Whatever is still in progress after the last section, plain-ended objects included, is
      // stretched to that section's bottom and left open at the bottom.
      if (previousSection != null) {
         int newY = yOffsetOf(previousSection) + previousSection.getTopOffset();
         stretchInProgress(newY, false);
      }

      return true;
   }

   private boolean isPlaceable(FormattedDrawingObjectInProgress ddipn, FormattedSection fSect) {
      final DrawingObject d = (DrawingObject)ddipn.drawingObject.getReportObject();
      final Section dEndSect = d.getEndSection();
      final Section sect = fSect.getSection();

      // In a special-one section, an object whose end section is visible in neither group nor page
      // is not ended. The exception is an object that started in a special-one section of its own
      // start section.
      if (fSect.isSpecialOne() && !dEndSect.isPageHeaderSection() && !dEndSect.isReportHeaderSection() && !ddipn.isOpenAtBoundary()) {
         return false;
      }

      // In columns after the first, group and detail sections never end objects that have a plain
      // end.
      if ((columnIndexOf(fSect) != 0) && isSpecialSection(sect) && hasPlainEnd(d)) {
         return false;
      }

      if (isSpecialSection(sect) && startsPlainEndsSpecial(d)) {
         return false;
      }

      // Placeable once this section sorts at or after the object's end. For an object open at a
      // boundary the data order is not compared.
      final SortKey sectionKey = new SortKey(fSect.getDataPosition().getRecordNumber(), sect, levelForObject(fSect, d), levelOfMaxSection(fSect, d), verticalCutOf(fSect));
      // layer is the data position bound recorded when the object started; index is its hierarchy
      // level.
      final SortKey dKey = new SortKey(ddipn.layer, dEndSect, ddipn.index, zeroIndexIfDeeper(d), d.getEndPoint().y);
      return ((sectionKey.compareKeys(reportDefinition, dKey, ddipn.isOpenAtBoundary()) >= 0));
   }

   /*
    * Y offset at which an in-progress object ends in this section.
    */
   private int yOffsetFor(DrawingObject d, FormattedSection section, FormattedSection secondOrNext) {
      return yOffsetOf(section);
   }

   private void finishProgress(FormattedDrawingObjectInProgress ddipn, FormattedSection section, FormattedSection secondOrNext) {
      FormattedDrawingObject newBoxOrLine = ddipn.drawingObject;
      DrawingObject lineOrBox = (DrawingObject)newBoxOrLine.getReportObject();
      // The object ends at the top of this section. An object at y 1200 with the section at y 3000
      // gets height 1800.
      final int newHeight = yOffsetFor(lineOrBox, section, secondOrNext) - getYOf(newBoxOrLine);
      newBoxOrLine.setSize(new TwipSize(lineOrBox.getWidth(), newHeight));
      markPlaced(newBoxOrLine);
      newBoxOrLine.setClosedAtBottom(false);
   }

   /*
    * End every in-progress object that is placeable at this section.
    */
   private void placeInProgress(FormattedSection fSect, FormattedSection secondOrNext) {
      // i advances only when nothing is finished, because finishProgress removes the item at i.
      for (int i = 0; i < inProgress.size();) {
         FormattedDrawingObjectInProgress ddipn = inProgress.get(i);
         if (isPlaceable(ddipn, fSect)) {
            finishProgress(ddipn, fSect, secondOrNext);
         } else {
            i++;
         }
      }
   }

   /**
    * Indentation from sorted group levels plus the width and spacing of the preceding columns.
    */
   private static int groupOffset(IReportDefinition rd, FormattedSection fSect, int outterCol, DrawingObject d) {
      // Plain-ended objects get neither group indentation nor a column offset.
      if (hasPlainEnd(d)) {
         return 0;
      }

      final Section sect1 = d.getSection();
      final Section sect2 = d.getEndSection();
      final int indentLevel;
      // Detail-to-detail objects indent by every group; others only by the groups up to their lower
      // end's index.
      if (sect1.isLongSection() && sect2.isLongSection()) {
         indentLevel = ReportHelper.getGroupAreaPairs(rd).size();
      } else {
         indentLevel = minSectionIndex(d);
      }
      int total = 0;
      HierarchyLevels hl = fSect.getHierarchyLevels();
      for (int dex = 1; dex <= indentLevel; dex++) {
         // Group region dex - 1 pairs with hierarchy level dex. Only sorted groups with a positive
         // level add level * widthPerLevel.
         IGroupRegion group = rd.getGroupRegion(dex - 1);
         if (group.getGroupOptions().isGroupHierarchically()) {
            // only sorted groups contribute to indentation
            int level = hl.levelOf(dex);
            if (level > 0) {
               total += level * group.getGroupLevel();
            }
         }
      }
      // add the space for all preceding columns
      final MultiColumnInfo mci = rd.getMultiColumnInfo();
      // Column 2 with width 3000 and spacing 200 adds 6400.
      return total + outterCol * (mci.getDetailWidth() + mci.getHorizontalGap());
   }

   /**
    * @param fSect
    * @param drawingObject
    * @param index
    * @return true if a new formatted object was started
    */
   private boolean tryPlaceObject(FormattedSection fSect, final DrawingObject drawingObject, int index, int layer) throws GeneralException {
      if (isInProgress(drawingObject, index)) {
         return false;
      }

      final TwipPoint drawingPoint = drawingObject.getPosition();
      final int levelForObject = levelForObject(fSect, drawingObject);

      int parentTreeOffset = groupOffset(reportDefinition, fSect, columnIndexOf(fSect), drawingObject);
      int newObjectX = drawingPoint.x + parentTreeOffset;

      // correct the indentation if the object is not on its own level
      if (index != levelForObject) {
         int storedLayer = minSectionIndex(drawingObject);
         assert storedLayer > 0;
         final IGroupRegion group = reportDefinition.getGroupRegion(storedLayer - 1);
         assert group.getGroupOptions().isGroupHierarchically();
         // Each level below the object's own moves it left by one widthPerLevel. Own level 3,
         // index 1 and width 240 move it 480 twips left.
         newObjectX -= group.getGroupLevel() * (levelForObject - index);
      }

      // Subtracting containerOffsetX turns the report x into a container-relative x.
      final int containerRelativeOffsetX = newObjectX - containerOffsetX;
      final FormattedDrawingObject newFormattedObject = createFormatted(drawingObject, new TwipPoint(containerRelativeOffsetX, yOffsetOf(fSect)));
      if (newFormattedObject == null) {
         return false;
      }

      // Starts at the top of the section and stays open at the top, since it continues from an
      // earlier section.
      newFormattedObject.setClosedAtTop(false);
      startProgress(newFormattedObject, fSect, index, layer);
      return true;
   }

   private void placeObjectInSection(FormattedSection fSect, DrawingObject drawingObject) throws DataEngineException, GeneralException {
      final Section sect = fSect.getSection();
      final Section objStartSect = drawingObject.getSection();
      if (fSect.isSpecialOne() && !objStartSect.isPageHeaderSection() && !objStartSect.isReportHeaderSection()) {
         return;
      }

      final Section objEndSect = drawingObject.getEndSection();
      final boolean sectionGroup = isSpecialSection(sect);
      if ((columnIndexOf(fSect) != 0) && sectionGroup && (isPlainSection(objStartSect) || isPlainSection(objEndSect))) {
         return;
      }

      if (sectionGroup && startsSpecialEndsPlain(drawingObject)) {
         return;
      }

      if (sectionGroup && startsPlainEndsSpecial(drawingObject)) {
         // Plain-start, special-end objects start at level -1, with this section's data position
         // as their layer.
         tryPlaceObject(fSect, drawingObject, -1, fSect.getDataPosition().getRecordNumber());
         return;
      }

      final int indexedLevel = levelForObject(fSect, drawingObject);
      final int maxLevel = levelOfMaxSection(fSect, drawingObject);
      // Walks from the object's level down to 0, so one object can be in progress at several
      // levels at once.
      int storedIndex = indexedLevel;
      {
         int cursor = fSect.getDataPosition().getRecordNumber();
         final int endIndex = zeroIndexIfDeeper(drawingObject);
         // runs at least once, also when the level is negative
         do {
            final SortKey sectionKey = new SortKey(cursor, sect, indexedLevel, maxLevel, verticalCutOf(fSect));
            final SortKey startKey = new SortKey(cursor, objStartSect, storedIndex, endIndex, drawingObject.getPosition().y);
            final SortKey endKey = new SortKey(cursor, objEndSect, storedIndex, endIndex, drawingObject.getEndPoint().y);
            MutableInteger startSortKey = new MutableInteger(startKey.sectionOrder);
            MutableInteger endSortKey = new MutableInteger(endKey.sectionOrder);
            fillBounds(fetchNode, fSect, drawingObject, storedIndex, startSortKey, endSortKey);
            startKey.sectionOrder = startSortKey.getValue();
            endKey.sectionOrder = endSortKey.getValue();
            // Starts only when this section lies strictly between the start and end keys. The end
            // bound becomes the layer checked when ending it.
            if ((sectionKey.compareKeys(reportDefinition, startKey, false) > 0) && (sectionKey.compareKeys(reportDefinition, endKey, false) < 0)) {
               tryPlaceObject(fSect, drawingObject, storedIndex, endKey.sectionOrder);
            }
         } while (--storedIndex >= 0);
      }
   }

   private void placeObjectsInSection(FormattedSection fSect) throws DataEngineException, GeneralException {
      for (int i = 0, count = drawingObjects.size(); i < count; i++) {
         final DrawingObject o = drawingObjects.get(i);
         if (o != null) {
            // horizontal lines are skipped here
            if (!(o instanceof LineObject) || !((LineObject)o).isHorizontal()) {
               // Horizontal lines are started only through placeSectionObjects, in their own start
               // section.
               placeObjectInSection(fSect, o);
            }
         }
      }
   }

   private boolean placeLineOrBox(final FormattedSection fSect, final DrawingObject lb) throws DataEngineException, GeneralException {
      // An object whose top lies below the section's height is not started here.
      if (lb.getPosition().y > fSect.getSection().getHeight()) {
         return false;
      }
      int level = levelForObject(fSect, lb);
      final int offset = fSect.getDataPosition().getRecordNumber();
      int startLevel = offset;
      int endLevel = offset;
      // Special-one sections keep their own data position as both bounds.
      if (!fSect.isSpecialOne()) {
         MutableInteger startRef = new MutableInteger(startLevel);
         MutableInteger endRef = new MutableInteger(endLevel);
         fillBounds(fetchNode, fSect, lb, level, startRef, endRef);
         startLevel = startRef.getValue();
         endLevel = endRef.getValue();
      }
      // Starts only at the first data position of its range, so repeated instances of the section
      // do not start it again.
      if (offset != startLevel) {
         return false;
      }

      // Objects reaching into a deeper group level are not started here.
      if (!hasPlainEnd(lb) && (levelOfMaxSection(fSect, lb) > 0)) {
         return false;
      }

      // already in progress
      if (isInProgress(lb, level)) {
         return false;
      }

      boolean isLine = (lb instanceof LineObject);
      if (hasOpenBottom(fSect) || hasOpenTop(fSect)) {
         // In a split section, an object whose top is at or past the bottom of this piece (cut
         // plus topOffset) belongs to a later piece.
         if (lb.getY() >= (fSect.getTopOffset() + verticalCutOf(fSect))) {
            return false;
         }
         // A same-section object ending above the cut belongs to an earlier piece, unless it is
         // anchored at the bottom.
         if ((lb.getEndSection() == lb.getSection()) && (lb.getEndPoint().y < verticalCutOf(fSect)) && !lb.isFixedSize()) {
            return false;
         }
         if (isLine && ((LineObject)lb).isHorizontal()) {
            // A bottom-anchored horizontal line starts only in a piece closed at the bottom; other
            // horizontal lines start only in the piece holding their top.
            if (lb.isFixedSize()) {
               if (hasOpenBottom(fSect)) {
                  return false;
               }
            } else if (lb.getY() < verticalCutOf(fSect)) {
               return false;
            }
         }
      }

      int cumulativeHeight = yOffsetOf(fSect);
      if (isLine && 
               ((LineObject)lb).isHorizontal() && 
               lb.isFixedSize()) {
         // Other objects move down by how far their top lies past the cut. A top of 500 with a cut
         // of 200 puts the object 300 below the piece's y.
         cumulativeHeight += fSect.getTopOffset();
      } else if (lb.getY() > verticalCutOf(fSect)) {
         cumulativeHeight += lb.getY() - verticalCutOf(fSect);
      }

      final int newObjectX = lb.getPosition().x + groupOffset(reportDefinition, fSect, columnIndexOf(fSect), lb) - containerOffsetX;

      final FormattedDrawingObject newBoxOrLine = createFormatted(lb, new TwipPoint(newObjectX, cumulativeHeight));
      if (newBoxOrLine == null) {
         return false;
      }

      startProgress(newBoxOrLine, fSect, level, endLevel);

      // An object that began above the cut continues from an earlier piece, so its top edge is
      // left open.
      if (hasOpenTop(fSect) && (verticalCutOf(fSect) > lb.getY())) {
         newBoxOrLine.setClosedAtTop(false);
      }

      // horizontal lines are placed right away with zero height
      if (isLine && ((LineObject)lb).isHorizontal()) {
         // The zero height is final, since markPlaced removes the object from inProgress.
         newBoxOrLine.setSize(new TwipSize(lb.getWidth(), 0));
         markPlaced(newBoxOrLine);
      }

      return true;
   }

   /**
    * Places the drawing objects whose start section is the section of this formatted section.
    */
   void placeSectionObjects(FormattedSection fSect) throws DataEngineException, GeneralException {
      final Section sect = fSect.getSection();
      for (int rowOfBs = 0, rowSum = drawingObjects.size(); rowOfBs < rowSum; rowOfBs++) {
         final DrawingObject lb = drawingObjects.get(rowOfBs);
         if (lb == null) {
            continue;
         }
         if (lb.getSection() != sect) {
            continue;
         }
         placeLineOrBox(fSect, lb);
      }
   }

   /*
    * Is this box at the bottom of the section with a square border, and does the next
    * section start a drawing object at its top that covers the box horizontally?
    */
   private boolean needsBorderLine(final FormattedSection section, final FormattedSection secondOrNext, final BoxObject bo) {
      assert secondOrNext != section;
      // The last section has no next section, so it never gets a border line.
      if (secondOrNext == null) {
         return false;
      }
      if (bo.getLineStyle() == LineStyle.noLine) {
         return false;
      }

      // not at the bottom of the section and not reaching its height
      final Section sect = section.getSection();
      if (!bo.isFixedSize() && (bo.getEndPoint().y < sect.getHeight())) {
         return false;
      }

      // Not for rounded rectangles
      final TwipSize cornerEllipse = bo.getAdornmentProperties().getCornerEllipse();
      if ((cornerEllipse.cx > 0) || (cornerEllipse.cy > 0)) {
         return false;
      }

      final Section nextSource = secondOrNext.getSection();

      for (int size = drawingObjects.size(), rowOfBs = 0; rowOfBs < size; rowOfBs++) {
         final DrawingObject l = drawingObjects.get(rowOfBs);
         if (l == null) {
            continue;
         }
         if (l.getSection() != nextSource) {
            continue;
         }
         if (l.getY() != 0) {
            continue;
         }
         // Counts only a next-section object at top 0 whose top edge is not below the box's. Its
         // right edge must reach the box's right edge, and its left edge must not lie left of the
         // box's.
         if ((l.getX() <= bo.getX()) && (l.getEndPoint().x >= bo.getEndPoint().x) && (bo.getLineWidth() <= l.getLineWidth())) {
            return true;
         }
      }
      return false;
   }

   /*
    * Return true if no later formatted section in the list shares this section's definition.
    */
   private boolean isFirstInGroup(FormattedSection fSect) {
      final int size = sectionList.size();
      if (size <= 0) {
         assert false;
         return true;
      }
      final Section sect = fSect.getSection();
      for (int dex = size - 1; dex >= 0; --dex) {
         FormattedSection fSect2 = (FormattedSection)sectionList.get(dex);
         if (fSect2 == fSect) {
            return true;
         }
         if (fSect2.getSection() == sect) {
            return false;
         }
      }
      assert false;
      return true;
   }

   /*
    * Set the height of the in-progress objects whose end section is this one
    * and whose bottom lies within this section, and mark them as placed.
    */
   private void adjustHeights(FormattedSection section, FormattedSection secondOrNext) {

      final Section sect = section.getSection();

      for (int vLine = 0, rowSum = drawingObjects.size(); vLine < rowSum; vLine++) {
         final DrawingObject line = drawingObjects.get(vLine);
         if (line == null) {
            continue;
         }
         if (line.getEndSection() != sect) {
            continue;
         }
         // A plain-start, special-end object is ended only in the last formatted section with this
         // section's definition.
         if (startsPlainEndsSpecial(line) && !isFirstInGroup(section)) {
            continue;
         }

         final int objectLevel = levelForObject(section, line);
         // Walks backwards and stops at the first match. At most one segment per object ends per
         // section, and removal by markPlaced skips nothing.
         for (int i = inProgress.size() - 1; i >= 0; --i) {

            final FormattedDrawingObjectInProgress dIP = inProgress.get(i);
            final FormattedDrawingObject newBoxOrLine = dIP.drawingObject;
            final int boxAcrossIndex = dIP.index;
            if (newBoxOrLine.getReportObject() != line) {
               continue;
            }
            if (objectLevel != boxAcrossIndex) {
               continue;
            }
            // Plain-ended objects always qualify. Others qualify only at their recorded layer, or
            // when open at a boundary, and only when they do not reach into a deeper group.
            if (hasPlainEnd(line) ||
                     ((dIP.isOpenAtBoundary() || (section.getDataPosition().getRecordNumber() == dIP.layer)) &&
                     (levelOfMaxSection(section, line) <= 0))) {
               final TwipPoint endPoint = line.getEndPoint();
               // The bottom must lie inside this piece, from the cut to the cut plus topOffset.
               if (endPoint.y < verticalCutOf(section)) {
                  continue;
               }
               if (endPoint.y > (verticalCutOf(section) + section.getTopOffset())) {
                  continue;
               }

               // the bottom of the object is somewhere in this section.
               int deltaFromSectionY = endPoint.y - verticalCutOf(section);
               // With cut 0, bottom at 800 and section y 5000, newY is 5800, and an object at y
               // 5200 gets height 600. Bottom-anchored objects stretch to the piece bottom
               // instead.
               int newY = yOffsetOf(section) + deltaFromSectionY;
               if (line.isFixedSize()) {
                  newY = yOffsetOf(section) + section.getTopOffset();
               }

               int newHeight = newY - getYOf(newBoxOrLine);
               newBoxOrLine.setSize(new TwipSize(line.getWidth(), newHeight));
               markPlaced(newBoxOrLine);
               if ((line instanceof BoxObject) && needsBorderLine(section, secondOrNext, (BoxObject)line)) {
                  ((FormattedBoxObject)newBoxOrLine).setOpenBottom(true);
               }
               break;
            }
         }
      }
   }

   /**
    * Adjust the size of the in progress box lines to the specified height
    * @param newY absolute Y that is the bottom of this section for the new height of the formatted box segments
    * @param ignorePlainEnd set to true to skip over objects with a plain start or end section
    */
   private void stretchInProgress(int newY, boolean ignorePlainEnd) {
      // i advances only for skipped items; every other item is removed by markPlaced.
      for (int i = 0; i < inProgress.size();) {
         FormattedDrawingObject newBoxOrLine = inProgress.get(i).drawingObject;
         DrawingObject lineOrBox = (DrawingObject)newBoxOrLine.getReportObject();
         if (ignorePlainEnd && LineAndBoxFormatter2.hasPlainEnd(lineOrBox)) {
            ++i;
            continue;
         }
         int newHeight = newY - getYOf(newBoxOrLine);
         newBoxOrLine.setSize(new TwipSize(lineOrBox.getWidth(), newHeight));
         markPlaced(newBoxOrLine);
         newBoxOrLine.setClosedAtBottom(false);
      }
   }

   //
   // END Box and line object formatting code
   //
}
