package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.chart.GraphType;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class Places the Legend based on where the user asks to place it.
 *
 * It always places the entire legend on the screen.
 *
 *
 */

public class LegendLayout {

  /**
   * Lengths below are model units; the legend is kept inside -16000..16000 on each axis, with a
   * 100 margin at the edges.
   */
  private static final int SPACING_MEDIUM         =  200;
  private static final int MARGIN_SMALL           =  100;
  private static final int OFFSET_LARGE           = 5000;
  private static final int OFFSET_MEDIUM          = 4000;
  private static final int OFFSET_SMALL           = 2000;
  private static final int OFFSET_TINY            = 1000;
  private static final int SPACING_HALF           =  500;
  private static final int Y_THRESHOLD_HIGH       = -12000;
  private static final int MIN_COORD              = -16000;
  private static final int MIN_EDGE_X             = -16000;
  private static final int MAX_HALF_EXTENT        = 16000;
  private static final int MAX_HALF_EXTENT_Y      = 16000;
  private static final int FULL_EXTENT            = 32000;
  private static final int FULL_EXTENT_Y          = 32000;
  private static final int DEFAULT_EXTENT         = 25600;
  private static final int HALF_EXTENT            = 16000;
  private static final int DEFAULT_EXTENT_W       = 25600;
  private static final int HALF_DEFAULT_EXTENT    = 12800;
  private static final int DEFAULT_EXTENT_H       = 25600;
  private static final int DEFAULT_EXTENT_X       = 25600;
  /**
   * Shares the value 4 with PLACE_CUSTOM, so either name selects the same switch cases.
   */
  private static final int PLACE_INSIDE           =     4;
  private static final int GAP_SPLIT              =   500;

  private static final int PLACE_AUTO    = 0;
  private static final int PLACE_TOP     = 1;
  private static final int PLACE_BOTTOM  = 2;
  private static final int PLACE_LEFT    = 3;
  private static final int PLACE_CUSTOM  = 4;

  /**
   * These are bit flags. They are OR-ed together to tell clampToBounds which limits to apply.
   */
  private static final int EDGE_TOP    = 1;
  private static final int EDGE_BOTTOM = 2;
  private static final int EDGE_LEFT   = 4;
  private static final int EDGE_RIGHT  = 8;

  ChartCanvas chart;
	Graphics graphics;
	PropertyId legendElement;
	PieLabelSizer helper;
	int placement;

  /**
   * Creates an instance of the LegendLayout class
   *
   * @param chart reference to the main chart.
   * @param graphics the graphics used for layout calculations.
   *
   */
  public LegendLayout(ChartCanvas chart, Graphics graphics) {
  	this.chart = chart;
  	this.graphics = graphics;
    legendElement = chart.getLegendTextElement();
    helper = new PieLabelSizer( chart,
                               graphics);
    placement = chart.getLegendPlacement();
  }

/**
 *  Places the legend at the position the user asked for.
 *
 */
	public void layout() {
		// A hidden legend leaves fonts, legend settings and all bounds untouched.
		if (!chart.isLegendVisible()) {
		  return;
		}
		chart.setLegendLabelMode(2);
		chart.setLegendVertical(true);
		chart.setLegendAlignToTitle(false);

		// The chart keeps its legend placement as one of the PLACE_ codes above.
		placeLegend(chart.getLegendPlacement());
	}

 /**
  *  Figures out the size of each Label Entry in the legend, and figures
  *  out how many rows and columns will fit inside the desired area.
  *  It also shrinks the font if necessary to make everything fit.
  *
  */
	private Dimension legendSize(int place) {
		Dimension size = new Dimension(24000,6000);
		switch(place) {
			case PLACE_TOP:
			case PLACE_BOTTOM:
			case PLACE_LEFT:
			case PLACE_AUTO:
			case PLACE_CUSTOM: {
				shrinkLargeFont();
				size = sizeForPlacement(place);
				break;
			}

			// Any unlisted code still gets the font check, and the default size is returned.
			default : {
				shrinkLargeFont();
				size = defaultSize();
				break;
			}
		}
		return size;
	}

