/*
 * Builds and paints a yellow tip box describing the chart element under the mouse. bind stores the
 * event and element; paint then calls layout, which fills the shared lines array and sizes bounds
 * either from token text (provider text, a one-shot override, or primary or group text) or from
 * label and value rows chosen by the chart's data format, and drawLines renders those rows inside
 * the placed box. lines, lineCount, bounds and the has* flags carry state from layout to drawing,
 * so layout must run first. buildLines reuses the token pipeline to return rows without painting,
 * and an optional timer signals when a delayed tip is ready.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartBase;
import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.DataFormat;
import com.dranetor.threedg.chart.DataTipEvent;
import com.dranetor.threedg.chart.DoublePoint;
import com.dranetor.threedg.chart.JChart_2D_BLA;
import com.dranetor.threedg.chart.JChart_2D_Circular;
import com.dranetor.threedg.chart.JChart_2D_Hilo;
import com.dranetor.threedg.chart.JChart_2D_Hist;
import com.dranetor.threedg.chart.JChart_2D_Pareto;
import com.dranetor.threedg.chart.JChart_2D_Pie;
import com.dranetor.threedg.chart.JChart_2D_PieBar;
import com.dranetor.threedg.chart.JChart_2D_Polar;
import com.dranetor.threedg.chart.JChart_2D_Radar;
import com.dranetor.threedg.chart.JChart_2D_Scat;
import com.dranetor.threedg.chart.JChart_2D_Spec;
import com.dranetor.threedg.chart.JChart_2D_Standard;
import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.chart.JChart_3D_Surf;
import com.dranetor.threedg.chart.LabelFormatter;
import com.dranetor.threedg.pfj.util.RepeatingTimer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * One instance is reused for every tip: each layout call resets the rows, bounds and flags it
 * depends on, so only overrideText, primaryText and groupText carry over until they are replaced
 * or consumed.
 */
public class DataTipPanel extends Panel {
   static final int ROW_HEADER = 3;
   static final int ROW_VALUE = 4;
   static final int ROW_X = 5;
   static final int ROW_Y = 6;
   static final int ROW_Z = 7;

   static final int ROW_OPEN = 8;
   static final int ROW_HIGH = 9;
   static final int ROW_LOW = 10;
   static final int ROW_CLOSE = 11;
   static final int ROW_VOLUME = 12;

   /**
    * Separator that splitLines uses to break token text into rows; it is removed and never
    * displayed.
    */
   static final String TOKEN_ROW_BREAK = "[R]";

   /**
    * Placeholder tokens inside token text: fillRow replaces [ON], [OD], [OID], [OIN], [SL] and
    * [GL] with names, ids and labels, and fillNumericValues replaces the value tokens with
    * formatted numbers. A token that the current chart model doesn't supply stays in the text as
    * written.
    */
   static final String TOKEN_ON = "[ON]";
   static final String TOKEN_OD = "[OD]";
   static final String TOKEN_OID = "[OID]";
   static final String TOKEN_OIN = "[OIN]";
   static final String TOKEN_SL = "[SL]";
   static final String TOKEN_GL = "[GL]";
   static final String TOKEN_CUM_STACK = "[CUMSTKV]";
   static final String TOKEN_CUM_PCT = "[CUMPCTV]";
   static final String TOKEN_PIE_PCT = "[PIEPCTV]";
   static final String TOKEN_HV = "[HV]";
   static final String TOKEN_LV = "[LV]";
   static final String TOKEN_OV = "[OV]";
   static final String TOKEN_CV = "[CV]";
   static final String TOKEN_VV = "[VV]";
   static final String TOKEN_XV = "[XV]";
   static final String TOKEN_YV = "[YV]";
   static final String TOKEN_ZV = "[ZV]";
   static final String TOKEN_PV = "[PV]";

   /**
    * Lower bound that layout applies to the tip width after every other sizing step, so even an
    * empty tip is 40 pixels wide.
    */
   static final int MAX_MIN_WIDTH = 40;
   /**
    * Lower bound for the tip height, applied together with the width floor at the end of layout.
    */
   static final int MIN_HEIGHT = 12;
   static final int PADDING_SMALL = 4;
   static final int PADDING_LARGE = 6;

   /**
    * Capacity of the row buffer; splitLines writes one row per [R]-separated piece with no bound
    * check, so token text must hold at most 20 rows, that is 19 separators.
    */
   static final int MAX_LINES = 20;

   /**
    * Row buffer shared by layout, drawLines and buildLines. After clearLines no entry is null; an
    * empty string marks a row that drawing and height counting skip.
    */
   protected String lines[] = new String[MAX_LINES];
   /**
    * Set by layout from isPercentType; together with hasGroupText it selects the value-row layouts
    * and the multi-row drawing branch.
    */
   protected boolean hasWrappedText = false;
   /**
    * True when the element has a point index or element kind of 0 or more; outside detailed mode
    * layout gives up early when this is false.
    */
   protected boolean hasGroupText = false;

   /**
    * True when fillText found text to show; the rows then come only from token text and the
    * built-in value layouts are skipped. It stays true when that text turns out null or empty,
    * which makes layout return false.
    */
   protected boolean hasOverrideText = false;
   /**
    * Set by hasValidIndices for series indices 248, 249 and 358, which route layout to
    * layoutSpecial or layoutNoop.
    */
   protected boolean hasSpecialType = false;
   /**
    * Tip geometry: layout computes width and height, paint sets x and y and adds padding.
    * drawWrapped, drawAligned and fitLines all read the width as the available line width.
    */
   protected Rectangle bounds = new Rectangle();
   protected ChartCanvas chart;
   /**
    * Element the tip describes; paint draws nothing while it is null, and buildLines sets it only
    * for its own duration.
    */
   protected ChartElement context = null;
   protected MouseEvent mouseEvent = null;
   protected DataTipEvent dataSource = null;
   protected Font font;
   /**
    * Point taken from the bound event; the box is placed with its lower-left corner here before
    * clamping and the shadow offset.
    */
   protected int anchorX;
   protected int anchorY;
   /**
    * Number of rows the drawing loops visit. Token text sets it to the split count; non-detailed
    * value layouts set it to one past the last row index written; detailed layouts set it to the
    * count of rows after the two header rows, because drawLines reads lines[i + 2].
    */
   protected int lineCount;
   protected ChartBase chartModel;
   /**
    * Token text used in non-detailed mode when the chart has no custom data tips; an empty string
    * means the built-in rows are used instead.
    */
   protected String primaryText = "";
   /**
    * Token text used in detailed mode when the chart has no custom data tips; empty means the
    * built-in rows are used.
    */
   protected String groupText = "";
   /**
    * One-shot text consumed by the next fillText when custom tips are on; fillText sets it back to
    * null, so the following paint asks the provider again.
    */
   protected String overrideText = null;
   /**
    * Timer replaced on every drawLines call while tip delay is enabled; Listener compares event
    * sources against this field so only the latest timer reaches onAction.
    */
   RepeatingTimer popupTimer;

   /**
    * All measuring and drawing use a plain 10-point SansSerif font.
    */
   public DataTipPanel(ChartCanvas chartCanvas) {
      chart = chartCanvas;
      font = new Font("SansSerif", 0, 10);
   }

   /**
    * Drops the chart and model links; layout reads chart, so any later paint with a context set
    * throws a NullPointerException.
    */
   public void clearReferences() {
      chart = null;
      chartModel = null;
   }

   public void clearPrimaryText() {
      primaryText = "";
   }

   public void setPrimaryText(String text) {
      primaryText = text;
   }

   public void clearGroupText() {
      groupText = "";
   }

   public void setGroupText(String text) {
      groupText = text;
   }

