/*
 * Places the report's line and box objects into a formatted container, stretching each one over
 * the formatted sections it covers. addLinesAndBoxes gathers the unsuppressed boxes and lines and
 * walks the container's columns and rows to list its formatted sections in order, each with its
 * accumulated offset. placeAllSections then visits each section in turn: it ends open placements
 * that have reached their end, opens placements for objects that span into the section, places
 * objects anchored there, and closes objects whose bottom edge falls inside it. Open placements
 * are kept in a PlacementList, finished ones in placedObjects, and locations in placedPositions.
 * The finished objects are then repeated across horizontal pages, sorted and inserted into the
 * container.
 */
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
import com.dranetor.reports.dataengine.ViewContext;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance works on one container. The lists and maps below gather state during a single
 * addLinesAndBoxes run, and later steps read what earlier steps stored.
 */
public class LineAndBoxFormatter2
{
   private final IReportDefinition reportDefinition;
   private final FormattedObjectContainer container;
   private final IFetchContextNode fetchNode;
   /**
    * Cumulative horizontal cut of the container, subtracted from every computed x so that
    * locations are relative to the container rather than to the report.
    */
   private final int containerLeft;
   /**
    * Width of the container, used in repeatOnHorizontalPages to drop objects lying wholly outside
    * it and to bound the repeated copies.
    */
   private final int containerWidth;

   private static boolean isOpenAtBottom( FormattedSection formattedSection )
   {
      // Used with isOpenAtTop in placeSectionObject to tell when a formatted section is only a
      // slice of its report section, so parts of an object can lie outside it.
      return !formattedSection.isClosedAtBottom();
   }

   private static boolean isOpenAtTop( FormattedSection formattedSection )
   {
      return !formattedSection.isClosedAtTop();
   }

   static boolean isPageLevelSection( Section section )
   {
      // Any section that is neither a detail nor a group section counts as page level here, so
      // there is no third outcome between this test and isDetailOrGroupSection.
      boolean isPageLevel = !section.isDetailSection() && !section.isGroupSection();
      return isPageLevel;
   }

   static boolean isDetailOrGroupSection( Section section )
   {
      boolean isDetailSection = section.isDetailSection();
      boolean isGroupSection = section.isGroupSection();
      return (isDetailSection || isGroupSection);
   }

   static boolean touchesPageLevel( DrawingObject drawingObject )
   {
      // True when either end of the object, its top-left section or its bottom-right section, is
      // page level.
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      boolean touches = isPageLevelSection(topLeft) || isPageLevelSection(bottomRight);
      return touches;
   }

   static boolean spansPageToGroup( DrawingObject drawingObject )
   {
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      // Object starts in a page-level section and ends in a data section. Such objects get special
      // handling in isPlacementValid, placeSpanningObject and closePlacements.
      boolean spans = isPageLevelSection(topLeft) && isDetailOrGroupSection(bottomRight);
      return spans;
   }

   static boolean spansGroupToPage( DrawingObject drawingObject )
   {
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      // The reverse case: starts in a data section and ends in a page-level section.
      // placeSpanningObject never opens these from a data section.
      boolean spans = isDetailOrGroupSection(topLeft) && isPageLevelSection(bottomRight);
      return spans;
   }

   static boolean touchesPageLevelFrom( FormattedSection formattedSection,
                                        DrawingObject drawingObject )
   {
      Section part = formattedSection.getSection();
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      // Like touchesPageLevel, but the section being formatted also counts, so an object checked
      // from a page-level section is treated as page level even if both of its ends are data
      // sections.
      boolean touches = isPageLevelSection(part) || isPageLevelSection(topLeft)
               || isPageLevelSection(bottomRight);
      return touches;
   }

   private static int getCommonGroupLevel( DrawingObject drawingObject )
   {
      Section section = drawingObject.getSection();
      Section bottomRightSection = drawingObject.getBottomRightSection();
      // Precondition: neither end is page level and not both ends are detail sections, since a
      // detail end has no group level of its own to fall back on.
      CrystalAssert.ASSERT(!touchesPageLevel(drawingObject));
      CrystalAssert.ASSERT(!section.isDetailSection() || !bottomRightSection.isDetailSection());
      // A detail end defers to the group level of the other end. With two group ends the smaller
      // level wins. For example, a header at level 2 and a footer at level 1 give 1.
      if (section.isDetailSection())
      {
         return bottomRightSection.getGroupLevel();
      }
      if (bottomRightSection.isDetailSection())
      {
         return section.getGroupLevel();
      }
      int level1 = section.getGroupLevel();
      int level2 = bottomRightSection.getGroupLevel();
      return (level1 > level2) ? level2 : level1;
   }

   static int getMaxGroupLevel( DrawingObject drawingObject )
   {
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      // Only valid when both ends are group sections. The larger level is returned, e.g. levels 1
      // and 3 give 3.
      CrystalAssert.ASSERT(topLeft.isGroupSection() && bottomRight.isGroupSection());
      int level1 = topLeft.getGroupLevel();
      int level2 = bottomRight.getGroupLevel();
      return (level1 > level2) ? level1 : level2;
   }

   static int getStartHierarchyLevel( FormattedSection formattedSection, DrawingObject drawingObject )
   {
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      // Returns -1 (no hierarchy level) when page level is involved or both ends are detail.
      // Otherwise the common group level is converted to the section's current hierarchy depth
      // through its HierarchyLevels.
      if (touchesPageLevelFrom(formattedSection, drawingObject))
      {
         return -1;
      }
      if (topLeft.isDetailSection() && bottomRight.isDetailSection())
      {
         return -1;
      }
      int startGroupLevel = getCommonGroupLevel(drawingObject);
      return formattedSection.getHierarchyLevels().getHierarchyLevel(startGroupLevel);
   }

   static int getEndHierarchyLevel( FormattedSection formattedSection, DrawingObject drawingObject )
   {
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      // An end hierarchy exists only for an object whose ends are group sections of different
      // levels. Every other case gives -1, which callers test with "<= 0" or "> 0".
      if (!topLeft.isGroupSection() || !bottomRight.isGroupSection())
      {
         return -1;
      }
      int level1 = topLeft.getGroupLevel();
      int level2 = bottomRight.getGroupLevel();
      if (level1 == level2)
      {
         return -1;
      }
      // The deeper (larger) group level is the one converted through the section's
      // HierarchyLevels. For levels 1 and 2, level 2 is looked up.
      int endGroupLevel = (level1 > level2) ? level1 : level2;
      return formattedSection.getHierarchyLevels().getHierarchyLevel(endGroupLevel);
   }

   private static int getHierarchicalStart( DrawingObject drawingObject )
   {
      // Gives 0 when the ends are group sections of different levels and the deeper end belongs to
      // a hierarchically grouped group, otherwise -1. Callers pass it as the rowIndex of a
      // PlacementKey.
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      if (!topLeft.isGroupSection() || !bottomRight.isGroupSection())
      {
         return -1;
      }
      int level1 = topLeft.getGroupLevel();
      int level2 = bottomRight.getGroupLevel();
      if (level1 == level2)
      {
         return -1;
      }
      Section section = (level1 > level2) ? topLeft : bottomRight;
      if (isHierarchicalGroup(section))
      {
         return 0;
      }
      return -1;
   }

   private static boolean isHierarchicalGroup( Section section )
   {
      // Only sections in a group area have a group. The area's group number selects the group
      // region, whose options decide the answer. Every other area gives false.
      if (section.getArea().isGroupArea())
      {
         int areaGroupIndex = section.getArea().getGroupN();
         IGroupRegion groupRegion = section.getReportDefinition().getGroupRegion(areaGroupIndex);
         return groupRegion.getGroupOptions().isGroupedHierarchically();
      }
      return false;
   }

