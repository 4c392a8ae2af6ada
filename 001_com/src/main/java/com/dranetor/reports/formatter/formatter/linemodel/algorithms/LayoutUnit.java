/*
 * Holds the layout state of one rectangle: bounds that move as the unit is shifted, display bounds
 * that keep the rectangle it was created with, the owning algorithm, an optional parent and
 * children, the line it lands on, and a link to a next unit. Children are created through the
 * owner's addUnit, so each child is also a unit of the owner, and a parent's bounds become the
 * union of its children's. offsetBounds carries a move down to children and optionally across to
 * siblings, and trimToContent copies the next unit's vertical shift onto this one.
 */
package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * <code>LayoutUnit</code> is a class for the data of a rectangular element present in a
 * line.
 */
public class LayoutUnit
{
	/**
	 * Set by the owner; PlainTextLineAlgorithm numbers regular units from 1 and detached units
	 * from 0, with separate counters.
	 */
	private int index;
	/**
	 * Starts as the same rectangle as bounds; offsetBounds and trimToContent replace only bounds,
	 * so the difference between the two tops is the vertical shift applied so far.
	 */
	private TwipRect displayBounds;
	private TwipRect bounds;
	private ILineAlgorithm owner;
	private LayoutUnit parent;
	private int indexInParent;
	private IModelLine line;
	private List<LayoutUnit> children;
	private boolean resized;
	private boolean finalized;
	private boolean startsLine;
	private boolean placeable;
	private LMUserData userData;
	private LayoutUnit next;
	private boolean trimmed;

	/**
	 * <code>compareLayoutUnitsByPosition</code> orders the comparands by their top
	 * coordinate; left and height are used to disambiguate the comparison.
	 */
	static public class compareLayoutUnitsByPosition implements Comparator<LayoutUnit>
	{
		/**
		 * Nulls trigger an assertion and then sort first. Example: tops 100 and 100 with lefts 50
		 * and 200 give -1, so the left unit comes first; with equal top and left the shorter unit
		 * comes first.
		 */
		@Override
		public int compare(LayoutUnit a, LayoutUnit b)
		{
			if (a == null)
			{
				CrystalAssert.ASSERT(false);
				return -1;
			}
			if (b == null)
			{
				CrystalAssert.ASSERT(false);
				return 1;
			}
			TwipRect ra = a.getBounds();
			TwipRect rb = b.getBounds();

			// compare top coordinate; 
			if (ra.getTop() < rb.getTop())
			{
				return -1;
			}
			else if (ra.getTop() > rb.getTop())
			{
				return 1;
			}
			// compare left coordinate; 
			if (ra.getLeft() < rb.getLeft())
			{
				return -1;
			}
			else if (ra.getLeft() > rb.getLeft())
			{
				return 1;
			}
			// compare height ; smaller first
			if (ra.getHeight() < rb.getHeight())
			{
				return -1;
			}
			else if (ra.getHeight() > rb.getHeight())
			{
				return 1;
			}

			return 0;
		}
	}


	/**
	 * <code>compareLayoutUnitsByVerticalPosition</code> orders the comparands by
	 * their top coordinate only.
	 */
	static public class compareLayoutUnitsByVerticalPosition implements Comparator
	{
		/**
		 * Raw comparator that rejects null or non-LayoutUnit arguments with
		 * IllegalArgumentException; equal tops compare as 0, so a stable sort keeps their existing
		 * order.
		 */
		@Override
		public int compare(final Object o1, final Object o2)
		{
			if (o1 == null || o2 == null)
			{
				throw new IllegalArgumentException();
			}

			if (! (o1 instanceof LayoutUnit && o2 instanceof LayoutUnit))
			{
				throw new IllegalArgumentException();
			}

			final LayoutUnit a = (LayoutUnit) o1;
			final LayoutUnit b = (LayoutUnit) o2;

			final TwipRect ra = a.getBounds();
			final TwipRect rb = b.getBounds();

			if (ra.getTop() < rb.getTop())
			{
				return -1;
			}
			else if (ra.getTop() > rb.getTop())
			{
				return 1;
			}

			return 0;
		}
	}


	/**
	 * <code>compareLayoutUnitsByHorizontalPosition</code> orders the comparands by
	 * their left coordinate only.
	 */
	static public class compareLayoutUnitsByHorizontalPosition implements Comparator<LayoutUnit>
	{
		@Override
		public int compare(LayoutUnit a, LayoutUnit b)
		{
			if (a == null || b == null)
			{
				throw new IllegalArgumentException();
			}

			TwipRect ra = a.getBounds();
			TwipRect rb = b.getBounds();

			if (ra.getLeft() < rb.getLeft())
			{
				return -1;
			}
			else if (ra.getLeft() > rb.getLeft())
			{
				return 1;
			}

			return 0;
		}
	}


	LayoutUnit(int index, ILineAlgorithm owner, TwipRect bounds)
	{
		this.owner = owner;
		this.index = index;
		parent = null;
		indexInParent = 0;
		line = null;
		resized = false;
		finalized = false;
		startsLine = false;
		// PlainTextLineAlgorithm.addUnit overwrites this with its flag argument, and runStage
		// builds nothing when no unit is placeable.
		placeable = true; //use this as default value.
		userData = null;
		next = null;
		trimmed = false;
		this.bounds = bounds;
		displayBounds = bounds;
		children = new ArrayList<LayoutUnit>();
	}