	private Dimension sizeForPlacement(int place) {
		// Throws for codes outside 0..4. Custom placement (4) gets the 25600 x 25600 size.
		Dimension legendSize = nominalSize( place );
		Dimension minLabelSize = new Dimension();
		GridSize grid = new GridSize();

		reserveSpace(minLabelSize);//size each label entry in the legend.

		int count = helper.getRowCount();
    // Take the margins off before fitting: 300 across, 600 down. For a top legend, 25600 x 12800
    // becomes 25300 x 12200.
    legendSize.width  -= (3*MARGIN_SMALL);
    legendSize.height -= (6*MARGIN_SMALL);
    // Each entry is padded by 300 wide. fitLegend re-adds this after every re-measure, because
    // reserveSpace overwrites the width.
    minLabelSize.width += (3*MARGIN_SMALL);
    boolean rowsFirst = true;
    // a top legend fills columns first unless paging is needed
    if (place == PLACE_TOP && !com.dranetor.threedg.chart.Legend.isPagingNeeded(chart)) {
      rowsFirst = false;
    }
    // Margins are added back only on success, when legendSize holds the exact grid extent. On
    // failure the reduced nominal size is returned.
    if (fitLegend(minLabelSize,legendSize, count,rowsFirst,grid)) {
      legendSize.width  += (3*MARGIN_SMALL);
      legendSize.height += (6*MARGIN_SMALL);
    }
		// set the rows and columns in the legend ...
		chart.setLegendRows(grid.rows);
		chart.setLegendColumns(grid.columns);
		return legendSize;
	}

	/*
	 * This method returns the nominal dimensions for a given placement .
	 *
	 */
	private Dimension nominalSize(int place) {
		switch (place) {
			case PLACE_INSIDE: return new Dimension(DEFAULT_EXTENT,DEFAULT_EXTENT);
			case PLACE_AUTO:   return new Dimension(DEFAULT_EXTENT,DEFAULT_EXTENT);
			case PLACE_TOP:    return new Dimension(DEFAULT_EXTENT,HALF_DEFAULT_EXTENT);
			// Bottom and left get a tall band 16000 wide; top gets a wide band 12800 high.
			case PLACE_BOTTOM: return new Dimension(MAX_HALF_EXTENT_Y,DEFAULT_EXTENT);
			case PLACE_LEFT:   return new Dimension(MAX_HALF_EXTENT_Y,DEFAULT_EXTENT);
      default : {
				throw new RuntimeException("Not Implemented Yet.");
			}
		}
	}

	/*
	 * This method tries to fit a given number of labeled enties
	 * within a legend bounds.  The labels are measured before this
	 * call and bounds specify the dimensions as defined by the
	 * user.
	 *
	 */
	private boolean fitWithinBounds( Dimension minLabelSize,
									 Dimension legendSize,
                                     int count,
                                     boolean rowsFirst,
                                     GridSize grid)
	{
		boolean fit;
		fit = computeGridCount(minLabelSize,legendSize,count,rowsFirst,grid);
		if (fit) {
			// On success the legend shrinks to exactly the grid: entries 5000 x 1000 in 3 columns
			// and 2 rows give 15000 x 2000. On failure legendSize is left alone.
			legendSize.width  = minLabelSize.width  * grid.columns;
			legendSize.height = minLabelSize.height * grid.rows;
		}
		return fit;
	}