   private static void setUnboundedRange( DrawingObject drawingObject, IFetchContextNode fetchContextNode,
                                          MutableInteger startRecord, MutableInteger endRecord )
         throws DataEngineException
   {
      // Called only from computeRowRange in a drilldown view when no context node was found. Same
      // preconditions as getCommonGroupLevel.
      assert !touchesPageLevel(drawingObject);
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      assert !topLeft.isDetailSection() || !bottomRight.isDetailSection();
      int topLeftLevel = topLeft.getGroupLevel();
      int bottomRightLevel = bottomRight.getGroupLevel();
      // A detail end is treated as one level deeper than the other end, so the two levels can be
      // compared. For example, top-left detail with bottom-right level 2 gives 3 against 2.
      if (topLeft.isDetailSection())
      {
         topLeftLevel = bottomRightLevel + 1;
      }
      if (bottomRight.isDetailSection())
      {
         bottomRightLevel = topLeftLevel + 1;
      }
      // When the start is at or below the end's level, the range covers every record (MIN_VALUE to
      // MAX_VALUE). Otherwise it runs from MIN_VALUE to -1. A null output is left untouched, which
      // lets callers ask for one bound only.
      if (topLeftLevel >= bottomRightLevel)
      {
         if (startRecord != null)
         {
            startRecord.setValue(Integer.MIN_VALUE);
         }
         if (endRecord != null)
         {
            endRecord.setValue(Integer.MAX_VALUE);
         }
         return;
      }
      if (startRecord != null)
      {
         startRecord.setValue(Integer.MIN_VALUE);
      }
      if (endRecord != null)
      {
         endRecord.setValue(-1);
      }
   }

   private static void computeRowRange( DrawingObject drawingObject, IFetchContextNode fetchContextNode,
                                        int printRecordNumber, int groupLevel, int hierarchyLevel,
                                        MutableInteger startRecord, MutableInteger endRecord ) throws DataEngineException
   {
      // In a drilldown view, context nodes are only fetched for groups at or below the drilldown
      // path's group level. Shallower groups fall through to the unbounded range below.
      ViewContext viewContext = fetchContextNode.getViewInfo().getViewContext();
      IReportContextNode reportContextNode = null;
      if (!viewContext.isForDrilldown() || groupLevel >= viewContext.getGroupPath().getGroupLevel())
      {
         reportContextNode = fetchContextNode.fetchContextNode(groupLevel, printRecordNumber, hierarchyLevel);
      }
      if (reportContextNode != null)
      {
         // The row range of the group instance runs from its first print-time record over its row
         // count. For example, a first record of 10 and 4 rows give 10 through 13.
         int firstPrintTimeRecordN = reportContextNode.getFirstPrintTimeRecordN();
         if (startRecord != null)
         {
            startRecord.setValue(firstPrintTimeRecordN);
         }
         if (endRecord != null)
         {
            endRecord.setValue(firstPrintTimeRecordN + (reportContextNode.getHierarchyInfo().getNRows()
                     - 1));
         }
         return;
      }
      if (viewContext.isForDrilldown())
      {
         setUnboundedRange(drawingObject, fetchContextNode, startRecord, endRecord);
         return;
      }
      // Without a context node and outside drilldown, the range shrinks to the single print
      // record.
      if (startRecord != null)
      {
         startRecord.setValue(printRecordNumber);
      }
      if (endRecord != null)
      {
         endRecord.setValue(printRecordNumber);
      }
   }

   private static void computeObjectRange( IFetchContextNode fetchContextNode,
                                           FormattedSection formattedSection, DrawingObject drawingObject,
                                           int hierarchyLevel, MutableInteger startRecord, MutableInteger endRecord )
         throws DataEngineException
   {
      // Both bounds start at the section's print record, which stays the answer for page-level
      // objects and for objects whose two ends share an area.
      int printRecordNumber = formattedSection.getDataPosition().getPrintRecordNumber();
      startRecord.setValue(printRecordNumber);
      endRecord.setValue(printRecordNumber);
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      if (touchesPageLevelFrom(formattedSection, drawingObject))
      {
         return;
      }
      if (topLeft.getArea() == bottomRight.getArea())
      {
         return;
      }
      // The row range of the common group instance gives the first estimate of both bounds.
      int startHierarchy = getCommonGroupLevel(drawingObject);
      computeRowRange(drawingObject, fetchContextNode, printRecordNumber, startHierarchy,
               hierarchyLevel, startRecord, endRecord);
      if (topLeft.isGroupHeaderSection())
      {
         // From a group header to a group footer: when the footer's group is deeper than the
         // common group, the end is narrowed to the last row of that deeper group. The search
         // starts from the first record of the common group's range.
         if (bottomRight.isGroupFooterSection())
         {
            int endHierarchy = getMaxGroupLevel(drawingObject);
            if (endHierarchy != startHierarchy && endHierarchy == bottomRight.getGroupLevel())
            {
               int groupChildIndex = startRecord.getValue();
               int collapseChildIndex = -1;
               if (isHierarchicalGroup(bottomRight))
               {
                  // Hierarchical groups pass 0 as the hierarchy level of the fetch, others pass
                  // -1. Passing null for startRecord means only the end bound is replaced.
                  collapseChildIndex = 0;
               }
               computeRowRange(drawingObject, fetchContextNode, groupChildIndex, endHierarchy,
                        collapseChildIndex, null, endRecord);
            }
         }
         else
         {
            // A header-to-header or header-to-detail object ends on the same record where it
            // starts.
            CrystalAssert.ASSERT(bottomRight.isGroupHeaderSection() || bottomRight.isDetailSection());
            endRecord.setValue(startRecord.getValue());
         }
      }
      else if (topLeft.isGroupFooterSection())
      {
         // From a group footer, the footer must be the deeper end. The start is then moved to the
         // first row of that deeper group, and the end is left as computed for the common group.
         int endHierarchy = getMaxGroupLevel(drawingObject);
         CrystalAssert.ASSERT(topLeft.getGroupLevel() == endHierarchy);
         if (endHierarchy != startHierarchy)
         {
            int groupChildIndex = startRecord.getValue();
            int collapseChildIndex = -1;
            if (isHierarchicalGroup(topLeft))
            {
               collapseChildIndex = 0;
            }
            computeRowRange(drawingObject, fetchContextNode, groupChildIndex, endHierarchy,
                     collapseChildIndex, null, startRecord);
         }
         else
         {
            assert false;
            startRecord.setValue(endRecord.getValue());
         }
      }
   }

   /**
    * A point in report order, used to test whether a formatted section lies before, inside or
    * after an object's extent. recordNumber is not final so placeSpanningObject can overwrite it
    * after computing the record range. Callers fill columnIndex with a start hierarchy level and
    * rowIndex with an end hierarchy level or a hierarchical start.
    */
   private static class PlacementKey
   {
      int recordNumber;
      final Section section;
      final int columnIndex;
      final int rowIndex;
      final int yOffset;

      PlacementKey( int recordNumber, Section section, int columnIndex, int rowIndex, int yOffset )
      {
         this.recordNumber = recordNumber;
         this.section = section;
         this.columnIndex = columnIndex;
         this.rowIndex = rowIndex;
         this.yOffset = yOffset;
      }

      // Orders by record number, then hierarchy levels (for data sections), then section order and y offset.
      int compareTo( IReportDefinition reportDefinition, PlacementKey key, boolean repeatHeaderPlacement )
      {
         // The record and hierarchy tests only apply when both sections are detail or group
         // sections. Any comparison with a page-level section goes straight to section order and y
         // offset.
         Section otherSection = key.section;
         if (isDetailOrGroupSection(this.section) && isDetailOrGroupSection(otherSection))
         {
            // Placements made in a repeated header skip the record comparison, so they are
            // compared by level, section and offset alone.
            if (!repeatHeaderPlacement)
            {
               if (this.recordNumber > key.recordNumber)
               {
                  return 1;
               }
               if (this.recordNumber < key.recordNumber)
               {
                  return -1;
               }
            }
            // The order is reversed here: a larger value sorts first. For the same record, a key
            // at hierarchy level 3 comes before one at level 1. Negative values on both sides mean
            // no level and fall through.
            if (this.columnIndex >= 0 && key.columnIndex >= 0)
            {
               if (this.columnIndex > key.columnIndex)
               {
                  return -1;
               }
               if (this.columnIndex < key.columnIndex)
               {
                  return 1;
               }
            }
            else
            {
               assert this.columnIndex < 0 && key.columnIndex < 0;
            }
            if (this.rowIndex >= 0 && key.rowIndex >= 0)
            {
               if (this.rowIndex > key.rowIndex)
               {
                  return -1;
               }
               if (this.rowIndex < key.rowIndex)
               {
                  return 1;
               }
            }
            else
            {
               assert this.rowIndex < 0 && key.rowIndex < 0;
            }
         }
         // The final order is the section's index in the report definition, then the y offset. For
         // example, two keys in the same section at y 100 and 400 compare as -1.
         int sectionIndex = reportDefinition.getSectionIndex(this.section);
         int otherSectionIndex = reportDefinition.getSectionIndex(otherSection);
         if (sectionIndex > otherSectionIndex)
         {
            return 1;
         }
         if (sectionIndex < otherSectionIndex)
         {
            return -1;
         }
         if (this.yOffset > key.yOffset)
         {
            return 1;
         }
         if (this.yOffset < key.yOffset)
         {
            return -1;
         }
         return 0;
      }
   }

