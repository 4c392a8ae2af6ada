/*
 * Builds a line model from rectangles: callers add units, then runStage sorts them, groups them
 * into lines by bottom coordinate, fits line heights, shifts lines apart, applies the alignment
 * mode and inserts blank lines for large gaps, stopping after the requested stage. Lines are held
 * three ways, in modelLines, the lineKeys list of bottoms and the linesByKey map, and each step
 * that adds or moves lines updates all three. The built flag splits the phases: pending bounds and
 * unit shifts are allowed only before a successful run, final bounds and line shifts only after.
 */
package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.dranetor.reports.formatter.formatter.linemodel.ListNeighborSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <code>PlainTextLineAlgorithm</code> is a class for an algorithm for computing
 * line breakdowns for layout units that are solely identified by their rectangular
 * extent.
 *
 */
public class PlainTextLineAlgorithm implements ILineAlgorithm
{
	/**
	 * Number of placeable units counted by prepareUnits; zero makes runStage stop before building
	 * anything.
	 */
	private int startCount;
	private TwipRect pendingBounds;
	private TwipRect resultBounds;
	private boolean built;
	private int nextUnitIndex;
	/**
	 * Positions in the sorted units list of units whose startsLine is false; rebuilt by
	 * prepareUnits, and these are the only units assignUnitsToLines places.
	 */
	private Set<Integer> nonStartIndices;
	private final List<LayoutUnit> units;
	private final List<SimpleModelLine> modelLines;
	private List<LayoutUnit> detachedUnits;
	private int detachedCounter;
	private final Properties properties;
	/**
	 * Line bottoms kept alongside linesByKey; appended unsorted and sorted before each neighbor
	 * search.
	 */
	private final List<Integer> lineKeys;
	private final Map<Integer, SimpleModelLine> linesByKey;
	private int verticalDelta;
	private int minBaselineInterval;

	/**
	 * VerticalDelta and MinimumBaseLineInterval must be present as integers, since
	 * Integer.parseInt throws NumberFormatException otherwise, including for a missing property.
	 */
	public PlainTextLineAlgorithm(Properties properties)
	{
		units = new ArrayList<LayoutUnit>();
		modelLines = new ArrayList<SimpleModelLine>();
		detachedUnits = new ArrayList<LayoutUnit>();
		lineKeys = new ArrayList<Integer>();
		linesByKey = new TreeMap<Integer, SimpleModelLine>();
		nonStartIndices = new TreeSet<Integer>();
		detachedCounter = 0;
		nextUnitIndex = 1;
		built = false;
		pendingBounds = null;
		resultBounds = null;
		startCount = 0;

		this.properties = properties;
		String vertDelta = this.properties.getProperty("VerticalDelta");
		verticalDelta = Integer.parseInt(vertDelta);
		String minBaseline = this.properties.getProperty("MinimumBaseLineInterval");
		minBaselineInterval = Integer.parseInt(minBaseline);
	}


	/**
	 * Accessor method.
	 */
	@Override
	public final boolean isModelBuilt()
	{
		return built;
	}


	@Override
	public final boolean isUnitVisible(int iUnit)
	{
		// True for any index outside nonStartIndices, so before the first runStage every index
		// reports true.
		return (! nonStartIndices.contains(iUnit));
	}


	/**
	 * Accessor method.
	 */
	@Override
	public final int getVerticalDelta()
	{
		return verticalDelta;
	}


	/**
	 * Accessor method.
	 */
	@Override
	public final Properties getProperties()
	{
		return properties;
	}


	/**
	 * Accessor method.
	 */
	@Override
	public int countSkippedUnits()
	{
		return nonStartIndices.size();
	}


	/**
	 * Accessor method.
	 */
	@Override
	public int countPlacedUnits()
	{
		// Until prepareUnits fills nonStartIndices, this equals the total unit count.
		return units.size() - nonStartIndices.size();
	}


	/**
	 * Adds a unit defined by its rectangle to units collection.
	 */
	@Override
	public LayoutUnit addUnit(TwipRect bounds, boolean startsLine)
	{
		return addUnit(bounds, null, startsLine);
	}


