package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.collections.ObjectMap;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.layout.AreaType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.ReportFormatInfo;
import com.dranetor.reports.reportdefinition.AreaPair2;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.DetailPrintingOptions;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SectionKey;
import com.dranetor.reports.reportdefinition.SectionPart;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This formatter will format the drawing objects (lines and boxes) on a section.
 */
public class LineAndBoxFormatter
{	
	private static final Logger LOG = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.lineandboxformatter");
	
	private final ReportDefinition reportDefinition;
  private final ReportFormatInfo formatter;
  private final ObjectContainer container;

  /**
   * Finished drawing objects, each mapped to its start position. They are inserted into the
   * container only after every drawing object has been walked, so the tree walk never sees them.
   */
  private final Map pendingObjects = new ObjectMap();
  
  /**
   * Offset of the child being visited relative to the root container. It is added on entry to a
   * child and subtracted on exit, so it is always back to its old value after a child.
   */
  private int rowOffsetX = 0;
  private int rowOffsetY = 0;
  
  /**
   * State of the one drawing object being built. A null start means nothing has started, and a
   * null end means no end has been found yet. resetPositions clears it between objects.
   */
  private ScreenPoint startPosition;
  private int startOffset = 0;
  private ScreenPoint endPosition;
  private boolean startsBeforeRow = false;
  private boolean startsAboveSection = false;
  private boolean endsBeyondSection = false;
  /**
   * Stays true until a section whose key is not continued has been formatted. Starts found while
   * it is true count as starting before the row.
   */
  private boolean sectionContinues = false;

  public LineAndBoxFormatter(ReportFormatInfo formatter, ObjectContainer container)
  {
    super();
    this.startPosition = null;
    this.endPosition = null;
    
    this.formatter = formatter;
    this.reportDefinition = formatter.getReport();
    this.container = container;
  }

  /**
   * For each unsuppressed drawing object, walks the whole container tree. Any object still open
   * afterwards is ended at the container bottom and stored.
   */
  public void formatRows()
     throws FormatterException
  {
    List sections = this.reportDefinition.getSections();
    sections.addAll(reportDefinition.getGroups());
    
    Iterator iter = sections.iterator();
    while (iter.hasNext())
    {
      DrawingObject section = (DrawingObject) iter.next();
      
      // Skip suppressed drawing objects
      if (section.getObjectFormat().isSuppressed())
      {
        continue;
      }
      
      rowOffsetX = 0;
      rowOffsetY = 0;
      this.resetPositions();
      this.sectionContinues = true;
      
      formatContainerObject(section, this.container);
      // If an end had to be supplied here, the object is stored as not clipped. If an end already
      // existed, it is stored as clipped.
      this.storeDrawingObject(section, !this.setEndAtContainerBottom(section, this.container));

      this.resetPositions();
    }

    // Put the drawing objects to the front of the format tree
    // so they are printed first.
    int i = 0;
    Iterator iterPending = this.pendingObjects.entrySet().iterator();
    while (iterPending.hasNext())
    {
      Map.Entry entry = (Map.Entry) iterPending.next();
      FormatNode obj = (FormatNode)entry.getKey();
      ScreenPoint position = (ScreenPoint)entry.getValue();

      this.container.insertChild(obj, i++);
      this.container.setAlignment(obj, position);
    }
  }

  private void resetPositions()
  {
    this.startPosition = null;
    this.startOffset = 0;
    this.endPosition = null;
    this.startsBeforeRow = false;
    this.startsAboveSection = false;
    this.endsBeyondSection = false;
  }

  private void formatObjectInContainer(DrawingObject section, FormatNode object)
     throws FormatterException
  { 
    if (object instanceof ObjectContainer)
    {
      formatContainerObject(section, (ObjectContainer)object);
    }
    else
    {
      // Not a container, so it must be a formatted object
      Assertions.check(object instanceof FormatObject);
    }
  }

  private void formatContainerObject(DrawingObject section, ObjectContainer object)
     throws FormatterException
  { 
    if (object instanceof BorderObject)
    {
      formatSectionObject(section, (BorderObject)object);    
    }
    else if (object instanceof AreaObject)
    {
      formatSubreportContainer(section, (AreaObject)object);
    }
    else if (object instanceof FormattedRowObject)
    {
      formatRowObject(section, (FormattedRowObject)object);
    }
    else
    {
      Assertions.checkWithMessage(false, "Unknown formatted container type to format drawing object");
    }
  }