   /**
    * Position of a formatted section within the container, built up by SectionCollector while it
    * descends. Each change returns a new instance, so offsets handed to sibling subtrees are never
    * altered. A columnIndex or rowIndex of -1 means the path enters no column or row.
    */
   private static class SectionOffset
   {
      public final FormattedSection section;
      public final int xOffset;
      public final int yOffset;
      private final int columnIndex;
      public final int columnOffsetX;
      private final int rowIndex;
      public final int rowOffsetY;

      public SectionOffset()
      {
         this.section = null;
         this.xOffset = 0;
         this.yOffset = 0;
         this.columnIndex = -1;
         this.columnOffsetX = 0;
         this.rowIndex = -1;
         this.rowOffsetY = 0;
      }

      private SectionOffset( FormattedSection formattedSection, int xOffset, int yOffset,
                             int columnIndex, int columnOffsetX, int rowIndex, int rowOffsetY )
      {
         this.section = formattedSection;
         this.xOffset = xOffset;
         this.yOffset = yOffset;
         this.columnIndex = columnIndex;
         this.columnOffsetX = columnOffsetX;
         this.rowIndex = rowIndex;
         this.rowOffsetY = rowOffsetY;
      }

      private SectionOffset withSection( FormattedSection formattedSection )
      {
         return new SectionOffset(formattedSection, this.xOffset, this.yOffset, this.columnIndex,
                  this.columnOffsetX, this.rowIndex, this.rowOffsetY);
      }

      SectionOffset offsetBy( TwipPoint offset )
      {
         // A zero move returns the same instance. This is fine because instances never change.
         if (offset.x == 0 && offset.y == 0)
         {
            return this;
         }
         return new SectionOffset(this.section, this.xOffset + offset.x, this.yOffset + offset.y,
                  this.columnIndex, this.columnOffsetX, this.rowIndex, this.rowOffsetY);
      }

      SectionOffset enterColumn( TwipPoint offset, int columnIndex, int columnOffsetX )
      {
         // Asserts that no column has been entered yet on this path, so only a single level of
         // column nesting is expected.
         assert this.columnIndex < 0;
         return new SectionOffset(this.section, this.xOffset + offset.x, this.yOffset + offset.y,
                  columnIndex, columnOffsetX, this.rowIndex, this.rowOffsetY);
      }

      SectionOffset enterRow( TwipPoint offset, int rowIndex, int rowOffsetY )
      {
         assert this.rowIndex < 0;
         return new SectionOffset(this.section, this.xOffset + offset.x, this.yOffset + offset.y,
                  this.columnIndex, this.columnOffsetX, rowIndex, rowOffsetY);
      }

      public int getColumnIndex()
      {
         // A section outside any column reports column 0, so callers treat it like the first
         // column.
         if (this.columnIndex >= 0)
         {
            return this.columnIndex;
         }
         return 0;
      }

      @Override
      public String toString()
      {
         return this.section.toString() + ", columnIndex = " + this.columnIndex + ", rowIndex = "
                  + this.rowIndex + ", columnOffsetX = " + this.columnOffsetX + ", rowOffsetY = "
                  + this.rowOffsetY + ", xOffset = " + this.xOffset + ", yOffset = " + this.yOffset;
      }
   }

   /**
    * Walks the container tree depth-first from the root, so the sections list holds formatted
    * sections in layout order and offsets maps each one to its accumulated SectionOffset. Call
    * collect before reading either result.
    */
   protected static class SectionCollector
   {
      private final ArrayList sections = new ArrayList();
      private final Map offsets = new HashMap();
      private final FormattedObjectContainer container;

      public SectionCollector( FormattedObjectContainer container )
      {
         this.container = container;
      }

      public void collect()
      {
         // The root starts at offset (0,0) with no section, column or row.
         SectionOffset zeroOffset = new SectionOffset();
         collectContainer(this.container, zeroOffset);
      }

      public List getSections()
      {
         return this.sections;
      }

      public Map getOffsets()
      {
         return this.offsets;
      }

      private void collectColumn( FormattedColumn column, SectionOffset offset )
      {
         // Row indices count only the FormattedRow children of this column. Other children just
         // add their position to the offset.
         int rowIndex = 0;
         int nChildren = column.getChildCount();
         for (int i = 0; i < nChildren; i++)
         {
            IFormattedObject formattedChild = column.getChild(i);
            TwipPoint position = column.getChildPosition(formattedChild);
            SectionOffset childOffset = null;
            if (formattedChild instanceof FormattedRow)
            {
               // The child's y position inside the column is kept as the row's own y offset.
               childOffset = offset.enterRow(position, rowIndex, position.y);
               rowIndex++;
            }
            else
            {
               childOffset = offset.offsetBy(position);
            }
            assert formattedChild instanceof FormattedObjectContainer;
            // Children that are not containers are not descended into.
            if (formattedChild instanceof FormattedObjectContainer)
            {
               collectContainer((FormattedObjectContainer)formattedChild, childOffset);
            }
         }
      }

      private void collectRow( FormattedRow row, SectionOffset offset )
      {
         // Column indices count only the FormattedColumn children of this row. For a row holding
         // two columns, they get indices 0 and 1.
         int columnIndex = 0;
         int nChildren = row.getChildCount();
         for (int i = 0; i < nChildren; i++)
         {
            IFormattedObject formattedChild = row.getChild(i);
            TwipPoint position = row.getChildPosition(formattedChild);
            SectionOffset childOffset = null;
            if (formattedChild instanceof FormattedColumn)
            {
               childOffset = offset.enterColumn(position, columnIndex, position.x);
               columnIndex++;
            }
            else
            {
               childOffset = offset.offsetBy(position);
            }
            assert formattedChild instanceof FormattedObjectContainer;
            if (formattedChild instanceof FormattedObjectContainer)
            {
               collectContainer((FormattedObjectContainer)formattedChild, childOffset);
            }
         }
      }

      private void collectContainer( FormattedObjectContainer formattedContainer, SectionOffset offset )
      {
         // A FormattedSection is a leaf: it is recorded with its offset and its children are not
         // walked.
         if (formattedContainer instanceof FormattedSection)
         {
            this.sections.add((FormattedSection)formattedContainer);
            SectionOffset sectionOffset = offset.withSection((FormattedSection)formattedContainer);
            this.offsets.put((FormattedSection)formattedContainer, sectionOffset);
         }
         else if (formattedContainer instanceof FormattedColumn)
         {
            collectColumn((FormattedColumn)formattedContainer, offset);
         }
         else if (formattedContainer instanceof FormattedRow)
         {
            collectRow((FormattedRow)formattedContainer, offset);
         }
         else
         {
            CrystalAssert.ASSERT(false, "Unknown formatted container type to format drawing object");
         }
      }
   }

   /**
    * An object whose top has been placed but whose height is not set yet. It holds the formatted
    * section where it started, the hierarchy level it was opened for, and the record number that
    * marks its end.
    */
   protected static class ObjectPlacement
   {
      final FormattedDrawingObject object;
      final FormattedSection section;
      final int level;
      final int recordNumber;

      ObjectPlacement( FormattedDrawingObject formattedObject, FormattedSection formattedSection,
                       int level, int recordNumber )
      {
         this.object = formattedObject;
         this.section = formattedSection;
         this.level = level;
         this.recordNumber = recordNumber;
      }

      boolean matches( DrawingObject drawingObject, int level )
      {
         // Matching is by the identity of the underlying drawing object and by level, so the same
         // object may be open at several hierarchy levels at once.
         return level == this.level && this.object.getInternalFormattedObject() == drawingObject;
      }