	/**
	 * Adds a unit defined by its rectangle and user data to units collection.
	 */
	@Override
	public LayoutUnit addUnit(TwipRect bounds, LMUserData userData, boolean startsLine)
	{
		// The flag becomes the unit's placeable state, not its startsLine state; indices keep
		// growing across removals until clearAll resets the counter to 1.
		final LayoutUnit unit = new LayoutUnit(nextUnitIndex ++, this, new TwipRect(bounds));
		unit.setPlaceable(startsLine);
		unit.setUserData(userData);
		units.add(unit);
		return unit;
	}


	/**
	 * Adds a unit defined by its position and size to units collection.
	 */
	@Override
	public LayoutUnit addUnit(int x, int y, int width, int height, boolean startsLine)
	{
		return addUnit(new TwipRect(x, y, width, height), startsLine);
	}


	/**
	 * Adds a unit defined by its position, size and user data to units collection.
	 */
	@Override
	public LayoutUnit addUnit(int x, int y, int width, int height, LMUserData data, boolean startsLine)
	{
		return addUnit(new TwipRect(x, y, width, height), data, startsLine);
	}


	/**
	 * Creates a new detached unit without bounds.
	 */
	@Override
	public LayoutUnit addDetachedUnit()
	{
		// Detached units get no bounds and their own counter, which clearAll does not reset; they
		// never enter line building.
		final LayoutUnit unit = new LayoutUnit(detachedCounter ++, this, null);
		detachedUnits.add(unit);
		return unit;
	}


	/**
	 * Matches by identity and removes only the first occurrence; null is ignored, and a unit owned
	 * by another algorithm asserts and stays. nonStartIndices is not updated here.
	 */
	@Override
	public void removeUnit(LayoutUnit unit)
	{
		//Only allow remove if not built yet.
		CrystalAssert.ASSERT(false == built);
		if (null != unit)
		{
			if (this != unit.getOwner())
			{
				CrystalAssert.ASSERT(false);
				return;
			}

			final int length = units.size();
			for (int i = 0; i < length; i ++)
			{
				if (units.get(i) == unit)
				{
					units.remove(i);
					return;
				}
			}
		}
	}


	/**
	 * Accessor method.
	 */
	@Override
	public final int getUnitCount()
	{
		return units.size();
	}


	@Override
	public LayoutUnit getUnit(int index)
	{
		// The assertion covers only indices past the end; List.get still throws
		// IndexOutOfBoundsException for those and for negative ones.
		if (index >= units.size())
		{
			CrystalAssert.ASSERT(false);
		}

		return units.get(index);
	}


	/**
	 * Accessor method.
	 */
	@Override
	public final int getDetachedUnitCount()
	{
		return detachedUnits.size();
	}


	@Override
	public LayoutUnit getDetachedUnit(int index)
	{
		if (index >= detachedUnits.size())
		{
			CrystalAssert.ASSERT(false);
		}

		return detachedUnits.get(index);
	}


	/**
	 * Accessor method.
	 */
	@Override
	public final int getModelLineCount()
	{
		return modelLines.size();
	}


	/**
	 * Maps an index to the internal modelLines array.
	 */
	@Override
	public IModelLine getModelLine(int i)
	{
		if (i >= modelLines.size())
		{
			CrystalAssert.ASSERT(false);
		}

		return modelLines.get(i);
	}


	@Override
	public void resetLayout()
	{
		// Keeps units and pendingBounds; only the lines, the built flag and resultBounds are
		// cleared.
		built = false;

		clearModelLines();

		resultBounds = null;
	}


	@Override
	public void clearAll()
	{
		clearUnits();

		// Model is invalid /have to rebuild anyhow
		resetLayout();
	}


	private void clearModelLines()
	{
		lineKeys.clear();
		modelLines.clear();
		linesByKey.clear();
	}