	/*
	 * This method computes the number of columns and rows required
	 * to layout a given number of labeled entries into a given bounds
	 * within the available area.
	 *
   * @param minLabelSize min required size for legend label
   * @param legendSize size of the legend
   * @param count number
   * @param rowsFirst true: re-consider rows first
   * @param grid grid size
	 */
	private boolean computeGridCount( Dimension minLabelSize,
									  Dimension legendSize,
									  int count,
                                      boolean rowsFirst,
                                      GridSize grid)
	{
		boolean fit;

		int rows    = 0;
		int columns = 0;

		// Both entry dimensions must be nonzero. Counts are floored, so 12200 / 1000 gives 12
		// rows.
		int maxRows    = legendSize.height / minLabelSize.height;
		int maxColumns = legendSize.width  / minLabelSize.width;

    // This is judged before the clamp to 1 below. An area smaller than one entry reports no fit,
    // yet a 1 x 1 grid is still produced.
    fit = (maxRows * maxColumns) >= count;

    // avoid "divide by zero exception" below
    maxRows = Math.max( maxRows, 1);
    maxColumns = Math.max( maxColumns, 1);

		// Fill down the columns: columns = ceil(count / maxRows), then rows = ceil(count /
		// columns), both capped. Count 7 with maxRows 3 and maxColumns 4 gives 3 columns by 3
		// rows.
		if (rowsFirst)
		{
			columns = count / maxRows;
			if (count % maxRows != 0) columns += 1;

			columns = Math.max(Math.min(columns, maxColumns), 1);

			// Columns is at least 1, even when count is 0.
			rows = count / columns;
			if (count % columns > 0) rows += 1;

			rows = Math.min(rows, maxRows);
		}
		else
		{
			// Fill across the rows instead; the same 7 entries give 2 rows by 4 columns.
			rows = count / maxColumns;
			if (count % maxColumns > 0) rows += 1;

			rows = Math.max(Math.min(rows, maxRows), 1);

			columns = count / rows;
			if (count % rows != 0) columns += 1;

			columns = Math.min(columns, maxColumns);
		}


		grid.columns = columns;
		grid.rows = rows;

		return fit;
	}

	private int getRowCountOrFallback() {
    	int rows = 0;
		// Orientation 1 counts series, 2 counts groups; any other value throws.
		switch (chart.getLegendOrientation()) {
			case 1 : {
				rows = chart.getRowCount();
				break;
			}
			case 2 : {
				rows = chart.getColumnCount();
				break;
			}
			default : {
				throw new RuntimeException("Place Legend : This case is not implemented");
			}
		}
    	return rows;
	}

	/**
	 * Measures one legend entry and overwrites both fields of minLabSize.
	 */
	private void reserveSpace( Dimension minLabSize) {

		LabelFormatter    legendLayout = helper.createLabelLayout(legendElement);
		Dimension         labelSize    = helper.getMaxLabelSize();
		int               textHeight   = helper.getLabelHeight(legendElement);

		boolean useWrapping = legendLayout.isWrapped();

		int labelWidth  = helper.measureMaxWidth(2,
                                                 labelSize,
                                                 legendLayout,
                                                 textHeight,
                                                 useWrapping);

		int labelHeight = helper.measureMaxHeight(labelSize,legendLayout,textHeight);

		// Uses the placement read at construction, not the place being laid out.
		switch (placement) {
			case PLACE_BOTTOM :  // fall through.
			case PLACE_LEFT :  {
				// Bottom and left entries get twice the measured height.
				labelHeight = (labelHeight * 2);
				break;
			}
			case LegendLayout.PLACE_AUTO :
			case PLACE_TOP :  {
				// Auto and top entries gain the label height scaled by font, plus 200.
				labelWidth += helper.scaleByFont(labelHeight) + SPACING_MEDIUM;
				break;
			}
			default : {
				labelWidth += SPACING_MEDIUM;
			}
		}
		// Pie legends widen each entry by extra measured text chosen by the legend content.
		// Content 1 and 2 add one measurement each and 3 adds both, each with its own 200 gap.
		// Other values add nothing.
		if (chart.getGraphType().isPieFamily()) {
			switch (chart.getLegendContent()) {
				case 1 : {
					labelWidth += helper.measureMaxWidth(0, labelSize, legendLayout, textHeight, useWrapping)
					              + SPACING_MEDIUM;
					break;
				}
				case 2 : {
					labelWidth += helper.measureMaxWidth(1, labelSize, legendLayout, textHeight, useWrapping)
					              + SPACING_MEDIUM;
					break;
				}
				case 3 : {
					labelWidth += helper.measureMaxWidth(0, labelSize, legendLayout, textHeight, useWrapping)
					              + helper.measureMaxWidth(1, labelSize, legendLayout, textHeight, useWrapping)
					              + (SPACING_MEDIUM*2);
					break;
				}
				default : {
					// do nothing.
				}
			}
		}

		minLabSize.width  = labelWidth;
		minLabSize.height = labelHeight;
	}

