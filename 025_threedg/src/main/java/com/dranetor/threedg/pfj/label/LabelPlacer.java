package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Fits the axis labels by trying, in order, a title shift, default settings, smaller fonts and
 * vertical orientation, then changing placement and overlap handling as a last resort.
 */
public class LabelPlacer {

	/**
	 * shrinkFont steps a wrapped label from 28 pt down to 18 pt, and only when its configured size
	 * exceeds 28.
	 */
	private static final int MAX_FONT_PT = 28;

	private static final int MIN_FONT_PT = 18;

	ChartCanvas chart;

	Graphics graphics;

	HorizontalLegendMetrics horizontalPlacer;

	VerticalLegendMetrics verticalPlacer;

	public LabelPlacer(ChartCanvas chart, Graphics graphics) {
		this.chart = chart;
		this.graphics = graphics;

		this.horizontalPlacer = new HorizontalLegendMetrics(this.chart, this.graphics);
		this.verticalPlacer = new VerticalLegendMetrics(this.chart, this.graphics);
	}

	// Resets the automatic label settings to their defaults, then realigns the title area.
	private void applyLabelDefaults(PropertyId labelId) {
		if (chart.getDepthLabelMode(labelId) > 0) {
			chart.setDepthLabelsEnabled(labelId, true);
		}

		if (chart.getRotateOption(labelId) > 0) {
			chart.setRotated(labelId, false);

			chart.setRotated(chart.getMainLabelId(), false);
		}

		if (chart.getLabelAlignment(labelId) > 0) {
			chart.setAlignment(labelId, 0);
			chart.setTextDirection(labelId, 1);
		}

		if (chart.getLabelPosition(labelId) > 0) {
			chart.setPlacement(labelId, 0);
		}

		if (chart.getItemCount(chart.getGroupLabelElement()) > 0) {
			chart.setLabelsShown(labelId, true);
		}

		alignTitleArea();
	}

	/**
	 * The extent is centred on the origin, so its top is -height/2. For example, height 600 puts
	 * the top at -300, and a title at y=-250 with height 100 becomes y=-300 with height 150,
	 * keeping its bottom at -150.
	 */
	private void alignTitleArea() {
		if (chart.getItemCount(chart.getMainLabelId()) > 0) {
			// move the top of the title to the top of the chart, keeping its bottom edge
			Rectangle titleRect = chart.getBounds(chart.getMainLabelId());
			int newY = -chart.getCoordinateMapper().getExtent().height / 2;
			int shiftAmount = Math.abs(titleRect.y - newY);

			titleRect.y = newY;
			titleRect.height += shiftAmount;
			chart.setBounds(chart.getMainLabelId(), titleRect);
		}
	}

