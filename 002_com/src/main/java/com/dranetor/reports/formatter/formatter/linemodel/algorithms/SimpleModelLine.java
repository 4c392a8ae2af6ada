package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple implementation of a model line that can be modified.
 */
public class SimpleModelLine implements IModelLine {
  /** The line's baseline position. */
  private int baselinePosition;
  /** The height of the line, used during stacking algorithms. */
  private int lineHeight;
  /* A flag indicating if this line contains only special objects */
  protected boolean containsOnlySpecial;

  /** A list of objects hosted by this model line. */
  protected final List<LayoutUnit> objects = new ArrayList<LayoutUnit>();

  /** The user-defined data associated with this line. */
  private LMUserData userData;

  /**
   * Constructs a new, empty SimpleModelLine.
   */
  SimpleModelLine()
  {
    this(0, 0);
  }

  /**
   * Constructs a new SimpleModelLine instance with a specified baseline and line height.
   */
  SimpleModelLine(int baselinePosition, int lineHeight)
  {
    this.baselinePosition = baselinePosition;
    this.lineHeight = lineHeight;
    this.containsOnlySpecial = false;

    // Initialize member fields to default values.
    this.userData = null;
  }

  /**
   * Retrieves the vertical position of the baseline of this model line.
   *
   * @return An vertical position in twips.
   */
  public final int getBaselinePosition()
  {
    return this.baselinePosition;
  }

  /**
   * Sets the baseline position for this line.
   *
   * @param baselinePosition The new baseline position for this line.
   */
  public final void setBaselinePosition(int baselinePosition)
  {
    this.baselinePosition = baselinePosition;
  }

  /**
   * Sets the line height for this line.
   *
   * @param lineHeight The new line height for this line.
   */
  public final void setLineHeight(int lineHeight)
  {
    this.lineHeight = lineHeight;
  }

  /**
   * Retrieves the line height of this line. The line height is the
   * value subtracted from the baseline position to get the top
   * position of the line.
   *
   * @return An vertical height, in twips, measured from the baseline.
   */
  public final int getLineHeight()
  {
    return this.lineHeight;
  }

  /**
   * Calculates and retrieves the top position.
   *
   * @return An vertical position, in twips: the baseline position minus the line height.
   */
  public final int getTopPosition()
  {
    // Positions grow downward, so the top is the smaller value. With baseline 1000 and height 300,
    // the top is 700.
    return (this.baselinePosition - this.lineHeight);
  }

  /**
   * Determines if the specified offset falls on this line.
   *
   * @param dy The offset in twips.
   * @return True if the value is within the bounds (including the baseline) of
   * the line, false if outside this range.
   */
  public final boolean doesOffsetFallOnLine(int dy)
  {
    // Both ends are inclusive, so a line of height 0 matches only its baseline.
    return (dy <= this.baselinePosition) && (dy >= this.getTopPosition());
  }

  /**
   * Determines if a specified offset falls on this line using a specified vertical offset to expand
   * the line.
   *
   * @param dy         The offset in twips.
   * @param dyVariance The amount by which to expand (positive) or shrink (negative) the line.
   * @return True if the value is within the bounds (including the bottom) of
   * the line, false if outside this range.
   */
  public final boolean doesOffsetFallOnLine(int dy, int dyVariance)
  {
    // The variance is applied at both ends. With baseline 1000, height 300 and variance 50, the
    // range is 650 to 1050. A negative variance larger than half the height leaves no offset that
    // matches.
    return
            ((dy <= (this.baselinePosition + dyVariance)) &&
             (dy >= this.getTopPosition() - dyVariance));
  }

  /**
   * Sets the user-defined data associated with this line.
   *
   * @param userData The new user-defined data or null to free the existing data
   */
  public final void setUserData(LMUserData userData)
  {
    this.userData = userData;
  }

  /**
   * Retrieves the user-defined data associated with this line.
   *
   * @return The user-defined data or null if none exists
   */
  public final LMUserData getUserData()
  {
    return this.userData;
  }

  //
  // IModelLine members (continued)
  //

  /**
   * Sets a value indicating whether or not this line contains only "special" objects.
   * Model line algorithms may make special considerations for lines based on
   * their contained special objects.
   *
   * @param containsSpecialObjectsOnly A flag indicating whether or not this line
   *                                   contains only "special" objects.
   */
  public final void setContainsOnlySpecialObjects(boolean containsSpecialObjectsOnly)
  {
    this.containsOnlySpecial = containsSpecialObjectsOnly;
  }

  /**
   * Determines whether or not this line contains only "special objects"
   *
   * @return True if this line contains only special objects, false if not
   */
  public final boolean containsOnlySpecialObjects()
  {
    return this.containsOnlySpecial;
  }

  /**
   * Retrieves the number of objects in this line.
   *
   * @return The number of objects in this line.
   */
  public final int getObjectCount()
  {
    return this.objects.size();
  }

  /**
   * Retrieves a reference to a contained object by a specified index.
   *
   * @param index The index of the object to retrieve.
   * @return A reference to an object managed by this line model.
   */
  public final LayoutUnit getObject(int index)
  {
    return (LayoutUnit) this.objects.get(index);
  }

  /**
   * Adds a new line object to this line. The line is
   * used to manage the object's position. It is up
   * to the LineAlgorithm class to define how an object
   * should appear with respect to its enclosing line.
   *
   * @param newObject The object to add.
   */
  public void addObject(LayoutUnit newObject)
  {
    // This only clears the flag and never sets it. The flag becomes true only through
    // setContainsOnlySpecialObjects or the recount in removeObject. A unit added twice appears
    // twice in the list.
    if (!newObject.isSpecialObject())
    {
      // Once we add at least one non-special object, we clear this flag.
      this.containsOnlySpecial = false;
    }

    // The unit's line reference points to the line it was most recently added to.
    newObject.setModelLine(this);
    this.objects.add(newObject);
  }

