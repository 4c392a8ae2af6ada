/*
 * Reads several 16-bit polygons and replays them as one fill of all shapes followed by an outline
 * of each.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class PolyPolygonRecord extends WMFRecord
   {
   Polygon[] polygons;

   boolean validate(Metafile metafile)
      {
      try
         {
         // The record holds the polygon count, then every point count, then the points of each
         // polygon in order; counts 2, 3, 4 read a triangle, then a four-point polygon.
         int count = readInt16u();
         this.polygons = new Polygon[count];
         int[] pointCounts = new int[count];
         for (int i = 0; i < this.polygons.length; i++)
            pointCounts[i] = readInt16u();
         for (int i = 0; i < this.polygons.length; i++)
            this.polygons[i] = this.readPolygon16(pointCounts[i], true);
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      // The single fill of all polygons comes before the outlines, so the edges are drawn over the
      // interiors.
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
