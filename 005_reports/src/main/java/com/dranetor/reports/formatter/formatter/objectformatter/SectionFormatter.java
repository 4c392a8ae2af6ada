package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalBounds;
import com.dranetor.reports.common.CrystalDimension;
import com.dranetor.reports.common.CrystalRectangle;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.ObjectVisibility;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.ReportObjectFormatInfo;
import com.dranetor.reports.formatter.formatter.SectionFormatInfo;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.HeaderBox;
import com.dranetor.reports.reportdefinition.InstanceKey;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SectionFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Formats a Section by formatting all of its contained objects.
 */
class SectionFormatter extends ObjectFormatter
{
  /**
   * Initializes the instance variables.
   * @param section The Section to format.
   * @param context The FormatContext for the Section.
   * @param fieldKey An InstanceKey for the Section's data.
   * @param settings Settings.
   */
  protected SectionFormatter(ObjectSource section, FormatContext context, InstanceKey fieldKey, SectionSettings settings)
  {
    super (settings);

    this.section = section;
    this.context = context;
    this.fieldKey = fieldKey;
    this.maximumSectionHeight = settings.getMaxHeight();

    // The fields are assigned before this check, and settings is already used above, so a null
    // settings fails before reaching it.
    if ((context == null) || (fieldKey == null) || (section == null))
    {
      throw new NullPointerException ();
    }
  }



  /**
   * Constructs an instance of SectionFormatter or one of its subclasses.
   *
   * @param section The ObjectSource that corresponds to the Section to be formatted.
   * @param context The FormatContext for the Section.
   * @param fieldKey An InstanceKey for the Section's data.
   * @param settings Settings.
   * @return An instance of SectionFormatter or of one of its subclasses.
   */
  public static SectionFormatter create (ObjectSource section, FormatContext context,
    InstanceKey fieldKey, SectionSettings settings)
  {
    SectionFormatInfo fieldList = settings.formatInfoCache.getFormatInfo(section);
    // Only a vertical container that needs a full format and has no forward state gets the
    // specialised formatter.
    if (section.getFormat().isVerticalContainer() && fieldList.requiresFullFormat() && (settings.forwardState == null))
    {
      return new VerticalContainerFormatter (section, context, fieldKey, settings);
    }
    else
    {
      return new SectionFormatter (section, context, fieldKey, settings);
    }
  }



  /**
   * Gets the formatted section.
   * @return The FormattedSection built for the section being formatted.
   */
  protected FormattedObject createObject()
  {
    return this.formattedSection;
  }

  /**
   * Creates the FormattedSection corresponding to the section being processed.
   * Formats the objects contained in the section.
   * Stores the resulting FormatNode objects in the section instance.
   * Handles cutting (horizontally and vertically).
   * Handles page number variable updating.
   */
  protected void prepare() throws FormatterException
  {
    DataPosition pageKey = this.context.getDataPosition();
    boolean firstPage = this.context.isFirstPage();

    try
    {
      SectionFormat ownFormat = this.section.getFormat();
      SectionFormat parentFormatValue = this.section.getArea().getFormat();
      this.sectionFormat = ownFormat.forInstance (this.fieldKey);
      this.parentFormat = parentFormatValue.forInstance (this.fieldKey);
    }
    catch (ReportDefinitionException de)
    {
      ExceptionLogger.logError(de);
      throw new FormatterException (de);
    }
    // prepare is meant to run once per instance, since the formatted section is created only here.
    Assertions.checkWithMessage(this.formattedSection == null, "Failed Assert: formattedSection == null");

    // Set when grouping is enabled and the section lies at the grouped level.
    boolean groupingEnabled = context.getReportDefinition().getGroupingInfo().isEnabled();
    boolean bAtGroupLevel = false;
    if(groupingEnabled)
    {
      int level = context.getReportDefinition().getGroupingInfo().getGroup().getLevel();
      bAtGroupLevel = (groupingEnabled && (level == section.getGroupLevel()));
    }

    this.formattedSection = new FormattedSection(
          this.settings.previousState,
          this.settings.forwardState,
          this.section,
          pageKey,
          this.context.getPageInfo(),
          firstPage,
          this.sectionFormat,
          this.parentFormat,
          bAtGroupLevel);

    // Use the modifiers of the section format.
    this.applyModifiers(this.sectionFormat.getModifiers());

    boolean bProcessAllObjects = true;

    // The section is taller than the space available.
    if (this.settings.getMaxHeight() < this.section.getHeight ())
    {
      // A section taller than the space available is deferred when possible. Otherwise it is
      // formatted in part, and the minimal shortcut below is blocked.
      if (this.canDeferSection ())
      {
        this.abandoned = true;
        return;
      }
      bProcessAllObjects = false;
    }

    // If minimal section formatting is enabled and the whole section fits...
    SectionFormatInfo fieldList = this.settings.formatInfoCache.getFormatInfo(section);
    if (this.settings.minimalFormatting && bProcessAllObjects && !fieldList.requiresFullFormat()
        && (!needHorizontalCut() || !fieldList.hasWideObjects()))
    {
      // Replace the formatted section with the minimal one.
      this.formattedSection.size = fieldList.getMinimalSize();

      if (this.settings.previousState != null)
      {
        // The part already printed in earlier slices is subtracted. For example, a minimal height
        // of 500 with a previous state offset of 200 leaves 300.
        this.formattedSection.size = new CrystalDimension (
          this.formattedSection.size.getWidth(),
          this.formattedSection.size.getHeight() - this.settings.previousState.getOffset());
      }

      if (LOG.isDebugEnabled())
      {
        LOG.debug ("Skipping Minimal Section (" + " " + pageKey.toString() + ").");
      }
      // The minimal path returns before cutting and page variable updates.
      return;
    }

    Assertions.checkWithMessage(this.stateForContainedObjects == null, "Failed Assert: stateForContainedObjects == null");

    // Handle objects in the section (other than cutting, page number variable updating).
    this.formatContainedObjects();

    // Adjust the section size, cut it and update page number variables.
    this.adjustSectionSize(stateForContainedObjects != null);
    // Vertical cutting comes after sizing because it reads the adjusted height. It runs before
    // horizontal cutting because it can abandon the section and drop entries from cutStates.
    this.cutSectionVertically();
    this.cutHorizontally();
    // Page variables are set only for a valid data position on a section that was kept. Total page
    // variables are skipped under minimal formatting.
    if (pageKey.isValid() && (! this.abandoned))
    {
      try
      {
        this.formattedSection.setPageVariables (this.context.getPageVariables());

        if (!settings.minimalFormatting)
        {
          this.formattedSection.setTotalPageVariables (this.context.getTotalPageVariables());
        }
      }
      catch (DataEngineException dee)
      {
        ExceptionLogger.logError(dee);
        throw new FormatterException (dee);
      }
    }
  }

