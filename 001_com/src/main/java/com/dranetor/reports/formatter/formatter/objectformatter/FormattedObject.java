/*
 * Base for laid-out report objects. It keeps a current size and a natural size in twips, caches
 * the outer and inner (adornment) bounds, and records which edges a cut has opened. States from
 * earlier cuts at the top and left give insets. format trims the size by those insets, and placeAt
 * and createState cut the object and return a new state. render draws the adornment back, then
 * clips to the size plus one device pixel for background and foreground, restores the clip, and
 * draws the adornment front.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formatter.formatter.drawing.AdornmentRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.IEncapsulateObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Subclasses change behaviour through overridable hooks. These are canSplitHorizontally,
 * getAdornmentProperties, renderBackground, renderForeground, treatsEdgesAsClosed and
 * collectsMultipleHits, and each defaults to a plain or empty answer here.
 */
public abstract class FormattedObject implements IFormattedObject, IEncapsulateObject {
   /**
    * setSize changes both sizes, while setSizeOnly, setWidthOnly and setHeightOnly change only
    * this one. naturalSize therefore keeps the extent from before trimming or cutting.
    */
   private TwipSize size;
   private TwipSize naturalSize;
   /**
    * The three caches are rebuilt lazily. getBounds recomputes when the size no longer matches,
    * and a rebuild of cachedBounds nulls cachedInnerBounds so the inner values follow.
    */
   private TwipRect cachedBounds;
   private TwipRect cachedInnerBounds;
   private TwipSize cachedInnerSize;
   /**
    * All edges start closed. toState opens the right edge for a positive cut, createState opens
    * the bottom, and configureRenderer reads these flags to decide which adornment sides to draw.
    */
   private boolean closedAtLeft;
   private boolean closedAtRight;
   private boolean closedAtTop;
   private boolean closedAtBottom;
   /**
    * States left by earlier cuts at the top and at the left. A null state means no earlier cut and
    * gives an inset of zero.
    */
   private final FormattedObjectState topState;
   private final FormattedObjectState leftState;

   public FormattedObject(FormattedObjectState topState, FormattedObjectState leftState) {
      this.size = TwipSize.ZERO_SIZE;
      this.naturalSize = TwipSize.ZERO_SIZE;
      this.cachedBounds = null;
      this.cachedInnerBounds = null;
      this.cachedInnerSize = null;
      this.closedAtLeft = true;
      this.closedAtRight = true;
      this.closedAtTop = true;
      this.closedAtBottom = true;
      this.topState = topState;
      this.leftState = leftState;
   }

   @Override
   public String toString() {
      return "Formatted object";
   }

   @Override
   public TwipSize getSize() {
      return this.size;
   }

   /**
    * Resets the natural size as well; trimming and cutting use the Only setters instead so the
    * natural size survives.
    */
   public void setSize(TwipSize size) {
      this.size = size;
      this.naturalSize = size;
   }

   @Override
   final public int getWidth() {
      return this.size.cx;
   }

   public void setWidth(int width) {
      this.setSize(new TwipSize(width, this.size.cy));
   }

   @Override
   final public int getHeight() {
      return this.size.cy;
   }

   public void setHeight(int height) {
      this.setSize(new TwipSize(this.size.cx, height));
   }

   public void setSizeOnly(TwipSize size) {
      this.size = size;
   }

   public void setWidthOnly(int width) {
      this.setSizeOnly(new TwipSize(width, this.size.cy));
   }

   public void setHeightOnly(int height) {
      this.setSizeOnly(new TwipSize(this.size.cx, height));
   }

   @Override
   public TwipSize getNaturalSize() {
      return this.naturalSize;
   }

   public void setNaturalSize(TwipSize naturalSize) {
      this.naturalSize = naturalSize;
   }

   // Natural bounds are shifted by the parts already cut off at the left and top.
   public TwipRect getNaturalBounds() {
      // Example: left inset 300, top inset 0 and natural size 1000 by 500 give the rect (-300, 0,
      // 700, 500), so the visible part starts at x 0.
      return new TwipRect(-this.getLeftInset(), -this.getTopInset(), -this.getLeftInset() + this.naturalSize.cx, -this.getTopInset() + this.naturalSize.cy);
   }

   /**
    * Width inside the adornment margins.
    */
   public int getContentWidth() {
      return this.getInnerBounds().getWidth();
   }

   /**
    * Height inside the adornment margins.
    */
   public int getContentHeight() {
      return this.getInnerBounds().getHeight();
   }

