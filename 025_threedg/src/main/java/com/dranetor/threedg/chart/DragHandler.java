/*
 * Turns mouse drags of a scroll thumb and key presses into changes of the chart's scroll offsets
 * and visible counts, in both the plain and the transposed direction. startDrag records the press
 * point. Each dragMove redraws an outline of the thumb, shifted by the distance from that point
 * and kept inside its track, in XOR mode so that drawing it again erases it. applyDragScroll
 * erases the last outline and turns its position into an offset. The key methods move offsets one
 * step, never below 0 or past the total.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ChartElement;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.Serializable;

// Scrolls the rows and columns shown by a chart in response to mouse drags and key presses.
public class DragHandler implements Serializable {
	/**
	 * Press point of the current drag; every move is measured from it, so the thumb is shifted
	 * from its starting bounds rather than step by step.
	 */
	protected Point dragOrigin;
	protected ChartCanvas chart;
	/**
	 * Outline last drawn in XOR mode, or null when none is on screen; drawing it once more erases
	 * it.
	 */
	public Rectangle dragRect;

	public DragHandler(ChartCanvas chart) {
		this.dragOrigin = null;
		this.dragRect = null;
		this.chart = chart;
	}

	public void startDrag(Point origin) {
		this.dragOrigin = origin;
		this.dragRect = null;
	}

	public void drawDragRect(Graphics graphics) {
		// Drawing the same rectangle twice in XOR mode restores the pixels, so this erases the
		// outline left by dragMove.
		graphics.setXORMode(Color.yellow);
		if (this.dragRect != null) {
			graphics.drawRect(this.dragRect.x, this.dragRect.y,
					this.dragRect.width, this.dragRect.height);
		}
		graphics.setPaintMode();
	}

	public void applyDragScroll(MouseEvent event, int kind,
			Graphics graphics) {
		// Kind 20 works on the scroll track and offset, and kind 26 on the transposed ones; any
		// other kind changes nothing.
		if ((kind == 20) || (kind == 26)) {
			GraphType graphType = this.chart.getGraphType();
			Rectangle track = null;
			if (kind == 20) {
				track = this.chart.getCoordinateMapper().toModelRect(this.chart
						.getBounds(this.chart.getScrollTrackId()));
			} else {
				track = this.chart.getCoordinateMapper()
						.toModelRect(this.chart.getBounds(this.chart.getTransposedScrollTrackId()));
			}
			drawDragRect(graphics);
			if (this.dragRect != null) {
				boolean vertical = false;
				double fraction = 0.0D;
				if (kind == 20) {
					vertical = graphType.isSingleStack();
				} else {
					vertical = graphType.isSingleStack();
				}
				// The outline's place in the track becomes a fraction of the free travel. With
				// track.y 100, track.height 200, outline y 175 and height 50, the fraction is 75 /
				// 150 = 0.5; with a total of 40 and a count of 10, the offset becomes round(0.5 *
				// 30) = 15.
				if (vertical) {
					fraction = (double) (this.dragRect.y - track.y)
							/ (track.height - this.dragRect.height);
				} else {
					fraction = (double) (this.dragRect.x - track.x)
							/ (track.width - this.dragRect.width);
				}
				if (kind == 20) {
					int i = (int) Math.round(fraction
							* (this.chart.getScrollTotal() - this.chart.getScrollCount()));
					this.chart.setScrollOffset(i);
				} else {
					int j = (int) Math.round(fraction
							* (this.chart.getTransposedScrollTotal() - this.chart.getTransposedScrollCount()));
					this.chart.setTransposedScrollOffset(j);
				}
			}
			// Cleared after erasing, so a later drawDragRect does not toggle a stale outline back
			// on.
			this.dragRect = null;
		}
	}

	public void dragMove(MouseEvent event, PropertyId id,
			Graphics graphics) {
		// Stays -3 without an id. Only axis kinds go on; kind 20 uses the scroll track, and any
		// other axis kind uses the transposed one.
		int i = -3;
		if (id != null)
			i = id.getKind();
		if (id != null && id.isAxisKind()) {
			GraphType graphType = this.chart.getGraphType();
			ChartElement element = this.chart.getSelectedElement();
			Preconditions.checkNotNull(element);
			// Thumb and track come from virtual space and are mapped to pixels so they can be
			// compared with the mouse position.
			Rectangle thumb = this.chart.getCoordinateMapper()
					.toModelRect(element.computeBounds());
			Rectangle track = null;
			if (i == 20) {
				track = this.chart.getCoordinateMapper().toModelRect(this.chart
						.getBounds(this.chart.getScrollTrackId()));
			} else {
				track = this.chart.getCoordinateMapper().toModelRect(this.chart
						.getBounds(this.chart.getTransposedScrollTrackId()));
			}
			Point point = new Point(event.getX(),
					event.getY());
			boolean vertical = false;
			if (i == 20) {
				vertical = graphType.isSingleStack();
			} else {
				vertical = graphType.isSingleStack();
			}
			if (vertical) {
				int j = point.y - this.dragOrigin.y;
				thumb.y += j;
				// Clamping keeps the thumb in the track: with track.y 100 and the thumb at 150, a
				// move of -80 gives 70, which is set back to 100.
				if (thumb.y < track.y) {
					thumb.y = track.y;
				} else if (thumb.y + thumb.height > track.y
						+ track.height) {
					thumb.y = track.y + track.height
							- thumb.height;
				}
			} else {
				int k = point.x - this.dragOrigin.x;
				thumb.x += k;
				if (thumb.x < track.x) {
					thumb.x = track.x;
				} else if (thumb.x + thumb.width > track.x
						+ track.width) {
					thumb.x = track.x + track.width
							- thumb.width;
				}
			}
			// Erases the previous outline, draws the new one and keeps it, so only one outline
			// stays on screen during the drag.
			graphics.setXORMode(Color.yellow);
			if (this.dragRect != null) {
				graphics.drawRect(this.dragRect.x, this.dragRect.y,
						this.dragRect.width, this.dragRect.height);
			}
			graphics.drawRect(thumb.x, thumb.y,
					thumb.width, thumb.height);
			graphics.setPaintMode();
			this.dragRect = thumb;
		}
	}

	/**
	 * In java.awt.event.KeyEvent, 39 is the right arrow and 37 the left arrow. On each target the
	 * left arrow does the opposite of the right; other keys or targets return false.
	 */
	public boolean handleKeyCombo(int keyCode, int target) {
		boolean handled = false;
		int i = this.chart.getScrollCount();
		int j = this.chart.getTransposedScrollCount();
		switch (keyCode) {
		case 39:
			switch (target) {
			case 24:
				stepBackward(false);
				handled = true;
				break;
			case 30:
				stepBackward(true);
				handled = true;
				break;
			case 22:
				stepForward(false);
				handled = true;
				break;
			case 28:
				stepForward(true);
				handled = true;
				break;
			// Widens the count by one, up to the total; if the window would then run past the end,
			// the offset moves back one. For example, total 10, offset 5 and count 5 become count
			// 6 and offset 4.
			case 23:
				if (i < this.chart.getScrollTotal()) {
					i++;
					this.chart.setScrollCount(i);
					if (this.chart.getScrollOffset() + i > this.chart.getScrollTotal()) {
						this.chart.setScrollOffset(this.chart.getScrollOffset() - 1);
					}
				}
				handled = true;
				break;
			case 29:
				if (j < this.chart.getTransposedScrollTotal()) {
					j++;
					this.chart.setTransposedScrollCount(j);
					if (this.chart.getTransposedScrollOffset() + j > this.chart.getTransposedScrollTotal()) {
						this.chart.setTransposedScrollOffset(this.chart.getTransposedScrollOffset() - 1);
					}
				}
				handled = true;
				break;
			}
			break;
		case 37:
			switch (target) {
			case 24:
				stepForward(false);
				handled = true;
				break;
			case 30:
				stepForward(true);
				handled = true;
				break;
			case 22:
				stepBackward(false);
				handled = true;
				break;
			case 28:
				stepBackward(true);
				handled = true;
				break;
			case 23:
				// Narrows the count but never below 1; a smaller window still fits, so the offset
				// stays.
				if (i > 1) {
					i--;
					this.chart.setScrollCount(i);
				}
				handled = true;
				break;
			case 29:
				if (j > 1) {
					j--;
					this.chart.setTransposedScrollCount(j);
				}
				handled = true;
				break;
			}
			break;
		}
		return handled;
	}

	/**
	 * Left and right move the transposed offset when the chart is not transposed and the plain
	 * offset when it is; up and down do the reverse.
	 */
	public boolean handleArrowKey(int keyCode) {
		boolean handled = false;
		boolean transposed = this.chart.isTransposed();
		switch (keyCode) {
		case 39:
			stepForward(!transposed);
			handled = true;
			break;
		case 37:
			stepBackward(!transposed);
			handled = true;
			break;
		case 38:
			stepBackward(transposed);
			handled = true;
			break;
		case 40:
			stepForward(transposed);
			handled = true;
			break;
		}
		return handled;
	}

	private void stepBackward(boolean columns) {
		if (columns) {
			if (this.chart.getTransposedScrollOffset() > 0)
				this.chart.setTransposedScrollOffset(this.chart.getTransposedScrollOffset() - 1);
		} else if (this.chart.getScrollOffset() > 0)
			this.chart.setScrollOffset(this.chart.getScrollOffset() - 1);
	}

	/**
	 * Steps only while offset + count is below the total: offset 7, count 3 and total 10 do not
	 * move.
	 */
	private void stepForward(boolean columns) {
		int i = this.chart.getScrollOffset();
		int j = this.chart.getTransposedScrollOffset();
		int k = this.chart.getScrollCount();
		int l = this.chart.getTransposedScrollCount();
		if (columns) {
			if (j + l < this.chart.getTransposedScrollTotal())
				this.chart.setTransposedScrollOffset(j + 1);
		} else if (i + k < this.chart.getScrollTotal())
			this.chart.setScrollOffset(i + 1);
	}

	/**
	 * After this, any call that uses the chart throws NullPointerException.
	 */
	public void release() {
		this.chart = null;
	}
}
