/*
 * Serves a fixed sample table through the TableAccessor and ValueComputer interfaces. The
 * constructor fills 10 series by 100 groups with random values from 0 up to 100 and records the
 * smallest and largest. The text getters return a fixed title and empty strings, and interpolate
 * and extrapolate hand back the recorded minimum and maximum.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.f.table.TableAccessor;
import com.dranetor.threedg.pfj.f.table.ValueComputer;

import java.util.Random;

public class SampleDataProvider implements TableAccessor, ValueComputer
{
  final static int SERIES_COUNT = 10;
  final static int GROUP_COUNT = 100;

  boolean stacked  = false;

  Object values[][];
  String seriesNames[] = new String[SERIES_COUNT];
  String groupNames[] = new String[GROUP_COUNT];


  double lastValue;
  /**
   * These start at the opposite extremes so that the first generated value replaces both.
   */
  double minValue = Double.MAX_VALUE;
  double maxValue = -Double.MAX_VALUE;

  /**
   * The fixed seed means every instance generates the same values in the same order.
   */
  java.util.Random random = new Random( 1000 );

  public SampleDataProvider()
  {
    for( int i=0; i<GROUP_COUNT; i++ )
    {
      groupNames[ i ] = "Group " + (i+1);
    }

    for( int i=0; i<SERIES_COUNT; i++ )
    {
      seriesNames[ i ] = "Series " + (i+1);
    }

    // generate some data
    values = new Object[SERIES_COUNT][GROUP_COUNT];
    for( int i=0; i<SERIES_COUNT; i++ )
    {
      for( int j=0; j<GROUP_COUNT; j++ )
      {
        lastValue = random.nextDouble()*100;
        values[ i ][ j ] = new Double( lastValue );

        if( lastValue < minValue ) minValue = lastValue;
        if( lastValue > maxValue ) maxValue = lastValue;
      }
    }
  }

  @Override
public String getTitle()
  {
    return "Performance Test Title";
  }

  @Override
public String getSubtitle()
  {
    return "";
  }

  @Override
public String getFooter()
  {
    return "";
  }

  @Override
public String getLabel()
  {
    return "";
  }

  @Override
public String getName()
  {
    return "";
  }

  @Override
public String getUnits()
  {
    return "";
  }

  @Override
public String getFormat()
  {
    return "";
  }

  @Override
public String getPattern()
  {
    return "";
  }

  @Override
public String getLabelAt(int index)
  {
    return groupNames[ index ];
  }

  @Override
public int getPageCount()
  {
    return 100;
  }

  @Override
public String getPageName(int index)
  {
    return seriesNames[ index ];
  }

  @Override
public int getColumnCount()
  {
    return 10;
  }

  @Override
public Object getCell( int series, int group )
  {
    return values[ series ][ group ];
  }

  @Override
public boolean isEditable()
  {
    // Reports the stacked flag, which starts false and is never changed in this class.
    return stacked;
  }

  @Override
public double interpolate( int axis, int scale ) throws Exception
  {
    // Only scale 1 is handled, and the axis argument is not used; any other scale throws, so
    // callers must handle the exception.
    if( scale == 1 )
    {
      return minValue;
    }
    else
    {
      throw new Exception("Sorry, I don't understand this scaling: " + scale );
    }
  }

  @Override
public double extrapolate( int axis, int scale ) throws Exception
  {
    if( scale == 1 )
    {
      return maxValue;
    }
    else
    {
      throw new Exception("Sorry, I don't understand this scaling: " + scale );
    }
  }
}