  private void formatSectionObject(DrawingObject section, BorderObject object)
     throws FormatterException
  { 
    this.startDrawingObject(section, object);    
    this.endDrawingObject(section, object);
    if (!object.getSectionKey().isContinued())
    { 
      this.sectionContinues = false;
    }
  }
  
  /**
   * Returns null if the start lies at or past the section width, or if the drawing object's end x
   * lies left of the section. Otherwise the border width is subtracted. For example, x 30 with
   * border 10 gives 20, and x 5 with border 10 gives -5, which becomes x 0 with startOffset -5.
   */
  private ScreenPoint clipStartToSection(DrawingObject section, BorderObject object, ScreenPoint position)
  {
    // ignoring the starting position if they are not within the section size
    int rightXPosition = position.x - object.getBottomBorderWidth();
    int sectionRightXPosition = section.getEndPosition().x - object.getBottomBorderWidth();
    if (rightXPosition >= object.getSize().getWidth())
    {
      return null; // Ignore the starting position if it is beyond the section right boundary
    }
    if (sectionRightXPosition < 0)
    {
      return null; // Ignore the starting position if it is behind the section left boundary
    }

    if (rightXPosition < 0)
    {
      // Pretend the starting position is at the left boundary of the section
      position = new ScreenPoint(0, position.y);
      
      // Remember that the object starts above the section
      this.startsAboveSection = true;
      startOffset = rightXPosition;
    }
    else
    {
      if (object.getBottomBorderWidth() != 0)
      {
        position = new ScreenPoint(rightXPosition, position.y);
      }
    }
    
    return position;
  }

  /**
   * Precondition: x minus the border width is at least 0. An end past the section width is pinned
   * to that width and sets endsBeyondSection, which makes the stored object invisible. For
   * example, width 100, x 120 and border 5 gives x 100.
   */
  private ScreenPoint clipEndToSection(BorderObject object, ScreenPoint position)
  {
    // Start and end should both be greater or equal to zero at this point
    int rightXPosition = position.x - object.getBottomBorderWidth();
    Assertions.checkWithMessage(rightXPosition >= 0, "Failed Assert: adjustedRightXPosition >= 0");
  
    int sectionWidth = object.getSize().getWidth();
    if (rightXPosition > sectionWidth)
    {
      // Pretend the right boundary is the section width
      position = new ScreenPoint(sectionWidth, position.y);
      
      // Remember that this end of the drawing object is beyond the section width
      this.endsBeyondSection = true;
    }
    else 
    {
      if (object.getBottomBorderWidth() != 0)
      {
        position = new ScreenPoint(rightXPosition, position.y);
      }
    }
  
    return position;
  }

