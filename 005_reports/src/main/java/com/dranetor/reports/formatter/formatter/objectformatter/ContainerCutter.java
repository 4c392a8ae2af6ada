/*
 * Cuts a container at a given height so the content above the cut stays and the rest is recorded
 * in a returned KeyedState. Each pass shrinks the container to the cut and asks each child that
 * straddles the cut to cut itself. A child that refuses, or returns no state, moves the cut up to
 * its own top, and the pass restarts at the new position. When a pass leaves the position
 * unchanged, children at or below the cut are removed together with their saved states and cut-map
 * entries. If the cut reaches 0, null is returned.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class ContainerCutter
{
  private static final Logger log = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter");

  public static FormatState2 cutVertically(ObjectContainer container, int cutPosition, boolean forceCut)
    throws FormatterException
  {
    // Starts with no prior state, no cut map and no reformat list, and passes 0 as stopFiltering.
    return cutVertically(container, cutPosition, null, null, forceCut, 0, null);
  }

  public static FormatState2 cutVertically(ObjectContainer container, int cutPosition, FormatState2 state, Map cutMap, boolean forceCut, int stopFiltering, List reformatChildren)
    throws FormatterException
  {
    // A cut at or beyond the displayed height is invalid; after the assert, the incoming state is
    // returned unchanged.
    if (cutPosition >= container.getDisplayedSize().getHeight()) {
      CrystalAssert.ASSERT(false, "cutPosition >= container.getFullSize ().getHeight ()");
      return state;
    }

    if (log.isDebugEnabled()) {
      log.debug("##Cutting container vertically: " + container);
    }

    KeyedState cutState = (KeyedState)state;
    // When the caller passes no state, a new one is seeded with the cut position and the
    // container's top border.
    if (cutState == null) {
      cutState = new KeyedState(cutPosition, container.topBorder);
    }

    // Repeat until no child moves the cut position up.
    while (cutPosition > 0) {
      // Each pass moves the cut up or leaves it unchanged, so the loop ends either at a stable cut
      // or at 0.
      container.size = new TwipSize(container.size.getWidth(), cutPosition);
      cutState.setCutPosition(cutPosition);

      int prevPosition = cutPosition;

      int count = container.getCount();
      for (int i = 0; i < count; i++) {
        FormatNode node = container.getItem(i);
        ScreenRect bounds = container.getExtent(node);

        // Children wholly above the cut are kept as they are; children wholly below are dropped in
        // the removal loop.
        if (bounds.getBottom() <= cutPosition) {
          if (log.isDebugEnabled()) {
            log.debug("Skip cutting " + node);
          }
        } else if (bounds.getTop() >= cutPosition) {
          if (log.isDebugEnabled())
            log.debug("Skip cutting " + node);
        }
        else {
          FormatState2 childState;
          boolean isCutting = false;
          boolean canCut = !node.isClosedAtTop();
          // A forced cut reaches only children whose top is at or above stopFiltering; with the
          // default of 0, that means children starting at y 0 or above it.
          boolean forceChildCut = bounds.y <= stopFiltering && forceCut;

          // A child is cut if it is not splittable, if the cut is forced, or if it is not closed
          // at its top; otherwise it moves down whole.
          isCutting = (!node.isSplittable()) || (forceChildCut) || (canCut);
          try {
            if (isCutting) {
              // The cut is passed in the child's own coordinates; a cut at 3000 through a child
              // whose top is 1800 becomes 1200.
              childState = node.cutVertically(cutPosition - bounds.getTop(), forceChildCut);

              if (childState != null) {
                if (log.isDebugEnabled()) {
                  log.debug("Cut " + node);
                }

                cutState.putState(node.getReportObject(), childState);

                if (((AbstractFormattedObject)node).isEmptyBorder()) {
                  // A child is queued for reformatting at most once, and only when the caller
                  // supplied a list.
                  if ((reformatChildren != null) && (reformatChildren.indexOf(node) == -1))
                  {
                    reformatChildren.add(node);

                    if (log.isDebugEnabled())
                      log.debug("Added to reformatting list: " + node);
                  }
                }
              }
              else
              {
                // A child that yields no state is treated like one that refused the cut.
                isCutting = false;
              }
            }

            if (!isCutting) {
              // Moving the cut to the child's top carries the whole child past the cut.
              cutPosition = bounds.getTop();
              if (log.isDebugEnabled())
                log.debug("Changed cut position to " + cutPosition);
            }
          }
          catch (CutOnGridAdornment e)
          {
          }
        }
      }
      if (cutPosition != prevPosition)
      {
        // Restarts the pass so that children checked earlier are tested again against the higher
        // cut.
        continue;
      }

      // Iterating backwards keeps the remaining indexes valid while children are removed.
      for (int i = container.getCount() - 1; i >= 0; i--) {
        FormatNode node = container.getItem(i);
        ScreenRect bounds = container.getExtent(node);
        if (bounds.getTop() >= cutPosition) {
          if (log.isDebugEnabled())
            log.debug("Removing from the container: " + node);
          container.removeChild(i);

          Object reportObject = node.getReportObject();
          cutState.removeState(reportObject);
          if (cutMap != null) {
            cutMap.remove(reportObject);
          }
        }
      }
      if (log.isDebugEnabled()) {
        log.debug("##Done verticaly cutting container.");
      }
      return cutState;
    }

    // Reached only when the cut is 0 or less, meaning nothing fits above it.
    return null;
  }
}