	/*
	 * Repeatedly measures and shrinks the font by one unit until the
	 * legend fits within its bounds or the font reaches its minimum size.
	 */
	private boolean fitLegend( Dimension minLabelSize,
							   Dimension legendSize,
                               int count,
                               boolean rowsFirst,
                               GridSize grid)
	{
		boolean atMinFont = false;
		boolean fit;

		// The loop stops on a fit, or once shrinkFont reports the minimum. The size re-measured at
		// that minimum font is not tested, so the result is then false.
		do {
			fit = fitWithinBounds(minLabelSize,legendSize,count,rowsFirst,grid);
			// check if the label entry will fit
			if (!fit) {
				// shrink the label size
				atMinFont = shrinkFont();
				// get the new size of the label entry
				reserveSpace(minLabelSize);
        minLabelSize.width += (3*MARGIN_SMALL);
			}
		} while(!fit && !atMinFont);

		return fit;
	}

	/*
	 * Shrinks the legend font by one device unit, but not below 4.
	 * Returns true when the minimum size was reached.
	 */
	private boolean shrinkFont() {
		boolean atMinFont = false;

		PropertyId element = chart.getLegendTextElement();
		CoordinateMapper mapper = chart.getCoordinateMapper();
		// Steps down one whole device unit: a font rounding to 10 becomes 9, then is stored back
		// in model units.
		int actualPointSize = mapper.roundYLength(chart.getFontSize(element)) -1;
		// A font already at 4 stays at 4 and reports the minimum. Stepping from 5 to 4 does not
		// report it yet.
		if (actualPointSize < 4) {
            atMinFont = true;
			actualPointSize = 4;
		}
		int modelPointSize = mapper.toModelHeight(actualPointSize);
		chart.setFontSize(element,modelPointSize);
        return atMinFont;
	}

	private boolean scaleFont(double scaleFactor) {
		boolean atMinFont = false;

		PropertyId element = chart.getLegendTextElement();
		if (chart.isFontSizeAbsolute(element)) {
			int absoluteFontSize = chart.getFontSize(element);
			int initialFontSize = absoluteFontSize;
			// The cast truncates: 0.7 x 9 gives 6. Absolute sizes bottom out at 4, model sizes at
			// 500.
			int possibleFontSize = (int)(scaleFactor*absoluteFontSize);
			if (possibleFontSize < 4) {
				atMinFont = true;
				possibleFontSize = 4;
			}
			chart.setAbsoluteFontSize(element,possibleFontSize);
		} else {
			int initialFontSize = chart.getFontSize(element);
			int possibleFontSize = (int)(scaleFactor*initialFontSize);
			if (possibleFontSize < 500) {
				atMinFont = true;
				possibleFontSize = 500;
			}
			chart.setFontSize(element,possibleFontSize);
		}
        return atMinFont;
	}

	/*
	 * Puts legend on edge of sized rectangle.
	 */
	private void placeLegend(int place) {
		// Size comes first, since both alignment and the target trimming use the legend's width
		// and height.
		Dimension  legendSize = legendSize(place);
		Rectangle legendRect = new Rectangle(0,0,legendSize.width,legendSize.height);

        // This is the pie area for pie charts and the data area otherwise.
        Rectangle targetRect = chart.getBounds( getLegendTarget() );

		alignLegend(legendRect,targetRect,place);

        // Edge placements shrink the target area to leave room for the legend; custom placement
        // leaves it as is. The target bounds are written back in every case.
        switch(place) {
            case PLACE_BOTTOM : // fall through
            case PLACE_LEFT   : {
                layoutSide(targetRect,legendRect,place);
                break;
            }
			case PLACE_TOP   : {
                layoutTop(targetRect,legendRect);
				break;
			}
        }

        chart.setBounds( getLegendTarget(), targetRect);

        chart.setLegendBounds(legendRect);
	}