  /**
   * Sets startPosition in two cases: when the object begins in this section, or, if nothing has
   * started yet, when this section is the end section or lies strictly between the start and end
   * sections.
   */
  private void startDrawingObject(DrawingObject section, BorderObject object)
     throws FormatterException
  {     
    SectionKey objectKey = object.getSectionKey();
    SectionKey beginKey = section.getStartSectionKey();
    SectionKey endKey = section.getEndSectionKey();

    if (objectKey == beginKey)
    {
      // The drawing object starts in this section
      if (isBefore(beginKey, endKey))
      {
        // The start section comes before the object's stop section,
        // so close any pending drawing object now.
        this.closeDrawingObject(section);
        // When the start section precedes the end section, an object still pending from an earlier
        // repetition is stored before a new one begins.
        this.resetPositions();
      }
      ScreenPoint drawingPosition = section.getStartPosition();

      // Ignoring the starting position if it is not within the section size
      int sectionHeight = object.getSize().getHeight();
      
      ScreenPoint sectionPosition = this.clipStartToSection(section, object, drawingPosition);
      if (sectionPosition == null)
      {
        return;
      }

      int bottomYPosition = sectionPosition.y - object.getTopBorderWidth();
      int sectionBottomYPosition = section.getEndPosition().y - object.getTopBorderWidth();
      
      // For an object that starts and ends in one section, an end above the section top drops the
      // start unless the object extends to the bottom.
      if (endKey == beginKey && sectionBottomYPosition < 0)
      {
        if (!section.extendsToBottomOfSection())
        {
	        return; // Ignore the starting position if it is behind the section top boundary
	      }
      }
	    if (section.extendsToBottomOfSection() && !object.isClosedAtBottom() && (section instanceof LineObject) 
	                      && ((LineObject)section).isMovedToBottom())
	    {
	    	// Do not begin line if the corresponding end line will enclose it.
	      return;
	    }

      if (bottomYPosition < 0)
      {
        // Pretend the starting position is at the top boundary
        sectionPosition = new ScreenPoint(sectionPosition.x, 0);
        
        // if the section "continues", we are clearly starting AFTER the row
        // top.  If it doesn't continue, we will need to start at the same spot.
        this.startsBeforeRow = this.sectionContinues;
      }
      else
      {
        if (object.getTopBorderWidth() != 0)
        {
          sectionPosition = new ScreenPoint(sectionPosition.x, bottomYPosition);
        }
      }

      // Only the first start is kept, and only if it lies within the section height. Later
      // sections cannot replace it until resetPositions.
      if ((bottomYPosition <= sectionHeight) && (this.startPosition == null))
      {
        // Remember the starting position offset by the current row information
        this.startPosition = sectionPosition.offsetBy(this.rowOffsetX, this.rowOffsetY );
        if (LOG.isDebugEnabled())
        {
	        LOG.debug("Start a drawing object at: " + this.startPosition);
        }
        
         // Handle the case where the drawing object is moved back into the section
         if (this.startsAboveSection)
         {
           Assertions.check(this.startOffset != 0);
           
           // startOffset is relative to the section, so it gets the row x offset to match
           // startPosition.
           this.startOffset += rowOffsetX;
         }
       }
     }     
    // If the start and end sections are between the current section, we need to handle it now
    else if (startPosition == null)
    {
      if ((objectKey == endKey) || this.isBetween(objectKey, beginKey, endKey))
      {
        // A continued section only starts the drawing object when the section does not continue.
        if (!(objectKey.isContinued() && this.sectionContinues))
        {
          // A start in a passed section uses the row top, not the object's defined y.
          ScreenPoint sectionPosition = 
               this.clipStartToSection(section, object, new ScreenPoint(section.getStartPosition().x, rowOffsetY));
          if (sectionPosition == null)
          {
            return;
          }

          this.startPosition = sectionPosition.offsetBy(this.rowOffsetX, 0);
          if (this.startsAboveSection)
          {
            // startOffset is relative to the section, so it gets the row x offset to match
            // startPosition.
            this.startOffset += rowOffsetX;
          }
          if (LOG.isDebugEnabled())
          {
  	        LOG.debug("Start a drawing object at " +
                        "(passed starting section): " + this.startPosition);
          }
          
          // if the section "continues", we are clearly starting AFTER the row
          // top. If it doesn't continue, we will need to start at the same spot.
          this.startsBeforeRow = this.sectionContinues;
        }
      }
    }
  }

