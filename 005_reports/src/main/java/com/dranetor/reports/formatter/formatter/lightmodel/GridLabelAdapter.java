/*
 * Adapts a grid label box to the content model, placing it at the label's own origin plus the
 * offset given by its grid. Its grid position and spans are read from the label's top, left, width
 * and height. Layout runs the shared cell layout and then marks the label's lines with its
 * background colour.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formatter.formatter.objectformatter.LabelBoxFormatter;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

class GridLabelAdapter extends FormatterObject implements IFCMGridLabel
{

	final LabelBoxFormatter gridLabel;
	ScreenPoint offset;
		
	public GridLabelAdapter( LabelBoxFormatter gridLabel, ScreenPoint offset, ILoggerService logger )
		{
		// The location is the sum of the two points; for example, a label at (10, 20) with an
		// offset of (100, 300) sits at (110, 320).
		super( gridLabel, new ScreenPoint( gridLabel.getOrigin().x+offset.x, gridLabel.getOrigin().y+offset.y), logger );
		this.gridLabel = gridLabel;
		}
		
	public Color getBackgroundColour()
		{
		return this.gridLabel.getBackground();
		}

	public int getStartColumnN()
		{
		return this.gridLabel.getTop();
		}

	public int getStartRowN()
		{
		return this.gridLabel.getLeft();
		}

	public int getRowSpan()
		{
		// Positions are treated as inclusive, so left 2 and width 5 give a span of 5 - 2 + 1 = 4;
		// the column span below follows the same rule with top and height.
		return this.gridLabel.getWidth() - this.gridLabel.getLeft() + 1;
		}

	public int getColumnSpan()
		{
		return this.gridLabel.getHeight() - this.gridLabel.getTop() + 1;
		}
		
	/**
	 * The object represents a text label
	 */		
	public IFCMLineContents layout( SortedMap mapLines, 
									SortedMap mapColumns, 
									int maxDepth,
									int xLocation,
									int yLocation )
		{
		super.layout( mapLines, mapColumns, maxDepth, xLocation, yLocation );
		
		extendColumns( mapColumns, maxDepth );

		// Selects lines from the label's top up to, but not including, its bottom minus maxDepth;
		// for example, y 200, height 40 and maxDepth 8 select keys 200 to 231.
		SortedMap ownSubmap  = this.lines.subMap( new Integer(this.location.y), new Integer(this.location.y + getCellSize().cy - maxDepth) );

		// if this object needs a background
		if ( getBackgroundColour() != null )
			{
			// iterate through all the lines of the object
			for ( Map.Entry entry : (Set<Map.Entry>) ownSubmap.entrySet() )
				{
				ContentLine fl = (ContentLine) entry.getValue();
				// Only lines more than maxDepth above the bottom edge get the background. In the
				// example above every selected line qualifies, since the nearest one, 231, is 9
				// away from 240.
				if ( Math.abs(this.location.y + getCellSize().cy - fl.getYOffset()) > maxDepth )
					fl.addBackground(this);
				}

			}

		return this;
		}
}