      boolean isRepeatHeaderPlacement()
      {
         // True only when the placement started in a repeated header that is the object's own
         // top-left section.
         if (this.section.isRepeatHeader()
                  && this.section.getSection() == this.object.getDrawingObject().getSection())
         {
            return true;
         }
         return false;
      }
   }

   protected static class PlacementList
   {
      private final ArrayList items = new ArrayList();

      /**
       * Linear scans: the list is searched element by element on every lookup.
       */
      private int indexOf( DrawingObject drawingObject, int level )
      {
         int nItems = this.items.size();
         for (int i = 0; i < nItems; i++)
         {
            ObjectPlacement placement = (ObjectPlacement)this.items.get(i);
            if (placement.matches(drawingObject, level))
            {
               return i;
            }
         }
         return -1;
      }

      private int indexOf( FormattedDrawingObject formattedDrawingObject )
      {
         int nItems = this.items.size();
         for (int i = 0; i < nItems; i++)
         {
            ObjectPlacement placement = (ObjectPlacement)this.items.get(i);
            if (placement.object == formattedDrawingObject)
            {
               return i;
            }
         }
         return -1;
      }

      public boolean contains( DrawingObject drawingObject, int level )
      {
         return indexOf(drawingObject, level) >= 0;
      }

      public boolean add( FormattedDrawingObject formattedObject, FormattedSection formattedSection,
                          int level, int recordNumber )
      {
         // Each pair of drawing object and level may appear only once. isPlaced is checked before
         // adding, so this assertion holds.
         CrystalAssert.ASSERT(!contains((DrawingObject)formattedObject.getInternalFormattedObject(),
                  level));
         ObjectPlacement objectPlacement = new ObjectPlacement(formattedObject, formattedSection,
                  level, recordNumber);
         return this.items.add(objectPlacement);
      }

      public boolean remove( FormattedDrawingObject formattedDrawingObject )
      {
         // Removal is by identity of the formatted object. The assertion expects the object to be
         // open.
         int index = indexOf(formattedDrawingObject);
         assert index >= 0;
         if (index >= 0)
         {
            this.items.remove(index);
            return true;
         }
         return false;
      }

      int size()
      {
         return this.items.size();
      }

      ObjectPlacement get( int index )
      {
         return (ObjectPlacement)this.items.get(index);
      }
   }

   /**
    * Unsuppressed boxes followed by lines. Entries are set to null (not removed) when a page-level
    * object finishes, so indices stay stable while other loops walk the list.
    */
   private List drawingObjects = null;
   /**
    * Placements still waiting for their height, in the order they were opened.
    */
   private final PlacementList placements = new PlacementList();
   /**
    * Finished formatted objects, later sorted and inserted into the container.
    */
   private final List placedObjects = new ArrayList();
   /**
    * Location of every created formatted object, both open and finished, keyed by the formatted
    * object. It is filled by createFormattedObject and read back for heights, sorting and
    * insertion.
    */
   private final Map placedPositions = new HashMap();
   private List sections = null;

   private boolean isPlaced( DrawingObject drawingObject, int level )
   {
      boolean isPlaced = this.placements.contains(drawingObject, level);
      return isPlaced;
   }

   private void addPlacement( FormattedDrawingObject formattedObject,
                              FormattedSection formattedSection, int level, int recordNumber )
   {
      this.placements.add(formattedObject, formattedSection, level, recordNumber);
   }

   private void finishPlacement( FormattedDrawingObject formattedObject )
   {
      // Moves the object from open to finished. Page-level objects are also blanked in
      // drawingObjects so no later section opens them again. Data-section objects stay listed so
      // they can be placed again for later records.
      this.placements.remove(formattedObject);
      this.placedObjects.add(formattedObject);
      if (touchesPageLevel(formattedObject.getDrawingObject()))
      {
         int index = this.drawingObjects.indexOf(formattedObject.getDrawingObject());
         CrystalAssert.ASSERT(index >= 0);
         if (index >= 0)
         {
            this.drawingObjects.set(index, null);
         }
      }
   }

   private FormattedDrawingObject createFormattedObject( DrawingObject drawingObject,
                                                         TwipPoint location ) throws GeneralException
   {
      FormattedDrawingObject formattedObject = null;
      if (drawingObject instanceof LineObject)
      {
         // Size starts at zero. The real height is set when the placement is finished.
         TwipSize size = TwipSize.ZERO_SIZE;
         formattedObject = new FormattedLineObject((LineObject)drawingObject, size);
      }
      else if (drawingObject instanceof BoxObject)
      {
         TwipSize size = TwipSize.ZERO_SIZE;
         formattedObject = new FormattedBoxObject((BoxObject)drawingObject, size);
      }
      else
      {
         // For any other type the result stays null. placeObject and placeSectionObject treat null
         // as not placed.
         CrystalAssert.ASSERT(false, "Unknown drawing object type");
      }
      this.placedPositions.put(formattedObject, location);
      return formattedObject;
   }

   /**
    * Cache of the last section looked up in sectionOffsets, shared by getColumnIndex and
    * getYOffset so repeated calls for the same section skip the map lookup.
    */
   private SectionOffset currentOffset = null;
   private FormattedSection currentSection = null;
   /**
    * Set by addLinesAndBoxes from the SectionCollector before any placement runs.
    */
   private Map sectionOffsets = null;

   private int getColumnIndex( FormattedSection formattedSection )
   {
      if (formattedSection == this.currentSection)
      {
         return this.currentOffset.getColumnIndex();
      }
      // On a cache miss the section must have been collected. The looked-up offset then becomes
      // the new cached entry.
      SectionOffset offset = (SectionOffset)this.sectionOffsets.get(formattedSection);
      assert offset != null;
      this.currentOffset = offset;
      this.currentSection = formattedSection;
      return offset.getColumnIndex();
   }

   private int getYOffset( FormattedSection formattedSection )
   {
      if (formattedSection == this.currentSection)
      {
         // Vertical offset of the section's top within the container, the base for every y
         // computed here.
         return this.currentOffset.yOffset;
      }
      SectionOffset offset = (SectionOffset)this.sectionOffsets.get(formattedSection);
      assert offset != null;
      this.currentOffset = offset;
      this.currentSection = formattedSection;
      return offset.yOffset;
   }

   private int getVerticalCut( FormattedSection formattedSection )
   {
      // Used as the section-local y at which this formatted slice begins. A local y minus this
      // value gives the y within the slice.
      return formattedSection.getCumulativeVerticalCutPosition();
   }

   private int getPlacedY( FormattedDrawingObject formattedObject )
   {
      // Precondition: the object was created by createFormattedObject, which stores its location.
      // Otherwise the lookup gives null.
      return ((TwipPoint)this.placedPositions.get(formattedObject)).y;
   }

   public LineAndBoxFormatter2( ReportFormatInfoBase formatInfo, FormattedObjectContainer container,
                                IFetchContextNode fetchContextNode )
   {
      this.reportDefinition = formatInfo.getReportDefinition();
      this.fetchNode = fetchContextNode;
      this.container = container;
      // The container's cut and width are read once here, at construction.
      this.containerLeft = container.getCumulativeHorizontalCutPosition();
      this.containerWidth = container.getWidth();
   }

   public void showFormattedSectionMetrics()
   {
      // Needs sections and sectionOffsets, which exist only after addLinesAndBoxes has collected
      // them. That collection is skipped when there are no drawing objects.
      System.out.println("Number of sections = " + this.sections.size());
      int nSections = this.sections.size();
      for (int i = 0; i < nSections; i++)
      {
         FormattedSection formattedSection = (FormattedSection)this.sections.get(i);
         SectionOffset sectionOffset = (SectionOffset)this.sectionOffsets.get(formattedSection);
         assert sectionOffset != null;
         System.out.println("Section " + i + ", " + sectionOffset.toString()
                  + ", H-Cut position = " + formattedSection.getCumulativeHorizontalCutPosition()
                  + ", V-Cut position = " + formattedSection.getCumulativeVerticalCutPosition()
                  + ", Width = " + formattedSection.getWidth());
      }
   }

