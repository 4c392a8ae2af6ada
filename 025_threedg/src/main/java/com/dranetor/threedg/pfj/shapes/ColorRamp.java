/*
 * Maps a position in 0..1 to a colour through a list of stops kept in ascending position order.
 * Each stop carries a start colour and an end colour. fillSample blends between the end colour of
 * one stop and the start colour of the next. blend adds or recolours stops and inserts them so the
 * order holds. Positions outside 0..1 raise ChartException.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartException;

import java.util.Vector;

public class ColorRamp
{

    public ColorRamp()
    {
        // The default ramp has stops at 0 and 1. Each has a black start and a blue end. Sampling
        // uses the lower stop's end and the upper stop's start, so the default runs from blue at 0
        // to black at 1.
        stops = new Vector(2, 3);
        ColorSample color1 = new ColorSample(0.0D, 0.0D, 0.0D, 1.0D);
        ColorSample color2 = new ColorSample(0.0D, 0.0D, 1.0D, 1.0D);
        LinearAxisMapping map = new LinearAxisMapping(0.0D, color1, color2);
        stops.addElement(map);
        ColorSample color3 = new ColorSample(0.0D, 0.0D, 0.0D, 1.0D);
        map = new LinearAxisMapping(1.0D, color3, color2);
        stops.addElement(map);
    }

    /**
     * Makes a deep copy: each stop is rebuilt, so the two ramps share no stop or colour objects.
     */
    public void copyFrom(ColorRamp source)
    {
        stops.removeAllElements();
        for(int i = 0; i < source.stops.size(); i++)
        {
            LinearAxisMapping original = (LinearAxisMapping)source.stops.elementAt(i);
            LinearAxisMapping copy = new LinearAxisMapping();
            copy.copyFrom(original);
            stops.addElement(copy);
        }

    }

    /**
     * Equal only when both ramps have the same number of stops and each pair matches at the same
     * index. The loop stops at the first mismatch.
     */
    public boolean equals(Object other)
    {
        if(!(other instanceof ColorRamp))
        {
            return false;
        } else
        {
            ColorRamp ramp = (ColorRamp)other;
            boolean same = stops.size() == ramp.stops.size();
            for(int i = 0; i < stops.size() && same; i++)
            {
                LinearAxisMapping mine = (LinearAxisMapping)stops.elementAt(i);
                LinearAxisMapping theirs = (LinearAxisMapping)ramp.stops.elementAt(i);
                if(!mine.equals(theirs))
                    same = false;
            }

            return same;
        }
    }

    public int nearestStopIndex(double axisposition)
    {
        if(axisposition < 0.0D || axisposition > 1.0D)
        {
            throw new ChartException(0.0D, 1.0D, axisposition);
        } else
        {
            // The search starts at a distance of 1.0 and needs a strictly smaller one to switch,
            // so ties keep the earlier stop. With no closer stop, index 0 is returned.
            double nearestDistance = 1.0D;
            int nearest = 0;
            for(int j = 0; j < stops.size(); j++)
            {
                LinearAxisMapping stop = (LinearAxisMapping)stops.elementAt(j);
                if(Math.abs(stop.getPosition() - axisposition) < nearestDistance)
                {
                    nearestDistance = Math.abs(stop.getPosition() - axisposition);
                    nearest = j;
                }
            }

            return nearest;
        }
    }

    public void fillSample(double axisposition, ColorSample result)
    {
        if(axisposition < 0.0D || axisposition > 1.0D)
            throw new ChartException(0.0D, 1.0D, axisposition);
        // position truncated to two decimals
        double rounded = (double)(int)(100D * axisposition) / 100D;
        int count = stops.size();
        for(int j = 0; j < count - 1; j++)
        {
            LinearAxisMapping lower = (LinearAxisMapping)stops.elementAt(j);
            LinearAxisMapping upper = (LinearAxisMapping)stops.elementAt(j + 1);
            // Finds the first adjacent pair that brackets the position. With the default ramp at
            // 0.25, the fraction is 0.25 and blue is 1 + 0.25 × (0 − 1) = 0.75.
            if(rounded >= lower.getPosition() && rounded <= upper.getPosition())
            {
                double fraction = (rounded - lower.getPosition()) / (upper.getPosition() - lower.getPosition());
                double redStart = lower.getEndColor().getRed();
                double redDelta = upper.getStartColor().getRed() - redStart;
                double greenStart = lower.getEndColor().getGreen();
                double greenDelta = upper.getStartColor().getGreen() - greenStart;
                double blueStart = lower.getEndColor().getBlue();
                double blueDelta = upper.getStartColor().getBlue() - blueStart;
                double alphaStart = lower.getEndColor().getAlpha();
                double alphaDelta = upper.getStartColor().getAlpha() - alphaStart;
                result.setRed(redStart + fraction * redDelta);
                result.setGreen(greenStart + fraction * greenDelta);
                result.setBlue(blueStart + fraction * blueDelta);
                result.setAlpha(alphaStart + fraction * alphaDelta);
                return;
            }
        }

        // Reached when no pair brackets the position, as with fewer than two stops. The result is
        // then transparent black.
        result.setRgba(0, 0, 0, 0);
    }

    public void blend(double position, ColorSample c1, ColorSample c2)
    {
        if(position < 0.0D || position > 1.0D)
            throw new ChartException(0.0D, 1.0D, position);
        int index = nearestStopIndex(position);
        LinearAxisMapping nearest = (LinearAxisMapping)stops.elementAt(index);
        // A stop within 0.001 of the position is recoloured rather than duplicated.
        if(Math.abs(nearest.getPosition() - position) < 0.001D)
        {
            nearest.setColors(c1, c2);
        } else
        {
            LinearAxisMapping stop = new LinearAxisMapping(position, c1, c2);
            // A new stop goes before a nearest stop that lies above the position, and after one
            // that lies below. With stops at 0 and 1, position 0.4 is nearest 0 and is inserted at
            // index 1. Position 0.7 is nearest 1 and is also inserted at index 1.
            if(nearest.getPosition() > position)
                stops.insertElementAt(stop, index);
            else
                stops.insertElementAt(stop, index + 1);
        }
    }

    private Vector stops;
}
