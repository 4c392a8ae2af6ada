/*
 * An immutable width and height in twips with value equality. Its store/Load and
 * saveContentsIn/LoadFrom methods write and read sizes through the io2 writer and reader types.
 * Each method handles the width first and then the height, so a reader must consume the values in
 * that order.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ByteWriter;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;
import com.dranetor.reports.common.io2.ValueReader;

public class TwipSize {
   public static final TwipSize ZERO_SIZE = new TwipSize(0, 0);
   /**
    * Both sides at Integer.MAX_VALUE, the largest size an int can express.
    */
   public static final TwipSize MAX_SIZE = new TwipSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
   public final int cx;
   public final int cy;

   public TwipSize(int cx, int cy) {
      this.cx = cx;
      this.cy = cy;
   }

   public boolean equals(Object other) {
      // Comparing classes instead of using instanceof means an instance of a subclass never equals
      // a plain TwipSize.
      if (other != null && this.getClass() == other.getClass()) {
         TwipSize size = (TwipSize)other;
         return this.cx == size.cx && this.cy == size.cy;
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Equal sizes give equal hashes, but different sizes can collide: (1, 0) and (0, 17) both
      // hash to 17.
      return 17 * this.cx + this.cy;
   }

   public String toString() {
      // Yields for example "TwipSize:<width=100><height=50>".
      StringBuffer buffer = new StringBuffer("TwipSize:<width=");
      buffer.append(this.cx);
      buffer.append("><height=");
      buffer.append(this.cy);
      buffer.append(">");
      return buffer.toString();
   }

   public int getWidth() {
      return this.cx;
   }

   public int getHeight() {
      return this.cy;
   }

   /**
    * Width is written before height, and Load reads them back in that order.
    */
   public void store(ObjectWriter writer) throws CommonException, ReaderException {
      writer.writeInt(this.cx);
      writer.writeInt(this.cy);
   }

   public static TwipSize Load(ByteReader reader) throws CommonException, ReaderException {
      int width = reader.readInt();
      int height = reader.readInt();
      return new TwipSize(width, height);
   }

   /**
    * Uses writeSmallInt for both sides, as opposed to writeInt in store.
    */
   public void saveContentsIn(ByteWriter writer) throws CommonException, ReaderException {
      writer.writeSmallInt(this.cx);
      writer.writeSmallInt(this.cy);
   }

   public static TwipSize LoadFrom(ValueReader reader) throws CommonException, ReaderException {
      int width = reader.readDepth();
      int height = reader.readDepth();
      return new TwipSize(width, height);
   }
}
