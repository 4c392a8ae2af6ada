/*
 * Holds four immutable side margins, in the same units as TwipRect, and derives new instances
 * instead of changing one. Integer.MIN_VALUE in a side marks it as unset: isValid checks for it,
 * combine fills such sides from another instance, and imposeMinMargin replaces them along with any
 * other non-positive side. store and Load write and read the four values in one fixed order.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

public class Margins {
   /**
    * Every side holds the unset marker, so combining any instance with this one reproduces that
    * instance's values.
    */
   public static final Margins INVALID_MARGINS = new Margins(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
   public static final Margins ZERO_MARGINS = new Margins(0, 0, 0, 0);
   public static final Margins DEFAULT_MARGINS = new Margins(720, 720, 720, 720);
   public static final Margins DEFAULT_PAGE_MARGINS = new Margins(260, 260, 260, 260);
   /**
    * Value given by imposeMinMargin to every non-positive side.
    */
   private static final int DEFAULT_MIN_MARGIN = 360;
   private final int left;
   private final int right;
   private final int top;
   private final int bottom;

   public Margins(Margins m) {
      this.left = m.left;
      this.right = m.right;
      this.top = m.top;
      this.bottom = m.bottom;
   }

   public Margins(int left, int right, int top, int bottom) {
      this.left = left;
      this.right = right;
      this.top = top;
      this.bottom = bottom;
   }

   public String toString() {
      StringBuilder buf = new StringBuilder();
      buf.append("left=").append(this.left);
      buf.append(", right=").append(this.right);
      buf.append(", top=").append(this.top);
      buf.append(", bottom=").append(this.bottom);
      return buf.toString();
   }

   public int getLeft() {
      return this.left;
   }

   public int getRight() {
      return this.right;
   }

   public int getTop() {
      return this.top;
   }

   public int getBottom() {
      return this.bottom;
   }

   /**
    * Sum of the left and right margins, not a page width.
    */
   public int getWidth() {
      return this.left + this.right;
   }

   public int getHeight() {
      return this.top + this.bottom;
   }

   public boolean isValid() {
      return this.left != Integer.MIN_VALUE
         && this.right != Integer.MIN_VALUE
         && this.top != Integer.MIN_VALUE
         && this.bottom != Integer.MIN_VALUE;
   }

   public boolean hasNonZeroMargins() {
      return this.left > 0 || this.right > 0 || this.top > 0 || this.bottom > 0;
   }

   /**
    * A fully valid argument is returned as is; otherwise unset sides are taken from this instance.
    * With this at 720 all round and an argument of (MIN_VALUE, 100, MIN_VALUE, 0), the result is
    * left 720, right 100, top 720, bottom 0.
    */
   public Margins combine(Margins margins) {
      if (margins.isValid()) {
         return margins;
      } else {
         int combLeft = margins.left == Integer.MIN_VALUE ? this.left : margins.left;
         int combRight = margins.right == Integer.MIN_VALUE ? this.right : margins.right;
         int combTop = margins.top == Integer.MIN_VALUE ? this.top : margins.top;
         int combBottom = margins.bottom == Integer.MIN_VALUE ? this.bottom : margins.bottom;
         return new Margins(combLeft, combRight, combTop, combBottom);
      }
   }

   /**
    * The unset marker is negative, so it becomes 360 too.
    */
   public Margins imposeMinMargin() {
      int newLeft = this.left <= 0 ? 360 : this.left;
      int newRight = this.right <= 0 ? 360 : this.right;
      int newTop = this.top <= 0 ? 360 : this.top;
      int newBottom = this.bottom <= 0 ? 360 : this.bottom;
      return new Margins(newLeft, newRight, newTop, newBottom);
   }

   /**
    * Negative sides, including the unset marker, become 0; positive sides stay.
    */
   public Margins imposeZeroMargin() {
      int newLeft = this.left <= 0 ? 0 : this.left;
      int newRight = this.right <= 0 ? 0 : this.right;
      int newTop = this.top <= 0 ? 0 : this.top;
      int newBottom = this.bottom <= 0 ? 0 : this.bottom;
      return new Margins(newLeft, newRight, newTop, newBottom);
   }

   /**
    * Passes the sides in left, top, right, bottom order, unlike this class's own constructor,
    * which takes left, right, top, bottom.
    */
   public static TwipRect MarginsToTwipRect(Margins m) {
      return new TwipRect(m.left, m.top, m.right, m.bottom);
   }

   public static Margins TwipRectToMargins(TwipRect twipRect) {
      return new Margins(twipRect.left, twipRect.right, twipRect.top, twipRect.bottom);
   }

   /**
    * Writes left, right, top, bottom, and Load reads them in the same order, so reordering either
    * one breaks saved data.
    */
   public void store(IOutputArchive archive) throws SaveLoadException, ArchiveException {
      archive.storeInt32(this.left);
      archive.storeInt32(this.right);
      archive.storeInt32(this.top);
      archive.storeInt32(this.bottom);
   }

   public static Margins Load(IInputArchive archive) throws SaveLoadException, ArchiveException {
      int left = archive.loadInt32();
      int right = archive.loadInt32();
      int top = archive.loadInt32();
      int bottom = archive.loadInt32();
      return new Margins(left, right, top, bottom);
   }

   public int hashCode() {
      int result = this.bottom;
      result = 31 * result + this.left;
      result = 31 * result + this.right;
      return 31 * result + this.top;
   }

   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof Margins)) {
         return false;
      } else {
         Margins other = (Margins)obj;
         return this.bottom == other.bottom && this.left == other.left && this.right == other.right && this.top == other.top;
      }
   }
}