	private void clearUnits()
	{
		units.clear();
		detachedUnits.clear();

		nextUnitIndex = 1; // reset unit index counter 
		nonStartIndices.clear();
		pendingBounds = null;

		startCount = 0;
	}


	@Override
	public final TwipRect getFinalBounds()
	{
		if (!built)
		{
			CrystalAssert.ASSERT(false);
			throw new IllegalStateException();
		}

		return resultBounds;
	}


	@Override
	public final TwipRect getPendingBounds()
	{
		if (built)
		{
			CrystalAssert.ASSERT(false);
			throw new IllegalStateException();
		}

		return pendingBounds;
	}


	@Override
	public void shiftLines(int dX, int dY)
	{
		if (!built)
		{
			CrystalAssert.ASSERT(false);
			throw new IllegalStateException();
		}

		Iterator<SimpleModelLine> iterLines = modelLines.iterator();
		while (iterLines.hasNext())
		{
			iterLines.next().shiftBy(dX, dY);
		}
	}


	@Override
	public void shiftUnits(int dX, int dY)
	{
		if (built)
		{
			CrystalAssert.ASSERT(false);
			throw new IllegalStateException();
		}

		Iterator<LayoutUnit> iterUnits = units.iterator();
		while (iterUnits.hasNext())
		{
			iterUnits.next().offsetBounds(dX, dY, false);
		}
	}


	private void prepareUnits()
	{
		// Clears any previous lines first, so each runStage rebuilds from scratch; with no units
		// it returns leaving pendingBounds as it was.
		resetLayout();

		final int nUnits = units.size();
		if (0 == nUnits)
		{
			return;
		}

		pendingBounds = new TwipRect();
		startCount = 0;
		nonStartIndices.clear();

		// Sorting reorders units in place, so nonStartIndices and later getUnit calls refer to the
		// sorted order: top, then left, then height.
		Collections.sort(units, new LayoutUnit.compareLayoutUnitsByPosition());

		// Build union 
		for (int ii = 0; ii < nUnits; ++ ii)
		{
			LayoutUnit unit = units.get(ii);

			if (!(unit.getStartsLine()))
			{
				nonStartIndices.add(ii);
			}

			if (unit.isPlaceable())
			{
				++ startCount;
			}

			pendingBounds = pendingBounds.union(unit.getBounds());
		}
	}


	void indexLines()
	{
		// Rebuilds the keys from line bottoms after alignBaselines has moved the lines; if two
		// lines share a bottom, lineKeys holds it twice and the map keeps the later line in sort
		// order.
		linesByKey.clear();
		lineKeys.clear();

		Collections.sort(modelLines, new SimpleModelLine.compareByPositionAndHeight());

		for (Iterator iterLines = modelLines.iterator(); iterLines.hasNext(); )
		{
			SimpleModelLine line = (SimpleModelLine) iterLines.next();
			lineKeys.add(new Integer(line.getBottom()));
			linesByKey.put(new Integer(line.getBottom()), line);
		}
	}


	/**
	 * Runs the line breaking process up to the given stage.
	 */
	@Override
	public void runStage(ModelStage stage)
	{
		// With no units or no placeable unit the method returns with built still false and no
		// lines.
		prepareUnits();

		if (0 == units.size() || 0 == startCount)
		{
			return; // nothing to place
		}

		// Place units
		assignUnitsToLines();

		// Model is now valid : Mark as built
		built = true;

		// MS_CREATE_LINES, MS_ADJUST_LINE_HEIGHT and MS_RESOLVE_OVERLAP each stop after their
		// step; any other stage runs everything below. resultBounds is only computed in the last
		// part, so after an early stop getFinalBounds returns null.
		if (ModelStage.MS_CREATE_LINES == stage)
		{
			return;
		}

		// Adjust line heights to fit content
		for (Iterator iterLines = modelLines.iterator(); iterLines.hasNext(); )
		{
			IModelLine line = (IModelLine) iterLines.next();
			
			if (null == line)
			{
				CrystalAssert.ASSERT(false);
				continue;
			}			

			//Adjust line height here
			line.adjustHeight();

		}			

		if (ModelStage.MS_ADJUST_LINE_HEIGHT == stage)
		{
			return;
		}

		// Resolve overlaps
		alignBaselines();
		indexLines();

		if (ModelStage.MS_RESOLVE_OVERLAP == stage)
		{
			return;
		}

		// Boolean yields true only for the text true, ignoring case; a missing property gives
		// false, which per IModelLine aligns unit tops to the line top.
		final boolean alignToBaseLine = new Boolean(this.properties.getProperty("AlignToBaseLine")).booleanValue();
		resultBounds = new TwipRect();

		for (Iterator iterLines = modelLines.iterator(); iterLines.hasNext(); )
		{
			IModelLine line = (IModelLine) iterLines.next();
			if (null == line)
			{
				CrystalAssert.ASSERT(false);
				continue;
			}

			line.setAlignToBaseLine(alignToBaseLine);
			resultBounds = resultBounds.union(new TwipRect(0, line.getTop(), 0, line.getBottom()));
		}

		// Insert empty lines for spacing
		addSpacingLines();
	}


