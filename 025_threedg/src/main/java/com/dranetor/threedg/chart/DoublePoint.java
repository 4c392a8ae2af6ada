/*
 * Holds a mutable pair of double coordinates in public fields; a point can be copied, compared
 * through NumericUtil and subtracted to give a new point.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.regression.NumericUtil;

import java.io.Serializable;

public final class DoublePoint implements Serializable
{
  public double xCoord, yCoord;

  public DoublePoint()
  {
    xCoord = 0.0;
    yCoord = 0.0;
  }

  public DoublePoint( double x, double y )
  {
    xCoord = x;
    yCoord = y;
  }

  public DoublePoint( DoublePoint doublePoint1 )
  {
    xCoord = doublePoint1.xCoord;
    yCoord = doublePoint1.yCoord;
  }

  public void copyFrom( DoublePoint doublePoint1 )
  {
    xCoord = doublePoint1.xCoord;
    yCoord = doublePoint1.yCoord;
  }

  @Override
public boolean equals( Object object )
  {
    if( (object instanceof DoublePoint) == false )
    {
      return false;
    }
    DoublePoint doublePoint1 =
      (DoublePoint) object;
    // Each coordinate is compared with NumericUtil.isEqual rather than ==, so two points are equal
    // only when both coordinate pairs pass that test.
    return NumericUtil.isEqual( xCoord, doublePoint1.xCoord )
      && NumericUtil.isEqual( yCoord,doublePoint1.yCoord);
  }

  public DoublePoint subtract( DoublePoint doublePoint )
  {
    // Returns a new point and leaves both operands unchanged, e.g. (5, 3) minus (2, 1) gives (3,
    // 2).
    return new DoublePoint( xCoord - doublePoint.xCoord,
      yCoord-doublePoint.yCoord);
  }

  @Override
public String toString()
  {
    return "(" + xCoord + ", " + yCoord + ")";
  }
}