  /**
   * If objects were cut at the right edge of the section,
   * removes the objects beyond the right edge when appropriate
   * and stores a CutContainer holding the cut states in <b>cutContainer</b>.
   */
  private void cutHorizontally()
    throws FormatterException
  {
    if (!abandoned && cutStates != null && !cutStates.isEmpty())
    {
      // Cut states arise only when horizontal cutting is on, that is, when not simulating.
      Assertions.checkWithMessage(this.needHorizontalCut(), "Failed Assert: needHorizontalCut ()");

      if (!settings.minimalFormatting)
      {
        if (this.hasNoForwardState ())
        {
          this.removeObjectsBeyondRightEdge ();
        }
      }
      this.cutContainer = new CutContainer(
        this.formattedSection.size.getWidth(),
        this.settings.forwardState,
        this.cutStates,
        this.formattedSection.size.getHeight());
    }
  }



  /**
   * Deletes from the section all the FormatNodes
   * whose position lies at or beyond the maximum width.
   */
  protected void removeObjectsBeyondRightEdge () throws FormatterException
  {
    FormattedSection section = (FormattedSection) this.createObject ();
    int size = section.getChildCount();
    // Iterates backwards so that removing a child does not shift the indices still to be visited.
    for (int i = size - 1 ; i >= 0 ; i--)
    {
      if (this.isBeyondRightEdge (section.getPosition (section.getChild (i))))
      {
        section.removeChild (i);
      }
    }
  }

  /**
   * If the section is taller than the maximum section height
   * or there are states for contained objects,
   * then cut the section vertically.
   */
  private void cutSectionVertically() throws FormatterException
  {
    if ((this.abandoned) || 
      (this.formattedSection.size.getHeight() <= this.maximumSectionHeight && 
       this.stateForContainedObjects ==null)) {return;}

    int height = this.formattedSection.size.getHeight();
    if (height > this.maximumSectionHeight)
      height = this.maximumSectionHeight;
    this.outgoingState = new FormatState(height, this.settings.previousState, stateForContainedObjects);
    List list = null;
    // The cutter only runs when maximumSectionHeight has been lowered below the settings height.
    // Otherwise the section is simply clamped to that height.
    if (this.maximumSectionHeight < this.settings.getMaxHeight() )
    {
      list = new ArrayList();
      this.outgoingState = ContainerCutter.cutVertically(
        this.formattedSection, this.maximumSectionHeight, this.outgoingState, this.cutStates,
        this.settings.useNewBehaviour(), this.horizontalCutLimit, list);
      // A null result means nothing of the section fits, so it is abandoned with height 0 and no
      // reformatting happens.
      if (this.outgoingState == null)
      {
          // Nothing of the section can be kept.
          this.abandoned = true;
          height = 0;
      }
      else
      {
        height = this.outgoingState.getHeight();
      }
    }

    // Set the new section size.
    this.formattedSection.size = new CrystalDimension (
                this.formattedSection.size.getWidth(), height);

    // Reformat objects if there are any.
    if (!this.abandoned && list != null && !list.isEmpty())
    {
      reformatObjects(list);
    }
  }