    /*
	 * This method aligns the Legend so its in a position the user specifies.
	 */
	private void alignLegend(Rectangle data, Rectangle drawArea, int place) {

		switch(place) {
			case PLACE_TOP                : {
				data.y = MIN_COORD + MARGIN_SMALL;
				// A 20000-wide legend over an area at x = -8000, width 16000, gets x = -10000.
				data.x = drawArea.x - (data.width - drawArea.width)/2; // center over the draw area
				clampToBounds(data,EDGE_LEFT | EDGE_RIGHT);
				break;
			}
			case PLACE_BOTTOM             : {
				// Right-aligned, 100 inside x = 16000.
				data.x = MAX_HALF_EXTENT - data.width - MARGIN_SMALL;
				break;
			}
			case PLACE_LEFT               : {
				data.x = MIN_COORD + MARGIN_SMALL;
				break;
			}
			case PLACE_CUSTOM             : {
				// Only the custom position is used; width and height stay the measured ones.
				Rectangle targetRect = chart.getLegendBounds();
				data.x = targetRect.x;
				data.y = targetRect.y;
				clampToBounds(data,EDGE_TOP | EDGE_BOTTOM | EDGE_LEFT | EDGE_RIGHT);
				break;
			}
			default : {
				//do Nothing.
			}
		}

		switch(place) {
			case PLACE_BOTTOM             : //fall through.
			case PLACE_LEFT               : {
				// An area at y = -10000, height 20000, with a 4000-high legend gives y = -2000.
				data.y = drawArea.y + drawArea.height - data.height;
				// center vertically on the draw area.
				int height = (drawArea.height - data.height);
				data.y -= height/2;
				clampToBounds(data, EDGE_TOP | EDGE_BOTTOM);
				break;
			}
            default                       : {
                //do nothing.
            }
		}
	}

  private void clampToBounds( Rectangle data, int edges) {
      // EDGE_TOP limits the far edge y + height to 15900: y = 14000 with height 3000 moves to
      // 12900.
      if (((edges & EDGE_TOP) == EDGE_TOP) &&
		  ((data.y + data.height + HALF_EXTENT) > (FULL_EXTENT_Y - MARGIN_SMALL)) ) {
          int overflow = data.y + data.height + HALF_EXTENT - FULL_EXTENT_Y;
          data.y = (data.y - overflow - MARGIN_SMALL);
      }
      // EDGE_BOTTOM keeps y at or above -15900.
      if (((edges & EDGE_BOTTOM) == EDGE_BOTTOM) &&
		  (data.y < (MIN_COORD + MARGIN_SMALL))) {
          data.y  = (MIN_COORD + MARGIN_SMALL);
      }
      // Left runs before right. A legend wider than 31800 therefore ends flush at the right limit
      // and extends past the left one.
      if (((edges & EDGE_LEFT) == EDGE_LEFT) &&
		 (data.x < (MIN_EDGE_X + MARGIN_SMALL))) {
          data.x  = (MIN_EDGE_X + MARGIN_SMALL);
      }

      if (((edges & EDGE_RIGHT) == EDGE_RIGHT) &&
		  ((data.x + data.width) > (MAX_HALF_EXTENT - MARGIN_SMALL))) {
          data.x = (MAX_HALF_EXTENT - MARGIN_SMALL) - data.width;
      }
  }

  private void layoutTop(Rectangle data, Rectangle legendTarget) {
      GraphType graphType = chart.getGraphType();
      chart.isVisible( chart.getTopLabelElement());
	  boolean beforeGap =  (!graphType.isPolar() && !graphType.isPieFamily());

	  boolean overlapTitle = (chart.getTitleOffset() >= 0 && !graphType.isPieFamily());
	  // Stretch the target up to y = -16000, then push its top down past the legend.
	  extendToEdge(data,EDGE_TOP);

	  // The gap is the legend height, plus 5000 when the title offset is non-negative on a non-pie
	  // chart, plus 500. A 3000-high legend with no overlap leaves the target starting at -12500.
	  int topGap = legendTarget.height;

	  if (overlapTitle) {
		  topGap += OFFSET_LARGE;
	  }

	  topGap += SPACING_HALF;

      data.y += topGap;
	  data.height -= topGap;
  }