   @Override
   public boolean isRepeatedHeader() {
      return this.repeatedHeader;
   }

   /**
    * Marks the object as a header repeated from an earlier page.
    */
   public void setRepeatedHeader(boolean repeatedHeader) {
      this.repeatedHeader = repeatedHeader;
   }

   private boolean repeatedHeader;

   @Override
   public TwipSize getInnerSize() {
      // Called for its side effect. It fills cachedInnerSize, which is otherwise null before the
      // first call or stale after a resize.
      this.getInnerBounds();
      return this.cachedInnerSize;
   }

   @Override
   public TwipRect getBounds() {
      // Bounds always start at the origin, so only the width and height are compared. A change
      // made through setSizeOnly is noticed here without explicit invalidation.
      if (this.cachedBounds == null || this.cachedBounds.bottom - this.cachedBounds.top != this.getHeight() || this.cachedBounds.right - this.cachedBounds.left != this.getWidth()) {
         this.cachedBounds = new TwipRect(TwipPoint.ZERO_POSITION, this.getSize());
         // Forces getInnerBounds to derive new inner bounds from the rebuilt outer bounds.
         this.cachedInnerBounds = null;
      }

      return this.cachedBounds;
   }

   @Override
   public TwipRect getInnerBounds() {
      this.getBounds();
      if (this.cachedInnerBounds == null) {
         // Without adornment the inner bounds are the outer bounds and share the same object.
         if (this.getAdornmentProperties() == null) {
            this.cachedInnerBounds = this.cachedBounds;
            this.cachedInnerSize = this.getSize();
         } else {
            Margins margins = this.getAdornmentMargins();
            // The inner rect comes from growBy on the outer rect with the adornment margins, and
            // the inner size is taken from that result.
            this.cachedInnerBounds = this.cachedBounds.growBy(margins);
            this.cachedInnerSize = this.cachedInnerBounds.getSize();
         }
      }

      return this.cachedInnerBounds;
   }

   int getTopInset() {
      // Unlike the left inset this value is not clamped at zero. hasTopInset and trimHeight still
      // act only on positive values.
      return this.topState == null ? 0 : this.topState.getTotalCutPosition();
   }

   int getLeftInset() {
      if (this.leftState == null) {
         return 0;
      } else {
         int inset = this.leftState.getTotalCutPosition();
         // Negative cut positions count as no inset. Example: -50 gives 0.
         if (inset < 0) {
            inset = 0;
         }

         return inset;
      }
   }

   /**
    * The base version ignores its arguments and only trims. It handles height first, then width,
    * and only for objects that may be split horizontally.
    */
   public void format(IRow row, boolean flag, List<ReportObject> reportObjects, TwipSize availableSize) throws GeneralException {
      this.trimHeight();
      if (this.canSplitHorizontally()) {
         this.trimWidth();
      }

   }

   protected boolean canSplitHorizontally() {
      return false;
   }

   protected void trimHeight() {
      if (this.hasTopInset()) {
         // Example: height 2000 with top inset 1500 leaves 500. With an inset of 2500 the result
         // would be -500, which is clamped to 0. setHeightOnly keeps the natural size.
         int height = this.getHeight() - this.getTopInset();
         if (height < 0) {
            height = 0;
         }

         this.setHeightOnly(height);
      }

   }

   protected void trimWidth() {
      if (this.hasLeftInset()) {
         // Same clamping as trimHeight. Example: width 800 with left inset 300 leaves 500.
         int width = this.getWidth() - this.getLeftInset();
         if (width < 0) {
            width = 0;
         }

         this.setWidthOnly(width);
      }

   }

   protected boolean hasLeftInset() {
      return this.getLeftInset() > 0;
   }

   protected boolean hasTopInset() {
      return this.getTopInset() > 0;
   }

   @Override
   public void render(Graphics2D graphics) {
      this.renderAdornmentBack(graphics);
      Shape oldClip = graphics.getClip();
      Point2D offset = this.getRenderOffset(graphics);
      // The clip is in points, converted from twips, and widened by one device pixel.
      // Graphics2D.clip intersects it with any existing clip rather than replacing it.
      graphics.clip(new Rectangle2D.Double(0.0D, 0.0D, Twip.TwipsToPoints(this.getWidth()) + offset.getX(), Twip.TwipsToPoints(this.getHeight()) + offset.getY()));

      // finally restores the old clip even if a subclass throws. Without it the adornment front
      // and later drawing would stay clipped.
      try {
         this.renderBackground(graphics);
         this.renderForeground(graphics);
      } finally {
         graphics.setClip(oldClip);
      }

      this.renderAdornmentFront(graphics);
   }

