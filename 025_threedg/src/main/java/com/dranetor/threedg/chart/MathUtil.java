package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.regression.NumericUtil;

import java.awt.Point;
import java.math.BigDecimal;

/**
 * Simple Math routines.
 */
public final class MathUtil
{
    /**
     * Round a value to the specified number of digits of its decimal
     * string form.
     * @param d the value to round.
     * @param significant the number of digits of significance.
     * @return the rounded value.
     */
    public static double roundTo(double d,int significant)
    {
      // Works on the digits of the decimal form; an exponent is set aside and put back on the
      // kept digits.
      String value = Double.toString(d);
      String exponent = "";
      if(value.indexOf("E") != -1)
      {
        exponent = value.substring(value.indexOf("E"));
        value = value.substring(0, value.indexOf("E"));
      }
      // Counts characters, not digits: one is added for the decimal point and one for the minus
      // sign. For 12.345 with 3 digits, checkIndex is 4 and the remainder is "45".
      int checkIndex = significant;
      boolean containsFrac = (value.indexOf(".") != -1) ? true:false;
      boolean negative = (d < 0) ? true:false;
      if(containsFrac) checkIndex++;
      if(negative) checkIndex++;
      // Strings shorter than checkIndex are returned unchanged.
      if(value.length() < checkIndex) return d;

      // The characters after the cut-off become a fraction, so the remainder "45" becomes 0.45.
      String frac = value.substring(checkIndex,value.length());
      frac = "0." + frac;
      double dfrac   = (new Double(frac)).doubleValue();
      // The digits after the cut-off are dropped and the step applied is one unit of the last
      // kept digit.
      BigDecimal kept = new BigDecimal(value.substring(0,checkIndex) + exponent);
      double returnValue = kept.doubleValue();
      // The step is subtracted for negatives so that the magnitude grows.
      if(dfrac > 0.5)
      {
          if(negative)
              returnValue = kept.subtract(kept.ulp()).doubleValue();
          else
              returnValue = kept.add(kept.ulp()).doubleValue();
      }
      else if(NumericUtil.isEqual(dfrac,0.5))
      {
        // On an exact half, the step is applied only when the last kept character is an odd digit,
        // a round-half-to-even rule.
        String check = value.substring(checkIndex -1,checkIndex);
        if(check.equals(".")) check = value.substring(checkIndex -2,checkIndex -1);
        int icheck   = (new Integer(check)).intValue();
        if( (icheck % 2)!= 0)
        {
          if(negative)
              returnValue = kept.subtract(kept.ulp()).doubleValue();
          else
              returnValue = kept.add(kept.ulp()).doubleValue();
        }
      }
      return returnValue;
    }

    /**
     * Return the point at a given angle and radius from a center point in 2D space.
     * @param rotation number of degrees to rotate
     * @param radius   distance from the center point
     * @param what     point around which to rotate.
     * @return the rotated point
     */
	public static Point rotatePoint( double rotation, double radius, Point what )
	{
		Point aPoint = new Point( 0, 0 );

		// Angles are in degrees. Offsets are truncated toward zero, and with screen y pointing
		// down, positive rotation turns clockwise on screen.
		double dx = radius * Math.cos(rotation * DEG_TO_RAD);
		double dy = radius * Math.sin(rotation * DEG_TO_RAD);
		aPoint.x = what.x + (int) dx;
		aPoint.y = what.y + (int) dy;
		return aPoint;
	}
	/**
	 * Return the quadrant number the supplied arc is an in a two dimensional
	 * geometry. The quadrants are numbered one thru four.
	 * @param degrees the arc in degrees to calculate the quadrant number.
	 * @return the number of the quadrant.
	 */
	public static int getQuadrant(double degrees)
	{
		while(degrees >= 360.)  degrees -= 360.;
		while(degrees < 0.)  degrees += 360.;
		if(degrees < 90.) return 1;
		else if(degrees < 180.) return 2;
		else if(degrees < 270.) return 3;
		else return 4;
	}
    /**
     * Interpolates a value given the starting and ending values and their keys.
     * @param start starting value
     * @param startKey key of the starting value
     * @param end ending value
     * @param endKey key of the ending value
     * @param key whose corresponding value is to be interpolated
     * @return the interpolated value
     */
	public static double interpolate( double start, double startKey,
		double end, double endKey, double key)
	{
        double xVal = 0.;
        xVal = key - startKey; // normalized to x = 0
        double normFactor = endKey - startKey;
        xVal = xVal / normFactor; // now its a percentage
        xVal = xVal * (end - start);
        xVal += start;
        return xVal;
	}
    
    public final static double TWO_PI = Math.PI * 2;
    public final static double HALF_PI = Math.PI / 2;
    public final static double RAD_TO_DEG = 180/Math.PI;
    public final static double DEG_TO_RAD = Math.PI / 180;
}
