/*
 * Lays out a grid report object as a row of pieces placed side by side in one GridContainerLayout.
 * formatContents asks GridObjectFormatter2 to format the grid into the space left. It places each
 * returned container to the right of the last one by way of getGridOffset, and passes the previous
 * piece's cell map and next state into the following pass. The loop ends when the width limit from
 * getMaxHeight is reached, when the layout reports stop, or when no continuation remains. The
 * finished container is then padded by adjustContainerSize, and any leftover state is wrapped in a
 * ContainerLayout keyed by the grid definition so a later call can resume.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.dranetor.reports.reportdefinition.LineMetricKind;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.totaller.Grid;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

class GridObjectFormatter extends BaseFormattedObject {
   private final ReportGridBase gridDefinition;
   private final ChangeContext options;
   private final DataContext dataEngineMode;
   /**
    * Cast from the IntervalProvider given to the constructor; when it is null, formatContents does
    * nothing.
    */
   private final Grid totaller;
   private FormatterContext gridBuilder;
   /**
    * Built anew by each formatContents call and returned by getLayoutResult; it is null before the
    * first call.
    */
   private GridContainerLayout gridContainer = null;
   static final int PADDING = 20;
   /**
    * Gap added between pieces in getGridOffset and taken off the default height for later pieces
    * in computeGridHeight; it is static and not final, so a change affects every instance.
    */
   static int margin = 60;
   private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");

   protected GridObjectFormatter(ReportGridBase gridObject, ChangeContext options, DataContext dataEngineMode, ObjectFormatParams params, FormatterContext gridBuilder, IntervalProvider totaller) {
      super(params);
      this.options = options;
      this.gridDefinition = gridObject;
      this.dataEngineMode = dataEngineMode;
      this.totaller = (Grid)totaller;
      this.gridBuilder = gridBuilder;
   }

   /**
    * Each pass builds params limited to the remaining width and height, lays out one piece and
    * records it; carry comes only from the first piece, continuation from every piece.
    */
   protected void formatContents() throws FormatException {
      if (null != this.totaller) {
         ContainerLayout parentState = null;
         // Only a ContainerLayout successor can hold per-grid state saved by an earlier call.
         if (this.params.next instanceof ContainerLayout) {
            parentState = (ContainerLayout)this.params.next;
         }

         this.gridContainer = new GridContainerLayout(this.params.previous, parentState);
         LayoutOutcome layoutOutcome = null;
         GridObjectFormatter2 gridFormatter = null;
         Map crossTabState = null;
         int maxWidth = this.getMaxHeight();

         do {
            // Checked before each pass, so once the run is as wide as the limit no further piece
            // is added.
            if (this.gridContainer.getWidth() >= maxWidth) {
               break;
            }

            GridState gridState = parentState == null ? null : (GridState)parentState.getState(this.gridDefinition);
            boolean firstTime = this.gridContainer.getChildCount() == 0;
            // The first piece resumes from the state saved for this grid in the parent layout,
            // which is null without one; later pieces resume from the previous piece's
            // continuation.
            FormatState previous = firstTime ? gridState : this.continuation;
            TwipPoint state = this.getGridOffset(previous);
            // Space left right of and below the offset, e.g. maxWidth 10000 and offset x 3060
            // leave 6940 in width.
            TwipSize availableSize = new TwipSize(maxWidth - state.x, this.params.getHeight() - state.y);
            int height = this.computeGridHeight(firstTime, state.x);
            ObjectFormatParams params2 = this.gridBuilder.createParagraphWithLimit(this.params.formatter, availableSize, this.params.keepTogether, this.params.leftOffset, this.params.topOffset, this.params.previous, previous, this.params.isKeepTogether(), this.params.allowCut, height, this.params.pendingObjects, this.params.isFinal);
            layoutOutcome = new LayoutOutcome();
            // crossTabState is null on the first pass and afterwards the previous formatter's cell
            // map, so later pieces build on it.
            gridFormatter = GridObjectFormatter2.createGridFormatter(this.gridDefinition, this.options, this.dataEngineMode, params2, this.gridBuilder, this.totaller, crossTabState);
            ContainerFormatter container = (ContainerFormatter)gridFormatter.layout(layoutOutcome);
            this.applyGridResult(container, firstTime);
            this.gridContainer.addChild(container);
            this.gridContainer.addChildAt(container, state);
            // The container grows to the right and bottom edges of the newest piece, e.g. offset
            // (3060, 0) with a 2500x4000 piece gives 5560x4000.
            this.gridContainer.setSize(new TwipSize(state.x + container.getWidth(), state.y + container.getHeight()));
            // A stop ends the run at once, so carry and continuation keep the values from the
            // previous pass.
            if (layoutOutcome.stop) {
               break;
            }

            if (firstTime) {
               this.carry = layoutOutcome.carryOver;
            }

            this.continuation = layoutOutcome.nextState;
            // No next state means the whole grid has been laid out.
            if (this.continuation == null) {
               break;
            }

            crossTabState = gridFormatter.getCellMap();
         } while(true);

         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Formatted grids in container: " + this.gridContainer.getChildCount());
         }

         this.result = layoutOutcome.resultObject;
         this.stopped = layoutOutcome.stop;
         if (!this.stopped) {
            // The extra width on the left is added only when this was the final part of the grid.
            adjustContainerSize(this.gridContainer, this.gridDefinition, this.continuation == null);
            if (this.carry != null) {
               // The carried-over object is stretched to the height of the whole run.
               this.carry.extend(this.gridContainer.getHeight());
            }

            // The unfinished state is nested under the grid definition, where the next call finds
            // it through parentState.getState; the new layout records this run's width plus extent
            // and its height.
            if (this.continuation != null) {
               Map nested = new HashMap<>(1);
               nested.put(this.gridDefinition, this.continuation);
               this.continuation = new ContainerLayout(this.gridContainer.getWidth() + this.gridContainer.getExtent(), null, nested, this.gridContainer.getHeight(), new Boolean(false));
            }

         }
      }
   }

   private void applyGridResult(ContainerFormatter gridContainer2, boolean firstTime) {
      // The first piece supplies the container result; later pieces instead get adornment derived
      // from the grid definition.
      if (firstTime) {
         this.gridContainer.setContainerResult(gridContainer2.getLayoutContent(false));
      } else {
         gridContainer2.setAdornment(new AdornmentProperties(true, true, true, true, true, true, this.gridDefinition.getAdornmentProperties()));
      }

   }

   protected LayoutSection getLayoutResult() {
      return this.gridContainer;
   }

   /**
    * Adds 20 to the height when the bottom style value is zero, and 20 to the width when the left
    * style value is zero and this is the final part; e.g. 5000x3000 with both zero and final
    * becomes 5020x3020. The size is reset only if something changed.
    */
   static void adjustContainerSize(GridContainerLayout gridContainer, ReportGridBase gridDefinition, boolean finalGridPart) {
      int width = gridContainer.getWidth();
      int height = gridContainer.getHeight();
      if (gridDefinition.getStyleValue(LineMetricKind.Kind.BOTTOM) == 0) {
         height += 20;
      }

      if (gridDefinition.getStyleValue(LineMetricKind.Kind.LEFT) == 0 && finalGridPart) {
         width += 20;
      }

      if (width != gridContainer.getWidth() || height != gridContainer.getHeight()) {
         gridContainer.setSize(new TwipSize(width, height));
      }

   }

   /**
    * First piece: the cut limit, raised to a positive value by whole default heights when needed,
    * minus the offset; e.g. cutLimit -500 with default height 300 goes to -200 and then 100. Later
    * pieces assert the grid is hidden and use the default height less margin, e.g. 1000 - 60 =
    * 940.
    */
   private int computeGridHeight(boolean firstTime, int gridOffsetY) {
      if (firstTime) {
         int height = 0;
         if (this.params.cutLimit <= 0) {
            height = this.params.cutLimit;

            // a non-positive limit is raised by whole default grid heights
            for(; height <= 0; height += this.gridDefinition.getGridLayout().getDefaultHeight()) {
            }
         } else {
            height = this.params.cutLimit;
         }

         return height - gridOffsetY;
      } else {
         Assertions.check(this.gridDefinition.isHidden());
         return this.gridDefinition.getGridLayout().getDefaultHeight() - margin;
      }
   }

   /**
    * Places the next piece to the right of the current width. The previous piece's negated y is
    * added, plus margin when it is not negative. A zero offset returns the shared TwipPoint.ZERO_POSITION.
    */
   private TwipPoint getGridOffset(FormatState previous) {
      int offset = 0;
      if (previous != null) {
         int curGridYPosition = -previous.getY();
         if (curGridYPosition >= 0) {
            curGridYPosition += margin;
         }

         // E.g. width 3000 and previous y 0 give 3060; y -200 gives 3260; y 100 gives 2900, with
         // no margin added.
         offset = this.gridContainer.getWidth() + curGridYPosition;
      }

      return offset != 0 ? new TwipPoint(offset, 0) : TwipPoint.ZERO_POSITION;
   }

   /**
    * With allowCut there is no width limit; a positive param width is used as it is; otherwise the
    * width is raised by default grid heights until positive, e.g. 0 with default 1440 gives 1440.
    */
   private int getMaxHeight() {
      if (this.params.allowCut) {
         return Integer.MAX_VALUE;
      } else if (this.params.getWidth() > 0) {
         return this.params.getWidth();
      } else {
         int maxWidth = this.params.getWidth();

         // a non-positive width is raised by whole default grid heights
         for(; maxWidth <= 0; maxWidth += this.gridDefinition.getGridLayout().getDefaultHeight()) {
         }

         return maxWidth;
      }
   }
}