	private void assignUnitsToLines()
	{
		// Units with startsLine true are never visited and get no line.
		if (nonStartIndices.size() <= 0)
		{
			return;
		}
		Iterator<Integer> iterIndices = nonStartIndices.iterator();

		while (iterIndices.hasNext())
		{
			//no need to check all the units.
			final LayoutUnit unit = units.get(((Integer) iterIndices.next()).intValue());
			assignToLine(unit);
		}
	}


	/**
	 * Tries three ways in order: an existing key within verticalDelta of the unit's bottom, then a
	 * line found by findLineForUnit, then a new line at the bottom rounded to minBaselineInterval,
	 * registered in all three line collections before the unit is added.
	 */
	private IModelLine assignToLine(LayoutUnit layoutUnit)
	{
		if (layoutUnit == null)
		{
			CrystalAssert.ASSERT(false, "Unexpected null layoutUnit");
			throw new IllegalArgumentException();
		}

		SimpleModelLine line = null;
		final int bottom = (layoutUnit.getBounds()).getBottom();

		Integer lineKey = findNearbyLineKey(bottom);
		if (null != lineKey)
		{
			line = linesByKey.get(lineKey);
			if (line == null)
			{
				CrystalAssert.ASSERT(false);
				return null;
			}
			line.addUnit(layoutUnit);
		}
		else
		{
			line = findLineForUnit(layoutUnit);
			if (line == null)
			{
				// Example with interval 240: bottom 1250 has remainder 50 and becomes 1200; bottom
				// 1370 has remainder 170, above 120, and becomes 1440.
				final int Top = roundToInterval((layoutUnit.getBounds()).getBottom(), minBaselineInterval);
				line = new SimpleModelLine(Top, 0);
				lineKey = line.getBottom();

				modelLines.add(line);
				lineKeys.add(lineKey);
				linesByKey.put(lineKey, line);
			}
			line.addUnit(layoutUnit);
		}
		return line;
	}


	/**
	 * Finds the key of a line lying within the vertical delta of the given bottom.
	 */
	private Integer findNearbyLineKey(int bottom)
	{
		// The findFloor neighbor is tried before the findCeiling one, and a distance equal to
		// verticalDelta does not match: with verticalDelta 30, bottom 1020 matches key 1000 but
		// not 990.
		Collections.sort(lineKeys);

		Integer lineKey = bottom;

		//Search for the nearest boundary on the top side;
		lineKey = ListNeighborSearch.findFloor(lineKeys, lineKey, false).element;
		if (null != lineKey && (bottom - (lineKey).intValue()) < this.verticalDelta)
		{
			return lineKey;
		}
		//Search for the nearest boundary on the bottom side;
		lineKey = ListNeighborSearch.findCeiling(lineKeys, bottom, false).element;
		if (null != lineKey && ((lineKey).intValue() - bottom) < this.verticalDelta)
		{
			return lineKey;
		}

		return null;
	}


