/*
 * Formats a subreport section inside its parent layout. The static create method sizes the target
 * area from the format parameters and the section, works out the page to restart from and whether
 * data is still pending, and, when a DataBoundFormatter is supplied, builds a
 * GroupSectionFormatter2 that later formats the subreport's areas. prepare must run before current
 * or isOnNewPage use the formatted object: it formats the area, wraps it in a
 * FormattedSubreportObject, fits that object's size, records a LinkedSpan continuation when the
 * content overflows or starts on a new page, and lays the area's children out in columns.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.RecordFilter;
import com.dranetor.reports.dataengine.SectionPosition;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FormatOptions;
import com.dranetor.reports.reportdefinition.FormulaAttribute;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Formats subreport objects.
 */
class SubreportFormatter extends BaseFormattedObject
{
   /**
    * Used only to report expand-formula failures in shouldExpand.
    */
   private static final Logger log =
      Logger
      .getLogger(
         "com.dranetor.reports.formatter.formatter.objectFormatter");

   private final Section           reportObject;
   private final ChangeContext dataContext;
   private final DataContext    dataRange;
   private final FormatterContext parentFormatter;
   /**
    * Null exactly when no parent formatter was given; the code below reads it only behind a null
    * check or a non-null area, which implies one.
    */
   private final GroupSectionFormatter2 pagingState;

   /**
    * Set by prepare; current() returns null until then.
    */
   private FormattedSubreportObject subreportFormatter = null;

   public static SubreportFormatter create(
      ChangeContext dataContext,
      DataBoundFormatter hasChildren,
      ObjectFormatParams params,
      Section reportObject,
      DataContext dataRange)
      throws FormatException
   {
      // A previous state must be a LinkedSpan, and its owner becomes the last position handed to
      // the paging parameters.
      FormatState lastPosition =
         (params.previous == null)
            ? null
            : ((LinkedSpan)params.previous).getOwner();

      FormatState container = getContainerState(params);
      // compute initial size
      int width  = computeWidth(params, reportObject);
      // Both sizes come from the section and the parameters before any data is read; see
      // computeWidth and computeHeight.
      int height = computeHeight(params, reportObject, dataContext);

      TwipSize containerSize = new TwipSize(width, height);

      FormatContext pagingContext = params.getFormatterFor(reportObject);

      boolean skip = false;
      boolean awaitingData = false;
      // compute where to restart from
      int pageNumber = 1;
      // A previous state means this is a continuation: the page number is its index plus one, so
      // an index of 2 restarts on page 3.
      if(params.previous != null)
      {
         Assertions.checkWithMessage(
            hasChildren == null || !hasChildren.hasPendingBreak(),
            "To have a vertical state, the object formatter should not be ignoring paging.");

         LinkedSpan oldintoSubreport = (LinkedSpan)params.previous;
         RecordFilter filter = oldintoSubreport.getSource();

         DataContext beforeFooter = new DataContext(filter.getBeforeFooter(),oldintoSubreport.getIndex() );
         pageNumber = oldintoSubreport.getIndex()+1;

         if(hasChildren != null)
         {
            // Moves the data-bound formatter to the saved filter and index, then skips to the
            // position before the footer; data is still pending if that does not leave it at the
            // start.
            hasChildren.setOffset(filter, oldintoSubreport.getIndex());
            hasChildren.shouldSkip(
                beforeFooter);

            awaitingData = ! hasChildren.isAtStart();
            // If more data remains, its position must be the filter's after-header point on the
            // restart page.
            if(!hasChildren.isDone()){
               DataContext ctxt = hasChildren.getPosition();
               Assertions.check(ctxt.getPosition().equals(filter.getAfterHeader()));
               Assertions.check(ctxt.getPageNumber() == pageNumber);
            }
         }
      }
      else if(hasChildren != null)
      {
         // On a first pass, data is pending when the data-bound formatter cannot continue.
         awaitingData = ! hasChildren.canContinue();
      }

      // Paragraph parameters exist only with a data-bound formatter; skip is never true here, and
      // the section height is passed as the limit.
      ObjectFormatParams paragraphParms = (hasChildren == null) ? null : hasChildren.createParagraphWithLimit(
         pagingContext,
         containerSize,
         params.keepTogether,
         pageNumber,
         params.topOffset,
         lastPosition,
         container,
         params.isKeepTogether(),
         skip,
         reportObject.getSectionHeight(),
         new ArrayList(),
         params.isFinal);


      // The data-bound formatter becomes the parent formatter, so the paging state exists only
      // when one was given.
      SubreportFormatter ret = new SubreportFormatter(
         dataContext,
         hasChildren,
         params,
         paragraphParms,
         reportObject,
         dataRange);

      // awaitingData can only be true when hasChildren is non-null, so pagingState is present
      // here.
      if(awaitingData)
      {
         ret.pagingState.setFinished(true);
      }

      return ret;
   }