   /**
    * Stored text is used by the next fillText instead of asking the provider, but only while the
    * chart has custom data tips; otherwise it is ignored and kept.
    */
   public void setOverrideText(String text) {
      overrideText = text;
   }

   /**
    * Captures anchor, mouse event and element from the event; call it before paint, since paint
    * draws nothing without a context.
    */
   public void bind(DataTipEvent dataSource, ChartElement context) {
      this.dataSource = dataSource;
      anchorX = dataSource.getX();
      anchorY = dataSource.getY();
      mouseEvent = dataSource.getMouseEvent();
      this.context = context;
   }

   /**
    * Paints directly instead of running AWT's default update, which clears the background before
    * calling paint.
    */
   public void update(Graphics g) {
      paint(g);
   }

   /**
    * Resets all 20 rows to empty strings so the width, height and drawing loops can skip unused
    * rows without null checks.
    */
   void clearLines() {
      for(int i = 0; i < MAX_LINES; ++i)
         lines[i] = "";
   }

   /**
    * Draws one string at baseline y. align 0 keeps x, 1 centres within bounds.width and 2
    * right-aligns; for width 100 and a 40-pixel string, 1 adds 30 and 2 adds 60. Any other align
    * value draws at x.
    */
   public void drawAligned(Graphics g, FontMetrics fm, String s, int x, int y, int align) {
      int _x = x;
      int _y = y;
      if (align != 0) {
         int width = fm.stringWidth(s);
         if (align == 1)
            _x += (bounds.width - width) / 2;
         else if (align == 2)
            _x = _x + bounds.width - width;
      }

      // Text passes through the chart's bidi helper just before drawing; the width used for
      // alignment above is measured on the untranslated string.
      g.drawString(chart.getBidiTextHelper().translate(chart, s), _x, _y);
   }

   /**
    * Word-wraps s into bounds.width, drawing left-aligned rows one font height apart from baseline
    * y while each next row still fits above a bottom limit. It returns the baseline after the last
    * row drawn, which drawLines uses as the start of the next block.
    */
   public int drawWrapped(Graphics g, FontMetrics fm, String s, int x, int y) {
      int index = 0;
      String words = s;
      int ascent = fm.getMaxAscent();
      int lineWidth = bounds.width;
      int bottom;
      // The bottom limit is y plus the tip height; in detailed mode without override text one font
      // height is held back for the rows drawn after the description.
      if (hasOverrideText)
         bottom = y + bounds.height;
      else if (chart.isDetailedDataTips())
         bottom = y + bounds.height - fm.getHeight();
      else
         bottom = y + bounds.height;

      int _x = x;
      int _y;
      // Each pass emits one row; index becomes -1 once the last word has been drawn, which ends
      // the loop.
      for(_y = y; _y + fm.getHeight() <= bottom && index != -1; _y += fm.getHeight()) {
         // Skip spaces left at the start of the next row.
         for(; index < words.length() && words.charAt(index) == ' '; ++index)
            if (index >= words.length())
               break;

         int prevIndex = -1;
         String prevLine = null;

         // Grow the candidate one word at a time: next jumps to the following space, and ++next
         // moves past it for the next search.
         for(int next = index; next >= index; ++next) {
            next = words.indexOf(32, next);
            String thisLine;
            if (next == -1)
               thisLine = words.substring(index);
            else
               thisLine = words.substring(index, next);

            // The candidate no longer fits but a shorter one did, so stop and draw the shorter
            // one.
            if (prevLine != null && fm.stringWidth(thisLine) >= lineWidth)
               break;

            if (fm.stringWidth(thisLine) >= lineWidth) {
               // a single word wider than the tip is cut at the last character that fits
               int lastFitIndex = 0;
               int charWidth = 0;

               int i;
               // Add characters while the running width stays below the line width: at width 50
               // with 8-pixel characters, six fit (48) and a seventh would reach 56, so six are
               // drawn and the rest starts the next row.
               for(i = index; i < words.length() && (charWidth = fm.charWidth(words.charAt(i))) + lastFitIndex < lineWidth; ++i)
                  lastFitIndex += charWidth;

               this.drawAligned(g, fm, words.substring(index, i), _x, _y, 0);
               index = i;
               prevLine = null;
               break;
            }

            // Remember the fitting candidate and where it ended; a next of -1 means it reached the
            // end of the text.
            prevLine = thisLine;
            prevIndex = next;
            if (next == -1)
               break;
         }

         // Draw the widest fitting candidate and resume at its trailing space; when that position
         // was -1 the outer loop stops.
         if (prevLine != null) {
            this.drawAligned(g, fm, prevLine, _x, _y, 0);
            index = prevIndex;
         }
      }

      return _y;
   }

   /**
    * Renders the laid-out rows in black inside the box whose top-left is x, y, choosing one of
    * three arrangements from the flags layout set.
    */
   public void drawLines(Graphics g, FontMetrics fm, int x, int y) {
      g.setColor(Color.black);
      // With delay on, every repaint stops the previous timer and starts a fresh
      // RepeatingTimer(5000, true) whose Listener calls onAction.
      if (chart.isDataTipDelayEnabled()) {
         if (popupTimer != null)
            popupTimer.stop();
         popupTimer = new RepeatingTimer(5000, true);
         popupTimer.start();
         ActionListener actionListener = new Listener();
         popupTimer.addActionListener(actionListener);
      }

      // Token text: each non-empty row is word-wrapped, and each call starts where the previous
      // one ended, so a wrapped row pushes later rows down.
      if (hasOverrideText) {
         // The first baseline sits one font height minus 2 below the top edge; every arrangement
         // uses the same offset.
         int lastY = y + fm.getHeight() - 2;

         for(int i = 0; i < lineCount; ++i) {
            if (lines[i].length() > 0)
               lastY = this.drawWrapped(g, fm, lines[i], x + 2, lastY);
         }

      } else if (!hasWrappedText || !hasGroupText) {
         // Used when the value-row layouts did not run: row 0 as is, and row 1, if present,
         // wrapped below it.
         this.drawAligned(g, fm, lines[0], x + 2, y + fm.getHeight() - 2, 0);
         if (lines[1].length() > 0)
            this.drawWrapped(g, fm, lines[1], x + 2, y + fm.getHeight() * 2 - 2);
      } else {
         int linesLeft;
         // Detailed value rows: header at row 0, wrapped description from row 1, then rows 2
         // onward centred under the description's last baseline.
         if (chart.isDetailedDataTips()) {
            this.drawAligned(g, fm, lines[0], x + 2, y + fm.getHeight() - 2, 0);
            linesLeft = this.drawWrapped(g, fm, lines[1], x + 2, y + fm.getHeight() * 2 - 2);
            int nDrawn = 0;

            // lineCount counts rows after the two header rows here, so lines[i + 2] reaches the
            // last value row; empty rows are skipped and nDrawn keeps the drawn ones adjacent.
            for(int i = 0; i < lineCount; ++i) {
               if (lines[i + 2].length() > 0) {
                  this.drawAligned(g, fm, lines[i + 2], x + 2, linesLeft + fm.getHeight() * nDrawn - 2, 1);
                  ++nDrawn;
               }
            }

         } else {
            // Non-detailed value rows: every non-empty row among the first lineCount is centred,
            // and linesLeft counts drawn rows so blank ones leave no gap.
            linesLeft = 0;

            for(int i = 0; i < lineCount; ++i) {
               if (lines[i].length() > 0) {
                  this.drawAligned(g, fm, lines[i], x + 2, y + fm.getHeight() * (linesLeft + 1) - 2, 1);
                  ++linesLeft;
               }
            }

         }
      }
   }

