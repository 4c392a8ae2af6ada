package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.dranetor.reports.formatter.formatter.linemodel.ListNeighborSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class RichTextLineAlgorithm implements ILineAlgorithm {
   /**
    * All layout units. prepareUnits sorts this list by position, and the integers in
    * specialUnitIndices and regularUnitIndices are positions in that sorted order, so reordering
    * or removing units afterwards leaves those indices pointing at other units until prepareUnits
    * runs again.
    */
   private final List<LayoutUnit> units = new ArrayList();
   private final List<SlottedModelLine> lines = new ArrayList();
   /**
    * Group units are kept here rather than in units, so they are not sorted, placed on lines or
    * counted; UnitRelocator walks them to move their children between lines.
    */
   private final List<LayoutUnit> groupUnits = new ArrayList();
   /**
    * getModelledObjectCount subtracts this list from the unit count, and shiftBelow moves its
    * units together with the others.
    */
   private final List<LayoutUnit> unmodelledUnits = new ArrayList();
   /**
    * Raw set, queried by isLayoutUnitIgnored with the autoboxed id and emptied by
    * clearLayoutState.
    */
   private final Set ignoredUnitIds = new TreeSet();
   /**
    * Holds the baselines of the model lines, one entry for each line added. Searches sort the list
    * first, and lineAtBaselineIndex reads it by index, so it must be sorted before an index
    * returned by a search is used.
    */
   private final List<Integer> baselinePositions = new ArrayList();
   /**
    * Maps a baseline to its line; because the key is a position, a second line with the same
    * baseline replaces the first entry while baselinePositions keeps both values.
    */
   private final Map<Integer, SlottedModelLine> linesByBaseline = new TreeMap();
   /**
    * Positions in the sorted units list, split by isSpecialObject; regular units are placed by
    * placeRegularUnits, special ones later by processSpecialObjects.
    */
   private final Set<Integer> specialUnitIndices = new TreeSet();
   private final Set<Integer> regularUnitIndices = new TreeSet();
   Properties options;
   private final RichTextLineAlgorithm.UnitRelocator unitRelocator = new RichTextLineAlgorithm.UnitRelocator();
   private int groupUnitCounter = 1;
   private int unitCounter = 0;
   private boolean modelled = false;
   /**
    * Vertical tolerance, set in prepareUnits. It decides whether a unit's bottom is close enough
    * to an existing baseline and whether a special unit's top falls on a line.
    */
   private int actualDelta = 0;
   /**
    * layoutBounds is the union of every unit rectangle, computed in prepareUnits; modelBounds is
    * set only in the last stage of modelLayout and stays null after a run that stops earlier.
    */
   private TwipRect layoutBounds = null;
   private TwipRect modelBounds = null;
   private int visibleUnitCount = 0;
   /**
    * Largest shrink, applied alike to the left and to the right, that canShrinkAndFitObject may
    * propose when a unit overlaps objects already on a line.
    */
   private final int horzOverlapAdjustment;
   /**
    * When false, units join the nearest line even if they overlap its objects, and group children
    * are realigned by line order instead of being moved into free gaps.
    */
   final boolean resolveOverlaps;

   /**
    * HorzOverlapAdjustment must be present as an integer string, or Integer.parseInt throws
    * NumberFormatException; a missing ResolveOverlaps reads as false.
    */
   public RichTextLineAlgorithm(Properties options) {
      this.options = options;
      this.horzOverlapAdjustment = Integer.parseInt(this.options.getProperty("HorzOverlapAdjustment"));
      this.resolveOverlaps = Boolean.parseBoolean(this.options.getProperty("ResolveOverlaps"));
   }

   public final boolean isModelled() {
      return this.modelled;
   }

   public final boolean isLayoutUnitIgnored(int id) {
      return this.ignoredUnitIds.contains(id);
   }

   public final int getActualDelta() {
      return this.actualDelta;
   }

   public final Properties getAlgorithmOptions() {
      return this.options;
   }

   /**
    * Counts every unit, visible or not, that is not in unmodelledUnits.
    */
   public int getModelledObjectCount() {
      return this.units.size() - this.unmodelledUnits.size();
   }

   public int getUnmodelledObjectCount() {
      return this.unmodelledUnits.size();
   }

   public LayoutUnit addLayoutUnit(TwipRect bounds, boolean isVisible) {
      return this.addLayoutUnit(bounds, (LMUserData)null, isVisible);
   }

   /**
    * Ids come from unitCounter in call order. The unit stays in insertion order until modelLayout
    * sorts the list.
    */
   public LayoutUnit addLayoutUnit(TwipRect bounds, LMUserData userData, boolean isVisible) {
      LayoutUnit layoutUnit = new LayoutUnit(this.unitCounter++, this, new TwipRect(bounds));
      layoutUnit.setVisiblity(isVisible);
      layoutUnit.setUserData(userData);
      this.units.add(layoutUnit);
      return layoutUnit;
   }

   public LayoutUnit addLayoutUnit(int left, int top, int right, int bottom, boolean isVisible) {
      TwipRect rect = new TwipRect(left, top, right, bottom);
      return this.addLayoutUnit(rect, isVisible);
   }

   public LayoutUnit addLayoutUnit(int left, int top, int right, int bottom, LMUserData userData, boolean isVisible) {
      TwipRect rect = new TwipRect(left, top, right, bottom);
      return this.addLayoutUnit(rect, userData, isVisible);
   }

   /**
    * Group units get no bounds and an id from their own counter, so a group id can equal a layout
    * unit id.
    */
   public LayoutUnit createGroupUnit() {
      LayoutUnit groupUnit = new LayoutUnit(this.groupUnitCounter++, this, (TwipRect)null);
      this.groupUnits.add(groupUnit);
      return groupUnit;
   }

   /**
    * Allowed only before modelling. A null u is ignored, and a unit that belongs to another
    * algorithm trips the assertion and is not removed. Otherwise the first entry identical to u is
    * removed, and each later unit shifts down one position.
    */
   public void deleteLayoutUnit(LayoutUnit u) {
      CrystalAssert.ASSERT(false == this.modelled);
      if (null != u) {
         if (this != u.getAlgorithm()) {
            CrystalAssert.ASSERT(false);
         } else {
            int unitCount = this.units.size();

            for(int i = 0; i < unitCount; ++i) {
               LayoutUnit current = (LayoutUnit)this.units.get(i);
               if (current == u) {
                  this.units.remove(i);
                  break;
               }
            }

         }
      }
   }

   public final int getLayoutUnitCount() {
      return this.units.size();
   }

   /**
    * Only the assertion guards the index. If the assertion returns, the list access still throws
    * IndexOutOfBoundsException for an index outside the list, including a negative index that the
    * check does not catch.
    */
   public LayoutUnit getLayoutUnitByIndex(int index) {
      if (index >= this.units.size()) {
         CrystalAssert.ASSERT(false);
      }

      return (LayoutUnit)this.units.get(index);
   }

   public final int getGroupUnitCount() {
      return this.groupUnits.size();
   }

   public LayoutUnit getGroupUnitByIndex(int index) {
      if (index >= this.groupUnits.size()) {
         CrystalAssert.ASSERT(false);
      }

      return (LayoutUnit)this.groupUnits.get(index);
   }

   public final int getModelLineCount() {
      return this.lines.size();
   }

   public IModelLine getModelLineByIndex(int index) {
      if (index >= this.lines.size()) {
         CrystalAssert.ASSERT(false);
      }

      return (IModelLine)this.lines.get(index);
   }

   /**
    * Drops the lines and model bounds but keeps the units, so modelLayout can run again on the
    * same input; resetLayout also clears the units.
    */
   public void resetModel() {
      this.modelled = false;
      this.clearModelLines();
      this.modelBounds = null;
   }

   public void resetLayout() {
      this.clearLayoutState();
      this.resetModel();
   }

   private void clearModelLines() {
      this.baselinePositions.clear();
      this.lines.clear();
      this.linesByBaseline.clear();
   }

   private void clearLayoutState() {
      this.units.clear();
      this.groupUnits.clear();
      this.unitCounter = 1;
      this.unmodelledUnits.clear();
      this.ignoredUnitIds.clear();
      this.regularUnitIndices.clear();
      this.specialUnitIndices.clear();
      this.layoutBounds = null;
      this.visibleUnitCount = 0;
   }

   /**
    * Valid only after modelLayout has set modelled; the value is null unless the final stage ran.
    */
   public final TwipRect getModelBounds() {
      if (false == this.modelled) {
         CrystalAssert.ASSERT(false);
         throw new IllegalStateException();
      } else {
         return this.modelBounds;
      }
   }

   /**
    * Valid only while unmodelled; the value is null until prepareUnits has seen at least one unit.
    * A modelLayout call that finds no visible unit leaves modelled false, so the bounds it
    * computed can still be read.
    */
   public final TwipRect getLayoutBounds() {
      if (this.modelled) {
         CrystalAssert.ASSERT(false);
         throw new IllegalStateException();
      } else {
         return this.layoutBounds;
      }
   }

   /**
    * Moves each line by offsetLine; modelBounds is not shifted here.
    */
   public void offsetModel(int dx, int dy) {
      if (false == this.modelled) {
         CrystalAssert.ASSERT(false);
         throw new IllegalStateException();
      } else {
         int lineCount = this.lines.size();

         for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            IModelLine simpleLine = (IModelLine)this.lines.get(lineIndex);
            simpleLine.offsetLine(dx, dy);
         }

      }
   }

   /**
    * Moves only the entries of units, so group units are not moved here.
    */
   public void offsetLayout(int dx, int dy) {
      if (this.modelled) {
         CrystalAssert.ASSERT(false);
         throw new IllegalStateException();
      } else {
         int unitCount = this.units.size();

         for(int unitIndex = 0; unitIndex < unitCount; ++unitIndex) {
            LayoutUnit l = (LayoutUnit)this.units.get(unitIndex);
            l.moveRelative(dx, dy, false);
         }

      }
   }

   /**
    * Resets the model and sorts the units with the LayoutUnit position comparator. In one pass
    * over the sorted list it records which indices are special or regular, counts visible units,
    * finds the shortest visible height and unites all rectangles into layoutBounds. The first unit
    * seeds the shortest height even when it is hidden; later hidden units are skipped for height
    * but still widen the bounds.
    */
   private void prepareUnits() {
      this.resetModel();
      int Rc = this.units.size();
      if (0 == Rc) {
         return;
      } else {
         this.layoutBounds = null;
         this.visibleUnitCount = 0;
         this.regularUnitIndices.clear();
         this.specialUnitIndices.clear();
         int Rj = Integer.MAX_VALUE;
         Collections.sort(this.units, new LayoutUnit.compareLayoutUnitsByPosition());
         LayoutUnit layoutUnit = (LayoutUnit)this.units.get(0);
         if (layoutUnit.isSpecialObject()) {
            this.specialUnitIndices.add(0);
         } else {
            this.regularUnitIndices.add(0);
         }

         if (layoutUnit.isVisible()) {
            ++this.visibleUnitCount;
         }

         TwipRect Rt = layoutUnit.getBoundingRect();
         int shortestObject = Rt.getHeight();
         this.layoutBounds = layoutUnit.getBoundingRect();

         for(int unitIndex = 1; unitIndex < Rc; ++unitIndex) {
            LayoutUnit currUnit = (LayoutUnit)this.units.get(unitIndex);
            if (currUnit.isSpecialObject()) {
               this.specialUnitIndices.add(unitIndex);
            } else {
               this.regularUnitIndices.add(unitIndex);
            }

            TwipRect currRect = currUnit.getBoundingRect();
            if (currUnit.isVisible()) {
               ++this.visibleUnitCount;
               int currHeight = currRect.getHeight();
               if (currHeight < shortestObject) {
                  shortestObject = currHeight;
               }
            }

            this.layoutBounds = this.layoutBounds.unite(currRect);
         }

         // Any value other than the string false, a missing option included, takes the tolerance
         // from the shortest height: 240 gives 120. With false, VerticalDelta is read only while
         // actualDelta is still 0, so a value from an earlier run is kept.
         if (!String.valueOf(false).equals(this.options.getProperty("UseShortestObjectForDelta"))) {
            this.actualDelta = shortestObject / 2;
         } else if (this.actualDelta == 0) {
            this.actualDelta = Integer.parseInt(this.options.getProperty("VerticalDelta"));
         }

         // Anchoring needs the regular and special index sets just built, so it runs last.
         this.anchorSpecialObjects();
         return;
      }
   }

   /**
    * Runs only when UseAnchoringForSpecialObjects is exactly true and both kinds of unit exist.
    * Each special unit is anchored to the regular unit with the largest bottom edge that is not
    * greater than the special unit's top.
    */
   private void anchorSpecialObjects() {
      if (!String.valueOf(true).equals(this.options.getProperty("UseAnchoringForSpecialObjects"))) {
      } else {
         int Rsl = this.regularUnitIndices.size();
         if (0 != this.specialUnitIndices.size() && 0 != Rsl) {
            List<RichTextLineAlgorithm.AnchorEntry> anchors = new ArrayList();
            Iterator indexIterator = this.regularUnitIndices.iterator();

            while(indexIterator.hasNext()) {
               Object index = indexIterator.next();
               RichTextLineAlgorithm.AnchorEntry currAnchor = new RichTextLineAlgorithm.AnchorEntry();
               LayoutUnit regularUnit = (LayoutUnit)this.units.get((Integer)index);
               // Entries are keyed by the regular unit's bottom edge and sorted so that
               // binarySearch can be used.
               currAnchor.position = regularUnit.getBoundingRect().getBottom();
               currAnchor.anchor = regularUnit;
               anchors.add(currAnchor);
            }

            Collections.sort(anchors);
            RichTextLineAlgorithm.AnchorEntry key = new RichTextLineAlgorithm.AnchorEntry();
            RichTextLineAlgorithm.AnchorEntry found = new RichTextLineAlgorithm.AnchorEntry();
            indexIterator = this.specialUnitIndices.iterator();

            while(indexIterator.hasNext()) {
               Object index = indexIterator.next();
               LayoutUnit specialUnit = (LayoutUnit)this.units.get((Integer)index);
               key.position = specialUnit.getBoundingRect().getTop();
               // A miss returns minus the insertion point minus one, and -anchorIndex - 2 turns
               // that into the insertion point minus one, the last entry with a smaller bottom.
               // With bottoms 100, 200 and 300, a top of 250 makes the search return -3 and the
               // index 1, bottom 200; a top of 50 returns -1 and gives no anchor. When bottoms are
               // equal, an exact match may land on any one of them.
               int anchorIndex = Collections.binarySearch(anchors, key);
               if (anchorIndex < 0) {
                  anchorIndex = -anchorIndex - 2;
               }
               if (anchorIndex != -1) {
                  found = (RichTextLineAlgorithm.AnchorEntry)anchors.get(anchorIndex);
                  specialUnit.setAnchor(found.anchor);
               }
            }

         }
      }
   }

   /**
    * Sorts lines with the position-and-height comparator and rebuilds both indexes from the
    * result. processSpecialObjects calls this after every placement, because the neighbour
    * searches read these indexes.
    */
   void rebuildBaselineIndex() {
      this.linesByBaseline.clear();
      this.baselinePositions.clear();
      Collections.sort(this.lines, new SimpleModelLine.compareByPositionAndHeight());
      Iterator lineIterator = this.lines.iterator();

      while(lineIterator.hasNext()) {
         SlottedModelLine l = (SlottedModelLine)lineIterator.next();
         this.baselinePositions.add(l.getBaselinePosition());
         this.linesByBaseline.put(l.getBaselinePosition(), l);
      }

   }

   /**
    * Each stage stops after its own step. MS_CREATE_LINES stops after the regular units are
    * placed, MS_ADJUST_LINE_HEIGHT after group relocation, snapping and bound adjustment,
    * MS_RESOLVE_OVERLAP after stacking, and MS_SPECIAL_OBJECTS after the special units are placed.
    * Any other stage also arranges objects, computes modelBounds and adds spacing lines. With no
    * units, or no visible unit, nothing is placed and modelled stays false.
    */
   public void modelLayout(ILineAlgorithm.ModelStage stage) {
      this.prepareUnits();
      if (this.units.size() > 0 && this.visibleUnitCount > 0) {
         this.placeRegularUnits();
         // Set before the early returns, so that the model accessors and offsetModel work after a
         // partial run.
         this.modelled = true;
         if (ILineAlgorithm.ModelStage.MS_CREATE_LINES == stage) {
            return;
         } else {
            // Group children are moved first, so the snap and bounds pass below sees them on their
            // final lines.
            this.unitRelocator.run();
            Iterator lineIterator = this.lines.iterator();

            IModelLine line;
            while(lineIterator.hasNext()) {
               line = (SlottedModelLine)lineIterator.next();
               if (null == line) {
                  CrystalAssert.ASSERT(false);
               } else {
                  line.snapObjects();
                  line.adjustLineBounds();
               }
            }

            if (ILineAlgorithm.ModelStage.MS_ADJUST_LINE_HEIGHT == stage) {
               return;
            } else {
               // Stacking moves lines, so the indexes are rebuilt before the special units search
               // them.
               this.stackLines();
               this.rebuildBaselineIndex();
               if (ILineAlgorithm.ModelStage.MS_RESOLVE_OVERLAP == stage) {
                  return;
               } else {
                  // Special units are placed only here, so a run that stops earlier leaves them
                  // off every line.
                  if (!String.valueOf(false).equals(this.options.getProperty("ProcessSpecialObjects"))) {
                     this.processSpecialObjects();
                  }

                  if (ILineAlgorithm.ModelStage.MS_SPECIAL_OBJECTS == stage) {
                     return;
                  } else {
                     boolean alignToBaseline = Boolean.parseBoolean(this.options.getProperty("AlignToBaseLine"));
                     // Each line adds a zero-width rectangle from its top to its baseline, so
                     // modelBounds tracks the vertical span of the lines.
                     this.modelBounds = new TwipRect();
                     Iterator arrangeIterator = this.lines.iterator();

                     while(arrangeIterator.hasNext()) {
                        line = (SlottedModelLine)arrangeIterator.next();
                        if (null == line) {
                           CrystalAssert.ASSERT(false);
                        } else {
                           line.arrangeObjects(alignToBaseline);
                           this.modelBounds = this.modelBounds.unite(new TwipRect(0, line.getTopPosition(), 0, line.getBaselinePosition()));
                        }
                     }

                     // Runs after modelBounds is built, so spacing lines affect it only through
                     // the top and bottom adjustments at the end of addSpacingLines.
                     this.addSpacingLines();
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Units are placed in sorted order, so each placement sees the lines made for earlier units;
    * the index set is a TreeSet, so iteration is ascending.
    */
   private void placeRegularUnits() {
      if (this.regularUnitIndices.size() <= 0) {
      } else {
         Iterator indexIterator = this.regularUnitIndices.iterator();

         while(indexIterator.hasNext()) {
            Object i = indexIterator.next();
            int unitIndex = (Integer)i;
            LayoutUnit currUnit = (LayoutUnit)this.units.get(unitIndex);
            this.placeInLine(currUnit);
         }

      }
   }

   /**
    * Runs unless TopAlignSpecialObjects is the string false. Each special unit is first moved with
    * its anchor and then placed by placeUnit. A unit on a new line pushes later lines along to
    * make room for itself, and a unit that joins an existing line pushes lines along by that
    * line's growth.
    */
   private void processSpecialObjects() {
      if (String.valueOf(false).equals(this.options.getProperty("TopAlignSpecialObjects"))) {
      } else if (0 == this.specialUnitIndices.size()) {
      } else {
         Iterator indexIterator = this.specialUnitIndices.iterator();

         while(indexIterator.hasNext()) {
            int currUnitIndex = (Integer)indexIterator.next();
            LayoutUnit currUnit = (LayoutUnit)this.units.get(currUnitIndex);
            if (currUnit.isAnchored()) {
               currUnit.relocateWithAnchor();
            }

            RichTextLineAlgorithm.PlacementResult r = new RichTextLineAlgorithm.PlacementResult(currUnit);
            this.placeUnit(r);
            IModelLine line = r.line;
            // A new line starts with height 0. Once its bounds are adjusted, its baseline plus its
            // height gives the end of the unit's range, and the line found at or past that
            // baseline is pushed by the overlap: a start of 1000, a height of 300 and a next top
            // of 1200 give a shift of 100. shiftBelow can move the new line too, so it is put back
            // to its start before being offset by its own height.
            if (r.lineCreated) {
               line.adjustLineBounds();
               int specialObjStart = line.getBaselinePosition();
               int lineHeight = line.getLineHeight();
               int specialObjEnd = specialObjStart + lineHeight;
               IModelLine nextLine = this.findLineAtOrBelow(specialObjStart);
               if (nextLine != null) {
                  int lineTop = nextLine.getTopPosition();
                  if (lineTop < specialObjEnd) {
                     this.shiftBelow(lineTop, specialObjEnd - lineTop);
                     if (line.getBaselinePosition() != specialObjStart) {
                        line.offsetLine(0, specialObjStart - line.getBaselinePosition());
                     }
                  }
               }

               line.offsetLine(0, lineHeight);
            } else {
               int prevHeight = line.getLineHeight();
               int lineTop = line.getTopPosition();
               line.adjustLineBounds();
               this.shiftBelow(lineTop, line.getLineHeight() - prevHeight);
            }

            // Positions have changed, so the indexes are rebuilt before the next special unit
            // searches them.
            this.rebuildBaselineIndex();
         }

      }
   }

   /**
    * Takes the greatest baseline not greater than the unit's top, then takes the line after it in
    * baseline order if the top falls on that line within actualDelta. With no such baseline, the
    * first line is taken when its top is not greater than the unit's top. With baselines 500 and
    * 900 and a top of 650, the 900 line is tested. Failing that, or failing the space and shrink
    * checks, a new special-only line is made.
    */
   private void placeUnit(RichTextLineAlgorithm.PlacementResult r) {
      int Rtc = this.lines.size();
      boolean Rpr = false;
      SlottedModelLine Rline = null;
      TwipRect Rrect = r.unit.getBoundingRect();
      if (Rtc > 0) {
         // lineAtBaselineIndex reads baselinePositions by index, so the list is sorted before the
         // search whose index is used.
         Collections.sort(this.baselinePositions);
         ListNeighborSearch.ElementAndIndex elemAndIndex = ListNeighborSearch.findNextSmallerOrEqual(this.baselinePositions, Rrect.getTop(), false);
         Integer nearestBaseline = (Integer)elemAndIndex.item;
         int lineIndex = elemAndIndex.index;
         SlottedModelLine l;
         if (nearestBaseline != null) {
            // The last index has no following line, so a top past every baseline gets a new line.
            if (lineIndex < Rtc - 1) {
               l = this.lineAtBaselineIndex(lineIndex + 1);
               assert l != null;
               if (l.doesOffsetFallOnLine(Rrect.getTop(), this.actualDelta)) {
                  Rline = l;
                  Rpr = true;
               }
            }
         } else {
            l = (SlottedModelLine)this.lines.get(0);
            if (l.getTopPosition() <= Rrect.getTop()) {
               Rline = l;
               Rpr = true;
            }
         }
      }

      if (Rpr) {
         if (Rline.isSpaceAvailableOnLine(Rrect.getLeft(), Rrect.getRight())) {
            Rline.addObject(r.unit);
         } else {
            SlottedModelLine.ShrinkStruct st = new SlottedModelLine.ShrinkStruct();
            if (Rline.canShrinkAndFitObject(r.unit, this.horzOverlapAdjustment, this.horzOverlapAdjustment, st)) {
               // The rectangle is narrowed by the amounts the line proposed and keeps its vertical
               // extent.
               r.unit.setBoundingRect(Rrect.shrinkRect(st.leftShrink, 0, st.rightShrink, 0));
               Rline.addObject(r.unit);
            } else {
               Rpr = false;
               Rline = null;
            }
         }
      }

      if (!Rpr) {
         int topPos = Rrect.getTop();
         IModelLine containingLine = this.findLineContaining(topPos);
         if (containingLine != null) {
            // The new line starts just past the baseline of the line that holds the unit's top,
            // instead of at that top.
            topPos = containingLine.getBaselinePosition() + 1;
         }

         Rline = new SlottedModelLine(topPos, 0);
         r.lineCreated = true;
         // The flag makes stackLines measure the gap before this line baseline to baseline, and
         // offset it by its baseline when it is the only line.
         Rline.setContainsOnlySpecialObjects(true);
         Integer baseline = Rline.getBaselinePosition();
         this.lines.add(Rline);
         this.baselinePositions.add(baseline);
         this.linesByBaseline.put(baseline, Rline);
         Rline.addObject(r.unit);
      }

      r.line = Rline;
   }

   /**
    * Once modelled, the lines whose top or baseline is greater than pos move, and so do the
    * special units whose top is greater than pos. Before modelling, every unit whose bottom is
    * greater than pos moves. Unmodelled units are judged by their bottom in both cases. With pos
    * 1000 and delta 50, a line with baseline 1100 moves to 1150, and a line whose top and baseline
    * are both at most 1000 stays.
    */
   private void shiftBelow(int pos, int delta) {
      if (this.modelled) {
         Iterator lineIterator = this.lines.iterator();

         while(lineIterator.hasNext()) {
            SlottedModelLine l = (SlottedModelLine)lineIterator.next();
            if (l.getTopPosition() > pos || l.getBaselinePosition() > pos) {
               l.offsetLine(0, delta);
            }
         }

         int Rsol = 0;
         Iterator indexIterator = this.specialUnitIndices.iterator();

         while(indexIterator.hasNext()) {
            Rsol = (Integer)indexIterator.next();
            LayoutUnit Ru = (LayoutUnit)this.units.get(Rsol);
            if (Ru.getBoundingRect().getTop() > pos) {
               Ru.moveRelative(0, delta, false);
            }
         }
      } else {
         Iterator unitIterator = this.units.iterator();

         while(unitIterator.hasNext()) {
            LayoutUnit u = (LayoutUnit)unitIterator.next();
            if (u.getBoundingRect().getBottom() > pos) {
               u.moveRelative(0, delta, false);
            }
         }
      }

      Iterator unmodelledIterator = this.unmodelledUnits.iterator();

      while(unmodelledIterator.hasNext()) {
         LayoutUnit u = (LayoutUnit)unmodelledIterator.next();
         if (u.getBoundingRect().getBottom() > pos) {
            u.moveRelative(0, delta, false);
         }
      }

   }

   /**
    * Places a regular unit using its bottom edge as its baseline. It goes on the line whose
    * baseline lies within actualDelta, else on a line found by findLineFor, else on a new line at
    * the bottom edge. A null unit throws CrystalIllegalArgumentException.
    */
   private IModelLine placeInLine(LayoutUnit layoutUnit) {
      if (layoutUnit == null) {
         CrystalAssert.ASSERT(false, "Unexpected null layoutUnit");
         throw new CrystalIllegalArgumentException("JRC00005108");
      } else {
         SlottedModelLine baselineLine = null;
         TwipRect Rb = layoutUnit.getBoundingRect();
         int baselinePos = Rb.getBottom();
         Integer nearestBaseline = this.findBaselineNear(baselinePos);
         if (null != nearestBaseline) {
            baselineLine = (SlottedModelLine)this.linesByBaseline.get(nearestBaseline);
            if (baselineLine == null) {
               CrystalAssert.ASSERT(false);
               return null;
            }

            // With overlap resolution, a full line is retried with shrinking. If that fails, the
            // unit gets a new line at one less than the found baseline, so the new line sorts just
            // before the full one.
            if (this.resolveOverlaps) {
               if (baselineLine.isSpaceAvailableOnLine(Rb.getLeft(), Rb.getRight())) {
                  baselineLine.addObject(layoutUnit);
               } else {
                  SlottedModelLine.ShrinkStruct st = new SlottedModelLine.ShrinkStruct();
                  if (baselineLine.canShrinkAndFitObject(layoutUnit, this.horzOverlapAdjustment, this.horzOverlapAdjustment, st)) {
                     layoutUnit.setBoundingRect(Rb.shrinkRect(st.leftShrink, 0, st.rightShrink, 0));
                     baselineLine.addObject(layoutUnit);
                  } else {
                     baselineLine = new SlottedModelLine(baselineLine.getBaselinePosition() - 1, 0);
                     Integer newBaseline = baselineLine.getBaselinePosition();
                     this.lines.add(baselineLine);
                     this.baselinePositions.add(newBaseline);
                     this.linesByBaseline.put(newBaseline, baselineLine);
                     baselineLine.addObject(layoutUnit);
                  }
               }
            } else {
               // Without overlap resolution, the unit joins the near line even when it overlaps
               // objects there.
               baselineLine.addObject(layoutUnit);
            }
         } else {
            // No baseline is within tolerance, so findLineFor searches more widely; a new line at
            // the unit's bottom is made only when that search finds none.
            baselineLine = this.findLineFor(layoutUnit);
            if (baselineLine == null) {
               baselineLine = new SlottedModelLine(layoutUnit.getBoundingRect().getBottom(), 0);
               Integer newBaseline = baselineLine.getBaselinePosition();
               this.lines.add(baselineLine);
               this.baselinePositions.add(newBaseline);
               this.linesByBaseline.put(newBaseline, baselineLine);
            }

            baselineLine.addObject(layoutUnit);
         }

         return baselineLine;
      }
   }

   /**
    * Checks the greatest baseline not greater than the bottom first, then the smallest one not
    * smaller, and accepts each only when its distance is strictly below actualDelta. With
    * actualDelta 120 and baselines 1000 and 1300, a bottom of 1100 gives 1000, 1200 gives 1300 and
    * 1150 gives null. When actualDelta is 0, even an exact match is rejected.
    */
   private Integer findBaselineNear(int baseline) {
      Integer baselinePos = baseline;
      Collections.sort(this.baselinePositions);
      ListNeighborSearch.ElementAndIndex elemAndIndex = ListNeighborSearch.findNextSmallerOrEqual(this.baselinePositions, baselinePos, false);
      Integer nearestBaseline = (Integer)elemAndIndex.item;
      if (nearestBaseline != null && baseline - nearestBaseline < this.actualDelta) {
         return nearestBaseline;
      } else {
         Collections.sort(this.baselinePositions);
         elemAndIndex = ListNeighborSearch.findNextLargerOrEqual(this.baselinePositions, baselinePos, false);
         nearestBaseline = (Integer)elemAndIndex.item;
         return nearestBaseline != null && nearestBaseline - baseline < this.actualDelta ? nearestBaseline : null;
      }
   }

   /**
    * Starts at the greatest baseline not greater than the unit's bottom and walks forward through
    * the sorted list, returning the first line that accepts the unit and narrowing the unit when a
    * shrink makes it fit; the caller adds the unit. The walk starts only if that baseline is at
    * least the bottom minus half the height, and later baselines are larger, so it ends at a match
    * or the list's end. Bottom 1000 and height 200 give 900: baselines 850, 950, 1200 start at
    * 950, while a start at 850 returns null at once.
    */
   private SlottedModelLine findLineFor(LayoutUnit layoutUnit) {
      assert layoutUnit != null;

      int Rbl = 0;
      int Rlc = this.baselinePositions.size();
      Collections.sort(this.baselinePositions);
      ListNeighborSearch.ElementAndIndex elemAndIndex = ListNeighborSearch.findNextSmallerOrEqual(this.baselinePositions, layoutUnit.getBoundingRect().getBottom(), false);
      Integer bl = (Integer)elemAndIndex.item;
      int idx = elemAndIndex.index;
      if (null == bl) {
         return null;
      } else {
         int baseline = bl;
         int minBaseline = layoutUnit.getBoundingRect().getBottom() - layoutUnit.getBoundingRect().getHeight() / 2;

         while(baseline >= minBaseline) {
            SlottedModelLine ln = (SlottedModelLine)this.linesByBaseline.get(baseline);
            if (ln != null) {
               if (!this.resolveOverlaps) {
                  return ln;
               }

               if (ln.isSpaceAvailableOnLine(layoutUnit.getBoundingRect().getLeft(), layoutUnit.getBoundingRect().getRight())) {
                  return ln;
               }

               SlottedModelLine.ShrinkStruct st = new SlottedModelLine.ShrinkStruct();
               if (ln.canShrinkAndFitObject(layoutUnit, this.horzOverlapAdjustment, this.horzOverlapAdjustment, st)) {
                  layoutUnit.setBoundingRect(layoutUnit.getBoundingRect().shrinkRect(st.leftShrink, 0, st.rightShrink, 0));
                  return ln;
               }
            }

            ++idx;
            if (idx >= Rlc) {
               break;
            }

            baseline = (Integer)this.baselinePositions.get(idx);
         }

         return null;
      }
   }

   /**
    * Moves lines so that each begins after the previous line's new baseline plus the gap that
    * followed it before stacking. A single line is offset by its baseline if it holds only special
    * objects, plus the amount by which its height exceeds its baseline: baseline 300 and height
    * 400 give 100, or 400 when the line is special-only.
    */
   private void stackLines() {
      int lineCount = this.lines.size();
      if (lineCount == 0) {
      } else {
         int Rbprev = 0;
         int Rbdelta = 0;
         int Rlh = 0;
         int offsetY = 0;
         if (1 == lineCount) {
            IModelLine l = (IModelLine)this.lines.get(0);
            int baseline = l.getBaselinePosition();
            int lineHeight = l.getLineHeight();
            offsetY = 0;
            if (l.containsOnlySpecialObjects()) {
               offsetY += baseline;
            }

            if (lineHeight > baseline) {
               offsetY += lineHeight - baseline;
            }

            l.offsetLine(0, offsetY);
         } else {
            Collections.sort(this.lines, new SimpleModelLine.compareByPositionAndHeight());

            for(int i = 0; i < lineCount; ++i) {
               IModelLine predLine = (IModelLine)this.lines.get(i);
               int baseline = predLine.getBaselinePosition();
               int lineHeight = predLine.getLineHeight();
               int lineTop = predLine.getTopPosition();
               int spaceFollowing;
               if (i + 1 < lineCount) {
                  IModelLine succLine = (IModelLine)this.lines.get(i + 1);
                  int succlineBaseline = succLine.getBaselinePosition();
                  int topNext = succLine.getTopPosition();
                  // After a special-only line the gap is measured baseline to baseline; otherwise
                  // it is the space from this baseline to the next top, or 0 when they overlap.
                  if (succLine.containsOnlySpecialObjects()) {
                     spaceFollowing = succlineBaseline - baseline;
                  } else if (topNext > baseline) {
                     spaceFollowing = topNext - baseline;
                  } else {
                     spaceFollowing = 0;
                  }
               } else {
                  spaceFollowing = 0;
               }

               // Rbprev is the previous line's new baseline plus its gap. A baseline smaller than
               // Rbprev ends up one line height past Rbprev, an equal baseline moves by the line
               // height, and an overlapping top moves just enough to meet Rbprev. With Rbprev 500,
               // a top of 450 and a baseline of 700, the line moves by 50 to top 500 and baseline
               // 750.
               int delta = 0;
               if (baseline < Rbprev) {
                  delta = lineHeight + (Rbprev - baseline);
               } else if (baseline == Rbprev) {
                  delta = lineHeight;
               } else if (lineTop < Rbprev) {
                  delta = Rbprev - lineTop;
               }

               predLine.offsetLine(0, delta);
               Rbprev = predLine.getBaselinePosition() + spaceFollowing;
            }

         }
      }
   }

   /**
    * Unless CreateEmptyLinesForSpacing is the string false, adds an empty line for each vertical
    * gap larger than EmptyLineHeightThreshold, which must then parse as an integer. The gaps are
    * the one before the first line's top and those between a line's baseline and the next line's
    * top. The new lines enter all three indexes. modelBounds then widens to the first line's top,
    * and its bottom is set to the last baseline when that is smaller.
    */
   private void addSpacingLines() {
      if (String.valueOf(false).equals(this.options.getProperty("CreateEmptyLinesForSpacing"))) {
      } else {
         int lineCount = this.lines.size();
         if (0 == lineCount) {
         } else {
            Collections.sort(this.lines, new SimpleModelLine.compareByPositionAndHeight());
            List<SlottedModelLine> emptyLines = new ArrayList();
            int i = 0;
            SlottedModelLine predLine = (SlottedModelLine)this.lines.get(0);
            int Rbp = predLine.getBaselinePosition();
            int emptyLineThreshold = Integer.parseInt(this.options.getProperty("EmptyLineHeightThreshold"));
            int spaceFromPage = predLine.getTopPosition();
            int emptyLineHeight = spaceFromPage;
            if (spaceFromPage > emptyLineThreshold) {
               // The empty line is built from the first line's top, with that top as its height: a
               // threshold of 100 and a first top of 250 add one line of height 250, while a top
               // of 80 adds none.
               emptyLines.add(new SlottedModelLine(spaceFromPage, emptyLineHeight));
            }

            SlottedModelLine succLine;
            while(i < lineCount - 1) {
               succLine = (SlottedModelLine)this.lines.get(i + 1);
               int baseline = succLine.getBaselinePosition();
               int spaceAboveNodes = succLine.getTopPosition();
               // A previous baseline of 1000 and a next top of 1250 give a gap of 250, so with a
               // threshold of 100 an empty line of height 250 is built at 1250.
               emptyLineHeight = spaceAboveNodes - Rbp;
               if (succLine.getTryToKeepWithPrevLine()) {
                  // no spacing line before a line kept with its predecessor
                  predLine = succLine;
                  Rbp = baseline;
                  ++i;
               } else {
                  if (emptyLineHeight > emptyLineThreshold) {
                     emptyLines.add(new SlottedModelLine(spaceAboveNodes, emptyLineHeight));
                  }

                  predLine = succLine;
                  Rbp = baseline;
                  ++i;
               }
            }

            // Empty lines are collected first and added only after the loop, because the loop
            // reads lines by index up to the original count.
            Iterator emptyLineIterator = emptyLines.iterator();

            while(emptyLineIterator.hasNext()) {
               succLine = (SlottedModelLine)emptyLineIterator.next();
               Integer baseline = succLine.getBaselinePosition();
               this.baselinePositions.add(baseline);
               this.linesByBaseline.put(baseline, succLine);
               this.lines.add(succLine);
            }

            emptyLines.clear();
            // The empty lines were appended at the end, so lines is sorted again before the first
            // and last lines are read.
            Collections.sort(this.lines, new SimpleModelLine.compareByPositionAndHeight());
            lineCount = this.lines.size();
            if (lineCount > 0) {
               IModelLine firstLine = (SlottedModelLine)this.lines.get(0);
               IModelLine lastLine = (SlottedModelLine)this.lines.get(lineCount - 1);
               if (firstLine.getTopPosition() < this.modelBounds.getTop()) {
                  this.modelBounds = this.modelBounds.setTop(firstLine.getTopPosition());
               }

               if (lastLine.getBaselinePosition() < this.modelBounds.getBottom()) {
                  this.modelBounds = this.modelBounds.setBottom(lastLine.getBaselinePosition());
               }

            }
         }
      }
   }

   /**
    * Returns the line with the smallest baseline not less than pos, but only if pos falls on that
    * line; placeUnit uses it to start a new special line past that baseline.
    */
   private IModelLine findLineContaining(int pos) {
      SlottedModelLine line = null;
      Collections.sort(this.baselinePositions);
      ListNeighborSearch.ElementAndIndex elemAndIndex = ListNeighborSearch.findNextLargerOrEqual(this.baselinePositions, pos, false);
      if (elemAndIndex.item == null) {
         return null;
      } else {
         line = (SlottedModelLine)this.linesByBaseline.get(elemAndIndex.item);
         if (null == line) {
            CrystalAssert.ASSERT(false);
            return null;
         } else {
            return (IModelLine)(line.doesOffsetFallOnLine(pos) ? line : null);
         }
      }
   }

   /**
    * Like findLineContaining, but passes true to the search and returns the line found without
    * checking that pos falls on it.
    */
   private IModelLine findLineAtOrBelow(int pos) {
      Collections.sort(this.baselinePositions);
      ListNeighborSearch.ElementAndIndex elemAndIndex = ListNeighborSearch.findNextLargerOrEqual(this.baselinePositions, new Integer(pos), true);
      if (elemAndIndex.item == null) {
         return null;
      } else {
         SlottedModelLine line = (SlottedModelLine)this.linesByBaseline.get(elemAndIndex.item);
         if (null == line) {
            CrystalAssert.ASSERT(false);
            return null;
         } else {
            return line;
         }
      }
   }

   /**
    * Meaningful only when baselinePositions is sorted, which placeUnit ensures before calling; an
    * index past the end gives null.
    */
   private SlottedModelLine lineAtBaselineIndex(int index) {
      if (index >= this.baselinePositions.size()) {
         return null;
      } else {
         Integer it = (Integer)this.baselinePositions.get(index);
         SlottedModelLine line = (SlottedModelLine)this.linesByBaseline.get(it);
         return line;
      }
   }

   /**
    * Return the live lists, so changes made by UnitRelocator act on this algorithm's own state.
    */
   protected final List<LayoutUnit> getGroupUnits() {
      return this.groupUnits;
   }

   protected final List<SlottedModelLine> getLines() {
      return this.lines;
   }

   /**
    * Runs after the regular units are placed and moves group children between existing lines. It
    * rebuilds the indexes first so that positions in lines follow the comparator's order, and both
    * strategies measure distance between lines by those positions.
    */
   private class UnitRelocator {
      private UnitRelocator() {
      }

      public void run() {
         RichTextLineAlgorithm.this.rebuildBaselineIndex();
         Iterator groupIterator = RichTextLineAlgorithm.this.getGroupUnits().iterator();

         while(groupIterator.hasNext()) {
            LayoutUnit u = (LayoutUnit)groupIterator.next();
            if (u.getChildCount() < 1) {
            } else {
               if (RichTextLineAlgorithm.this.resolveOverlaps) {
                  this.resolveChildOverlaps(u);
               } else {
                  this.alignChildLines(u);
               }
            }
         }

      }

      private void alignChildLines(LayoutUnit u) {
         LayoutUnit current = u.getChildByIndex(0);
         IModelLine currentLine = current.getModelLine();
         int firstLineIndex = RichTextLineAlgorithm.this.getLines().indexOf(currentLine);
         if (firstLineIndex < 0) {
            CrystalAssert.ASSERT(false, "Child is not on its modelLine!?");
         } else {
            for(int i = 1; i < u.getChildCount(); ++i) {
               LayoutUnit next = u.getChildByIndex(i);
               if (next == null) {
                  CrystalAssert.ASSERT(false);
                  return;
               }

               int currLineIndex = RichTextLineAlgorithm.this.getLines().indexOf(next.getModelLine());
               if (currLineIndex < 0) {
                  CrystalAssert.ASSERT(false);
                  return;
               }

               int desiredLineIndex = firstLineIndex + i;
               if (currLineIndex > desiredLineIndex) {
                  next.getModelLine().removeObject(next);
                  IModelLine desiredLine = (IModelLine)RichTextLineAlgorithm.this.getLines().get(desiredLineIndex);
                  desiredLine.addObject(next);
               }
            }

         }
      }

      /**
       * For each child after the first, when at least one line lies between the previous child's
       * line and its own, the child moves to the earliest line of the run of free lines that ends
       * just before its own line. previousLine is read from the child after any move, so the next
       * child is compared with the new position.
       */
      private void resolveChildOverlaps(LayoutUnit u) {
         LayoutUnit current = u.getChildByIndex(0);
         Object previous = null;
         IModelLine previousLine = current.getModelLine();

         for(int i = 1; i < u.getChildCount(); ++i) {
            LayoutUnit next = u.getChildByIndex(i);
            IModelLine nextLine = next.getModelLine();
            if (nextLine == null) {
               assert false;
               break;
            }

            assert nextLine.getBaselinePosition() > previousLine.getBaselinePosition();

            int currLineIndex = RichTextLineAlgorithm.this.getLines().indexOf(nextLine);
            int prevLineIndex = RichTextLineAlgorithm.this.getLines().indexOf(previousLine);
            if (currLineIndex > prevLineIndex + 1) {
               int firstLineIndex = this.findFreeLineIndex(prevLineIndex + 1, currLineIndex - 1, next.getBoundingRect());
               if (firstLineIndex < currLineIndex) {
                  nextLine.removeObject(next);
                  IModelLine selectedLine = (IModelLine)RichTextLineAlgorithm.this.getLines().get(firstLineIndex);
                  selectedLine.addObject(next);
               }
            }

            previous = next;
            previousLine = next.getModelLine();
         }

      }

      // Walks upwards from the last line and returns the topmost index of the run of lines
      // that have room for the rectangle; returns lastSearchLineIndex + 1 when none has.
      private int findFreeLineIndex(int firstSearchLineIndex, int lastSearchLineIndex, TwipRect r) {
         int currLineIndex;
         for(currLineIndex = lastSearchLineIndex; currLineIndex >= firstSearchLineIndex; --currLineIndex) {
            SlottedModelLine nextLine = (SlottedModelLine)RichTextLineAlgorithm.this.getLines().get(currLineIndex);
            if (!nextLine.isSpaceAvailableOnLine(r.getLeft(), r.getRight())) {
               break;
            }
         }

         return currLineIndex + 1;
      }
   }

   /**
    * Ordered by position alone, so binarySearch in anchorSpecialObjects matches on bottom edges
    * and ignores which unit an entry holds.
    */
   private static class AnchorEntry implements Comparable<RichTextLineAlgorithm.AnchorEntry> {
      public int position;
      public LayoutUnit anchor;

      public AnchorEntry() {
         this.position = 0;
         this.anchor = null;
      }

      public int compareTo(RichTextLineAlgorithm.AnchorEntry o) {
         return this.position < o.position ? -1 : (this.position > o.position ? 1 : 0);
      }
   }

   /**
    * Carries the unit into placeUnit and brings back the chosen line and whether placeUnit had to
    * create it.
    */
   private final class PlacementResult {
      public LayoutUnit unit;
      public IModelLine line;
      public boolean lineCreated;

      public PlacementResult(LayoutUnit u) {
         this.unit = u;
         this.line = null;
         this.lineCreated = false;
      }
   }
}
