/*
 * Resizes one report object to a new height as an undoable command. create rejects objects that
 * neither grow nor allow height adjustment, are locked, sit in another section, are not anchored
 * in exactly one block, or whose heights are unchanged. createCommand then releases the block's
 * bottom or top anchor when neither another entry nor the resized object still reaches that edge.
 * captureState must run before execute, because execute compares against the captured section
 * height and undo restores the captured bounds and section height. Nested commands run after the
 * object's own change and are undone before it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.notifications.ReferenceWithIndex;

import java.util.ArrayList;
import java.util.Iterator;

public class AdjustObjectHeightCommand extends BaseCommand
{
  private TwipRect bounds;
  private TwipRect oldBounds;
  private TwipRect spareBounds;
  private int newHeight;
  private int oldHeight;
  /**
   * Holds the oldHeight given to the constructor; execute offsets the bounds by newHeight minus
   * this value.
   */
  private int heightOffset;
  private int oldSectionHeight;
  private boolean extendSection;
  /**
   * Optional nested commands: execute runs first then second after resizing, undo reverses both
   * before restoring, and clear drops them.
   */
  private CommandResult firstCommand;
  private CommandResult secondCommand;

  public static CommandResult create(ReportDocument report, Formatting section, ConnectionTarget object, TwipRect bounds, TwipRect currentBounds, int newHeight, int oldHeight, int currentHeight, boolean extendSection)
  {
    CrystalAssert.check(false, "check if it is necessary");

    if ((!object.isHeightAdjustable()) && (!object.canGrow())) {
      return null;
    }
    if (object.isLocked()) {
      return null;
    }
    if (object.getSection() != section) {
      return null;
    }

    // Counts the object's frames whose block is anchored and keeps the last such block; when
    // exactly one is found, that block is the one passed to createCommand.
    int anchoredCount = 0;
    BlockBase anchoredBlock = null;
    int frameCount = object.getFrameCount();
    for (int index = 0; index < frameCount; index++) {
      GridFrame frame = object.getFrame(index);
      if (frame.getBlock().isAnchored()) {
        anchoredCount++;
        anchoredBlock = frame.getBlock();
      }
    }

    // Zero or several anchored blocks leave no single block to adjust, so no command is made.
    if (anchoredCount != 1) {
      return null;
    }

    // No command is made only when the requested height equals the old one and the current bounds
    // already have the current height; if either differs, a command is still built.
    if ((newHeight == oldHeight) && (currentBounds.getHeight() == currentHeight)) {
      return null;
    }

    return createCommand(report, section, object, anchoredBlock, bounds, currentBounds, newHeight, oldHeight, extendSection);
  }

  public static CommandResult createCommand(ReportDocument report, Formatting section, ConnectionTarget object, BlockBase block, TwipRect bounds, TwipRect currentBounds, int newHeight, int oldHeight, boolean extendSection)
  {
    if ((report == null) || (section == null) || (object == null) || (block == null))
    {
      return null;
    }

    int maxOther = maxOtherBottom(block, object);
    // The object's offset from the current top plus its new height; for example, bounds top 300,
    // current top 100 and new height 500 give 700, which replaces any smaller bottom among the
    // other entries.
    int minimum = bounds.getTop() - currentBounds.getTop() + newHeight;
    if (maxOther < minimum) {
      maxOther = minimum;
    }

    // maxOther starts at 0 and only grows, so it is zero only when no other entry reaches past 0
    // and the minimum is not positive; then nothing holds the block's bottom.
    if (maxOther == 0)
    {
      block.releaseBottom();
    }

    // The same test for the top: the gap below the object in the current bounds plus the height it
    // loses; for example, current bottom 900, bounds bottom 800 and height 600 shrinking to 500
    // give 100 + 100 = 200.
    minimum = currentBounds.getBottom() - bounds.getBottom() + (bounds.getHeight() - newHeight);
    maxOther = maxOtherTop(block, object);
    if (maxOther < minimum) {
      maxOther = minimum;
    }

    if (maxOther == 0)
    {
      block.releaseTop();
    }

    return new AdjustObjectHeightCommand(report, section, object, bounds, newHeight, oldHeight, extendSection, null, null);
  }

  /**
   * Largest top plus height among the block's entries other than object, never below 0; a block
   * with no other entries gives 0.
   */
  private static int maxOtherBottom(BlockBase block, ConnectionTarget object)
  {
    int result = 0;
    int count = block.getEntryCount();
    for (int index = 0; index < count; index++) {
      BlockEntry entry = block.getEntry(index);
      ConnectionTarget other = entry.getObject();
      if (other != object) {
        int value = other.getTop() + other.getHeight();
        if (value > result) {
          result = value;
        }
      }
    }

    return result;
  }

  private static int maxOtherTop(BlockBase block, ConnectionTarget object)
  {
    int result = 0;
    int count = block.getEntryCount();
    for (int index = 0; index < count; index++) {
      BlockEntry entry = block.getEntry(index);
      ConnectionTarget other = entry.getObject();
      if (other != object) {
        int value = other.getContainerHeight() - other.getTop() + other.getBottomSpacing();
        if (value > result) {
          result = value;
        }
      }
    }

    return result;
  }

  /**
   * Largest extent bottom among the section's other non-drawing objects, never below 0; each
   * collected drawing object can raise it to the format-state bottom of object, which must then be
   * a MovableObject or the cast throws.
   */
  private static int maxDrawingHeight(Formatting section, ConnectionTarget object)
  {
    int result = 0;
    int count = section.getObjectCount();
    for (int index = 0; index < count; index++) {
      ConnectionTarget other = section.getObject(index);
      if ((object != other) && (!other.isDrawingObject()))
      {
        TwipRect otherBounds = other.getExtentBounds();
        if (result < otherBounds.getBottom()) {
          result = otherBounds.getBottom();
        }
      }
    }

    ArrayList drawingObjects = new ArrayList();
    section.collectDrawingObjects(drawingObjects);
    Iterator iterator = drawingObjects.iterator();
    while (iterator.hasNext()) {
      ConnectionTarget other = (ConnectionTarget)iterator.next();
      if (other.isDrawingObject()) {
        TwipPoint state = ((MovableObject)object).getFormatState();
        if (result < state.bottom) {
          result = state.bottom;
        }
      } else {
        CrystalAssert.check(false, "Not a drawing object");
      }
    }

    return result;
  }

  private AdjustObjectHeightCommand(ReportDocument report, Formatting section, ConnectionTarget object, TwipRect bounds, int newHeight, int oldHeight, boolean extendSection, CommandResult firstCommand, CommandResult secondCommand)
  {
    super(report, "AdjustObjectHeightCommand", object);
    this.bounds = bounds;
    this.newHeight = newHeight;
    this.heightOffset = oldHeight;
    this.extendSection = extendSection;
    this.firstCommand = firstCommand;
    this.secondCommand = secondCommand;
  }

  public void clear() {
    this.firstCommand = null;
    this.secondCommand = null;
  }

  public void captureState()
    throws CrystalException
  {
    // Records what undo restores and what execute compares against, then lets the nested commands
    // capture their own state.
    ConnectionTarget object = getOwner();
    Formatting section = object.getSection();
    this.oldBounds = object.getBounds();
    this.oldSectionHeight = section.getSectionHeight();
    if (this.firstCommand != null) {
      this.firstCommand.captureState();
    }
    if (this.secondCommand != null) {
      this.secondCommand.captureState();
    }
  }

  public void execute()
    throws CrystalException
  {
    ReportDocument2 document = getFormatContext();
    CrystalAssert.check(document != null);

    ConnectionTarget object = getOwner();
    CrystalAssert.check(object != null);

    Formatting section = object.getSection();
    CrystalAssert.check(section != null);

    // With a new height of 720 and a stored old height of 600, delta is 120 and the bounds are
    // offset by (0, -120).
    int delta = this.newHeight - this.heightOffset;
    document.setObjectBounds(object, section, this.bounds.offset(0, -delta), false);
    // Setting the bounds may change the section height; only then are listeners notified and the
    // report marked modified.
    if (section.getSectionHeight() != this.oldSectionHeight)
    {
      getTargetReport().notifyChange(ObjectKey.SECTION_HEIGHT, new ReferenceWithIndex(section, section.getSectionHeight()));

      getTargetReport().setModified(true);
    }

    if (this.firstCommand != null)
    {
      this.firstCommand.execute();
    }

    if (this.secondCommand != null)
    {
      this.secondCommand.execute();
    }
  }

  public void undo()
    throws CrystalException
  {
    // Nested commands are undone in reverse order before the object's bounds and section height
    // return to the captured values.
    if (this.secondCommand != null)
    {
      this.secondCommand.undo();
    }

    if (this.firstCommand != null)
    {
      this.firstCommand.undo();
    }

    ReportDocument2 document = getFormatContext();
    CrystalAssert.check(document != null);

    ConnectionTarget object = getOwner();
    CrystalAssert.check(object != null);

    Formatting section = object.getSection();
    CrystalAssert.check(section != null);

    document.setObjectBounds(object, section, this.oldBounds, false);

    document.setSectionHeight(section, this.oldSectionHeight, false);
  }
}
