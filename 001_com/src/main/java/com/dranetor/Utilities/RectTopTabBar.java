package com.dranetor.Utilities;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A tab bar whose tabs are plain rectangles standing on the top edge of the tabbed panel.
 * A closable tab carries a small cross to the right of its name; clicking the cross tells the
 * observers that the tab is about to close, clicking elsewhere on a tab shows it.
 **/

public class RectTopTabBar extends TabBar {

   /**
    * The right edge of each tab as last painted, and where its close box starts (-1: none).
    **/
   private int[] tabRight_  = new int[0];
   private int[] closeLeft_ = new int[0];

   /**
    * The height of the bar, as given by reshape.
    **/
   private int height_;

   public RectTopTabBar() {
      super();
   }

   int tabWidth(String name) {
      int textWidth = (fontMetrics_ != null) ? fontMetrics_.stringWidth(name) : name.length() * fontSize() / 2;
      return textWidth + 2 * tabPad_ + 2 * slant_;
   }

   public int tabPlacement() {
      return Tab.RECT_TOP;
   }

   void reshape(int x, int y, int width, int height) {
      x_ = x;
      y_ = y;
      height_ = height;
      size_ = new java.awt.Dimension(width, height);
   }

   protected void paint(Graphics g) {
      int n = getTabCount();
      if (tabRight_.length != n) {
         tabRight_ = new int[n];
         closeLeft_ = new int[n];
      }
      super.paint(g);
   }

   protected int paintTab(Graphics g, String name, boolean canClose, int offset, boolean selected) {
      int width = tabWidth(name);
      if (canClose) width += closePad_ + closeWidth_;

      int left = x_ + offset;
      // The selected tab stands two pixels higher and joins the page below it.
      int top = selected ? y_ : y_ + 2;
      int bottom = y_ + height_;

      g.setColor(selected ? pageColor() : ColorUtil.getControlColor());
      g.fillRect(left, top, width, bottom - top);

      g.setColor(ColorUtil.getControlLtHighlightColor());
      g.drawLine(left, top, left, bottom - 1);
      g.drawLine(left, top, left + width - 1, top);
      g.setColor(ColorUtil.getControlShadowColor());
      g.drawLine(left + width - 1, top, left + width - 1, bottom - 1);
      if (!selected) {
         g.drawLine(left, bottom - 1, left + width - 1, bottom - 1);
      }

      g.setColor(Color.black);
      int textLeft = left + slant_ + tabPad_;
      int baseline = bottom - (bottom - top - fontHeight_) / 2 - fontDescent_;
      g.drawString(name, textLeft, baseline);

      int index = indexAt(offset);
      if (canClose) {
         int closeLeft = textLeft + tabWidth(name) - 2 * slant_ - 2 * tabPad_ + closePad_;
         int closeTop = top + (bottom - top - closeWidth_) / 2;
         g.setColor(closeColour_);
         g.drawLine(closeLeft, closeTop, closeLeft + closeWidth_ - 1, closeTop + closeWidth_ - 1);
         g.drawLine(closeLeft, closeTop + closeWidth_ - 1, closeLeft + closeWidth_ - 1, closeTop);
         if (index >= 0) closeLeft_[index] = closeLeft - x_;
      } else if (index >= 0) {
         closeLeft_[index] = -1;
      }
      if (index >= 0) tabRight_[index] = offset + width;

      return offset + width;
   }

   /**
    * The index of the tab that starts at the given offset, found by walking the widths.
    **/
   private int indexAt(int offset) {
      int o = tabOffset_;
      for (int i = 0; i < getTabCount() && i < tabRight_.length; i++) {
         if (o == offset) return i;
         o += tabWidth(getTabName(i));
         if (canClose(i)) o += closePad_ + closeWidth_;
      }
      return -1;
   }

   public boolean clicked(int x, int y) {
      if (size_ == null || y < y_ || y >= y_ + height_) return false;
      int rel = x - x_;
      int left = tabOffset_;
      for (int i = 0; i < getTabCount() && i < tabRight_.length; i++) {
         int right = tabRight_[i];
         if (rel >= left && rel < right) {
            if (canClose(i) && closeLeft_[i] >= 0 && rel >= closeLeft_[i] - closePad_ / 2) {
               tabClosing(i);
               return true;
            }
            if (i != current_) {
               showTab(i);
               return true;
            }
            return false;
         }
         left = right;
      }
      return false;
   }
}
