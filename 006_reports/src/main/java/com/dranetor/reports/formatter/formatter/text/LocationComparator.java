/*
 * Sorts object adapters into reading order on the page: top to bottom by y, and left to right by x
 * among objects whose y values lie within the tolerance of each other. Among such objects,
 * priority objects and non-graphic objects are usually moved ahead, and two objects close in both
 * coordinates tie unless priority or the graphic type separates them. Both arguments must be
 * ObjectAdapter instances or null; any other type makes the casts throw ClassCastException.
 */
package com.dranetor.reports.formatter.formatter.text;

import java.util.Comparator;

/**
 * Orders object adapters approximately by their position on the page, treating
 * coordinates that differ by no more than a tolerance as equal.
 *
 */
public class LocationComparator implements Comparator
{

    /**
     * Distance within which two coordinates count as equal
     */
    private int tolerance = 0;

    /**
     * The default tolerance of 0 counts two coordinates as equal only when they match exactly.
     */
    public LocationComparator()
    {

    }

    public LocationComparator(int tolerance)
    {
        // With a tolerance of 20, x values 100 and 120 count as equal, but 100 and 121 do not.
        this.tolerance = tolerance;
    }

    public int compare(Object o1, Object o2)
    {
        ObjectAdapter o1object = (ObjectAdapter)o1;
        ObjectAdapter o2object = (ObjectAdapter)o2;

        // nulls sort last
        if (o1object == null)
        {
            return (o2object == null) ? 0 : 1;
        }

        if (o2object == null)
        {
            return -1;
        }

        // Close in both coordinates: with tolerance 20, adapters at (100,500) and (110,510) reach
        // the tie-breaks below, which use only priority and the graphic type.
        if (Math.abs(o1object.getLocation().x - o2object.getLocation().x) <= tolerance)
        {
            if (Math.abs(o1object.getLocation().y - o2object.getLocation().y) <= tolerance)
            {
                // prioritized objects come first
                if (o1object.hasPriority() && !o2object.hasPriority())
                {
                    return -1;
                }
                if (o2object.hasPriority() && !o1object.hasPriority())
                {
                    return 1;
                }

                // graphic objects come after other objects
                if (o1object instanceof GraphicObjectAdapter)
                {
                    return (o2object instanceof GraphicObjectAdapter) ? 0 : 1;
                }
                if (o2object instanceof GraphicObjectAdapter)
                {
                    return -1;
                }

                return 0;
            }

            // The x values are close but the y values are not, so the object with the smaller y
            // sorts first.
            if (o1object.getLocation().y > o2object.getLocation().y)
            {
                return 1;
            }
            else if (o1object.getLocation().y < o2object.getLocation().y)
            {
                return -1;
            }
        }

        else if (o1object.getLocation().x > o2object.getLocation().x)
        {
            // o1 lies to the right, so in the same row it normally sorts after o2. With tolerance
            // 20, (300,505) sorts after (100,500). Only a priority o1 alone, or a graphic o2 when
            // o1 is neither priority nor graphic, puts o1 first.
            if (Math.abs(o1object.getLocation().y - o2object.getLocation().y) <= tolerance)
            {
                if (o1object.hasPriority() && o2object.hasPriority())
                {
                    return 1;
                }
                if (o1object.hasPriority())
                {
                    return -1;
                }

                if (o1object instanceof GraphicObjectAdapter)
                {
                    return 1;
                }
                if (o2object instanceof GraphicObjectAdapter)
                {
                    return -1;
                }

                return 1;
            }

            if (o1object.getLocation().y > o2object.getLocation().y)
            {
                return 1;
            }
            else if (o1object.getLocation().y < o2object.getLocation().y)
            {
                return -1;
            }

        }
        else
        {
            // o1 lies to the left, so in the same row it normally sorts first. A priority o2 when
            // o1 lacks priority, or a graphic o1 against a non-graphic o2, moves o1 after o2.
            if (Math.abs(o1object.getLocation().y - o2object.getLocation().y) <= tolerance)
            {
                if (o1object.hasPriority() && o2object.hasPriority())
                {
                    return -1;
                }
                if (o2object.hasPriority())
                {
                    return 1;
                }

                if (o1object instanceof GraphicObjectAdapter && !(o2object instanceof GraphicObjectAdapter))
                {
                    return 1;
                }
                if (o2object instanceof GraphicObjectAdapter)
                {
                    return -1;
                }

                return -1;
            }

            if (o1object.getLocation().y > o2object.getLocation().y)
            {
                return 1;
            }
            else if (o1object.getLocation().y < o2object.getLocation().y)
            {
                return -1;
            }

        }

        return 0;
    }

}