   /**
    * Starts from the section's getSectionHeight value, returned unchanged when cutting is allowed;
    * otherwise a nested container's absolute position is subtracted and the result is capped at
    * the parameter width, so 8000 - 500 = 7500 is capped to 7000.
    */
   private static int computeWidth(ObjectFormatParams params, Section reportObject)
   {
      int w = reportObject.getSectionHeight();
      if(params.allowCut){
         return w;
      }

      if(isNestedLayout(params.next)){
         w -= params.next.getAbsolutePosition();
      }
      if(w > params.getWidth()){
         w = params.getWidth();
      }
      return w;
   }

   /**
    * Compute the height of the container into which the subreport formatter
    * will write its results.
    */
   private static int computeHeight(
      ObjectFormatParams params,
      Section section,
      ChangeContext dataContext)
   {
      // A nested layout supplies its own container height; otherwise, unless the section expands,
      // the parameter height is capped at the section top and reduced by the previous state's
      // position, e.g. min(10000, 4000) - 1500 = 2500. An expanding section keeps the full
      // parameter height.
      int h = params.size.getHeight();

      FormatState hasContainer = params.next;
      //check if this is a vertical container, or a fixed-size one.
      if(isNestedLayout(hasContainer)){
         h = ((ContainerLayout)hasContainer).getContainerHeight();
      }
      else if(!shouldExpand(section, dataContext))
      {
         if(section.getSectionTop() < h){
            h = section.getSectionTop();
         }

         if(params.previous != null){
            h -= params.previous.getPosition();
         }
      }

      return h;
   }

   private static boolean shouldExpand(
      Section section,
      ChangeContext dataContext)
   {
      FormatOptions format = section.getObjectFormat();

      FormulaAttribute attr = format.getExpandFormula();
      // A valid expand formula decides; if evaluating it throws ChangeException the error is
      // logged and the static expand option is used instead.
      if(!BoxElement.isNullOrInvalid(attr)){
         try{
            return dataContext.evaluateFormula(attr);
         }
         catch(ChangeException ue){
            log.error("Failed to evaluate the expand formula for a subreport.  Falling back to default property setting.", ue);
         }
      }

      return format.isExpand();
   }

   private static FormatState getContainerState(ObjectFormatParams params)
   {
      FormatState container = params.next;

      // only a nested layout counts as a container
      if(!isNestedLayout(container)){
         container = null;
      }

      return container;
   }

   private static boolean isNestedLayout(FormatState container)
   {
      // Only a ContainerLayout counts as a nested container; null gives false.
      return (container instanceof ContainerLayout);
   }

     private SubreportFormatter(
        ChangeContext dataContext,
        FormatterContext parentFormatter,
        ObjectFormatParams params,
        ObjectFormatParams paragraphParams,
        Section reportObject,
        DataContext dataRange)
     {
         super(params);

         this.dataContext = dataContext;

         this.reportObject = reportObject;
         this.dataRange    = dataRange;
         this.parentFormatter = parentFormatter;

         if(parentFormatter == null)
         {
             this.pagingState = null;
         }
         else{
            this.pagingState = new GroupSectionFormatter2(
               parentFormatter,
               paragraphParams,
               0);
         }
     }

