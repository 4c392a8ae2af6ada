/*
 * Supplies polygons read with 32-bit coordinates to the shared polygon record parser.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class Polygon32Record extends PolygonWmfBase
   {
   Polygon createPolygon(int i) throws IOException
      {
      return this.readPolygon32(i, false);
      }
   }
