/*
 * Paints a rectangle with colors taken from a ColorRamp, in one of fourteen numbered layouts. The
 * layouts are linear sweeps across or down, diagonal bands, nested ovals around the centre or a
 * corner, and nested squares. renderContent dispatches on style. Each painter steps a fraction
 * between 0 and 1, asks the ramp for the color at that fraction, and draws one line, band, oval or
 * rectangle in that color. The oval and square painters start from the largest shape and work
 * inward, so each smaller shape covers the middle of the one before. style and ramp together make
 * up equality and are what applyStyle copies.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class GradientFill extends ImageMaskRenderer {
	public static final int STYLE_LEFT_TO_RIGHT = 1;
	public static final int STYLE_RIGHT_TO_LEFT = 2;
	public static final int STYLE_TOP_TO_BOTTOM = 3;
	public static final int STYLE_BOTTOM_TO_TOP = 4;
	public static final int STYLE_DIAGONAL_UP = 5;
	public static final int STYLE_DIAGONAL_UP_REVERSED = 6;
	public static final int STYLE_DIAGONAL_DOWN = 7;
	public static final int STYLE_DIAGONAL_DOWN_REVERSED = 8;
	public static final int STYLE_RADIAL_CENTER = 9;
	public static final int STYLE_RADIAL_FIXED = 10;
	public static final int STYLE_RADIAL_OFFSET_RIGHT = 11;
	public static final int STYLE_RADIAL_OFFSET_DOWN = 12;
	public static final int STYLE_RADIAL_OFFSET_LEFT = 13;
	public static final int STYLE_SQUARE_RADIAL = 14;
	private static final int MAX_STYLE = 14;
	/**
	 * Holds one of the STYLE constants. The constructor that takes a style stores it without the
	 * range check that setStyle applies.
	 */
	private int style;
	private ColorRamp ramp;

	public GradientFill() {
		this.ramp = new ColorRamp();
		// The default layout is top to bottom.
		this.style = 3;
	}

	public GradientFill(int style) {
		this.ramp = new ColorRamp();
		this.style = style;
	}

	public void applyStyle(FillObject source) {
		// The source must be a GradientFill or the cast throws ClassCastException. The ramp is
		// updated through copyFrom on this object's own ramp, not by taking the source's
		// reference.
		this.style = ((GradientFill) source).style;
		this.ramp.copyFrom(((GradientFill) source).ramp);
	}

	public boolean equals(Object other) {
		boolean result;

		if (other instanceof GradientFill) {
			GradientFill fill = (GradientFill) other;
			result = this.style == fill.style && this.ramp.equals(fill.ramp);
		} else {
			result = false;
		}

		return result;
	}

	private void paintTopToBottom(Graphics g, int x, int y, int w, int h) {
		ColorSample sample = new ColorSample();
		int right = x + w;
		int bottom = y + h;

		for (int row = y; row < bottom; ++row) {
			// One row per pixel with fraction (row-y)/h. For h=4 the fractions are 0, 0.25, 0.5
			// and 0.75, so the ramp's value at 1 is never used. With h of 0 or less the loop does
			// not run, so there is no division by zero.
			double fraction = (double) (row - y) / (double) h;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			g.drawLine(x, row, right, row);
		}
	}

	// Sweeps thick diagonal bands from the top right corner across the area.
	private void paintDiagonalUp(Graphics g, int x, int y, int w, int h) {
		// These are integer divisions, so a w or h of 0 throws ArithmeticException. The spans keep
		// every band perpendicular to the top-right to bottom-left diagonal, and apart from
		// truncation the last band passes through the bottom-left corner. For w=100 and h=50:
		// spanX is 25+100=125, spanY is 200+50=250, and steps is 250.
		double spanX = (double) (h * h / w) + (double) w;
		double spanY = (double) (w * w / h) + (double) h;
		int steps = (int) Math.max(spanX, spanY);
		ColorSample sample = new ColorSample();
		int[] xs = new int[4];
		int[] ys = new int[4];

		for (int step = 0; step < steps; ++step) {
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			// Corner 0 moves left along the top edge and corner 1 moves down the right edge.
			// Corners 2 and 3 repeat them 5 units down and to the left, which gives each outlined
			// band its thickness.
			xs[0] = (int) ((double) w - fraction * spanX) + x;
			ys[0] = y;
			xs[1] = x + w;
			ys[1] = (int) (fraction * spanY) + y;
			xs[2] = xs[1] - 5;
			ys[2] = ys[1] + 5;
			xs[3] = xs[0] - 5;
			ys[3] = ys[0] + 5;
			g.drawPolygon(xs, ys, 4);
		}
	}

	// Sweeps thick diagonal bands from the top left corner across the area.
	private void paintDiagonalDown(Graphics g, int x, int y, int w, int h) {
		// Mirrors paintDiagonalUp: bands run from the top edge to the left edge and stay
		// perpendicular to the top-left to bottom-right diagonal. Apart from truncation, the last
		// band passes through the bottom-right corner.
		double spanX = (double) (h * h / w) + (double) w;
		double spanY = (double) (w * w / h) + (double) h;
		int steps = (int) Math.max(spanX, spanY);
		ColorSample sample = new ColorSample();
		int[] xs = new int[4];
		int[] ys = new int[4];

		for (int step = 0; step < steps; ++step) {
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			xs[0] = (int) (fraction * spanX) + x;
			ys[0] = y;
			xs[1] = x;
			ys[1] = (int) (fraction * spanY) + y;
			// Here the thickness copies are offset 5 units up and to the left.
			xs[2] = xs[1] - 5;
			ys[2] = ys[1] - 5;
			xs[3] = xs[0] - 5;
			ys[3] = ys[0] - 5;
			g.drawPolygon(xs, ys, 4);
		}
	}

	public void renderContent(Graphics g, Component component, int x, int y, int w, int h) {
		// A style outside 1 to 14 matches no case, and nothing is painted.
		switch (this.style) {
			case 1:
				this.paintLeftToRight(g, x, y, w, h);
				break;
			case 2:
				this.paintRightToLeft(g, x, y, w, h);
				break;
			case 3:
				this.paintTopToBottom(g, x, y, w, h);
				break;
			case 4:
				this.paintBottomToTop(g, x, y, w, h);
				break;
			case 5:
				this.paintDiagonalUp(g, x, y, w, h);
				break;
			case 6:
				this.paintDiagonalUpReversed(g, x, y, w, h);
				break;
			case 7:
				this.paintDiagonalDown(g, x, y, w, h);
				break;
			case 8:
				this.paintDiagonalDownReversed(g, x, y, w, h);
				break;
			case 9:
				this.paintRadialCenter(g, x, y, w, h);
				break;
			case 10:
				this.paintRadialFixed(g, x, y, w, h);
				break;
			case 11:
				this.paintRadialOffsetRight(g, x, y, w, h);
				break;
			case 12:
				this.paintRadialOffsetDown(g, x, y, w, h);
				break;
			case 13:
				this.paintRadialOffsetLeft(g, x, y, w, h);
				break;
			case 14:
				this.paintSquareRadial(g, x, y, w, h);
		}

	}

	public void blend(double fraction, ColorSample first, ColorSample second) {
		this.ramp.blend(fraction, first, second);
	}

	private void paintRightToLeft(Graphics g, int x, int y, int w, int h) {
		int right = x + w;
		int bottom = y + h;
		ColorSample sample = new ColorSample();

		for (int column = right - 1; column >= x; --column) {
			// Mirror of the left-to-right sweep. For w=4, columns x+3, x+2, x+1 and x get 0.25,
			// 0.5, 0.75 and 1.0, so here 1 is reached at the left edge and 0 is never used.
			double fraction = 1.0D - (double) (column - x) / (double) w;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			g.drawLine(column, y, column, bottom);
		}

	}

	private void paintRadialOffsetDown(Graphics g, int x, int y, int w, int h) {
		int ovalWidth = 3 * w;
		int ovalHeight = 3 * h;
		int left = -ovalWidth / 2 + x;
		int top = -ovalHeight / 2 + y;
		int steps = Math.max(ovalWidth, ovalHeight) / 2;
		ColorSample sample = new ColorSample();

		for (int step = steps - 1; step >= 0; --step) {
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			// Each oval is centred at left+ovalWidth/2 horizontally and top+ovalHeight/2+h
			// vertically, which is the area's bottom-left corner (x, y+h).
			g.fillOval((int) ((double) left + (1.0D - fraction) * (double) ovalWidth / 2.0D),
					(int) ((double) top + (1.0D - fraction) * (double) ovalHeight / 2.0D + (double) h),
					(int) ((double) ovalWidth * fraction), (int) ((double) ovalHeight * fraction));
		}

	}

	private void paintRadialOffsetLeft(Graphics g, int x, int y, int w, int h) {
		int ovalWidth = 3 * w;
		int ovalHeight = 3 * h;
		int left = -ovalWidth / 2 + x;
		int top = -ovalHeight / 2 + y;
		int steps = Math.max(ovalWidth, ovalHeight) / 2;
		ColorSample sample = new ColorSample();

		for (int step = steps - 1; step >= 0; --step) {
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			// With both w and h added, the centre is the bottom-right corner (x+w, y+h).
			g.fillOval((int) ((double) left + (1.0D - fraction) * (double) ovalWidth / 2.0D + (double) w),
					(int) ((double) top + (1.0D - fraction) * (double) ovalHeight / 2.0D + (double) h),
					(int) ((double) ovalWidth * fraction), (int) ((double) ovalHeight * fraction));
		}

	}

	private void paintRadialCenter(Graphics g, int x, int y, int w, int h) {
		// The -w/4 and -h/4 offsets with sizes 1.5w and 1.5h centre the ovals on the middle of the
		// area. The outermost oval reaches past the corners, since a corner scores (0.5/0.75)²
		// twice, about 0.89.
		int left = -w / 4 + x;
		int top = -h / 4 + y;
		int ovalWidth = w + w / 2;
		int ovalHeight = h + h / 2;
		int steps = Math.max(ovalWidth, ovalHeight) / 2;

		for (int step = steps - 1; step >= 0; --step) {
			ColorSample sample = new ColorSample();
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			// The oval shrinks around a fixed centre as the fraction falls, so the middle carries
			// fractions near 0 and the rim fractions near 1.
			g.fillOval((int) ((double) (left + ovalWidth / 2) - fraction * (double) ovalWidth / 2.0D),
					(int) ((double) (top + ovalHeight / 2) - fraction * (double) ovalHeight / 2.0D),
					(int) (2.0D * (fraction * (double) ovalWidth / 2.0D)),
					(int) (2.0D * (fraction * (double) ovalHeight / 2.0D)));
		}

	}

	/**
	 * Ovals three times the area's size, centred on its top-left corner (x, y). For w=100 and h=60
	 * they go up to 300×180 in 150 steps, and the largest one still covers the opposite corner
	 * (x+w, y+h).
	 */
	private void paintRadialFixed(Graphics g, int x, int y, int w, int h) {
		int ovalWidth = 3 * w;
		int ovalHeight = 3 * h;
		int left = -ovalWidth / 2 + x;
		int top = -ovalHeight / 2 + y;
		int steps = Math.max(ovalWidth, ovalHeight) / 2;
		ColorSample sample = new ColorSample();

		// The largest oval is painted first, so each smaller one paints over the middle of the one
		// before. Running the loop the other way would bury the smaller ovals under the larger
		// ones.
		for (int step = steps - 1; step >= 0; --step) {
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			g.fillOval((int) ((double) left + (1.0D - fraction) * (double) ovalWidth / 2.0D),
					(int) ((double) top + (1.0D - fraction) * (double) ovalHeight / 2.0D),
					(int) ((double) ovalWidth * fraction), (int) ((double) ovalHeight * fraction));
		}

	}

	private void paintRadialOffsetRight(Graphics g, int x, int y, int w, int h) {
		int ovalWidth = 3 * w;
		int ovalHeight = 3 * h;
		int left = -ovalWidth / 2 + x;
		int top = -ovalHeight / 2 + y;
		int steps = Math.max(ovalWidth, ovalHeight) / 2;
		ColorSample sample = new ColorSample();

		for (int step = steps - 1; step >= 0; --step) {
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			// Adding w moves the centre to the top-right corner (x+w, y).
			g.fillOval((int) ((double) left + (1.0D - fraction) * (double) ovalWidth / 2.0D + (double) w),
					(int) ((double) top + (1.0D - fraction) * (double) ovalHeight / 2.0D),
					(int) ((double) ovalWidth * fraction), (int) ((double) ovalHeight * fraction));
		}

	}

	private void paintLeftToRight(Graphics g, int x, int y, int w, int h) {
		ColorSample sample = new ColorSample();
		int right = x + w;
		int bottom = y + h;

		for (int column = x; column < right; ++column) {
			// Same as paintTopToBottom turned sideways: 0 at the left column up to (w-1)/w at the
			// right column.
			double fraction = (double) (column - x) / (double) w;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			g.drawLine(column, y, column, bottom);
		}

	}

	/**
	 * Only 1 to 14 are accepted; anything else throws ChartException with the bounds 1 and 14 and
	 * the rejected value.
	 */
	public void setStyle(int style) {
		if (style >= 1 && style <= 14) {
			this.style = style;
		} else {
			throw new ChartException(1, 14, style);
		}
	}

	private void paintBottomToTop(Graphics g, int x, int y, int w, int h) {
		ColorSample sample = new ColorSample();
		int right = x + w;

		for (int row = y + h - 1; row >= y; --row) {
			// The right-to-left fractions turned vertical: the top row gets 1.0 and the bottom row
			// gets 1/h.
			double fraction = 1.0D - (double) (row - y) / (double) h;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			g.drawLine(x, row, right, row);
		}

	}

	private void paintDiagonalUpReversed(Graphics g, int x, int y, int w, int h) {
		double spanX = (double) (h * h / w) + (double) w;
		double spanY = (double) (w * w / h) + (double) h;
		int steps = (int) Math.max(spanX, spanY);
		ColorSample sample = new ColorSample();
		int[] xs = new int[4];
		int[] ys = new int[4];

		// Draws the same bands as paintDiagonalUp, starting at the far corner, and reads the ramp
		// at 1-fraction. The band at the top-right corner therefore gets the ramp's value at 1,
		// and the colors run the other way.
		for (int step = steps - 1; step >= 0; --step) {
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(1.0D - fraction, sample);
			g.setColor(sample.getColor());
			xs[0] = (int) ((double) w - fraction * spanX) + x;
			ys[0] = y;
			xs[1] = x + w;
			ys[1] = (int) (fraction * spanY) + y;
			xs[2] = xs[1] - 5;
			ys[2] = ys[1] + 5;
			xs[3] = xs[0] - 5;
			ys[3] = ys[0] + 5;
			g.drawPolygon(xs, ys, 4);
		}

	}

	private void paintDiagonalDownReversed(Graphics g, int x, int y, int w, int h) {
		double spanX = (double) (h * h / w) + (double) w;
		double spanY = (double) (w * w / h) + (double) h;
		int steps = (int) Math.max(spanX, spanY);
		ColorSample sample = new ColorSample();
		int[] xs = new int[4];
		int[] ys = new int[4];

		// Reverses paintDiagonalDown the same way, but here the thickness copies are offset 5
		// units down and to the right.
		for (int step = steps - 1; step >= 0; --step) {
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(1.0D - fraction, sample);
			g.setColor(sample.getColor());
			xs[0] = (int) (fraction * spanX) + x;
			ys[0] = y;
			xs[1] = x;
			ys[1] = (int) (fraction * spanY) + y;
			xs[2] = xs[1] + 5;
			ys[2] = ys[1] + 5;
			xs[3] = xs[0] + 5;
			ys[3] = ys[0] + 5;
			g.drawPolygon(xs, ys, 4);
		}

	}

	/**
	 * Same geometry as paintRadialCenter, drawn with fillRect. This gives nested rectangles
	 * centred on the middle of the area, the outermost reaching a quarter of the size past every
	 * edge.
	 */
	private void paintSquareRadial(Graphics g, int x, int y, int w, int h) {
		int left = -w / 4 + x;
		int top = -h / 4 + y;
		int rectWidth = w + w / 2;
		int rectHeight = h + h / 2;
		int steps = Math.max(rectWidth, rectHeight) / 2;

		for (int step = steps - 1; step >= 0; --step) {
			ColorSample sample = new ColorSample();
			double fraction = (double) step / (double) steps;
			this.ramp.fillSample(fraction, sample);
			g.setColor(sample.getColor());
			g.fillRect((int) ((double) (left + rectWidth / 2) - fraction * (double) rectWidth / 2.0D),
					(int) ((double) (top + rectHeight / 2) - fraction * (double) rectHeight / 2.0D),
					(int) (2.0D * (fraction * (double) rectWidth / 2.0D)),
					(int) (2.0D * (fraction * (double) rectHeight / 2.0D)));
		}

	}

	/**
	 * Looks up one color on the ramp at frac without drawing, using a new sample on each call.
	 */
	public Color colorAt(double frac) {
		ColorSample sample = new ColorSample();
		this.ramp.fillSample(frac, sample);
		return sample.getColor();
	}
}