	/**
	 * Finds an existing line for the specified unit; returns null if there is none.
	 */
	private SimpleModelLine findLineForUnit(LayoutUnit layoutUnit)
	{
		assert layoutUnit != null;

		SimpleModelLine line = null;
		int index = 0;
		final int nLines = lineKeys.size();
		Collections.sort(lineKeys);

		ListNeighborSearch.ElementAndIndex eai = ListNeighborSearch.findFloor(lineKeys, (layoutUnit.getBounds()).getBottom(), false);
		Integer neighbor = (Integer) eai.element;

		if (null == neighbor)
		{
			return null;
		}

		int lineKey = neighbor.intValue();
		int index1 = eai.index;

		// The unit's vertical middle. Starting from the findFloor neighbor, keys not smaller than
		// this are scanned forward and the first with a mapped line wins; a neighbor smaller than
		// it, or running off the end, yields null. Example: bottom 1200 and height 200 give 1100,
		// so key 1150 is accepted and 1050 is not.
		final int threshold = (layoutUnit.getBounds()).getBottom() - ((layoutUnit.getBounds()).getHeight() / 2);

		while (lineKey >= threshold)
		{
			if ((line = linesByKey.get(new Integer(lineKey))) != null)
			{
				break;
			}
			index1 += 1;
			if (index1 >= nLines)
			{
				return null;
			}

			lineKey = lineKeys.get(index1).intValue();
		}
		return line;
	}


	/**
	 * Shifts the lines vertically so that consecutive lines do not overlap.
	 */
	private void alignBaselines()
	{
		// Walks the sorted lines with prevBottom as the lowest allowed start. precisionBuffer is
		// measured before the current line moves, from its bottom to the next line's top, or to
		// its bottom when the next line is special, so a shift carries that original gap forward.
		final int nLines = modelLines.size();
		if (nLines == 0)
		{
			return;
		}

		IModelLine line = null;
		int prevBottom = 0;
		int bottom = 0;
		int extBottom = 0;
		int top = 0;
		int nextTop = 0;
		int errorIncr = 0;
		int precisionBuffer = 0;
		int bestErrorIncr = 0;

		// A lone line moves down by any extended-bottom overhang, plus its own bottom when it is
		// special.
		if (1 == nLines)
		{
			line = (IModelLine) modelLines.get(0);
			bottom = line.getBottom();
			extBottom = line.getExtendedBottom();
			int incr = 0;

			if (line.isSpecial())
			{
				incr += bottom;
			}
			if (extBottom > bottom)
			{
				incr += extBottom - bottom;
			}
			
			line.shiftBy(0, incr);

			return;
		}

		//Sort the lines.
		Collections.sort(modelLines, new SimpleModelLine.compareByPositionAndHeight());

		//align the baseline of the lines.
		for (int iLine = 0; iLine < nLines; iLine += 1)
		{
			line = (IModelLine) modelLines.get(iLine);
			bottom = line.getBottom();
			extBottom = line.getExtendedBottom();
			top = line.getTop();

			if ((iLine + 1) < nLines)
			{
				IModelLine nextLine = (IModelLine) modelLines.get(iLine + 1);
				nextTop = nextLine.getBottom();
				final int nextLineTop = nextLine.getTop();

				if (nextLine.isSpecial())
				{
					precisionBuffer = nextTop - bottom;

				}
				else if (nextLineTop > bottom)
				{
					precisionBuffer = nextLineTop - bottom;
				}
				else
				{
					precisionBuffer = 0;
				}
			}
			else
			{
				nextTop = 0;
				precisionBuffer = 0;
			}

			errorIncr = 0;

			// Example: line one bottom 500, line two top 450 and bottom 700; the buffer is 0,
			// prevBottom becomes 500, and line two shifts 50 so its top meets 500.
			if (bottom < prevBottom)
			{
				errorIncr = extBottom + (prevBottom - bottom);
			}
			else if (bottom == prevBottom)
			{
				errorIncr = extBottom;
			}
			else if (top < prevBottom)
			{
				errorIncr = prevBottom - top;
			}
			line.shiftBy(0, errorIncr);

			prevBottom = line.getBottom() + precisionBuffer;
		}
	}