   // One device pixel expressed in user space, added to the clip so edge pixels are kept.
   protected Point2D getRenderOffset(Graphics2D graphics) {
      // Example: a scale of 2 gives an offset of 0.5 user units, which is one device pixel.
      double scaleX = graphics.getTransform().getScaleX();
      double scaleY = graphics.getTransform().getScaleY();
      return new Point2D.Double(1.0D / scaleX, 1.0D / scaleY);
   }

   protected void renderBackground(Graphics2D graphics) {
   }

   final protected void renderAdornmentBack(Graphics2D graphics) {
      AdornmentProperties properties = this.getAdornmentProperties();
      if (properties != null) {
         // The renderer is sized to the full outer size, not the inner size, and configureRenderer
         // decides which sides are visible.
         AdornmentRenderer renderer = new AdornmentRenderer(properties, this.getSize());
         this.configureRenderer(renderer);
         renderer.paintBackground(graphics);
      }

   }

   protected void renderForeground(Graphics2D graphics) {
   }

   protected void renderAdornmentFront(Graphics2D graphics) {
      AdornmentProperties properties = this.getAdornmentProperties();
      if (properties != null) {
         AdornmentRenderer renderer = new AdornmentRenderer(properties, this.getSize());
         this.configureRenderer(renderer);
         renderer.paint(graphics);
      }

   }

   @Override
   public void prepare(EncapsulationInfo info) throws EncapsulationException {
      this.addAdornmentEncapsulation(info);
   }

   protected void addAdornmentEncapsulation(EncapsulationInfo info) {
      AdornmentProperties properties = this.getAdornmentProperties();
      if (properties != null) {
         info.addAdornment(properties);
      }

   }

