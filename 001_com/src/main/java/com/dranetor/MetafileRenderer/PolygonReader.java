package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

/**
 * Array reader used to obtain a Polygon.
 */
class PolygonReader extends PolylineBaseRecord {
  @Override
  Polygon readPolygon( int arraySize ) throws IOException
  {
    // The false flag is passed with the count when reading coordinates.
    return readPolygon32( arraySize, false );
  }
}
