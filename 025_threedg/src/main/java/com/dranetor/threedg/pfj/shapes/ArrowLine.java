/*
 * Keeps a straight segment between two stored points, paints it as a plain or thick line, and
 * answers hit tests against a band drawn around it. Painting maps both points through
 * mapper.toModelPoint. The hit band is built from those mapped points and sent back through
 * mapper.toDevicePoint before the containment test. hitTest caches the band in hitArea, and each
 * drawContent call clears it, so the band is rebuilt after the next paint from the points and
 * mapper in use then. Hit tests succeed only while the element is selected.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.chart.MathUtil;
import com.dranetor.threedg.chart.Preconditions;
import com.dranetor.threedg.pfj.regression.NumericUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public class ArrowLine extends ChartElement {
	protected static final int HANDLE_SIZE = 40;
	public static final int NONE = 0;
	protected Point start;
	protected Point end;
	protected Polygon hitArea;
	/**
	 * Values 0 and 1 paint a plain line; any other value paints a thick line with this value as
	 * its width. The value also sets the hit band radius, which never goes below 5.
	 */
	protected int arrowStyle;

	public ArrowLine(RenderList renderList, PropertyId propertyId, int x1, int y1, int x2, int y2,
			ShapeRenderer shapeRenderer, Rectangle area, int arrowStyle) {
		super(renderList, propertyId, shapeRenderer, area, false, true, true);
		this.start = new Point(x1, y1);
		this.end = new Point(x2, y2);
		this.arrowStyle = arrowStyle;
		this.hitArea = null;
		// For any non-zero style the renderer's line color is replaced by its fill color.
		if (this.arrowStyle != 0) {
			this.renderer.setLineColor(this.renderer.getFillColor());
			this.renderer.setFilled(this.renderer.isFilled());
		}
	}

	public ArrowLine(RenderList renderList, PropertyId propertyId, int x1, int y1, int x2, int y2,
			ShapeRenderer shapeRenderer, Rectangle area, boolean sharp, boolean active) {
		this(renderList, propertyId, x1, y1, x2, y2, shapeRenderer, area, sharp, active, 0);
	}

	public ArrowLine(RenderList renderList, PropertyId propertyId, int x1, int y1, int x2, int y2,
			ShapeRenderer shapeRenderer, Rectangle area, boolean sharp, boolean active, int arrowStyle) {
		super(renderList, propertyId, shapeRenderer, area, sharp, active, true);
		this.start = new Point(x1, y1);
		this.end = new Point(x2, y2);
		this.arrowStyle = arrowStyle;
		this.hitArea = null;
		if (this.arrowStyle != 0) {
			this.renderer.setLineColor(this.renderer.getFillColor());
			this.renderer.setFilled(this.renderer.isFilled());
		}
	}

	public boolean equals(Object other) {
		if (!(other instanceof ArrowLine)) {
			return false;
		} else {
			ArrowLine line = (ArrowLine) other;
			// Identity rests on key alone; endpoints and style are not compared.
			return this.key.equals(line.key) ? true : false;
		}
	}

	public Point getStart() {
		return this.start;
	}

	public Point getEnd() {
		return this.end;
	}

	/**
	 * Turns the two points into a top-left corner and a non-negative size: start (10,40) and end
	 * (30,20) give x 10, y 20, width 20, height 20. A horizontal or vertical line yields zero
	 * height or width.
	 */
	public Rectangle computeBounds() {
		return new Rectangle(Math.min(this.start.x, this.end.x), Math.min(this.start.y, this.end.y),
				Math.abs(this.start.x - this.end.x), Math.abs(this.start.y - this.end.y));
	}

	public void drawElement(Graphics g, CoordinateMapper mapper) {
		Point from = mapper.toModelPoint(new Point(this.start.x, this.start.y));
		Point to = mapper.toModelPoint(new Point(this.end.x, this.end.y));
		// In XOR mode a second identical call erases the line. setPaintMode afterwards puts the
		// Graphics back to normal painting.
		g.setXORMode(Color.yellow);
		g.drawLine(from.x, from.y, to.x, to.y);
		g.setPaintMode();
	}

	public boolean hitTest(int x, int y, CoordinateMapper mapper) {
		if (!this.selected) {
			return false;
		} else {
			if (this.hitArea == null) {
				// With the floor of 5, a style 0 or 1 line still gets a band 10 units across.
				this.hitArea = this.buildArrowOutline(Math.max(this.arrowStyle, 5), mapper, false);
			}

			return this.hitArea.contains(x, y);
		}
	}

	public boolean hitTestPoint(Point point, CoordinateMapper mapper) {
		return this.hitTest(point.x, point.y, mapper);
	}

	public void drawContent(Graphics g, CoordinateMapper mapper) {
		switch (this.arrowStyle) {
			case 0:
			case 1:
				this.renderer.drawLine(g, mapper.toModelPoint(this.start), mapper.toModelPoint(this.end));
				break;
			default:
				this.renderer.drawThickLine(g, mapper.toModelPoint(this.start), mapper.toModelPoint(this.end), this.arrowStyle);
		}

		// Clearing the cache makes the next hitTest rebuild the band from the current points and
		// mapper.
		this.hitArea = null;
	}

	public void setStart(Point start) {
		this.start = start;
	}

	public void setEnd(Point end) {
		this.end = end;
	}

	/**
	 * Line geometry changes only through setStart and setEnd; the given rectangle is ignored.
	 */
	public void setBounds(Rectangle bounds) {
	}

	// Builds the outline around the line at the given distance, either with rounded ends
	// or as a plain quadrilateral.
	private Polygon buildArrowOutline(int radius, CoordinateMapper mapper, boolean rounded) {
		Polygon outline = new Polygon();
		Point left;
		Point right;
		// Endpoints are ordered by their stored x. The check below then requires the mapped points
		// to keep that order.
		if (this.start.x < this.end.x) {
			left = mapper.toModelPoint(this.start);
			right = mapper.toModelPoint(this.end);
		} else {
			right = mapper.toModelPoint(this.start);
			left = mapper.toModelPoint(this.end);
		}

		Preconditions.check(left.x <= right.x);
		double dx = (double) (right.x - left.x);
		// Direction in degrees (57.29577951308232 is 180/π). Since dx is never negative, the angle
		// stays between -90 and 90.
		double angle = Math.atan2((double) (right.y - left.y), dx) * 57.29577951308232D;
		if (rounded) {
			// Half-circle around left from angle+90 to angle+270 in 10-degree steps, which gives
			// 19 points; the 272 limit keeps 270 despite floating drift. The next loop adds 19
			// points around right, from angle-90 to angle+90.
			for (double offset = 90.0D; NumericUtil.isLess(offset, 272.0D); offset += 10.0D) {
				Point point = mapper.toDevicePoint(MathUtil.rotatePoint(angle + offset, radius, left));
				outline.addPoint(point.x, point.y);
			}

			for (double offset = -90.0D; NumericUtil.isLess(offset, 92.0D); offset += 10.0D) {
				Point point = mapper.toDevicePoint(MathUtil.rotatePoint(angle + offset, radius, right));
				outline.addPoint(point.x, point.y);
			}

			return outline;
		} else {
			// Builds, in mapped space, a rectangle 2×radius wide along the line. For left (0,0),
			// right (100,0), radius 5 and angle 0, the corners are (0,5), (0,-5), (100,-5),
			// (100,5), and then (0,5) again to close it.
			double radians = (angle + 90.0D) * (Math.PI / 180D);
			int firstX = left.x + (int) Math.round((double) radius * Math.cos(radians));
			int firstY = left.y + (int) Math.round((double) radius * Math.sin(radians));
			outline.addPoint(firstX, firstY);
			radians = (angle + 270.0D) * (Math.PI / 180D);
			outline.addPoint(left.x + (int) Math.round((double) radius * Math.cos(radians)),
					left.y + (int) Math.round((double) radius * Math.sin(radians)));
			radians = (angle - 90.0D) * (Math.PI / 180D);
			outline.addPoint(right.x + (int) Math.round((double) radius * Math.cos(radians)),
					right.y + (int) Math.round((double) radius * Math.sin(radians)));
			radians = (angle + 90.0D) * (Math.PI / 180D);
			outline.addPoint(right.x + (int) Math.round((double) radius * Math.cos(radians)),
					right.y + (int) Math.round((double) radius * Math.sin(radians)));
			outline.addPoint(firstX, firstY);
			// The corners are converted with toDevicePoint into a fresh polygon, so both branches
			// return device coordinates.
			Polygon device = new Polygon();
			for (int i = 0; i < outline.npoints; i++) {
				Point point = mapper.toDevicePoint(new Point(outline.xpoints[i], outline.ypoints[i]));
				device.addPoint(point.x, point.y);
			}
			outline = device;
			return outline;
		}
	}

	public Polygon getOutline(CoordinateMapper mapper) {
		// Same band that hitTest uses, but rebuilt on every call and never stored in hitArea.
		return this.buildArrowOutline(Math.max(this.arrowStyle, 5), mapper, false);
	}
}