	// Tries successive strategies until the axis labels fit.
	public void placeLabels() {
		PropertyId labelId = chart.getGroupLabelElement();
		PropertyId titleId = chart.getMainLabelId();
		// nTitleChars counts the axis label items and nTitleAreaChars the title items. Both
		// counts, and the placement mode, are read once before any step changes the chart.
		int nTitleChars = chart.getItemCount(labelId);
		int nTitleAreaChars = chart.getItemCount(titleId);
		int orientation = chart.getLabelPosition(labelId);

		boolean fitWidthHorizontally = horizontalPlacer.fitsWidth();
		boolean fitHeightHorizontally = horizontalPlacer.fitsHeight();
		// When only the height fails, a title shift is tried before any label setting is changed.
		if (fitWidthHorizontally && !fitHeightHorizontally) {
			if (nTitleAreaChars > 0) {
				int nDeltaHeight = horizontalPlacer.requiredHeight();
				shiftTitle(nDeltaHeight);
				fitWidthHorizontally = horizontalPlacer.fitsWidth();
				fitHeightHorizontally = horizontalPlacer.fitsHeight();
			}
		}

		// Every step changes chart state, so both fit checks are repeated after each one.
		if (!fitWidthHorizontally || !fitHeightHorizontally) {
			applyLabelDefaults(labelId);
			fitWidthHorizontally = horizontalPlacer.fitsWidth();
			fitHeightHorizontally = horizontalPlacer.fitsHeight();
			if (!fitWidthHorizontally || !fitHeightHorizontally) {
				if (nTitleChars > 0) {
					// Shrink font size to deal with the horizontal length.
					shrinkFont();
					fitWidthHorizontally = horizontalPlacer.fitsWidth();
					fitHeightHorizontally = horizontalPlacer.fitsHeight();
				}
			}

			if (!fitHeightHorizontally) {
				if (nTitleAreaChars > 0) {
					int nDeltaHeight = horizontalPlacer.requiredHeight();
					shiftTitle(nDeltaHeight);
					fitWidthHorizontally = horizontalPlacer.fitsWidth();
					fitHeightHorizontally = horizontalPlacer.fitsHeight();
				}
			}

			if (!fitWidthHorizontally) {
				// Check to see if we need to reduce the font size
				// to make them fit.
				if (nTitleChars > 0) {
					// shrink gradually, starting a little above the current size
					int nFontPtSizeCurrent = chart.getFontSize(chart.getGroupLabelElement());

					// Example: a current size of 10 pt gives a start of 14. With wrap and a
					// configured 12 the start is 12; with a configured 9 it becomes 12 again, so
					// stepping always starts above the current size.
					int epsilon = 4;
					int nFontPtSizeMax = (nFontPtSizeCurrent + epsilon);
					if (chart.getTextWrap(chart.getGroupLabelElement())) {
						int nLabelFontPtSize = chart.getFontSize(chart.getGroupLabelElement());
						if (nFontPtSizeMax > nLabelFontPtSize) {
							nFontPtSizeMax = nLabelFontPtSize;
						}
						if (nFontPtSizeMax <= nFontPtSizeCurrent) {
							nFontPtSizeMax = nFontPtSizeCurrent + 2;
						}
					}
					changeFontSizeGradually(nFontPtSizeMax, nFontPtSizeCurrent);

					fitWidthHorizontally = horizontalPlacer.fitsWidth();
					fitHeightHorizontally = horizontalPlacer.fitsHeight();
				}
			}

			if (!fitWidthHorizontally) {
				applyLabelPass(false);
				boolean fitWidthVertically = verticalPlacer.fitsInHeight();
				boolean fitHeightVertically = verticalPlacer.fitsVerticalBand();
				// In this fallback the depth-label retry checks height with the horizontal
				// metrics, not the vertical band.
				int labelLayout = chart.getDepthLabelMode(labelId);
				boolean bDepthLabelsBeingUsed = (labelLayout > 0);
				if (!fitWidthVertically || !fitHeightVertically) {
					if (bDepthLabelsBeingUsed) {
						applyLabelPass(true);
						fitWidthVertically = verticalPlacer.fitsInHeight();
						fitHeightVertically = horizontalPlacer.fitsHeight();
						if (!fitWidthVertically || !fitHeightVertically) {
							if (nTitleAreaChars > 0) {
								// Shrink font size to deal with the vertical length.
								shrinkFontsToFit();
								fitWidthVertically = verticalPlacer.fitsInHeight();
								fitHeightVertically = horizontalPlacer.fitsHeight();
								if (!fitWidthVertically || !fitHeightVertically) {
									if (nTitleAreaChars > 0) {
										applyLabelPass(false);
									}
								}
							}
						}
					}
				}
				// The vertical result replaces the horizontal width check, so the last resort
				// below runs only if the vertical pass also failed.
				fitWidthHorizontally = fitWidthVertically;
			}

			// orientation was read before applyLabelDefaults could reset placement to 0, so this
			// follows the initial automatic placement setting.
			if (!fitWidthHorizontally && (orientation > 0)) {
				// Last resort: change the placement and the overlap handling.
				chart.setPlacement(labelId, 2);
				chart.setOverlapMode(labelId, 1);
			}

		} // end if label not already totally fitting

	}

	/*
	 * Makes the axis labels vertical and, if a title is present, realigns the title area and shifts the title.
	 */
	private void applyLabelPass(boolean usingDepthLabels) {
		// Nothing changes unless automatic orientation is on, and depth labels are toggled only
		// when a depth mode is set.
		PropertyId labelId = chart.getGroupLabelElement();

		if (chart.getRotateOption(labelId) > 0) {
			if (chart.getDepthLabelMode(labelId) > 0) {
				chart.setDepthLabelsEnabled(labelId, usingDepthLabels);
			}

			chart.setRotated(labelId, true);

			if (chart.getLabelAlignment(labelId) > 0) {
				chart.setTextDirection(labelId, 2);
			}

			if (chart.getItemCount(chart.getMainLabelId()) > 0) {
				alignTitleArea();
				int nDeltaWidth = verticalPlacer.requiredWidth();
				shiftTitle(nDeltaWidth);
			}
		} // end if labels orientable

	}

	/**
	 * Shifts the title step by step while the label text is taller than its area, for at most 24 steps or until the
	 * labels fit or no shift is possible.
	 */
	private boolean shrinkFontsToFit() {
		boolean boldFound = false;
		boolean bContinue = true;
		int nItr = 0;
		int fourLineLabels = 24;
		int height = horizontalPlacer.totalTextHeight();

		PropertyId labelId = chart.getGroupLabelElement();
		int labelHeight = chart.getBounds(labelId).height;

		while ((height > labelHeight) && !boldFound && (nItr < fourLineLabels) && bContinue) {
			Dimension unitDims = verticalPlacer.fullEntrySize();
			// The step is a quarter of a full entry width while the text is under twice its area,
			// otherwise half. For example, 250 over an area of 100 gives 2, so half is used.
			// labelHeight must not be zero here.
			int nNumLineGuess = height / labelHeight;
			int width = 0;
			switch (nNumLineGuess) {
			case 0:
			case 1:
				width = unitDims.width / 4;
				break;
			default:
				width = unitDims.width / 2;
				break;
			}

			bContinue = shiftTitle(width);
			height = horizontalPlacer.totalTextHeight();
			boldFound = verticalPlacer.fitsInHeight();
			nItr++;
		}
		return boldFound;

	}