   @Override
   public void encapsulate(EncapsulationInfo info, ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException {
   }

   @Override
   public FormattedObjectState placeAt(int position) {
      // Only horizontally splittable objects shrink here, and only for a positive position. The
      // position then becomes a total cut by adding the left inset. Example: inset 400 and
      // position 600 give width 600 and a state at 1000.
      if (this.canSplitHorizontally() && position > 0) {
         this.setWidthOnly(position);
         position += this.getLeftInset();
      }

      return this.toState(position);
   }

   final protected FormattedObjectState toState(int position) {
      // Zero or a negative position leaves the right edge closed, so its adornment side is still
      // drawn.
      if (position > 0) {
         this.closedAtRight = false;
      }

      return new FormattedObjectState(position);
   }

   /** Paints the object: the same as render. */
   @Override
   public void paint(Graphics2D graphics) {
      this.render(graphics);
   }

   /** The state after a horizontal cut at cutExtent, as placeAt gives it. */
   @Override
   public FormattedObjectState getState(int cutExtent) {
      return this.placeAt(cutExtent);
   }

   /**
    * The passed state is ignored; the result depends only on position and on this object's top
    * state.
    */
   @Override
   public FormattedObjectState createStateFrom(int position, boolean flag, FormattedObjectState state) throws CutOnGridAdornmentException {
      return this.createState(position, flag);
   }

   public FormattedObjectState createState(int position, boolean flag) throws CutOnGridAdornmentException {
      // The vertical cut keeps the part above the position, opens the bottom edge and chains the
      // new state to topState. The flag is unused here.
      this.setHeightOnly(position);
      this.setClosedAtBottom(false);
      return new FormattedObjectState(position, this.topState);
   }

   void setClosedAtTop(boolean closedAtTop) {
      this.closedAtTop = closedAtTop;
   }

   void setClosedAtBottom(boolean closedAtBottom) {
      this.closedAtBottom = closedAtBottom;
   }

   void setClosedAtLeft(boolean closedAtLeft) {
      this.closedAtLeft = closedAtLeft;
   }

   void setClosedAtRight(boolean closedAtRight) {
      this.closedAtRight = closedAtRight;
   }

   @Override
   public boolean isClosedAtLeft() {
      return this.closedAtLeft;
   }

   @Override
   public boolean isClosedAtRight() {
      return this.closedAtRight;
   }

   @Override
   public boolean isClosedAtTop() {
      return this.closedAtTop;
   }

   @Override
   public boolean isClosedAtBottom() {
      return this.closedAtBottom;
   }

   protected FormattedObjectState getLeftState() {
      return this.leftState;
   }

   /** Whether a new page must start before the object. */
   private boolean needNewPageBefore = false;
   /** Whether a new page must start after the object. */
   private boolean needNewPageAfter = false;
   /** Whether a page break is pending inside the object. */
   private boolean pendingBreak = false;
   /** Whether this is the first part of the object (not a continuation). */
   private boolean firstPart = true;

   public void setNeedNewPageBefore(boolean needNewPageBefore) {
      this.needNewPageBefore = needNewPageBefore;
   }

   public void setNeedNewPageAfter(boolean needNewPageAfter) {
      this.needNewPageAfter = needNewPageAfter;
   }

   @Override
   public boolean hasBreakBefore() {
      return this.needNewPageBefore;
   }

   @Override
   public boolean hasBreakAfter() {
      return this.needNewPageAfter;
   }

   /**
    * Whether the object must be formatted again after a cut; none does unless a subclass says so.
    */
   public boolean needsReformat() {
      return false;
   }

   public boolean hasPendingBreak() {
      return this.pendingBreak;
   }

   public void setPendingBreak(boolean pendingBreak) {
      this.pendingBreak = pendingBreak;
   }

   public void setFirstPart(boolean firstPart) {
      this.firstPart = firstPart;
   }

   /**
    * Whether the object is whole, not a part that a cut left (BaseObjectFormatter clears firstPart
    * when the formatter keeps a state to go on from); DataObjectFormatter reuses only whole ones.
    */
   public boolean isComplete() {
      return this.firstPart;
   }

   protected FormattedObjectState getTopState() {
      return this.topState;
   }

   @Override
   public boolean isContinued() {
      return false;
   }

   /** Whether the object is repeated on the following pages; false unless a kind of object says so. */
   @Override
   public boolean isRepeatable() {
      return false;
   }

   @Override
   public boolean isSuppressed() {
      return false;
   }

   @Override
   public AdornmentProperties getAdornmentProperties() {
      return null;
   }

   @Override
   public Margins getAdornmentMargins() {
      AdornmentProperties properties = this.getAdornmentProperties();
      // Zero margins when there is no adornment, matching getInnerBounds, which then equals the
      // outer bounds.
      return properties == null ? Margins.ZERO_MARGINS : properties.getAdornmentSize();
   }

   protected boolean treatsEdgesAsClosed() {
      return true;
   }

   protected HitTestInfo hitTestSelf(TwipPoint point, List<HitTestInfo> hits, GroupPath path) {
      // Tests against the inner bounds rather than the outer ones. The hits list is unused in the
      // base version, and path is passed into the result.
      return this.getInnerBounds().contains(point) ? new HitTestInfo(this, point, path) : null;
   }

   @Override
   public HitTestInfo hitTest(TwipPoint point, GroupPath path) {
      // The list exists only when collectsMultipleHits is true; the base version returns false, so
      // hits stays null here.
      ArrayList hits = null;
      if (this.collectsMultipleHits()) {
         hits = new ArrayList(1);
      }

      HitTestInfo info = this.hitTestSelf(point, hits, path);
      // A direct hit on this object wins. Otherwise the first collected hit is returned, or null
      // when nothing was collected.
      if (info == null && hits != null) {
         if (hits.isEmpty()) {
            return null;
         } else {
            info = (HitTestInfo)hits.get(0);
            return info;
         }
      } else {
         return info;
      }
   }

   public boolean collectsMultipleHits() {
      return false;
   }

   public FormattedObjectType getObjectType() {
      return FormattedObjectType.unknown;
   }

   @Override
   public boolean isPlaceholder() {
      return false;
   }

   @Override
   public boolean containsText(Stack<Integer> path, FindTextOptions options, String text) {
      return false;
   }

   protected void configureRenderer(AdornmentRenderer renderer) {
      // Top and bottom sides are drawn when the edge is closed or when treatsEdgesAsClosed is
      // true, which is the base default. Left and right follow only their closed flags.
      renderer.setTopVisible(this.isClosedAtTop() || this.treatsEdgesAsClosed());
      renderer.setBottomVisible(this.isClosedAtBottom() || this.treatsEdgesAsClosed());
      renderer.setLeftVisible(this.isClosedAtLeft());
      renderer.setRightVisible(this.isClosedAtRight());
   }

   boolean isDeferred() {
      return false;
   }

    /**
     * Looks for the text in this object, going on from the position kept on the stack.
     */
    @Override
    public boolean searchText(Stack<Integer> stack, FindTextOptions options, String text)
    {
        // Delegates to containsText with the same stack; the base containsText always returns
        // false.
        return containsText(stack, options, text);
    }
}
