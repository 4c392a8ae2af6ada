/*
 * Formats a section whose content can run past options.getMaxWidth(), splitting it across
 * horizontal pages. An object that crosses that width gets a FormattedObjectState holding the
 * width shown so far, kept in objectStates. On a continuing pass, options.keepState supplies an
 * offset that shifts objects left so the next slice shows. Objects set to repeat on horizontal
 * pages are gathered while placing and copied once per page width after regular formatting. When
 * the height is trimmed, finishSection collects states from objects crossing the section's right
 * edge, drops those starting past the maximum width, and may record a
 * FormattedContainerHorizontalState for the next pass.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.ReportObjectFormatInfo;
import com.dranetor.reports.formatter.formatter.SectionFormatInfo;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class MinSectionFormatter extends SectionFormatter {
   /**
    * Created on the first putObjectState call and null until then, so every reader must check for
    * null. createStateMap hands out this same map.
    */
   protected Map<Object, FormattedObjectState> objectStates = null;
   /**
    * Filled by isPlacementAllowed and read by placeDeferredObjects after regular formatting ends.
    */
   private final List<ReportObject> deferredObjects = new ArrayList();

   public MinSectionFormatter(Section section, IObjectFormatter sectionFormatter, IRow row, ObjectFormattingOptions options) {
      super(section, sectionFormatter, row, options);
   }

   @Override
   protected boolean allowsWideLayout(SectionFormatInfo sectionFormatInfo) {
      // The cast requires keepState to be a FormattedContainerStateObject. For example, an
      // available value of 20000 with an offset of 12000 and a maximum width of 9000 leaves 8000,
      // which fits; the wide layout also needs the state to carry no object states.
      if (this.options.keepState != null) {
         boolean emptyVState = ((FormattedContainerStateObject)this.options.keepState).getObjectStates().isEmpty();
         int stateWidth = this.options.keepState.getOffset();
         int remainingWidth = this.section.getAvailableHeight();
         boolean fitsHorzState = remainingWidth - stateWidth <= this.options.getMaxWidth();
         return emptyVState && fitsHorzState;
      } else {
         // Without a kept state, the whole getAvailableHeight() value must fit the maximum width,
         // and the section must not be clipped.
         return !sectionFormatInfo.isClipped() && this.section.getAvailableHeight() <= this.options.getMaxWidth();
      }
   }

   @Override
   protected TwipPoint computeStartPoint(ReportObject reportObject, FormattedObjectState objState) {
      TwipPoint topLeft = super.computeStartPoint(reportObject, objState);
      // An object carrying its own state starts left of the page by the width already shown. For
      // example, an offset of 3000 gives x = -3000; a graphic-like object is clamped to 0 instead.
      if (objState != null) {
         int left = -objState.getOffset();
         if (left < 0 && FormattedReportObject.isGraphicLike(reportObject)) {
            left = 0;
         }

         topLeft = new TwipPoint(left, topLeft.y);
      } else if (this.options.keepState != null) {
         int leftAdj = this.options.keepState.getOffset();
         topLeft = new TwipPoint(topLeft.x - leftAdj, topLeft.y);
      }

      return topLeft;
   }

   @Override
   protected boolean skipMinSection(ReportObject reportObject, TwipPoint loc) {
      // When the whole section fits, the minimal pass ends before placing this object.
      if (this.allowsWideLayout(this.options.formatContext.getSectionInfo(this.section))) {
         if (sectionLogger.isDebugEnabled()) {
            sectionLogger.debug("Exiting min Section early, skipping [" + reportObject.toString() + "]");
         }

         return true;
      } else {
         Margins margins = this.getObjectMargins(reportObject);
         int strPad = margins == null ? 0 : margins.getRight();
         // The object's right edge plus its right margin is tested against the maximum width. For
         // example, x 7000, width 3000, margin 100 and maximum 9000 exceed the limit, so a state
         // holding 2000, the part shown on this page, is stored. False is still returned, so the
         // object is placed.
         if (loc.x + reportObject.getWidth() + strPad > this.options.getMaxWidth()) {
            this.putObjectState(reportObject, new FormattedObjectState(this.options.getMaxWidth() - loc.x));
         }

         return false;
      }
   }

   @Override
   protected boolean isPlacementAllowed(ReportObject reportObject, FormattedObjectState objState, TwipPoint loc) {
      if (super.isPlacementAllowed(reportObject, objState, loc)) {
         return true;
      } else {
         // On a continuing pass, an object at or past the right edge is refused. Its stored state
         // holds maxWidth - x, which is zero or less here.
         if (this.isBeyondRight(loc) && this.options.keepState != null) {
            this.putObjectState(reportObject, new FormattedObjectState(this.options.getMaxWidth() - loc.x));
            return false;
         } else {
            // Only objects starting inside the page width are queued for repetition, and only when
            // the section allows repeating. Queuing does not decide the return value.
            if (!this.isBeyondRight(loc) && this.shouldDefer() && isDeferrable(reportObject)) {
               this.deferredObjects.add(reportObject);
            }

            // On a continuing pass, an object the base refused is still placed only if it arrived
            // with a state of its own. Outside a continuing pass it is placed.
            if (this.options.keepState != null && objState == null) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   private void putObjectState(Object key, FormattedObjectState state) {
      if (this.objectStates == null) {
         this.objectStates = new HashMap();
      }

      this.objectStates.put(key, state);
   }

   @Override
   protected void handleResults(ReportObject reportObject, ObjectFormattingResults results) {
      super.handleResults(reportObject, results);
      // A state returned by the object's own formatting is kept, so the object continues on the
      // next horizontal page.
      FormattedObjectState objectState = results.cachedState;
      if (objectState != null) {
         this.putObjectState(reportObject, objectState);
      }

   }

   @Override
   protected int adjustSectionWidth(int offset, TwipRect originalRect, IFormattedObject formattedObject) {
      // Returns the offset unchanged, so the section width is not adjusted per object here.
      return offset;
   }

   @Override
   protected boolean allowsMinimalPosition(TwipPoint loc) {
      boolean pastEnd = super.allowsMinimalPosition(loc);
      // Any position at or past the maximum width also counts as past the end.
      if (!pastEnd && this.isBeyondRight(loc)) {
         pastEnd = true;
      }

      return pastEnd;
   }

   /**
    * Whether the object carries a continued state to the next page width.
    */
   private boolean isContinued(ReportObject reportObject) {
      // Called only after hasOverflowingObjects has checked that objectStates is non-null.
      return this.objectStates.get(reportObject) != null;
   }

   private boolean isBeyondRight(TwipPoint loc) {
      // A position exactly at the maximum width already counts as beyond it: x 9000 with maximum
      // 9000 is true.
      return loc.x >= this.options.getMaxWidth();
   }

   @Override
   protected Map createStateMap() {
      return this.objectStates;
   }

   @Override
   protected void removeObjectState(ReportObject reportObject) {
      super.removeObjectState(reportObject);
      // The map is created lazily, so there may be nothing to remove from.
      if (this.objectStates != null) {
         this.objectStates.remove(reportObject);
      }

   }

   @Override
   protected void trimSectionHeight() throws GeneralException {
      super.trimSectionHeight();
      // Runs after the base trim, so the height recorded in the horizontal state is the trimmed
      // height.
      this.finishSection();
   }

   private void finishSection() throws GeneralException {
      if (!this.suppressed) {
         FormattedSection section = (FormattedSection)this.getFormattedObject();
         ReportObject prevReportObject = null;
         int numReportObjects = section.getObjectCount();
         int sectionWidth = section.getWidth();

         // The walk runs from last to first, so removeObject(i) never shifts an index still to be
         // visited.
         for(int i = numReportObjects - 1; i >= 0; --i) {
            IFormattedObject formattedObject = section.getObject(i);
            assert formattedObject != null;

            ReportObject reportObject = (ReportObject)formattedObject.getReportObject();
            TwipRect originalRect = section.getRect(formattedObject);
            TwipPoint topLeft = section.getPosition(formattedObject);
            // A formatted object that directly follows, in this backward walk, one of the same
            // definition yields no state. Only the next-visited one is asked. The state covers the
            // width visible on this page, sectionWidth - x.
            if (originalRect.getRight() > sectionWidth && prevReportObject != reportObject) {
               int stateWidth = sectionWidth - topLeft.x;
               FormattedObjectState continuingObjectState = formattedObject.getState(stateWidth);
               if (continuingObjectState != null) {
                  this.putObjectState(formattedObject.getReportObject(), continuingObjectState);
               }
            }

            if (this.isBeyondRight(topLeft)) {
               section.removeObject(i);
            }

            if (prevReportObject != reportObject) {
               prevReportObject = reportObject;
            }
         }

         // A horizontal state is built when width remains beyond this slice or any object carries
         // a state. For example, an available value of 20000, spacing 9000 and maximum 9000 give
         // 11000 > 9000.
         int leftSpacing = this.options.keepState == null ? 0 : this.options.keepState.getOffset();
         if (this.section.getAvailableHeight() - leftSpacing > this.options.getMaxWidth() || this.objectStates != null) {
            this.horizontalState = new FormattedContainerHorizontalState(section.getWidth(), this.options.keepState, this.objectStates, section.getHeight(), new Boolean(this.hasOverflowingObjects()));
            FormattedContainerHorizontalState horzState = (FormattedContainerHorizontalState)this.horizontalState;
            horzState.setEndPosition(section.getEndPosition(true));
         }

      }
   }

   @Override
   protected int computeOffset(int gapTop) {
      int gapBottom = gapTop;
      int remainingWidth = this.section.getAvailableHeight();
      // On a continuing pass, the gap plus the kept offset is reduced to its position within one
      // page width. For example, gap 500, offset 9000 and width 4000 give 9500 → 5500 → 1500 →
      // -2500, then +4000 = 1500, so the method returns 2500. A negative sum skips the loop.
      if (remainingWidth > 0 && this.options.keepState != null) {
         int horizontalOffset = gapTop + this.options.keepState.getOffset();

         // reduce the offset to its position within the last page width
         while(horizontalOffset >= 0) {
            horizontalOffset -= remainingWidth;
         }

         gapBottom = horizontalOffset + remainingWidth;
      }

      return remainingWidth - gapBottom;
   }

   @Override
   protected void adjustSectionSize(boolean adjacentPageExists) {
      super.adjustSectionSize(adjacentPageExists);
      FormattedSection section = (FormattedSection)this.getFormattedObject();
      int currentHeight = section.getHeight();
      // A continuing pass keeps the section at least the maximum height.
      if (this.options.keepState != null && currentHeight < this.options.getMaxHeight()) {
         currentHeight = this.options.getMaxHeight();
      }

      if (currentHeight != section.getHeight()) {
         section.setSize(new TwipSize(section.getWidth(), currentHeight));
      }

   }

   @Override
   protected void formatObjects() throws GeneralException {
      super.formatObjects();
      // Deferred copies are placed only after every regular object, so findInsertIndex can
      // position them among objects already in the section.
      this.placeDeferredObjects();
   }

   private void placeDeferredObjects() throws GeneralException {
      if (this.deferredObjects.size() != 0) {
         FormattedContainerStateObject vState = (FormattedContainerStateObject)this.options.hiddenState;
         FormattedSection section = (FormattedSection)this.getFormattedObject();
         // The gap is computed once and shared by every copy.
         int gap = this.computeOffset(computeSectionOffset(section));
         int index = 0;
         // The iterator and index carry over from one deferred object to the next. Insertion
         // therefore assumes the deferred objects arrive in object-info order.
         Iterator itr = this.getObjectInfos().iterator();
         int availableHeight = this.section.getAvailableHeight();
         // Repetition needs a positive page width; with zero or less no copies are placed.
         if (availableHeight <= 0) {
            return;
         }

         for (ReportObject reportObject : this.deferredObjects) {
            // prevState stays null, so computeStartPoint shifts the start left by the kept offset
            // rather than by an object state.
            FormattedObjectState prevState = null;
            FormattedObjectState objectState = vState == null ? null : vState.getState(reportObject);
            TwipPoint topLeft = this.computeStartPoint(reportObject, prevState);
            if (topLeft.y < 0) {
               int y = this.getObjectTopMargin(reportObject, objectState != null);
               topLeft = new TwipPoint(topLeft.x, y);
            }

            // numPages is the smallest count of page widths that brings x to zero or more, with a
            // minimum of 1. For example, x = -8000 and width 4000 give 2, so the first copy goes
            // at 0 and the next ones at 4000 and 8000. 12000 exceeds a maximum of 9000 and stops
            // the loop. A start at +2000 gives its first copy at 6000, because the original
            // position itself is placed by regular formatting.
            int numPages = (int)Math.ceil((float)(-topLeft.x) / (float)availableHeight);
            if (numPages < 1) {
               numPages = 1;
            }

            index = this.findInsertIndex(section, index, itr, reportObject);

            // repeat the object once per page width until it passes the right edge
            while(true) {
               int x = topLeft.x + numPages * availableHeight;
               if (x >= 0) {
                  if (x >= this.options.getMaxWidth()) {
                     break;
                  }

                  TwipPoint objectLoc = new TwipPoint(x, topLeft.y);
                  TwipSize remainingSize = this.computeRemainingSize(objectLoc);
                  // Each copy is formatted anew. index advances after each insert, so copies keep
                  // their left-to-right order.
                  IFormattedObject formattedObject = this.formatReportObject(reportObject, objectState, prevState, objectLoc, remainingSize, gap);
                  if (formattedObject != null) {
                     if (objectLogger.isDebugEnabled()) {
                        objectLogger.debug("Adding Formatted Object to Section: " + formattedObject);
                     }

                     this.addObjectAt(formattedObject, index);
                     ++index;
                     section.setPosition(formattedObject, objectLoc);
                  }
               }

               ++numPages;
            }
         }

      }
   }

   private int findInsertIndex(FormattedSection section, int curIndex, Iterator itr, ReportObject reportObject) {
      int numReportObjects = section.getObjectCount();
      // On a new page, copies are appended after all existing objects.
      if (this.options.newPage) {
         return numReportObjects;
      } else {
         int nextIndex = curIndex;

         while(nextIndex < numReportObjects) {
            IFormattedObject formattedObject = section.getObject(nextIndex);
            ReportObject formattedObjectDefinition = (ReportObject)formattedObject.getReportObject();

            // Object infos are consumed in step with the section's objects. Reaching the deferred
            // object's definition inserts before the current formatted object, or after it when
            // that object is an instance of the same definition. Reaching the current object's own
            // definition moves on to the next formatted object. Once the infos run out, the copies
            // go at the end.
            while(itr.hasNext()) {
               ReportObjectFormatInfo objectFormatInfo = (ReportObjectFormatInfo)itr.next();
               ReportObject objectDefinition = objectFormatInfo.getReportObject();
               if (objectDefinition == reportObject) {
                  if (objectDefinition != formattedObjectDefinition) {
                     return nextIndex;
                  }

                  return nextIndex + 1;
               }

               if (objectDefinition == formattedObjectDefinition) {
                  break;
               }
            }

            ++nextIndex;
         }

         return numReportObjects;
      }
   }

   static boolean isDeferrable(ReportObject reportObject) {
      return reportObject.canRepeatOnHorizontalPages() && reportObject.getObjectProperties().isRepeatOnHorizontalPages();
   }

   private boolean hasOverflowingObjects() throws GeneralException {
      int sectionWidth = this.getFormattedObject().getWidth();
      // Returns true when objects carry states and this slice plus the left spacing falls short of
      // the available value. For example, width 9000, spacing 0 and available 20000 mean more
      // remains.
      if (this.objectStates != null && !this.objectStates.isEmpty()) {
         int remainingWidth = this.section.getAvailableHeight();
         int leftSpacing = 0;
         if (this.options.keepState != null) {
            leftSpacing = this.options.keepState.getOffset();
         }

         if (sectionWidth + leftSpacing < remainingWidth) {
            return true;
         } else {
            Iterator itr = this.objectStates.keySet().iterator();

            while(itr.hasNext()) {
               ReportObject objectDefinition = (ReportObject)itr.next();
               // A repeating object that fits entirely within the section width, counting its
               // width delta for this row and its right margin, does not count as overflowing. A
               // negative adjusted width is clamped to 0.
               if (this.shouldDefer() && isDeferrable(objectDefinition)) {
                  TwipPoint topLeft = this.computeStartPoint(objectDefinition, null);
                  int width = objectDefinition.getWidth();
                  ReportObjectProperties objectProperties = objectDefinition.getObjectProperties();
                  if (objectProperties != null) {
                     try {
                        ReportObjectProperties vObjectProperties = objectProperties.getCurrentProperties(this.row);
                        if (vObjectProperties.getDeltaWidth() != 0.0) {
                           width = (int)((double)width + vObjectProperties.getDeltaWidth());
                           if (width < 0) {
                              width = 0;
                           }
                        }
                     } catch (FieldFetchException e) {
                        // A failure to read the row's field values is passed on as a
                        // GeneralException that wraps the original cause.
                        throw new GeneralException("JRC00003653", "", e);
                     }
                  }

                  Margins margins = this.getObjectMargins(objectDefinition);
                  int strPad = margins == null ? 0 : margins.getRight();
                  if (topLeft.x + width + strPad <= sectionWidth) {
                     continue;
                  }
               }

               if (this.isContinued(objectDefinition)) {
                  return true;
               }
            }

            return false;
         }
      } else {
         // With no object states, only a section of zero or negative width is reported as
         // overflowing.
         if (sectionWidth > 0) {
            return false;
         }

         return true;
      }
   }

   private boolean shouldDefer() {
      return !this.section.getSectionProperties().isRepeatDisabled();
   }

   @Override
   protected boolean isSectionReady() {
      // This formatter expects sections without a fixed height. It never reports the section ready
      // early.
      assert !this.options.fixedHeight;
      return false;
   }
}