  /*
   * Layout side puts the lengend on the right or left
   * where measurement is for left or right so they are horizontally
   * split.
   */
  private void layoutSide(Rectangle data, Rectangle legendTarget, int place) {

    GraphType graphType = chart.getGraphType();

    boolean overlapX = false;

    switch(place) {
        case PLACE_LEFT  : {
          overlapX = (
                      graphType.hasCategoryAxis()   ||
                      graphType.hasValueAxis()      ||
                      graphType.isThreeD()              ||
                      chart.getAxisPlacement() == 0 ||
                      chart.getAxisPlacement() == 2)
                     ;

          break;
        }
        case PLACE_BOTTOM : {
          overlapX = (
                      graphType.hasCategoryAxis()   ||
                      graphType.hasValueAxis()      ||
                      graphType.isThreeD()              ||
                      chart.getAxisPlacement() > 0)
                     ;
          break;
        }
    }

    boolean beforeGap =  (!graphType.isPolar() && !graphType.isPieFamily());
    boolean overlapOX = true;

    if (place == PLACE_BOTTOM) {
      // Bottom checks the secondary axis, left the primary.
      overlapOX = chart.isVisible( chart.getSecondaryAxisElement());
    } else {
      overlapOX = chart.isVisible( chart.getPrimaryAxisElement());
    }

	int yAxisOffset = 0;
	int xAxisOffset = 0;
	int zAxisOffset = 0;

    if (graphType.isThreeD()) {
        if (graphType.showsXAxis()) {
            chart.isVisible( chart.getXAxisElement());
        }
        if (graphType.showsYAxis()) {
            chart.isVisible( chart.getYAxisElement());
        }
        if (graphType.showsZAxis()) {
            chart.isVisible( chart.getZAxisElement());
        }
	}

    // Stretch the target to the canvas edge on the legend's side. For bottom, both branches end at
    // x = 16000.
    extendToEdge(data,place);
    // The gap is the legend width, plus 4000 and 1000 for axis overlap on charts that are neither
    // polar nor pie, plus 500. A 6000-wide legend with both overlaps takes 11500.
    int sideGap = legendTarget.width;

	if (beforeGap) {
        if (overlapX) {
            sideGap += OFFSET_MEDIUM;
		}
		if (overlapOX) {
			sideGap += OFFSET_TINY;
		}
	}

	sideGap += SPACING_HALF;

    // Bottom trims from the right, where alignLegend put the legend; left moves the left edge in.
    switch(place) {
        case PLACE_BOTTOM  : {
          data.width -= sideGap;
          break;
        }
        case PLACE_LEFT : {
          data.x += sideGap;
          data.width -= sideGap;
          break;
        }
    }
  }

  private void extendToEdge(Rectangle rect, int direction) {
    switch (direction) {
      case PLACE_TOP : {
        rect.height = (rect.y - MIN_COORD + rect.height);
        rect.y = MIN_COORD;
        break;
      }
      case PLACE_BOTTOM : {
        if (rect.x < 0) {
          rect.width =  Math.abs(rect.x) + HALF_EXTENT;
        } else {
          rect.width = (HALF_EXTENT - rect.x);
        }
        break;
      }
      case PLACE_LEFT : {
        rect.width = (rect.x - MIN_COORD + rect.width);
        rect.x = MIN_COORD;
        break;
      }
    }
  }