  /**
   * Reformat objects in the formatted Section.
   * @param oldStateList a list of FormatNode instances corresponding to those objects in the
   * 							formatted section that need to be reformatted after cutting the section.
   * @throws FormatterException
   */
  private void reformatObjects(List oldStateList) throws FormatterException
  {
    if (LOG.isDebugEnabled())
     LOG.debug ("### Start reformatting object in the section after cutting ...");

    FormatState rootState = (FormatState) this.settings.previousState;
    FormatState forwardState = (FormatState) this.settings.forwardState;
    // After cutting, the section's extent height is the new limit that the reformatted objects
    // must fit in.
    this.maximumSectionHeight = formattedSection.getExtent().getHeight();
    // This is a copy, so removing entries for objects that no longer fit leaves the outgoing
    // state's own map untouched.
    stateForContainedObjects = new HashMap (((FormatState)(this.outgoingState)).getObjectStates());

    Iterator i = oldStateList.iterator();
    while (i.hasNext())
    {
      FormatNode oldState = (FormatNode) i.next();
      ReportObject _object = (ReportObject) oldState.getReportObject();
      if (LOG.isDebugEnabled())
        LOG.debug ("After cutting the section, reformat " +_object);

      // Record the position according to which to format the object.
      CrystalRectangle position = this.formattedSection.getPosition(oldState);

      // Let's remove the object from the section first, searching from the end.
      int jz = this.formattedSection.getChildCount() - 1;
      // jz is kept after the loop as the removal index, so the reformatted node goes back into the
      // same slot in the child order.
      while (jz >= 0)
      {
        FormatNode node = this.formattedSection.getChild(jz);
        if (node == oldState)
        {
          this.formattedSection.removeChild(jz);
          if (LOG.isDebugEnabled())
            LOG.debug ("Removed from section: " + node);
          break;
        }
        jz--;
      }

      // We are ok to go with formatting.
      BasicState startingVerticalForThisRO = rootState == null? null : rootState.getState(_object);
      BasicState forwardStateForThisRO = forwardState == null? null : forwardState.getState(_object);

      // Format the object.

      int offset = formattedSection.getExtent().getWidth();
      FormatNode formattedNode = this.formatReportObject (
        _object, startingVerticalForThisRO, forwardStateForThisRO,
        position, new CrystalDimension (
          offset - position.x, this.maximumSectionHeight - position.y - oldState.getInsets().getBottom()
        )
      );
      Assertions.check(this.abandoned == false);
      if (formattedNode != null)
      {
        if (OBJECT_LOG.isDebugEnabled())
        {
          OBJECT_LOG.debug ("Adding formatted object to section after reformatting: " + formattedNode);
        }
        this.formattedSection.insertChild (formattedNode, jz);
        this.formattedSection.setPosition (formattedNode, position);

        // formatReportObject overwrites the copied entry when it produces an outgoing state.
        // Otherwise the earlier state, or null, is put back into the outgoing state.
        BasicState newState = (BasicState) this.stateForContainedObjects.get (_object);
        ((FormatState)(this.outgoingState)).putState (_object, newState);
      }
      else
      {
        // Didn't fit.
        if (this.stateForContainedObjects != null)
        {
          this.stateForContainedObjects.remove(_object);
        }
        if (this.cutStates != null)
        {
          this.cutStates.remove (_object);
        }
      }
    }

    // It's possible that after we have reformatted all the objects
    // we still need to cut the section because, for example, the
    // dimensions of some of the reformatted objects may have changed.
    if (this.formattedSection.size.getHeight() > this.maximumSectionHeight)
    {
      // Reformatted objects may have grown, so the section is cut again. That call can in turn
      // reformat objects again.
      this.cutSectionVertically();
    }

    if (LOG.isDebugEnabled())
     LOG.debug ("### Done reformatting objects in the section.");
  }



  /**
   * Widens the horizontal cut limit for objects that can grow across the bottom of the section,
   * then lowers the maximum section height to the top of the lowest object
   * that crosses the bottom of the section and cannot be cut there.
   */
  private void computeHorizontalCutLimit ()
  {
    List allFieldFormatInfos = this.getFormatInfos (this.section);

    FormatState rootState = (FormatState) this.settings.previousState;
    int startPosOfCurrentSection = rootState == null ? 0 : rootState.getOffset();

    // If new behaviour, we can support bigger horizontal limits
    if (this.settings.useNewBehaviour ())
    {
      // Go through all report objects and widen the horizontal cut limit for those
      // that can grow and extend out of the bottom of the section.
      for (int i = 0; i < allFieldFormatInfos.size(); i++)
      {
          ReportObjectFormatInfo reportObjectFormatInfo =  ((ReportObjectFormatInfo) allFieldFormatInfos.get(i));
          ReportObject reportObject = reportObjectFormatInfo.getReportObject();
          Assertions.check(reportObject != null);

          // This may be a height from startPosOfCurrentSection.
          int startPosOfThisSection =  startPosOfCurrentSection;

          // Calc current Y.
          CrystalRectangle reportObjectPosition = this.getObjectPosition (reportObject);

          int objectHeight = reportObject.getHeight();

          // An object counts when its top lies between the section start and the start plus the
          // current cut limit, and its bottom lies below the start plus maximumSectionHeight.
          boolean sectionIntersect = ((!((reportObjectPosition.y < startPosOfThisSection) || (reportObjectPosition.y > (startPosOfThisSection + this.horizontalCutLimit)))) &&
                  (!( (reportObjectPosition.y + objectHeight) <= (startPosOfThisSection + this.maximumSectionHeight))));

          if (sectionIntersect || reportObject.isSubreport())
          {
              // Only objects that can grow widen the limit.
              if (reportObject.getObjectFormat().canGrow())
              {
                  // The limit grows to reach the object's bottom, measured from the section start.
                  // For example, y=300 and height 200 with start 0 gives 500. With a section
                  // height of 800 this is then capped at 400.
                  this.horizontalCutLimit =  Math.max(this.horizontalCutLimit, reportObjectPosition.y + objectHeight - startPosOfThisSection);

                  // The horizontal cut limit never exceeds half the section height.
                  if (this.horizontalCutLimit > this.maximumSectionHeight / 2)
                      this.horizontalCutLimit = this.maximumSectionHeight / 2;
              }
          }

          // Once the limit has reached half the section height the cap above keeps it there, so
          // the remaining objects cannot change it.
          if (this.horizontalCutLimit >= this.maximumSectionHeight / 2) // No point searching further once we exceed this limit
          {
              break;
          }

      }
    }

    // Go through all report objects from the last one and find those that cross the bottom of the section
    // and cannot be cut there.
    for (int i = 0, listLength = allFieldFormatInfos.size(); i < listLength; i++)
    {
        ReportObjectFormatInfo reportObjectFormatInfo =  ((ReportObjectFormatInfo) allFieldFormatInfos.get(listLength - i - 1));
        ReportObject reportObject = reportObjectFormatInfo.getReportObject();
        Assertions.check(reportObject != null);

        // This may be a height from startPosOfCurrentSection.
        int startPosOfThisSection =  startPosOfCurrentSection;

        int objectHeight = reportObject.getHeight();

        // Calc current Y.
        CrystalRectangle reportObjectPosition = this.getObjectPosition (reportObject);

        // Just check that object is within section.
        if ((reportObjectPosition.y - startPosOfThisSection) > this.maximumSectionHeight)
            continue;

        // Check if the bottom of the section intersects the object.
        if ((reportObjectPosition.y + objectHeight - startPosOfThisSection) <= this.maximumSectionHeight)
            continue;

        // Skip the object if it can be cut at the bottom of the section.
        if (reportObject.canCutAt((this.maximumSectionHeight + startPosOfThisSection - reportObjectPosition.y)))
            continue;

        BasicState startingVerticalStateForReportObject = rootState == null? null :rootState.getState (reportObject);

        boolean notStartingVerticalStateSaved = startingVerticalStateForReportObject == null;

        // Objects starting within the horizontal cut limit are not used to lower the section
        // height, even if they cannot be cut at its bottom.
        if ((reportObjectPosition.y - startPosOfThisSection) <= this.horizontalCutLimit)
            continue;

        if (notStartingVerticalStateSaved &&
            this.settings.useNewBehaviour ())
        {
            // Lowers the section to the top of an object that would be split where it cannot be
            // cut and has no saved starting state. The list is walked from the last object, so
            // objects met later in this loop are tested against the already lowered height.
            this.maximumSectionHeight = (reportObjectPosition.y - startPosOfThisSection);
        }
    }
  }

