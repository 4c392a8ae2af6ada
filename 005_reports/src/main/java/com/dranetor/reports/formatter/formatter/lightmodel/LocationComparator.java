package com.dranetor.reports.formatter.formatter.lightmodel;

import java.util.Comparator;

public class LocationComparator implements Comparator
{
	private int tolerance = 0;
	/**
	 * The tolerance is in location units, and the default of 0 requires exact equality. E.g. with
	 * 2, cells at (10,50) and (11,51) count as the same location.
	 */
	public LocationComparator(int joker)
		{
		this.tolerance = joker;
		}
	public LocationComparator()
		{
		}
	public int compare( Object o1, Object o2 )
		{
		FormattedCell c1 = (FormattedCell)o1;
		FormattedCell c2 = (FormattedCell)o2;

		// in case either (or both) object is null
		if (c1 == null) return c2 == null ? 0 : 1;
		if (c2 == null) return -1;

		// they have the same x coordinate within the tolerance
		if (Math.abs(c1.getLocation().x - c2.getLocation().x) <= this.tolerance) 
			{
			// At the same location an overflowing cell comes first and graphic objects come after
			// other cells.
			if (Math.abs(c1.getLocation().y - c2.getLocation().y) <= this.tolerance) 
				{ // they have the same location
				if ( ((FormattedCell)c1).isOverflowing() && !((FormattedCell)c2).isOverflowing() )
					return -1;
				if ( ((FormattedCell)c2).isOverflowing() && !((FormattedCell)c1).isOverflowing() )
					return +1;
				if ( (c1 instanceof GraphicObject) )
					return (c2 instanceof GraphicObject) ? 0 : 1;
				if ( (c2 instanceof GraphicObject) )
					return -1;
				return 0;
				}
				else
				{
				// Outside the tolerance, the y coordinate decides the order in every branch.
				if (c1.getLocation().y > c2.getLocation().y)
					return 1; // c1 is placed after c2
				if (c1.getLocation().y < c2.getLocation().y)
					return -1; // c1 is placed before c2
				}
			}
		else if (c1.getLocation().x > c2.getLocation().x) 
			{
			if (Math.abs(c1.getLocation().y - c2.getLocation().y) <= this.tolerance) 
				{ // they have the same location
				// With c1 to the right on the same line, c1 comes after c2 unless only c1
				// overflows or c2 is a graphic object.
				if ( ((FormattedCell)c1).isOverflowing() && ((FormattedCell)c2).isOverflowing() )
						return 1;
				if ( ((FormattedCell)c1).isOverflowing() )
					return -1;
				if ( (c1 instanceof GraphicObject) )
					return 1;
				if ( (c2 instanceof GraphicObject) )
					return -1;
				return 1;
				}
				else
				{
				if (c1.getLocation().y > c2.getLocation().y)
					return 1; // c1 is placed after c2
				if (c1.getLocation().y < c2.getLocation().y)
					return -1; // c1 is placed before c2
				}
			}
		else // c1.x < c2.x 
			{
			if (Math.abs(c1.getLocation().y - c2.getLocation().y) <= this.tolerance) 
				{ // they have the same location
				// With c1 to the left on the same line, c1 comes first unless only c2 overflows or
				// only c1 is a graphic object.
				if ( ((FormattedCell)c1).isOverflowing() && ((FormattedCell)c2).isOverflowing() )
						return -1;
				if ( ((FormattedCell)c2).isOverflowing() )
					return +1;
				if ( (c1 instanceof GraphicObject) && !(c2 instanceof GraphicObject) )
					return 1;
				if ( (c2 instanceof GraphicObject) )
					return -1;
				return -1;
				}
				else
				{
				if (c1.getLocation().y > c2.getLocation().y)
					return 1; // c1 is placed after c2
				if (c1.getLocation().y < c2.getLocation().y)
					return -1; // c1 is placed before c2
				}
			}
			// should never reach this point
			return 0;

		}
}