     // width of the subreport definition without its left and right margins
     private static int computeAvailableWidth(FieldCollection reportDef)
     {
        // A size width of 12000 with 720 on each side gives 10560; prepare divides by this value,
        // so it must be positive there.
        TwipSize sectionSize = reportDef.getFontRegistry();
        Margins margins = reportDef.getBounds();
        return sectionSize.cx -
               (margins.getLeft() + margins.getRight());
     }

   protected void prepare() throws FormatException
   {
       AreaFormatter area = null;
       // The area is formatted and the paging state finished before the subreport object is built,
       // because that object takes the area.
       if(pagingState != null)
       {
           LayoutOutcome outcome = new LayoutOutcome();

           // format the subreport
           area = (AreaFormatter)pagingState.formatAtPosition(
               outcome);

           pagingState.finishFormatting();
       }

       FormatState container = getContainerState(this.owner);


       subreportFormatter = new FormattedSubreportObject(
          this.owner.previous,
          container,
          this.reportObject,
          this.dataContext,
          area,
          this.dataRange);

       // applyLayout must run before the overflow test, since it initializes the subreport object
       // whose properties are read next; its result decides whether an alternate state is built.
       boolean childrenLaidout = applyLayout(area);

       // store position
       boolean isExpand = subreportFormatter.getObjectProperties().isExpand();
       // Overflow means an expanding subreport whose paging state has a break, or a non-expanding
       // one whose section top exceeds the owner's height.
       boolean overflow = (isExpand && pagingState != null &&
               pagingState.isBreakDefined()) ||
           (!isExpand &&
               reportObject.getSectionTop() > this.owner.getHeight());

       if(overflow)
       {
           // With a direct match, no paging state or no break position, the object is suppressed
           // and no further layout is done.
           if(this.isDirectMatch() || pagingState == null || pagingState.getBreakPosition() == null)
           {
               suppressed = true;
               return;
           }
           // A break without a last position is reported through a failing assertion, and prepare
           // stops without recording a continuation.
           if(pagingState.getLastPosition()==null){
               Assertions.checkWithMessage(
                   false,
                   "Postion after page break in subreport formatter is null.");
               return;
           }
           // The continuation covers records from the break position to the last position, starts
           // on the break's page, and keeps the paging state's selected section.
           SectionPosition start = this.pagingState.getBreakPosition().getPosition();

           SectionPosition end = this.pagingState.getLastPosition().getPosition();

           RecordFilter filter = new RecordFilter(start, end);
           super.selectedSection = new LinkedSpan(
               this.subreportFormatter.getContentSize().getHeight(),
               this.owner.previous,
               pagingState.getBreakPosition().getPageNumber(),
               filter,
               (CompositeFormatState)pagingState.selectedSection);
       }
       else if(isOnNewPage())
       {
           // Reached only when pagingState is non-null, so area was formatted; the continuation
           // runs from the area's break state to the parent formatter's current position.
           if(this.isDirectMatch()){
             suppressed = true;
             return;
           }
           SectionPosition start = area.getBreakState(false, false).getPosition();
           SectionPosition end = parentFormatter.getPosition().getPosition();
           RecordFilter filter = new RecordFilter(start, end);
           super.selectedSection = new LinkedSpan(
               this.subreportFormatter.getContentSize().getHeight(),
               this.owner.previous,
               pagingState.owner.leftOffset,
               filter,
               (CompositeFormatState)pagingState.selectedSection);
       }
       // create alternate repositioning state

       if(pagingState != null)
       {
          // An alternate ContainerLayout is built only when applyLayout narrowed the subreport,
          // copying any states the paging state already offered into a fresh map; the area then
          // takes it as its context.
          if(childrenLaidout){
             CompositeFormatState providedState =
                 (CompositeFormatState)this.pagingState.selectedAlt;

             Map states = new HashMap();
             if(providedState != null){
                 states.putAll(providedState.getStates());
             }

             this.selectedAlt = new ContainerLayout(
                this.subreportFormatter.getWidth(),
                container,
                states,
                this.subreportFormatter.getHeight(),
                null);

             ((ContainerLayout)this.selectedAlt).setFormatState(
                area.getFormatState(true));

             //set the desired states on the area formatter.
             area.setContext((CompositeFormatState)this.selectedAlt);
          }
       }

       //set the render states on the areas within the subreport
       if(area == null){
          return;
       }
       // From here area is non-null, so pagingState is non-null too.
       int x = computeAvailableWidth(reportObject.getSubreportDefinition());

       int anchoredColumns = 1;
       int marginOffset    = 0;
       if(owner.allowCut)
       {

          // Ceiling division gives the column count: an area width of 25000 with x 10560 yields
          // (25000 + 10559) / 10560 = 3.
          anchoredColumns = (area.getWidth()+x-1) / x;
       }
       else
       {
          // Without cutting, the count comes from the section's getSectionHeight value, and the
          // nested container's absolute position becomes the margin offset.
          anchoredColumns = ((reportObject.getSectionHeight() + x) - 1) / x;
          if(this.owner.next != null){
             marginOffset = this.owner.next.getAbsolutePosition();
          }
       }

       // The first argument is true when everything fits in a single column.
       area.layoutChildren(
          anchoredColumns <= 1,
          x,
          marginOffset);


       // remove empty children unless cutting is allowed
       if(!pagingState.owner.allowCut)
       {
         area.removeEmptyChildren();
       }

  }