  /**
   * Formats the objects contained in the section.
   * Stores the resulting FormatNode objects in the section instance.
   *
   * @throws FormatterException Thrown by the format context
   * 			if there is an error.
   */
  private void formatContainedObjects() throws FormatterException 
  {
      FormatState rootState = (FormatState) this.settings.previousState;
      int startPosOfCurrentSection = rootState == null ? 0 : rootState.getOffset();

      FormatState forwardState = (FormatState) this.settings.forwardState;
      // The limit is reset from the settings on each call. computeHorizontalCutLimit and rollbacks
      // may then lower it.
      this.maximumSectionHeight = settings.getMaxHeight();

      List allFieldFormatInfos = this.getFormatInfos(this.section);

      if (settings.useNewBehaviour ())
      {
        this.computeHorizontalCutLimit ();
      }

      // Let's process each field in the section.
      for (int i1 = 0; i1 < allFieldFormatInfos.size(); i1++)
      {
          // Stop once the section has been abandoned.
          if (this.abandoned)
              break;

          // Get the next object.
          ReportObjectFormatInfo reportObjectFormatInfo =  ((ReportObjectFormatInfo) allFieldFormatInfos.get(i1));
          ReportObject reportObject = reportObjectFormatInfo.getReportObject();
          Assertions.check(reportObject != null);

          // If the object should not be visible, then this will skip it.
          if (this.skipForVisibility (reportObjectFormatInfo, reportObject))
          {
              continue;
          }

          BasicState forwardStateForThisRO = forwardState == null? null :forwardState.getState (reportObject);
          BasicState startingVerticalStateForReportObject = rootState == null? null :rootState.getState (reportObject);

          // Calc current Y.
          CrystalRectangle reportObjectPosition = this.adjustObjectPosition (reportObject, startPosOfCurrentSection, forwardStateForThisRO);

          // Check whether reportObject is to be formatted.
          if (! this.needsFormatting (reportObject, startingVerticalStateForReportObject, forwardStateForThisRO, reportObjectPosition))
          {
              continue;
          }

          // If it starts before the top, we need to reposition it.
          if (reportObjectPosition.y <= 0)
          {
              // Get the size of the header box and we will adjust the start pos by that amount.
              int headerBoxOffset = this.getHeaderBoxHeight (reportObject, startingVerticalStateForReportObject != null);
              reportObjectPosition = new CrystalRectangle (reportObjectPosition.x, headerBoxOffset);
          }

          // Special check just for our min size sections.
          if (this.checkMinimalSection (reportObject))
          {
              // The flag is true once maximumSectionHeight has been lowered below the settings
              // height, by the cut limit or by a rollback. The minimal shortcut below then no
              // longer applies.
              boolean normalSection = this.maximumSectionHeight < this.settings.getMaxHeight();
              if ((this.section.getHeight() <= this.settings.getMaxHeight()) && 
                  !normalSection)
              {
                  SectionFormatInfo fieldList = this.settings.formatInfoCache.getFormatInfo(this.section);

                  if (! this.needHorizontalCut() || ! fieldList.hasWideObjects())
                  {
                      if (LOG.isDebugEnabled()) LOG.debug ("Exiting min Section early, skipping [" + reportObject.toString() + "]");
                      // This returns from the whole method, so no remaining object in the section
                      // is formatted at all.
                      return;
                  }

                  // Record a cut state for objects that run past the right edge.
                  if (reportObjectPosition.x + reportObject.getSize().getWidth() > (this.settings.getMaxWidth() + PAGE_LIMIT_MARGIN))
                  {
                      // The rest of the page is too narrow for this
                      this.saveCutState (
                          reportObject,
                          new BasicState (this.settings.getMaxWidth() - reportObjectPosition.x));
                  }
                  // A minimal-section object is never formatted here. At most a cut state is
                  // recorded for an object that runs past the right edge by more than
                  // PAGE_LIMIT_MARGIN.
                  continue;
              }
          }

          FormatNode formattedNode =  this.formatReportObject (
              reportObject,
              startingVerticalStateForReportObject,
              forwardStateForThisRO,
              reportObjectPosition,
              new CrystalDimension (
                this.settings.getMaxWidth() - reportObjectPosition.x, this.maximumSectionHeight - reportObjectPosition.y)
          );
          if (formattedNode != null)
          {
              if (OBJECT_LOG.isDebugEnabled())
              {
                  OBJECT_LOG.debug ("Adding Formatted Object to Section: " + formattedNode);
              }

              // Add it to the section.
              this.addToSection (formattedNode);
              this.formattedSection.setPosition (formattedNode, reportObjectPosition);
          }
      }
  }