	public final ILineAlgorithm getOwner()
	{
		return owner;
	}


	public final boolean hasChildren()
	{
		return (children.size() != 0);
	}


	public final boolean hasParent()
	{
		return (parent != null);
	}


	public final boolean isResized()
	{
		return resized;
	}


	public final boolean isFinalized()
	{
		return finalized;
	}


	public final boolean hasLine()
	{
		return (line != null);
	}


	public final int getIndex()
	{
		return index;
	}


	public final LayoutUnit getParent()
	{
		return parent;
	}


	public final TwipRect getBounds()
	{
		return bounds;
	}


	public final void setBounds(TwipRect bounds)
	{
		this.bounds = bounds;
	}


	public final TwipRect getDisplayBounds()
	{
		return displayBounds;
	}


	public final void setDisplayBounds(TwipRect displayBounds)
	{
		this.displayBounds = displayBounds;
	}


	public final IModelLine getLine()
	{
		return line;
	}


	public final void setLine(IModelLine line)
	{
		this.line = line;
	}


	public final boolean getStartsLine()
	{
		return startsLine;
	}


	public void setStartsLine(boolean value)
	{
		startsLine = value;
	}


	public final int getIndexInParent()
	{
		return indexInParent;
	}


	public final int getChildCount()
	{
		return children.size();
	}


	public final LayoutUnit getChild(int i)
	{
		return children.get(i);
	}


	public final boolean isPlaceable()
	{
		return placeable;
	}


	public final void setPlaceable(boolean value)
	{
		placeable = value;
	}


	public final LMUserData getUserData()
	{
		return userData;
	}


	public final void setUserData(LMUserData value)
	{
		userData = value;
	}


	public final boolean hasNext()
	{
		return (null != next);
	}


	public final void setNext(LayoutUnit value)
	{
		next = value;
	}


	public final LayoutUnit getNext()
	{
		return next;
	}


	public final boolean isTrimmed()
	{
		return trimmed;
	}


	/**
	 * A zero move returns before marking the unit resized. Siblings move only when updateSiblings
	 * is set and a parent exists, skipping finalized ones; the recursive calls pass false, so no
	 * sibling moves the others again, though each still moves its own children. Children always
	 * move, finalized or not, and the parent stays put. Example: offsetting the first of three
	 * children by (0, 30) moves all three down 30.
	 */
	public void offsetBounds(int xDelta, int yDelta, boolean updateSiblings)
	{
		if ((xDelta == 0) && (yDelta == 0))
		{
			return;
		}

		if (!resized)
		{
			resized = true;
		}

		bounds = bounds.offset(xDelta, yDelta);

		// adjust siblings
		if (updateSiblings && parent != null)
		{
			final int nChildren = parent.getChildCount();
			LayoutUnit child = null;
			for (int i = 0; i < nChildren; ++ i)
			{
				child = parent.children.get(i);
				if (null != child && child != this && !child.isFinalized())
				{
					child.offsetBounds(xDelta, yDelta, false);
				}
			}
		}

		// adjust children
		final int nChildren = children.size();
		LayoutUnit child = null;
		for (int i = 0; i < nChildren; ++ i)
		{
			child = children.get(i);
			if (null != child)
			{
				child.offsetBounds(xDelta, yDelta, false);
			}
		}
	}


	/**
	 * The child goes through owner.addUnit with a true flag, so it joins the owner's unit list
	 * too; indexInParent is the list size before insertion. The first child replaces this unit's
	 * bounds outright and later ones are unioned in.
	 */
	public void addChild(TwipRect bounds, LMUserData userData)
	{
		LayoutUnit child = null;
		child = owner.addUnit(bounds, userData, true);
		child.parent = this;
		child.indexInParent = children.size();
		children.add(child);
		if (1 == children.size())
		{
			this.bounds = bounds;
		}
		else
		{
			this.bounds = this.bounds.union(bounds);
		}
	}


	public void addChild(int x, int y, int width, int height, LMUserData userData)
	{
		addChild(new TwipRect(x, y, width, height), userData);
	}


	/**
	 * Each child is removed from the owner's unit list; grandchildren stay registered, and this
	 * unit's bounds are left unchanged.
	 */
	public void removeChildren()
	{
		LayoutUnit child;
		for (Iterator<LayoutUnit> iterator = children.iterator(); iterator.hasNext(); )
		{
			child = iterator.next();
			owner.removeUnit(child);
		}
		children.clear();
	}


	/**
	 * Without a next unit nothing changes and trimmed stays false. Otherwise delta is how far the
	 * next unit has moved from its display top, e.g. display top 500 and current top 560 give 60,
	 * and this unit moves down the same amount; children do not move and resized is not set.
	 */
	public void trimToContent()
	{
		if (null == next)
		{
			return;
		}

		final int delta = (next.getBounds()).getTop() - (next.getDisplayBounds()).getTop();

		bounds = bounds.offset(0, delta);

		trimmed = true;
	}


	/**
	 * startsLine, placeable, next, trimmed and index survive; the owner is kept because
	 * removeChildren still unregisters the children through it.
	 */
	void clearState()
	{
		finalized = false;
		resized = false;
		line = null;
		parent = null;
		userData = null;
		bounds = null;
		displayBounds = null;

		removeChildren();
	}
}