  /*
   *    NOTE: if there is a title... we put the legend
   *    below it.  If there is no title, we put it at
   *    the top.  Also validate the height a bit.
   */
  private void alignToTitle() {
    PropertyId element = getLegendTarget();

	Dimension legendSize = null;
    Rectangle legendRect = new Rectangle(0,0,legendSize.width,legendSize.height);
    Rectangle targetRect = chart.getBounds( element);

    // legend is centered at its orginal position.
    legendRect.x = targetRect.x + targetRect.width/2 - legendSize.width/2;
    PropertyId titleElement = chart.getMainLabelId();
    legendRect.y = MIN_COORD + MARGIN_SMALL;

    if (chart.isVisible(titleElement)) {
        Rectangle titleRect  = chart.getBounds(titleElement);
        String titleText     = chart.getText(titleElement);
		// if the legend takes up the entire given space, then move the
		// title.

		if ( (titleRect.y < Y_THRESHOLD_HIGH) && (titleText.length() > 0)) {
			if (chart.getLineCount(titleElement) > 0) {
				Rectangle newTitleRect = new Rectangle(titleRect.x,MIN_COORD + MARGIN_SMALL,
													 titleRect.width,titleRect.height);
				chart.setBounds(titleElement,newTitleRect);
				// the title is correct, now make sure the legend doesnt
				// write over it, so we get the new height.
				legendRect.y = newTitleRect.y + newTitleRect.height + MARGIN_SMALL;
			}
		}
	}

	// now make sure that the status data does not go too high.
    GraphType graphType = chart.getGraphType();

    if (graphType.isPolar() || graphType.isPieFamily()) {
        if (chart.getLineCount(element) > 0) {
            Rectangle legendTargetRect = new Rectangle(targetRect);
            legendTargetRect.y = legendRect.y + legendRect.height;

            if (!graphType.isPieFamily()) {
                legendTargetRect.y += OFFSET_SMALL;
            }
            chart.setBounds(element,legendTargetRect);
        }
    } else {
        Rectangle plotRect = chart.getBounds(chart.getPlotElement());

		if (intersects(plotRect,legendRect)) {
			Rectangle newPlotRect = new Rectangle(plotRect);

			newPlotRect.y = legendRect.y + legendRect.height;
			if (newPlotRect.height > legendRect.height) {
				newPlotRect.height -= legendRect.height;
			}
			chart.setBounds(chart.getPlotElement(),newPlotRect);
		}
    }
    chart.setLegendBounds(legendRect);
  }

  private void clampWidth() {

	Dimension legendSize = null;
    Rectangle legendRect = chart.getLegendBounds();

    Rectangle newLegendRect = new Rectangle(legendRect.x,legendRect.y,
                                            legendSize.width,legendSize.height);
    if (newLegendRect.x < -HALF_EXTENT) {
        newLegendRect.x = -HALF_EXTENT;
    }

    if (newLegendRect.width > FULL_EXTENT) {
        newLegendRect.width = FULL_EXTENT;
    }

    if ((newLegendRect.x + newLegendRect.width) > (HALF_EXTENT)) {
        newLegendRect.x = HALF_EXTENT - newLegendRect.width;
    }

    chart.setLegendBounds(newLegendRect);
  }

  private boolean intersects(Rectangle plot, Rectangle legend) {
	boolean result = false;

	// Null on either side counts as no intersection.
	if ( plot != null && legend != null ) {
		if ( plot.intersects(legend) ) {
			result = true;
		}
	}
    return result;
  }

  private PropertyId getLegendTarget() {
	GraphType graphType = chart.getGraphType();
    PropertyId element = chart.getDataAreaElement();
    if (graphType.isPieFamily()) {
		element = chart.getPieAreaElement();
	}
    return element;
  }

  /*
   * Returns the default legend size.
   */
  Dimension defaultSize() {
    return new Dimension(DEFAULT_EXTENT,DEFAULT_EXTENT);
  }

  /*
   * Shrinks the legend font on charts with more than 15 or 20 series.
   * Absolute font sizes are not supported here and throw an exception.
   */
  private boolean shrinkLargeFont() {
	boolean modified = false;
	int dataCount = chart.getRowCount();

	PropertyId element = chart.getLegendTextElement();
	boolean scaleLabels = chart.isFontSizeAbsolute(element);

	// Absolute font sizes always throw here. Relative sizes leave the font as is and return false.
	// legendSize calls this for every placement.
	if (scaleLabels) {
		if (scaleLabels) {
			throw new RuntimeException("Using absolute font sizes and "
									   + "setPlace(legendArea) are not "
									   + "supported at this time.");
		} else {
			if (dataCount > 20) {
				int currentHeight =  chart.getFontSize(element);
				if (currentHeight > 12) {
					modified = true;
					chart.setAbsoluteFontSize(element,12);
				}
			} else if (dataCount > 15) {
				int currentHeight =  chart.getFontSize(element);
				if (currentHeight > 14) {
					modified = true;
					chart.setAbsoluteFontSize(element,14);
				}
			}
		}
	}
	return modified;
  }


  /**
   * Filled in place by computeGridCount.
   */
  class GridSize {
	  public int columns;
	  public int rows;

	  public GridSize(){
	  }
	  public GridSize(int c, int r) {
		  columns = c;
		  rows = r;
	  }
  }
}
