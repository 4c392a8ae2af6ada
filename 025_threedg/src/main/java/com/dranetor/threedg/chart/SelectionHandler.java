package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ChartElement;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/**
 * SelectionHandler has event subhandlers for mouse and keyboard handling of legend dragging and scrolling.
 */
public class SelectionHandler implements Serializable{

  protected ChartCanvas chart;
  // common to all selection operations
  protected Point anchor=null;
  public Rectangle dragRect=null;

  public SelectionHandler(ChartCanvas chart){
    this.chart=chart;
  }

  public void setAnchor(Point p){
    anchor=p;
    dragRect=null;
  }

  /**
   * In XOR mode, drawing the same rectangle twice restores the pixels, so this call erases the
   * outline left by dragSelection without a repaint.
   */
  public void drawOutline(Graphics g){
    g.setXORMode(Color.yellow);
    if (dragRect!=null)
      g.drawRect(dragRect.x,dragRect.y,dragRect.width,dragRect.height);
    g.setPaintMode();
  }
  /**
   * Completes a legend drag: erases the outline and scrolls the view
   * to the position at which the outline was dropped.
   */
  public void finishDrag(MouseEvent e,int action,Graphics g){
    Rectangle zone;

    // Any other action leaves dragRect and the screen unchanged.
    if (action==66){
      zone=chart.getCoordinateMapper().toModelRect(chart.getBounds(chart.getDataAreaElement()));

      drawOutline(g);

      if (dragRect!=null){
        int newTop;
        double p;

        // p is the fraction of the free travel the outline covers. For example, zone y 100 and
        // height 300 with an outline 60 high at y 220 give 120/240 = 0.5. With 40 points and 10
        // visible, newTop = round(0.5*30) = 15.
        if (chart.getGraphType().isSingleStack())
          p=(dragRect.y-zone.y)/(double)(zone.height-dragRect.height);
        else
          p=(dragRect.x-zone.x)/(double)(zone.width-dragRect.width);
        newTop=(int)Math.round(p*(chart.getScrollTotal()-chart.getScrollCount()));
        // Clamp for an outline above the zone start or an axis with fewer points than are visible.
        if (newTop<0)
          newTop=0;
        chart.setScrollOffset(newTop);
      }

      dragRect=null;
    }
  }

  /**
   * dragSelection draws the outline of a selected legend object
   * moved with the mouse, kept inside the scrollable part of the plot.
   */
  public void dragSelection(MouseEvent e,PropertyId selected,Graphics g){
    Rectangle r;
    ChartElement el;
    Rectangle zone;
    Point p;
    int dx,dy;
    int action;

    action=(selected==null)?-3:selected.getKind();

    // Non-legend selections draw nothing and keep the previous dragRect.
    if (selected!=null && selected.isLegendKind()){
      //obtain a mutable legend, dragging is likely to change the layout
      el=chart.getMutableLegend();

      Preconditions.checkNotNull(el);

      // legend bounds to dragRect
      r=chart.getCoordinateMapper().toModelRect(el.computeBounds());

      // plot to zone, scrollable part only
      zone=chart.getCoordinateMapper().toModelRect(chart.getBounds(chart.getDataAreaElement()));

      // constrain drag to the scroll direction - start by getting the new point
      p=new Point(e.getX(),e.getY());

      // The offset is measured from the anchor, not from the previous event, and is applied to
      // freshly computed legend bounds. setAnchor must be called before dragging starts.
      if (chart.getGraphType().isSingleStack()){
        // vertical scrolling, so the legend moves on the Y axis
        dy=p.y-anchor.y;
        r.y=r.y+dy;

        //keep inside the zone
        if (r.y<zone.y){
          r.y=zone.y;
        }
        else if ((r.y+r.height)>(zone.y+zone.height))
          r.y=(zone.y+zone.height-r.height);

      }else{
        // horizontal scrolling, so the legend moves on the X axis
        dx=p.x-anchor.x;
        r.x=r.x+dx;

        //keep inside the zone
        if (r.x<zone.x){
          r.x=zone.x;
        }
        else if ((r.x+r.width)>(zone.x+zone.width))
          r.x=(zone.x+zone.width-r.width);

      }
      // Redraw the previous outline to erase it, then draw the new one. dragRect must always hold
      // exactly what is on screen for the XOR erase to work.
      g.setXORMode(Color.yellow);
      if (dragRect!=null)
        g.drawRect(dragRect.x,dragRect.y,dragRect.width,dragRect.height);
      g.drawRect(r.x,r.y,r.width,r.height);
      g.setPaintMode();
      dragRect=r;
    }
  }

  public boolean handleKey(int kCode){
    boolean rv=false;
    switch(kCode){
    case(KeyEvent.VK_UP):
    case(KeyEvent.VK_LEFT):
      stepBack();
      rv=true;
      break;
    case(KeyEvent.VK_DOWN):
    case(KeyEvent.VK_RIGHT):
      stepForward();
      rv=true;
      break;
    }
    return rv;
  }

  /**<P>Scroll back by one point.</P>
    * <P>This method invokes setScrollOffset.</P>
    */
  private void stepBack(){
    int newTop;
    // Scrolls only when the view is not already at position 0.
    if (chart.getScrollOffset()>0){
      newTop=chart.getScrollOffset()-1;

      if (newTop<0)
        newTop=0;
      chart.setScrollOffset(newTop);
    }
  }
  /**<P>Scroll forward by one point.</P>
    * <P>This method invokes setScrollOffset.</P>
    */
  private void stepForward(){
    int newTop;

    newTop=chart.getScrollOffset();
    // Scrolls only while the last visible point is still before the end of the axis.
    if ((newTop+chart.getScrollCount())<chart.getScrollTotal()){
      newTop+=1;

      if (newTop<0)
        newTop=0;
      chart.setScrollOffset(newTop);
    }
  }


  /**
   * After detach, every method that uses chart dereferences null.
   */
  public void detach(){
    chart=null;
  }
}
