package com.dranetor.Utilities;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Tree node content that shows a small image to the left of its text.
 */
public class IconAndTextContent extends TextContent {

   /** The space between the image and the text. */
   private static final int ICON_GAP = 2;

   private final Image icon;
   private final ImageObserver observer;

   public IconAndTextContent(ClickManager cm, Image icon, String text, int pad, ImageObserver observer) {
      super(cm, text, pad);
      this.icon = icon;
      this.observer = observer;
   }

   /** The width the image takes, with its gap, or 0 while it is not loaded. */
   private int iconWidth() {
      if (icon == null) return 0;
      int w = icon.getWidth(observer);
      return w > 0 ? w + ICON_GAP : 0;
   }

   public void setStyle(int s) {
      super.setStyle(s);
   }

   protected void initHeight(Graphics g) {
      super.initHeight(g);
      if (icon != null) {
         int h = icon.getHeight(observer);
         if (h > 0 && h + 2 * pad_ > height_) height_ = h + 2 * pad_;
      }
   }

   protected void initBaseline(Graphics g) {
      initHeight(g);
      if (baseline_ <= 0) {
         // The text sits in the vertical middle of the (possibly taller) node.
         baseline_ = (height_ - textHeight_) / 2 + g.getFontMetrics().getAscent();
      }
   }

   public void paint(Graphics g, int left, int top, int clipTop, int clipBottom) {
      initHeight(g);
      initBaseline(g);
      if (top > clipBottom || top + height_ < clipTop) return;

      int shift = iconWidth();
      if (shift > 0) {
         int h = icon.getHeight(observer);
         g.drawImage(icon, left + pad_, top + (height_ - h) / 2, observer);
      }
      super.paint(g, left + shift, top, clipTop, clipBottom);
   }
}