   public void addLinesAndBoxes() throws GeneralException
   {
      this.drawingObjects = new ArrayList();
      // Boxes are listed before lines, and that list order is the order placement loops visit
      // them.
      this.drawingObjects.addAll(ReportHelper.fetchBoxObjects(this.reportDefinition));
      this.drawingObjects.addAll(ReportHelper.fetchLineObjects(this.reportDefinition));
      // The index advances only when nothing is removed, because removal shifts the next object
      // into slot i.
      for (int i = 0; i < this.drawingObjects.size();)
      {
         DrawingObject drawingObject = (DrawingObject)this.drawingObjects.get(i);
         if (drawingObject.getObjectProperties().isSuppress())
         {
            this.drawingObjects.remove(i);
         }
         else
         {
            i++;
         }
      }
      // With no unsuppressed objects, nothing is collected or added.
      if (this.drawingObjects.size() <= 0)
      {
         return;
      }
      SectionCollector collector = new SectionCollector(this.container);
      collector.collect();
      this.sections = collector.getSections();
      this.sectionOffsets = collector.getOffsets();
      try
      {
         placeAllSections();
      }
      catch (DataEngineException de)
      {
         // Data engine failures during placement are rethrown as GeneralException with an empty
         // message and the original as the cause.
         throw new GeneralException("", de);
      }
      // Repetition runs before sorting, so the copies are sorted together with the originals
      // before everything is inserted.
      repeatOnHorizontalPages();
      sortPlacedObjects();
      addToContainer();
   }

   /**
    * Orders finished objects for insertion. Boxes come before lines. Then come the top-left
    * section's index, the object's index among the section's report objects, greater height first,
    * then x, then y. Both objects must have entries in positions.
    */
   protected static class DrawingObjectComparator implements Comparator
   {
      private final IReportDefinition definition;
      private final Map positions;

      DrawingObjectComparator( IReportDefinition definition, Map positions )
      {
         this.definition = definition;
         this.positions = positions;
      }

      public int compare( Object obj1, Object obj2 )
      {
         FormattedDrawingObject formattedDrawingObject1 = (FormattedDrawingObject)obj1;
         FormattedDrawingObject formattedDrawingObject2 = (FormattedDrawingObject)obj2;
         // Mixed types decide at once. For example, a line against a box gives 1, so the box sorts
         // first.
         if (formattedDrawingObject1 instanceof FormattedLineObject)
         {
            if (formattedDrawingObject2 instanceof FormattedBoxObject)
            {
               return 1;
            }
         }
         else if (formattedDrawingObject2 instanceof FormattedLineObject)
         {
            return -1;
         }
         DrawingObject drawingObject1 = (DrawingObject)formattedDrawingObject1.getInternalFormattedObject();
         DrawingObject drawingObject2 = (DrawingObject)formattedDrawingObject2.getInternalFormattedObject();
         Section section1 = drawingObject1.getSection();
         Section section2 = drawingObject2.getSection();
         int sectionIndex1 = this.definition.getSectionIndex(section1);
         int sectionIndex2 = this.definition.getSectionIndex(section2);
         if (sectionIndex1 > sectionIndex2)
         {
            return 1;
         }
         if (sectionIndex1 < sectionIndex2)
         {
            return -1;
         }
         int objectIndex1 = section1.getReportObjects().indexOf(drawingObject1);
         int objectIndex2 = section2.getReportObjects().indexOf(drawingObject2);
         if (objectIndex1 > objectIndex2)
         {
            return 1;
         }
         if (objectIndex1 < objectIndex2)
         {
            return -1;
         }
         // Copies of one object share section and index. The taller copy sorts first, then the
         // leftmost, then the topmost.
         int height1 = formattedDrawingObject1.getSize().cy;
         int height2 = formattedDrawingObject2.getSize().cy;
         if (height1 > height2)
         {
            return -1;
         }
         if (height1 < height2)
         {
            return 1;
         }
         TwipPoint position1 = (TwipPoint)this.positions.get(formattedDrawingObject1);
         TwipPoint position2 = (TwipPoint)this.positions.get(formattedDrawingObject2);
         if (position1.x > position2.x)
         {
            return 1;
         }
         if (position1.x < position2.x)
         {
            return -1;
         }
         if (position1.y > position2.y)
         {
            return 1;
         }
         if (position1.y < position2.y)
         {
            return -1;
         }
         return 0;
      }
   }

   private void sortPlacedObjects()
   {
      Collections.sort(this.placedObjects, new DrawingObjectComparator(this.reportDefinition,
               this.placedPositions));
   }

   private void addToContainer()
   {
      // Indexes 0, 1, 2 and so on are passed in sorted order, so the sorted order carries over
      // into the container's children.
      int index = 0;
      Iterator it = this.placedObjects.iterator();
      while (it.hasNext())
      {
         FormattedDrawingObject formattedObject = (FormattedDrawingObject)it.next();
         TwipPoint position = (TwipPoint)this.placedPositions.get(formattedObject);
         this.container.add(formattedObject, index);
         this.container.setChildPosition(formattedObject, position);
         index++;
      }
   }

   // Drops objects outside the container and adds copies of objects repeated on each horizontal page.
   private void repeatOnHorizontalPages()
   {
      // Usable page width is the page width minus the left and right margins. For example, 12240
      // minus 1440 and 1440 gives 9360. If it is not positive, nothing is dropped or repeated.
      int pageWidth = this.reportDefinition.getPageSize().getWidth();
      Margins margins = this.reportDefinition.getMargins();
      pageWidth -= (margins.getLeft() + margins.getRight());
      if (pageWidth <= 0)
      {
         return;
      }
      // nPlacements is taken before copies are appended, so the copies added in this loop are not
      // examined again.
      int nPlacements = this.placedObjects.size();
      for (int i = 0; i < nPlacements; i++)
      {
         FormattedDrawingObject formattedDrawingObject = (FormattedDrawingObject)this.placedObjects.get(i);
         DrawingObject drawingObject = (DrawingObject)formattedDrawingObject.getInternalFormattedObject();
         TwipPoint position = (TwipPoint)this.placedPositions.get(formattedDrawingObject);
         int width = formattedDrawingObject.getWidth();
         int right = position.x + width;
         // An object lying wholly left of 0 or wholly right of the container width is dropped. i
         // and nPlacements are stepped back so the next object, shifted into slot i, is still
         // visited.
         if (position.x > this.containerWidth || right < 0)
         {
            this.placedPositions.remove(formattedDrawingObject);
            this.placedObjects.remove(i);
            i--;
            nPlacements--;
         }
         if (!drawingObject.getObjectProperties().isRepeatOnHorizontalPages())
         {
         }
         else
         {
            // repeatX first holds the right edge of the copy one page over. If that is still
            // negative, it moves forward by whole pages, rounding up: for -2500 with a page width
            // of 1000, pages is 3 and repeatX becomes 500.
            int repeatX = right + pageWidth;
            if (repeatX < 0)
            {
               int pages = (-repeatX + pageWidth - 1) / pageWidth;
               repeatX += pages * pageWidth;
            }
            assert repeatX >= 0;
            // Subtracting the width turns the right edge into a left edge. Copies step by one page
            // width while they start inside the container. With x 100, width 200, page width 1000
            // and container width 3000, copies land at 1100 and 2100.
            for (repeatX -= width; repeatX < this.containerWidth; repeatX += pageWidth)
            {
               try
               {
                  // Each copy is a clone of the formatted object, kept at the original's y.
                  Object clone = formattedDrawingObject.clone();
                  TwipPoint repeatLocation = new TwipPoint(repeatX, position.y);
                  FormattedDrawingObject repeatObject = (FormattedDrawingObject)clone;
                  this.placedObjects.add(repeatObject);
                  this.placedPositions.put(repeatObject, repeatLocation);
               }
               catch (CloneNotSupportedException e)
               {
                  assert false;
               }
               right += pageWidth;
            }
         }
      }
   }

