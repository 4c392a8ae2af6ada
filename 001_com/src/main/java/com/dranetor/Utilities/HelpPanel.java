/*
 * Paints its lines of text one under another inside margins, and sizes itself so that every line
 * fits. getPreferredSize and paintComponent both step down by one font line height per line.
 */
package com.dranetor.Utilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Shows lines of help text one under the other, inside the margins; its preferred size fits the
 * widest line and all the lines.
 */
public class HelpPanel extends JPanel {

    private final String[] lines;
    private Insets margins = new Insets(0, 0, 0, 0);

    public HelpPanel(String[] lines) {
        // A null array becomes an empty one, so the preferred size is just the margins and nothing
        // is painted.
        this.lines = lines == null ? new String[0] : lines;
    }

    public void setMargins(Insets margins) {
        this.margins = margins;
        // The preferred size depends on the margins, so the layout must be redone.
        revalidate();
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, fm.stringWidth(lines[i]));
        }
        // For example, three lines with a line height of 15 and top and bottom margins of 5 give a
        // height of 3*15+5+5 = 55.
        return new Dimension(width + margins.left + margins.right,
                fm.getHeight() * lines.length + margins.top + margins.bottom);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        FontMetrics fm = g.getFontMetrics();
        // drawString takes a baseline, so the first line sits one ascent below the top margin.
        int y = margins.top + fm.getAscent();
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], margins.left, y);
            y += fm.getHeight();
        }
    }
}
