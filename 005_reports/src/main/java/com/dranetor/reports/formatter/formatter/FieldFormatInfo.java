/*
 * Holds the formatting data for one report object: a computed position, a visibility kind, and an
 * optional cache of the last formatted result. The constructor computes the position first. It
 * then decides whether to create a cache, reads the kind, and finally calls resetState on the
 * definition. compareTo orders instances for sorted section layouts. getCached and cacheObject use
 * the cache when one exists; without it they return null and do nothing.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.dataengine.FieldKind;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ReportOptions;
import com.dranetor.reports.reportdefinition.TextObject;

import java.util.HashSet;
import java.util.Set;

/*
 *
 * This class maintains information about a particular report object that is
 * necessary for formatting it.
 */
public class FieldFormatInfo implements Comparable
{
  protected final ReportObject2 definition;
  private ScreenPoint           position;
  private FieldKind             kind;
  private final FieldValueCache cache;

  public FieldFormatInfo(ReportObject2 definition)
  {
    this.definition= definition;
    computePosition();

    if (needsCache())
      cache= new FieldValueCache(definition);
    else
      cache= null;

    this.kind= FieldKind.visibilityOf(definition);
    definition.resetState();
  }

  public ReportObject2 getDefinition() {return this.definition;};

  public ScreenPoint getPosition() { return this.position;}

  public FieldKind getKind() {return this.kind;}

  /**
   * Shifts the definition's position with withYOffset by the gap between the top of the plain
   * bounds and the top of the conditioned bounds. It then adds the conditioned height to y. For
   * example, bb.top=100, pv.top=40 and pv.bottom=240 give withYOffset(60) and then y+200.
   */
  protected void computePosition()
  {
    TwipRect bb= this.definition.getBounds();
    TwipRect pv= this.definition.getConditionedBounds();
    int delta= pv.bottom - pv.top;
    ScreenPoint position= this.definition.getPosition().withYOffset(bb.top - pv.top);
    this.position= new ScreenPoint(position.x,position.y + delta);
  }

  /**
   * Objects that need special handling sort before those that don't. Among the rest, a larger y
   * sorts earlier, and an equal y gives 0. Passing anything but a FieldFormatInfo throws
   * ClassCastException at the cast.
   */
  public int compareTo(Object other)
  {
    FieldFormatInfo a= (FieldFormatInfo) other;
    ReportObject2 b= a.definition;

    if (this.definition.needsSpecialHandling() !=  b.needsSpecialHandling())
    {
      return this.definition.needsSpecialHandling()  ? -1: 1;
    }

    if (getPosition().y != a.getPosition().y)
    {
      return getPosition().y > a.getPosition().y  ? -1: 1;
    }
    return 0;
  }

  /**
   * A text object gets a cache only when it collects no field references. A layout element gets
   * one when hasSameReferences is true. Any other object gets none.
   */
  private boolean needsCache()
  {
    if (this.definition instanceof TextObject)
    {
      Set fields= new HashSet();
      ReportOptions opts= new ReportOptions();
      definition.collectReferences(fields,opts);
      return (fields.size() == 0);
    }

    if (this.definition instanceof LayoutElement)
    {
      return ((LayoutElement) definition).hasSameReferences();
    }

    return false;
  }

  public FormatObject getCached(FieldKey value)
  {
     if (this.cache != null)
       return this.cache.lookup(value);
    else
      return null;
  };

  public void cacheObject(FieldKey value,FormatObject text)
  {
    if (this.cache != null)
      this.cache.store(value,text);
  };
}