	/**
	 * Creates blank line when the space between the lines are larger than a threshold.
	 */
	private void addSpacingLines()
	{
		// Only the exact text false skips this step; a missing setting proceeds, and then
		// EmptyLineHeightThreshold must hold an integer or parseInt throws.
		if (String.valueOf(false).equals(this.properties.getProperty(LineAlgorithmPropertyNames.createEmptyLinesForSpacing)))
		{
			return;
		}

		final int nLines = modelLines.size();
		if (0 == nLines)
		{
			return; //Empty stop;
		}

		//Sort the lines.
		Collections.sort(modelLines, new SimpleModelLine.compareByPositionAndHeight());

		IModelLine prLine = null;
		IModelLine line = null;
		List<SimpleModelLine> tempLines = new ArrayList<SimpleModelLine>();

		int diff;

		int bottom = 0;
		int Top = 0;
		int iLine = 0;

		final int threshold = Integer.parseInt(this.properties.getProperty(LineAlgorithmPropertyNames.emptyLineHeightThreshold));

		//Handle the first line.
		line = (IModelLine) modelLines.get(0);
		bottom = line.getBottom();
		Top = line.getTop();
		// The first line's gap is measured from 0.
		diff = Top;

		if (diff > threshold)
		{
			tempLines.add(new SimpleModelLine(Top, diff));
		}

		//Handle other lines.
		while (iLine < (nLines - 1))
		{
			line = (IModelLine) modelLines.get((iLine + 1));
			final int nextbottom = line.getBottom();
			Top = line.getTop();
			// Example with threshold 160: a bottom of 1000 followed by a top of 1300 gives a gap
			// of 300, so a blank line is built from 1300 and 300.
			diff = Top - bottom;

			if (diff > threshold)
			{
				tempLines.add(new SimpleModelLine(Top, diff));
			}

			bottom = nextbottom;
			iLine += 1;
		}

		//Complete the model lines and index lines when necessary.
		Integer Key = null;

		// Blank lines are collected first and registered afterwards so the scan above runs over
		// the original list; each joins all three line collections.
		Iterator itrTempLines = tempLines.iterator();
		while (itrTempLines.hasNext())
		{
			prLine = (IModelLine) itrTempLines.next();
			Key = new Integer(prLine.getBottom());
			lineKeys.add(Key);
			linesByKey.put(Key, (SimpleModelLine) prLine);
			modelLines.add((SimpleModelLine) prLine);
		}
		tempLines.clear();

		//Sort the new lines.
		Collections.sort(modelLines, new SimpleModelLine.compareByPositionAndHeight());

		// Adjust result bounds.
		final int nLinesWithBlankLines = modelLines.size();
		if (nLinesWithBlankLines > 0)
		{
			prLine = (IModelLine) modelLines.get(0);
			line = (IModelLine) modelLines.get(nLinesWithBlankLines - 1);
			// The top moves to the first line's top when that is smaller, and the bottom is
			// replaced by the last line's bottom only when that is smaller.
			if (prLine.getTop() < resultBounds.getTop())
			{
				resultBounds = resultBounds.withTop(prLine.getTop());
			}

			if (line.getBottom() < resultBounds.getBottom())
			{
				resultBounds = resultBounds.withBottom(line.getBottom());
			}
		}
	}


	/**
	 * Rounds the value to the nearest multiple of the interval.
	 */
	private static int roundToInterval(int value, int interval)
	{
		// A remainder of exactly half rounds down. Java's % keeps the sign of value, so negative
		// values always take the last branch and move toward zero, e.g. -130 with 240 gives 0; an
		// interval of 0 makes % throw ArithmeticException.
		CrystalAssert.ASSERT(0 != interval);

		final int remainder = value % interval;

		if (remainder > (interval / 2))
		{
			return value + interval - remainder;
		}
		return value - remainder;
	}
}