   private boolean placeAllSections() throws DataEngineException, GeneralException
   {
      FormattedSection firstDataSection = null;
      FormattedSection prevFormattedSection = null;
      int nSections = this.sections.size();
      for (int i = 0; i < nSections; i++)
      {
         FormattedSection formattedSection = (FormattedSection)this.sections.get(i);
         assert formattedSection != null;
         Section section = formattedSection.getSection();
         assert section != null;
         // The first data section that is not a repeated header is tracked here.
         if (firstDataSection == null && isDetailOrGroupSection(section))
         {
            if (!formattedSection.isRepeatHeader())
            {
               firstDataSection = formattedSection;
            }
         }
         if (prevFormattedSection != null)
         {
            int prevColumnIndex = getColumnIndex(prevFormattedSection);
            int columnIndex = getColumnIndex(formattedSection);
            // A change of column between consecutive sections ends every open data-level placement
            // at the previous section's bottom. Page-level placements stay open across the column
            // break.
            if (prevColumnIndex != columnIndex)
            {
               int prevBottom = getYOffset(prevFormattedSection) + prevFormattedSection.getHeight();
               setPlacementHeights(prevBottom, true);
            }
         }
         // Open placements are tested against this section before new ones are opened in it, so a
         // placement opened here is not ended by this same section in this pass.
         resizePlacements(formattedSection, prevFormattedSection);
         placeObjectsInSection(formattedSection);
         placeSectionObjects(formattedSection);
         FormattedSection nextFormattedSection = null;
         if (i + 1 < nSections)
         {
            nextFormattedSection = (FormattedSection)this.sections.get(i + 1);
         }
         // The next section is passed so closePlacements can check whether a line at its top
         // covers a box's bottom edge. It is null for the last section.
         closePlacements(formattedSection, nextFormattedSection);
         prevFormattedSection = formattedSection;
      }
      // After the last section, every placement still open, page level included, is ended at the
      // bottom of that section.
      if (prevFormattedSection != null)
      {
         int prevBottom = getYOffset(prevFormattedSection) + prevFormattedSection.getHeight();
         setPlacementHeights(prevBottom, false);
      }
      return true;
   }

   private boolean isPlacementValid( ObjectPlacement placement, FormattedSection formattedSection )
   {
      DrawingObject drawingObject = (DrawingObject)placement.object.getInternalFormattedObject();
      Section bottomRight = drawingObject.getBottomRightSection();
      Section section = formattedSection.getSection();
      // A repeated header only ends placements made in a repeated header, unless the object ends
      // in a page or report header.
      if (formattedSection.isRepeatHeader() && !bottomRight.isPageHeaderSection()
               && !bottomRight.isReportHeaderSection())
      {
         if (!placement.isRepeatHeaderPlacement())
         {
            return false;
         }
      }
      int columnIndex = getColumnIndex(formattedSection);
      // In columns other than the first, data sections do not end page-level objects.
      if (columnIndex != 0 && isDetailOrGroupSection(section))
      {
         if (touchesPageLevel(drawingObject))
         {
            return false;
         }
      }
      // Objects running from a page-level section into a data section are never ended here.
      // closePlacements handles them instead.
      if (isDetailOrGroupSection(section))
      {
         if (spansPageToGroup(drawingObject))
         {
            return false;
         }
      }
      // True means this section lies at or past the object's end. The section's key (print record,
      // section, start and end hierarchy, vertical cut) is compared with the end key (the
      // placement's record, the bottom-right section, its level, its hierarchical start and its
      // bottom y).
      PlacementKey formattedSectionKey = new PlacementKey(
               formattedSection.getDataPosition().getPrintRecordNumber(), section,
               getStartHierarchyLevel(formattedSection, drawingObject), getEndHierarchyLevel(
                        formattedSection, drawingObject), getVerticalCut(formattedSection));
      PlacementKey placementKey = new PlacementKey(placement.recordNumber, bottomRight,
               placement.level, getHierarchicalStart(drawingObject),
               drawingObject.getBottomRight().y);
      return (formattedSectionKey.compareTo(this.reportDefinition, placementKey, placement
              .isRepeatHeaderPlacement()) >= 0);
   }

   private int getBottomOffset( DrawingObject drawingObject, FormattedSection formattedSection,
                                FormattedSection nextFormattedSection )
   {
      // The object is cut at the top of the current section, not at its own bottom edge.
      return getYOffset(formattedSection);
   }

   private void resizePlacement( ObjectPlacement placement, FormattedSection formattedSection,
                                 FormattedSection nextFormattedSection )
   {
      FormattedDrawingObject formattedObject = placement.object;
      DrawingObject drawingObject = (DrawingObject)formattedObject.getInternalFormattedObject();
      int placementBottom = getBottomOffset(drawingObject, formattedSection, nextFormattedSection);
      // The height is the distance from the object's placed top to that cut. For example, a top at
      // 2000 and a section starting at 5000 give 3000.
      int objectHeight = placementBottom - getPlacedY(formattedObject);
      formattedObject.setSize(new TwipSize(drawingObject.getWidth(), objectHeight));
      finishPlacement(formattedObject);
      // Unlike closePlacements, which stops the object at its own bottom edge, this path ends it
      // at a section boundary, so it is marked as not closed at the bottom.
      formattedObject.setClosedAtBottom(false);
   }

   private void resizePlacements( FormattedSection formattedSection, FormattedSection nextFormattedSection )
   {
      // The index advances only for placements that stay open, because finishPlacement removes the
      // current one from the list.
      for (int i = 0; i < this.placements.size();)
      {
         ObjectPlacement placement = this.placements.get(i);
         if (isPlacementValid(placement, formattedSection))
         {
            resizePlacement(placement, formattedSection, nextFormattedSection);
         }
         else
         {
            i++;
         }
      }
   }

   private static int computeIndent( IReportDefinition reportDefinition,
                                     FormattedSection formattedSection, int columnIndex,
                                     DrawingObject drawingObject )
   {
      // Page-level objects are never indented.
      if (touchesPageLevel(drawingObject))
      {
         return 0;
      }
      int indentLevel = 0;
      Section topLeft = drawingObject.getSection();
      Section bottomRight = drawingObject.getBottomRightSection();
      // An object with both ends in detail sections takes the indent of every group. Otherwise it
      // indents only through the common group level.
      if (topLeft.isDetailSection() && bottomRight.isDetailSection())
      {
         indentLevel = ReportHelper.getGroupAreaPairs(reportDefinition).size();
      }
      else
      {
         indentLevel = getCommonGroupLevel(drawingObject);
      }
      int indent = 0;
      HierarchyLevels hierarchyInfo = formattedSection.getHierarchyLevels();
      // Group levels are 1-based, while group regions are indexed from 0. Only hierarchically
      // grouped groups add depth times indent. For example, depth 2 with an indent of 240 adds
      // 480.
      for (int i = 1; i <= indentLevel; i++)
      {
         IGroupRegion groupRegion = reportDefinition.getGroupRegion(i - 1);
         if (groupRegion.getGroupOptions().isGroupedHierarchically())
         {
            int level = hierarchyInfo.getHierarchyLevel(i);
            if (level > 0)
            {
               indent += (level * groupRegion.getGroupIndent());
            }
         }
      }
      MultiColumnInfo multiColumnInfo = reportDefinition.getMultiColumnInfo();
      // Each column to the right adds one detail width plus the gap. For example, column 2 with
      // width 3000 and gap 200 adds 6400.
      indent += (columnIndex * (multiColumnInfo.getDetailWidth() + multiColumnInfo
               .getHorizontalGap()));
      return indent;
   }

   private boolean placeObject( FormattedSection formattedSection, DrawingObject drawingObject,
                                int level, int recordNumber ) throws GeneralException
   {
      // An object is opened at most once per hierarchy level.
      if (isPlaced(drawingObject, level))
      {
         return false;
      }
      TwipPoint position = drawingObject.getPosition();
      int startHierarchyLevel = getStartHierarchyLevel(formattedSection, drawingObject);
      int columnIndex = getColumnIndex(formattedSection);
      int indent = computeIndent(this.reportDefinition, formattedSection, columnIndex, drawingObject);
      int x = position.x + indent;
      // When the placement level is shallower than the section's start level, x moves back left by
      // the group indent per level. For example, start 3, level 1 and indent 240 move it left by
      // 480.
      if (level != startHierarchyLevel)
      {
         int commonGroupLevel = getCommonGroupLevel(drawingObject);
         assert commonGroupLevel > 0;
         IGroupRegion groupRegion = this.reportDefinition.getGroupRegion(commonGroupLevel - 1);
         assert groupRegion.getGroupOptions().isGroupedHierarchically();
         x -= groupRegion.getGroupIndent() * (startHierarchyLevel - level);
      }
      x -= this.containerLeft;
      // A spanning object starts at the top of this section, because its real top lies in an
      // earlier section.
      TwipPoint location = new TwipPoint(x, getYOffset(formattedSection));
      FormattedDrawingObject formattedObject = createFormattedObject(drawingObject, location);
      if (formattedObject == null)
      {
         return false;
      }
      // The object began before this section, so it is marked as not closed at the top.
      formattedObject.setClosedAtTop(false);
      addPlacement(formattedObject, formattedSection, level, recordNumber);
      return true;
   }