   /**
    * Lays out the tip and, if layout succeeds, places the box above the anchor, clamps it into the
    * chart and paints a black shadow, the yellow box and the rows.
    */
   public void paint(Graphics g) {
      g.setFont(font);
      FontMetrics fm = g.getFontMetrics(font);
      if (context != null && this.layout(fm)) {
         bounds.x = anchorX;
         bounds.y = anchorY - bounds.height;
         Rectangle chartBounds = chart.getBounds();

         int xOverflow;
         // Shift left when the right edge passes the chart width: anchor 380, width 60 and chart
         // width 400 give an overflow of 40, so x becomes 340.
         xOverflow = bounds.x + bounds.width - chartBounds.width;
         if (xOverflow > 0)
            bounds.x -= xOverflow;

         // If the box would start above the top edge, y is raised to 0 by subtracting the negative
         // overflow.
         int yOverflow = bounds.y;
         if (yOverflow < 0)
            bounds.y -= yOverflow;

         // The black rectangle is drawn 6 pixels wider at the clamped position; the yellow one is
         // then drawn 4 pixels up and left of it, leaving a dark edge along the right and bottom.
         bounds.width += 6;
         g.setColor(Color.black);
         g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
         bounds.x -= 4;
         bounds.y -= 4;

         g.setColor(Color.yellow);
         g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
         // Rows are positioned relative to the yellow box and centred using the widened bounds.
         this.drawLines(g, fm, bounds.x, bounds.y);
      }
   }

   /**
    * Fills lines and computes bounds.width and height for the bound context; returns false when
    * there is nothing to show, which stops paint. It also refreshes chartModel, which the fill and
    * value methods read.
    */
   public boolean layout(FontMetrics fm) {
      bounds.width = 0;
      bounds.height = 0;
      hasSpecialType = false;
      this.clearLines();
      // hasValidIndices may set hasGroupText itself, but the field ends up holding its return
      // value, so only the index test decides it.
      hasGroupText = this.hasValidIndices();
      // Outside detailed mode an element without indices gets no tip at all.
      if (!chart.isDetailedDataTips() && !hasGroupText)
         return false;
      int lines_ = 1;
      chartModel = chart.getChartModel();
      DataFormat format = chart.getDataSettings().getDataFormat();
      int type = context.getKey().getDescriptor().getTypeId();
      String str = ChartElementNames.getName(type);
      String desc = ChartElementNames.getLocalizedDescription(chart, type);
      // Starting from width 0, the first row sets the width to its string width plus 6; the height
      // allows one header row plus the rows the description needs at that width. A 54-pixel name
      // gives width 60; a 150-pixel description then needs 150 / 60 + 1 = 3 rows, so the height is
      // four font heights.
      if (chart.isDetailedDataTips()) {
         lines[0] = str;
         lines[1] = desc;
         bounds.width = fm.stringWidth(str) > bounds.width ? fm.stringWidth(str) + 6 : bounds.width;
         bounds.height = fm.getHeight() + (fm.stringWidth(desc) / bounds.width + 1) * fm.getHeight();
      } else {
         // Non-detailed mode shows only the description, so it sets the width and is also the text
         // the height is computed for.
         lines[0] = desc;
         bounds.width = fm.stringWidth(desc) > bounds.width ? fm.stringWidth(desc) + 6 : bounds.width;
         bounds.height = fm.getHeight() + (fm.stringWidth(desc) / bounds.width + 1) * fm.getHeight();
      }

      // Value layouts overwrite lineCount and token text sets it in fillText; it stays 0 when
      // neither writes rows.
      lineCount = 0;
      hasWrappedText = this.isPercentType();
      // When token text is found it overwrites the rows and bounds computed above and sets
      // hasOverrideText, which blocks the built-in layouts below.
      boolean isOk = this.fillText(format, fm);
      // Special element types are laid out before the value rows; both steps can apply to the same
      // element.
      if (!hasOverrideText) {
         if (hasGroupText && hasSpecialType)
            if (chart.isDetailedDataTips()) {
               this.layoutNoop(format, fm);
            } else {
               this.layoutSpecial(format, fm);
            }

         if (hasWrappedText && hasGroupText)
            if (chart.isDetailedDataTips()) {
               this.layoutHilo(format, fm);
            } else {
               this.layoutStandard(format, fm);
            }
      }

      // Floors of 40 by 12 apply whichever path produced the size.
      bounds.width = bounds.width > MAX_MIN_WIDTH ? bounds.width : MAX_MIN_WIDTH;
      bounds.height = bounds.height > MIN_HEIGHT ? bounds.height : MIN_HEIGHT;
      return isOk;
   }

   /**
    * True when the element's descriptor shows values or its series index is 14, 270 or 310; layout
    * stores the result as hasWrappedText.
    */
   private boolean isPercentType() {
      boolean isPercent;
      if (context.getKey().getDescriptor().showsValues())
         isPercent = true;
      else
         isPercent = false;

      switch(context.getSeriesIndex()) {
      case 14:
      case 270:
      case 310:
         isPercent = true;
         break;
      default:
         break;
      }

      return isPercent;
   }

   /**
    * Returns whether the element carries a point index or element kind of 0 or more. Series
    * indices 248, 249 and 358 additionally set hasSpecialType and hasGroupText.
    */
   private boolean hasValidIndices() {
      boolean isGroupElement = false;
      if (context.getPointIndex() >= 0 || context.getElementKind() >= 0)
         isGroupElement = true;

      int seriesID = context.getSeriesIndex();
      switch(seriesID) {
      case 248:
      case 249:
      case 358:
         hasGroupText = true;
         hasSpecialType = true;
         break;
      default:
         break;
      }

      return isGroupElement;
   }

   // Widens the gap after the first word until the row fills the tip.
   void fitLines(FontMetrics fm) {
      // Pads the gap at each row's first space until the row is at least bounds.width minus 6
      // wide, so the name stays left and the value moves toward the right edge; with a 100-pixel
      // tip, spaces are added one at a time until the row reaches 94. Every row gains at least one
      // space. Each non-empty row from index 2 must contain a space, or substring(0, -1) throws.
      for(int i = 2; i < lineCount; ++i) {
         if (lines[i].length() > 0) {
            int index = lines[i].indexOf(" ");
            String firstSeg = lines[i].substring(0, index);
            String secondSeg = lines[i].substring(index, lines[i].length());
            int nSpaces = 1;

            String str1 = firstSeg + " " + secondSeg;
            while (fm.stringWidth(str1) < bounds.width - 6) {
               String newStr = firstSeg;
               for(int j = 0; j < nSpaces; ++j)
                  newStr = newStr + " ";

               str1 = newStr + secondSeg;
               ++nSpaces;
            }

            lines[i] = str1;
         }
      }

   }

   void layoutNoop(DataFormat format, FontMetrics fm) {
   }

   /**
    * Series index 249 shows the element's label text and 358 shows its angle as a value; 248 only
    * marks the element special and adds nothing here.
    */
   void layoutSpecial(DataFormat format, FontMetrics fm) {
      if (context.getSeriesIndex() == 249)
         this.layoutNote(fm);

      if (context.getSeriesIndex() == 358)
         this.layoutNullValue(fm);

   }

