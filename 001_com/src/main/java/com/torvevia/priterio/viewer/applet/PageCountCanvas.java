package com.torvevia.priterio.viewer.applet;

import com.dranetor.Utilities.DrawString;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * <B>PageCountCanvas</B> is the <I>X/Y</I> page count panel of the page navigation bar.
 */
class PageCountCanvas
    extends JComponent
{
    private int loadedPages, totalPages;
    private boolean totalExact;

    /**
     * Hook to set current number of loaded pages,
     * current total number of pages (not nec. final)
     * and whether the total is an exact or estimated value.
     * <P>
     * @param loadedPages Number of loaded pages.
     * @param totalPages Calculated total number of pages (which could be changing while running query).
     * @param totalExact If true then <I>totalPages</I> is the exact total number of pages.
     */
    public void setPageCounts(int loadedPages, int totalPages, boolean totalExact)
    {
        // Repaints only when one of the three values changes.
        if (this.loadedPages != loadedPages
        ||  this.totalPages != totalPages
        ||  this.totalExact != totalExact)
        {
            this.loadedPages = loadedPages;
            this.totalPages = totalPages;
            this.totalExact = totalExact;
            repaint();
        }
    }

    /**
     * Paints the <I>X/Y</I> page count panel.
     * <P>
     * @param g The graphics context to be painted with.
     */
    public void paintComponent(Graphics g)
    {
        try
        {
            // Nothing is drawn until at least one page is loaded.
            if (loadedPages > 0)
            {
                // An unknown total is shown as the loaded count plus "+". For example, 3 loaded
                // with total 0 shows "/ 3+". The fields themselves are overwritten.
                if (totalPages==0)
                {
                    totalPages=loadedPages;
                    totalExact=false;
                }
                StringBuffer buffer=new StringBuffer();
                buffer.append("/ ").append(Integer.toString(totalPages));
                if (!totalExact) buffer.append("+");

                String text=buffer.toString();

                FontMetrics fontMetrics=g.getFontMetrics();
                int ascent=fontMetrics.getAscent();
                int height=ascent+fontMetrics.getDescent();
                DrawString drawher=null;
                if(g instanceof Graphics2D)
                {
                    drawher=new DrawString((Graphics2D)g);
                    drawher.beginDrawing();
                }
                // Centres the text vertically. Height 20, ascent 10, descent 3 gives y =
                // (20-13)/2+10 = 13.
                g.drawString(text, 0, (getSize().height-height)/2+ascent);
                if(drawher!=null) drawher.endDrawing();
            }
        }
        catch (ThreadDeath td) {throw td;}
        catch (Throwable t)
        {
            System.err.println("Couldn't paint page number canvas:");
            t.printStackTrace();
        }
    }
}
