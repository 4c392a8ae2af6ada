/*
 * Moves the pen to the point read by PointBaseRecord, passed as a Point2D.
 */
package com.dranetor.MetafileRenderer;

import java.awt.geom.Point2D;

class SetPenLocationRecord extends PointBaseRecord
   {
   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.setPenLocation((Point2D) this.point);
      return true;
      }
   }