  /**
   * @param forceExactCalc A boolean indicating whether to calculate the height exactly if there is a header box.
   * @return The size of the header box as an int.
   */
  private int getHeaderBoxHeight (ReportObject reportObject, boolean forceExactCalc)
  {
      int vsize = 0;
      HeaderBox headerBox = reportObject.getHeaderBox();
      if (headerBox == null)
      {
          return vsize;
      }

      try
      {
          // If the caller wants an exact calculation, the header is only sized
          // when it can shrink in this context.
          if ((! forceExactCalc) || (reportObject.getObjectFormat().forContext(this.context).canShrink()))
          {
              vsize = headerBox.getInstance(this.context).getExtent().getHeight();
          }
      }
      catch (ReportDefinitionException e)
      {
          // Ok, we won't size it
      }

      return vsize;
  }


  /**
   * @param reportObject The ReportObject needing to be formatted.
   * @param startingStateForThisRO The starting state for reportObject.
   * @param forwardStateForThisRO The forward state for reportObject.
   * @param objectPositionInSection The position for the object relative to the section.
   * @param maxSize The maximum size to format the object to.
   * @return The FormatNode resulting from the formatting, or null if the object was rolled back.
   * @throws FormatterException Thrown if a formatting error occurs.
   */
  private FormatNode formatReportObject (
     ReportObject reportObject,
     BasicState startingStateForThisRO,
     BasicState forwardStateForThisRO,
     CrystalRectangle objectPositionInSection,
     CrystalDimension maxSize
    ) throws FormatterException 
  {
      // Vertical cutting is allowed while the object lies within the horizontal cut limit
      // below its original top.
      int topOfReportObject = reportObject.getBounds().getTop();
      // For example, a top of 100 with a cut limit of 360 allows vertical cutting while the object
      // sits at y=460 or above.
      boolean needToVerticalCut = objectPositionInSection.y <= topOfReportObject + this.horizontalCutLimit;

      // Width available to the object from its left edge.
      int maxHeight = this.getAvailableWidth (this.section) - objectPositionInSection.x;

      if (OBJECT_LOG.isDebugEnabled())
      {
          OBJECT_LOG.debug ("Formatting Report Object: " + reportObject);
          OBJECT_LOG.debug ("Adjusted Position For Report Object: " + objectPositionInSection);
          OBJECT_LOG.debug ("Maximum Space For Report Object: " + maxSize);
      }

      SectionSettings settings = new SectionSettings (
              this.settings.formatInfoCache,
              maxSize, 
              this.suppressCutting (objectPositionInSection),
              this.settings.columnIndex,
              this.settings.columnCount,
              startingStateForThisRO,
              forwardStateForThisRO,
              this.settings.useNewBehaviour() && needToVerticalCut,
              this.isSimulating(),
              maxHeight,
              this.settings.options
        );
        // Objects of a fixed-height section are formatted with fixed height.
        if (this.section.hasFixedHeight ())
        {
              settings.fixedHeight = true;
        }
        else
        {
              settings.fixedHeight = false;
        }

      ObjectFormatResult formatState = new ObjectFormatResult ();

      FormatNode formattedObjectNode = this.context.formatObject (reportObject, settings, formatState);

      if (! settings.fixedHeight)
      {
          if ((formattedObjectNode != null) && formatState.isComplete ())
          {
              if (formattedObjectNode.isLayer())
              {
                  // A completed layer object defers the whole section when deferral is possible.
                  if (canDeferSection ())
                  {
                      this.abandoned = true;
                  }
              }
          }

          if (formatState.rolledBack)
          {
              // A rolled-back object ends the section at its own top. Because needsFormatting
              // skips any object whose y is at or below maximumSectionHeight, every later object
              // starting at or below that line is left for the next pass. For example, a rollback
              // at y=120 sets the limit to 120.
              this.maximumSectionHeight = objectPositionInSection.y;

              int height;
              if (formattedObjectNode == null)
              {
                  height = 0;
              }
              else
              {
                  height = formattedObjectNode.getInsets().getTop();
              }

              // When the limit would equal the node's top inset, nothing above the object can be
              // kept. The height drops to 0, so no further object in the section passes
              // needsFormatting.
              if (this.maximumSectionHeight == height)
              {
                  this.maximumSectionHeight = 0;
              }

              if (LOG.isDebugEnabled())
              {
                  LOG.debug("Roll back " + reportObject);
                  LOG.debug("Changed maximumSectionHeight to " + this.maximumSectionHeight);
              }

              return null;
          }
      }

      // Continuation and cut states are recorded before the node is returned, whether or not the
      // caller keeps the node.
      BasicState outgoingVerticalState = formatState.outgoingState;
      if (outgoingVerticalState != null)
      {
          this.saveContainedObjectState (reportObject, outgoingVerticalState);
      }

      BasicState startStateFromThisRo = formatState.cutState;
      if (startStateFromThisRo != null)
      {
          this.saveCutState (reportObject, startStateFromThisRo);
      }

      if (formatState.newPageForced)
      {
          // Some object forced us to start a new page.
          this.newPageForced = true;
      }

      return formattedObjectNode;
  }

