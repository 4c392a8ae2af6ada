package com.dranetor.Utilities;

import java.awt.Event;
import java.awt.Graphics;

/**
 * What a TreeNode shows: it measures and paints itself, answers hits and events, and can be
 * selected. Positions passed in are relative to the content's left edge.
 */
public abstract class NodeContent {

   /** Whether this content is the selected one; ClickManager sets it. */
   protected boolean selected_;

   public void setSelected(boolean selected) {
      selected_ = selected;
   }

   public boolean isSelected() {
      return selected_;
   }

   public abstract boolean inside(int x, int y);

   public abstract boolean handleEvent(Event e, int offset, int top);

   public abstract void clicked();

   public abstract void toggled();

   public abstract int getHeight(Graphics g);

   public abstract int getBaseline(Graphics g);

   public abstract void paint(Graphics g, int left, int top, int clipTop, int clipBottom);
}