   /**
    * Non-detailed value rows: rows 0 and 1 hold the row and column labels, rows from 2 hold values
    * for the data format. Height counts the non-empty rows only, with no allowance for wrapping,
    * and fitLines then spreads each value row across the width.
    */
   void layoutStandard(DataFormat format, FontMetrics fm) {
      bounds.width = 0;
      bounds.height = 0;
      this.layoutNames(fm);
      if (format == DataFormat.GENERAL)
         this.layoutPieValue(fm);
      else if (format == DataFormat.XY)
         this.layoutXYPolar(fm);
      else if (format == DataFormat.XY_LBL)
         this.layoutLabel(fm);
      else if (format == DataFormat.XYZ)
         this.layoutXYZSeries(fm);
      else if (format == DataFormat.XYZ_LBL)
         ;
      else if (format == DataFormat.GANTT)
         this.layoutBaseValue(fm);
      else if (format == DataFormat.HL)
         this.layoutHighLowSimple(fm);
      else if (format == DataFormat.HLC)
         this.layoutHighLowClose3(fm);
      else if (format == DataFormat.OHLC)
         this.layoutOpenHighLowClose3(fm);
      else if (format == DataFormat.HL_VOL)
         this.layoutHighLowVolume2(fm);
      else if (format == DataFormat.HLC_VOL)
         this.layoutHighLowCloseVolume2(fm);
      else if (format == DataFormat.OHLC_VOL)
         this.layoutOpenHighLowCloseVolume2(fm);

      // updateHeight must follow the format step because it counts rows up to the lineCount that
      // step sets; for XYZ_LBL nothing sets it, so the height comes from the floor in layout.
      this.updateHeight(fm);
      this.fitLines(fm);
   }

   /**
    * Detailed value rows: rows 2 and 3 name the series and group, rows from 4 hold values, and the
    * height is recomputed from the description in row 1 plus lineCount rows.
    */
   void layoutHilo(DataFormat format, FontMetrics fm) {
      // In Pareto mode with series index 473 to 476 the series row shows the chart's Pareto series
      // index instead of the element's point index.
      if (chart.getDataSettings().isParetoMode() && this.isOhlcType())
         this.layoutSeriesGroupTotal(fm);
      else
         this.layoutSeriesGroup(fm);

      if (format == DataFormat.GENERAL)
         this.layoutValue(fm);
      else if (format == DataFormat.XY)
         this.layoutXY(fm);
      else if (format == DataFormat.XY_LBL)
         this.layoutLabelXY(fm);
      else if (format == DataFormat.XYZ)
         this.layoutXYZ(fm);
      else if (format == DataFormat.XYZ_LBL)
         ;
      else if (format == DataFormat.GANTT)
         ;
      else if (format == DataFormat.HL)
         this.layoutHighLow(fm);
      else if (format == DataFormat.HLC)
         this.layoutHighLowClose(fm);
      else if (format == DataFormat.OHLC)
         this.layoutOpenHighLowClose(fm);
      else if (format == DataFormat.HL_VOL)
         this.layoutHighLowVolume(fm);
      else if (format == DataFormat.HLC_VOL)
         this.layoutHighLowCloseVolume(fm);
      else if (format == DataFormat.OHLC_VOL)
         this.layoutOpenHighLowCloseVolume(fm);

      // lineCount here counts rows after the two header rows, matching how drawLines reads them.
      // For XYZ_LBL and GANTT no value rows are written and lineCount keeps its earlier value.
      this.setLineHeight(fm, lines[1], bounds.width, lineCount);
   }

   /**
    * Picks token text by priority: with custom data tips, a pending overrideText or else the
    * provider's text; otherwise primaryText in non-detailed mode or groupText in detailed mode.
    * Non-empty text is split into rows, its tokens filled, and bounds sized to the widest row and
    * the summed row heights. Returns false only in the custom-tips case, when the chosen text is
    * null or empty.
    */
   boolean fillText(DataFormat format, FontMetrics fm) {
      boolean isOk = true;
      String defaultText = "";
      if (chart.hasCustomDataTips()) {
         hasOverrideText = true;
         if (overrideText != null) {
            defaultText = overrideText;
            // Consumed here, so the next paint goes back to the provider.
            overrideText = null;
         } else
            defaultText = chart.getDataTipTextProvider().getText(dataSource, chart.isDetailedDataTips());
      } else if (!chart.isDetailedDataTips())
         if (primaryText.length() > 0) {
            hasOverrideText = true;
            defaultText = primaryText;
         } else
            hasOverrideText = false;
       else if (groupText.length() > 0) {
         hasOverrideText = true;
         defaultText = groupText;
      } else
         hasOverrideText = false;

      if (hasOverrideText)
         if (defaultText != null && defaultText.length() >= 1) {
            // Row 1 is cleared so a description from layout can't remain when the text yields a
            // single row.
            lines[1] = "";
            lineCount = this.splitLines(defaultText);
            this.fillValues(format);
            // Width is the widest row with no padding, so totalHeight counts each row as one font
            // height, none being wider than that.
            bounds.width = this.maxLineWidth(fm);
            bounds.height = this.totalHeight(fm, bounds.width);
         } else
            isOk = false;
      return isOk;
   }

   /**
    * Splits text at each [R] into consecutive rows from index 0 and returns the row count. "A[R]B"
    * gives 2 rows, "A[R]B[R]" gives 3 with an empty last row, and text without [R] is a single
    * row.
    */
   int splitLines(String defaultText) {
      int currentLine = 0;
      String overText = defaultText;
      int rowBreak = 0;
      if (overText.indexOf(TOKEN_ROW_BREAK) != -1) {
         while((rowBreak = overText.indexOf(TOKEN_ROW_BREAK)) != -1) {
            String thisLine = overText.substring(0, rowBreak);
            overText = overText.substring(rowBreak + TOKEN_ROW_BREAK.length(), overText.length());
            lines[currentLine] = thisLine;
            ++currentLine;
         }

         lines[currentLine] = overText;
         ++currentLine;
      } else {
         lines[currentLine] = defaultText;
         ++currentLine;
      }

      return currentLine;
   }

   /**
    * Runs token replacement over every non-empty row: names and labels always, numeric values only
    * when the indices needed to read the model are present.
    */
   void fillValues(DataFormat format) {
      if (context != null)
         for(int i = 0; i < MAX_LINES; ++i) {
            if (lines[i].length() > 0) {
               this.fillRow(i);
               // The first index comes from getPointIndex and the second from getElementKind;
               // fillNumericValues receives them in that order.
               int seriesIndex = context.getPointIndex();
               int pointIndex = context.getElementKind();
               boolean hasIndices = seriesIndex > -1 && pointIndex > -1;
               // Pie-bar values need only the first index; Pareto values need only the second,
               // with the first taken from the chart's Pareto series index.
               if (chartModel instanceof JChart_2D_PieBar && seriesIndex > -1)
                  hasIndices = true;

               if (chartModel instanceof JChart_2D_Pareto && pointIndex > -1) {
                  seriesIndex = chart.getParetoSeriesIndex();
                  hasIndices = true;
               }

               if (hasIndices)
                  this.fillNumericValues(format, i, seriesIndex, pointIndex);
            }
         }


   }

   /**
    * Fills the name, description and id tokens in one row. [SL] and [GL] are replaced only when
    * their index is 0 or more; otherwise they stay as literal text.
    */
   void fillRow(int i) {
      lines[i] = this.replaceToken(lines[i], TOKEN_ON, ChartElementNames.getName(context.getKey().getDescriptor().getTypeId()));
      lines[i] = this.replaceToken(lines[i], TOKEN_OD, ChartElementNames.getDescription(context.getKey().getDescriptor().getTypeId()));
      lines[i] = this.replaceToken(lines[i], TOKEN_OID, (new Integer(context.getSeriesIndex())).toString());
      lines[i] = this.replaceToken(lines[i], TOKEN_OIN, (new Integer(context.getKeyCopy().getSeriesIndex())).toString());
      if (context.getPointIndex() > -1)
         lines[i] = this.replaceToken(lines[i], TOKEN_SL, chart.getRowLabel(context.getPointIndex()));

      if (context.getElementKind() > -1)
         lines[i] = this.replaceToken(lines[i], TOKEN_GL, chart.getColumnLabel(context.getElementKind()));

   }