  /**
   * @param reportObject The ReportObject whose position needs to be adjusted.
   * @param offset The offset subtracted from the object's vertical position.
   * @param startingVerticalStateForReportObject If not null, supplies the horizontal position of the object.
   * @return The adjusted position.
   */
  private CrystalRectangle adjustObjectPosition (
     ReportObject reportObject,
     int offset, BasicState startingVerticalStateForReportObject
    )
  {
      // Getting the current position of the ReportObject.
      CrystalRectangle objectPositionInSection = this.getObjectPosition (reportObject);
      // Makes y relative to the current slice of the section. For example, an object at y=500 with
      // an offset of 360 ends up at y=140. Negative values mean the object began in an earlier
      // slice.
      objectPositionInSection = objectPositionInSection.offsetY (offset * (-1));

      if (startingVerticalStateForReportObject != null)
      {
          int startingHorizontalStateForThisRO = startingVerticalStateForReportObject.getHorizontalOffset();
          // The caller passes the object's forward state here. When one exists, the object keeps
          // its vertical position but restarts at the horizontal offset stored in that state.
          objectPositionInSection = new CrystalRectangle (startingHorizontalStateForThisRO, objectPositionInSection.y);
      }

      return objectPositionInSection;
  }

  /**
   * @param reportObjectFormatInfo The ReportObjectFormatInfo that contains the reportObject.
   * @param reportObject The ReportObject whose visibility needs to be checked.
   * @return true iff the reportObject format needs to be skipped because of its visibility.
   */
  private boolean skipForVisibility(
     ReportObjectFormatInfo reportObjectFormatInfo,
     ReportObject reportObject
    ) throws FormatterException 
  {
      // Conditionally visible objects are evaluated in the current context. A neverVisible object
      // is not expected to reach this point.
      if ((reportObjectFormatInfo.getObjectVisibility() == ObjectVisibility.conditionallyVisible) &&
          (!this.context.isVisible (reportObject))  )
      {
          return true;
      }

      if (isFieldValueEmpty(this.fieldKey, reportObject))
          return true;

      Assertions.checkWithMessage(reportObjectFormatInfo.getObjectVisibility() != ObjectVisibility.neverVisible, 
          "Failed Assert: reportObjectFormatInfo.getObjectVisibility () != ObjectVisibility.neverVisible");

      return false;
  }

  /**
   * @return true if the value of the given instance of the given field on the given report object is null or an empty string
   */
  static boolean isFieldValueEmpty(InstanceKey key, ReportObject reportObject) throws FormatterException 
  {
     try
      {
          CellValue data = reportObject.getDataField();

          if (data != null)
          {
             CrystalValue value = key.getValue (data);
             if (value != null)
             {
                // Non-string values are never empty. A null value or a zero-length string counts
                // as empty. An object with no data field is not empty.
                if (!(value instanceof StringValue) || (((StringValue)value).getLength () != 0))
                {
                   return false;
                }
             }
          }
          else
          {
             return false;
          }
      }
      catch (ReportDefinitionException de)
      {
        ExceptionLogger.logError(de);
        throw new FormatterException (de);
      }
      return true;
  }

  /**
   * @param reportObject The ReportObject we want to format.
   * @param startingVerticalStateForReportObject The starting vertical state for the reportObject.
   * @param forwardStateForThisRO The forward state for the reportObject.
   * @param objectPositionInSection The current position of the reportObject.
   * @return True if the reportObject needs to be formatted, false otherwise.
   */
  private boolean needsFormatting (
     ReportObject reportObject,
     BasicState startingVerticalStateForReportObject,
     BasicState forwardStateForThisRO,
     CrystalRectangle objectPositionInSection)
  {
      if (reportObject.isSuppressed())
      {
          return false;
      }

      // Objects starting at or below the current limit belong to the next slice.
      if (objectPositionInSection.y >= this.maximumSectionHeight)
      {
          return false;
      }

      // A saved starting state is expected only for an object that began above the current slice,
      // that is, with a negative y.
      Assertions.checkWithMessage(
          (
          (startingVerticalStateForReportObject == null) ||
          (objectPositionInSection.y < 0)
          ),
          "Failed Assert: startingVerticalStateForReportObject == null || adjustedObjectPosition.y < 0");

      // An object lying wholly above the slice with no saved state was finished in an earlier
      // slice.
      if (((objectPositionInSection.y + reportObject.getHeight()) <= 0) &&
          (startingVerticalStateForReportObject == null))
      {
          return false;
      }

      if (!this.needsFormattingInColumn (reportObject, forwardStateForThisRO,
                   objectPositionInSection))
      {
          return false;
      }

      return true;
  }

