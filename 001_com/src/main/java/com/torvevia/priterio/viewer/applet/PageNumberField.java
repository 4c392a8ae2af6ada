/*
 * Draws a "/ N" page-count label, vertically centred, with "+" appended when the total is not
 * final. setPageCounts repaints only when a count changes; paintComponent draws nothing until a
 * page has loaded.
 */
package com.torvevia.priterio.viewer.applet;

import com.dranetor.Utilities.DrawString;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Draws a field with the total pages in the report
 */
class PageNumberField extends JComponent {

	private int loadedPages;
	private int totalPages;
	private boolean totalKnown;

	public void setPageCounts(int loadedPages, int totalPages, boolean totalKnown) {
		if ((this.loadedPages != loadedPages) || (this.totalPages != totalPages) ||
				(this.totalKnown != totalKnown)) {
			this.loadedPages = loadedPages;
			this.totalPages = totalPages;
			this.totalKnown = totalKnown;
			repaint();
		}
	}

	public void paintComponent(Graphics g) {
		try {
			if (loadedPages > 0) {
				int shownTotal = totalPages;
				boolean shownKnown = totalKnown;
				// A zero total falls back to the loaded count marked not final, e.g. loaded 3,
				// total 0 shows "/ 3+".
				if (totalPages == 0) {
					shownTotal = loadedPages;
					shownKnown = false;
				}

				StringBuffer sb = new StringBuffer();
				sb.append("/ ").append(shownTotal);
				if (!shownKnown)
					sb.append("+");
				String txt = sb.toString();

				FontMetrics f = g.getFontMetrics();
				int ascent = f.getAscent();
				int h = ascent + f.getDescent();

				// Draw using advanced 2d graphics if possible
				DrawString graphicsSession = null;
				if (g instanceof Graphics2D) {
					graphicsSession = new DrawString((Graphics2D)g);
					graphicsSession.beginDrawing();
				}

				// Baseline is (height - text height)/2 + ascent; e.g. height 20, ascent 10,
				// descent 2 gives 4 + 10 = 14.
				g.drawString(txt, 0, ((this.getSize().height - h)/2) + ascent);

				if (graphicsSession != null) {
					graphicsSession.endDrawing();
				}
			}
		}
		catch (ThreadDeath t) {
			// ThreadDeath is rethrown so the thread can still stop; other failures are only
			// logged.
			throw t;
		}
		catch (Throwable e) {
			System.err.println("Couldn't paint page number canvas:");
			e.printStackTrace();
		}
	}

}