  /**
   * Sets the height of this line to the tallest of its contained
   * line objects.
   */
  public void adjustLineBounds()
  {
    this.lineHeight = 0;
    for (LayoutUnit unit : this.objects)
    {
      if (null == unit)
      {
        CrystalAssert.ASSERT(false);
      }
      else
      {
        int height = unit.getBoundingRect().getHeight();
        if (height > this.lineHeight)
        {
          this.lineHeight = height;
        }
      }
    }
  }

  /**
   * Offsets a model line and the layoutUnits that it contains.
   *
   * @param dx The horizontal offset to apply to the line and line layoutUnits.
   * @param dy The vertical offset to apply to the line and line layoutUnits.
   */
  public void offsetLine(int dx, int dy)
  {
    // The line has no horizontal position, so dx moves only the contained units. The height is
    // kept, so the top moves with the baseline.
    this.baselinePosition += dy;
    for (LayoutUnit unit : this.objects)
    {
      if (unit == null)
      {
        CrystalAssert.ASSERT(false);
      }
      else
      {
        unit.moveRelative(dx, dy, false);
      }
    }
  }

  // Comparator for sorting lines by baseline position, then by height (both ascending).
  public static class compareByPositionAndHeight implements Comparator<SimpleModelLine>
  {
    public int compare(SimpleModelLine obj1, SimpleModelLine obj2)
    {
      SimpleModelLine lineA = (SimpleModelLine) obj1;
      SimpleModelLine lineB = (SimpleModelLine) obj2;
      int positionA = lineA.getBaselinePosition();
      int positionB = lineB.getBaselinePosition();
      int lineHeightA = lineA.getLineHeight();
      int lineHeightB = lineB.getLineHeight();
      if (positionA < positionB)
      {
        return -1; // positionA first.
      }
      if (positionA > positionB)
      {
        return 1; // positionA second.
      }
      if (lineHeightA < lineHeightB)
      {
        return -1;
      }
      if (lineHeightA > lineHeightB)
      {
        return 1;
      }
      return 0;
    }
  }

  /**
   * Arranges the objects hosted by this line.
   * This method sorts layout objects by their horizontal position
   * and applies an offset based on either line height or baseline.
   *
   * @param objectsUseBaseline A flag indicating whether the bottom of an object is
   *                           aligned to the baseline (true) or its top to the top of the line (false).
   */
  public void arrangeObjects(boolean objectsUseBaseline)
  {
    // Objects are sorted by horizontal position first, so they are visited left to right.
    Collections.sort(this.objects, new LayoutUnit.compareLayoutUnitsByHorizontalPosition());
    for (LayoutUnit unit : this.objects)
    {
      int deltaY;
      // Example: with baseline 1000 and height 300, a unit with top 800 and bottom 950 moves by 50
      // when aligned to the baseline. It moves by -100 when aligned to the top.
      if (objectsUseBaseline)
      {
        // Align the bottom of the line object with the baseline
        deltaY = this.baselinePosition - unit.getBoundingRect().getBottom();
      }
      else
      {
        // Align top of the line object with the baseline minus the line height.
        deltaY = (this.baselinePosition - this.lineHeight) - unit.getBoundingRect().getTop();
      }
      if (0 == deltaY)
      {
        continue;
      }
      unit.moveRelative(0, deltaY, true);
    }
  }

  /**
   * Snaps line objects to the model line. Each object is moved vertically so that
   * whichever of its top or bottom is closer to the baseline lies on the baseline.
   */
  public void snapObjects()
  {
    for (LayoutUnit unit : this.objects)
    {
      int topDelta = this.getBaselinePosition() - unit.getBoundingRect().getTop();
      int bottomDelta = this.getBaselinePosition() - unit.getBoundingRect().getBottom();
      // Ties go to the bottom edge. On baseline 1000, a unit from 900 to 1100 moves up 100 so its
      // bottom lies on the baseline. A unit from 990 to 1200 moves down 10 so its top does.
      int deltaY;

      // This applies a higher precedence to whichever is closer to the baseline
      if (Math.abs(topDelta) < Math.abs(bottomDelta))
      {
        deltaY = topDelta;
      }
      else
      {
        deltaY = bottomDelta;
      }
      if (0 == deltaY)
      {
        // The model line hosts this object at baseline
        continue;
      }
      // Move vertically only.
      unit.moveRelative(0, deltaY, false);
    }
  }

  /**
   * Removes the <tt>LayoutUnit</tt> from this line.
   *
   * @param unitToRemove The unit to remove.
   */
  public void removeObject(LayoutUnit unitToRemove)
  {
    // List.remove drops only the first element equal to the unit. The unit's line reference is
    // cleared even if the unit was not on this line.
    unitToRemove.setModelLine(null);
    this.objects.remove(unitToRemove);

    // We may need to adjust line height when an object is removed.
    if (unitToRemove.getBoundingRect().getHeight() == this.lineHeight)
    {
      this.adjustLineBounds();
    }

    this.updateSpecialFlag();
  }

  private void updateSpecialFlag()
  {
    // An empty line does not count as containing only special objects.
    this.containsOnlySpecial = (this.objects.size() > 0);
    for (LayoutUnit unit : this.objects)
    {
      if (false == unit.isSpecialObject())
      {
        this.containsOnlySpecial = false;
        break;
      }
    }
  }
}