   protected LayoutSection current()
   {
      // Null until prepare has run.
      return this.subreportFormatter;
   }

   protected boolean hasSelectedSection()
   {
        // A continuation recorded by the superclass counts first; otherwise being on a new page is
        // enough.
        if(super.hasSelectedSection()){
            return true;
        }

        return isOnNewPage();
   }

   /**
    * Applies only to expanding subreports with a paging state, and needs prepare to have set
    * subreportFormatter first.
    */
   protected boolean isOnNewPage()
   {
       /**
        * if the parentFormatter formatter's position is on a new page relative
        * the layout state passed into this formatter, then the
        * subreport is on a new page as well.
        */
      if(  pagingState != null && this.subreportFormatter.getObjectProperties().isExpand())
      {
          // A later page than the paging owner's leftOffset means a new page; otherwise the parent
          // position is compared with the nested container's last position, if it has one.
          if(this.parentFormatter.getPosition().getPageNumber() > pagingState.owner.leftOffset){
             return true;
          }
          else if (pagingState.owner.next instanceof ContainerLayout){
              ContainerLayout last = (ContainerLayout)pagingState.owner.next;

              if(last.getLastPosition()!= null){
                  return parentFormatter.getPosition().compareTo(
                      last.getLastPosition()
                      ) > 0;
              }
          }
      }

      return false;
   }


   /**
    * Initializes the formatted subreport and adjusts its size to the
    * formatted area.
    *
    * @param area
    * @return true if alternate layout state should be returned
    * @throws FormatException
    */
   private boolean applyLayout(
      AreaFormatter area)
      throws FormatException
   {
      // Initialization comes first so the height and width adjustments below act on an initialized
      // object.
      subreportFormatter.initialize(
         this.dataContext,
         this.owner.keepTogether,
         owner.pendingObjects,
         owner.getCachedSize());

      if(area != null)
      {
          // The height is reset to the area's content height when it is smaller than that or
          // larger than the paging owner's height; a height of 3000 against an area of 4500
          // becomes 4500.
          int areaHeight = area.getContentSize().getHeight();

          //update the height of the subreport to accomodate all areas.
          if(subreportFormatter.getHeight() < areaHeight  ||
             subreportFormatter.getHeight() > pagingState.owner.getHeight()
              ){
             subreportFormatter.setCurrentHeight(areaHeight);
          }

          // Without cutting, a positive client width caps the width; only that narrowing makes the
          // method return true.
          if(!owner.allowCut)
          {
             //get the client size of the container
             int clientWidth = pagingState.owner.getWidth();
             //limit the width of the subreport formatter
             if(subreportFormatter.getWidth() > clientWidth && clientWidth > 0){
                subreportFormatter.setCurrentWidth(clientWidth);
                return true;
             }
          }
      }

      return false;
   }
}