  /**
   * @param reportObject The reportObject that we need to format.
   * @param forwardStateForThisRO The forward state for reportObject.
   * @param objectPositionInSection The position of the reportObject.
   * @return true if reportObject needs to be formatted and false otherwise.
   */
  private boolean needsFormattingInColumn(
      ReportObject reportObject,
      BasicState forwardStateForThisRO,
      CrystalRectangle objectPositionInSection
    )
  {
      // If we're simulating the section formatting, go ahead and format all objects in this section.
      if (this.isSimulating())
      {
          return true;
      }

      // When the section is resent, only objects with a forward state are formatted.
      if (this.settings.forwardState != null)
      {
          // A forward state is only expected when the section is laid out in more than one column.
          Assertions.check(this.settings.columnCount > 1);

          if (forwardStateForThisRO == null)
          {
              return false;
          }
      }

      // Without a forward state, objects past the right edge are still formatted here and removed
      // later by cutHorizontally. With a forward state they are only recorded as cut states and
      // skipped.
      if (this.isBeyondRightEdge(objectPositionInSection))
      {
          if (!this.hasNoForwardState())
          {
              // Record the object to be continued past the right edge.
              this.saveCutState (reportObject, new BasicState(this.settings.getMaxWidth() - objectPositionInSection.x));
              return false;
          }
      }

      return true;
  }


  /**
   * Adjusts the width and height of the formatted section.
   * The width is the maximum width from the SectionSettings, unless an object
   * runs past it by more than PAGE_LIMIT_MARGIN: without horizontal cutting the section
   * is widened to that object, otherwise the object is cut and its state is recorded in
   * <b>cutStates</b>.
   * The height is at least the section's height below the offset and as low as the lowest object;
   * it is the maximum height if there is a forward state and the section's height if the
   * section has a fixed height.
   *
   * @param hasObjectStates Indicates whether states for contained objects exist; if so the
   * section is at least as tall as the maximum height.
   */
  private void adjustSectionSize(boolean hasObjectStates)
    throws FormatterException
  {
    // For example, a section height of 1000 with an offset of 360 starts the height at 640.
    int offset = this.settings.previousState == null ? 0 : this.settings.previousState.getOffset ();
    int sectionWidth = this.section.getWidth ();

    // Start from the section's height below the offset.
    int largestHeight = this.section.getHeight() - offset;
    if (hasObjectStates && settings.getMaxHeight() > largestHeight)
    {
        largestHeight = settings.getMaxHeight();
    }

    int maxWidth = sectionWidth;

    if (maxWidth != this.settings.getMaxWidth())
    {
        // Use the width from the settings.
        maxWidth = this.settings.getMaxWidth();
    }

    // Go through all the objects in the section.
    int childCount = this.formattedSection.getChildCount();
    for (int jz = 0; jz < childCount; jz++)
    {
      FormatNode child = this.formattedSection.getChild (jz);
      Assertions.check(child != null);

      CrystalBounds bix = formattedSection.getChildBounds (child);
      int thisChildNeeds = bix.getRight();

      // An overrun of up to PAGE_LIMIT_MARGIN is tolerated. For example, a width of 1000 allows a
      // right edge of up to 1020 without cutting.
      boolean continueObject = (thisChildNeeds > maxWidth + PAGE_LIMIT_MARGIN);
      if (continueObject)
      {
          if (! this.needHorizontalCut ())
          {
              // Without horizontal cutting the section is widened to the object.
              maxWidth = thisChildNeeds;
          }
          else
          {
              // Record where the object should be formatted from on the next pass.
              CrystalRectangle position = this.formattedSection.getPosition (child);
              // The cut width is the part of the object left of the edge. For example, x=900 and a
              // width of 1000 cut at 100. A null result records no state.
              BasicState nextState = child.cutAt (maxWidth - position.x);
              if (nextState != null)
              {
                  this.saveCutState (
                      child.getReportObject (),
                      nextState);
              }
          }
      }

      // The section is as tall as its lowest object.
      if (bix.getBottom() > largestHeight)
      {
          largestHeight = bix.getBottom();
      }
    }

    if (this.settings.forwardState != null)
    {
        // Just put it to the required size
        largestHeight = this.settings.getMaxHeight();
    }

    // A fixed height is applied after the forward-state rule, so it takes precedence over it.
    if (this.section.hasFixedHeight ())
    {
        largestHeight = this.section.getHeight ();
    }

    // Resize the section if it needs it.
    if (maxWidth != this.formattedSection.size.getWidth () || largestHeight != this.formattedSection.size.getHeight())
    {
        this.formattedSection.size = new CrystalDimension (maxWidth, largestHeight);
    }
  }

  /**
   * Stores the specified description of a state
   * for the specified ReportObject in <b>stateForContainedObjects</b>.
   * The map is created if necessary.
   * @param reportObject The ReportObject for which to store a state.
   * @param basicState An object that represents a state.
   */
  private void saveContainedObjectState(Object reportObject, BasicState basicState)
  {
    if (this.stateForContainedObjects == null)
    {
      this.stateForContainedObjects = new HashMap ();
    }
    this.stateForContainedObjects.put (reportObject, basicState);
  }

  /**
   * Stores in <b>cutStates</b> the specified
   * state description for the specified ReportObject.
   * The map is created if necessary.
   * @param reportObject The ReportObject for which to store a state.
   * @param basicState An object that represents a state.
   */
  private void saveCutState(Object reportObject, BasicState basicState)
  {
    if (this.cutStates == null)
    {
      this.cutStates = new HashMap ();
    }
    this.cutStates.put (reportObject, basicState);
  }