   private void placeSpanningObject( FormattedSection formattedSection, DrawingObject drawingObject )
         throws DataEngineException, GeneralException
   {
      Section topLeft = drawingObject.getSection();
      // Repeated headers only open spanning objects whose top-left is a page or report header.
      if (formattedSection.isRepeatHeader() && !topLeft.isPageHeaderSection()
               && !topLeft.isReportHeaderSection())
      {
         return;
      }
      Section bottomRight = drawingObject.getBottomRightSection();
      Section section = formattedSection.getSection();
      boolean isDetailOrGroupSection = isDetailOrGroupSection(section);
      int columnIndex = getColumnIndex(formattedSection);
      if (columnIndex != 0 && isDetailOrGroupSection)
      {
         if (isPageLevelSection(topLeft) || isPageLevelSection(bottomRight))
         {
            return;
         }
      }
      // From a data section, objects that start in data and end page level are not opened.
      if (isDetailOrGroupSection && spansGroupToPage(drawingObject))
      {
         return;
      }
      // Objects that start page level and end in data are opened once, at level -1, with the
      // section's print record as the record to end on.
      if (isDetailOrGroupSection && spansPageToGroup(drawingObject))
      {
         placeObject(formattedSection, drawingObject, -1, formattedSection.getDataPosition().getPrintRecordNumber());
         return;
      }
      int startHierarchy = getStartHierarchyLevel(formattedSection, drawingObject);
      int endHierarchy = getEndHierarchyLevel(formattedSection, drawingObject);
      int currentHierarchy = startHierarchy;
      int printRecordNumber = formattedSection.getDataPosition().getPrintRecordNumber();
      int hierarchicalStart = getHierarchicalStart(drawingObject);
      // Tries each hierarchy level from the start level down to 0. Because it is a do-while, a
      // start of -1 is still tried once.
      do
      {
         PlacementKey formattedSectionKey = new PlacementKey(printRecordNumber, section,
                  startHierarchy, endHierarchy, getVerticalCut(formattedSection));
         PlacementKey boundsKeyStart = new PlacementKey(printRecordNumber, topLeft,
                  currentHierarchy, hierarchicalStart, drawingObject.getPosition().y);
         PlacementKey boundsKeyEnd = new PlacementKey(printRecordNumber, bottomRight,
                  currentHierarchy, hierarchicalStart, drawingObject.getBottomRight().y);
         // The record range from computeObjectRange replaces the print record in both bound keys,
         // so the object's start and end are compared as record positions.
         MutableInteger boundsRecordNumberStart = new MutableInteger(
                  boundsKeyStart.recordNumber);
         MutableInteger boundsRecordNumberEnd = new MutableInteger(
                  boundsKeyEnd.recordNumber);
         computeObjectRange(this.fetchNode, formattedSection, drawingObject, currentHierarchy,
                  boundsRecordNumberStart, boundsRecordNumberEnd);
         boundsKeyStart.recordNumber = boundsRecordNumberStart.getValue();
         boundsKeyEnd.recordNumber = boundsRecordNumberEnd.getValue();
         int compareStart = formattedSectionKey.compareTo(this.reportDefinition, boundsKeyStart, false);
         int compareEnd = formattedSectionKey.compareTo(this.reportDefinition, boundsKeyEnd, false);
         // The object is opened only when this section lies strictly between the object's start
         // and end. It records the end record, which isPlacementValid later compares against.
         if (compareStart > 0 && compareEnd < 0)
         {
            placeObject(formattedSection, drawingObject, currentHierarchy, boundsKeyEnd.recordNumber);
         }
         --currentHierarchy;
      }
      while (currentHierarchy >= 0);
   }

   private void placeObjectsInSection( FormattedSection formattedSection )
         throws DataEngineException, GeneralException
   {
      int nObjects = this.drawingObjects.size();
      for (int i = 0; i < nObjects; i++)
      {
         DrawingObject drawingObject = (DrawingObject)this.drawingObjects.get(i);
         if (drawingObject != null)
         {
            // Horizontal lines are not opened as spanning objects. They are placed only by
            // placeSectionObject, which finishes them at once.
            if (!(drawingObject instanceof LineObject)
                  || !((LineObject)drawingObject).isHorizontalLine())
            {
               placeSpanningObject(formattedSection, drawingObject);
            }
         }
      }
   }

   private boolean placeSectionObject( FormattedSection formattedSection, DrawingObject drawingObject )
         throws DataEngineException, GeneralException
   {
      Section section = formattedSection.getSection();
      // An object whose top lies below the section's height is not placed from this section.
      if (drawingObject.getPosition().y > section.getHeight())
      {
         return false;
      }
      int startHierarchyLevel = getStartHierarchyLevel(formattedSection, drawingObject);
      int printRecordNumber = formattedSection.getDataPosition().getPrintRecordNumber();
      int recordNumberStart = printRecordNumber;
      int recordNumberEnd = printRecordNumber;
      // Repeated headers keep the print record as both bounds. Other sections compute the object's
      // record range.
      if (!formattedSection.isRepeatHeader())
      {
         MutableInteger boundsRecordNumberStart = new MutableInteger(recordNumberStart);
         MutableInteger boundsRecordNumberEnd = new MutableInteger(recordNumberEnd);
         computeObjectRange(this.fetchNode, formattedSection, drawingObject, startHierarchyLevel,
                  boundsRecordNumberStart, boundsRecordNumberEnd);
         recordNumberStart = boundsRecordNumberStart.getValue();
         recordNumberEnd = boundsRecordNumberEnd.getValue();
      }
      // An object covering several records is placed only from the section at the first record of
      // its range.
      if (printRecordNumber != recordNumberStart)
      {
         return false;
      }
      // Objects whose ends are group sections at different levels with a deeper end hierarchy are
      // left to placeSpanningObject.
      if (!touchesPageLevel(drawingObject))
      {
         int endHierarchyLevel = getEndHierarchyLevel(formattedSection, drawingObject);
         if (endHierarchyLevel > 0)
         {
            return false;
         }
      }
      if (isPlaced(drawingObject, startHierarchyLevel))
      {
         return false;
      }
      // isHorizontalLine holds only the LineObject test. The horizontal check is repeated wherever
      // it matters.
      boolean isHorizontalLine = drawingObject instanceof LineObject;
      // These checks apply only when the formatted section is a slice of its report section.
      if (isOpenAtBottom(formattedSection) || isOpenAtTop(formattedSection))
      {
         // Skips an object whose top lies at or beyond the bottom of this slice, and an object
         // entirely above the slice in the same section unless it expands to the next section.
         if (drawingObject.getYOffsetInSection() >= formattedSection.getHeight()
                  + getVerticalCut(formattedSection))
         {
            return false;
         }
         if (drawingObject.getBottomRightSection() == drawingObject.getSection()
                  && drawingObject.getBottomRight().y < getVerticalCut(formattedSection)
                  && !drawingObject.isExpandToNextSection())
         {
            return false;
         }
         if (isHorizontalLine && ((LineObject)drawingObject).isHorizontalLine())
         {
            // An expanding horizontal line belongs at the section's bottom, so a slice open at the
            // bottom skips it. A non-expanding one is skipped when it sits above the cut.
            if (drawingObject.isExpandToNextSection())
            {
               if (isOpenAtBottom(formattedSection))
               {
                  return false;
               }
            }
            else
            {
               if (drawingObject.getYOffsetInSection() < getVerticalCut(formattedSection))
               {
                  return false;
               }
            }
         }
      }
      // An expanding horizontal line goes to the slice's bottom. Otherwise the object goes at its
      // local y minus the cut, or at the slice's top when it starts above the cut. For example,
      // offset 5000, local y 800 and cut 500 give 5300.
      int y = getYOffset(formattedSection);
      if (isHorizontalLine && ((LineObject)drawingObject).isHorizontalLine()
               && drawingObject.isExpandToNextSection())
      {
         y += formattedSection.getHeight();
      }
      else if (drawingObject.getYOffsetInSection() > getVerticalCut(formattedSection))
      {
         y += drawingObject.getYOffsetInSection() - getVerticalCut(formattedSection);
      }
      int columnIndex = getColumnIndex(formattedSection);
      int indent = computeIndent(this.reportDefinition, formattedSection, columnIndex, drawingObject);
      int x = drawingObject.getPosition().x + indent;
      x -= this.containerLeft;
      TwipPoint location = new TwipPoint(x, y);
      FormattedDrawingObject formattedObject = createFormattedObject(drawingObject, location);
      if (formattedObject == null)
      {
         return false;
      }
      // The end record of the range is stored so isPlacementValid can tell when later sections
      // pass the object's last record.
      addPlacement(formattedObject, formattedSection, startHierarchyLevel, recordNumberEnd);
      if (isOpenAtTop(formattedSection)
               && getVerticalCut(formattedSection) > drawingObject.getYOffsetInSection())
      {
         formattedObject.setClosedAtTop(false);
      }
      // Horizontal lines are finished at once with height zero and never stay open.
      if (isHorizontalLine && ((LineObject)drawingObject).isHorizontalLine())
      {
         formattedObject.setSize(new TwipSize(drawingObject.getWidth(), 0));
         finishPlacement(formattedObject);
      }
      return true;
   }

