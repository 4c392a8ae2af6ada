/*
 * Base for records that hold a bounding rectangle, a point count, that many points and then one
 * flag byte per point. prepare reads and discards the rectangle, reads each point through the
 * subclass's readPoint, then reads the flag bytes. play hands both arrays to the view's drawPath,
 * and the debug text pairs each point with its flag.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Common base for point records with a flag per point.
abstract class PointFlagsRecord extends EMFRecord {

  private Point[] points;
  private byte[] flags;

  // Overrides MetafileRecordBase.
  @Override
  boolean prepare(Metafile meta) {
    try {
      readRectangle32Ext( true);
      int count = readInt32s();
      // A negative count fails the record before any array is built. A count of zero gives two
      // empty arrays.
      if ( count < 0)
        return false;
      List<Point> read = new ArrayList<Point>();
      for ( int i = 0; i < count; i++)
        read.add( readPoint());
      points = read.toArray( new Point[read.size()]);
      flags = new byte[count];
      readFully(flags);
      return true;
    }
    catch ( java.io.IOException e) {
      return false;
    }
  }

  abstract Point readPoint() throws IOException;

  // Overrides MetafileRecordBase.
  @Override
  public boolean play( DeviceContext view, int dx) {
    view.drawPath(  points, flags);
    return true;
  }

  // Overrides MetafileRecordBase.
  @Override
  public String getExtraInfo() {
    StringBuffer buf = new StringBuffer();
    for ( int i = 0; i < this.points.length; i++) {
      if ( i > 0)
        buf.append( ", " );
      buf.append( this.points[ i] ).append( ", " );
      buf.append( this.flags[ i] );
    }
    return buf.toString();
  }

}
