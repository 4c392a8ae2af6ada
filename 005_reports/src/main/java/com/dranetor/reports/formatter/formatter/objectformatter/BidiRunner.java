package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.text.Bidi;
import java.util.ArrayList;

/**
 * This class represents a String that can be broken into runs with single
 * embedding levels.
 */

final class BidiRunner extends TextBreaker
{
	private Bidi bidi;


	public BidiRunner(String text,com.dranetor.reports.common.types.ReadingOrder readingOrder)
	{
		// Any reading order other than LEFT_TO_RIGHT, including null, gives a right-to-left base
		// direction.
		int direction = readingOrder == com.dranetor.reports.common.types.ReadingOrder.LEFT_TO_RIGHT
			? Bidi.DIRECTION_LEFT_TO_RIGHT
			: Bidi.DIRECTION_RIGHT_TO_LEFT;
			
		bidi = new Bidi(text, direction);
	}

	private BidiRunner(Bidi bidi)
	{
		this.bidi = bidi;
	}

	/**
	 * start and end are relative to this runner's text; the new runner covers only that range.
	 */
	TextBreaker subBreaker(int start, int end)
	{
		return
			new BidiRunner(
				bidi.createLineBidi(start, end));
	}
	
	/**
	 * The length counts runs, not characters. getOffset is a run's exclusive limit and getWidth is
	 * its embedding level.
	 */
	int getLength()
	{
		return bidi.getRunCount();
	}

	/**
	 * @param index
	 * @return bidi.getRunLimit(index)
	 */
	int getOffset(int index)
	{
		return bidi.getRunLimit(index);
	}

	/**
	 * @param index
	 * @return bidi.getRunLevel(index)
	 */
	int getWidth(int index)
	{
		return bidi.getRunLevel(index);
	}

	/**
	 * Uses Bidi.reorderVisually to reorder the items by their levels
	 * and stores, for each visual position, the index of the original item
	 * in <code>curs</code>.
	 * @param items the items to reorder
	 * @param curs receives the original index of each reordered item
	 */
	static void applyBreaks(ArrayList items, int[] curs)
	{
		byte[] levels = new byte[items.size()];
		for (int i = 0; i < levels.length; i++)
		{
			Dimensions def = (Dimensions) items.get(i);
			CrystalAssert.assertTrue(def.height >= 0, "Failed Assert: run.level >= 0");
			// The height of each Dimensions item carries its level. byteValue keeps only the low 8
			// bits.
			levels[i] = new Integer(def.height).byteValue();
		}
		
		Object[] ords = items.toArray();
		Bidi.reorderVisually(levels, 0, ords, 0, ords.length);

		for (int i = 0; i < ords.length; i++)
		{
			// indexOf returns the first equal item, so equal items map to the same index. curs
			// must hold at least items.size() entries.
			curs[i] = items.indexOf(ords[i]);
		}
	}
}
