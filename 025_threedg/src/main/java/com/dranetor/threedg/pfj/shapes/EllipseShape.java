/*
 * Holds an ellipse by its bounding rectangle, paints it through the renderer, and decides whether
 * a point hits it. A solid shape is hit anywhere inside; a hollow shape is hit only on a thin ring
 * around its edge. getScreenBounds supplies the geometry for painting, for the XOR outline and for
 * hit tests, and can shrink the bounds to a centred square. Every hit test fails unless the
 * element is selected, because isInsideEllipse checks selected before anything else.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public class EllipseShape extends ChartElement {
	/**
	 * When squareBounds is off, getScreenBounds returns this same object, so a caller must copy it
	 * before changing it.
	 */
	Rectangle ellipseBounds;
	boolean hollow;
	/**
	 * When true, painting and hit tests use the largest square centred in the mapped bounds
	 * instead of the full rectangle.
	 */
	boolean squareBounds;
	/**
	 * Only drawRaisedBox reads this; it stays 0 unless a constructor that takes it is used.
	 */
	int lineWidth = 0;
	int dashStyle = 0;

	public EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer) {
		this(renderList, propertyId, x, y, width, height, shapeRenderer, (Rectangle) null, false, true, false, false);
	}

	public EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer, Rectangle area, boolean sharp, boolean active) {
		this(renderList, propertyId, x, y, width, height, shapeRenderer, area, sharp, active, false, false);
	}

	/**
	 * Unlike the overloads above, this one turns squareBounds on.
	 */
	public EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer, Rectangle area, boolean sharp, boolean active, boolean hollow) {
		this(renderList, propertyId, x, y, width, height, shapeRenderer, area, sharp, active, hollow, true);
	}

	public EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer, Rectangle area, boolean sharp, boolean active, boolean hollow, int lineWidth,
			int dashStyle) {
		// This overload also turns squareBounds on.
		this(renderList, propertyId, x, y, width, height, shapeRenderer, area, sharp, active, hollow, true, lineWidth,
				dashStyle);
	}

	public EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer, Rectangle area, boolean sharp, boolean active, boolean hollow, int lineWidth,
			boolean squareBounds) {
		this(renderList, propertyId, x, y, width, height, shapeRenderer, area, sharp, active, hollow, squareBounds,
				lineWidth, 0);
	}

	private EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer, Rectangle area, boolean sharp, boolean active, boolean hollow,
			boolean squareBounds, int lineWidth, int dashStyle) {
		super(renderList, propertyId, shapeRenderer, area, sharp, active);
		this.ellipseBounds = new Rectangle(x, y, width, height);
		this.hollow = hollow;
		this.squareBounds = squareBounds;
		this.lineWidth = lineWidth;
		this.dashStyle = dashStyle;
	}

	private EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer, Rectangle area, boolean sharp, boolean active, boolean hollow,
			boolean squareBounds) {
		super(renderList, propertyId, shapeRenderer, area, sharp, active);
		this.ellipseBounds = new Rectangle(x, y, width, height);
		this.hollow = hollow;
		this.squareBounds = squareBounds;
	}

	/**
	 * Passes sharp as true, with no area and hollow off.
	 */
	public EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer, boolean squareBounds) {
		this(renderList, propertyId, x, y, width, height, shapeRenderer, (Rectangle) null, true, true, false,
				squareBounds);
	}

	public EllipseShape(RenderList renderList, PropertyId propertyId, int x, int y, int width, int height,
			ShapeRenderer shapeRenderer, boolean sharp, boolean active) {
		this(renderList, propertyId, x, y, width, height, shapeRenderer, (Rectangle) null, sharp, active, false, false);
	}

	public EllipseShape(RenderList renderList, PropertyId propertyId, int width, int height,
			ShapeRenderer shapeRenderer, Rectangle area) {
		this(renderList, propertyId, 0, 0, width, height, shapeRenderer, area, false, true, false, false);
	}

	public EllipseShape(RenderList renderList, PropertyId propertyId, Rectangle bounds, ShapeRenderer shapeRenderer,
			Rectangle area) {
		this(renderList, propertyId, bounds.x, bounds.y, bounds.width, bounds.height, shapeRenderer, area, false, true,
				false, false);
	}

	public boolean equals(Object other) {
		if (!(other instanceof EllipseShape)) {
			return false;
		} else {
			EllipseShape shape = (EllipseShape) other;
			return this.key.equals(shape.key) ? true : false;
		}
	}

	public Rectangle computeBounds() {
		return this.ellipseBounds;
	}

	public Rectangle getScreenBounds(CoordinateMapper mapper) {
		if (this.squareBounds) {
			// Squaring is done in mapped space and converted back with toDeviceRect. A mapped
			// (0,0,100,60) becomes a 60-unit square at x 20, y 0, because the 40 spare units of
			// width are split evenly between the two sides.
			Rectangle mapped = mapper.toModelRect(new Rectangle(this.ellipseBounds.x, this.ellipseBounds.y, this.ellipseBounds.width,
					this.ellipseBounds.height));
			int side = Math.min(mapped.width, mapped.height);
			mapped.x += (mapped.width - side) / 2;
			mapped.y += (mapped.height - side) / 2;
			mapped.height = side;
			mapped.width = side;
			return mapper.toDeviceRect(mapped);
		} else {
			return this.ellipseBounds;
		}
	}

	public void drawElement(Graphics g, CoordinateMapper mapper) {
		Rectangle mapped = mapper.toModelRect(this.getScreenBounds(mapper));
		g.setXORMode(Color.yellow);
		g.drawOval(mapped.x, mapped.y, mapped.width, mapped.height);
		g.setPaintMode();
	}

	public boolean hitTest(int x, int y, CoordinateMapper mapper) {
		// Tolerance of 5 mapped units, converted separately for each axis.
		int heightTolerance = mapper.toModelHeight(5);
		int widthTolerance = mapper.toModelWidth(5);
		Rectangle area = this.getScreenBounds(mapper);
		if (this.hollow) {
			// Work on a copy so the stored bounds are not resized by the ring test.
			area = new Rectangle(area);
			// The outer test area grows by half the tolerance on each side. The shrink below
			// removes a full tolerance, which leaves the inner area half a tolerance inside the
			// edge. Only points in the band between the two count as hits.
			area.grow(widthTolerance / 2, heightTolerance / 2);
			if (!this.isInsideEllipse(x, y, area, mapper)) {
				return false;
			}

			area.grow(-widthTolerance, -heightTolerance);
			if (this.isInsideEllipse(x, y, area, mapper)) {
				return false;
			}
		} else if (!this.isInsideEllipse(x, y, area, mapper)) {
			return false;
		}

		return true;
	}

	public boolean hitTestPoint(Point point, CoordinateMapper mapper) {
		return this.hitTest(point.x, point.y, mapper);
	}

	private boolean isInsideEllipse(int x, int y, Rectangle area, CoordinateMapper mapper) {
		// Because selection is checked here, both the solid test and the ring test fail for an
		// unselected shape.
		if (!this.selected) {
			return false;
		} else if (!area.contains(x, y)) {
			return false;
		} else {
			double radiusX = (double) area.width / 2.0D;
			double radiusY = (double) area.height / 2.0D;
			double centerX = (double) area.x + (double) area.width / 2.0D;
			double centerY = (double) area.y + (double) area.height / 2.0D;
			double dx = (double) x - centerX;
			double dy = (double) y - centerY;
			// Normalized ellipse equation. For area (0,0,100,50), the centre is (50,25) and the
			// radii are 50 and 25. Point (90,25) scores 0.64 and hits. Point (95,45) scores
			// 0.81+0.64=1.45 and misses, even though it lies inside the rectangle.
			return dx * dx / (radiusX * radiusX) + dy * dy / (radiusY * radiusY) <= 1.0D;
		}
	}

	public void drawContent(Graphics g, CoordinateMapper mapper) {
		// Once hasBeenDrawn is true, the raised variant is painted with lineWidth; before that a
		// plain box is painted. Both get the possibly squared bounds and the hollow flag.
		if (this.hasBeenDrawn()) {
			this.renderer.drawRaisedBox(g, mapper.toModelRect(this.getScreenBounds(mapper)), true, this.hollow, this.lineWidth);
		} else {
			this.renderer.drawBox(g, mapper.toModelRect(this.getScreenBounds(mapper)), true, this.hollow);
		}

	}

	public void setBounds(Rectangle bounds) {
		// Stores the given rectangle itself, not a copy.
		this.ellipseBounds = bounds;
	}

	public Polygon getOutline(CoordinateMapper mapper) {
		// Uses the stored bounds directly, so the outline ignores squareBounds.
		return this.toPolygon(this.ellipseBounds);
	}
}
