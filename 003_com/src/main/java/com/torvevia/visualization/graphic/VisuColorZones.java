/*
 * Maps a numeric value to a color by cutting a value axis at ascending boundaries and giving each
 * interval a color, with the colors reused in turn when there are fewer colors than intervals.
 * Boundaries and colors come from the public constructor, a text form or JSON, and each of these
 * paths ends in checkZones. initZones derives the drawable intervals and their ticks lazily,
 * clipping an open-ended first or last interval to the range set through setMinMax. The color
 * lookups rebuild these intervals whenever they are missing or empty.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.internal.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisuColorZones extends VisuObject {

  /**
   * One expected group count for the text form: percentage flag, boundary list and color list.
   */
  private static final int PARAMSIZE[] = { 3 }; 
  private static VisuObjectType type = VisuObjectType.COLORZONES;
  
  /**
   * Sentinel boundaries: a first boundary equal to MIN_POSSIBLE_VALUE, or a last one equal to
   * MAX_POSSIBLE_VALUE, marks an open-ended interval that initZones clips to the measure range and
   * toString prints as Min or Max.
   */
  public static final double MIN_POSSIBLE_VALUE = -Double.MAX_VALUE;
  public static final double MAX_POSSIBLE_VALUE = Double.MAX_VALUE;
  
  public static final double MIN = -Double.MAX_VALUE;
  public static final double MAX = Double.MAX_VALUE;

  // For objects attributes
  private VisuBool percentage_;
  /**
   * Strictly ascending interval boundaries; n boundaries give n - 1 intervals, and in percentage
   * mode each boundary lies in [0, 100].
   */
  private double[] zones_;
  /**
   * Interval i takes colors_[i % colors_.length], so two colors over three intervals give colors
   * 0, 1, 0.
   */
  private VisuColor[] colors_;
  
  // For color computation
  private transient double measureMinimalValue_ = MIN;
  /**
   * With these defaults nothing is clipped, so initZones yields ticks equal to zones_.
   */
  private transient double measureMaximalValue_ = Double.MAX_VALUE;
  /**
   * Cut points of the kept intervals: one more entry than colorZones_ when any interval is kept,
   * with interval k spanning ticks_[k] to ticks_[k + 1].
   */
  private transient double[] ticks_;
  private transient ColorZone[] colorZones_;



  public VisuColorZones(final boolean percentage, final double[] zones, final VisuColor[] colors) {
    this.percentage_ = percentage ? VisuBool.TRUE : VisuBool.FALSE;
    this.zones_ = zones;
    this.colors_ = colors;
    checkZones();
  }

  public VisuColorZones(final String xmlValue) {
    setXmlValue(xmlValue);
  }
  
  /**
   * Reads the same percentage, zones and colors keys that getJSONObject writes; a missing or
   * mistyped entry is rethrown as VisualizationInternalException.
   */
  VisuColorZones(final JSONObject jobj) {
    try {
      percentage_ = new VisuBool(jobj.getJSONObject("percentage"));
      
      JSONArray jaZones = jobj.getJSONArray("zones");
      zones_ = new double[jaZones.length()];
      for (int i = 0; i < jaZones.length(); i++) {
        zones_[i] = jaZones.getDouble(i);
      }
      
      JSONArray jaColors = jobj.getJSONArray("colors");
      colors_ = new VisuColor[jaColors.length()];
      for (int i = 0; i < jaColors.length(); i++) {
        colors_[i] = new VisuColor(jaColors.getJSONObject(i));
      }
      
    } catch (JSONException jex) {
      throw new VisualizationInternalException(jex);
    }
    checkZones();
  }


  /**
   * Rebuilds the intervals only when a bound actually changes, so repeated calls with the same
   * range keep the existing ColorZone objects.
   */
  public void setMinMax(final double min, final double max) {
    if (measureMinimalValue_ != min || measureMaximalValue_ != max) {
      measureMinimalValue_ = min;
      measureMaximalValue_ = max;
      initZones();
    }
  }

  public double getMin() {
    return measureMinimalValue_;
  }

  public double getMax() {
    return measureMaximalValue_;
  }

  /**
   * Lists only the boundaries, each followed by a space, so {MIN, 0, 100} prints as "Min 0.0 100.0
   * ".
   */
  public String toString() {
    final StringBuffer objStringBuffer = new StringBuffer();
    for (int i = 0; i < zones_.length; i++) {
      if (zones_[i] == MIN_POSSIBLE_VALUE) {
        objStringBuffer.append("Min ");
      }
      else if (zones_[i] == MAX_POSSIBLE_VALUE) {
        objStringBuffer.append("Max ");
      }
      else {
        objStringBuffer.append(zones_[i]).append(" ");
      }
    }
    return objStringBuffer.toString(); 
  }

  public VisuObjectType getType() {
    return type;
  }

  /**
   * Builds the intervals on first use; if clipping kept none, they are rebuilt on every call and
   * otherColor is returned.
   */
  public VisuColor getColor(final double value, final VisuColor otherColor) {
    if (null == colorZones_ || 0 == colorZones_.length) {
      initZones();
    }
    return getColor(value, colorZones_, ticks_, otherColor);
  }

  /**
   * Scans the intervals in order and answers from the first whose isInRange test passes, telling
   * that test whether the interval is the last one. A zero-width interval yields its minimum
   * color; any other yields the color at the value's proportion between its two ticks. ticks needs
   * at least colorZones.length + 1 entries, and a value that falls in no interval gets otherColor.
   */
  public static VisuColor getColor(final double value,
                                    final ColorZone[] colorZones,
                                    final double[] ticks,
                                    final VisuColor otherColor) {
    final int iRangeCount = colorZones.length;
    for (int iRangeIndex = 0; iRangeIndex < iRangeCount; ++iRangeIndex) {
      if (ColorZone.isInRange(value,
                              ticks[iRangeIndex],
                              ticks[iRangeIndex + 1],
                              iRangeIndex + 1 == iRangeCount)) {
        if (ticks[iRangeIndex] == ticks[iRangeIndex + 1]) {
          return colorZones[iRangeIndex].getMinColor();
        }
        else {
          return new VisuColor(colorZones[iRangeIndex].getColor(
            ColorZone.getProportion(value, ticks[iRangeIndex], ticks[iRangeIndex + 1])));
        }
      }
    }
    return otherColor;
  }

  public int getRangeCount() {

    if (null == colorZones_ || 0 == colorZones_.length) {
      initZones();
    }

    return colorZones_.length;
  }

  public VisuColor getColorForRange(final int iRangeIndex) {

    if (null == colorZones_ || 0 == colorZones_.length) {
      initZones();
    }

    // Indexes the clipped intervals, so index 0 is the first interval kept by initZones, which may
    // not be zones_[0] to zones_[1].
    if (iRangeIndex < 0 || iRangeIndex >= colorZones_.length) {
      throw new IllegalArgumentException(
        Strings.concatenate(new String[] {"VisuColorZones::getColorForRange(iRangeIndex)"+
                            " iRangeIndex was ",
                            String.valueOf(iRangeIndex),
                            ", it should be in [0, ",
                            String.valueOf(colorZones_.length),"]."}) );
    }

    return colorZones_[iRangeIndex].getColor();
  }

  /**
   * Returns the cached array itself, so changes the caller makes to it show up in later color
   * lookups.
   */
  public ColorZone[] getColorZones() {

    if (null == colorZones_ || 0 == colorZones_.length) {
      initZones();
    }

    return colorZones_;
  }

  public double[] getTicks() {

    if (null == colorZones_ || 0 == colorZones_.length) {
      initZones();
    }

    return ticks_;
  }

  public boolean isPercentage() {
    return percentage_.booleanValue();
  }

  /**
   * Requires an equal color count, percentage flag and boundary count, then exact element-wise
   * equality of boundaries and colors; the measure range and the derived intervals are ignored.
   */
  public boolean equals(final Object obj) {
    boolean result = true;
    if (obj instanceof VisuColorZones) {
      final VisuColorZones vcz = (VisuColorZones) obj;
      if (vcz.colors_.length == colors_.length &&
          vcz.percentage_.equals(percentage_) &&
          vcz.zones_.length == zones_.length) {
        for (int i = 0; i < zones_.length; i++) {
          if (zones_[i] != vcz.zones_[i]) {
            result = false;
            break;
          }
        }
        for (int i = 0; i < colors_.length; i++) {
          if (!colors_[i].equals(vcz.colors_[i])) {
            result = false;
            break;
          }
        }
      }
      else {
        return false;
      }
    }
    else {
      result = false;
    }
    return result;
  }

  public int hashCode() {
    return super.hashCode();
  }


  // --------------------------------------------------------------------------
  // Non public functions
  // --------------------------------------------------------------------------

  protected void setXmlValue(final String xmlValue) {
    setXmlValue(stringToArray(xmlValue));
    // Color zones could not be initialized at this time. The initialization will be
    // automatically done using initZones() when getColorForRange() or getColorZones()
    // are called.
    // The minimal and maximal values could be valued later on. If they are already
    // done, the initialization process will occur as well.
    // See measureMinimalValue_ and measureMaximalValue_
  }

  /**
   * Writes "[flag];[z0;z1;...];[[c0];[c1];...]", one bracketed group per part in the order
   * setXmlValue reads them.
   */
  protected String getXmlValue() {
    final StringBuffer xmlValue = new StringBuffer();
    xmlValue.append("[");
    xmlValue.append(percentage_.getXmlValue());
    xmlValue.append("]");
    xmlValue.append(";");

    xmlValue.append("[");
    int maxIndex = zones_.length - 1;
    for (int i = 0; i < zones_.length; i++) {
      xmlValue.append(String.valueOf(zones_[i]));
      if (i != maxIndex) {
        xmlValue.append(";");
      }
    }
    xmlValue.append("]");
    xmlValue.append(";");
    xmlValue.append("[");
    maxIndex = colors_.length - 1;
    for (int i = 0; i < colors_.length; i++) {
      xmlValue.append("[");
      xmlValue.append(colors_[i].getXmlValue());
      xmlValue.append("]");
      if (i != maxIndex) {
        xmlValue.append(";");
      }
    }
    xmlValue.append("]");
    return xmlValue.toString();
  }

  protected Object clone() {
    // The zone array and the colors array are copied so that the clone does not share them with
    // the original; each color is cloned into the new colors array.
    final VisuColorZones vcz = (VisuColorZones) super.clone();
    vcz.percentage_ = (VisuBool) percentage_.clone();
    vcz.zones_ = zones_.clone();
    vcz.colors_ = new VisuColor[colors_.length];
    for (int i = 0; i < colors_.length; i++)
      vcz.colors_[i] = (VisuColor) colors_[i].clone();
    return vcz;
  }
  /**
   * The "type" entry carries the object type code; the JSON constructor reads only percentage,
   * zones and colors.
   */
  protected JSONObject getJSONObject() {
    try {
      final JSONObject jsonObj = new JSONObject();
      jsonObj.put("type", new Integer(type.value()));
      jsonObj.put("percentage", percentage_.getJSONObject());

      final JSONArray jaZones = new JSONArray();
      for (int i = 0; i < zones_.length; i++) {
        jaZones.put(zones_[i]);
      }
      jsonObj.put("zones", jaZones);
      
      final JSONArray jaColors = new JSONArray();
      for (int i = 0; i < colors_.length; i++) {
        jaColors.put(colors_[i].getJSONObject());
      }
      jsonObj.put("colors", jaColors);

      return jsonObj;
    } 
    catch (JSONException jex) {
      throw new VisualizationInternalException(jex);
    }
  }



  // --------------------------------------------------------------------------
  // private  functions
  // --------------------------------------------------------------------------

  private void setXmlValue(final String[] values) {
    checkParams(values, PARAMSIZE);
    percentage_ = new VisuBool(values[0]);
    final String[] zoneList = stringToArray(values[1]);
    zones_ = new double[zoneList.length];
    for (int i = 0; i < zoneList.length; i++) {
      zones_[i] = Double.parseDouble(zoneList[i]);
    }
    final String[] colorList = stringToArray(values[2]);
    colors_ = new VisuColor[colorList.length];
    for (int i = 0; i < colorList.length; i++) {
        colors_[i] = new VisuColor(colorList[i]);
    }
    checkZones();
  }

  /**
   * Enforces what initZones relies on: at least two boundaries, at least one color, strictly
   * ascending boundaries and, in percentage mode, each boundary within [0, 100]. For example, {0,
   * 50, 50} fails at the third entry.
   */
  private void checkZones() {
    if (zones_ != null && zones_.length >= 2) {
      if (colors_ != null && colors_.length >= 1) {
        for (int i = 0; i < zones_.length; i++) {
          if (percentage_.equals(VisuBool.TRUE)
            && (zones_[i] < 0 || zones_[i] > 100)) {
            throw new VisualizationInternalException("Values must be defined between 0 and 100)");
          }
          if (i > 0 && zones_[i] <= zones_[i - 1]) {
            throw new VisualizationInternalException("Values must be consecutive and different");
          }
        }
      }
      else {
        throw new VisualizationInternalException("1 color minimum");
      }
    }
    else {
      throw new VisualizationInternalException("2 values minimum to define zones");
    }
  }

  /**
   * Keeps interval i unless its upper bound is below the measure minimum (open start only) or its
   * lower bound is above the measure maximum (open end only). It then moves the first kept lower
   * tick, and each upper tick, to the measure bound when that bound falls strictly inside.
   * Example: zones {MIN, 0, 50, MAX}, colors {c0, c1, c2}, range 10 to 80: interval 0 is skipped,
   * ticks become {10, 50, 80} and the intervals use c1 and c2.
   */
  private void initZones() {
    // Sized to the boundary count, which is enough since at most n - 1 intervals are kept and they
    // need n ticks.
    final double[] adTicks = new double[zones_.length];
    final ColorZone[] aobjColorZones = new ColorZone[zones_.length];
    int iTickCount  = 0; // number of ticks set in adTicks
    int iColorCount = 0; // number of ColorZones set in aobjColorZones
    for (int iTickIndex = 0; iTickIndex < zones_.length - 1; ++iTickIndex) {
      if ((zones_[0] == MIN_POSSIBLE_VALUE)
          && (measureMinimalValue_ > zones_[iTickIndex + 1])) {
        continue;
      }

      if ((zones_[zones_.length - 1] == MAX_POSSIBLE_VALUE)
          && (measureMaximalValue_ < zones_[iTickIndex])) {
        continue;
      }

      // Create the current zone according to measureMinimalValue_ and
      // measureMaximalValue_
      aobjColorZones[iColorCount++] =
        new ColorZone(colors_[iTickIndex % colors_.length]);
      // Create ticks
      if (iTickCount == 0) {
        // Only the first kept interval contributes a lower tick; each later interval starts at the
        // previous interval's upper tick.
        if (zones_[0] == MIN_POSSIBLE_VALUE
            && (measureMinimalValue_ > zones_[iTickIndex])
            && (measureMinimalValue_ < zones_[iTickIndex + 1])) {
          adTicks[iTickCount++] = measureMinimalValue_;
        }
        else {
          adTicks[iTickCount++] = zones_[iTickIndex];
        }
      }
      if (zones_[zones_.length - 1] == MAX_POSSIBLE_VALUE
          && (measureMaximalValue_ > zones_[iTickIndex])
          && (measureMaximalValue_ < zones_[iTickIndex + 1])) {
        adTicks[iTickCount++] = measureMaximalValue_;
      }
      else {
        adTicks[iTickCount++] = zones_[iTickIndex + 1];
      }
    }
    this.ticks_ = new double[iTickCount];
    for (int iTickIndex = 0; iTickIndex < iTickCount; ++iTickIndex) {
      this.ticks_[iTickIndex] = adTicks[iTickIndex];
    }
    this.colorZones_ = new ColorZone[iColorCount];
    for (int iColorIndex = 0; iColorIndex < iColorCount; ++iColorIndex) {
      this.colorZones_[iColorIndex] = aobjColorZones[iColorIndex];
      this.colorZones_[iColorIndex].trace();
    }
  }
}