   void placeSectionObjects( FormattedSection formattedSection ) throws DataEngineException,
         GeneralException
   {
      Section section = formattedSection.getSection();
      int nObjects = this.drawingObjects.size();
      for (int i = 0; i < nObjects; i++)
      {
         DrawingObject drawingObject = (DrawingObject)this.drawingObjects.get(i);
         // Only objects whose top-left section is this section's report section are tried here.
         if (drawingObject != null && drawingObject.getSection() == section)
         {
            placeSectionObject(formattedSection, drawingObject);
         }
      }
   }

   // True when a line at the top of the next section covers the bottom edge of the box.
   private boolean hasCoveringTopLine( FormattedSection formattedSection,
                                       FormattedSection nextFormattedSection, BoxObject boxObject )
   {
      assert nextFormattedSection != formattedSection;
      // The last section has no following section, so nothing can cover the box.
      if (nextFormattedSection == null)
      {
         return false;
      }
      if (boxObject.getLineStyle() == LineStyle.noLine)
      {
         return false;
      }
      Section section = formattedSection.getSection();
      if (!boxObject.isExpandToNextSection())
      {
         // A box that does not expand must reach the section's bottom for its bottom edge to be
         // covered.
         if (boxObject.getBottomRight().y < section.getHeight())
         {
            return false;
         }
      }
      TwipSize cornerEllipse = boxObject.getAdornment().getCornerEllipse();
      // Boxes with rounded corners are never treated as covered.
      if (cornerEllipse.cx > 0 || cornerEllipse.cy > 0)
      {
         return false;
      }
      Section nextSection = nextFormattedSection.getSection();
      int nObjects = this.drawingObjects.size();
      for (int i = 0; i < nObjects; i++)
      {
         DrawingObject drawingObject = (DrawingObject)this.drawingObjects.get(i);
         if (drawingObject != null && drawingObject.getSection() == nextSection)
         {
            // A covering object starts at y 0 of the next section, spans at least the box's
            // horizontal extent, and has a line width at least as large as the box's.
            if (drawingObject.getYOffsetInSection() == 0)
            {
               if (drawingObject.getXOffsetInSection() <= boxObject.getXOffsetInSection())
               {
                  if (drawingObject.getBottomRight().x >= boxObject.getBottomRight().x)
                  {
                     if (!(boxObject.getLineWidth() > drawingObject.getLineWidth()))
                     {
                        return true;
                     }
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * True when this formatted section is the last slice of its report section in the list. For
    * sections [A1, B, A2] sharing report section A, A1 gives false and A2 gives true.
    */
   private boolean isLastOfSection( FormattedSection formattedSection )
   {
      int nSections = this.sections.size();
      if (nSections <= 0)
      {
         // An empty list, or a section not found in the list, answers true.
         assert false;
         return true;
      }
      Section section = formattedSection.getSection();
      for (int i = nSections - 1; i >= 0; --i)
      {
         FormattedSection sectionToTest = (FormattedSection)this.sections.get(i);
         if (sectionToTest == formattedSection)
         {
            return true;
         }
         if (sectionToTest.getSection() == section)
         {
            return false;
         }
      }
      assert false;
      return true;
   }

   private void closePlacements( FormattedSection formattedSection, FormattedSection nextFormattedSection )
   {
      Section section = formattedSection.getSection();
      int nObjects = this.drawingObjects.size();
      for (int i = 0; i < nObjects; i++)
      {
         DrawingObject drawingObject = (DrawingObject)this.drawingObjects.get(i);
         if (drawingObject == null)
         {
         }
         else if (drawingObject.getBottomRightSection() == section)
         {
            // Objects from page level into data are closed only at the last slice of their
            // bottom-right section. Other objects may close in any slice.
            if (!spansPageToGroup(drawingObject) || isLastOfSection(formattedSection))
            {
               int startHierarchyLevel = getStartHierarchyLevel(formattedSection, drawingObject);
               // Placements are scanned newest first, and the loop stops after the first one it
               // finishes, so each section closes at most one placement per object.
               for (int placementIndex = this.placements.size() - 1; placementIndex >= 0; --placementIndex)
               {
                  ObjectPlacement placement = this.placements.get(placementIndex);
                  FormattedDrawingObject formattedObject = placement.object;
                  int level = placement.level;
                  // Because && binds tighter than ||, page-level objects match on object and level
                  // alone. Other objects also need a repeat-header placement or the same print
                  // record, and an end hierarchy of at most 0.
                  if (formattedObject.getInternalFormattedObject() == drawingObject
                           && startHierarchyLevel == level
                           && (touchesPageLevel(drawingObject)
                                    || (placement.isRepeatHeaderPlacement()
                                             || formattedSection.getDataPosition().getPrintRecordNumber() == placement.recordNumber)
                                    && getEndHierarchyLevel(formattedSection, drawingObject) <= 0))
                  {
                     TwipPoint bottomRight = drawingObject.getBottomRight();
                     // The object's bottom must fall inside this slice, from the cut to the cut
                     // plus the height. Otherwise the placement stays open for a later slice.
                     if (bottomRight.y >= getVerticalCut(formattedSection)
                              && bottomRight.y <= getVerticalCut(formattedSection) + formattedSection.getHeight())
                     {
                        // The bottom is the slice's top plus the bottom's offset below the cut, or
                        // the slice's bottom for objects that expand to the next section.
                        int placementBottom = getYOffset(formattedSection)
                                 + (bottomRight.y - getVerticalCut(formattedSection));
                        if (drawingObject.isExpandToNextSection())
                        {
                           placementBottom = getYOffset(formattedSection)
                                    + formattedSection.getHeight();
                        }
                        int height = placementBottom - getPlacedY(formattedObject);
                        formattedObject.setSize(new TwipSize(drawingObject.getWidth(), height));
                        finishPlacement(formattedObject);
                        if (drawingObject instanceof BoxObject
                                 && hasCoveringTopLine(formattedSection, nextFormattedSection,
                                          (BoxObject)drawingObject))
                        {
                           ((FormattedBoxObject)formattedObject).setBottomLineCovered(true);
                        }
                        break;
                     }
                  }
               }
            }
         }
      }
   }

   private void setPlacementHeights( int placementBottom, boolean bounded )
   {
      // When bounded, page-level placements stay open and are skipped. Every other placement is
      // finished and removed, which is why the index does not advance after finishing one.
      for (int i = 0; i < this.placements.size();)
      {
         FormattedDrawingObject formattedObject = this.placements.get(i).object;
         DrawingObject drawingObject = (DrawingObject)formattedObject.getInternalFormattedObject();
         if (bounded && touchesPageLevel(drawingObject))
         {
            i++;
            continue;
         }
         // Each ended object stretches from its placed top to the given bottom, e.g. a top at 1200
         // and a bottom at 8000 give a height of 6800.
         int objectHeight = placementBottom - getPlacedY(formattedObject);
         formattedObject.setSize(new TwipSize(drawingObject.getWidth(), objectHeight));
         finishPlacement(formattedObject);
         formattedObject.setClosedAtBottom(false);
      }
   }
}
