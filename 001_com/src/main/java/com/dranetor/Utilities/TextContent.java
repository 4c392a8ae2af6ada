/*
 * Draws one line of text as tree node content, sizing itself from the font of the Graphics it is
 * given and passing clicks and toggles to an optional ClickManager. Height and baseline are
 * measured lazily, and paint measures them itself, so paint needs no earlier getHeight or
 * getBaseline call.
 */
package com.dranetor.Utilities;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TextContent extends NodeContent {

   protected String text_;
   protected int pad_;
   protected int height_;
   protected int textHeight_;
   protected int baseline_;

   private ClickManager manager;

   private static final int DEFAULT_PAD = 4;

   public TextContent(ClickManager cm, String text) {
      init(cm, text, DEFAULT_PAD);
   }

   public TextContent(ClickManager cm, String text, int pad) {
      init(cm, text, pad);
   }

   public ClickManager getClickManager() { return manager; }

   public String getText() { return text_; }

   public void setText(String text) { text_ = text; }

   private void init(ClickManager manager, String text, int pad) {
      text_ = text;
      pad_ = pad;
      this.manager = manager;
   }

   public boolean inside(int x, int y) {
      // x and y are relative to the node's left edge and vertical middle. height_ stays 0 until
      // first measured, so nothing counts as inside before that; with height 20, y must lie
      // strictly between -10 and 10.
      return (x > 0 && y > -height_/2 && y < height_/2);
   }

   public boolean handleEvent(Event e, int offset, int top) {
      if (e.id == Event.MOUSE_UP && inside(offset, top)) {
	 clicked();
	 return true;
      } else {
	 return false;
      }
   }

   public void clicked() {
      if (manager != null) { manager.clicked(this); }
   }

   public int getHeight(Graphics g) {
      initHeight(g);
      return height_;
   }

   protected void initHeight(Graphics g) {
      // Measured only once, so a later font change keeps the old size. With pad 4 and font height
      // 15, height_ is 23.
      if (height_ <= 0) {
	 FontMetrics fm = g.getFontMetrics();
	 textHeight_ = fm.getHeight();
	 height_ = textHeight_ + 2*pad_;
      }
   }

   public int getBaseline(Graphics g) {
      initBaseline(g);
      return baseline_;
   }

   protected void initBaseline(Graphics g) {
      if (baseline_ <= 0) {
	 FontMetrics fm = g.getFontMetrics();
	 baseline_ = pad_ + fm.getAscent();
      }
   }

   public void paint(Graphics g, int left, int top, int clipTop, int clipBottom) {
      initHeight(g);
      initBaseline(g);

      // Drawing is skipped when the span from top to top+height_ lies wholly outside
      // clipTop..clipBottom.
      boolean visible = (top <= clipBottom && top + height_ >= clipTop);
      if (!visible) return;

      Font saveFont = initFont(g);
      Color saveColor = g.getColor();
      g.setColor(colour);

      // Highlight if selected
      FontMetrics fm = g.getFontMetrics();
    	if (selected_) {
         int w = fm.stringWidth(text_);
	 // The highlight is filled in the node colour, then the text switches to white so it stays
	 // readable on it.
	 g.fillRect(left+pad_, top+pad_, w, fm.getHeight());
	 g.setColor(Color.white);
      }

      g.drawString(text_, left+pad_, top+baseline_);

      if (saveFont != null) g.setFont(saveFont);
      g.setColor(saveColor);
   }

   protected Font initFont(Graphics g) {
      Font font = null;
      // Returns the previous font only when it was replaced, so paint can restore it; null means
      // the font was left unchanged.
      if (style != 0) {
	 Font f = g.getFont();
	 font = f;
	 g.setFont(new Font(f.getName(), style, f.getSize()));
      }
      return font;
   }

   protected int style = Font.PLAIN;
   public int getStyle() { return style; }
   public void setStyle(int s) { style = s; }

   protected Color colour = Color.black;
   public Color getColour() { return colour; }
   public void setColour(Color c) { colour = c; }

   public void toggled() {
      if (manager != null) { manager.toggled(this); }
   }

}
