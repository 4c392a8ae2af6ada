/*
 * Parses a record of several polygons and leaves the point format to createPolygon in each
 * subclass. It replays them as a combined fill followed by one outline per polygon.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;
import java.util.Arrays;

abstract class PolygonWmfBase extends EMFRecord
   {
   private Polygon[] polygons;

   boolean validate(Metafile metafile)
      {
      try
         {
         // The bounding rectangle is read only to move past it.
         this.readRectangle32Ext(true);
         int count = this.readInt32s();
         if (count < 0)
            return false;
         // A further 32-bit word is read and discarded.
         this.readInt32s();
         int[] pointCounts = this.readPointCounts(count);
         this.polygons = new Polygon[count];
         for (int i = 0; i < this.polygons.length; i++)
            this.polygons[i] = this.createPolygon(pointCounts[i]);
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   private int[] readPointCounts(int count) throws IOException
      {
      // Starting at no more than 1024 entries and doubling keeps a huge count in a short record
      // from allocating a vast array before the reads run out; a count of 3000 grows 1024, 2048,
      // 3000.
      int[] counts = new int[Math.min(count, 1024)];
      for (int i = 0; i < count; i++)
         {
         if (i == counts.length)
            counts = Arrays.copyOf(counts, (int) Math.min((long) count, 2L * counts.length));
         counts[i] = this.readInt32s();
         }
      return counts;
      }

   abstract Polygon createPolygon(int i) throws IOException;

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.fillPolygons(this.polygons);
      for (int index = 0; index < this.polygons.length; index++)
         devicecontext.drawPolygon(this.polygons[index], true, false);
      return true;
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      for (int i = 0; i < this.polygons.length; i++)
         {
         if (i > 0)
            stringbuffer.append(", ");
         stringbuffer.append(this.polygons[i].getBounds());
         }
      return stringbuffer.toString();
      }
   }