   /**
    * Fills numeric tokens for one row according to the chart model's class. A model can match
    * several blocks; the first block that replaces a token wins, because the token is gone
    * afterwards. Reads wrapped in a try turn a ChartException into 0.
    */
   void fillNumericValues(DataFormat format, int i, int seriesIndex, int pointIndex) {
      double v2;
      double magnitude;
      if (chartModel instanceof JChart_2D_Scat) {
         try {
            v2 = ((JChart_2D_Scat)chartModel).getXValue(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            v2 = 0.0D;
         }

         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_XV);

         try {
            v2 = ((JChart_2D_Scat)chartModel).getYValue(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            v2 = 0.0D;
         }

         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_YV);

         try {
            v2 = ((JChart_2D_Scat)chartModel).getXYZ_ZValue(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            v2 = 0.0D;
         }

         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_ZV);
      }

      if (chartModel instanceof JChart_2D_Polar) {
         try {
            v2 = ((JChart_2D_Polar)chartModel).getXValue(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            v2 = 0.0D;
         }

         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_XV);

         try {
            v2 = ((JChart_2D_Polar)chartModel).getYValue(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            v2 = 0.0D;
         }

         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_YV);

         try {
            v2 = ((JChart_2D_Polar)chartModel).getXYZ_ZValue(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            v2 = 0.0D;
         }

         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_ZV);
      }

      // Pareto charts set [YV] here, so the general block below fills only [XV] for them. Series
      // indices 473 to 476 read the Pareto value instead of the plain chart value.
      if (chartModel instanceof JChart_2D_Pareto) {
         try {
            if (this.isOhlcType())
               v2 = ((JChart_2D_Standard)chartModel).getParetoValue(seriesIndex, pointIndex);
            else
               v2 = chart.getValue(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            v2 = 0.0D;
         }

         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_YV);
      }

      // Pie-bar: [YV] is the series total, filled only when the second index is 0 or less.
      if (chartModel instanceof JChart_2D_PieBar) {
         if (pointIndex <= 0) {
            v2 = ((JChart_2D_Pie)chartModel).getSeriesTotal(seriesIndex);
            lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_YV);
         }
      } else if (chartModel instanceof JChart_2D_BLA || chartModel instanceof JChart_2D_Circular || chartModel instanceof JChart_2D_Hist || chartModel instanceof JChart_2D_Pie || chartModel instanceof JChart_2D_Radar || chartModel instanceof JChart_2D_Spec || chartModel instanceof JChart_3D || chartModel instanceof JChart_3D_Surf || chartModel instanceof JChart_2D_Pareto) {
         // These models read both coordinates at once; on failure a newly constructed DoublePoint
         // supplies the coordinates.
         DoublePoint d;
         try {
            d = chartModel.getDataValuesXY(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            d = new DoublePoint();
         }

         lines[i] = this.replaceNumberToken(d.xCoord, lines[i], TOKEN_XV);
         lines[i] = this.replaceNumberToken(d.yCoord, lines[i], TOKEN_YV);
      }

      // Stacked cumulative value and cumulative percentage, the latter scaled by 100.
      if (chartModel instanceof JChart_2D_BLA) {
         v2 = ((JChart_2D_Standard)chartModel).getStackedCumulativeValue(seriesIndex, pointIndex);
         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_CUM_STACK);
         v2 = ((JChart_2D_Standard)chartModel).getPercentCumulativeValue(seriesIndex, pointIndex) * 100.0D;
         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_CUM_PCT);
      }

      if (chartModel instanceof JChart_2D_PieBar) {
         if (pointIndex >= 0) {
            // Share of the sum total in percent: a group total of 25 out of 200 gives 12.5. With a
            // negative second index the series total is used instead.
            v2 = ((JChart_2D_Pie)chartModel).getGroupTotal(pointIndex) / ((JChart_2D_Pie)chartModel).getSumTotal() * 100.0D;
            lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_PIE_PCT);
         } else {
            v2 = ((JChart_2D_Pie)chartModel).getSeriesTotal(seriesIndex) / ((JChart_2D_PieBar)chartModel).getSumTotal() * 100.0D;
            lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_PIE_PCT);
         }
      } else if (chartModel instanceof JChart_2D_Pie) {
         DoublePoint d;
         try {
            d = chartModel.getDataValuesXY(seriesIndex, pointIndex);
         } catch (ChartException ex) {
            d = new DoublePoint();
         }

         magnitude = ((JChart_2D_Pie)chartModel).getGroupTotal(pointIndex);
         // The element's y value as a percentage of its group total: 30 out of 120 gives 25.
         v2 = d.yCoord / magnitude * 100.0D;
         lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_PIE_PCT);
      }

      // High, low, open and close tokens are filled only when the model has that value for this
      // format, and never for series index 310, where they remain as text.
      if (chartModel instanceof JChart_2D_Hilo) {
         if (((JChart_2D_Hilo)chartModel).hasHighValue(format) && context.getSeriesIndex() != 310) {
            try {
               v2 = ((JChart_2D_Hilo)chartModel).getHighValue(seriesIndex, pointIndex);
            } catch (ChartException e) {
               v2 = 0.0D;
            }

            lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_HV);
         }

         if (((JChart_2D_Hilo)chartModel).hasLowValue(format) && context.getSeriesIndex() != 310) {
            try {
               v2 = ((JChart_2D_Hilo)chartModel).getLowValue(seriesIndex, pointIndex);
            } catch (ChartException e) {
               v2 = 0.0D;
            }

            lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_LV);
         }

         if (((JChart_2D_Hilo)chartModel).hasOpenValue(format) && context.getSeriesIndex() != 310) {
            try {
               v2 = ((JChart_2D_Hilo)chartModel).getOpenValue(seriesIndex, pointIndex);
            } catch (ChartException e) {
               v2 = 0.0D;
            }

            lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_OV);
         }

         if (((JChart_2D_Hilo)chartModel).hasCloseValue(format) && context.getSeriesIndex() != 310) {
            try {
               v2 = ((JChart_2D_Hilo)chartModel).getCloseValue(seriesIndex, pointIndex);
            } catch (ChartException e) {
               v2 = 0.0D;
            }

            lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_CV);
         }

         if (((JChart_2D_Hilo)chartModel).hasVolumeValue(format)) {
            try {
               // Volume is always read with first index 0, so every series shows the same volume
               // for a given second index.
               v2 = ((JChart_2D_Hilo)chartModel).getVolumeValue(0, pointIndex);
            } catch (ChartException e) {
               v2 = 0.0D;
            }

            lines[i] = this.replaceNumberToken(v2, lines[i], TOKEN_VV);
         }
      }

   }

   String replaceToken(String source, String token, String replacement) {
      String result = "";

      int index;
      String head;
      String tail;
      int tokenPos;
      // Replaces every occurrence of token, restarting the search at the start of the rebuilt
      // string each time, so the replacement must not contain the token itself or the loop never
      // ends. ("[SL] vs [SL]", "[SL]", "Q1") gives "Q1 vs Q1".
      for(tail = source; (index = tail.indexOf(token)) != -1; tail = head + tail.substring(tokenPos, tail.length())) {
         head = tail.substring(0, index);
         head = head + replacement;
         tokenPos = index + token.length();
      }

      return tail;
   }

   // Replaces every occurrence of the token with the formatted value.
   String replaceNumberToken(double value, String source, String token) {
      String result = "";

      int index;
      String str;
      String head;
      String start;
      int tokenPos;
      // Same loop as replaceToken, formatting the value anew for each occurrence.
      for(head = source; (index = head.indexOf(token)) != -1; head = start + head.substring(tokenPos, head.length())) {
         str = this.formatValue(value);
         start = head.substring(0, index);
         start = start + str;
         tokenPos = index + token.length();
      }

      return head;
   }

   /**
    * Widest of all 20 rows; cleared rows measure 0.
    */
   int maxLineWidth(FontMetrics fm) {
      int value = 0;

      for(int i = 0; i < MAX_LINES; ++i) {
         if (fm.stringWidth(lines[i]) > value)
            value = fm.stringWidth(lines[i]);
      }

      return value;
   }

   /**
    * Sums heights of the non-empty rows: a row narrower than width takes one font height, a wider
    * one takes its width ratio rounded down, plus one more if the remainder exceeds 0.1. At width
    * 60 a 130-pixel row gives 2.17, hence 3 rows; a 123-pixel row gives 2.05, hence 2. Two pixels
    * are added at the end.
    */
   int totalHeight(FontMetrics fm, int width) {
      int value = 0;

      for(int i = 0; i < MAX_LINES; ++i) {
         if (lines[i].length() > 0) {
            if (fm.stringWidth(lines[i]) < width)
               value += fm.getHeight();
            else {
               double rfactor = (double)fm.stringWidth(lines[i]) / (double)width;
               double factor = Math.floor(rfactor);
               if (rfactor - factor > 0.1D)
                  ++factor;

               value += (int)((double)fm.getHeight() * factor);
            }
         }
      }

      value += 2;
      return value;
   }

   /**
    * Uses the chart's data-tip number format when one is set, after giving it the element's
    * indices as context; otherwise the chart's general value format and options.
    */
   String formatValue(double value) {
      String newText = "";
      if (chart.hasDataTipNumberFormat()) {
         chart.getDataTipNumberFormat().setContext(4, context.getPointIndex(), context.getElementKind(), -1, -3);
         newText = chart.getDataTipNumberFormat().toString(value);
      } else
         newText = LabelFormatter.format(chart, chart.getValueFormat(), value, chart.getValueFormatOptions());

      return newText;
   }

   /**
    * Writes "Name: value" into the row, looking both words up in the chart resources, and widens
    * bounds so the row plus 6 pixels fits. With width 60, a 58-pixel row exceeds 54, so the width
    * becomes 64.
    */
   void setNamedValue(FontMetrics fm, int line, String name, double value) {
      lines[line] = chart.resources.getString(name) + chart.resources.getString("COLON") + " ";
      String newText = this.formatValue(value);
      this.lines[line] = this.lines[line] + newText;
      bounds.width = fm.stringWidth(this.lines[line]) > bounds.width - 6 ? fm.stringWidth(this.lines[line]) + 6 : bounds.width;
   }

   /**
    * Rows 0 and 1 show the chart's row label for the point index and column label for the element
    * kind, each widening bounds as setNamedValue does.
    */
   void layoutNames(FontMetrics fm) {
      byte line = 0;
      lines[line] = chart.getRowLabel(context.getPointIndex());
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
      line = 1;
      lines[line] = chart.getColumnLabel(context.getElementKind());
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
   }

   /**
    * Resets bounds and puts the element's label text in row 0; a null label becomes an empty row
    * and leaves width 0 for the floor in layout to raise.
    */
   void layoutNote(FontMetrics fm) {
      bounds.width = 0;
      bounds.height = 0;
      byte line = 0;
      lines[line] = context.getLabelText();
      if (lines[line] != null)
         bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
      else
         lines[line] = "";

   }

   /**
    * Series and group rows for Pareto mode: the series number is the chart's Pareto series index,
    * the group is the element kind.
    */
   void layoutSeriesGroupTotal(FontMetrics fm) {
      byte line = 2;
      lines[line] = chart.resources.getString("SERIES") + chart.resources.getString("COLON") + " ";
      lines[line] = lines[line] + chart.getParetoSeriesIndex();
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
      line = 3;
      lines[line] = chart.resources.getString("GROUP") + chart.resources.getString("COLON") + " ";
      lines[line] = lines[line] + context.getElementKind();
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
   }

   /**
    * Series row from the point index and group row from the element kind, both printed as plain
    * integers.
    */
   void layoutSeriesGroup(FontMetrics fm) {
      byte line = 2;
      lines[line] = chart.resources.getString("SERIES") + chart.resources.getString("COLON") + " ";
      lines[line] = lines[line] + context.getPointIndex();
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
      line = 3;
      lines[line] = chart.resources.getString("GROUP") + chart.resources.getString("COLON") + " ";
      lines[line] = lines[line] + context.getElementKind();
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
   }

   /**
    * Height for detailed rows: one header row, the description's wrapped row count under the same
    * 0.1 rule as totalHeight, nLines value rows and 2 pixels. With height 12, a 130-pixel
    * description at width 60 needs 3 rows, so four value rows give 12 + 36 + 48 + 2 = 98.
    */
   void setLineHeight(FontMetrics fm, String line, int width, int nLines) {
      int nh = fm.getHeight();
      int allLines;
      // A description narrower than width counts as one row.
      if (fm.stringWidth(line) < width)
         allLines = nh + fm.getHeight();
      else {
         double rfactor = (double)fm.stringWidth(line) / (double)width;
         double iFactor = Math.floor(rfactor);
         if (rfactor - iFactor > 0.1D)
            ++iFactor;

         allLines = (int)((double)nh + (double)fm.getHeight() * iFactor);
      }

      nh = allLines + fm.getHeight() * nLines;
      nh += 2;
      bounds.height = nh;
   }

   /**
    * Row 4 shows the element's value printed with Double.toString, without the chart's number
    * format that setNamedValue applies. Pareto with a negative element kind and pie-bar with a
    * positive one leave the value at 0.
    */
   void layoutValue(FontMetrics fm) {
      double value = 0.0D;
      byte line = 4;
      if (chartModel instanceof JChart_2D_Pareto) {
         try {
            int iPoint = context.getElementKind();
            int iSeries = 0;
            iSeries = chart.getParetoSeriesIndex();
            if (iPoint >= 0)
               if (this.isOhlcType())
                  value = ((JChart_2D_Standard)chartModel).getParetoValue(iSeries, iPoint);
               else
                  value = chart.getValue(iSeries, context.getElementKind());
         } catch (ChartException ex) {
            value = 0.0D;
         }
      } else if (chartModel instanceof JChart_2D_PieBar) {
         if (context.getElementKind() <= 0)
            value = ((JChart_2D_Pie)chartModel).getSeriesTotal(context.getPointIndex());
      } else {
         try {
            value = chart.getValue(context.getPointIndex(), context.getElementKind());
         } catch (ChartException ex) {
            value = 0.0D;
         }
      }

      lines[line] = chart.resources.getString("VALUE") + chart.resources.getString("COLON") + " ";
      lines[line] = lines[line] + Double.toString(value);
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
      // Three rows after the header: series, group and value.
      lineCount = 3;
   }

   /**
    * Row 2 shows the value for the element. For a pie-bar only a second index of 0 or less writes
    * the row; elsewhere a read failure leaves the row unwritten, except for Pareto, which shows 0.
    */
   void layoutPieValue(FontMetrics fm) {
      int iSeries = context.getPointIndex();
      int iPoint = context.getElementKind();
      byte line = 2;
      double value = 0.0D;
      if (chartModel instanceof JChart_2D_PieBar) {
         if (iPoint <= 0) {
            try {
               value = ((JChart_2D_Pie)chartModel).getSeriesTotal(iSeries);
               this.setNamedValue(fm, line, "VALUE", value);
            } catch (ChartException ex) {
               value = 0.0D;
            }
         }
      } else if (chartModel instanceof JChart_2D_Pareto) {
         iSeries = chart.getParetoSeriesIndex();

         try {
            if (this.isOhlcType())
               value = ((JChart_2D_Standard)chartModel).getParetoValue(iSeries, iPoint);
            else
               value = chart.getValue(iSeries, iPoint);
         } catch (ChartException ex) {
            value = 0.0D;
         }

         this.setNamedValue(fm, line, "VALUE", value);
      } else {
         try {
            value = chart.getValue(iSeries, iPoint);
            this.setNamedValue(fm, line, "VALUE", value);
         } catch (ChartException ex) {
            value = 0.0D;
         }
      }

      // Rows 0 to 2: the two labels and the value.
      lineCount = 3;
   }

   /**
    * Rows 4 and 5 hold the scatter x and y values; the model is cast to JChart_2D_Scat without a
    * type check, so the XY format must come with a scatter model.
    */
   void layoutXY(FontMetrics fm) {
      byte line = 4;
      double xValue;
      try {
         xValue = ((JChart_2D_Scat)chartModel).getXValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xValue = 0.0D;
      }

      this.setNamedValue(fm, line, "XVALUE", xValue);
      line = 5;

      double yValue;
      try {
         yValue = ((JChart_2D_Scat)chartModel).getYValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         yValue = 0.0D;
      }

      this.setNamedValue(fm, line, "YVALUE", yValue);
      lineCount = 4;
   }

   /**
    * Like layoutXY but with the label x and y values, plus a "Label: text" row 6 where a read
    * failure leaves the text empty.
    */
   void layoutLabelXY(FontMetrics fm) {
      byte line = 4;
      double xValue;
      try {
         xValue = ((JChart_2D_Scat)chartModel).getLabelXValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xValue = 0.0D;
      }

      this.setNamedValue(fm, line, "XVALUE", xValue);
      line = 5;

      double yValue;
      try {
         yValue = ((JChart_2D_Scat)chartModel).getLabelYValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         yValue = 0.0D;
      }

      this.setNamedValue(fm, line, "YVALUE", yValue);
      line = 6;

      String str;
      try {
         str = ((JChart_2D_Scat)chartModel).getLabelValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         str = "";
      }

      lines[line] = chart.resources.getString("LABEL") + chart.resources.getString("COLON") + " " + str;
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
      lineCount = 5;
   }

   /**
    * Rows 4 to 6 hold the XYZ x, y and z values from the scatter model.
    */
   void layoutXYZ(FontMetrics fm) {
      byte line = 4;
      double xyzXValue;
      try {
         xyzXValue = ((JChart_2D_Scat)chartModel).getXYZ_XValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xyzXValue = 0.0D;
      }

      this.setNamedValue(fm, line, "XVALUE", xyzXValue);
      line = 5;

      double xyzYValue;
      try {
         xyzYValue = ((JChart_2D_Scat)chartModel).getXYZ_YValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xyzYValue = 0.0D;
      }

      this.setNamedValue(fm, line, "YVALUE", xyzYValue);
      line = 6;

      double xyzZValue;
      try {
         xyzZValue = ((JChart_2D_Scat)chartModel).getXYZ_ZValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xyzZValue = 0.0D;
      }

      this.setNamedValue(fm, line, "ZVALUE", xyzZValue);
      lineCount = 5;
   }

   /**
    * Rows 4 and 5: high and low from the hi-lo model.
    */
   void layoutHighLow(FontMetrics fm) {
      byte line = 4;
      double value;
      try {
         value = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "HIGH", value);
      line = 5;

      try {
         value = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "LOW", value);
      lineCount = 4;
   }

   /**
    * Rows 4 to 6: high, low and close.
    */
   void layoutHighLowClose(FontMetrics fm) {
      byte line = 4;
      double value;
      try {
         value = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "HIGH", value);
      line = 5;

      try {
         value = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "LOW", value);
      line = 6;

      try {
         value = ((JChart_2D_Hilo)chartModel).getCloseValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "CLOSE", value);
      lineCount = 5;
   }

   /**
    * Rows 4 to 7: open, high, low and close.
    */
   void layoutOpenHighLowClose(FontMetrics fm) {
      byte line = 4;
      double value;
      try {
         value = ((JChart_2D_Hilo)chartModel).getOpenValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "OPEN", value);
      line = 5;

      try {
         value = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "HIGH", value);
      line = 6;

      try {
         value = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "LOW", value);
      line = 7;

      try {
         value = ((JChart_2D_Hilo)chartModel).getCloseValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "CLOSE", value);
      lineCount = 6;
   }

   /**
    * Rows 4 to 6: high, low and volume. For series index 310 high and low show 0 without reading
    * the model; volume is read with first index 0.
    */
   void layoutHighLowVolume(FontMetrics fm) {
      byte row = 4;
      double value;
      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, row, "HIGH", value);
      row = 5;

      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, row, "LOW", value);
      row = 6;

      try {
         value = ((JChart_2D_Hilo)chartModel).getVolumeValue(0, context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, row, "VOLUME", value);
      lineCount = 5;
   }

   /**
    * Rows 4 to 7: high, low, close and volume, under the same series 310 and volume rules as
    * layoutHighLowVolume.
    */
   void layoutHighLowCloseVolume(FontMetrics fm) {
      byte row = 4;
      double value;
      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, row, "HIGH", value);
      row = 5;

      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, row, "LOW", value);
      row = 6;

      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getCloseValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, row, "CLOSE", value);
      row = 7;

      try {
         value = ((JChart_2D_Hilo)chartModel).getVolumeValue(0, context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, row, "VOLUME", value);
      lineCount = 6;
   }

   /**
    * Rows 4 to 8: open, high, low, close and volume, under the same rules.
    */
   void layoutOpenHighLowCloseVolume(FontMetrics fm) {
      byte line = 4;
      double value;
      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getOpenValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "OPEN", value);
      line = 5;

      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "HIGH", value);
      line = 6;

      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "LOW", value);
      line = 7;

      try {
         if (context.getSeriesIndex() != 310)
            value = ((JChart_2D_Hilo)chartModel).getCloseValue(context.getPointIndex(), context.getElementKind());
         else
            value = 0.0D;
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "CLOSE", value);
      line = 8;

      try {
         value = ((JChart_2D_Hilo)chartModel).getVolumeValue(0, context.getElementKind());
      } catch (ChartException ex) {
         value = 0.0D;
      }

      this.setNamedValue(fm, line, "VOLUME", value);
      lineCount = 7;
   }

   /**
    * Counts one font height for each non-empty row below lineCount; no padding and no wrapping are
    * allowed for.
    */
   void updateHeight(FontMetrics fm) {
      bounds.height = 0;

      for(int i = 0; i < lineCount; ++i) {
         if (lines[i].length() > 0)
            bounds.height += fm.getHeight();
      }

   }

   /**
    * Resets bounds and shows the element's angle under the VALUE resource in row 0.
    */
   void layoutNullValue(FontMetrics fm) {
      bounds.width = 0;
      bounds.height = 0;
      double value = 0.0D;
      value = context.getAngle();
      this.setNamedValue(fm, 0, "VALUE", value);
      lineCount = 1;
   }

   /**
    * Row 0 becomes the Gantt series label and lineCount 1, so the column label in row 1 is neither
    * counted nor drawn.
    */
   void layoutBaseValue(FontMetrics fm) {
      int iSeries = context.getPointIndex();
      byte line = 0;
      lines[line] = chart.getGanttSeriesLabel(context.getPointIndex());
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
      lineCount = 1;
   }

   /**
    * Rows 2 and 3: x and y from a scatter or polar model; any other model shows 0 for both.
    */
   void layoutXYPolar(FontMetrics fm) {
      byte line = 2;
      double xValue;
      try {
         if (chartModel instanceof JChart_2D_Scat)
            xValue = ((JChart_2D_Scat)chartModel).getXValue(context.getPointIndex(), context.getElementKind());
         else if (chartModel instanceof JChart_2D_Polar)
            xValue = ((JChart_2D_Polar)chartModel).getXValue(context.getPointIndex(), context.getElementKind());
         else
            xValue = 0.0D;
      } catch (ChartException ex) {
         xValue = 0.0D;
      }

      this.setNamedValue(fm, line, "XVALUE", xValue);
      line = 3;

      double yValue;
      try {
         if (chartModel instanceof JChart_2D_Scat)
            yValue = ((JChart_2D_Scat)chartModel).getYValue(context.getPointIndex(), context.getElementKind());
         else if (chartModel instanceof JChart_2D_Polar)
            yValue = ((JChart_2D_Polar)chartModel).getYValue(context.getPointIndex(), context.getElementKind());
         else
            yValue = 0.0D;
      } catch (ChartException ex) {
         yValue = 0.0D;
      }

      this.setNamedValue(fm, line, "YVALUE", yValue);
      lineCount = 4;
   }

   /**
    * Rows 2 to 4: label x and y values and a "Label: text" row, from the scatter model.
    */
   void layoutLabel(FontMetrics fm) {
      byte line = 2;
      double xValue;
      try {
         xValue = ((JChart_2D_Scat)chartModel).getLabelXValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xValue = 0.0D;
      }

      this.setNamedValue(fm, line, "XVALUE", xValue);
      line = 3;

      double yValue;
      try {
         yValue = ((JChart_2D_Scat)chartModel).getLabelYValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         yValue = 0.0D;
      }

      this.setNamedValue(fm, line, "YVALUE", yValue);
      line = 4;

      String str;
      try {
         str = ((JChart_2D_Scat)chartModel).getLabelValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         str = "";
      }

      lines[line] = chart.resources.getString("LABEL") + chart.resources.getString("COLON") + " " + str;
      bounds.width = fm.stringWidth(lines[line]) > bounds.width - 6 ? fm.stringWidth(lines[line]) + 6 : bounds.width;
      lineCount = 5;
   }

   /**
    * Rows 2 to 4: XYZ x, y and z values.
    */
   void layoutXYZSeries(FontMetrics fm) {
      byte line = 2;
      double xyzXValue;
      try {
         xyzXValue = ((JChart_2D_Scat)chartModel).getXYZ_XValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xyzXValue = 0.0D;
      }

      this.setNamedValue(fm, line, "XVALUE", xyzXValue);
      line = 3;

      double xyzYValue;
      try {
         xyzYValue = ((JChart_2D_Scat)chartModel).getXYZ_YValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xyzYValue = 0.0D;
      }

      this.setNamedValue(fm, line, "YVALUE", xyzYValue);
      line = 4;

      double xyzZValue;
      try {
         xyzZValue = ((JChart_2D_Scat)chartModel).getXYZ_ZValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         xyzZValue = 0.0D;
      }

      this.setNamedValue(fm, line, "ZVALUE", xyzZValue);
      lineCount = 5;
   }

   /**
    * Rows 2 and 3: high and low.
    */
   void layoutHighLowSimple(FontMetrics fm) {
      byte line = 2;
      double value1;
      try {
         value1 = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "HIGH", value1);
      line = 3;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "LOW", value1);
      lineCount = 4;
   }

   /**
    * Rows 2 to 4: high, low and close.
    */
   void layoutHighLowClose3(FontMetrics fm) {
      byte line = 2;
      double value1;
      try {
         value1 = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "HIGH", value1);
      line = 3;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "LOW", value1);
      line = 4;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getCloseValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "CLOSE", value1);
      lineCount = 5;
   }

   /**
    * Rows 2 to 5: open, high, low and close.
    */
   void layoutOpenHighLowClose3(FontMetrics fm) {
      byte line = 2;
      double value1;
      try {
         value1 = ((JChart_2D_Hilo)chartModel).getOpenValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "OPEN", value1);
      line = 3;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "HIGH", value1);
      line = 4;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "LOW", value1);
      line = 5;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getCloseValue(context.getPointIndex(), context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "CLOSE", value1);
      lineCount = 6;
   }

   /**
    * Rows 2 to 4: high, low and volume; series index 310 shows 0 for high and low, and volume uses
    * first index 0.
    */
   void layoutHighLowVolume2(FontMetrics fm) {
      byte row = 2;
      double value1;
      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, row, "HIGH", value1);
      row = 3;

      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, row, "LOW", value1);
      row = 4;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getVolumeValue(0, context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, row, "VOLUME", value1);
      lineCount = 5;
   }

   /**
    * Rows 2 to 5: high, low, close and volume, under the same rules.
    */
   void layoutHighLowCloseVolume2(FontMetrics fm) {
      byte row = 2;
      double value1;
      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, row, "HIGH", value1);
      row = 3;

      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, row, "LOW", value1);
      row = 4;

      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getCloseValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, row, "CLOSE", value1);
      row = 5;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getVolumeValue(0, context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, row, "VOLUME", value1);
      lineCount = 6;
   }

   /**
    * Rows 2 to 6: open, high, low, close and volume, under the same rules.
    */
   void layoutOpenHighLowCloseVolume2(FontMetrics fm) {
      byte line = 2;
      double value1;
      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getOpenValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "OPEN", value1);
      line = 3;

      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getHighValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "HIGH", value1);
      line = 4;

      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getLowValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "LOW", value1);
      line = 5;

      try {
         if (context.getSeriesIndex() != 310)
            value1 = ((JChart_2D_Hilo)chartModel).getCloseValue(context.getPointIndex(), context.getElementKind());
         else
            value1 = 0.0D;
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "CLOSE", value1);
      line = 6;

      try {
         value1 = ((JChart_2D_Hilo)chartModel).getVolumeValue(0, context.getElementKind());
      } catch (ChartException ex) {
         value1 = 0.0D;
      }

      this.setNamedValue(fm, line, "VOLUME", value1);
      lineCount = 7;
   }

   /**
    * Returns the provider's token text for an element as filled rows, without painting; null when
    * custom tips are off or the text is null or empty. It shares lines, lineCount and chartModel
    * with painting, but paint always runs layout again before drawing.
    */
   public String[] buildLines(ChartElement ce, int vIndex) {
      String[] l = null;
      if (chart.hasCustomDataTips()) {
         DataFormat format = chart.getDataSettings().getDataFormat();
         chartModel = chart.getChartModel();
         context = ce;
         // The provider receives a DataTipEvent built on a mouse event with zero coordinates and
         // the requested value index.
         MouseEvent ev = new MouseEvent(chart, 0, 0L, 0, 0, 0, 0, false);
         DataTipEvent src = new DataTipEvent(ev, ce);
         src.setValueIndex(vIndex);
         String defaultText = chart.getDataTipTextProvider().getText(src, chart.isDetailedDataTips());
         if (defaultText != null && defaultText.length() > 0) {
            this.clearLines();
            lineCount = this.splitLines(defaultText);
            this.fillValues(format);
            l = new String[lineCount];

            for(int i = 0; i < lineCount; ++i)
               l[i] = lines[i];
         }

         // context is cleared afterwards, so a later paint draws nothing until bind is called
         // again.
         context = null;
      }

      return l;
   }

   /**
    * True for series indices 473 to 476; Pareto values and the Pareto series row depend on it.
    */
   public boolean isOhlcType() {
      return context.getSeriesIndex() == 473 || context.getSeriesIndex() == 474 || context.getSeriesIndex() == 475 || context.getSeriesIndex() == 476;
   }

   /**
    * When the chart still has a tip pending, marks it ready, clears the pending flag and stops the
    * timer; otherwise the timer is left running.
    */
   void onAction(ActionEvent e) {
      if (chart.isDataTipPending()) {
         chart.setDataTipReady(true);
         chart.setDataTipPending(false);
         popupTimer.stop();
      }

   }

   class Listener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         // Only events from the current popupTimer reach onAction.
         if (e.getSource() == popupTimer)
            DataTipPanel.this.onAction(e);

      }
   }
}