  /**
   * Sets endPosition in two cases: when this is the end section, or when the section lies after
   * the end section while an object is open with no end. The object is closed here unless the
   * start section precedes the end section.
   */
  private void endDrawingObject(DrawingObject section, BorderObject object)
     throws FormatterException
  {
    SectionKey objectKey = object.getSectionKey();
    SectionKey beginKey = section.getStartSectionKey();
    SectionKey endKey = section.getEndSectionKey();

    // The drawing object ends in this section
    if (objectKey == endKey)
    {
      // Ignoring the ending position if it is not within the section size
      int bottomYPosition = section.getEndPosition().y - object.getTopBorderWidth();
      int sectionHeight = object.getSize().getHeight();
      boolean lineMovesToBottomWhenPrinting = section.extendsToBottomOfSection() && (section instanceof LineObject)
                                              && ((LineObject)section).isMovedToBottom();
      // An end above the section top is ignored unless the line moves to the bottom when printing.
      // An end below the section height is always ignored.
      if ((bottomYPosition < 0 && !lineMovesToBottomWhenPrinting) ||
          (bottomYPosition > sectionHeight))
      {
        return;
      }

      if (this.startPosition != null)
      {
        if (section.extendsToBottomOfSection())
        {
          bottomYPosition = sectionHeight;
          if ((section instanceof LineObject) && ((LineObject)section).isMovedToBottom())
          {
            // A move-to-bottom line also has its start moved to the section bottom, so it is drawn
            // horizontally there.
            this.startPosition = new ScreenPoint(this.startPosition.x, sectionHeight + this.rowOffsetY);
            if (LOG.isDebugEnabled())
            {
      	      LOG.debug("Adjust start position for 'move to bottom of section when printing' " +
                          "to: " + this.startPosition);
            }
          }
        }
        
        // Remember the ending position offset by the current row information
        this.endPosition = new ScreenPoint(section.getEndPosition().x, bottomYPosition);
        // Clipping works in section coordinates, so it must happen before the row offsets are
        // added.
        this.endPosition = this.clipEndToSection(object, this.endPosition);
        this.endPosition = this.endPosition.offsetBy(this.rowOffsetX, this.rowOffsetY);
        if (LOG.isDebugEnabled())
        {
	        LOG.debug("Set end position to: " + this.endPosition);
        }
      }        
         
      if (!isBefore(beginKey, endKey))
      {
        // Not creating object yet 
        // if the section it starts in is before the
        // section in which it stops
        // This is so that we can create both a line
        // from the top of a footer and bottom of a footer
        
        this.closeDrawingObject(section);
        this.resetPositions();
      }
    }
    // If the ending section is beyond the current section and we have been working on this box, line, etc. we'll
    // need to add it and reset our values
    else if ((objectKey.getSectionKind().compareTo(endKey.getSectionKind()) > 0) && (startPosition != null) && (endPosition == null))
    {

      // Set the ending position at the xPosition of the object; the yPosition of the object is ignored
      this.endPosition = new ScreenPoint(section.getEndPosition().x, -1);
      this.endPosition = this.clipEndToSection(object, this.endPosition);
      this.endPosition = this.endPosition.offsetBy(this.rowOffsetX, this.rowOffsetY);
      if (LOG.isDebugEnabled())
      {
	      LOG.debug("Set end position to " +
                      "(passed ending section): " + this.endPosition);
      }
        
      if (!isBefore(beginKey, endKey))
      {
        // Not creating object yet 
        // if the section it starts in is before the
        // section in which it stops
        // This is so that we can create both a line
        // from the top of a footer and bottom of a footer
                
          this.closeDrawingObject(section);
          this.resetPositions();
      }

    }
  }

  private void closeDrawingObject(DrawingObject section)
     throws FormatterException
  {
    this.storeDrawingObject(section, true);
  }

  private void storeDrawingObject(DrawingObject section, boolean endsWithSection)
     throws FormatterException
  {
    // Nothing is stored until both ends are known. The state is left as is for the caller to
    // reset.
    if ((this.startPosition == null) || (this.endPosition == null))
    {
      return;
    }
    FormattedDrawingObject drawingObject = 
            this.createDrawingObject(section, this.startPosition, this.endPosition);
    if (drawingObject != null)
    {
      // The flags come from the state at close time. A start before the row disables resizing, and
      // a start above the section disables moving.
      drawingObject.setResized(!this.startsBeforeRow);
      drawingObject.setClipped(endsWithSection);
      drawingObject.setMoved(!this.startsAboveSection);
      drawingObject.setVisible(!this.endsBeyondSection);

      // The start position becomes the object's alignment when it is inserted in formatRows.
      this.pendingObjects.put(drawingObject, this.startPosition);
    }    
  }

