/*
 * Groups seven small int-backed types for map charts: zoom factors, default settings, legend
 * types, dot sizes, symbol sizes, classification methods and theme types. Each nested class keeps
 * its own int constants, shared instances, fromInt, isValidValue, value() and toString, and all
 * follow the same rules. fromInt returns the shared instance for a known value, and isValidValue
 * lets a caller check an int before converting it. The outer class holds no state of its own.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public class MapChartEnums
{
  /**
   * The two zoom factors use the numbers 20 and 150 themselves as values rather than sequential
   * codes. fromInt and isValidValue accept only those two ints and reject, for example, 0 or 1.
   */
  public static final class MapZoomFactor
  {
    public static final int _zoomOutFactor = 20;
    public static final int _zoomInFactor = 150;
    public static final MapZoomFactor zoomOutFactor = new MapZoomFactor(20);
    public static final MapZoomFactor zoomInFactor = new MapZoomFactor(150);
    
    private final int value;
    
    private MapZoomFactor(int value)
    {
      this.value = value;
    }
    
    /**
     * For 150 it returns zoomInFactor. Any value other than 20 or 150 calls
     * Assert.assertTrue(false) and returns a new unshared instance carrying that value.
     */
    public static MapZoomFactor fromInt(int value)
    {
      switch (value) {
      case 20:    return zoomOutFactor;
      case 150:    return zoomInFactor;
      }
      Assert.assertTrue(false);
      return new MapZoomFactor(value);
    }
    
    /**
     * Matches fromInt's case list exactly, so a true result means fromInt will return a shared
     * instance without reaching the assertion.
     */
    public static boolean isValidValue(int value)
    {
      switch (value)
      {
      case 20: 
      case 150: 
        return true;
      }
      return false;
    }
    
    public int value()
    {
      return this.value;
    }
    
    /**
     * Unknown values, which only fromInt can produce, call Assert.assertTrue(false) and return an
     * empty string rather than "?".
     */
    public String toString()
    {
      switch (this.value) {
      case 20:  return "mapZoomOutFactor";
      case 150:  return "mapZoomInFactor";
      }
      Assert.assertTrue(false);
      return "";
    }
  }
  
  /**
   * Four default numbers for map charts, each carried as its own value: 2, 5, 15 and 16. The
   * values are distinct, so fromInt can find a setting from its number; any other number, such as
   * 3, is not a setting.
   */
  public static final class MapDefaultSetting
  {
    public static final int _defZoomOutFactor = 2;
    public static final int _defNumIntervals = 5;
    public static final int _minTrackSize = 15;
    public static final int _maxNumIntervals = 16;
    public static final MapDefaultSetting defZoomOutFactor = new MapDefaultSetting(2);
    
    public static final MapDefaultSetting defNumIntervals = new MapDefaultSetting(5);
    
    public static final MapDefaultSetting minTrackSize = new MapDefaultSetting(15);
    
    public static final MapDefaultSetting maxNumIntervals = new MapDefaultSetting(16);
    
    private final int value;
    
    private MapDefaultSetting(int value)
    {
      this.value = value;
    }
    
    /**
     * Looks up a setting by its number, so 15 returns minTrackSize. Any number other than 2, 5, 15
     * or 16 hits Assert.assertTrue(false) and yields a new instance.
     */
    public static MapDefaultSetting fromInt(int value)
    {
      switch (value) {
      case 2:    return defZoomOutFactor;
      case 5:    return defNumIntervals;
      case 15:    return minTrackSize;
      case 16:    return maxNumIntervals;
      }
      Assert.assertTrue(false);
      return new MapDefaultSetting(value);
    }
    
    /**
     * Accepts exactly the four numbers fromInt maps.
     */
    public static boolean isValidValue(int value)
    {
      switch (value)
      {
      case 2: 
      case 5: 
      case 15: 
      case 16: 
        return true;
      }
      return false;
    }
    
    public int value()
    {
      return this.value;
    }
    
    public String toString()
    {
      switch (this.value) {
      case 2:  return "defZoomOutFactor";
      case 5:  return "defNumIntervals";
      case 15:  return "minTrackSize";
      case 16:  return "maxNumIntervals";
      }
      Assert.assertTrue(false);
      return "";
    }
  }
  
  /**
   * Three legend choices with codes 0 to 2, where fullLegend is 0.
   */
  public static final class LegendType
  {
    public static final int _fullLegend = 0;
    public static final int _compactLegend = 1;
    public static final int _noLegend = 2;
    public static final LegendType fullLegend = new LegendType(0);
    public static final LegendType compactLegend = new LegendType(1);
    public static final LegendType noLegend = new LegendType(2);
    private final int value;
    
    private LegendType(int value)
    {
      this.value = value;
    }
    
    /**
     * fromInt(1) gives compactLegend. A code of 3 or a negative code reaches
     * Assert.assertTrue(false) and returns a fresh instance; that instance's toString makes
     * another assertion call and returns "".
     */
    public static LegendType fromInt(int value)
    {
      switch (value) {
      case 0:    return fullLegend;
      case 1:    return compactLegend;
      case 2:    return noLegend;
      }
      Assert.assertTrue(false);
      return new LegendType(value);
    }
    
    public static boolean isValidValue(int value)
    {
      switch (value)
      {
      case 0: 
      case 1: 
      case 2: 
        return true;
      }
      return false;
    }
    
    public int value()
    {
      return this.value;
    }
    
    public String toString()
    {
      switch (this.value) {
      case 0:  return "fullLegend";
      case 1:  return "compactLegend";
      case 2:  return "noLegend";
      }
      Assert.assertTrue(false);
      return "";
    }
  }
  
  /**
   * Two dot sizes with codes 0 and 1. isValidValue and fromInt treat every other code as unknown.
   */
  public static final class DotSize
  {
    public static final int _dotSmall = 0;
    public static final int _dotLarge = 1;
    public static final DotSize dotSmall = new DotSize(0);
    public static final DotSize dotLarge = new DotSize(1);
    private final int value;
    
    private DotSize(int value)
    {
      this.value = value;
    }
    
    /**
     * fromInt(0) gives dotSmall; fromInt(2) reaches the assertion and returns a new instance.
     */
    public static DotSize fromInt(int value)
    {
      switch (value) {
      case 0:    return dotSmall;
      case 1:    return dotLarge;
      }
      Assert.assertTrue(false);
      return new DotSize(value);
    }
    
    public static boolean isValidValue(int value)
    {
      switch (value)
      {
      case 0: 
      case 1: 
        return true;
      }
      return false;
    }
    
    public int value()
    {
      return this.value;
    }
    
    public String toString()
    {
      switch (this.value) {
      case 0:  return "dotSmall";
      case 1:  return "dotLarge";
      }
      Assert.assertTrue(false);
      return "";
    }
  }
  
  /**
   * Three symbol sizes with codes 0, 1 and 2, using the same lookup and validation pattern as the
   * other nested types.
   */
  public static final class SymbolSize
  {
    public static final int _sizeSmall = 0;
    public static final int _sizeMedium = 1;
    public static final int _sizeLarge = 2;
    public static final SymbolSize sizeSmall = new SymbolSize(0);
    public static final SymbolSize sizeMedium = new SymbolSize(1);
    public static final SymbolSize sizeLarge = new SymbolSize(2);
    private final int value;
    
    private SymbolSize(int value)
    {
      this.value = value;
    }
    
    public static SymbolSize fromInt(int value)
    {
      switch (value) {
      case 0:    return sizeSmall;
      case 1:    return sizeMedium;
      case 2:    return sizeLarge;
      }
      Assert.assertTrue(false);
      return new SymbolSize(value);
    }
    
    public static boolean isValidValue(int value)
    {
      switch (value)
      {
      case 0: 
      case 1: 
      case 2: 
        return true;
      }
      return false;
    }
    
    public int value()
    {
      return this.value;
    }
    
    public String toString()
    {
      switch (this.value) {
      case 0:  return "sizeSmall";
      case 1:  return "sizeMedium";
      case 2:  return "sizeLarge";
      }
      Assert.assertTrue(false);
      return "";
    }
  }
  
  /**
   * Classification methods with codes 0 to 4, plus numDistMethods at 5, which equals the number of
   * entries before it. fromInt, isValidValue and toString treat 5 like any other code, so a loop
   * from 0 to _numDistMethods - 1 visits the five methods.
   */
  public static final class ClassificationMethod
  {
    public static final int _equalCountPerRange = 0;
    public static final int _equalRangeSize = 1;
    public static final int _naturalBreak = 2;
    public static final int _standardDeviation = 3;
    public static final int _customRange = 4;
    public static final int _numDistMethods = 5;
    public static final ClassificationMethod equalCountPerRange = new ClassificationMethod(0);
    
    public static final ClassificationMethod equalRangeSize = new ClassificationMethod(1);
    
    public static final ClassificationMethod naturalBreak = new ClassificationMethod(2);
    
    public static final ClassificationMethod standardDeviation = new ClassificationMethod(3);
    
    public static final ClassificationMethod customRange = new ClassificationMethod(4);
    
    public static final ClassificationMethod numDistMethods = new ClassificationMethod(5);
    
    private final int value;
    
    private ClassificationMethod(int value)
    {
      this.value = value;
    }
    
    public static ClassificationMethod fromInt(int value)
    {
      switch (value) {
      case 0:    return equalCountPerRange;
      case 1:    return equalRangeSize;
      case 2:    return naturalBreak;
      case 3:    return standardDeviation;
      case 4:    return customRange;
      case 5:    return numDistMethods;
      }
      Assert.assertTrue(false);
      return new ClassificationMethod(value);
    }
    
    /**
     * Accepts 0 to 5, so numDistMethods passes as valid.
     */
    public static boolean isValidValue(int value)
    {
      switch (value)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        return true;
      }
      return false;
    }
    
    public int value()
    {
      return this.value;
    }
    
    public String toString()
    {
      switch (this.value) {
      case 0:  return "equalCountPerRange";
      case 1:  return "equalRangeSize";
      case 2:  return "naturalBreak";
      case 3:  return "standardDeviation";
      case 4:  return "customRange";
      case 5:  return "numDistMethods";
      }
      Assert.assertTrue(false);
      return "";
    }
  }
  
  /**
   * Map theme types with codes 0 to 4, plus numTypes at 5, the count of those five. As with
   * ClassificationMethod, fromInt, isValidValue and toString treat the count entry as an ordinary
   * value.
   */
  public static final class MapThemeType
  {
    public static final int _ranged = 0;
    public static final int _dotDensity = 1;
    public static final int _graduatedSymbol = 2;
    public static final int _pieChart = 3;
    public static final int _barChart = 4;
    public static final int _numTypes = 5;
    
    public static final MapThemeType ranged = new MapThemeType(0);
    public static final MapThemeType dotDensity = new MapThemeType(1);
    public static final MapThemeType graduatedSymbol = new MapThemeType(2);
    public static final MapThemeType pieChart = new MapThemeType(3);
    public static final MapThemeType barChart = new MapThemeType(4);
    public static final MapThemeType numTypes = new MapThemeType(5);
    private final int value;
    
    private MapThemeType(int value)
    {
      this.value = value;
    }
    
    /**
     * fromInt(3) gives pieChart. A code of 6 or more calls Assert.assertTrue(false) first and then
     * returns a new instance.
     */
    public static MapThemeType fromInt(int value)
    {
      switch (value) {
      case 0:    return ranged;
      case 1:    return dotDensity;
      case 2:    return graduatedSymbol;
      case 3:    return pieChart;
      case 4:    return barChart;
      case 5:    return numTypes;
      }
      Assert.assertTrue(false);
      return new MapThemeType(value);
    }
    
    public static boolean isValidValue(int value)
    {
      switch (value)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        return true;
      }
      return false;
    }
    
    public int value()
    {
      return this.value;
    }
    
    /**
     * For each shared instance, the text is the constant's field name.
     */
    public String toString()
    {
      switch (this.value) {
      case 0:  return "ranged";
      case 1:  return "dotDensity";
      case 2:  return "graduatedSymbol";
      case 3:  return "pieChart";
      case 4:  return "barChart";
      case 5:  return "numTypes";
      }
      Assert.assertTrue(false);
      return "";
    }
  }
}