	/*
	 * Shifts the title by the given amount relative to the legend. Returns true if shifted.
	 */
	private boolean shiftTitle(int nDeltaWidth) {
		boolean bDidTitleShift = false;
		PropertyId labelId = chart.getLegendProperty();

		Rectangle legendRect = chart.getBounds(labelId);
		int nWidthDelta = computeShift(legendRect, nDeltaWidth);

		if (nWidthDelta > 0) {
			bDidTitleShift = shiftTitleRect(legendRect, nWidthDelta);
		}
		return bDidTitleShift;
	}

	private int computeShift(Rectangle legendRect, int nDeltaWidth) {
		CoordinateMapper cm = chart.getCoordinateMapper();
		Dimension viewSize = cm.getExtent();
		// Adds the distance from the extent top to the legend top: an extent height of 600 and a
		// legend y of -200 add 100 to the requested amount. Only a positive total shifts the
		// title.
		return nDeltaWidth + (viewSize.height / 2 + legendRect.y);
	}

	private void shrinkFont() {
		if (chart.getTextWrap(chart.getGroupLabelElement()) && (chart.getFontSize(chart.getGroupLabelElement()) > MAX_FONT_PT)) {
			changeFontSizeGradually(MAX_FONT_PT, MIN_FONT_PT);
		}
	}

	/*
	 * Steps the font size down from nFontPtSizeMax until the labels fit horizontally or nFontPtSizeMin is passed.
	 */
	private void changeFontSizeGradually(int nFontPtSizeMax, int nFontPtSizeMin) {
		boolean bEnoughRoom = false;

		// When the maximum is not above the minimum, no size is set.
		if (nFontPtSizeMax > nFontPtSizeMin) {
			int nFontPtSize = nFontPtSizeMax;
			PropertyId labelId = chart.getGroupLabelElement();
			do {
				// Stops at the first size that fits; otherwise it ends after trying
				// nFontPtSizeMin. For example, 28 down to 18 is eleven sizes, and the last size
				// tried is left set and locked.
				setFontSize(labelId, nFontPtSize);
				bEnoughRoom = horizontalPlacer.fitsWidth();
				nFontPtSize--;
			} while (!bEnoughRoom && nFontPtSize >= nFontPtSizeMin);
		} else {
			System.out
					.println("nFontPtSizeMax < nFontPtSizeMin in PlaceO1LabelsVert:changeO1FontSizeGraduallyWidth");
		}
	}

	/*
	 * Set all axis labels to be the given font size.
	 */
	private void setFontSize(PropertyId labelId, int nFontPtSize) {
		chart.setFontSizeLocked(labelId, true);
		chart.setFontSize(labelId, nFontPtSize);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// PRIVATE SUPPORT METHODS
	// ///////////////////////////////
	/*
	 * Moves the title rectangle down by the given amount, limited by the bottom of the legend.
	 */
	private boolean shiftTitleRect(Rectangle legendRect, int legendDeltaWidth) {
		boolean bDidTitleShift = false;
		PropertyId logicalLabelId = chart.getMainLabelId();
		Rectangle titleRect = chart.getBounds(logicalLabelId);
		int nWidthDelta = legendDeltaWidth;

		// Clamps the move so the title top stops at the legend bottom: y=100, a delta of 80 and a
		// legend bottom of 150 give a move of 50. A clamp to 0 or less leaves the title unchanged
		// and returns false.
		int nTitleY = titleRect.y + nWidthDelta;
		int nLegendMaxY = legendRect.y + legendRect.height;

		if (nTitleY > nLegendMaxY) {
			nWidthDelta -= (nTitleY - nLegendMaxY);
		}

		if (nWidthDelta > 0) {
			titleRect.y += nWidthDelta;
			titleRect.height -= nWidthDelta;
			chart.setBounds(logicalLabelId, titleRect);
			bDidTitleShift = true;
		}
		return bDidTitleShift;
	}

	/**
	 * Returns true if the axis label text is taller than its area.
	 */
	private boolean isOverflowing() {
		boolean bOverlaps = false;

		PropertyId labelId = chart.getGroupLabelElement();

		int logicalTextArea = chart.getBounds(labelId).height;
		int renderedTextArea = horizontalPlacer.totalTextHeight();
		if (renderedTextArea > logicalTextArea) {
			bOverlaps = true;
		}

		return bOverlaps;
	}
} // end LabelPlacer