  private FormattedDrawingObject 
          createDrawingObject(DrawingObject section, ScreenPoint from, ScreenPoint to)
     throws FormatterException
  {
    FormattedDrawingObject drawingObject;
    if (section instanceof LineObject)
    {
      // Verify that the from and to is at the right place
      Assertions.checkWithMessage((from.x == to.x) || (from.y == to.y), "Not a horizontal or vertical line");
      // TwipSize is the absolute distance between the ends, so the direction does not matter. For
      // example, (10,5) to (10,45) gives 0 by 40.
      TwipSize drawingSize = new TwipSize(Math.abs(to.x - from.x), 
                                  Math.abs(to.y - from.y ));

      if (LOG.isDebugEnabled())
      {
	      LOG.debug("### Adding formatted line from "  + from + " to " + to);
      }
      drawingObject = new FormattedLineObject((LineObject) section, drawingSize);
    }
    else if (section instanceof BoxElement)
    {
      TwipSize drawingSize = new TwipSize(Math.abs(to.x - from.x), 
                                  Math.abs(to.y - from.y));

      if (LOG.isDebugEnabled())
      {
	      LOG.debug("### Adding formatted box from "  + from + " to " + to);
      }
      drawingObject = new FormattedBoxObject((BoxElement) section, drawingSize);
    }
    else
    {
      drawingObject = null;
      Assertions.checkWithMessage(false, "Unknown drawing object type");
    }
   
    return drawingObject;
  }

  private void formatSubreportContainer(DrawingObject section, AreaObject subreport) 
     throws FormatterException
  {
    // The span of each child is added before it is visited and removed afterwards, so nested
    // offsets add up. For example, spans y 100 and then 30 place a grandchild at y 130.
    int count = subreport.getCount();
    for (int i = 0; i < count; i++)
    {
      FormatNode object = subreport.getItem(i);
      
      ScreenPoint position = subreport.getSpan(object);
      this.rowOffsetX += position.x;
      this.rowOffsetY += position.y;
      this.formatObjectInContainer(section, object);
      this.rowOffsetX -= position.x;
      this.rowOffsetY -= position.y;   
    }
  }

  private void formatRowObject(DrawingObject section, FormattedRowObject row) 
     throws FormatterException
  { 
    // An object that started before this row and has not ended gets its start back after the row,
    // so later rows can continue it.
    ScreenPoint restoreStartPosition = null;
    if (endPosition == null)
    {
      restoreStartPosition = startPosition;
    }
    int oldXPos = 0;
    int count = row.getCount();
    for (int i = 0; i < count; i++)
    {
      FormatNode object = row.getItem(i);
      
      ScreenPoint position = row.getSpan(object);
      this.rowOffsetX += position.x;
      this.rowOffsetY += position.y;
      
      if ((i > 0) && (startPosition != null))
      {
        // If we are looking on a second (or more) object and we haven't finished the 
        // previous object, we will want to create a new starting position based
        // on the x position and the top of the section
        this.startPosition = new ScreenPoint(startPosition.x + (position.x - oldXPos), this.rowOffsetY);
        if (LOG.isDebugEnabled())
        {
	        LOG.debug("Change the starting object position to" +
                        " restart at the top of the column: " + this.startPosition );
        }
        this.endPosition = null;
        // This line starts before the *current* row.
        this.startsBeforeRow = true;
      }
      this.formatObjectInContainer(section, object);
      
      if (this.endPosition != null)
      {
        // If we see a valid endPosition, we can clear the restoreStartPosition since we
        // know that we will have been successful in closing this drawing object.
        restoreStartPosition = null;
      }
      if (startPosition != null)
      {
        // Only the first child can keep the object open, and only when bottom alignment is not
        // needed. Every later column is closed at its own bottom.
        boolean bottomAnchored = (i == 0) ? needsBottomAlignment(section.getEndSectionKey()) : true;
        
        if (bottomAnchored)
        {
          this.storeDrawingObject(section, !this.setEndAtContainerBottom(section, object));
        }
        else
        {
          // Keep the current start position so it is restored after the row.
          restoreStartPosition = startPosition;
        }
      }
      this.rowOffsetX -= position.x;
      this.rowOffsetY -= position.y;

      oldXPos = position.x;
    }
    
    // This row is complete, so put the startPosition back to the state before the row.
    // Notice that we don't restore the endPosition here, again because the row is closed.
    startPosition = restoreStartPosition;
    if (LOG.isDebugEnabled())
    {
      LOG.debug("Restore the info about starting position if " +
                "an object was started before the row: " + startPosition);
    }

    endPosition = null;
  }
  
