/*
 * Base for laid-out report objects that keep a size between two optional edge states, cache their
 * full and content rectangles, and paint borders from an adornment definition. Layout lowers the
 * current height by the leading edge's position and can trim the trailing inset from the width,
 * while the base size from setSize stays unchanged. openAt and openEdge split the object and clear
 * closed flags, which later decide which border sides BorderPainter draws. createComponent wraps
 * render and hitTest in a Swing component for on-screen drawing and tool tips. Several hooks
 * return fixed defaults that subclasses can override.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.Location;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.border.BorderPainter;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.PrintRecord;
import com.dranetor.reports.reportdefinition.SearchOptions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class LayoutSection implements FormattedObject, com.dranetor.reports.formatter.formatter.encapsulation.Encapsulatable {
   /**
    * Current size, which layout trimming changes; getFullRect compares its cached rectangle
    * against it.
    */
   private TwipSize size;
   /**
    * Only setSize and setBaseSize change this, so after setCurrentSize trims the size,
    * getOffsetBounds still uses the untrimmed dimensions.
    */
   private TwipSize baseSize;
   /**
    * A null value for either cached rectangle means it is rebuilt on the next getFullRect or
    * getContentRect call.
    */
   private TwipRect fullRect;
   private TwipRect contentRect;
   private TwipSize contentSize;
   /**
    * All four flags start true; createEdgeAt clears the right flag and openEdge clears the bottom
    * flag, and applyClosedFlags turns them into the border sides that get drawn.
    */
   boolean closedAtLeft;
   boolean closedAtRight;
   boolean closedAtTop;
   boolean closedAtBottom;
   /**
    * Either edge may be null, which makes its inset zero.
    */
   private final FormatState leadingEdge;
   private final FormatState trailingEdge;

   public LayoutSection(FormatState leadingEdge, FormatState trailingEdge) {
      this.size = TwipSize.ZERO_SIZE;
      this.baseSize = TwipSize.ZERO_SIZE;
      this.fullRect = null;
      this.contentRect = null;
      this.contentSize = null;
      this.closedAtLeft = true;
      this.closedAtRight = true;
      this.closedAtTop = true;
      this.closedAtBottom = true;
      this.leadingEdge = leadingEdge;
      this.trailingEdge = trailingEdge;
   }

   public String toString() {
      return "Formatted object";
   }

   public TwipSize getSize() {
      return this.size;
   }

   public void setSize(TwipSize size) {
      this.size = size;
      // Keeps the base size in step, unlike setCurrentSize.
      this.baseSize = this.size;
   }

   public int getWidth() {
      return this.size.cx;
   }

   public void setWidth(int width) {
      this.setSize(new TwipSize(width, this.size.cy));
   }

   public int getHeight() {
      return this.size.cy;
   }

   public void setHeight(int height) {
      this.setSize(new TwipSize(this.size.cx, height));
   }

   public void setCurrentSize(TwipSize size) {
      this.size = size;
   }

   public void setCurrentWidth(int width) {
      this.setCurrentSize(new TwipSize(width, this.size.cy));
   }

   public void setCurrentHeight(int height) {
      this.setCurrentSize(new TwipSize(this.size.cx, height));
   }

   public TwipSize getBaseSize() {
      return this.baseSize;
   }

   public void setBaseSize(TwipSize baseSize) {
      this.baseSize = baseSize;
   }

   public TwipRect getOffsetBounds() {
      // The rectangle is shifted back by the trailing inset on x and the leading inset on y; for
      // example, a trailing inset of 100, a leading inset of 50 and a base size of 1000 by 500
      // give 900 and 450 as the far edges.
      return new TwipRect(-this.getTrailingInset(), -this.getLeadingInset(), -this.getTrailingInset() + this.baseSize.cx, -this.getLeadingInset() + this.baseSize.cy);
   }

   public TwipSize getContentSize() {
      // Called only for its side effect, because contentSize is filled in nowhere but
      // getContentRect.
      this.getContentRect();
      return this.contentSize;
   }

   // Rebuilds the full rectangle when the size changed and drops the cached content rectangle.
   public TwipRect getFullRect() {
      if (this.fullRect == null || this.fullRect.bottom - this.fullRect.top != this.getHeight() || this.fullRect.right - this.fullRect.left != this.getWidth()) {
         this.fullRect = new TwipRect(Location.ORIGIN, this.getSize());
         this.contentRect = null;
      }

      return this.fullRect;
   }

   public TwipRect getContentRect() {
      // Runs first so that a size change clears the stale content rectangle before the null check.
      this.getFullRect();
      if (this.contentRect == null) {
         AdornmentProperties definition = this.getDefinition();
         // Without a definition, the content area is the whole object.
         if (definition == null) {
            this.contentRect = this.fullRect;
            this.contentSize = this.getSize();
         } else {
            this.contentRect = definition.adjustRect(this.fullRect);
            this.contentSize = this.contentRect.getSize();
         }
      }

      return this.contentRect;
   }

   int getLeadingInset() {
      // Unlike the trailing inset, this value is not clamped, so a negative edge position gives a
      // negative inset.
      return this.leadingEdge == null ? 0 : this.leadingEdge.getAbsolutePosition();
   }

   int getTrailingInset() {
      if (this.trailingEdge == null) {
         return 0;
      } else {
         int inset = this.trailingEdge.getAbsolutePosition();
         if (inset < 0) {
            inset = 0;
         }

         return inset;
      }
   }

   /**
    * For example, a height of 1440 with the leading edge at 400 becomes 1040, and with the edge at
    * 2000 it is clamped to 0. The record, reformat, results and size arguments are not used here.
    */
   public void layoutObject(PrintRecord record, boolean reformat, List results, TwipSize availableSize) throws FormatException {
      if (this.leadingEdge != null) {
         int height = this.getHeight() - this.leadingEdge.getAbsolutePosition();
         if (height < 0) {
            height = 0;
         }

         // Sets only the current height, so the base size and getOffsetBounds still see the
         // untrimmed height.
         this.setCurrentHeight(height);
      }

      if (this.hasTrailingSpace()) {
         this.trimTrailingSpace();
      }

   }

   protected boolean hasTrailingSpace() {
      return false;
   }

   protected void trimTrailingSpace() {
      if (this.hasTrailingInset()) {
         // For example, a width of 3000 with a trailing inset of 500 becomes 2500, and the result
         // never goes below 0.
         int width = this.getWidth() - this.getTrailingInset();
         if (width < 0) {
            width = 0;
         }

         this.setCurrentWidth(width);
      }

   }

   protected boolean hasTrailingInset() {
      return this.getTrailingInset() > 0;
   }

   protected boolean hasLeadingInset() {
      return this.getLeadingInset() > 0;
   }

   public void render(Graphics2D graphics, PrintState state) throws FormatException {
      AdornmentProperties definition = this.getDefinition();
      // The base getDefinition returns null, so only subclasses that supply a definition get
      // borders.
      if (definition != null) {
         BorderPainter painter = new BorderPainter(definition, this.getSize());
         this.applyClosedFlags(painter);
         painter.drawAll(graphics);
      }

   }

   public JComponent createComponent(final boolean interactive) throws FormatException {
      // Read once, so later size changes do not move the painted origin or the preferred size.
      final TwipRect contentBounds = this.getContentRect();
      JComponent component = new JComponent() {
         public void paint(Graphics graphics) {
            super.paint(graphics);
            Graphics2D graphics2D = (Graphics2D)graphics;
            AffineTransform transform = graphics2D.getTransform();

            try {
               // Moves drawing so that the content rectangle's top-left corner lands at the
               // component's origin, which hides the part outside the content area.
               graphics2D.translate(DimensionUtil.toScreen(contentBounds.left * -1), DimensionUtil.toScreen(contentBounds.top * -1));

               try {
                  PrintState state = new PrintState();
                  LayoutSection.this.render(graphics2D, state);
               } catch (FormatException e) {
                  Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");
                  logger.log(Level.ERROR, "Exception while drawing formatted object.", e);
               }
            } finally {
               // Restores the transform even when render fails with a runtime exception.
               graphics2D.setTransform(transform);
            }

         }

         public String getToolTipText(MouseEvent event) {
            // Turns the mouse pixel position back into twips and into object coordinates by adding
            // the content origin, which reverses the translation in paint.
            Location location = new Location(DimensionUtil.fromScreenPixels(event.getX()) + contentBounds.left, DimensionUtil.fromScreenPixels(event.getY()) + contentBounds.top);
            LayoutResult result = LayoutSection.this.hitTest(location);
            if (result != null) {
               String text = result.item.getToolTip();
               // An empty tip becomes null, so no tool tip is shown for that hit.
               if (text == null || text.length() == 0) {
                  text = null;
               }

               return text;
            } else {
               // Without a hit, the component's own tip set below is used.
               return super.getToolTipText(event);
            }
         }
      };
      component.setPreferredSize(new Dimension(DimensionUtil.twipsToPixels(contentBounds.getWidth()), DimensionUtil.twipsToPixels(contentBounds.getHeight())));
      String toolTip = this.getToolTip();
      if (toolTip != null && toolTip.length() > 0) {
         component.setToolTipText(toolTip);
      }

      return component;
   }

   protected void fillBackground(Graphics2D graphics, Color color) throws FormatException {
      // A null color draws nothing, and the previous paint is restored even if fill throws.
      if (color != null) {
         Paint oldPaint = graphics.getPaint();

         try {
            graphics.setPaint(color);
            graphics.fill(new Rectangle2D.Double(0.0, 0.0, DimensionUtil.toScreen(this.getWidth()), DimensionUtil.toScreen(this.getHeight())));
         } finally {
            graphics.setPaint(oldPaint);
         }
      }

   }

   public void accept(EncapsulationInfo context) throws EncapsulationException {
      this.visitDefinition(context);
   }

   protected void visitDefinition(EncapsulationInfo context) throws EncapsulationException {
      AdornmentProperties definition = this.getDefinition();
      if (definition != null) {
         context.addDefinition(definition);
      }

   }

   public void encapsulate(EncapsulationInfo context, ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException {
   }

   public FormatState openAt(int position) throws FormatException {
      // For example, with a trailing inset of 300, opening at 2000 sets the current width to 2000
      // and places the new edge at 2300; a position of 0 skips both steps.
      if (this.hasTrailingSpace() && position > 0) {
         this.setCurrentWidth(position);
         position += this.getTrailingInset();
      }

      return this.createEdgeAt(position);
   }

   protected FormatState createEdgeAt(int position) throws FormatException {
      // Only a positive position opens the right side; zero or less keeps it closed.
      if (position > 0) {
         this.closedAtRight = false;
      }

      return new FormatState(position);
   }

   public FormatState openWithEdge(int position, boolean reformat, FormatState edge) throws FormatException {
      // The edge argument is ignored in this base class.
      return this.openEdge(position, reformat);
   }

   public FormatState openEdge(int position, boolean reformat) throws FormatException {
      // The object is cut at the given position: its current height becomes that position, and the
      // bottom border is left open.
      this.setCurrentHeight(position);
      this.closedAtBottom = false;
      // The new state is parented on this object's leading edge.
      return new FormatState(position, this.leadingEdge);
   }

   public boolean isClosedAtLeft() {
      return this.closedAtLeft;
   }

   public boolean isClosedAtRight() {
      return this.closedAtRight;
   }

   public boolean isClosedAtTop() {
      return this.closedAtTop;
   }

   public boolean isClosedAtBottom() {
      return this.closedAtBottom;
   }

   protected FormatState getTrailingEdge() {
      return this.trailingEdge;
   }

   protected FormatState getLeadingEdge() {
      return this.leadingEdge;
   }

   public AdornmentProperties getDefinition() {
      return null;
   }

   public Margins getAlignment() {
      AdornmentProperties definition = this.getDefinition();
      return definition == null ? Margins.NONE : definition.getAdornmentSize();
   }

   protected boolean allowsOverflow() {
      return true;
   }

   public LayoutResult hitTest(Location location) {
      List hits = null;
      // A list is created only for objects that report multiple hits, so findHit can collect
      // candidates into it.
      if (this.supportsMultipleHits()) {
         hits = new ArrayList(1);
      }

      LayoutResult result = this.findHit(location, hits);
      // If there is no direct result, the first collected hit is returned; an empty list gives
      // null.
      if (result == null && hits != null) {
         if (hits.isEmpty()) {
            return null;
         } else {
            return (LayoutResult)hits.get(0);
         }
      } else {
         return result;
      }
   }

   protected LayoutResult findHit(Location location, List hits) {
      // The base test counts a point as a hit on this object when it falls inside the content
      // rectangle, which excludes the adornment area.
      return !this.getContentRect().contains(location) ? null : new LayoutResult(this, location);
   }

   public boolean supportsMultipleHits() {
      return false;
   }

   public FormattedObjectType getObjectType() {
      return FormattedObjectType.unknown;
   }

   public boolean hasContent() {
      return false;
   }

   public boolean matchPath(Stack path, SearchOptions options, String text) {
      return false;
   }

   protected void applyClosedFlags(BorderPainter painter) {
      // Top and bottom borders are drawn when closed or when overflow is allowed, and the base
      // allowsOverflow always allows it; left and right follow only the closed flags.
      painter.setDrawTop(this.isClosedAtTop() || this.allowsOverflow());
      painter.setDrawBottom(this.isClosedAtBottom() || this.allowsOverflow());
      painter.setDrawLeft(this.isClosedAtLeft());
      painter.setDrawRight(this.isClosedAtRight());
   }

   boolean requiresSplit() {
      return false;
   }
}