  /**
   * Stores a HashMap of BasicState objects for report objects within the section.
   */
  private Map stateForContainedObjects = null;

  /** Stores a HashMap of BasicState objects for a cut in a specified ReportObject within the section.
   */
  private Map cutStates = null;

  /**
   * Determines whether cutting is suppressed for an object at the given position.
   * @param position The position of the object.
   * @return True if cutting is suppressed, false otherwise.
   */
  protected boolean suppressCutting(CrystalRectangle position)
  {
    boolean bNoCutting = this.settings.minimalFormatting;
    // Cutting is always suppressed under minimal formatting. Otherwise it is suppressed for
    // positions past the right edge, unless simulating.
    if ( (! this.settings.simulating) && (! this.settings.minimalFormatting) && (this.isBeyondRightEdge (position)))
    {
      bNoCutting = true;
    }
    return bNoCutting;
  }

  /**
   * Checks whether a position lies at or beyond the maximum width.
   * @param position The current position.
   * @return True if the position is at or beyond the maximum width, false otherwise.
   */
  protected boolean isBeyondRightEdge (CrystalRectangle position)
  {
    return (position.x >= this.settings.getMaxWidth ());
  }

  /**
   * Adds the formatNode to the section.
   * @param node The FormatNode that we need to add to the section.
   */
  protected void addToSection(FormatNode node)
  {
    // Add it to the section.
    this.formattedSection.addChild(node);
  }

  /**
   * Returns the current position of the passed in ReportObject.
   * @param reportObject The ReportObject whose position we need to get.
   * @return The current position.
   */
  protected CrystalRectangle getObjectPosition(ReportObject reportObject)
  {
    return reportObject.getPosition ();
  }

  /**
   * Gets a list of ReportObjectFormatInfo objects.
   * @param section The ObjectSource whose ReportObjectFormatInfo objects need to be found.
   * @return A list of ReportObjectFormatInfo objects.
   */
  protected List getFormatInfos(ObjectSource section)
  {
    return this.settings.formatInfoCache.getFormatInfo(section)
                                        .getObjectFormatInfos(this.settings.minimalFormatting);
  }

  /**
   * @param reportObject The ReportObject needing to be formatted.
   * @return True if minimal section formatting applies to the object, false otherwise.
   */
  protected boolean checkMinimalSection(ReportObject reportObject)
  {
    return (this.settings.minimalFormatting) && ( ! reportObject.isSubreport() );
  }

  /**
   * @return True if we are not simulating, false if we are simulating.
   */
  protected boolean needHorizontalCut ()
  {
    return ! this.settings.simulating;
  }

  /**
   * Returns true if we are simulating a format, false if the format is real.
   * @return True if we are simulating a format, false if the format is real.
   */
  protected boolean isSimulating ()
  {
    return this.settings.simulating;
  }

  /**
   * @return True if the settings have no forward state, false otherwise.
   */
  protected boolean hasNoForwardState ()
  {
    if (this.settings.forwardState != null)
      return false;
    else
      return true;
  }

    /**
     * @param thisSection The ObjectSource of the section whose available width is needed.
     * @return The section width, less the part of it already used by the forward state's offset.
     */
    private int getAvailableWidth (ObjectSource thisSection)
    {
        int offset = 0;
        int sectionSize  = thisSection.getWidth();
        if (this.settings.forwardState != null)
        {
            int areaToIgnore = this.settings.forwardState.getOffset();

            // The forward state's offset is reduced modulo the section width, so the width already
            // used is only the part of the current repetition. For example, width 100 and offset
            // 250 gives 250, 150, 50, -50, so offset becomes 50 and 50 is returned. An offset that
            // is an exact multiple, such as 200, ends at -100, giving offset 0 and the full width
            // 100.
            while (areaToIgnore >= 0)
            {
                areaToIgnore = areaToIgnore - sectionSize;
            }
            offset = areaToIgnore + sectionSize;
        }

        return sectionSize - offset;
    }

  /**
   * The ObjectSource of the Section that the instance of SectionFormatter represents.
   */
  private final ObjectSource section;

  /**
   * The FormatContext of the Section that an instance of SectionFormatter represents.
   */
  private final FormatContext context;

  /**
   * The FormattedSection corresponding to the Section.
   */
  private FormattedSection formattedSection = null;

  /**
   * The SectionFormat of the section being executed.
   */
  private SectionFormat sectionFormat = null;

  /**
   * The SectionFormat of the parent of the section being executed.
   */
  private SectionFormat parentFormat = null;

  /**
   * An InstanceKey providing the data needed by the section.
   */
  private final InstanceKey fieldKey;

  /**
   * The initial horizontal cut limit.
   */
  private final int DEFAULT_HEIGHT = 360;

  /**
   * This is the height until which we can cut the section relative
   * to the current position of the offset.
   */
  private int horizontalCutLimit = DEFAULT_HEIGHT;
    
  /** This is the maximum height that the section can be. */
  private int maximumSectionHeight = 0;

  /**
   * Maximum amount that the right edge of a field can cross past the page width.
   */
  private static final int PAGE_LIMIT_MARGIN = 20;
  /**
   * Logger for general messages.
   */
  private static final Logger LOG
      = Logger.getLogger ("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter");

  /**
   * Logger for messages pertaining to the ReportObjects in the section.
   */
  private static final Logger OBJECT_LOG
      = Logger.getLogger ("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter.object");
}