  /**
   * Will determine if the section comes prior to the endSection
   */
  private static boolean isBefore(SectionKey section, SectionKey endSection)
  {
    SectionPart sectionLoc = section.getSectionKind().getArea();
    SectionPart endSectionPart = endSection.getSectionKind().getArea();
    // First check the majority of the cases:
    // We're looking at subsections of the same section.
    if (sectionLoc.getSection() == endSectionPart.getSection())
    {
      // In the same area, subsections are ordered by index, so index 1 comes before index 2.
      return (sectionLoc.getIndex() < endSectionPart.getIndex());
    }
    else
    {
      // Page-filling areas are ordered like footers.
      AreaType s1 = sectionLoc.getSection();
      if (s1 == AreaType.PAGE_FILLING)
      {
        s1 = AreaType.FOOTER;
      }
      AreaType s2 = endSectionPart.getSection();
      if (s2 == AreaType.PAGE_FILLING)
      {
        s2 = AreaType.FOOTER;
      }
      return (s1.getOrder() < s2.getOrder());
    }
  }

  /**
   * Will determine if the section lies strictly between the beginning section
   * and the end section.
   */
  private static boolean isBetween(SectionKey object, 
		                               SectionKey beginSource, SectionKey endSource)
  {
    AreaPair2 objectKind = object.getSectionKind();
    AreaPair2 beginKind = beginSource.getSectionKind();
    AreaPair2 endKind = endSource.getSectionKind();
    
    // In order to be between, the object kind needs to be after the start 
    // and before the end.
    return ((objectKind.compareTo(beginKind) > 0) && (objectKind.compareTo(endKind) < 0) );
  }
  
  /**
   * Ends an open object at the container bottom and returns true only if it set an end. x is the
   * start plus the defined width, capped at the container's right side. For example, start 50,
   * width 300 and right side 200 give 200. A start above the section uses startOffset, so -20 and
   * 300 give 280.
   */
  private boolean setEndAtContainerBottom(DrawingObject section, FormatNode object) throws FormatterException
  {
    if ((startPosition != null) && (endPosition == null))
    {
      int yPosition = getContainerBottom(object);
      int xPosition = startPosition.x + section.getDefinedSize().getWidth();
      if (startsAboveSection)
      {
        xPosition = startOffset + section.getDefinedSize().getWidth();
      }
      int rightSide = rowOffsetX + object.getSize().getWidth();
      if (xPosition > rightSide)
      {
        xPosition = rightSide;
      }
      endPosition = new ScreenPoint(xPosition, yPosition);
      if (LOG.isDebugEnabled())
      {
        LOG.debug("Set end position to " +
                        "(end drawing objects at bottom of object): " + endPosition);
      }
      return true;
    }
    return false;
  }

  /**
   * Returns the height plus rowOffsetY. If the last child is lifted, it returns one unit above the
   * child after the last unlifted one. For example, span y 400 with offset 1000 gives 1399. If all
   * children are lifted, the full height is used.
   */
  private int getContainerBottom(FormatNode object)
  {
    if (object instanceof ObjectContainer)
    {
      ObjectContainer container = (ObjectContainer) object;
      boolean anchorAtBottom = false;
      if (container.getCount() > 0)
      {
        FormatNode last = container.getItem(container.getCount() - 1);
        anchorAtBottom = last.getPlacement(true).isLifted();
      }
      if (anchorAtBottom)
      {
        // The last child is lifted; go back to the last child that is not
        // and end just above the child that follows it.
        for (int i = container.getCount() - 2; i >= 0; i--)
        {
          FormatNode previous = container.getItem(i);
          if (!previous.getPlacement(true).isLifted())
          {
            ScreenPoint childPos = container.getSpan(container.getItem(i + 1));
            return (childPos.y + rowOffsetY - 1);
          }
        }
      }
    }
    return object.getSize().getHeight() + rowOffsetY;
  }

  /**
   * False when row spacing is 0 or less. Otherwise true for long sections, and with keep-together
   * also for page-level sections.
   */
  private boolean needsBottomAlignment(SectionKey objectKey)
  {
    DetailPrintingOptions style = this.reportDefinition.getRenderStyle();
    if (!(style.getRowSpacing() > 0))
    {
      return false;
    }
    if (style.isKeepTogether())
    {
      return objectKey.isLongSection() || objectKey.isPageLevel();
    }
    else
    {
      return objectKey.isLongSection() ;
    }
  }
}
